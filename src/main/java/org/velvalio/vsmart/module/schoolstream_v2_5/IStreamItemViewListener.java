/*
 * Gives access to stream item views by position and to the selected item.
 */
package org.velvalio.vsmart.module.schoolstream_v2_5;

public interface IStreamItemViewListener {
  VibeStreamItemView getItemView(int position);

  int getSelectedItem();

  void setSelectedItem(int selectedItem);
}

/*
 * Contract for an adapter whose grid items can be moved between positions.
 */
package org.velvalio.vibereader.dynamicGridview;

public interface DynamicGridAdapterInterface {

	void reorderItems(int originPosition, int newPosition);
	boolean canReorder(int pos);
	int getColumnCount();

}

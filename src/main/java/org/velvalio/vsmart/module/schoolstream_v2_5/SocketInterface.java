/*
 * Callback contract through which the socket handler delivers parsed online statuses and stream
 * items, always as non-empty lists.
 */
package org.velvalio.vsmart.module.schoolstream_v2_5;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VSmartOnlineStatus;
import org.velvalio.vibereader.model.VSmartStreamSocketItem;

public interface SocketInterface {
  void updateOnlineStatuses(ArrayList<VSmartOnlineStatus> onlineList);

  void updateStreamItems(ArrayList<VSmartStreamSocketItem> list);
}

/*
 * Integer codes for a book's download state, from IDLE (0) to DOWNLOADED (4).
 */
package org.velvalio.vsmart.module.shelf.model;

public class DownloadStatus {
	public static final int IDLE = 0;
	public static final int PREPARING = 1;
	public static final int DOWNLOADING = 2;
	public static final int DOWNLOAD_FAILED = 3;
	public static final int DOWNLOADED = 4;
}

package symevia.helper.filedownloadr;

/**
 * Callbacks of one FileDownload, all on the UI thread. onBeforeDownload comes first and
 * onDownloadProgress follows with the percentage received (only when the server sends the
 * length). On failure onErrorDownload is called. onAfterDownload always comes last: with null
 * when the file was saved, else with the error message.
 */
public interface IFileDownloader {

	public abstract void onBeforeDownload();

	public abstract void onDownloadProgress(int progress);

	public abstract void onErrorDownload(Exception e);

	public abstract void onAfterDownload(String result);
}

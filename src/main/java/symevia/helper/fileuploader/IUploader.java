package symevia.helper.fileuploader;

/**
 * Callbacks of one FileUpload, all on the UI thread. onBeforeUpload comes first and
 * onUploadProgress follows with the percentage of the body sent. When the server answers,
 * uploadResponse gets the response body and onAfterUpload follows; when the request fails,
 * onErrorUpload is called instead of those two.
 */
public interface IUploader {

	public abstract void onBeforeUpload();

	public abstract void onUploadProgress(int percentCompleted);

	public abstract void uploadResponse(String response);

	public abstract void onErrorUpload(Exception e);

	public abstract void onAfterUpload();
}

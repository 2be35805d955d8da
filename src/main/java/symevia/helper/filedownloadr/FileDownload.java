package symevia.helper.filedownloadr;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import symevia.helper.httpclienthelper.NetworkException;

/**
 * Downloads a URL with a GET request into a file in the background, reporting progress and the
 * result to an IFileDownloader.
 */
public class FileDownload {

	private Context mContext;

	public FileDownload(Context context) {
		mContext = context;
	}

	/**
	 * Returns at once. destination is the full path of the file to write; missing parent
	 * folders are created and an existing file is replaced. A failed download leaves no partial
	 * file behind.
	 */
	public void executeDownload(final String url, final String destination,
			final IFileDownloader listener) {

		new AsyncTask<Void, Integer, String>() {

			private Exception mError;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				NetworkException.setNetworkException();
				listener.onBeforeDownload();
			}

			@Override
			protected String doInBackground(Void... params) {
				HttpURLConnection conn = null;
				InputStream in = null;
				OutputStream out = null;
				File file = new File(destination);
				boolean writing = false;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(60000);
					conn.connect();

					// Only a 200 answer is saved; anything else is an error page, not the file.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						String message = "Server returned HTTP " + conn.getResponseCode()
								+ " " + conn.getResponseMessage();
						mError = new IOException(message);
						return message;
					}

					long total = conn.getContentLength();
					File parent = file.getParentFile();
					if (parent != null && !parent.exists())
						parent.mkdirs();

					in = conn.getInputStream();
					out = new FileOutputStream(file);
					writing = true;
					byte[] buffer = new byte[8192];
					long received = 0;
					int lastPercent = -1;
					int count;
					while ((count = in.read(buffer)) != -1) {
						if (isCancelled())
							throw new IOException("Download cancelled");
						received += count;
						out.write(buffer, 0, count);
						if (total > 0) {
							int percent = (int) (received * 100 / total);
							if (percent != lastPercent) {
								lastPercent = percent;
								publishProgress(percent);
							}
						}
					}
					out.flush();
					return null;
				} catch (Exception e) {
					mError = e;
					return e.toString();
				} finally {
					try {
						if (out != null)
							out.close();
						if (in != null)
							in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (conn != null)
						conn.disconnect();
					if (mError != null && writing)
						file.delete();
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				listener.onDownloadProgress(values[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (mError != null)
					listener.onErrorDownload(mError);
				listener.onAfterDownload(result);
			}
		}.execute();
	}
}

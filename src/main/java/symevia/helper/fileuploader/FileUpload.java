package symevia.helper.fileuploader;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import symevia.helper.httpclienthelper.NetworkException;

/**
 * Sends a multipart/form-data POST in the background. Each Uploader becomes one form part: a
 * text part (UTF-8) or a file part under its field name. Progress and the result are reported
 * to the IUploader given to the constructor.
 */
public class FileUpload {

	private IUploader mListener;

	public FileUpload(IUploader listener) {
		mListener = listener;
	}

	/**
	 * Returns at once; the upload runs on AsyncTask's serial executor and the callbacks come on
	 * the UI thread.
	 */
	public void executeFileUpload(final String url, final ArrayList<Uploader> parts) {

		new AsyncTask<Void, Integer, String>() {

			private Exception mError;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				NetworkException.setNetworkException();
				mListener.onBeforeUpload();
			}

			@Override
			protected String doInBackground(Void... params) {
				HttpURLConnection conn = null;
				try {
					MultipartEntityBuilder builder = MultipartEntityBuilder.create();
					builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
					builder.setCharset(Charset.forName("UTF-8"));
					ContentType textType = ContentType.create("text/plain",
							Charset.forName("UTF-8"));
					for (Uploader part : parts) {
						if (part.isFile()) {
							builder.addPart(part.getName(), new FileBody(part.getFile()));
						} else {
							// A null value is sent as an empty field.
							String text = part.getText() == null ? "" : part.getText();
							builder.addPart(part.getName(), new StringBody(text, textType));
						}
					}
					HttpEntity entity = builder.build();
					final long total = entity.getContentLength();

					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(60000);
					conn.setRequestProperty("Accept", "application/json");
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
					if (total >= 0)
						conn.setFixedLengthStreamingMode(total);
					else
						conn.setChunkedStreamingMode(8192);

					OutputStream out = new CountingOutputStream(conn.getOutputStream(), total);
					entity.writeTo(out);
					out.flush();
					out.close();

					// The HTTP status is not checked: the body of an error answer is passed on
					// as well, since the server reports failures in its _meta envelope.
					int code = conn.getResponseCode();
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					if (in == null)
						throw new IOException("Server returned HTTP " + code);
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						body.write(buffer, 0, read);
					}
					in.close();
					return new String(body.toByteArray(), "UTF-8");
				} catch (Exception e) {
					mError = e;
					return null;
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				mListener.onUploadProgress(values[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (mError != null) {
					mListener.onErrorUpload(mError);
				} else {
					mListener.uploadResponse(result);
					mListener.onAfterUpload();
				}
			}

			/**
			 * Counts the bytes written and publishes the percentage each time it changes. With
			 * an unknown total no progress is published.
			 */
			class CountingOutputStream extends FilterOutputStream {
				private final long total;
				private long transferred = 0;
				private int lastPercent = -1;

				CountingOutputStream(OutputStream out, long total) {
					super(out);
					this.total = total;
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
					count(len);
				}

				@Override
				public void write(int b) throws IOException {
					out.write(b);
					count(1);
				}

				private void count(int len) {
					transferred += len;
					if (total > 0) {
						int percent = (int) (transferred * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							publishProgress(percent);
						}
					}
				}
			}
		}.execute();
	}
}

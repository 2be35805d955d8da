package symevia.helper.httpclienthelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a helper class for handling http client method URL request to server.
 * The results are passed to the 'HttpClientInterface.java' listener given to
 * executeInBackground.
 * 
 */
public class HttpClientHelper {

	public static final String BearerHeader = "Bearer";
	public static final String BasicHeader = "Basic";

	private HttpClientInterface mListener;
	/*
	 * Message types sent to the UI handler
	 */
	private static final int ERROR_RESPONSE = 0;
	private static final int RESPONSE = 1;

	/**
	 * This method requires an Context(Activity context) from which activity
	 * this method will be called to support execution of background operations
	 * to execute network operation.
	 * 
	 * @param uri
	 *            - a base url string which will be used for data request.
	 * 
	 * @param postJSONObject
	 *            - a JSONObject parameter which is sent as the body of a
	 *            'POST' request; it must not be null for a URL-encoded 'POST'.
	 * 
	 * @param postJSONArray
	 *            - a JSONArray parameter which is sent as the body of a JSON
	 *            'POST' request when postJSONObject is null.
	 * 
	 * @param isPostMethod
	 *            - a boolean parameter to determine if the execution will be
	 *            processed through Post Method.
	 * 
	 * @param isUrlEncodedFormEntity
	 *            - a boolean parameter which determines to use a url encoded
	 *            format for a 'POST' request. If this is set to true, the
	 *            conversion of JSON object will be from 'key=value'
	 *            URL-Encoded format
	 * 
	 * @param headers
	 *            - an optional additional header, may be null.
	 * 
	 * @param clientInterface
	 *            - a HttpClientInterface field parameter.
	 * 
	 * @param request_id
	 *            - a value which will be passed through the callback methods of
	 *            this class to identify which request has been finished. This
	 *            is useful when you need to have a condition to determine which
	 *            request has returned a response.
	 */
	@SuppressLint("NewApi")
	public void executeInBackground(Context context, final String uri,
			final JSONObject postJSONObject, final JSONArray postJSONArray,
			final Boolean isPostMethod, final boolean isUrlEncodedFormEntity,
			final HEADERS headers, final HttpClientInterface clientInterface,
			final int request_id) {

		// The handler reports to the listener of the latest call on this instance. Each concurrent
		// request needs its own helper, as Geocode creates one per request.
		mListener = clientInterface;

		// execute() uses AsyncTask's default serial executor, so requests run one after another on
		// a single background thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				NetworkException.setNetworkException();
				clientInterface.onBeforeExecute(request_id);
			}

			@Override
			protected Void doInBackground(Void... params) {
				DefaultHttpClient httpclient = null;
				try {
					/* BASIC SET-UP FOR HTTP CLIENT OBJECT */
					BasicHttpParams param = new BasicHttpParams();
					// The connect timeout is 15 s and the read timeout is 20 s, both in
					// milliseconds.
					HttpConnectionParams.setConnectionTimeout(param, 15000);
					HttpConnectionParams.setSoTimeout(param, 20000);
					httpclient = new DefaultHttpClient(param);
					httpclient.setParams(param);
					HttpResponse response;
					// isPostMethod must not be null, because unboxing it would throw an exception
					// that none of the catches below handle.
					if (isPostMethod) {
						HttpPost postclient = new HttpPost(uri);
						postclient.setHeader("Accept", "application/json");
						if (isUrlEncodedFormEntity) {
							if (headers != null)
								postclient.setHeader(headers.getHeaderKey(),
										headers.getHeaderValue());
							postclient.setHeader("Content-type",
									"application/x-www-form-urlencoded;charset=UTF-8");
							/*
							 * GETTING ARRAY WITH TYPE OF BasicNameValuePair
							 * FROM JSONOBJECT FOR EXECUTION PARAMS
							 */
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							@SuppressWarnings("unchecked")
							Iterator<String> keys = postJSONObject.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								nvps.add(new BasicNameValuePair(key,
										postJSONObject.opt(key).toString()));
							}
							postclient.setEntity(new UrlEncodedFormEntity(nvps));
						} else {
							if (headers != null)
								postclient.setHeader(headers.getHeaderKey(),
										headers.getHeaderValue());
							// The object body takes precedence over the array. If both are null,
							// the array branch throws.
							if (postJSONObject != null) {
								postclient.setHeader("Content-Type",
										"application/json");
								postclient.setEntity(new StringEntity(
										postJSONObject.toString(), "UTF-8"));
							} else {
								postclient.setHeader("Content-Type",
										"application/json");
								postclient.setEntity(new StringEntity(
										postJSONArray.toString(), "UTF-8"));
							}
						}
						response = httpclient.execute(postclient);
					} else {
						HttpGet confreq = new HttpGet(uri);
						if (headers != null)
							confreq.setHeader(headers.getHeaderKey(),
									headers.getHeaderValue());

						confreq.setHeader("Accept", "application/json");
						confreq.setHeader("Content-type", "application/json");
						response = httpclient.execute(confreq);
					}

					// The HTTP status code is not checked. Any non-empty body, even an error page,
					// is passed on and parsed as JSON on the handler's thread.
					byte[] buf = EntityUtils.toByteArray(response.getEntity());
					String data = null;
					// An empty body is reported as an error, not as an empty response.
					if (buf.length > 0) {
						data = new String(buf, "UTF-8");
						Message message = mUIHandler.obtainMessage();
						message.arg1 = RESPONSE;
						Bundle bundle = new Bundle();
						bundle.putInt("request_id", request_id);
						bundle.putString("message", data);
						message.setData(bundle);
						mUIHandler.sendMessage(message);
					} else {
						Message message = mUIHandler.obtainMessage();
						message.arg1 = ERROR_RESPONSE;
						Bundle bundle = new Bundle();
						bundle.putInt("request_id", request_id);
						bundle.putString("message",
								"" + "Invalid Server Request!");
						message.setData(bundle);
						mUIHandler.sendMessage(message);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Message message = mUIHandler.obtainMessage();
					message.arg1 = ERROR_RESPONSE;
					Bundle bundle = new Bundle();
					bundle.putInt("request_id", request_id);
					bundle.putString("message", "" + "Unable to reach server!");
					message.setData(bundle);
					mUIHandler.sendMessage(message);
					return null;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					Message message = mUIHandler.obtainMessage();
					message.arg1 = ERROR_RESPONSE;
					Bundle bundle = new Bundle();
					bundle.putInt("request_id", request_id);
					bundle.putString("message", "" + "Unable to reach server!");
					message.setData(bundle);
					mUIHandler.sendMessage(message);
				} catch (IOException e) {
					e.printStackTrace();
					Message message = mUIHandler.obtainMessage();
					message.arg1 = ERROR_RESPONSE;
					Bundle bundle = new Bundle();
					bundle.putInt("request_id", request_id);
					bundle.putString("message", "" + "Unable to reach server!");
					message.setData(bundle);
					mUIHandler.sendMessage(message);
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
					Message message = mUIHandler.obtainMessage();
					message.arg1 = ERROR_RESPONSE;
					Bundle bundle = new Bundle();
					bundle.putInt("request_id", request_id);
					bundle.putString("message", "" + "Unable to reach server!");
					message.setData(bundle);
					mUIHandler.sendMessage(message);
				} finally {
					if (httpclient != null)
						httpclient.getConnectionManager().shutdown();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// If the helper was built on the UI thread, the result message is queued before
				// this runs, so onAfterExecute follows the result callback.
				clientInterface.onAfterExecute(request_id);
			}
		}.execute();
	}

	/**
	 * new Handler() binds to the looper of the thread that constructs this helper, and the
	 * callbacks run there. Construct the helper on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			int request_id = bundle.getInt("request_id");
			String message = bundle.getString("message");
			// arg1 carries the message type; any other value is ignored.
			switch (msg.arg1) {
			case ERROR_RESPONSE:
				mListener.onHttpClientErrorException(request_id, new Exception(
						message));
				break;
			case RESPONSE:
				JSONObject data;
				try {
					data = new JSONObject(message);
					mListener.onHttpClientResponse(request_id, data);
				} catch (JSONException e) {
					e.printStackTrace();
					// On unparsable JSON the listener first gets an empty object and then an
					// error, so it receives two callbacks.
					mListener.onHttpClientResponse(request_id, new JSONObject());
					mListener.onHttpClientErrorException(request_id,
							new Exception("parse JSONException error.."));
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

}

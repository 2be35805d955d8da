/*
 * Keeps a socket.io connection to the domain's host on port 8888, used to wait for a server-side
 * PDF job and then hand its link to an email chooser or download the file. startSocket must run
 * first: it resolves the host to an IP, connects, and on connect registers this user and device.
 * onProcessIdStatus(JSONObject) then emits a job query built by getProcessIdStatusJSON and listens
 * on the same event name. The listener field parses each reply and, once the status is false or
 * absent, builds the file URL, hides the progress dialog and stops listening. downloadPDF reports
 * progress and outcome through the pdfDownloadListener field.
 */
package org.velvalio.vsmart.module.testguru_v2_1.testbank;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.Html;
import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

import symevia.helper.filedownloadr.FileDownload;
import symevia.helper.filedownloadr.IFileDownloader;

public class SocketHandler {
	private Socket mSocket;
	private Context mContext;
	private int mScreenWidth;
	private String mTestName;
	private TestModel mTest;
	
	SocketHandler(Context context, int screenWidth) {
		mContext = context;
		mScreenWidth = screenWidth;
	}
	
	public void startSocket() {
		Log.d("TEST", "++++++++++ Socket Started ++++++++++++ ");
		
		try {
			// Only the host of the base URL is kept; it is resolved to a literal IP, so any scheme
			// or port in the base URL is dropped in favor of plain http on 8888.
			URL url = new URL(VibeConstants.getDomainBaseURL(mContext));
			InetAddress ip = InetAddress.getByName(url.getHost());
			String mIP = "http://" + ip.getHostAddress() + ":8888";
			Log.d("TEST", "++++++++++ Socket URL: " + mIP);
			// IO.socket throws URISyntaxException if the built address cannot be parsed.
			mSocket = IO.socket(mIP);
			
			mSocket
				.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
					
					@Override
					public void call(Object... args) {
						
						if(args.length>0) {
							for (Object o : args) { 
			                    Log.d("TEST", "EVENT_CONNECT ARGs " + o.toString()); 
			                }
						}
						
						// Sends the user id and device id as a JSON string each time the connect
						// event fires; a failure is logged and the socket stays connected without
						// registration.
						try {
							VibeVSmartProfile mProfile = new VibeVSmartProfile(mContext);
							
							JSONObject dataInfo = new JSONObject();
							dataInfo.put("user_id", mProfile.getUserID());
							dataInfo.put("client_uuid", mProfile.getDeviceID());
							Log.d("TEST", "++++++++++ data_info: " + dataInfo.toString());
							
							// registers client to socket.io
							mSocket.emit("register_client", dataInfo.toString());
							Log.d("TEST", "startSocket register_client: " + dataInfo.toString());
						} catch(Exception e) {
							Log.d("TEST", "++++++++++ ERROR on Client Registration");
							e.printStackTrace();
						}
					}
				})
				.on("register_client", new Emitter.Listener() {

					@Override
					public void call(Object... args) {
						if(args.length>0) {
							for (Object o : args) { 
			                    Log.d("TEST", "onRegister ARGs " + o.toString()); 
			                }
						}
					}
				})
				.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
					
					@Override
					public void call(Object... args) {
						if(args.length>0) {
							for (Object o : args) { 
			                    Log.d("TEST", "EVENT_DISCONNECT ARGs " + o.toString()); 
			                }
						}
					}
				});
			// Every listener is attached before connecting, so the connect event cannot fire
			// before its handler exists.
			mSocket.connect();
			
		} catch (URISyntaxException e) {
			Log.d("TEST", "++++++++++ Socket Started URI SYNTAX ERROR ++++++++++++ ");
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.d("TEST", "++++++++++ Socket Started CANNOT GET IP OF URL ++++++++++++ ");
		} catch (UnknownHostException e) {
			e.printStackTrace();
			Log.d("TEST", "++++++++++ Socket Started UNKNOWN HOST IP ++++++++++++ ");
		}
	}
	
	Emitter.Listener onProcessIdStatus = new Emitter.Listener() {
		
		@Override
		public void call(Object... args) {
			if(args.length>0) {
				for (Object o : args) { 
                    Log.d("TEST", "onProcessIdStatus ARGs " + o.toString()); 
                    // A reply whose status is false or missing counts as finished; status true, or
                    // a reply that is not valid JSON, leaves the listener waiting for the next
                    // message.
                    if(!o.toString().isEmpty()){
                    	if(!parseGeneratePdfStatus(o.toString())){
                    		String mUrl = parseGeneratePdfResult(o.toString());
                        	Log.d("TEST", "onProcessIdStatus " + mUrl);
                        	
                        	// An empty URL means the reply had no filename; the dialog closes and
                        	// listening stops either way, so a failed job also ends the wait.
                        	if (!mUrl.isEmpty()) {
                        		VibeGUIUtility.hideProgressDialog(mContext);
								sendEmail(mUrl);
								// off with only the event name removes every handler registered
								// for that event.
								mSocket.off("process_id_status");
								return;
							} else {
								VibeGUIUtility.hideProgressDialog(mContext);
								Log.d("TEST", "[SocketHandler] POST_GENERATE_PDF: [FAIL]");
								mSocket.off("process_id_status");
							}
                    	}
                    }	 
                }
			}
		}
	};
	
	/**
	 * Only a link is sent, not the file: the HTML body wraps the URL in an anchor, and the chooser
	 * lists apps that handle message/rfc822.
	 */
	private void sendEmail(String url) {
		String filename = getFileName(url);
		String message = "<p>Please click the link below to download the PDF.</p>"
				+ "<a href=\"" + url + "\">" + filename + "</a>";
		Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Test Paper "+filename);
		emailIntent.putExtra(Intent.EXTRA_TEXT,
				Html.fromHtml(message));

		mContext.startActivity(Intent.createChooser(emailIntent, ""));

	}
	
	public void downloadPDF(String url){
		// Saves under a VSmart folder in external storage, using the same file name that
		// getFileName builds for the email.
		String destination = Environment.getExternalStorageDirectory() + "/VSmart/"+getFileName(url);
		FileDownload pdfDownload = new FileDownload(mContext);
		pdfDownload.executeDownload(url, destination, pdfDownloadListener);
		Log.d("TEST", "[SocketHandler] downloadPDF destination: " + destination);
	}
	
	private String getFileName(String url) {
		String filename;
		
		int idx = url.lastIndexOf("/") == -1 ? 0 : url.lastIndexOf("/") + 1;
		filename = url.substring(idx, url.length());
		filename = filename.replace(" ", "_").replace("-", "-").replace(":", "_");
		
		return filename;
	}
	
	public String parseGeneratePdfResult(String jsonString) {
		String url = "";
		
		if(jsonString!=null&&!jsonString.isEmpty()) {
			try {
				JSONObject json = new JSONObject(jsonString);
				if(!json.isNull("filename")){
					// Joins the filename to the base URL with no separator added between them.
					url = VibeConstants.getDomainBaseURL(mContext)+ json.getString("filename");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Returns "" for null, empty or invalid JSON and for a missing filename; the listener
			// treats "" as a failed job.
			return url;
		} else {
			return url;
		}
	}
	
	public boolean parseGeneratePdfStatus(String jsonString) {
		boolean status = true;
		
		if(jsonString!=null&&!jsonString.isEmpty()) {
			try {
				JSONObject json = new JSONObject(jsonString);
				// A missing status is read as false, that is, finished.
				status = json.isNull("status") ? false : json.getBoolean("status");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		
		return status;
	}
	
	public void disconnectSocket() {
		if(mSocket!=null&&mSocket.connected()){	
			Log.d("TEST", "[SocketHandler] Socket Disconnected");
			mSocket.disconnect();
		}
	}
	
	public Socket getSocket() {
		return this.mSocket;
	}
	
	public boolean isConnected(){
		if(mSocket!=null&&mSocket.connected())
			return true;
		
		return false;
	}
	
	IFileDownloader pdfDownloadListener = new IFileDownloader() {
		// Reset in onBeforeDownload and set in onErrorDownload so that onAfterDownload can choose
		// its toast; one listener instance serves every download started by this handler.
		boolean isError = false;

		@Override
		public void onErrorDownload(Exception e) {
			isError = true;
			Log.d("TEST",
					"[SocketHandler] Error in downloading file");
			VibeGUIUtility.hideProgressDialog(mContext);
			e.printStackTrace();
		}

		@Override
		public void onDownloadProgress(int progress) {
			// Called on each progress update to show the downloading text followed by the percent,
			// for example 45 gives text ending in "45%".
			VibeGUIUtility.showProgressDialog(mContext, mContext
					.getResources().getString(R.string.status_downloading)
					+ progress + "%");
		}

		@Override
		public void onBeforeDownload() {
			isError = false;
			Log.d("TEST", "[SocketHandler] downloading File");
			VibeGUIUtility.showToast(mContext, mContext.getResources()
					.getString(R.string.status_downloading));
		}

		@Override
		public void onAfterDownload(String path) {
			if(!isError) {
				Log.d("TEST", "[SocketHandler] File was downloaded " + path);
				VibeGUIUtility.hideProgressDialog(mContext);
				VibeGUIUtility.showToast(mContext, mContext.getResources()
						.getString(R.string.status_downloaded));
				
			} else {
				// No dialog is hidden here because onErrorDownload has already hidden it.
				VibeGUIUtility.showToast(mContext, mContext.getResources()
						.getString(R.string.status_download_failed));
			}
		}
	};
	
	public void onProcessIdStatus(JSONObject json) {
		// Without a live connection nothing is emitted and no listener is attached, so the
		// caller's progress dialog is not closed from here.
		if (isConnected()) {
			Log.d("TEST", "[SocketHandler] Emit Process ID: "
					+ json.toString());
			// Removing before adding keeps a single copy of the handler across repeated calls, so
			// no reply is handled twice.
			mSocket.off("process_id_status", onProcessIdStatus);
			mSocket.on("process_id_status", onProcessIdStatus);
			mSocket.emit("process_id_status", json.toString());
		} else {
			Log.d("TEST", "[SocketHandler] No Connection to Socket");
		}
	}
	
	public void setSelectedTest(TestModel mTest) {
		this.mTest = mTest;
	}
	
	public JSONObject getProcessIdStatusJSON(int pid, String userId, String clientUuid) {
		JSONObject temp = null;
		try {
			String[] temp_instance = VibeConstants.getDomainBaseURL(mContext).split("[.]");
			if (temp_instance.length > 0) {
				temp_instance[0] = temp_instance[0]
							.contains("http://") ? temp_instance[0].replaceFirst(
									"http://", "") : temp_instance[0].replaceFirst(
									"https://", "");
				temp = new JSONObject();
				temp.put("pid", pid);
				temp.put("user_id", userId);
				temp.put("instance", temp_instance[0]);
				temp.put("client_uuid", clientUuid);
			} else {
				Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [FAIL] Invalid Instance " + VibeConstants.getDomainBaseURL(mContext));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [FAIL] JSON Creation");
		}
		// Returns null if building the JSON threw.
		return temp;
	}
	
}

/*
 * Connects a Socket.IO client to port 8888 on the resolved IP address of the app's base domain,
 * registers the user and device on connect, and then asks the server about PDF generation jobs. A
 * caller first runs startSocket, builds a payload with getProcessIdStatusJSON and passes it to
 * onProcessIdStatus, which attaches the reply listener and emits the request. When a reply has a
 * false or missing status and a filename, the listener makes a full URL from it and opens a mail
 * chooser linking to it. downloadPDF separately saves a PDF to external storage and reports
 * progress through one shared download listener.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testbank;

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
    private TestModel mTest;
    private int mScreenWidth;
    private String mTestName;

    /**
     * Each non-empty argument is read as JSON. If parseGeneratePdfStatus gives true, including for
     * unparseable text, nothing happens and the listener stays attached for later replies.
     * Otherwise the progress dialog is hidden and the listener is removed; if a filename was
     * present, the mail chooser also opens and the loop stops. Example:
     * {"status":false,"filename":"/pdf/Quiz 1.pdf"} yields the base URL plus /pdf/Quiz 1.pdf,
     * mailed with the link text Quiz_1.pdf.
     */
    Emitter.Listener onProcessIdStatus = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args.length > 0) {
                for (Object arg : args) {
                    Log.d("TEST", "onProcessIdStatus ARGs " + arg.toString());
                    if (!arg.toString().isEmpty()) {
                        if (!parseGeneratePdfStatus(arg.toString())) {
                            String result = parseGeneratePdfResult(arg.toString());
                            Log.d("TEST", "onProcessIdStatus " + result);
                            if (!result.isEmpty()) {
                                VibeGUIUtility.hideProgressDialog(mContext);
                                sendEmail(result);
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
     * isError belongs to this single shared instance. onBeforeDownload clears it at the start of
     * each download, and onErrorDownload sets it, so an onAfterDownload that follows an error
     * shows the failure toast instead of the success one.
     */
    IFileDownloader pdfDownloadListener = new IFileDownloader() {
        boolean isError = false;

        @Override
        public void onBeforeDownload() {
            isError = false;
            Log.d("TEST", "[SocketHandler] downloading File");
            VibeGUIUtility.showToast(mContext, mContext.getResources().getString(R.string.status_downloading));
        }

        @Override
        public void onAfterDownload(String outputFile) {
            if (!isError) {
                Log.d("TEST", "[SocketHandler] File was downloaded " + outputFile);
                VibeGUIUtility.hideProgressDialog(mContext);
                VibeGUIUtility.showToast(mContext, mContext.getResources().getString(R.string.status_downloaded));
            } else {
                VibeGUIUtility.showToast(mContext, mContext.getResources().getString(R.string.status_download_failed));
            }
        }

        @Override
        public void onDownloadProgress(int progress) {
            // Each progress update re-shows the dialog with the percentage appended to the
            // downloading label, so 42 shows the label followed by 42%.
            VibeGUIUtility.showProgressDialog(mContext,
                    mContext.getResources().getString(R.string.status_downloading)
                            + progress
                            + "%");
        }

        @Override
        public void onErrorDownload(Exception ex) {
            isError = true;

            Log.d("TEST", "[SocketHandler] Error in downloading file");
            VibeGUIUtility.hideProgressDialog(mContext);
            ex.printStackTrace();
        }
    };

    /**
     * The socket is not created here, so getSocket returns null and isConnected returns false
     * until startSocket has run.
     */
    SocketHandler(Context context, int screenWidth) {
        this.mContext = context;
        this.mScreenWidth = screenWidth;
    }

    public void startSocket() {
        Log.d("TEST", "++++++++++ Socket Started ++++++++++++ ");
        try {
            // Only the host of the base URL is kept and resolved to an IP address, which can block
            // on a DNS lookup. The socket always uses plain http on port 8888, whatever the base
            // URL's scheme or port.
            URL url = new URL(VibeConstants.getDomainBaseURL(mContext));
            InetAddress address = InetAddress.getByName(url.getHost());
            String ip = "http://" + address.getHostAddress() + ":8888";
            Log.d("TEST","++++++++++ Socket URL: " + ip);
            mSocket = IO.socket(ip);
            // Listeners are chained on the new socket before connect is called, so they are in
            // place when the connect event fires.
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args.length > 0) {
                        for (Object arg : args) {
                            Log.d("TEST", "EVENT_CONNECT ARGs " + arg.toString());
                        }
                    }

                    // REGISTER USER ID AND DEVICE ID
                    try {
                        // Registration is sent on each connect event. A failure here is only
                        // logged, and the connection stays open.
                        VibeVSmartProfile profile = new VibeVSmartProfile(mContext);
                        String userId = profile.getUserID();
                        String deviceId = profile.getDeviceID();

                        JSONObject data_info = new JSONObject();
                        data_info.put("user_id", userId);
                        data_info.put("client_uuid", deviceId);
                        Log.d("TEST", "++++++++++ data_info: " + data_info.toString());

                        mSocket.emit("register_client", data_info.toString());
                        Log.d("TEST","startSocket register_client: " + data_info.toString());

                    } catch (Exception ex) {
                        Log.d("TEST", "++++++++++ ERROR on Client Registration");
                        ex.printStackTrace();
                    }

                }
            }).on("register_client", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args.length > 0) {
                        for (Object arg : args) {
                            Log.d("TEST", "onRegister ARGs " + arg.toString());
                        }
                    }
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args.length > 0) {
                        for (Object arg : args) {
                            Log.d("TEST", "EVENT_DISCONNECT ARGs " + arg.toString());
                        }
                    }
                }
            });

            mSocket.connect();

        } catch (URISyntaxException urise) {
            Log.d("TEST", "++++++++++ Socket Started URI SYNTAX ERROR ++++++++++++ ");
            urise.printStackTrace();
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
            Log.d("TEST", "++++++++++ Socket Started CANNOT GET IP OF URL ++++++++++++ ");
        } catch (UnknownHostException uhe) {
            uhe.printStackTrace();
            Log.d("TEST", "++++++++++ Socket Started UNKNOWN HOST IP ++++++++++++ ");
        }
    }

    /**
     * Builds an HTML body, converted by Html.fromHtml, that links the given URL with the file name
     * as link text, puts the file name in the subject, and opens a share chooser with an empty
     * title.
     */
    private void sendEmail(String url) {
        String filename = getFileName(url);

        String content = "<p>Please click the link below to download the PDF.</p>" +
                "<a href=\"" + url + "\">" + filename + "</a>";

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Test Paper " + filename);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(content));
        mContext.startActivity(Intent.createChooser(intent, ""));
    }

    public void downloadPDF(final String url) {
        // The file is saved under the name produced by getFileName in a VSmart folder at the root
        // of external storage. FileDownload does the transfer and reports back through
        // pdfDownloadListener.
        final String destination = Environment.getExternalStorageDirectory() + "/VSmart/" + getFileName(url);

        // download the PDF
        FileDownload testdownload = new FileDownload(mContext);
        testdownload.executeDownload(url, destination, pdfDownloadListener);
        Log.d("TEST", "[SocketHandler] downloadPDF destination: " + destination);
    }

    /**
     * Keeps the text after the last slash, or the whole string when there is none, then turns
     * spaces and colons into underscores. Example: .../tests/Quiz 1: Math.pdf becomes
     * Quiz_1__Math.pdf.
     */
    private String getFileName(String url) {
        int index = url.lastIndexOf("/");

        if (index == -1) index = 0;
        else index += 1;

        return url.substring(index, url.length())
                .replace(" ", "_")
                .replace("-", "-")
                .replace(":", "_");
    }

    /**
     * Joins the base URL directly to the filename value, so any separator must come from the
     * server's filename. Returns an empty string for null or empty input, a missing filename or
     * unparseable JSON, and the listener treats empty as failure.
     */
    public String parseGeneratePdfResult(String strJson) {
        String result = "";

        if (strJson != null && !strJson.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                if (!jsonObject.isNull("filename")) {
                    result = VibeConstants.getDomainBaseURL(mContext) + jsonObject.getString("filename");
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns the status field as a boolean. A missing or null status gives false, while null,
     * empty or unparseable input gives true, so the listener ignores such replies.
     */
    public boolean parseGeneratePdfStatus(String strJson) {
        if (strJson != null && !strJson.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                if (!jsonObject.isNull("status")) {
                    return jsonObject.getBoolean("status");
                }
                return false;
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        return true;
    }

    public void disconnectSocket() {
        if (mSocket != null && mSocket.connected()) {
            Log.d("TEST", "[SocketHandler] Socket Disconnected");
            mSocket.disconnect();
        }
    }

    public Socket getSocket() {
        return mSocket;
    }

    public boolean isConnected() {
        return (mSocket != null && mSocket.connected());
    }

    /**
     * The reply listener is attached before emitting, so a fast reply is not lost. When the socket
     * is not connected, the request is dropped with only a log entry.
     */
    public void onProcessIdStatus(JSONObject json) {
        if (isConnected()) {
            Log.d("TEST", "[SocketHandler] Emit Process ID: " + json.toString());
            mSocket.on("process_id_status", onProcessIdStatus);
            mSocket.emit("process_id_status", json.toString());
        } else {
            Log.d("TEST", "[SocketHandler] No Connection to Socket");
        }
    }

    public void setSelectedTest(TestModel test) {
        mTest = test;
    }

    public JSONObject getProcessIdStatusJSON(int pId, String userId, String deviceId, int testId) {
        JSONObject jsPayload = null;
        try {
            String[] domains = VibeConstants.getDomainBaseURL(mContext).split("[.]");
            if (domains.length > 0) {
                String subdomain = domains[0].contains("http://") ? domains[0].replaceFirst("http://", "") : domains[0].replaceFirst("https://", "");

                jsPayload = new JSONObject();
                jsPayload.put("pid", pId);
                jsPayload.put("user_id", userId);
                jsPayload.put("instance", subdomain);
                jsPayload.put("test_id", testId);
                jsPayload.put("client_uuid", deviceId);
            } else {
                Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [FAIL] Invalid Instance " + VibeConstants.getDomainBaseURL(mContext));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [FAIL] JSON Creation");
        }

        return jsPayload;
    }
}

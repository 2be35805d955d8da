/*
 * Keeps a Socket.IO connection to port 8888 on the IP resolved from the host of the domain base
 * URL, and registers the device each time it connects. It then carries a curriculum PDF request
 * from emit to download. startSocket must run before emitDownloadPdf, which shows a progress
 * dialog, attaches onCurriculumPdfDownload and sends the payload that getParams builds. When a
 * reply carries a file path, downloadPDF saves the file to dirPath and reports through
 * pdfDownloadListener, which on success asks the owning SocketHandlerListener to refresh and open
 * the file. The socket, context, listener and dirPath are state shared across these steps.
 */
package org.velvalio.vsmart.module.curriculumplanner;

import android.content.Context;
import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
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

   private Socket socket;
   private Context context;
   private SocketHandlerListener listener;
    /**
     * Destination handed to the downloader and later to openFile; it stays empty until setDirPath
     * is called.
     */
    private String dirPath="";

    SocketHandler(Context context, SocketHandlerListener listener){

        this.context = context;
        this.listener = listener;

    }

    public void startSocket(){

        Log.d("TEST", "++++++++++ Socket Started ++++++++++++ " );

        try {

            // Resolves the base URL's host to an IP so the socket connects by address. An
            // unresolvable host throws UnknownHostException and a malformed base URL throws
            // MalformedURLException; both end in the failure toast below.
            InetAddress address = InetAddress.getByName(new URL(VibeConstants.getDomainBaseURL(context)).getHost());

            // Whatever scheme or port the base URL uses, the socket URL is always plain http with
            // the resolved IP and port 8888.
            String url = "http://" + address.getHostAddress() +":8888" ;

            Log.d("TEST", "++++++++++ Socket URL: " +
                    url);
            socket =  IO.socket( url );

            // All three listeners are chained onto the socket before connect() so that no connect,
            // registration reply or disconnect event is missed.
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    if(args.length > 0 ) {
                        for (Object argItem : args) {
                            Log.d("TEST", "EVENT_CONNECT ARGs " + argItem.toString());
                        }
                    }

                    try {
                        String registerParam;

                        // Each time the connect event fires, the device announces itself by
                        // sending its user id and device id as a JSON string in register_client.
                        VibeVSmartProfile profile = new VibeVSmartProfile(context);

                        JSONObject data_info = new JSONObject();

                        data_info.put("user_id", profile.getUserID() );
                        data_info.put("client_uuid", profile.getDeviceID() );

                        registerParam = data_info.toString();

                        Log.d("TEST", "++++++++++ data_info: " + data_info.toString());

                        socket.emit("register_client", registerParam);

                        Log.d("TEST", "startSocket register_client: " + data_info.toString() );

                    } catch (Exception ex) {

                        // A failure while building or sending the registration is only logged, and
                        // the connection is left as it is.
                        Log.d("TEST", "++++++++++ ERROR on Client Registration");

                        ex.printStackTrace();

                    }


                }

            }).on("register_client", new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    // The server's register_client reply is only logged; no PDF request waits on
                    // it.
                    if(args.length > 0 ) {
                        for (Object argItem : args) {
                            Log.d("TEST", "onRegister ARGs " + argItem.toString());
                    }
                    }

                }

            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    if(args.length > 0 ) {
                        for (Object argItem : args) {
                            Log.d("TEST", "EVENT_DISCONNECT ARGs " + argItem.toString());
                        }

                    }

                    // A dropped connection hides any progress dialog, so the screen is not left
                    // waiting for a reply.
                    VibeGUIUtility.hideProgressDialog(context);

                }
            });
            socket.connect();


        } catch (URISyntaxException e) {

            // IO.socket throws this before assigning, so on a first call socket stays null and
            // isConnected stays false, as with the other setup failures.
            Log.d("TEST", "++++++++++ Socket Started URI SYNTAX ERROR ++++++++++++ " );

            e.printStackTrace();

            showDownloadFailed();

        } catch (MalformedURLException e) {
            e.printStackTrace();

            Log.d("TEST", "++++++++++ Socket Started CANNOT GET IP OF URL ++++++++++++ " );

            showDownloadFailed();

        }catch (UnknownHostException e) {
            e.printStackTrace();

            Log.d("TEST", "++++++++++ Socket Started UNKNOWN HOST IP ++++++++++++ " );

            showDownloadFailed();

        }

    }

    /**
     * Shared failure path: closes the progress dialog, then shows the download-failed toast.
     */
    private void showDownloadFailed() {

        VibeGUIUtility.hideProgressDialog(context);
        VibeGUIUtility.showToast(context, context.getResources().getString(R.string.status_download_failed));

    }


    /**
     * Handles each curriculum_pdf_download reply. emitDownloadPdf attaches it, and it is detached
     * once a file path, an empty path or an error is seen, so further replies are ignored until
     * the next emit.
     */
    Emitter.Listener onCurriculumPdfDownload = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            if ( args.length > 0 ) {
                for (Object argItem : args) {
                    Log.d("TEST", "onCurriculumPdfDownload ARGs " + argItem.toString());
                    if ( !argItem.toString().isEmpty() ) {
                        // Each argument is read as JSON. status true means the PDF is still being
                        // made. {"status":false,"file_path":"a.pdf"} downloads base URL + "/a.pdf".
                        // {"status":false,"is_error":"1"} shows the failure toast.
                        boolean pdfGenerateFailed = parseGeneratePdfStatus( argItem.toString() );
                        boolean socketPdfGenerateFailed = parseSocketError(argItem.toString());

                        // A true status skips this block, so unless is_error is "1" the listener
                        // stays attached and waits for a later reply.
                        if (!pdfGenerateFailed) {
                            String url = parseGeneratePdfResult(argItem.toString());
                            Log.d("TEST", "onCurriculumPdfDownload " + url);

                            if (!url.isEmpty()) {
                                // The generating dialog is closed before the download starts
                                // showing progress; returning right after detaching means no
                                // remaining argument in this call is handled.
                                VibeGUIUtility.hideProgressDialog(context);
                                downloadPDF(url);
                                socket.off("curriculum_pdf_download");
                                return;
                            } else {
                                showDownloadFailed();
                                Log.d("TEST","[SocketHandler] POST_GENERATE_PDF: [FAIL]");
                                socket.off("curriculum_pdf_download");
                            }

                        }

                        // A reply that is not valid JSON also ends here, since parseSocketError
                        // then keeps its default of true.
                        if (socketPdfGenerateFailed) {
                            showDownloadFailed();
                            Log.d("TEST","[SocketHandler] POST_GENERATE_PDF: [FAIL]");
                            socket.off("curriculum_pdf_download");
                        }
                    }
                }
            }else{
               // A reply with no arguments only closes the dialog and leaves the listener
               // attached.
               VibeGUIUtility.hideProgressDialog(context);
            }
        }
    };

    /**
     * Callback for a download. onBeforeDownload resets isError and onErrorDownload sets it, so
     * onAfterDownload can choose between the success and failure paths.
     */
    IFileDownloader pdfDownloadListener = new IFileDownloader() {
         boolean isError = false;
        @Override
        public void onBeforeDownload() {
            isError = false;
            Log.d("TEST", "[SocketHandler] downloading File");
        }

        @Override
        public void onAfterDownload(String result) {
            if(!isError) {


                Log.d("TEST", "[SocketHandler] File was downloaded " + result);
                VibeGUIUtility.hideProgressDialog(context);

                VibeGUIUtility.showToast(context, context.getResources().getString(R.string.status_downloaded));
                // On success the owner refreshes its list and is handed dirPath as a File to open.
                listener.refreshList();
                listener.openFile(new File(dirPath));
            }else{
                VibeGUIUtility.showToast(context, context.getResources().getString(R.string.status_download_failed));
            }
            }

        @Override
        public void onDownloadProgress(int progress) {
            // Each progress update shows the dialog again with the percentage appended; a progress
            // of 42 gives the downloading text followed by 42%.
            VibeGUIUtility.showProgressDialog(context, context.getResources().getString(R.string.status_downloading) + progress+ "%");


        }

        @Override
        public void onErrorDownload(Exception exception) {
            isError = true;
            Log.d("TEST", "[SocketHandler] Error in downloading file");
            // No toast is shown here; the failure toast comes from onAfterDownload when it sees
            // isError set.
            VibeGUIUtility.hideProgressDialog(context);
            exception.printStackTrace();

        }
    };

    /**
     * Downloads url into dirPath; the outcome comes back through pdfDownloadListener, not as a
     * return value.
     */
    public void downloadPDF(String url) {

            new FileDownload(context).executeDownload(url, dirPath, pdfDownloadListener);
            Log.d("TEST", "[SocketHandler] downloadPDF destination: " + dirPath);

    }
    /**
     * Keeps the text after the last slash, or the whole string if there is no slash, and replaces
     * spaces and colons with underscores; "a/b c:d.pdf" gives "b_c_d.pdf".
     */
    private String getFileName(String url) {
        String baseName = "";
        int index = url.lastIndexOf("/");
        if (index == -1) {
            index = 0;
        } else {
            index += 1;
        }
        baseName = url.substring(index, url.length());

        baseName = baseName.replace(" ", "_")
                .replace("-", "-")
                .replace(":", "_");

        return baseName;
    }

    /**
     * Joins the base URL, a slash and file_path. A missing or null file_path, null or empty input,
     * or text that is not JSON all give an empty string, which the caller treats as failure.
     */
    public String parseGeneratePdfResult(String result){
        String url = "";
        if ( result != null && !result.isEmpty() ) {
            try {
                JSONObject reader = new JSONObject(result);
                if (!reader.isNull("file_path"))
                    url = VibeConstants.getDomainBaseURL(context) +"/" + reader.getString("file_path");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return url;
    }

    /**
     * Reports the status field when it is present and false when it is missing or null. Null,
     * empty or non-JSON input keeps the default of true, meaning the PDF is still being generated.
     */
    public boolean parseGeneratePdfStatus(String result){
        boolean status = true;
        if ( result != null && !result.isEmpty() ) {
            try {
                JSONObject reader = new JSONObject(result);
                if (!reader.isNull("status"))
                    status = reader.getBoolean("status");
                else
                    status = false;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return status;
    }

    /**
     * An is_error of "1" gives true and any other value gives false, and a missing or null field
     * gives false. Null, empty or non-JSON input keeps the default of true.
     */
    public boolean parseSocketError(String result){
        boolean is_error = true;
        if ( result != null && !result.isEmpty() ) {
            try {
                JSONObject reader = new JSONObject(result);
                if (!reader.isNull("is_error"))
                    is_error = reader.getString("is_error").equals("1");
                else
                    is_error = false;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return is_error;
    }

    /**
     * Does nothing when startSocket has not created a socket or the socket is not connected.
     */
    public void disconnectSocket(){
        if(socket != null && socket.connected() ) {
            Log.d("TEST", "[SocketHandler] Socket Disconnected" );
            socket.disconnect();
        }
    }

    public Socket getSocket(){
        return socket;
    }

    public boolean isConnected(){
       return (socket != null && socket.connected());
    }

    /**
     * The reply listener is attached just before the emit so the answer is caught. A request made
     * while disconnected shows no dialog and is only logged.
     */
    public void  emitDownloadPdf(JSONObject params){
        if(isConnected()) {
            VibeGUIUtility.showProgressDialog(context, context.getResources().getString(R.string.generating_pdf));
            Log.d("TEST", "[SocketHandler] Emit Params: " + params.toString() );
            socket.on("curriculum_pdf_download", onCurriculumPdfDownload);
            socket.emit("curriculum_pdf_download", params.toString());
        }else{
            Log.d("TEST", "[SocketHandler] No Connection to Socket" );

        }
    }

    public JSONObject getParams(int currId, String userId, String clientUuid){

        JSONObject jsonObjectPdfRequest = null;
        try {

            String[] urlParts = VibeConstants.getDomainBaseURL(context).split("[.]");

            if ( urlParts.length > 0 ) {

                String instanceName;

                if ( urlParts[0].contains("http://") ) {
                    instanceName = urlParts[0].replaceFirst("http://", "");
                } else {
                    instanceName = urlParts[0].replaceFirst("https://", "");
                }

                jsonObjectPdfRequest = new JSONObject();

                jsonObjectPdfRequest.put("curr_id", currId );
                jsonObjectPdfRequest.put("user_id", userId );
                jsonObjectPdfRequest.put("instance", instanceName );
                jsonObjectPdfRequest.put("client_uuid", clientUuid );

            } else {
                Log.d("TEST","[TestListModule] POST_GENERATE_PDF: [FAIL] Invalid Instance " + VibeConstants.getDomainBaseURL(context));
            }
        } catch(Exception exception){
            // Any exception, like the else branch above, leaves null as the result.
            exception.printStackTrace();
            Log.d("TEST","[TestListModule] POST_GENERATE_PDF: [FAIL] JSON Creation");
        }

        return jsonObjectPdfRequest;
    }

    /**
     * Implemented by the owner; both methods are called only from onAfterDownload when no error
     * was reported.
     */
    interface SocketHandlerListener{
        void refreshList();
        void openFile(File dirPath);
    }

    public String getDirPath() {
        return dirPath;
    }

    /**
     * Set this before emitDownloadPdf, since downloadPDF and onAfterDownload read it only once the
     * reply arrives.
     */
    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }


}

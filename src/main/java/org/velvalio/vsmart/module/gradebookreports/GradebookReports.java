/*
 * Screen module that shows gradebook reports in a WebView. onCreateView hides the profile info,
 * inflates the layout, builds the GradeBookAPI in setupData and then runs setupViews. setupViews
 * wires the back button, enables JavaScript, installs MyWebClient and loads the report URL the API
 * returns for the current user. MyWebClient shows a progress dialog when a page starts and hides
 * it when the page finishes, and onDestroy brings the profile info back.
 */
package org.velvalio.vsmart.module.gradebookreports;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.gradebook_v2_5.data.GradeBookAPI;

public class GradebookReports extends VSmartModule {
    
    private static String TAG = "GradebookReports";

    private WebView reportsView;
    private GradeBookAPI api;
    private String url;
    /**
     * Set true in onCreate and cleared the first time a socket.io polling resource loads on API
     * levels below 19, so that early hide happens at most once per creation.
     */
    private boolean isFirstCall = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstCall = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            mHomeCallback.hideProfileInfo();
            view = inflater.inflate(R.layout.gradebook_reports_module, container, false);
            // setupViews reads api, so setupData has to run first.
            setupData(savedInstanceState);
            setupViews();
            return view;

        } catch (Exception e) {
            // A failure while inflating or setting up is printed and null is returned, so the
            // module shows no view.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the profile info hidden in onCreateView.
        mHomeCallback.showCurrentProfileState();
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        api = new GradeBookAPI(mContext, null);
    }

    @Override
    protected void setupViews() {
        ImageButton backBtn = (ImageButton) view.findViewById(R.id.header_back2);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through the WebView's page history first and leaves the module only
                // when there is no history.
                if (reportsView.canGoBack()) {
                    reportsView.goBack();
                } else {
                    mHomeCallback.goBack();
                }
            }
        });

        reportsView = (WebView) view.findViewById(R.id.reportsView);
        reportsView.setWebViewClient(new MyWebClient());
        reportsView.getSettings().setJavaScriptEnabled(true);

        url = api.getGradebookReports(mProfilePreference.getUserID());
        // A null or empty URL leaves the WebView blank, and no progress dialog appears because
        // none is shown until a page starts.
        if (url != null && !url.isEmpty()) {
            reportsView.loadUrl(url);
        }
    }

    @Override
    public void onBackButtonPressed () {
        super.onBackButtonPressed();

        //Log the action
        mHomeCallback.logActivities("Left Gradebook Reports module via Android Device", 23);

        // After logging, the hardware back key also steps back one page when the WebView has
        // history.
        if (reportsView.canGoBack()){
            reportsView.goBack();
        }
    }

    public class MyWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "MyWebClient onPageStarted url: " + url);
            VibeGUIUtility.showProgressDialog(mContext,  "Please wait while the page is loading...", true, null);
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onLoadResource(WebView view, String url) {
            // Below API 19 the dialog is also hidden on the first resource whose URL contains the
            // socket.io polling query, matched by substring.
            if (Build.VERSION.SDK_INT<19) {
                if (url.contains("socket.io/?EIO=3&transport=polling") && isFirstCall) {
                  VibeGUIUtility.hideProgressDialog(mContext);
                    isFirstCall=false;
                }
            }
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "MyWebClient onPageFinished url: " + url);
            // Hidden at every page finish, pairing with the show in onPageStarted.
            VibeGUIUtility.hideProgressDialog(mContext);
            super.onPageFinished(view, url);
        }
    }
}

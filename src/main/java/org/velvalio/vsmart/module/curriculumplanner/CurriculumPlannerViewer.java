/*
 * Shows one curriculum's report page in a WebView. The id passed as "curriculumID" in the
 * arguments is appended to the domain base URL and loaded. MyWebClient connects page loading to
 * the home loading indicator and a progress dialog. Below KitKat, it hides both early the first
 * time a matching resource loads, using isFirstCall. When the fragment is destroyed, the WebView
 * is cleared and released.
 */
package org.velvalio.vsmart.module.curriculumplanner;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

public class CurriculumPlannerViewer extends VSmartModule {

    private String TAG = "CurriculumPlannerViewer";

    private TextView curriculumName, noCurriculumData;
    private WebView curriculumWebView;

    // hides the loading indicator only once on pre-KitKat devices
    private boolean isFirstCall = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reset to true on every fragment creation, so the early hide below KitKat happens once
        // per creation.
        isFirstCall = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.curriculumplanner_viewer, container, false);

        // setupViews must run before setupData, because setupData loads the page into the WebView
        // found in setupViews.
        setupViews();
        setupData(savedInstanceState);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setupViews() {
        LinearLayout lHeader = (LinearLayout) view.findViewById(R.id.header_parent);
        lHeader.setBackgroundColor(mContext.getResources().getColor(R.color.blue_curriculum_planner));
        // header title
        TextView tvTitle = (TextView) view.findViewById(R.id.header_title);
        tvTitle.setText("Curriculum Planner");
        tvTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        // back button
        TextView btnBack = (TextView) view.findViewById(R.id.header_back);
        btnBack.setText("");
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeCallback.goBack();
            }
        });

        noCurriculumData = (TextView) view.findViewById(R.id.noCurriculumData);
        curriculumName = (TextView) view.findViewById(R.id.curriculumName);

        curriculumWebView = (WebView) view.findViewById(R.id.curriculumWebView);
        // Page events go to MyWebClient, which drives the loading indicator and the progress
        // dialog.
        curriculumWebView.setWebViewClient(new MyWebClient());
        // JavaScript is enabled for the loaded report page.
        curriculumWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // get curriculum id from arguments
        if (getArguments() != null) {
            // Without a "curriculumID" argument nothing is loaded, and the WebView stays blank.
            if( getArguments().containsKey("curriculumID")) {
                int curriculumID = getArguments().getInt("curriculumID");
                // For example, id 42 gives the domain base URL followed by
                // "/reports/curriculuminfo/42".
                String url = VibeConstants.getDomainBaseURL(mContext) + "/reports/curriculuminfo/" + curriculumID;
                Log.d(TAG, " curriculumWebView loadUrl: " + url);
                curriculumWebView.loadUrl(url);
            }
        }
    }

    public class MyWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "MyWebClient onPageStarted url: " + url);
            mHomeCallback.onLoadingStart();
            // Shown at each page start and hidden again in onPageFinished.
            VibeGUIUtility.showProgressDialog(mContext, "Please wait while the page is loading...", true, null);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // loading bar handling for pre-KitKat devices
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Matches this text as a substring of each resource URL. Clearing isFirstCall
                // means only the first match hides the indicator.
                if (url.contains("socket.io/?EIO=3&transport=polling") && isFirstCall) {
                    mHomeCallback.onLoadingFinished();
                    VibeGUIUtility.hideProgressDialog(mContext);
                    isFirstCall = false;
                }
            }
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "MyWebClient onPageFinished url: " + url);
            // Runs on all Android versions, so below KitKat the indicator and dialog are hidden
            // again even if the early hide already ran.
            mHomeCallback.onLoadingFinished();
            VibeGUIUtility.hideProgressDialog(mContext);
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"curriculumWebView onDestroy");
        destroyWebView();
    }

    /**
     * Clears history and cache, loads a blank page, frees memory and destroys the WebView. Setting
     * the field to null makes a second call do nothing.
     */
    public void destroyWebView() {
        if (curriculumWebView != null) {
            curriculumWebView.clearHistory();
            // true also clears the disk cache
            curriculumWebView.clearCache(true);

            // loading a blank page makes sure the WebView is idle before it is released
            curriculumWebView.loadUrl("about:blank");

            curriculumWebView.freeMemory();
            curriculumWebView.destroy();

            curriculumWebView = null;
        }
    }
}

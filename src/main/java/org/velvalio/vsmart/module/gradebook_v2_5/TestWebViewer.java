/*
 * Shows a web page full screen inside a dialog, loading the URL passed in the "webUrl" argument
 * under a header whose back view closes the dialog. onCreateView sets up the window, inflates the
 * layout, then runs setupViews and setupData in that order. MyWebClient shows a progress dialog
 * and reports to the inherited mHomeCallback when a page starts, and hides it when the page
 * finishes. On devices below API 19, the first socket.io polling request also ends the loading
 * state, once per onCreate through isFirstCall. onDestroy tears the WebView down through
 * destroyWebView.
 */
package org.velvalio.vsmart.module.gradebook_v2_5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModuleDialog;

public class TestWebViewer extends VSmartModuleDialog {
    private TextView noCurriculumData;
    private TextView curriculumName;
    private WebView curriculumWebView;
    private String TAG = "TestWebViewer";
    /**
     * Set true in onCreate and cleared by MyWebClient after the first socket.io polling request on
     * pre-19 devices, so that early finish is reported at most once per creation.
     */
    private boolean isFirstCall = false;
    public TestWebViewer() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isFirstCall = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        getDialog().getWindow().requestFeature(
                Window.FEATURE_NO_TITLE);
        // A transparent window background leaves the inflated layout's own background as the only
        // visible one.
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        view = inflater.inflate(R.layout.curriculumplanner_viewer, container,
                false);

        // setupViews must come first: it assigns curriculumWebView, which setupData loads the URL
        // into.
        setupViews();
        setupData(savedInstanceState);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Width and height are read from the default display, and the dialog window is sized to
        // them on every resume so it covers the whole screen.
        int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        int height = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();

        getDialog().getWindow().setLayout(width, height);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setupViews() {
        LinearLayout header_parent = (LinearLayout) view.findViewById(R.id.header_parent);
        header_parent.setBackgroundColor(mContext.getResources().getColor(R.color.blue_curriculum_planner));
        TextView header_title = (TextView) view.findViewById(R.id.header_title);
        header_title.setText("View Test");

        header_title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        TextView header_back = (TextView) view.findViewById(R.id.header_back);
        header_back.setText("");
        header_back.setVisibility(View.VISIBLE);
        // The back view only dismisses the dialog; the WebView is released later in onDestroy.
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View v) {
                getDialog().dismiss();
            }
        });

        noCurriculumData = (TextView) view.findViewById(R.id.noCurriculumData);
        curriculumName = (TextView) view.findViewById(R.id.curriculumName);
        curriculumWebView = (WebView) view.findViewById(R.id.curriculumWebView);
        // With this client set, pages are loaded inside this WebView and their start, resource and
        // finish events reach MyWebClient.
        curriculumWebView.setWebViewClient(new MyWebClient());
        curriculumWebView.getSettings().setJavaScriptEnabled(true);

    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // With no arguments or no "webUrl" key, nothing is loaded and the WebView stays empty.
        if (getArguments() != null && getArguments().containsKey("webUrl")) {
            String mURL = getArguments().getString("webUrl");
            Log.d(TAG, " curriculumWebView loadUrl: " + mURL);
            curriculumWebView.loadUrl(mURL);
        }
    }

    public class MyWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "MyWebClient onPageStarted url: " + url);
            // Each page start, redirects included, reports loading to the callback and shows the
            // progress dialog again.
            mHomeCallback.onLoadingStart();
            VibeGUIUtility.showProgressDialog(mContext, "Please wait while the page is loading...", true, null);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // On older devices, treat the first socket.io polling request as the end of loading
            if (Build.VERSION.SDK_INT < 19) {
                // Only requests whose URL contains this socket.io polling path count here; an
                // earlier resource such as a stylesheet does not end the loading state.
                if (url.contains("socket.io/?EIO=3&transport=polling")){
                    if (isFirstCall) {
                        mHomeCallback.onLoadingFinished();
                        VibeGUIUtility.hideProgressDialog(mContext);
                        isFirstCall = false;
                    }
                }
            }
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "MyWebClient onPageFinished url: " + url);
            // Runs on every API level, including after the early finish above has already fired.
            mHomeCallback.onLoadingFinished();
            VibeGUIUtility.hideProgressDialog(mContext);
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "curriculumWebView onDestroy");
        // The WebView is destroyed after the superclass has finished its own teardown.
        destroyWebView();
    }

    /**
     * Clears history and cache, loads a blank page, destroys the WebView, then drops the
     * reference. The null check makes repeated calls do nothing.
     */
    public void destroyWebView() {
        if (curriculumWebView != null) {
            curriculumWebView.clearHistory();
            curriculumWebView.clearCache(true);
            curriculumWebView.loadUrl("about:blank");
            curriculumWebView.freeMemory();
            curriculumWebView.destroy();

            curriculumWebView = null;
        }
    }


}

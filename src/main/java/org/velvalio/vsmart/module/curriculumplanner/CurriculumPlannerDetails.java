/*
 * Shows the details of one curriculum: it fetches the record by id, fills a header, builds one tab
 * per period and renders the selected period's content in a WebView loaded from a local HTML
 * asset. setupData either restores the id and parsed model from saved state, or reads the id from
 * the fragment arguments and starts the request. onHttpClientResponse stores the parsed model, and
 * onAfterExecute calls setupViews, which reads it. Tab clicks change quarterIndex and reload the
 * asset; the WebView client's onPageFinished then pushes that period's content into the page, so
 * the tab listener and the WebView client share quarterIndex, quarterContents and mWebView.
 */
package org.velvalio.vsmart.module.curriculumplanner;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonParseException;

import java.util.ArrayList;

import org.json.JSONObject;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class CurriculumPlannerDetails extends VSmartModule implements HttpClientInterface {

    private WebView mWebView;
    /**
     * Position in quarterContents of the selected tab. It starts at 0 to match the first tab,
     * which setupTabs draws as selected, and onPageFinished reads it to pick the content to
     * inject.
     */
    private int quarterIndex = 0;
    CurriculumPlannerAPI mApi;
    private int curriculumID;
    CurriculumPlannerModel curriculumDetails;
    /**
     * Same list as curriculumDetails.getPeriods(), assigned in setupTabs. The tab listener and the
     * WebView client both index into it with quarterIndex, so it must be set before either of them
     * can run.
     */
    ArrayList<CurriculumPlannerModelPeriod> quarterContents;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.curriculumplanner_fragment_details, container, false);
        // The layout stays hidden until setupViews or displayNoData makes it visible, so nothing
        // shows while the request is in flight.
        view.setVisibility(View.GONE);
        setupData(savedInstanceState);
        return view;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {

        mApi = new CurriculumPlannerAPI(mContext,this);
        curriculumDetails = new CurriculumPlannerModel();
        // On recreation the parcelled model is reused, and the network is only hit again when that
        // model has no periods.
        if(savedInstanceState != null) {
            curriculumID = savedInstanceState.getInt("key_curriculum_id");
            curriculumDetails = savedInstanceState.getParcelable("key_curriculum_details");
            if (curriculumDetails.getPeriods().size() > 0) {
                setupViews();
            }else{
                mApi.getCurriculumDetails(curriculumID);
            }
        }else{
            if (getArguments() != null) {
                // If the argument is absent the current curriculumID is kept, which is 0 on a
                // fresh instance.
                curriculumID = getArguments().getInt("key_curriculum_id", curriculumID);
            }
            // The result comes back through the HttpClientInterface callbacks below, not as a
            // return value.
            mApi.getCurriculumDetails(curriculumID);
        }

    }

    @Override
    protected void setupViews() {
        // Content views are built only when at least one period exists; a model with an empty
        // period list gets the no-data message instead.
        if(curriculumDetails != null && curriculumDetails.getPeriods().size() > 0){
            view.setVisibility(View.VISIBLE);
            mHomeCallback.hideProfileInfo();
            // setupTabs must run before setupWebView: the page load started there ends in
            // onPageFinished, which reads quarterContents.
            setupHeader();
            setupTabs();
            setupWebView();



        }else{
            displayNoData();
        }
    }

    private void setupTabs(){
        quarterContents = curriculumDetails.getPeriods();
        LinearLayout tabLayout =(LinearLayout) view.findViewById(R.id.tabsView);
        // Every tab has weight 1 and the sum equals the tab count, so the tabs split the row
        // evenly; with 4 periods each tab gets a quarter of the width.
        tabLayout.setWeightSum(quarterContents.size());

        // The first tab starts out selected
        TextView defaultBtn = createTabButton(quarterContents.get(0).getName(),60,0);
        // These two calls give the same selected style that toggleTabButton applies when toDefault
        // is false.
        defaultBtn.setBackgroundResource(R.drawable.curriculum_tab_bg);
        defaultBtn.setTextColor(mContext.getResources().getColor(R.color.color_blue));

        tabLayout.addView(defaultBtn);

        // Starts at 1 because the first period was added above; each tab's tag is its index in
        // quarterContents.
        for(int i = 1; i < quarterContents.size();i++){
            int hi = 60;
            tabLayout.addView(createTabButton(quarterContents.get(i).getName(),hi,i));
        }


    }
    private void setupHeader(){
        TextView mCurriculumName  = (TextView) view.findViewById(R.id.curriculumName);
        TextView mCurriculumTitle  = (TextView) view.findViewById(R.id.curriculumTitle);
        TextView mCurriculumYear  = (TextView) view.findViewById(R.id.curriculumYear);
        TextView mCurriculumDescription  = (TextView) view.findViewById(R.id.curriculumDescription);
        // The title plus a fixed suffix, so a title of Math gives "Math Curriculum Planner".
        mCurriculumName.setText(curriculumDetails.getCurriculum_title() + " Curriculum Planner");
        mCurriculumTitle.setText(curriculumDetails.getCurriculum_title());
        mCurriculumYear.setText(curriculumDetails.getSy_name());
        mCurriculumDescription.setText(curriculumDetails.getCurriculum_description());




    }
    private void displayNoData(){
        view.setVisibility(View.VISIBLE);
        TextView mNoData = (TextView) view.findViewById(R.id.noCurriculumData);
        mNoData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAfterExecute(int requestCode) {
        // Only the details request is handled; other request codes are ignored.
        switch(requestCode){
            case CurriculumPlannerAPI.GET_CURRICULUM_DETAILS:
                mHomeCallback.onLoadingFinished();
                setupViews();
                break;
        }
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        switch(requestCode){
            case CurriculumPlannerAPI.GET_CURRICULUM_DETAILS:
                mHomeCallback.onLoadingStart();
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        // Failures show the exception message as a toast and end the loading state. setupViews is
        // not called here, so the view keeps whatever visibility it had.
        e.printStackTrace();

        ToastHandler.ShowToast(mContext, e.getMessage());
        mHomeCallback.onLoadingFinished();
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject ret) {
        switch(requestCode){
            case CurriculumPlannerAPI.GET_CURRICULUM_DETAILS:
                try {
                    // If parsing throws, curriculumDetails keeps its earlier value: either the
                    // empty model from setupData or the restored one.
                    curriculumDetails =  mApi.parseCurriculumDetails(ret);

                }catch(JsonParseException e){
                    e.printStackTrace();
                    mHomeCallback.onLoadingFinished();
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the ones setupData reads back.
        outState.putInt("key_curriculum_id",curriculumID);
        outState.putParcelable("key_curriculum_details", curriculumDetails);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mWebView is only assigned in setupWebView, which runs only when periods exist, so it can
        // still be null here.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the hideProfileInfo call made in setupViews.
        mHomeCallback.showCurrentProfileState();
    }

    View.OnClickListener onTabClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The tag is the Integer index set by createTabButton. Clicking the selected tab, or a
            // tab whose index falls outside quarterContents, does nothing. Example: with tab 0
            // selected, clicking tab 2 restyles tab 0 as unselected and tab 2 as selected, sets
            // quarterIndex to 2 and reloads the page; its onPageFinished then injects period 2's
            // content.
            if(v.getTag() != null){
                int clickedIndex = (int) v.getTag();
                if(clickedIndex != quarterIndex && clickedIndex >= 0 && clickedIndex < quarterContents.size()){
                    // findViewWithTag compares tags with equals, so the boxed index finds the tab
                    // created for that position.
                    TextView prevBtn = (TextView) view.findViewWithTag(quarterIndex);
                    toggleTabButton(prevBtn, true);
                    toggleTabButton((TextView) v, false);
                    quarterIndex = clickedIndex;
                    // Reloading, rather than calling setContent directly, routes the new content
                    // through onPageFinished, the only place content is injected.
                    mWebView.loadUrl("file:///android_asset/curriculum_details.html");
                }
            }
        }
    };



    /**
     * Builds an unselected tab: white text on blue, equal weight, and its position stored as the
     * tag the click listener reads. height is in pixels, the unit both setHeight and LayoutParams
     * take.
     */
    private TextView createTabButton(String title, int height, int position){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.weight = 1.0f;
        TextView btn = new TextView(mContext);
        btn.setHeight(height);
        btn.setGravity(Gravity.CENTER);
        btn.setLayoutParams(params);
        btn.setBackgroundColor(mContext.getResources().getColor(R.color.color_blue));
        btn.setTextColor(mContext.getResources().getColor(R.color.color_white));
        btn.setTypeface(VibeFont.getBoldTypeFace(mContext));
        btn.setText(title);
        btn.setOnClickListener(onTabClickListener);
        btn.setTextSize(18);
        btn.setTag(position);
        return btn;
    }

    /**
     * toDefault true gives the unselected look (white on blue) and false gives the selected look
     * (blue text over the tab drawable), matching the styles set in createTabButton and setupTabs.
     */
    private void toggleTabButton(TextView btn, boolean toDefault){
        if(toDefault){
            btn.setTextColor(mContext.getResources().getColor(R.color.color_white));
            btn.setBackgroundColor(mContext.getResources().getColor(R.color.color_blue));
        }else{
            btn.setTextColor(mContext.getResources().getColor(R.color.color_blue));
            btn.setBackgroundResource(R.drawable.curriculum_tab_bg);
        }
    }


    /**
     * JavaScript must be enabled because content is pushed into the page with a javascript: URL
     * after each load.
     */
    private void setupWebView(){
        mWebView = (WebView) view.findViewById(R.id.curriculumWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // LOAD_NO_CACHE together with clearCache makes every load, including tab reloads, skip any
        // cached copy of the page.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.clearCache(true);
        mWebView.setInitialScale(100);

        // This client only delegates to the default console handling.
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every load of the asset, so the page always shows the period at the
                // current quarterIndex.
                String curriculumContent = quarterContents.get(quarterIndex).getCurriculum_content();
                // Quote the content as a JS string literal so quotes and line breaks can't break out of it
                mWebView.loadUrl("javascript: setContent(" + JSONObject.quote(curriculumContent) + ")");
            }
        });

        // This first load ends in onPageFinished, which fills the page with the period at
        // quarterIndex: 0 unless a tab was already chosen.
        mWebView.loadUrl("file:///android_asset/curriculum_details.html");

    }
}

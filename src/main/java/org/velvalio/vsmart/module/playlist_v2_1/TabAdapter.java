/*
 * Builds a five-tab filter strip (All, Document, Media, Image, Others) inside a supplied
 * LinearLayout. It extends View only to act as the tabs' click listener. setView clears and
 * rebuilds the strip, using each tab's index as its view id and highlighting the tab whose index
 * matches tabId. A tab click rebuilds the strip with that id, then loadPlaylistView maps tabId to
 * one OnPlaylistTabClickListener callback. setView must run before any click, since onClick reuses
 * the layout it stored.
 */
package org.velvalio.vsmart.module.playlist_v2_1;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class TabAdapter extends View implements View.OnClickListener {

    private Context mContext;
    private TabAdapter.OnPlaylistTabClickListener mListener;
    private LinearLayout mLinearTab;
    private int  tabId = 0;

    public TabAdapter(Context context, TabAdapter.OnPlaylistTabClickListener listener)
    {
        super(context);

        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * The selected index is stored before the loop, which compares each position against it. The
     * whole strip is rebuilt, so earlier tabs and their listeners are discarded.
     */
    public void setView(LinearLayout linearTabLayout, int tab){
        tabId = tab;
        mLinearTab = linearTabLayout;
        ArrayList<String> tabTitle=new ArrayList<String>();
        tabTitle.add("All");
        tabTitle.add("Document");
        tabTitle.add("Media");
        tabTitle.add("Image");
        tabTitle.add("Others");

        LinearLayout.LayoutParams mParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParam.setMargins(20, 15, 20, 10);

        linearTabLayout.removeAllViews();
        // A weight sum of 5 with weight 1 on each tab gives five equal-width tabs.
        linearTabLayout.setWeightSum(5);
        linearTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearTabLayout.setBackgroundResource(R.drawable.playlist_tab_bg);
        linearTabLayout.setLayoutParams(mParam);
        for (int i = 0; i < tabTitle.size(); i++) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1.0f;

            RelativeLayout relativeLayout = new RelativeLayout(mContext);
            TextView textView = new TextView(mContext);

            // The id equals the tab's position (0–4). onClick passes it back as the new tabId,
            // which keeps ids and loadPlaylistView's cases in step.
            relativeLayout.setId(i);
            relativeLayout.setPadding(10, 10, 10, 10);

            // The selected tab gets a transparent background with coloured text. The others get
            // the coloured background with white text.
            if (i == tabId) {
                tabId = tab;
                relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                textView.setTextColor(Color.parseColor("#ec5567"));
            } else {
                relativeLayout.setBackgroundColor(Color.parseColor("#ec5567"));
                textView.setTextColor(Color.WHITE);
            }

            relativeLayout.setLayoutParams(layoutParams);
            relativeLayout.setOnClickListener(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(params);
            textView.setText(tabTitle.get(i));
            // 14 dp is converted to pixels and set in PX units, so the text scales with screen
            // density.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, VibeGUIUtility.getPXfromDP(mContext, 14));
            relativeLayout.addView(textView);
            linearTabLayout.addView(relativeLayout);
        }

    }

    public int getTabIndex(){
        return tabId;
    }

    @Override
    public void onClick(View v) {
        setView(mLinearTab, v.getId());
        loadPlaylistView();
    }

    /**
     * Also called by PlaylistViewHandler after every sort, to push the re-sorted items of the
     * current tab. A tabId outside 0–4 triggers no callback.
     */
    public void loadPlaylistView() {

        switch (tabId){
            case 0:
                mListener.onAllClicked();
                break;

            case 1:
                mListener.onDocumentClicked();
                break;

            case 2:
                mListener.onMediaClicked();
                break;

            case 3:
                mListener.onImageClicked();
                break;

            case 4:
                mListener.onOthersClicked();
                break;

            default:
                break;
        }
    }

    public interface OnPlaylistTabClickListener
    {
        void onAllClicked();
        void onDocumentClicked();
        void onMediaClicked();
        void onImageClicked();
        void onOthersClicked();
    }
}

/*
 * Builds a five-tab filter strip inside a LinearLayout supplied by the caller and stores the
 * selected index in tabId. setView clears the layout and recreates each tab as a RelativeLayout
 * whose view id equals its position. onClick reads that id back as the new index, rebuilds the
 * strip to move the highlight, and then calls loadPlaylistView. loadPlaylistView turns the index
 * into one OnPlaylistTabClickListener call, and callers can also use it to reapply the current
 * filter after reordering.
 */
package org.velvalio.vsmart.module.playlist_v2_5;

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
    private int tabId = 0;
    private LinearLayout mLinearTab;
    private OnPlaylistTabClickListener mListener;

    public TabAdapter(Context context, OnPlaylistTabClickListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
    }

    /**
     * Must be called before any tab click, because onClick passes mLinearTab back in. Every call
     * discards and recreates all five tab views.
     */
    public void setView(LinearLayout tempLinearTab, int initialTab) {
        this.tabId = initialTab;
        this.mLinearTab = tempLinearTab;
        ArrayList<String> tabs = new ArrayList<String>();
        tabs.add("All");
        tabs.add("Document");
        tabs.add("Media");
        tabs.add("Image");
        tabs.add("Others");

        LinearLayout.LayoutParams tabContainerLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins and paddings here are raw pixel values.
        tabContainerLayoutParam.setMargins(20, 15, 20, 10);

        tempLinearTab.removeAllViews();
        // A weight sum of 5, with each tab weighing 1, gives each tab one fifth of the strip's
        // width.
        tempLinearTab.setWeightSum(5);
        tempLinearTab.setOrientation(LinearLayout.HORIZONTAL);
        tempLinearTab.setBackgroundResource(R.drawable.playlist_tab_bg);
        tempLinearTab.setLayoutParams(tabContainerLayoutParam);

        for (int i = 0; i < tabs.size(); i++) {
            LinearLayout.LayoutParams tabLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tabLayoutParam.weight = 1.0f;

            RelativeLayout mLinearParent = new RelativeLayout(mContext);
            TextView mTextTab = new TextView(mContext);
            // The id 0 to 4 doubles as the tab index. For example, tapping "Image" gives id 3,
            // which leads to onImageClicked.
            mLinearParent.setId(i);
            mLinearParent.setPadding(10, 10, 10, 10);

            // The selected tab has a transparent background and accent-coloured text; the others
            // are filled with the accent colour and have white text.
            if (i == initialTab) {
                this.tabId = initialTab;
                mLinearParent.setBackgroundColor(Color.TRANSPARENT);
                mTextTab.setTextColor(Color.parseColor("#ec5567"));
            } else {
                mLinearParent.setBackgroundColor(Color.parseColor("#ec5567"));
                mTextTab.setTextColor(Color.WHITE);
            }

            mLinearParent.setLayoutParams(tabLayoutParam);
            mLinearParent.setOnClickListener(this);
            RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            mTextTab.setLayoutParams(textParam);
            mTextTab.setText(tabs.get(i));
            // The value comes from VibeGUIUtility.getPXfromDP for 14, so it is applied in pixel
            // units.
            mTextTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, VibeGUIUtility.getPXfromDP(mContext, 14));
            mLinearParent.addView(mTextTab);
            tempLinearTab.addView(mLinearParent);
        }
    }

    public int getTabIndex() {
        return tabId;
    }

    @Override
    public void onClick(View view) {
        setView(mLinearTab, view.getId());
        loadPlaylistView();
    }

    /**
     * Any index outside 0 to 4 matches no case and makes no callback.
     */
    public void loadPlaylistView(){
        switch (tabId) {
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
        }
    }

    public interface OnPlaylistTabClickListener {
        void onAllClicked();

        void onDocumentClicked();

        void onMediaClicked();

        void onImageClicked();

        void onOthersClicked();
    }
}

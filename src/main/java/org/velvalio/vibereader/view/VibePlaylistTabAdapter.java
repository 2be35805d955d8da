/*
 * Builds a five-cell tab strip (All, Document, Media, Image, Others) inside a LinearLayout
 * supplied by the caller and reports taps to a listener. setView must run first, since onClick
 * rebuilds the strip in the stored layout. Each tap redraws the strip with the tapped cell
 * selected, then calls the listener method for that cell's index.
 */
package org.velvalio.vibereader.view;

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

/**
 *	Tab adapter for playlist options
 */
public class VibePlaylistTabAdapter extends View implements View.OnClickListener{
	
	public static interface OnPlaylistTabClickListener{
		void onAllClicked(View v);
		void onDocumentClicked(View v);
		void onMediaClicked(View v);
		void onImageClicked(View v);
		void onOthersClicked(View v);
	}
	
	private int tabId;
	private LinearLayout mLinearTab;
	private Context mContext;
	private OnPlaylistTabClickListener mListener;
	
	public VibePlaylistTabAdapter(Context context , OnPlaylistTabClickListener listener){
		super(context);
		
		this.tabId = 0;
		this.mContext = context;
		this.mListener = listener;
				
	}
	
	/**
	 * Clears the layout before adding cells, so repeated calls do not stack them. Each cell's id
	 * is its index from 0 to 4, which the switch in onClick depends on. Equal weights against a
	 * weight sum of 5 give each cell a fifth of the width. The selected cell is transparent with
	 * coloured text and the others are the reverse; a tabId outside 0 to 4 is stored but selects
	 * no cell.
	 */
	public void setView(LinearLayout view , int tabId){
		this.tabId = tabId;
		this.mLinearTab = view;
		
		ArrayList<String> data = new ArrayList<String>();
		data.add("All");
		data.add("Document");
		data.add("Media");
		data.add("Image");
		data.add("Others");
		
		LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parentParams.setMargins(20,15,20,10);
		
		mLinearTab.removeAllViews();
		mLinearTab.setWeightSum(data.size());
		mLinearTab.setOrientation(LinearLayout.HORIZONTAL);
		mLinearTab.setBackgroundResource(R.drawable.playlist_tab_bg);
		mLinearTab.setLayoutParams(parentParams);
		
		for(int i=0; i<data.size(); i++){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1.0f;
			
			RelativeLayout rl = new RelativeLayout(mContext);
			TextView txt = new TextView(mContext);
			rl.setId(i);
			rl.setPadding(10, 10, 10, 10);
			if(i == tabId) {
				this.tabId = tabId;
				rl.setBackgroundColor(Color.TRANSPARENT);
				txt.setTextColor(Color.parseColor("#ec5567"));
			} else {
				rl.setBackgroundColor(Color.parseColor("#ec5567"));
				txt.setTextColor(Color.parseColor("#ffffff"));
			}
			
			rl.setLayoutParams(params);
			rl.setOnClickListener(this);
			
			RelativeLayout.LayoutParams txtParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			txtParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			txt.setLayoutParams(txtParam);
			txt.setText(data.get(i));
			// Converts 14 dp to pixels and applies the result in pixel units.
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, VibeGUIUtility.getPXfromDP(mContext, 14));
			
			rl.addView(txt);
			mLinearTab.addView(rl);
		}
	}
	
	public int getTabIndex(){
		return this.tabId;
	}
	

	@Override
	public void onClick(View v) {
		// Because the strip is redrawn before the callback, getTabIndex already returns the new
		// index inside the listener.
		setView(mLinearTab, v.getId());
		switch(v.getId()){
		case 0:
			mListener.onAllClicked(v);
			break;
		case 1:
			mListener.onDocumentClicked(v);
			break;
		case 2:
			mListener.onMediaClicked(v);
			break;
		case 3:
			mListener.onImageClicked(v);
			break;
		case 4:
			mListener.onOthersClicked(v);
			break;
		
		}
		
	}
}

/*
 * Lists exercise books, each row showing a book title above a nested list of that book's medals.
 * The base text size is computed once in the constructor from the screen size and orientation. The
 * inner MedalDetailsAdapter shares that value and sizes its text at three quarters of it. getView
 * attaches a new inner adapter for every row it binds, so a recycled row shows the right book's
 * medals.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeExerBook;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeMedal;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VibeFullListView;
import org.velvalio.vsmart.R;

public class VibeMedalCountAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Base text size in dip, fixed at construction; a later rotation does not change it unless the
	 * adapter is built again.
	 */
	private int mHeight;
	private ArrayList<VibeExerBook> mBooks;

	public VibeMedalCountAdapter(Context context, ArrayList<VibeExerBook> books){
		mContext = context;
		mBooks = books;

		int screenHeight = VibeGUIUtility.getScreenHeight(mContext);
		int screenWidth = VibeGUIUtility.getScreenWidth(mContext);
		int orientation = mContext.getResources().getConfiguration().orientation;

		int l = 0;

		// Orientation value 1 is portrait, where the width is used; otherwise the height is.
		if (orientation == 1){ // check if orientation is in portrait
			l = screenWidth;
		} else { // landscape or undefined orientation
			l = screenHeight;
		}

		// 3% of the chosen length, truncated: a 720-pixel width gives 21.
		mHeight = (int) (l * 0.03);
	}

	@Override
	public int getCount() {
		return mBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		VibeExerBook book = mBooks.get(position);
		// Each book's shelf book must be non-null, since the title is read through it.
		String title = book.getShelfBook().getTitle();
		
		View vi = convertView;
		if(vi == null) {
			vi = inflater.inflate(R.layout.medal_list_item, null);
		}

		TextView titleTxt = (TextView)vi.findViewById(R.id.medal_book_title);
		// Concatenating "" shows a null title as the text "null".
		titleTxt.setText(title + "");
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mHeight);
		titleTxt.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		VibeFullListView lv = (VibeFullListView) vi.findViewById(R.id.medal_details_list);
		// A new inner adapter on every bind replaces the medal list a recycled row showed before.
		MedalDetailsAdapter medalDetailsAdapter = new MedalDetailsAdapter(book.getMedals());
		lv.setAdapter(medalDetailsAdapter);
		
		// Odd rows get the gray drawable and even rows white; both are set, so recycled rows do
		// not keep the wrong shade.
		if ( position % 2 == 1 ) {
			vi.setBackgroundResource(R.drawable.bg_light_gray1);
		} else {
			vi.setBackgroundColor(Color.WHITE);
		}
		return vi;
	}
	
	/**
	 * An inner class, so it can read the outer context and mHeight; each instance wraps one book's
	 * medal list.
	 */
	private class MedalDetailsAdapter extends BaseAdapter {
		private ArrayList<VibeMedal> mMedals;
		
		public MedalDetailsAdapter(ArrayList<VibeMedal> medals){
			mMedals = medals;
		}

		@Override
		public int getCount() {
			return mMedals.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			VibeMedal medal = mMedals.get(position);
			
			View vi = convertView;
			if(vi == null) {
				vi = inflater.inflate(R.layout.medal_list_item_detail_model, null);
			}

			TextView chapterNameTxt = (TextView) vi.findViewById(R.id.medal_chap_name);
			TextView exerNoTxt = (TextView) vi.findViewById(R.id.medal_exer_no);
			TextView scoreTxt = (TextView) vi.findViewById(R.id.medal_score);
			TextView dateTxt = (TextView) vi.findViewById(R.id.medal_date_and_time);

			// Same date pattern as the exercise rows: abbreviated month, day and year, then
			// 12-hour time with an AM/PM marker.
			SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy - hh:mm a");
			
			chapterNameTxt.setText(medal.getChapterName());
			exerNoTxt.setText("Exercise " + medal.getExerNo());
			// Score and total are concatenated as returned, without rounding.
			scoreTxt.setText(medal.getScore() + "/" + medal.getTotal());
			dateTxt.setText(df.format(medal.getDateTaken()));

			// Three quarters of the base size, truncated, so a base of 21 gives 15.
			float txtSize = (int) (mHeight * 0.75);

			chapterNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
			exerNoTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
			scoreTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
			dateTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
			
			// The chapter name is bold and the other fields use the normal typeface.
			chapterNameTxt.setTypeface(VibeFont.getBoldTypeFace(mContext));
			exerNoTxt.setTypeface(VibeFont.getNormalTypeFace(mContext));
			scoreTxt.setTypeface(VibeFont.getNormalTypeFace(mContext));
			dateTxt.setTypeface(VibeFont.getNormalTypeFace(mContext));
			
			return vi;
		}
		
	}
}

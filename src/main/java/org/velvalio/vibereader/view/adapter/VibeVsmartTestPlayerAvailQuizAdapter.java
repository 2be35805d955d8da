/*
 * Lists available quizzes, with each row showing a name, description and item count in fixed text
 * sizes, inflating the quiz layout or reusing a recycled row. The constructor stores the list and
 * sets base to the screen width in portrait and the screen height otherwise. updateList swaps in a
 * new list and notifies observers.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.courseplayer.QuizDetailsModel;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class VibeVsmartTestPlayerAvailQuizAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<QuizDetailsModel> quizItems;
	int base;

	public VibeVsmartTestPlayerAvailQuizAdapter(Context context,
			ArrayList<QuizDetailsModel> dataQuizlistItem) {

		this.mContext = context;
		this.quizItems = dataQuizlistItem;

		base = VibeGUIUtility.getScreenHeight(mContext);

		// A portrait orientation selects the width; every other orientation value keeps the
		// height.
		int orientation =mContext.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			base = VibeGUIUtility.getScreenWidth(mContext);			
		}
		else
		{
			base = VibeGUIUtility.getScreenHeight(mContext);
		}
	}

	@Override
	public int getCount() {

		return quizItems.size();
	}

	@Override
	public Object getItem(int idx) {

		return quizItems.get(idx);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView title;
		TextView description;
		TextView total_item;

		LayoutInflater vi;
		// The inflater is fetched on every call, even when a recycled view makes it unnecessary.
		vi = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		QuizDetailsModel data = quizItems.get(position);

		if (convertView == null){
			convertView = vi.inflate(R.layout.list_item_test_player_avail_quiz, null);
		}

		title = (TextView)convertView.findViewById(R.id.title);;
		description = (TextView)convertView.findViewById(R.id.description);
		total_item = (TextView)convertView.findViewById(R.id.total_item);

		// These sizes are in scaled pixels, the unit setTextSize(float) uses.
		title.setTextSize(20);
		description.setTextSize(15);
		total_item.setTextSize(15);

		title.setText(data.getName());
		description.setText(data.getDescription());

		// item_count is a String parsed to int, so null or non-numeric text throws
		// NumberFormatException. The original text is shown and only values above 1 get the
		// plural: "3" gives "3 Items", while "1" and "0" give "1 Item" and "0 Item".
		if(Integer.parseInt(data.getItem_count())>1)
			total_item.setText(data.getItem_count()+" Items");
		else
			total_item.setText(data.getItem_count()+" Item");

		return convertView;
	}

	/**
	 * Replaces the list and notifies observers so rows rebind from the new items.
	 */
	public void updateList(ArrayList<QuizDetailsModel> quizItems) {
		this.quizItems = quizItems;
		notifyDataSetChanged();

	}

}

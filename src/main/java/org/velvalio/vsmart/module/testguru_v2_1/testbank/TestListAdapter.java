/*
 * Binds a list of TestModel rows to list-item views, filling each row with a graded or non-graded
 * icon, the title, open and close dates, and point and item totals with singular or plural labels.
 * Each row has an options panel that starts hidden and slides in when its menu icon is tapped. The
 * adapter remembers the single panel currently open in optionView, so opening a panel first slides
 * the previous one out. Option taps pass the row's test to the TestListAdapterListener and close
 * the panel. Tapping the details area asks the listener to display info.
 */
package org.velvalio.vsmart.module.testguru_v2_1.testbank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class TestListAdapter extends BaseAdapter {

	/**
	 * Callbacks the adapter invokes with the TestModel bound to the tapped row.
	 */
	public interface TestListAdapterListener {
		public abstract void onEditTest(TestModel test);
		
		public abstract void onDeleteTest(TestModel test);
		
		public abstract void onDeploy(TestModel test);
		
		public abstract void onDisplayInfo(TestModel test);
		
		public abstract void onPreviewTest(TestModel test);
		
		public abstract void onSaveToPDF(TestModel test);
	}
	
	private ArrayList<TestModel> mTests;
	private Context mContext;
	/**
	 * The options panel opened last, or null; shared by all rows so at most one panel stays
	 * visible.
	 */
	private View optionView;
	/**
	 * Holds the list position (not the test id) of the row whose panel was opened last; -1 after
	 * cancel or any option tap.
	 */
	private int selectedTestId = -1;
	private TestListAdapterListener mListener;

	@Override
	public int getCount() {
		return mTests.size();
	}

	@Override
	public Object getItem(int position) {
		return mTests.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the test's own id rather than its position.
		return mTests.get(position).getId();
	}

	public TestListAdapter(Context context, TestListAdapterListener listener,
			ArrayList<TestModel> testList) {
		mContext = context;
		mListener = listener;
		// The list is stored as given and read on every bind.
		mTests = testList;
	}
	
	/**
	 * Swaps the backing list and redraws; optionView and selectedTestId are left as they were.
	 */
	public void setItems(ArrayList<TestModel> testList){
		mTests = testList;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Inflates only when no recycled row view is supplied; otherwise every field below
		// overwrites the old row's content.
		if (view == null) {
			LayoutInflater li = LayoutInflater.from(mContext);
			view = li.inflate(R.layout.testguruv2_test_list_item2_v2_1, parent, false);
		}
		
		final TestModel test = mTests.get(position);
		
		/*
		 * icon
		 */
		ImageView icon = (ImageView) view.findViewById(R.id.test_graded);
		if(test.isGraded()){
			icon.setImageResource(R.drawable.coursev2_test_list_graded);	
		}else{
			icon.setImageResource(R.drawable.coursev2_test_list_non_graded);
		}
		
		/*
		 * test details
		 */
		final LinearLayout details = (LinearLayout) view
				.findViewById(R.id.test_item_details);
		
		/*
		 * test title
		 */
		TextView tvTestTitle = (TextView) details.findViewById(R.id.test_title);
		tvTestTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		tvTestTitle.setText(test.getName());
		
		/*
		 * start/end dates
		 */
		TextView tvStart = (TextView) details.findViewById(R.id.start_date);
		TextView tvEnd = (TextView) details.findViewById(R.id.end_date);
		
		tvStart.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		tvEnd.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		
		tvStart.setText("Start Date : "+test.getFormattedOpenDate());
		String formattedClose = "No Expiration";
		// An empty close date or the literal text "null" both mean no close date, shown as "No
		// Expiration".
		if(!test.getFormattedCloseDate().isEmpty() && !test.getFormattedCloseDate().equals("null")){
			formattedClose = test.getFormattedCloseDate();
		}
		tvEnd.setText("End Date : "+formattedClose);
		
		/*
		 * points and items
		 */
		TextView tvPoints = (TextView) view.findViewById(R.id.tvPoints);
		TextView tvPointsText = (TextView) view.findViewById(R.id.tvPointsText);
		TextView tvItems = (TextView) view.findViewById(R.id.tvItems);
		TextView tvItemsText = (TextView) view.findViewById(R.id.tvItemsText);
		
		tvPoints.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		tvPointsText.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		tvItems.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		tvItemsText.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		
		// Plural labels apply only above 1, so totals of 0, 0.5 or 1 all use the singular form.
		tvPointsText.setText( test.getTotalScore() > 1 ? mContext.getString(R.string.label_points) : mContext.getString(R.string.label_point) );
		tvItemsText.setText( test.getItemCount() > 1 ? mContext.getString(R.string.label_items) : mContext.getString(R.string.label_item) );
		
		// whole-number scores are shown without a decimal part
		Float floatScore = test.getTotalScore();
		String score = "";
		// For 5.0, ceil gives 5.0, so the text is "5". For 2.5, ceil gives 3.0, so score stays
		// empty and "2.5" is shown.
		if(Math.ceil(floatScore) == floatScore){
			score = String.valueOf(Math.round(floatScore));
		}
		tvPoints.setText( score.isEmpty() ? String.valueOf(floatScore) : score );
		tvItems.setText(String.valueOf(test.getItemCount()));
		
		
		/*
		 * menu
		 */
		ImageView details_menu = (ImageView) view
				.findViewById(R.id.test_item_menu);
		
		/*
		 * options
		 */
		final LinearLayout options = (LinearLayout) view
				.findViewById(R.id.test_options);
		
		// A recycled view may arrive with its panel open, so each bind hides it again.
		options.setVisibility(View.GONE);

		/*
		 * onclick listeners
		 */
		
		// menu: hide any other open options panel, then show this one
		details_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The panel remembered from an earlier tap may sit in another row; it is animated
				// out only if it is actually on screen.
				if (optionView != null) {
					if (optionView
							.isShown()) {
						Animation slideOut = AnimationUtils.loadAnimation(
								mContext, R.anim.slide_out_to_right);
						optionView
								.startAnimation(slideOut);
						optionView
								.setVisibility(View.GONE);
					}
				}
				Animation slideIn = AnimationUtils.loadAnimation(mContext,
						R.anim.slide_in_right);
				options.startAnimation(slideIn);
				options.setVisibility(View.VISIBLE);
				// Records the position captured when this row was bound.
				selectedTestId = position;
				
				// Remembered so the next menu tap or cancel can close this panel.
				optionView = options;
			}
		});
		
		// cancel option
		LinearLayout cancel = (LinearLayout) (options
				.findViewById(R.id.test_option_cancel));
		// Cancel closes the panel with the slide-out animation and clears the selection without
		// notifying the listener.
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation slideOut = AnimationUtils.loadAnimation(mContext,
						R.anim.slide_out_to_right);
				options.startAnimation(slideOut);
				options.setVisibility(View.GONE);
				selectedTestId = -1;
				optionView = null;
			}
		});

		// delete option
		LinearLayout delete = (LinearLayout) (options
				.findViewById(R.id.test_option_delete));
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is notified first; the panel is then hidden immediately, with no
				// animation.
				mListener.onDeleteTest(test);
				details.setVisibility(View.VISIBLE);
				options.setVisibility(View.GONE);
				selectedTestId = -1;
				optionView = null;
			}
		});

		// edit option
		LinearLayout edit = (LinearLayout) (options
				.findViewById(R.id.test_option_edit));
		edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onEditTest(test);
				details.setVisibility(View.VISIBLE);
				options.setVisibility(View.GONE);
				selectedTestId = -1;
				optionView = null;
			}
		});

		// deploy option
		LinearLayout deploy = (LinearLayout) (options
				.findViewById(R.id.test_option_deploy));
		deploy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onDeploy(test);
				details.setVisibility(View.VISIBLE);
				options.setVisibility(View.GONE);
				selectedTestId = -1;
				optionView = null;
			}
		});
		
		// save to PDF option
		LinearLayout save_pdf = (LinearLayout) (options
				.findViewById(R.id.test_option_pdf));
		save_pdf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onSaveToPDF(test);
				details.setVisibility(View.VISIBLE);
				options.setVisibility(View.GONE);
				selectedTestId = -1;
				optionView = null;
			}
		});

		// Tapping the details area reports the row's test regardless of whether its panel is open.
		details.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mListener.onDisplayInfo(test);
			}
		});

		return view;
	}

	/**
	 * Returns the position of the row with the open panel, or -1 when none is selected.
	 */
	public int getSelectedId() {
		return selectedTestId;
	}

}

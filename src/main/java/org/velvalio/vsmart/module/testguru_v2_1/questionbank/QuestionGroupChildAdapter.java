/*
 * Binds each question in a list to a row view, showing its HTML text in a WebView, its title,
 * date, type, difficulty, first image and type icon. Images and icons are loaded with Picasso from
 * the domain base URL. The difficulty ID sets both the row border and a colour strip. Taps, long
 * presses and the edit and delete buttons all call back into the owning QuestionGroupModule, which
 * opens the preview, delete or edit screens.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_1.TestGuruSharedPreference;

public class QuestionGroupChildAdapter extends BaseAdapter {

	/**
	 * Receives every row action: preview, delete and edit.
	 */
	private QuestionGroupModule fragment;
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<QuestionModel> questionList;
	/**
	 * Read on every getView call to decide whether rows may offer edit and delete.
	 */
	private TestGuruSharedPreference preferences;

	public QuestionGroupChildAdapter(QuestionGroupModule fragment,
			Context context, ArrayList<QuestionModel> questionList) {
		this.fragment = fragment;
		this.mContext = context;
		this.questionList = questionList;
		inflater = LayoutInflater.from(mContext);
		preferences = new TestGuruSharedPreference(context);
	}

	/**
	 * Keeps the given list itself as the backing data, so the row count and contents follow it;
	 * notifyDataSetChanged makes the list view rebind its rows.
	 */
	public void setQuestionList(ArrayList<QuestionModel> questionList) {
		this.questionList = questionList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return questionList.size();
	}

	@Override
	public QuestionModel getItem(int position) {
		return questionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an item's ID changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// A recycled convertView keeps whatever the previous row set, which is why later steps set
		// visibility and colours in both branches.
		if (convertView == null) {
			view = inflater.inflate(R.layout.list_item_question, parent, false);
		}

		final QuestionModel item = questionList.get(position);

		// Difficulty 1 gives green, 2 yellow and 3 orange; any other ID, such as 0 or 4, falls
		// back to green.
		switch (item.getDifficultyLevelID()) {
		case 1:
			view.setBackgroundResource(R.drawable.bg_border_green);
			break;
		case 2:
			view.setBackgroundResource(R.drawable.bg_border_yellow);
			break;
		case 3:
			view.setBackgroundResource(R.drawable.bg_border_orange);
			break;
		default:
			view.setBackgroundResource(R.drawable.bg_border_green);
			break;
		}

		// The listeners below capture this final copy of the position.
		final int pos = position;
		TextView question_title = (TextView) view
				.findViewById(R.id.question_title);
		TextView question_date = (TextView) view
				.findViewById(R.id.question_date);
		TextView question_type = (TextView) view
				.findViewById(R.id.question_type);
		TextView question_difficulty = (TextView) view
				.findViewById(R.id.question_difficulty);
		ImageView question_image = (ImageView) view
				.findViewById(R.id.question_image);
		Button question_delete = (Button) view
				.findViewById(R.id.question_delete);
		Button question_edit = (Button) view.findViewById(R.id.question_edit);

        // Hide delete and edit buttons for package id 1
        if(preferences.getTestGuruPackageId() == 1) {
            question_delete.setVisibility(View.GONE);
            question_edit.setVisibility(View.GONE);
        }

		question_title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		question_date.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		question_type.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		question_difficulty.setTypeface(VibeFont
				.getRobotoLightTypeFace(mContext));

		WebView webview = (WebView) view.findViewById(R.id.wb_question_text);
		// The question text is used as raw HTML inside a minimal document, loaded with a null base
		// URL and UTF-8 encoding.
		String question_text_html_data = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<html><body>" + item.getQuestionText() + "</body></html>";
		webview.loadDataWithBaseURL(null, question_text_html_data, "text/html", "UTF-8", null);

		// A short tap on the question text opens the preview
		webview.setOnTouchListener(new View.OnTouchListener() {
			// Each getView call builds a new listener, so this start time belongs to one row
			// binding only.
			private long startClickTime;
			private static final int MAX_CLICK_DURATION = 200;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for every event consumes the whole gesture, so the WebView never
				// handles touches itself.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					startClickTime = Calendar.getInstance().getTimeInMillis();
					break;
				}
				case MotionEvent.ACTION_UP: {
					long clickDuration = Calendar.getInstance()
							.getTimeInMillis() - startClickTime;
					// For example, a press at 1000 ms and release at 1150 ms gives 150, which is
					// under 200 and opens the preview; a 250 ms hold does nothing.
					if (clickDuration < MAX_CLICK_DURATION) {
						fragment.showPreviewQuestion(item, pos);
					}
				}

				}
				return true;

			}

		});

		// The name is parsed as HTML, so tags in it are rendered rather than shown literally.
		question_title.setText(Html.fromHtml(item.getName()));
		question_date.setText(item.getFormattedDateModified());
		question_type.setText(item.getQuestionType().getName());
		question_difficulty.setText(item.getDifficultyLevelName());

		// Only the first image is shown; a null or empty list hides the image view so a recycled
		// row cannot keep an old picture.
		if (item.getQuestionImages() != null
				&& item.getQuestionImages().size() > 0) {
			question_image.setVisibility(View.VISIBLE);

			String file_path = VibeConstants.getDomainBaseURL(mContext) + "/"
					+ item.getQuestionImages().get(0).getValue();
			// Scales the image down to fit inside a 400 by 400 box, keeping its aspect ratio.
			Picasso.with(mContext).load(file_path).resize(400, 400)
					.centerInside().into(question_image);

		} else {
			question_image.setVisibility(View.GONE);
		}

		question_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.showDeleteQuestion(item);
			}
		});

		question_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.startEditQuestionFragment(item);
			}
		});

		LinearLayout question_details = (LinearLayout) view
				.findViewById(R.id.question_details_parent);
		// A short tap on the details area opens the preview, the same as a quick tap on the
		// question text.
		question_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.showPreviewQuestion(item, pos);
			}
		});

		question_details.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true marks the long press as handled, so the click listener does not
				// also fire.
				fragment.showDeleteQuestion(item);
				return true;
			}
		});

		LinearLayout parent_layout = (LinearLayout) view
				.findViewById(R.id.question_meta_parent);
		// Public questions get a light green meta area and all others light gray.
		if (item.isPublic())
			parent_layout.setBackgroundColor(mContext.getResources().getColor(
					R.color.light_green));
		else
			parent_layout.setBackgroundColor(mContext.getResources().getColor(
					R.color.light_gray));

		View question_color = (View) view.findViewById(R.id.question_color);
		// Uses the same difficulty-to-colour mapping as the border above, including the green
		// fallback.
		switch (item.getDifficultyLevelID()) {
		case 1:
			question_color.setBackgroundColor(mContext.getResources().getColor(
					R.color.green));
			break;
		case 2:
			question_color
					.setBackgroundColor(mContext.getResources().getColor(
							R.color.yellow));

			break;
		case 3:
			question_color.setBackgroundColor(mContext.getResources().getColor(
					R.color.orange));
			break;

		default:
			question_color.setBackgroundColor(mContext.getResources().getColor(
					R.color.green));
			break;
		}

		ImageView question_type_icon = (ImageView) view
				.findViewById(R.id.question_type_icon);

		// The type icon URL is built the same way as the question image URL: base URL, a slash,
		// then the stored path.
		String question_type_icon_path = VibeConstants
				.getDomainBaseURL(mContext)
				+ "/"
				+ item.getQuestionType().getImageUrl();
		Picasso.with(mContext).load(question_type_icon_path)
				.into(question_type_icon);

		return view;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored; only non-null observers are passed to the superclass.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

}

/*
 * Builds and runs the screen where a teacher creates a daily lesson log from a template, or edits
 * a saved one. setupData reads the fragment arguments and sends one request: the saved plan by id
 * in edit mode, or the template content in create mode. The shared apiListener parses the reply,
 * stores template (and lessonPlan when editing), and only then calls setupViews, so nothing that
 * reads template may run earlier. setupViews fills in saved answers and builds a two-page pager
 * with its tabs and Previous/Next buttons. On the last page Next posts a create or update, and the
 * replies chain into a competency association and then goBackTo(2).
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.dailylessonlog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.model.LessonPlannerMainModel;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.model.Value;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.lessonplanner_v2_5.LessonPlanAPI;
import org.velvalio.vsmart.module.lessonplanner_v2_5.Template;
import org.velvalio.vsmart.module.lessonplanner_v2_5.VsmartLessonplanAll;
import org.velvalio.vsmart.module.lessonplanner_v2_5.integration.CurriculumCompetencyModel;
import org.velvalio.vsmart.view.Button;
import org.velvalio.vsmart.view.FlatDialog;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class DailyLessonLogModule extends VSmartModule {
	/**
	 * Null until a GET_PLAN_BY_ID or TEMPLATE_CONTENT reply is parsed; every view setup path reads
	 * it.
	 */
	private DLLTemplate template;

	/**
	 * Assigned only by setupAnswerData, so it stays null in create mode.
	 */
	private ArrayList<ContentElement> contentElements;

	/**
	 * Created in setupData only when editing or when a template argument exists; otherwise it
	 * stays null and no request is ever sent.
	 */
	private LessonPlanAPI api;

	private ViewPager inputPager;

	private InputPagerAdapter inputPagerAdapter;

	private MainTabController mainTabController;

	private String courseId;

	/**
	 * Read from the "is_edit" argument (false when absent); selects the request, adapter
	 * constructor, last-button label and exit message.
	 */
	private boolean isEdit = false;

	/**
	 * Edit mode only: the parsed plan whose template, answers, course and competencies seed the
	 * form.
	 */
	private DLLModel lessonPlan;

	/**
	 * The plan passed in by the caller; its string id is parsed for the fetch and reused for the
	 * update and association calls.
	 */
	private VsmartLessonplanAll.Lessonplans lesson;

	private FlatDialog mExitDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		view = inflater.inflate(R.layout.lesson_planner_dll_template2, null);

		setupData(savedInstanceState);

		return view;
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		TextView tvHeader = (TextView) view.findViewById(R.id.tvHeader);

		ImageView headerBack = (ImageView) view.findViewById(R.id.header_back);
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackButtonPressed();
			}
		});

		// getArguments() must be non-null here, since every branch below reads from it.
		isEdit = getArguments().getBoolean("is_edit");

		if(isEdit) {
			lesson = getArguments().getParcelable("lesson_plan");

			api = new LessonPlanAPI(mContext, apiListener);
			// The id is a string and Integer.parseInt throws NumberFormatException if it is not
			// numeric.
			api.lessonPlanByID(Integer.parseInt(lesson.getId()));

			tvHeader.setText(mContext.getString(R.string.label_edit_lp));
		}
		else {
			// When no template argument is given, no request is made, so setupViews never runs and
			// the form stays empty.
			Template t = getArguments().getParcelable("template");

			// Get Template when arguments are set.
			if (t != null) {
				tvHeader.setText(t.getName());

				api = new LessonPlanAPI(mContext, apiListener);
				api.getTemplateContent(Integer.parseInt(t.getId()));
			}
		}
	}

	@Override
	protected void setupViews() {
		// Runs from the response handler, after template is set; in create mode the course id
		// comes from the "fragLessonPlannerMain_key" argument.
		if(!isEdit) {
			LessonPlannerMainModel lessonPlannerMainModel = getArguments().getParcelable("fragLessonPlannerMain_key");
			courseId = lessonPlannerMainModel.getCourse_id();
		}
		else {
			// Answers are written onto the template's sub-elements before the adapter is built, so
			// the template handed to the pager already carries the saved values.
			setupAnswerData();

			courseId = lessonPlan.getCourse().getId();
		}

		setupInputViews();
	}

	/**
	 * Copies saved answers into the template: for each day, every sub-element whose id matches a
	 * content entry for that same day gets that entry's data. For example, an entry with dayId 3
	 * and elementId 12 sets the answer of sub-element 12 under day 3. Only sub-elements are
	 * matched, not top-level elements. The loop counts days but indexes content elements, so there
	 * must be at least as many content elements as days.
	 */
	private void setupAnswerData() {
		contentElements = template.getContent().getContentElements();
		ArrayList<DLLModel.ContentData> contentDataArray = lessonPlan.getContentDataArray();

		for(int i = 0; i < template.getContent().getDays().size(); i++) {
			Value day = template.getContent().getContentElements().get(i).getDay();
			ArrayList<Element> elements = template.getContent().getContentElements().get(i).getElements();

			for(int j = 0; j < elements.size(); j++) {
				Element element = elements.get(j);

				for(int k = 0; k < element.getSubElements().size(); k++) {
					Element subElement = element.getSubElements().get(k);

					for(int l = 0; l < contentDataArray.size(); l++) {
						DLLModel.ContentData contentData = contentDataArray.get(l);

						// All entries are scanned with no break, so when two entries match the
						// same sub-element the later one wins.
						if(day.getId() == contentData.getDayId() && contentData.getElementId() == subElement.getId()) {
							subElement.setAnswer(contentData.getData());
						}
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setupInputViews() {
		// The constructor only wires the tabs; tab and button styling changes first when
		// onPageScrolled calls setSelectedTab.
		mainTabController = new MainTabController(0);

		inputPager = (ViewPager) view.findViewById(R.id.pagerInput);


		// Create mode starts with no competencies; edit mode passes the plan's competencies and
		// the plan itself.
		if(!isEdit) {
			inputPagerAdapter = new InputPagerAdapter(
					((FragmentActivity) mContext).getSupportFragmentManager(),
					courseId, template, new ArrayList<CurriculumCompetencyModel>());
		}
		else {
			inputPagerAdapter = new InputPagerAdapter(
					((FragmentActivity) mContext).getSupportFragmentManager(),
					courseId, template, lessonPlan.getCompetencies(), lessonPlan);
		}

		inputPager.setAdapter(inputPagerAdapter);
		inputPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
				// ViewPager reports the leftmost visible page here, so while swiping from page 0
				// to 1 the selected tab stays 0 until the scroll reaches page 1.
				mainTabController.setSelectedTab(i);
			}

			@Override
			public void onPageSelected(int i) {}

			@Override
			public void onPageScrollStateChanged(int i) {}
		});

		setupNavigation();
	}

	private void setupNavigation() {
		// There are only two pages, so Previous always means page 0.
		Button prevButton = (Button) view.findViewById(R.id.btnPrevious);
		Button nextButton = (Button) view.findViewById(R.id.btnNext);

		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputPager.setCurrentItem(0);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Overview Button Behavior
				if (mainTabController.getSelected() != 1) {
					// From the overview page, Next only advances to the details page.
					inputPager.setCurrentItem(1);

				}
				// Details Button Behavior (Last Button)
				else {
					// Input is saved into the adapter before it is validated and serialized;
					// invalid input sends the user back to the first page.
					inputPagerAdapter.saveInput();

					if(inputPagerAdapter.isValid()) {
						try {
							JSONObject inputJSON = inputPagerAdapter.getInputJSON();

							// user_id and template_id are added to the adapter's JSON; the
							// template id is sent as a string.
							inputJSON.put("user_id", mProfilePreference.getUserID());
							inputJSON.put("template_id", String.valueOf(template.getTemplateId()));

							Log.d("TEST", "Input: " + inputJSON.toString());

							if(!isEdit) {
								api.postCreateDailyLessonLog(inputJSON);
							} else {
								// isEdit is always true in this branch; the lesson check guards
								// the id used for the update URL.
								if(isEdit && lesson != null)
									api.postUpdateLessonPlan(inputJSON, lesson.getId());
								else
									Log.d("TEST", "Error in Submit!");
							}
						} catch (Exception e) {
							// Any failure here, including a JSONException from put, is only logged
							// and no request is sent.
							e.printStackTrace();
							Log.d("TEST", "Error in Submit!");
						}
					} else {
						inputPager.setCurrentItem(0);
					}

				}
			}
		});
	}

	/**
	 * Keeps the selected page index (0 or 1) in step with the pager: tab clicks move the pager,
	 * and pager scrolls restyle the tabs and buttons.
	 */
	private class MainTabController implements View.OnClickListener {
		int selected = 0;
		LinearLayout mainTabLayout;

		MainTabController(int selected) {
			this.selected = selected;

			init();
		}

		void init() {
			mainTabLayout = (LinearLayout) view.findViewById(R.id.layoutMainTab);

			TextView tabOne 	= (TextView) mainTabLayout.findViewById(R.id.btnOverview);
			TextView tabTwo 	= (TextView) mainTabLayout.findViewById(R.id.btnDetails);

			// The tag holds the page index that onClick reads back.
			tabOne.setTag(0);
			tabTwo.setTag(1);

			tabOne.setOnClickListener(this);
			tabTwo.setOnClickListener(this);
		}

		void setSelectedTab(int i) {
			selected = i;
			updateButtons();
		}

		int getSelected() {
			return selected;
		}

		/**
		 * Page 0 gets teal styling, a Next label and a hidden Previous button; any other index
		 * gets dark styling, a Submit or Update label and a visible Previous button.
		 */
		void updateButtons() {
			Button prevButton = (Button) view.findViewById(R.id.btnPrevious);
			Button nextButton = (Button) view.findViewById(R.id.btnNext);

			if (selected == 0) {
				mainTabLayout.setBackgroundColor(mContext.getResources().getColor(R.color.lessonplan_tab_teal));

				TextView tabOne 	= (TextView) mainTabLayout.findViewById(R.id.btnOverview);
				TextView tabTwo 	= (TextView) mainTabLayout.findViewById(R.id.btnDetails);
				View tabTwoArrow 	= mainTabLayout.findViewById(R.id.arrow);

				tabOne.setBackground(mContext.getResources().getDrawable(R.drawable.bg_dark_blue_arrow_rect));
				tabTwoArrow.setBackground(mContext.getResources().getDrawable(R.drawable.bg_dark_blue_arrow));
				tabTwo.setBackgroundColor(mContext.getResources().getColor(R.color.lessonplan_tab_teal));

				tabOne.setTextColor(mContext.getResources().getColor(R.color.white));
				tabTwo .setTextColor(mContext.getResources().getColor(R.color.white));

				nextButton.setText(mContext.getString(R.string.button_next));
				prevButton.setVisibility(View.INVISIBLE);

			} else{
				mainTabLayout.setBackgroundColor(mContext.getResources().getColor(R.color.lessonplan_tab_blue_dark));

				TextView tabOne		= (TextView) 	mainTabLayout.findViewById(R.id.btnOverview);
				TextView tabTwo 	= (TextView) 	mainTabLayout.findViewById(R.id.btnDetails);
				View tabTwoArrow	= 				mainTabLayout.findViewById(R.id.arrow);

				tabOne.setBackground(mContext.getResources().getDrawable(R.drawable.bg_grey_arrow_rect));
				tabTwoArrow.setBackground(mContext.getResources().getDrawable(R.drawable.bg_grey_arrow));
				tabTwo.setBackgroundColor(mContext.getResources().getColor(R.color.lessonplan_tab_blue_dark));

				tabTwo .setTextColor(mContext.getResources().getColor(R.color.white));
				tabOne		.setTextColor(mContext.getResources().getColor(R.color.white));

				if (!isEdit) {
					nextButton.setText(mContext.getString(R.string.button_submit));
				}
				else {
					nextButton.setText(mContext.getString(R.string.button_update));
					nextButton.setBackgroundColor(mContext.getResources().getColor(R.color.greenA400));
				}

				prevButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onClick(View v) {
			// The tag is unboxed to the page index; the restyle follows through onPageScrolled
			// once the smooth scroll moves.
			int pos = (int) v.getTag();
			selected = pos;

			inputPager.setCurrentItem(selected, true);
		}
	}

	/**
	 * One listener serves every request and dispatches on the request code; the progress indicator
	 * is closed in the response, error and after-execute callbacks, so onProgressFinished can run
	 * more than once per request.
	 */
	private HttpClientInterface apiListener = new HttpClientInterface() {

		@Override
		public void onBeforeExecute(int requestcode) {
			mHomeCallback.onProgressStart(mContext.getString(R.string.status_loading));
		}

		@Override
		public void onHttpClientResponse(int requestcode, JSONObject jsonObject) {
			mHomeCallback.onProgressFinished();

			switch (requestcode) {
				// Lesson plan details (edit mode)
				case LessonPlanAPI.GET_PLAN_BY_ID :
					try {
						// A JSONException shows a toast and leaves the views unbuilt.
						lessonPlan = (DLLModel) api.getParser().parseLessonPlanDetails(jsonObject);
						template = (DLLTemplate) lessonPlan.getTemplate();

						setupViews();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "Unable to load lesson plan", Toast.LENGTH_SHORT).show();
					}

					break;

				// Template content (create mode)
				case LessonPlanAPI.TEMPLATE_CONTENT :
					// A null parse result is only logged, and the form stays empty.
					template = (DLLTemplate) api.getParser().parseTemplate(jsonObject);

					if (template != null) {
						setupViews();
					} else {
						Log.d("TEST", "Invalid Template");
					}

					break;
				// Daily lesson log created
				case LessonPlanAPI.POST_CREATEDLOG:
					try {
						// A missing "_meta" or "status" throws and lands in the catch below.
						JSONObject meta = jsonObject.getJSONObject("_meta");
						String status = meta.getString("status");

						if (status.equalsIgnoreCase("SUCCESS")) {
							JSONObject records = jsonObject.getJSONObject("records");
							// The new record id is parsed from a string and used to link the
							// selected competencies.
							int resultId = Integer.parseInt(records.getString("id"));

							Log.d("TEST", "Success! Id: " + resultId);
							Toast.makeText(mContext, "Creation Successful", Toast.LENGTH_SHORT).show();

							// With competencies selected, navigation waits for the association
							// reply; otherwise it leaves immediately.
							if(inputPagerAdapter.getPage1().getSelectedCompetencies().size() > 0)
								api.postAssociateCurriculum(inputPagerAdapter.getPage1().getCompetenciesJSON(), resultId, mProfilePreference.getUserID());
							else {
								Log.d("TEST", "No Selected Competencies");
								mHomeCallback.onProgressFinished();
								mHomeCallback.goBackTo(2);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, "Unable to complete lesson plan creation", Toast.LENGTH_SHORT).show();
						// Once the status is SUCCESS the record exists, so the form is left to avoid a duplicate.
						if (jsonObject.optJSONObject("_meta") != null && jsonObject.optJSONObject("_meta").optString("status").equalsIgnoreCase("SUCCESS"))
							mHomeCallback.goBackTo(2);
					}
					break;
				// Curriculum competencies associated
				case LessonPlanAPI.POST_ASSOCIATECURRICULUM :
					try {
						JSONObject meta = jsonObject.getJSONObject("_meta");
						// A null or missing status counts as "FAILED".
						String status = !meta.isNull("status") ? meta.getString("status") : "FAILED";

						if (status.equalsIgnoreCase("SUCCESS")) {
							Log.d("TEST", "[LessonPlanAdd] Learning Competencies was associated.");
						}
						else	 {
							Log.d("TEST", "[LessonPlanAdd] Association Failed.");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.d("TEST", "[LessonPlanAdd] Associate Curriculum: " + jsonObject);

					// Navigation back happens whether the association succeeded, failed, or its
					// reply could not be parsed.
					mHomeCallback.goBackTo(2);
					break;

				// Lesson plan updated
				case LessonPlanAPI.UPDATE_PLAN:
					try {
						JSONObject meta = jsonObject.getJSONObject("_meta");
						String status = meta.getString("status");

						if (status.equalsIgnoreCase("SUCCESS")) {
							JSONObject records = jsonObject.getJSONObject("records");
							// A missing "status" key throws and is caught below, so no toast or
							// association follows; only an empty value falls back to the default
							// text.
							String message = records.getString("status");

							if(message == null || message.isEmpty()) {
								message = "Successfully Updated";
							}

							Log.d("TEST", "Success! Status: " + message);
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

							// Unlike create, the association is always posted after an update,
							// even with no competencies; its reply then navigates back. A
							// non-SUCCESS update leaves the user on the form.
							api.postAssociateCurriculum(inputPagerAdapter.getPage1().getCompetenciesJSON(), Integer.parseInt(lesson.getId()),
									mProfilePreference.getUserID());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}

		@Override
		public void onHttpClientErrorException(int requestcode, Exception e) {
			mHomeCallback.onProgressFinished();

			// Only template and create errors are logged; other request codes end with just the
			// progress indicator closed and no message to the user.
			switch (requestcode) {

				case LessonPlanAPI.TEMPLATE_CONTENT :
					Log.d("TEST", "get Template Error");

					e.printStackTrace();
					break;
				case LessonPlanAPI.POST_CREATEDLOG:
					Log.d("TEST", "get Template Error Submit");

					break;
			}
		}

		@Override
		public void onAfterExecute(int requestcode) {
			mHomeCallback.onProgressFinished();
		}
	};

	@Override
	public void onBackButtonPressed() {
		// The exit dialog is always shown after the base handling.
		super.onBackButtonPressed();

		showExitDialog();
	}

	/**
	 * Each call builds a new dialog and replaces mExitDialog; the message depends on isEdit.
	 */
	public void showExitDialog() {
		String message;

		if (isEdit)
			message = mContext.getResources().getString(R.string.msg_lp_cancel_update_dialog);
		else
			message = mContext.getResources().getString(R.string.msg_lp_cancel_create_dialog);

		mExitDialog = new FlatDialog(mContext, "", message, "YES", "NO", new FlatDialog.FlatDialogListener() {
			@Override
			public void onPositiveOnClick() {
				// YES leaves the screen without saving; NO only closes the dialog.
				mHomeCallback.goBack();
				mExitDialog.dismiss();
			}

			@Override
			public void onNegativeOnClick() {
				mExitDialog.dismiss();
			}
		});

		mExitDialog.showDialog();
	}
}

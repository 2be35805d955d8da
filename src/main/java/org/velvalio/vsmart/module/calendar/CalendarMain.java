/*
 * Shows a month calendar grid beside a list of events for the selected day, and lets the user
 * search, add, update, view and remove events. Setup fetches all of the user's events through
 * CalendarAPI. The HttpClientInterface callbacks then store them in eventList and refresh both
 * adapters, filtered by the selected date in date_today. The add/update dialog collects the
 * fields, colour and, for teachers, stream-posting options. It hands the result to a worker
 * thread, which calls CalendarAPI and reports back through mHandler, and each success triggers a
 * fresh event fetch. setupData must run before setupViews, and the fetch callbacks rely on the
 * adapters that setupViews creates.
 */
package org.velvalio.vsmart.module.calendar;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONObject;
import org.velvalio.vibereader.api.VSmartStreamAPI;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VSmartCalEventsDB;
import org.velvalio.vibereader.model.VSmartUserGroup;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class CalendarMain extends VSmartModule implements View.OnClickListener, CalendarAdapter.IDateClickedListener,
		EventAdapter.EventListener, HttpClientInterface {

	private TextView currentMonth;
	private ImageView prevMonth;
	private ImageView nextMonth;
	private GridView calendarGridView;
	private GridView gridView;
	/**
	 * Header pattern for the month label: full month name followed by the four-digit year.
	 */
	private static final String dateTemplate = "MMMM yyyy";
	private EventAdapter eventAdapter;
	private CalendarAdapter calendarAdapter;

	/**
	 * Holds the month shown in the grid; setGridCellAdapterToDate moves it whenever the user pages
	 * between months.
	 */
	private Calendar _calendar = Calendar.getInstance(Locale.ENGLISH);

	/**
	 * eventList is the full set of events from the last fetch, replaced on each GET_EVENTS
	 * response; filteredEventList keeps the last result of filterEvent.
	 */
	private ArrayList<Event> eventList;
	private ArrayList<Event> filteredEventList;

	private TextView selectedDayMonthYear;
	private TextView dayTextView;
	/**
	 * One-based month (January is 1), unlike Calendar.MONTH, so it is converted on the way in and
	 * on the way out.
	 */
	private int month;
	private int year;
	private EditText eventSearchEditText;

	private TextView dialogTitle;
	private EditText eventNameEditText;
	private EditText startDateEditText;
	private EditText endDateEditText;
	private EditText descriptionEditText;
	private Button okButton;
	private Button cancelButton;
	private Dialog addEventDialog;

	private Button eventColor1;
	private Button eventColor2;
	private Button eventColor3;
	private Button eventColor4;
	private Button eventColor5;
	private Button eventColor6;

	private static final String TAG = "CalendarMain";
	/**
	 * Server id of the event most recently tapped in the event list.
	 */
	private Long eventID;

	/**
	 * Hex colour of the swatch currently selected in the dialog; white is the default for new
	 * events and after resetAddDialog.
	 */
	private String colorID = "#FFFFFF";

	/**
	 * True while the dialog edits or views an existing event; showDialog and the OK handler read
	 * it, so it must be set before showDialog is called.
	 */
	private boolean isUpdate = false;

	/**
	 * Date-only format, so parsing through it drops the time of day; filterEvent and the OK
	 * handler rely on this to compare whole days.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);

	/**
	 * Selected day as "MMMM dd, yyyy" text; it starts as today and onDataClicked changes it.
	 */
	private String date_today;
	private CalendarAPI calendarAPI;
	private static final int MSG_SHOW_TOAST = 3;
	private static final int MSG_INSERT_SUCCESS = 7;
	private static final int MSG_EDIT_SUCCESS = 8;
	private static final int MSG_DELETE_SUCCESS = 9;
	private static final int MSG_ERROR_OCCURED = 10;
	/**
	 * Written by worker threads just before they send MSG_SHOW_TOAST, then read by the handler
	 * when it shows the toast.
	 */
	private String mToastMsg = "";
	private int mUserId;
	private VibeVSmartProfile mProfile;
	private ArrayList<VSmartUserGroup> mUserGroups;
	private String mErrorMsg;
	private VSmartStreamAPI mStreamAPI;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				VibeGUIUtility.showToast(mContext, mToastMsg);
				break;
			case MSG_INSERT_SUCCESS:
				VibeGUIUtility.showToast(mContext, getString(R.string.msg_event_created_successfully));
				calendarAPI.getCalendarEvents(mUserId);
				break;
			case MSG_EDIT_SUCCESS:
				VibeGUIUtility.showToast(mContext, getString(R.string.msg_event_updated_successfully));
				calendarAPI.getCalendarEvents(mUserId);
				break;
			case MSG_DELETE_SUCCESS:
				VibeGUIUtility.showToast(mContext, getString(R.string.msg_event_removed_successfully));
				calendarAPI.getCalendarEvents(mUserId);
				break;
			case MSG_ERROR_OCCURED:
				showErrorDialog();
				break;
			}
		}

	};

	/* VSmart Post to Stream */
	private VibeVSmartProfile mVSmartProfile;
	/**
	 * Post type sent with a new or edited event: 4 unless the post-to-stream box is checked, which
	 * sets 5 (marked Schedule and Announcement in the checkbox handler).
	 */
	private int typeID = 4;
	/**
	 * 1 only when the "teachers only" radio is chosen; every other choice sets it back to 0.
	 */
	private int teacherOnly = 0;
	/**
	 * Group ids of the course checkboxes ticked in the post-to-stream section; showDialog and
	 * showPostToSchoolStream start each dialog with a new empty list.
	 */
	private ArrayList<Integer> selectedCourseIDs = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHomeCallback.hideProfileInfo();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the whole screen inside the existing root view by running onCreateView again.
		// That also reruns setupData, so new API objects are created and events are fetched again.
		ViewGroup insertPoint = (ViewGroup) this.getView();
		insertPoint.removeAllViewsInLayout();
		insertPoint.addView(this.onCreateView(this.getActivity().getLayoutInflater(), insertPoint, null));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Any exception during setup, including a non-numeric user id in setupData, is logged and
		// makes this return null instead of a view.
		try {
			view = inflater.inflate(R.layout.my_calendar_view, container, false);

			setupData(savedInstanceState);
			setupViews();

			// The day label initially shows the weekday name of the current date.
			SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.ENGLISH);
			String str_date = formatter.format(new Date());
			dayTextView.setText(str_date);

			return view;
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		// Generic message shown by showErrorDialog; nothing else in this file replaces it.
		mErrorMsg = getString(R.string.error_unknown_server_message);
		mVSmartProfile = new VibeVSmartProfile(mContext);
		mProfile = new VibeVSmartProfile(mContext);
		// Throws NumberFormatException if the profile's user id is not numeric.
		mUserId = Integer.parseInt(mProfile.getUserID());
		calendarAPI = new CalendarAPI(mContext, this);
		mStreamAPI = new VSmartStreamAPI(mContext);
		mUserGroups = new ArrayList<VSmartUserGroup>();

		// Groups load asynchronously and only a success replaces the empty list. Until then, or
		// after a failure, the course section in showPostToSchoolStream lists no courses.
		mStreamAPI.getUserGroups(mUserId, new VSmartStreamAPI.IResponseCallBack() {

			@Override
			public void onSuccessResponse(JSONObject response) {
				mUserGroups = mStreamAPI.parseUserGroup(response);
			}

			@Override
			public void onPreResponse() {
			}

			@Override
			public void onFailedResponse(JSONObject response) {
			}

			@Override
			public void onErrorResponse(Exception error) {
			}

		});

		setupCalendarData();
	}

	private void setupCalendarData() {
		// The month and year start from _calendar, which holds the current date, and eventList
		// starts empty until the fetch's response callback replaces it.
		filteredEventList = new ArrayList<Event>();
		month = _calendar.get(Calendar.MONTH) + 1;
		year = _calendar.get(Calendar.YEAR);
		Log.d(TAG, "setupCalendarData Calendar Instance:= Month: " + month + " Year: " + year);
		eventList = new ArrayList<Event>();
		calendarAPI.getCalendarEvents(mUserId);
		Log.d(TAG, "eventList.size(): " + eventList.size());
	}

	@Override
	protected void setupViews() {

		selectedDayMonthYear = (TextView) view.findViewById(R.id.selectedDayMonthYear);
		dayTextView = (TextView) view.findViewById(R.id.dayTextView);
		eventSearchEditText = (EditText) view.findViewById(R.id.eventSearchEditText);
		eventSearchEditText.addTextChangedListener(onSearchListener);

		date_today = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH).format(_calendar.getTime());
		Log.d(TAG, "date_today: " + date_today);

		// Starts with an empty list; onAfterExecute fills it with the placeholder and the selected
		// day's events once the fetch completes.
		eventAdapter = new EventAdapter(mContext, new ArrayList<Event>(), this);
		gridView = (GridView) view.findViewById(R.id.gridViewCustom);
		gridView.setAdapter(eventAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				final Event event = (Event) parent.getItemAtPosition(position);
				eventID = event.getServerId();

				// Position 0 is always the "ADD EVENT" placeholder that filterEvent and the search
				// listener put first, so tapping it opens an empty add dialog. resetAddDialog must
				// come after showDialog because it uses the views showDialog creates.
				if (position == 0) {
					isUpdate = false;
					showDialog(event);
					resetAddDialog();
					dialogTitle.setText("Add Event");
				} else {

					// Opens the dialog in update mode and then overwrites its default dates with
					// the event's own start and end times.
					isUpdate = true;

					Log.d(TAG, "eventID " + eventID);
					showDialog(event);

					eventNameEditText.setText(event.getTitle());

					startDateEditText.setText(new SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.ENGLISH).format(event
							.getEvent_start()));
					endDateEditText.setText(new SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.ENGLISH).format(event
							.getEvent_end()));
					descriptionEditText.setText(event.getDetails());

					Log.d(TAG, "event.getBg_color(): " + event.getBg_color());
					// Compared case-insensitively, so the lower-case ids here also match the
					// upper-case ones onClick stores. A colour matching none of the six highlights
					// no swatch and leaves colorID at its previous value.
					if (event.getBg_color().equalsIgnoreCase("#39ADD9")) {
						resetEventColors();
						eventColor1.setBackgroundResource(R.drawable.btn_notes_color_6_pressed);
						colorID = "#39ADD9";
						dialogTitle.setBackground(getTitleBackground(dialogTitle, colorID));
					} else if (event.getBg_color().equalsIgnoreCase("#8CC050")) {
						resetEventColors();
						eventColor2.setBackgroundResource(R.drawable.btn_notes_color_2_pressed);
						colorID = "#8CC050";
						dialogTitle.setBackground(getTitleBackground(dialogTitle, colorID));
					} else if (event.getBg_color().equalsIgnoreCase("#8e7cb9")) {
						resetEventColors();
						eventColor3.setBackgroundResource(R.drawable.btn_notes_color_3_pressed);
						colorID = "#8e7cb9";
						dialogTitle.setBackground(getTitleBackground(dialogTitle, colorID));
					} else if (event.getBg_color().equalsIgnoreCase("#dc4355")) {
						resetEventColors();
						eventColor4.setBackgroundResource(R.drawable.btn_notes_color_5_pressed);
						colorID = "#dc4355";
						dialogTitle.setBackground(getTitleBackground(dialogTitle, colorID));
					} else if (event.getBg_color().equalsIgnoreCase("#f4bb43")) {
						resetEventColors();
						eventColor5.setBackgroundResource(R.drawable.btn_notes_color_4_pressed);
						colorID = "#f4bb43";
						dialogTitle.setBackground(getTitleBackground(dialogTitle, colorID));
					} else if (event.getBg_color().equalsIgnoreCase("#FFFFFF")) {
						resetEventColors();
						eventColor6.setBackgroundResource(R.drawable.btn_notes_color_1_pressed);
						colorID = "#FFFFFF";
						// White events tint the title with the ARGB light grey "#FFCCCCCC" instead
						// of white, while colorID still stores white.
						dialogTitle.setBackground(getTitleBackground(dialogTitle, "#FFCCCCCC"));
					}
				}
			}

		});

		prevMonth = (ImageView) view.findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);
		currentMonth = (TextView) view.findViewById(R.id.currentMonth);
		currentMonth.setText(android.text.format.DateFormat.format(dateTemplate, _calendar.getTime()));
		nextMonth = (ImageView) view.findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);
		calendarGridView = (GridView) view.findViewById(R.id.calendar);
		// The adapter gets the current eventList; after each fetch onAfterExecute passes the new
		// list through setEvents.
		calendarAdapter = new CalendarAdapter(mContext, _calendar, R.id.calendar_day_gridcell, month, year, eventList,
				this);
		calendarGridView.setAdapter(calendarAdapter);
	}

	private TextWatcher onSearchListener = new TextWatcher() {

		// With text present, matches titles across all events of any date, case-insensitively, and
		// does not limit the results to the selected day. For example "quiz" finds "Math Quiz" on
		// any day. With the field empty, the list returns to the selected day's events. Any
		// exception, such as from an event with a null title, is logged and the list is left
		// unchanged.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			try {
				ArrayList<Event> filteredEvents = new ArrayList<Event>();
				ArrayList<Event> eventsList = new ArrayList<Event>();
				// This only aliases eventList, so the loop reads the live full list.
				eventsList = eventList;

				// add placeholder event element, so every list produced
				// on every search string have "ADD EVENT" field
				Event addEvent = new Event(-1L, "ADD EVENT", null, null, "", "");
				filteredEvents.add(addEvent);

				if (eventSearchEditText.length() > 0) {

					for (int i = 0; i < eventsList.size(); i++) {
						String eventTitle = eventsList.get(i).getTitle();
						String inputSearch = s.toString();

						if (eventTitle.toLowerCase(Locale.ENGLISH).contains(
								inputSearch.toLowerCase(Locale.ENGLISH))) {
							filteredEvents.add(eventsList.get(i));
						}
					}

					eventAdapter.setEventList(filteredEvents);

				} else {
					eventAdapter.setEventList(eventList);
					eventAdapter.setEventList(filterEvent(date_today));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Not cancelable, so only the Ok button closes it.
	 */
	private void showErrorDialog() {
		final VibeDialog dialog = new VibeDialog(mContext);
		dialog.setCancelable(false);
		dialog.setTitleText("Server Error");
		dialog.setMessageText(mErrorMsg);
		dialog.setNeutralBtn("Ok", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		dialog.show();

	}

	/**
	 * Takes a one-based month. The day of month is read first because set(year, month - 1, 1)
	 * resets it to 1. Setting day 1 first keeps a lenient Calendar from rolling into the next
	 * month. The old day is then clamped, so day 31 moving to a 30-day month becomes 30, and to
	 * February in a non-leap year becomes 28.
	 */
	private void setGridCellAdapterToDate(int month, int year) {
		calendarAdapter = new CalendarAdapter(mContext, _calendar, R.id.calendar_day_gridcell, month, year, eventList,
				this);
		int day = _calendar.get(Calendar.DAY_OF_MONTH);
		_calendar.set(year, month - 1, 1);
		_calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, _calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		currentMonth.setText(android.text.format.DateFormat.format(dateTemplate, _calendar.getTime()));
		calendarAdapter.notifyDataSetChanged();
		calendarGridView.setAdapter(calendarAdapter);

	}

	/**
	 * Returns the placeholder followed by every event whose days include the given date. Start and
	 * end are reduced to whole days by formatting and reparsing with sdf. The range is inclusive,
	 * so an event running from the 3rd to the 5th appears on the 3rd, 4th and 5th. The result is
	 * also stored in filteredEventList.
	 */
	private ArrayList<Event> filterEvent(String date_today) {

		ArrayList<Event> eventTemporary;
		eventTemporary = new ArrayList<>();

		// add placeholder event element, so every list produced
		// on every search string have "ADD EVENT" field
		Event addEvent = new Event(-1L, "ADD EVENT", null, null, "", "");
		eventTemporary.add(addEvent);

		Date dateToday = null;
		Date start = null;
		Date end = null;

		try {
			dateToday = sdf.parse(date_today);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		for (Event evt : eventList) {
			try {
				// An event whose dates fail to parse is logged and skipped; the other events are
				// still checked.
				start = sdf.parse(sdf.format(evt.getEvent_start()));
				end = sdf.parse(sdf.format(evt.getEvent_end()));

				if (!(dateToday.before(start) || dateToday.after(end))) {
					eventTemporary.add(evt);
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		filteredEventList = eventTemporary;
		return eventTemporary;
	}

	/**
	 * Handles month paging and the six colour swatches in the dialog. Month paging wraps across
	 * years: December back to January of the next year and January back to December of the
	 * previous one.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.prevMonth:
			if (month <= 1) {
				month = 12;
				year--;
			} else {
				month--;
			}
			Log.d(TAG, "Setting Prev Month in GridCellAdapter: " + "Month: " + month + " Year: " + year);
			setGridCellAdapterToDate(month, year);
			break;

		case R.id.nextMonth:
			if (month > 11) {
				month = 1;
				year++;
			} else {
				month++;
			}
			Log.d(TAG, "Setting Next Month in GridCellAdapter: " + "Month: " + month + " Year: " + year);
			setGridCellAdapterToDate(month, year);
			break;

		// Each swatch first resets all six to normal, then marks itself pressed, records its
		// colour and tints the dialog title with it.
		case R.id.eventcolor1:
			resetEventColors();
			eventColor1.setBackgroundResource(R.drawable.btn_notes_color_6_pressed);
			colorID = "#39ADD9";
			dialogTitle.setBackground(getTitleBackground(dialogTitle, colorID));
			break;
		case R.id.eventcolor2:
			resetEventColors();
			eventColor2.setBackgroundResource(R.drawable.btn_notes_color_2_pressed);
			colorID = "#8CC050";
			dialogTitle.setBackground(getTitleBackground(dialogTitle, colorID));
			break;
		case R.id.eventcolor3:
			resetEventColors();
			eventColor3.setBackgroundResource(R.drawable.btn_notes_color_3_pressed);
			colorID = "#8E7CB9";
			dialogTitle.setBackground(getTitleBackground(dialogTitle, colorID));
			break;
		case R.id.eventcolor4:
			resetEventColors();
			eventColor4.setBackgroundResource(R.drawable.btn_notes_color_5_pressed);
			colorID = "#DC4355";
			dialogTitle.setBackground(getTitleBackground(dialogTitle, colorID));
			break;

		case R.id.eventcolor5:
			resetEventColors();
			eventColor5.setBackgroundResource(R.drawable.btn_notes_color_4_pressed);
			colorID = "#F4BB43";
			dialogTitle.setBackground(getTitleBackground(dialogTitle, colorID));
			break;

		case R.id.eventcolor6:
			resetEventColors();
			eventColor6.setBackgroundResource(R.drawable.btn_notes_color_1_pressed);
			colorID = "#FFFFFF";
			dialogTitle.setBackground(getTitleBackground(dialogTitle, "#FFCCCCCC"));
			break;
		}

	}

	/**
	 * Changes the colour of the TextView's existing background in place and returns that same
	 * drawable. Other drawable types are returned untouched. Color.parseColor accepts both
	 * "#RRGGBB" and "#AARRGGBB", so the white case can pass the ARGB grey "#FFCCCCCC".
	 */
	private Drawable getTitleBackground(TextView textView, String colorID) {
		Drawable drawable = textView.getBackground();
		if (drawable instanceof ShapeDrawable) {
			((ShapeDrawable) drawable).getPaint().setColor(Color.parseColor(colorID));
		} else if (drawable instanceof GradientDrawable) {
			((GradientDrawable) drawable).setColor(Color.parseColor(colorID));
		} else if (drawable instanceof ColorDrawable) {
			((ColorDrawable) drawable).setColor(Color.parseColor(colorID));
		}

		return drawable;
	}

	/**
	 * Each swatch's normal drawable here must pair with the pressed drawable onClick and the
	 * item-click handler give the same swatch. For example, swatch 1 uses the color_6 pair and
	 * swatch 6 the color_1 pair.
	 */
	private void resetEventColors() {
		eventColor1.setBackgroundResource(R.drawable.btn_notes_color_6_normal);
		eventColor2.setBackgroundResource(R.drawable.btn_notes_color_2_normal);
		eventColor3.setBackgroundResource(R.drawable.btn_notes_color_3_normal);
		eventColor4.setBackgroundResource(R.drawable.btn_notes_color_5_normal);
		eventColor5.setBackgroundResource(R.drawable.btn_notes_color_4_normal);
		eventColor6.setBackgroundResource(R.drawable.btn_notes_color_1_normal);
	}

	/**
	 * Builds a new dialog and points the dialog view fields (title, fields, swatches, buttons) at
	 * its views, so later calls such as resetAddDialog act on the most recent dialog. Ownership
	 * compares the profile's user id string with the event's user id. It only matters in update
	 * mode, where non-owners get a read-only "View Event".
	 */
	private void showDialog(final Event event) {

		final int visibility;
		final boolean disableEdittext;

		if (mProfile.getUserID().equalsIgnoreCase(String.valueOf(event.getUser_id()))) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}

		if (!mProfile.getUserID().equalsIgnoreCase(String.valueOf(event.getUser_id()))) {
			disableEdittext = true;
		} else {
			disableEdittext = false;
		}

		/* teacher's account VSmart stream status initialization */
		typeID = 4;
		teacherOnly = 0;
		selectedCourseIDs = new ArrayList<Integer>();

		addEventDialog = new Dialog(mContext);
		addEventDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addEventDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.my_calendar_dialog, null, false);
		addEventDialog.setContentView(dialogView);

		dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
		eventNameEditText = (EditText) dialogView.findViewById(R.id.eventNameEditText);
		startDateEditText = (EditText) dialogView.findViewById(R.id.startDateEditText);
		endDateEditText = (EditText) dialogView.findViewById(R.id.endDateEditText);

		LinearLayout eventColorDeleteLayout = (LinearLayout) dialogView.findViewById(R.id.llColor);
		LinearLayout eventColorLayout = (LinearLayout) dialogView.findViewById(R.id.llColors);
		eventColor1 = (Button) dialogView.findViewById(R.id.eventcolor1);
		eventColor2 = (Button) dialogView.findViewById(R.id.eventcolor2);
		eventColor3 = (Button) dialogView.findViewById(R.id.eventcolor3);
		eventColor4 = (Button) dialogView.findViewById(R.id.eventcolor4);
		eventColor5 = (Button) dialogView.findViewById(R.id.eventcolor5);
		eventColor6 = (Button) dialogView.findViewById(R.id.eventcolor6);

		eventColor1.setOnClickListener(this);
		eventColor2.setOnClickListener(this);
		eventColor3.setOnClickListener(this);
		eventColor4.setOnClickListener(this);
		eventColor5.setOnClickListener(this);
		eventColor6.setOnClickListener(this);

		LinearLayout postToStreamLayout = (LinearLayout) dialogView
				.findViewById(R.id.linearParentPostToSchoolStream);
		/* follow stream for teacher position only */
		if (mProfile.getPosition().equalsIgnoreCase("teacher") && !isUpdate) {
			// The stream section is built only for teachers adding a new event; updates never
			// change the posting options.
			postToStreamLayout.setVisibility(View.VISIBLE);
			showPostToSchoolStream(dialogView);
		} else {
			postToStreamLayout.setVisibility(View.GONE);
		}

		descriptionEditText = (EditText) dialogView.findViewById(R.id.descriptionEditText);
		okButton = (Button) dialogView.findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Requires all four fields, description included, before checking dates. A parse
				// failure in this date check is logged and leaves the dialog open. The check runs
				// through sdf, so only whole days are compared: an end time earlier than the start
				// on the same day is accepted.
				String stringTitle = eventNameEditText.getText().toString();
				String stringStart = startDateEditText.getText().toString();
				String stringEnd = endDateEditText.getText().toString();
				String stringDetails = descriptionEditText.getText().toString();

				if (stringTitle == null || stringTitle.isEmpty() || stringStart == null || stringStart.isEmpty()
						|| stringEnd == null || stringEnd.isEmpty() || stringDetails == null
						|| stringDetails.isEmpty()) {
					Toast toast = Toast.makeText(mContext, getString(R.string.msg_all_fields_required),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					try {
						if (sdf.parse(stringStart).after(sdf.parse(stringEnd))) {
							Log.d(TAG, "Invalid Date Range********");
							Toast toast = Toast.makeText(mContext, getString(R.string.msg_invalid_date_range),
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							if (isUpdate) {
								try {
									SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm a",
											Locale.ENGLISH);
									// The stored Event keeps the full date and time by parsing
									// with the time pattern. Its id comes from the tapped item,
									// which for an add is the placeholder's id.
									Event newEvent = new Event(event.getServerId(), stringTitle, dateFormat
											.parse(stringStart), dateFormat.parse(stringEnd), colorID,
											stringDetails);
									newEvent.setType_id(typeID);
									newEvent.setUser_id(Long.parseLong(mProfile.getUserID()));
									editEvent(newEvent);
									// isUpdate is reset once the edit thread has started, so the
									// next dialog defaults to add mode unless the tap handler sets
									// it again.
									isUpdate = false;
								} catch (ParseException e) {
									e.printStackTrace();
								}
							} else {

								try {
									SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm a",
											Locale.ENGLISH);
									Event newEvent = new Event(event.getServerId(), stringTitle, dateFormat
											.parse(stringStart), dateFormat.parse(stringEnd), colorID,
											stringDetails);
									newEvent.setType_id(typeID);
									newEvent.setUser_id(Long.parseLong(mProfile.getUserID()));
									insertEvent(newEvent);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							// This runs even when the inner parse failed, so such input closes the
							// dialog without saving.
							resetAddDialog();
							addEventDialog.dismiss();
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});

		cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addEventDialog.dismiss();
			}
		});

		// Moving focus into a date field opens the picker the same way a tap does.
		startDateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					startDateEditText.performClick();
				}
			}
		});

		endDateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					endDateEditText.performClick();
				}
			}
		});

		// Both date fields default to the selected day, reformatted to the date-and-time pattern
		// that the pickers and the OK handler parse.
		startDateEditText.setText(VibeGUIUtility.changeDateFormat(date_today, "MMMM dd, yyyy",
				"MMMM dd, yyyy hh:mm a"));
		Log.d(TAG, "startDateEditText.setText(date_today): " + date_today);
		
		// The tag doubles as the picker's title text, giving "Set Start Date" or "Set End Date".
		startDateEditText.setTag("Start Date");
		startDateEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateTimeDialog(startDateEditText);
			}
		});

		endDateEditText.setText(VibeGUIUtility.changeDateFormat(date_today, "MMMM dd, yyyy",
				"MMMM dd, yyyy hh:mm a"));
		Log.d(TAG, "endDateEditText.setText(date_today): " + date_today);
		
		endDateEditText.setTag("End Date");
		endDateEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateTimeDialog(endDateEditText);
			}
		});

		// In update mode the colour, delete and OK controls follow ownership: shown to the event's
		// owner and hidden from others. Non-owners also get disabled fields and a "Dismiss"
		// button.
		if (isUpdate) {
			eventColorDeleteLayout.setVisibility(visibility);
			eventColorLayout.setVisibility(visibility);
			okButton.setVisibility(visibility);

			if (disableEdittext) {
				dialogTitle.setText("View Event");
				eventNameEditText.setEnabled(false);
				startDateEditText.setEnabled(false);
				endDateEditText.setEnabled(false);
				descriptionEditText.setEnabled(false);
				cancelButton.setText("Dismiss");
			} else {
				dialogTitle.setText("Update Event");
				eventNameEditText.setEnabled(true);
				startDateEditText.setEnabled(true);
				endDateEditText.setEnabled(true);
				descriptionEditText.setEnabled(true);
				cancelButton.setText("Cancel");

			}
		}

		if (!addEventDialog.isShowing()) {
			addEventDialog.show();
		}
	}

	/**
	 * Opens a date and time picker preset to the field's current value. If the text fails to
	 * parse, the picker starts at the current date and time. Calendar.MONTH is zero-based like
	 * DatePicker's month, and HOUR_OF_DAY gives the 24-hour value that setCurrentHour expects.
	 */
	private void showDateTimeDialog(final EditText etDate) {
		final View dialogView = View.inflate(mContext, R.layout.date_time_picker, null);
		final VibeDialog dateTimeDialog = new VibeDialog(mContext);
		dateTimeDialog.setTitleText("Set " + etDate.getTag());
		dateTimeDialog.setBody(dialogView);

		final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
		timePicker.setVisibility(View.VISIBLE);

		datePicker.setCalendarViewShown(false);
		String dateString = etDate.getText().toString();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.ENGLISH);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(dateFormat.parse(dateString));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		datePicker.updateDate(year, month, day);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);

		dateTimeDialog.setPositiveBtn(getString(R.string.button_save), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rebuilds the chosen moment in the default time zone and writes it back in the
				// same "MMMM dd, yyyy hh:mm a" pattern the OK handler parses.
				Calendar calendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				Long time = calendar.getTimeInMillis();
				
				SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.ENGLISH);
				
				String newDateTime = dateFormat.format(new Date(time));
				
				Log.d(TAG, "showDateTimeDialog calendar " + calendar);
				Log.d(TAG, "showDateTimeDialog time " + time);

				etDate.setText(newDateTime);
				dateTimeDialog.dismiss();
				
				// Focus then moves to an empty date field, which opens its picker through the
				// focus listener. The start field is checked last, so it wins when both are empty.
				if(endDateEditText.getText().toString().isEmpty())
					endDateEditText.requestFocus();
				if(startDateEditText.getText().toString().isEmpty())
					startDateEditText.requestFocus();
			}
		});
		dateTimeDialog.setNegativeBtn(getString(R.string.button_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateTimeDialog.cancel();
			}
		});
		dateTimeDialog.show();
	}

	/**
	 * Wires the post-to-stream controls. The checkbox switches between type 5 with a visible
	 * audience choice and a 500-pixel-high scroll area, and type 4 with the choice hidden. The
	 * radio group then sets teacherOnly and, for course sections, fills selectedCourseIDs.
	 */
	private void showPostToSchoolStream(View dialogView) {

		teacherOnly = 0;
		selectedCourseIDs = new ArrayList<Integer>();

		final CheckBox checkBoxPostToStream = (CheckBox) dialogView.findViewById(R.id.checkBoxPostToSchoolStream);
		final LinearLayout linearCourseSection = (LinearLayout) dialogView.findViewById(R.id.linearCourseSection);
		final RadioGroup radioGroupPostToStream = (RadioGroup) dialogView
				.findViewById(R.id.radioGroupPostToSchoolStream);
		final ScrollView scrollViewCourseSection = (ScrollView) dialogView.findViewById(R.id.scrollViewCourseSection);

		checkBoxPostToStream.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				Log.d(TAG, "onCheckedChanged boolean isChecked" + isChecked);
				if (buttonView.isChecked()) { // Announcement

					typeID = 5;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 500);
					scrollViewCourseSection.setLayoutParams(params);
					radioGroupPostToStream.setVisibility(View.VISIBLE);

				} else { // Schedule

					typeID = 4;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					scrollViewCourseSection.setLayoutParams(params);

					// Unchecking resets the audience to "All". When the selection changes, the
					// radio listener runs and sets teacherOnly to 0 and hides the course list.
					radioGroupPostToStream.check(R.id.radioAll);
					radioGroupPostToStream.setVisibility(View.GONE);

				}

			}
		});

		radioGroupPostToStream.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (group.getCheckedRadioButtonId()) {
				case R.id.radioAll:
					teacherOnly = 0;
					linearCourseSection.setVisibility(View.GONE);
					break;
				// Rebuilds one checkbox per group from mUserGroups each time this option is
				// chosen. The view id comes from getId, while the id sent to the server comes from
				// getGroup_id.
				case R.id.radioCourseSection:
					teacherOnly = 0;
					linearCourseSection.setVisibility(View.VISIBLE);
					linearCourseSection.removeAllViews();

					for (final VSmartUserGroup course : mUserGroups) {

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(20, 0, 0, 3);

						CheckBox checkBox = new CheckBox(mContext);
						checkBox.setId(course.getId());
						checkBox.setText(course.getName() + " - " + course.getSection());

						Log.d(TAG, "course.getName(): " + course.getName());
						Log.d(TAG, "course.getSection(): " + course.getSection());

						checkBox.setTextColor(Color.BLACK);
						checkBox.setLayoutParams(params);

						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									selectedCourseIDs.add(Integer.valueOf(course.getGroup_id()));
								} else {
									// Integer.valueOf makes this remove(Object), which removes the
									// matching id; a plain int would call remove(int) and remove
									// by position instead.
									selectedCourseIDs.remove(Integer.valueOf(course.getGroup_id()));
								}
							}
						});

						linearCourseSection.addView(checkBox);

					}
					break;
				case R.id.radioTeachersOnly:
					teacherOnly = 1;
					linearCourseSection.setVisibility(View.GONE);
					break;
				}
			}
		});
	}

	/**
	 * Clears only the name and description; the dates keep whatever the dialog set. It also
	 * selects white as the colour, so it must be called after showDialog has created the dialog
	 * views.
	 */
	public void resetAddDialog() {
		colorID = "#FFFFFF";
		eventNameEditText.setText("");
		descriptionEditText.setText("");
		resetEventColors();
		eventColor6.setBackgroundResource(R.drawable.btn_notes_color_1_pressed);
		dialogTitle.setBackground(getTitleBackground(dialogTitle, "#FFCCCCCC"));
	}

	/**
	 * Runs the server insert on a new thread so the network call stays off the UI thread; the
	 * outcome reaches mHandler as a message. A failure shows the API's error message and details
	 * as a toast and also opens the server error dialog.
	 */
	private void insertEvent(final Event event) {

		new Thread() {
			@Override
			public void run() {

				if (event.getTitle().isEmpty() || event.getTitle() == null) {
					mToastMsg = getString(R.string.msg_cannot_insert_empty_event);
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
				} else {
					if (calendarAPI.insertEvent(event, selectedCourseIDs, teacherOnly)) {
						mHandler.sendEmptyMessage(MSG_INSERT_SUCCESS);
					} else {
						mToastMsg = calendarAPI.getErrorMessage() + "\n" + calendarAPI.getErrorDetails();
						mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
						mHandler.sendEmptyMessage(MSG_ERROR_OCCURED);
					}
				}
			}
		}.start();
	}

	/**
	 * Same thread pattern as insertEvent, keeping the original server id. A failure here only
	 * shows the toast, with no error dialog.
	 */
	private void editEvent(final Event event) {
		new Thread() {
			@Override
			public void run() {

				if (event.getTitle().isEmpty() || event.getTitle() == null) {
					mToastMsg = getString(R.string.msg_cannot_edit_event);
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
				} else {
					if (calendarAPI.editEvent(event, event.getServerId(), selectedCourseIDs, teacherOnly)) {
						Log.d(TAG, "CalendarMain editEvent : >>> " + String.valueOf(event));
						mHandler.sendEmptyMessage(MSG_EDIT_SUCCESS);
					} else {
						mToastMsg = calendarAPI.getErrorMessage() + "\n" + calendarAPI.getErrorDetails();
						mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
					}
				}
			}
		}.start();
	}

	/**
	 * After the server confirms removal, the local copy in VSmartCalEventsDB is deleted before the
	 * success message triggers a refetch.
	 */
	private void removeEvent(final Event event) {
		new Thread() {
			@Override
			public void run() {

				if (event.getTitle().isEmpty() || event.getTitle() == null) {
					mToastMsg = getString(R.string.msg_cannot_remove_event);
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
				} else {
					if (calendarAPI.removeEvent(event, event.getServerId())) {
						Log.d(TAG, "removeEvent : >>> " + String.valueOf(event));
						VSmartCalEventsDB.deleteEvent(event);
						mHandler.sendEmptyMessage(MSG_DELETE_SUCCESS);
					} else {
						mToastMsg = calendarAPI.getErrorMessage() + "\n" + calendarAPI.getErrorDetails();
						mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
					}
				}
			}
		}.start();
	}

	@Override
	public void removeEventDialog(final Event event) {

		final VibeDialog removeDialog = new VibeDialog(mContext);
		removeDialog.setTitleText(getString(R.string.calendar_module));
		removeDialog.setMessageText("Are you sure you want to remove event '" + event.getTitle() + "' ?");
		removeDialog.setPositiveBtn(getString(R.string.button_remove), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeEvent(event);
				removeDialog.dismiss();
			}
		});

		removeDialog.setNegativeBtn(getString(R.string.button_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeDialog.dismiss();
			}
		});

		removeDialog.show();
	}

	@Override
	public void updateGridCell(View view) {

		// The tapped cell's tag holds its date as "MMMM dd, yyyy" text; the weekday name is
		// derived from it for the day label.
		String month_date_year = (String) view.getTag();
		String date_day = VibeGUIUtility.changeDateFormat(month_date_year, "MMMM dd, yyyy", "EEEE");
		Log.d(TAG, "month_date_year: " + month_date_year);

		selectedDayMonthYear.setText(month_date_year);
		dayTextView.setText(date_day);
	}

	@Override
	public void onDataClicked(String date_today) {
		this.date_today = date_today;
		eventAdapter.setEventList(filterEvent(date_today));
		Log.d(TAG, "+++ onDataClicked +++ date_today = tag: " + this.date_today);
	}

	@Override
	public void onDateToday(String date_today) {

	}

	@Override
	public void onBeforeExecute(int requestCode) {
		switch (requestCode) {
		case CalendarAPI.GET_EVENTS:
			mHomeCallback.onLoadingStart();
			break;
		default:
			break;
		}

	}

	@Override
	public void onHttpClientResponse(int requestCode, JSONObject response) {
		switch (requestCode) {
		case CalendarAPI.GET_EVENTS:
			mHomeCallback.onLoadingFinished();
			// Replaces the whole event list; the adapters are refreshed later, in onAfterExecute.
			eventList = calendarAPI.parseEvents(response);
			break;
		default:
			break;
		}

	}

	@Override
	public void onHttpClientErrorException(int requestCode, Exception ex) {
		switch (requestCode) {
		case CalendarAPI.GET_EVENTS:
			mHomeCallback.onLoadingFinished();
			break;
		default:
			break;
		}

	}

	@Override
	public void onAfterExecute(int requestCode) {
		switch (requestCode) {
		case CalendarAPI.GET_EVENTS:
			mHomeCallback.onLoadingFinished();
			eventAdapter.setEventList(filterEvent(date_today));
			calendarAdapter.setEvents(eventList);
			break;
		default:
			break;
		}

	}
	@Override
	public void onBackButtonPressed() {
		super.onBackButtonPressed();
		mHomeCallback.logActivities("Left Calendar module via Android Device", 10);
	}

}

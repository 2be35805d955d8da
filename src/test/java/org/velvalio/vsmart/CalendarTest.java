/*
 * Drives the calendar module as a teacher under Robolectric and checks both what the screens show
 * and what the stub server's store holds afterwards. openCalendar logs in, opens tile "10" and
 * keeps the module's root view in the calendar field, which every other helper reads, so each test
 * calls it first. browseTo moves the month header and cell finds a day in the month grid by its
 * date tag. addEventOn and pick fill the event dialog as a user would, each time taking the newest
 * dialog from ShadowDialog. Work that finishes asynchronously is awaited with waitUntil before
 * store records are read through one, stored and count.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velvalio.vsmart.module.calendar.CalendarMain;

import stubserver.Store;

/** J23 calendar, as the teacher: months and days, an event created, edited and removed, events posted to the school stream. */
public class CalendarTest extends SchoolStreamTestBase {

	/**
	 * Text of the month header, e.g. September 2025 gives "September 2025"; it is fixed to English
	 * so formatting and parsing don't follow the default locale, which one test changes for a
	 * moment.
	 */
	private static final DateTimeFormatter HEADER = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH);
	/**
	 * Form of the tag each month-grid cell carries and of the selected-day header, e.g. 8
	 * September 2025 gives "September 08, 2025"; cell matches on it.
	 */
	private static final DateTimeFormatter TAG = DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.ENGLISH);
	/**
	 * Date part of event_start and event_end as the store keeps them, e.g. "2025-09-08"; the tests
	 * append the time to it.
	 */
	private static final DateTimeFormatter STORED = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH);

	/**
	 * Root view of the opened calendar module, set by openCalendar; until then it is null and
	 * every helper below would fail.
	 */
	private View calendar;

	private void openCalendar() {
		// The assertion message prints whatever the tile opened, so a wrong module shows up by
		// name.
		Fragment module = openTile(loginAs(TEACHER, "teach123"), "10");
		assertTrue(String.valueOf(module), module instanceof CalendarMain);
		calendar = module.getView();
	}

	private GridView month() {
		return (GridView) calendar.findViewById(R.id.calendar);
	}

	private GridView day() {
		return (GridView) calendar.findViewById(R.id.gridViewCustom);
	}

	/** The month grid's cell of a day (its tag is the date), bound fresh. */
	private View cell(LocalDate date) {
		// Looks up month() on each pass and binds each position through row(), so the cell
		// reflects the adapter's current data even after the counts reload.
		for (int i = 0; i < month().getAdapter().getCount(); i++) {
			View cell = row(month(), i);
			if (TAG.format(date).equals(cell.getTag())) return cell;
		}
		// Failing with the date, rather than returning null, makes a date that has no cell in the
		// shown grid fail at once and say which date.
		throw new AssertionError("no cell " + date);
	}

	/** Goes back or forward month by month until the header shows the month. */
	private void browseTo(YearMonth target) {
		// Capped at 600 clicks, fifty years either way, so a header that never matches can't hang
		// the test; each pass reads the header again.
		for (int i = 0; i < 600 && !textOf(calendar, R.id.currentMonth).equals(HEADER.format(target)); i++) {
			// The shown header is parsed with the same English pattern; e.g. shown October 2025
			// against target September 2025 clicks prevMonth.
			YearMonth shown = YearMonth.parse(textOf(calendar, R.id.currentMonth), HEADER);
			calendar.findViewById(shown.isAfter(target) ? R.id.prevMonth : R.id.nextMonth).performClick();
		}
		// The loop also ends after 600 clicks without a match; this turns that case into a
		// failure.
		assertEquals(HEADER.format(target), textOf(calendar, R.id.currentMonth));
	}

	/** Taps a day, then the day list's first entry, "ADD EVENT"; returns the event dialog. */
	private Dialog addEventOn(LocalDate date, String title, String details) {
		// Selecting the day fills the day list for that date, which is then expected to start with
		// the ADD EVENT row.
		cell(date).performClick();
		assertEquals("ADD EVENT", column(day(), R.id.event_title).get(0));
		// Clicking position 0 opens the add form, which is then taken as the newest dialog.
		day().performItemClick(row(day(), 0), 0, 0);
		Dialog form = ShadowDialog.getLatestDialog();
		// Tells the add form from the edit form, whose title reads "Update Event".
		assertEquals("Add Event", textOf(form.getWindow().getDecorView(), R.id.dialog_title));
		((EditText) form.findViewById(R.id.eventNameEditText)).setText(title);
		((EditText) form.findViewById(R.id.descriptionEditText)).setText(details);
		// Returned still open, so the caller can pick a colour, dates or posting before pressing
		// OK.
		return form;
	}

	/** Sets a start or end field through its date and time picker, as a user does. */
	private void pick(Dialog form, int field, LocalDate date, int hour, int minute) {
		// Clicking the field opens a picker dialog on top of the form, and the picker becomes the
		// newest dialog.
		form.findViewById(field).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentHour(hour);
		((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentMinute(minute);
		// Confirming writes the picked date and time into the field; e.g. hour 9 and minute 30 end
		// up stored as 09:30:00.
		picker.findViewById(R.id.dialog_btn_positive).performClick();
	}

	@Test
	public void monthsAndDaysShowTheTeachersEvents() {
		openCalendar();
		// Before any browsing the header shows the current month.
		assertEquals(HEADER.format(YearMonth.now()), textOf(calendar, R.id.currentMonth));
		// Fixed at September 2025, where the events checked below lie.
		browseTo(YearMonth.of(2025, 9));
		// Counts arrive after the month loads, so the first cell is awaited; later cells of the
		// same month are read directly.
		waitUntil("events counted", () -> textOf(cell(LocalDate.of(2025, 9, 8)), R.id.num_events_per_day).equals("1"));
		assertEquals("1", textOf(cell(LocalDate.of(2025, 9, 19)), R.id.num_events_per_day));
		assertEquals("", textOf(cell(LocalDate.of(2025, 9, 10)), R.id.num_events_per_day)); // a student's event

		cell(LocalDate.of(2025, 9, 8)).performClick();
		// The selected-day header uses the same form as the cell tags.
		assertEquals("September 08, 2025", textOf(calendar, R.id.selectedDayMonthYear));
		assertEquals("Monday", textOf(calendar, R.id.dayTextView));
		assertEquals(Arrays.asList("ADD EVENT", "Math quiz: fractions"), column(day(), R.id.event_title));
		// Row 1, since row 0 is ADD EVENT; the time line gives start and end, each with date and
		// 12-hour time.
		assertEquals("Sep 08, 08:00 AM - Sep 08, 09:00 AM", textOf(row(day(), 1), R.id.event_time));

		calendar.findViewById(R.id.nextMonth).performClick();
		assertEquals("October 2025", textOf(calendar, R.id.currentMonth));
		// After moving to October the 8th has no count, so counts belong to their month and not to
		// the day number.
		assertEquals("", textOf(cell(LocalDate.of(2025, 10, 8)), R.id.num_events_per_day));
	}

	@Test
	public void eventIsCreatedShownInItsMonthEditedAndRemoved() {
		openCalendar();
		// The 10th of the current month, so the event falls in the month shown on opening and no
		// browsing is needed.
		LocalDate date = LocalDate.now().withDayOfMonth(10);
		Dialog form = addEventOn(date, "Spelling bee", "Grade 7 spelling bee in the gym");
		// Picks the second colour swatch, checked below as the stored background_color.
		form.findViewById(R.id.eventcolor2).performClick();
		pick(form, R.id.startDateEditText, date, 9, 30);
		pick(form, R.id.endDateEditText, date, 11, 0);
		form.findViewById(R.id.okButton).performClick();

		// Saving goes through the server and the list updates asynchronously, so the list is
		// awaited before the toast and store are read.
		waitUntil("event listed", () -> column(day(), R.id.event_title).contains("Spelling bee"));
		assertEquals(app.getString(R.string.msg_event_created_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals("1", textOf(cell(date), R.id.num_events_per_day));
		JsonObject event = one("events", "title", "Spelling bee");
		// The event belongs to the logged-in teacher's user id and, not being posted to the
		// stream, is stored with type_id 4; a posted event gets 5.
		assertEquals("101", Store.str(event, "user_id"));
		assertEquals("4", Store.str(event, "type_id"));
		assertEquals("Grade 7 spelling bee in the gym", Store.str(event, "details"));
		assertEquals("#8CC050", Store.str(event, "background_color"));
		// The picked 9:30 is stored in 24-hour form with zero seconds.
		assertEquals(STORED.format(date) + " 09:30:00", Store.str(event, "event_start"));
		assertEquals(STORED.format(date) + " 11:00:00", Store.str(event, "event_end"));
		// Posting was not ticked, so no announcement refers to the new event's id.
		assertTrue(stored("announcements", "event_id", Store.str(event, "id")).isEmpty());

		// The position is looked up by title rather than assumed to be 1, as the day may hold
		// other events.
		int pos = column(day(), R.id.event_title).indexOf("Spelling bee");
		day().performItemClick(row(day(), pos), pos, pos);
		Dialog edit = ShadowDialog.getLatestDialog();
		// Clicking an event row opens the same dialog in update mode, filled from the event.
		assertEquals("Update Event", textOf(edit.getWindow().getDecorView(), R.id.dialog_title));
		assertEquals("Grade 7 spelling bee in the gym", textOf(edit.getWindow().getDecorView(), R.id.descriptionEditText));
		((EditText) edit.findViewById(R.id.eventNameEditText)).setText("Spelling bee finals");
		edit.findViewById(R.id.eventcolor4).performClick();
		// Only the end moves, to 12:00; the start stays as created.
		pick(edit, R.id.endDateEditText, date, 12, 0);
		edit.findViewById(R.id.okButton).performClick();
		waitUntil("edit listed", () -> column(day(), R.id.event_title).contains("Spelling bee finals"));
		// Read again by id, so the check is of the same record updated, not of a new one.
		event = one("events", "id", Store.str(event, "id"));
		assertEquals("Spelling bee finals", Store.str(event, "title"));
		assertEquals("#DC4355", Store.str(event, "background_color"));
		assertEquals(STORED.format(date) + " 12:00:00", Store.str(event, "event_end"));

		pos = column(day(), R.id.event_title).indexOf("Spelling bee finals");
		// The remove control inside the row asks for confirmation, which the positive button then
		// gives.
		row(day(), pos).findViewById(R.id.event_remove).performClick();
		assertTrue(latestDialogText(), latestDialogText().contains("Are you sure you want to remove event 'Spelling bee finals' ?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
		waitUntil("removed", () -> column(day(), R.id.event_title).equals(Arrays.asList("ADD EVENT")));
		// Removal keeps the record and sets is_deleted to 1, so one() still finds it by id.
		assertEquals("1", Store.str(one("events", "id", Store.str(event, "id")), "is_deleted"));
		// The month cell's count goes back to empty, not "0".
		assertEquals("", textOf(cell(date), R.id.num_events_per_day));
	}

	@Test
	public void anEventOpenedOnADeviceInAnotherLanguageIsSavedWithItsAccentsWhenEdited() {
		openCalendar();
		browseTo(YearMonth.of(2025, 9));
		waitUntil("events counted", () -> textOf(cell(LocalDate.of(2025, 9, 8)), R.id.num_events_per_day).equals("1"));
		cell(LocalDate.of(2025, 9, 8)).performClick();
		// French is the default only while the row is clicked, so only the opening of the edit
		// dialog happens under it; the finally restores the old default even if the click throws.
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.FRENCH);
		try {
			day().performItemClick(row(day(), 1), 1, 1);
		} finally {
			Locale.setDefault(before);
		}
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.eventNameEditText)).setText("Math quiz: décimales");
		edit.findViewById(R.id.okButton).performClick();
		// Passes once a stored event carries the accented title, i.e. the update reached the store
		// with é intact.
		waitUntil("edit saved", () -> !stored("events", "title", "Math quiz: décimales").isEmpty());
	}

	@Test
	public void teacherPostsEventsToChosenSectionsOrToTeachersOnly() {
		openCalendar();
		LocalDate date = LocalDate.now().withDayOfMonth(12);
		// Lets pending work finish before the form is opened.
		settle();
		Dialog form = addEventOn(date, "Math contest", "Sign up with your adviser");
		((CheckBox) form.findViewById(R.id.checkBoxPostToSchoolStream)).setChecked(true);
		// The expected text lists the three posting choices, each followed by " | ".
		assertEquals("All | Course sections | Teachers only | ", text(form.findViewById(R.id.radioGroupPostToSchoolStream)));
		((RadioGroup) form.findViewById(R.id.radioGroupPostToSchoolStream)).check(R.id.radioCourseSection);
		LinearLayout courses = (LinearLayout) form.findViewById(R.id.linearCourseSection);
		// Course sections lists one section as a checkbox; ticking child 0 selects it.
		assertEquals("Mathematics 7 - Grade 7 - Rizal | ", text(courses));
		((CheckBox) courses.getChildAt(0)).setChecked(true);
		form.findViewById(R.id.okButton).performClick();
		waitUntil("posted to the section", () -> !stored("announcements", "title", "Math contest").isEmpty());
		JsonObject event = one("events", "title", "Math contest");
		// Posted to the stream, the event is stored with type_id 5 instead of 4.
		assertEquals("5", Store.str(event, "type_id"));
		JsonObject announcement = one("announcements", "title", "Math contest");
		// The announcement links back through event_id, is not for teachers only, and cs_ids holds
		// just the ticked section's id.
		assertEquals(Store.str(event, "id"), Store.str(announcement, "event_id"));
		assertEquals("0", Store.str(announcement, "teachers_only"));
		JsonArray sections = new JsonArray();
		sections.add("31");
		assertEquals(sections, announcement.getAsJsonArray("cs_ids"));

		// A second form on the same day; addEventOn again expects ADD EVENT as the day list's
		// first row.
		form = addEventOn(date, "Faculty meeting", "Grading period review");
		((CheckBox) form.findViewById(R.id.checkBoxPostToSchoolStream)).setChecked(true);
		((RadioGroup) form.findViewById(R.id.radioGroupPostToSchoolStream)).check(R.id.radioTeachersOnly);
		form.findViewById(R.id.okButton).performClick();
		waitUntil("posted to teachers", () -> !stored("announcements", "title", "Faculty meeting").isEmpty());
		announcement = one("announcements", "title", "Faculty meeting");
		// Teachers only sets teachers_only to 1, and no section is ticked.
		assertEquals("1", Store.str(announcement, "teachers_only"));
		waitUntil("both listed", () -> column(day(), R.id.event_title).containsAll(Arrays.asList("Math contest", "Faculty meeting")));
	}

	@Test
	public void incompleteFormsAndBackwardDatesAreRefused() {
		openCalendar();
		LocalDate date = LocalDate.now().withDayOfMonth(10);
		// The store's count before; none of the three refused tries may change it.
		int events = count("events");

		Dialog form = addEventOn(date, "", "No title given");
		form.findViewById(R.id.okButton).performClick();
		// An empty title is refused in the app with a toast, and the dialog stays open for
		// correction.
		assertEquals(app.getString(R.string.msg_all_fields_required), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isShowing());

		((EditText) form.findViewById(R.id.eventNameEditText)).setText("Ends the day before");
		// An end a day before the date is caught in the app itself.
		pick(form, R.id.endDateEditText, date.minusDays(1), 10, 0);
		form.findViewById(R.id.okButton).performClick();
		assertEquals(app.getString(R.string.msg_invalid_date_range), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isShowing());

		// the same day, ending before it starts: only the server can tell, and the app shows its reason
		pick(form, R.id.startDateEditText, date, 10, 0);
		pick(form, R.id.endDateEditText, date, 9, 0);
		form.findViewById(R.id.okButton).performClick();
		// The server error dialog comes first; the toast then carries the server's own message
		// lines.
		waitUntil("server refusal", () -> latestDialogText().contains("Server Error"));
		assertEquals("Event not saved\nThe event ends before it starts", ShadowToast.getTextOfLatestToast());
		assertEquals(events, count("events"));
		// Nothing was added, so the day list still holds only ADD EVENT.
		assertEquals(Arrays.asList("ADD EVENT"), column(day(), R.id.event_title));
	}
}

/*
 * Logs in as a student against a stub server reporting version 2.1 and opens the school stream
 * module. It checks that the feed has two posts and that the new-post control is gone. It then
 * switches to the announcements tab and taps add-to-calendar on the only announcement. After the
 * confirmation dialog appears, it reads the saved event back from the server's events list.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vsmart.module.schoolstream_v2_5.SchoolStreamModule;
import org.velvalio.vsmart.module.schoolstream_v2_5.VsmartAnnouncementAdapter;

import stubserver.Store;

/** J22 school stream on a 2.1 server, as a student: reads the feed (no posting) and adds an announcement to the calendar. */
public class SchoolStreamTest21 extends SchoolStreamTestBase {

	@Override
	protected String serverVersion() {
		return "2.1";
	}

	@Test
	public void studentReadsTheFeedAndAddsTheSchoolsAnnouncementToTheCalendar() {
		VSmartHomeActivity home = loginAs("student@riverside.example", "learn123");
		assertTrue(new VibeVSmartProfile(home).isVersion2_1());
		Fragment module = openTile(home, "4");
		assertTrue(String.valueOf(module), module instanceof SchoolStreamModule);
		View view = module.getView();
		ListView list = feed(view);
		// Waits for exactly two rows rather than just an adapter, so the titles are not read from
		// a feed that is still loading.
		waitUntil("the feed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("Science fair", "Welcome back"), column(list, R.id.tv_title));
		assertEquals(View.GONE, view.findViewById(R.id.school_stream_new_post).getVisibility());

		// the teachers-only meeting is not among the student's announcements
		view.findViewById(R.id.school_stream_tab_school_announcement).performClick();
		// The tab replaces the list's adapter, so the adapter type is checked too; otherwise the
		// old feed's rows would satisfy the count.
		waitUntil("announcements", () -> list.getAdapter() instanceof VsmartAnnouncementAdapter && list.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("Parent-teacher conference"), column(list, R.id.tv_title));
		row(list, 0).findViewById(R.id.tv_addToCalendar).performClick();
		waitUntil("saved", () -> latestDialogText().contains("Parent-teacher conference has been successfully saved to your Calendar"));
		// one() fails unless exactly one event names announcement 302, so a duplicate save fails
		// here.
		JsonObject event = one("events", "announcement_id", "302");
		assertEquals("102", Store.str(event, "user_id"));
		assertEquals("2025-09-19 13:00:00", Store.str(event, "event_start"));
		assertEquals("2025-09-19 16:00:00", Store.str(event, "event_end"));
	}
}

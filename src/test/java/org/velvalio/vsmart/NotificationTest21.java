/*
 * Runs the notification flows against a 2.1 server. There, unread counts come from a polling
 * service, and the open post follows live comments over the old socket.io client. Each test logs
 * in, starts the service the home screen asked for, and waits for the seeded badge; the service is
 * destroyed after every test. Waits that depend on a poll allow 35 seconds.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.service.VibeNotificationService;

/** J17 on a 2.1 server: VibeNotificationService feeds VibeNotificationHandler; the post detail follows the old socket.io client. */
public class NotificationTest21 extends SocialStreamTestCase {

	/**
	 * Null until startRequestedService runs. It is kept so that the service can be destroyed after
	 * each test.
	 */
	private ServiceController<VibeNotificationService> service;

	@Override
	protected String serverVersion() {
		return "2.1";
	}

	@After
	public void stopService() {
		if (service != null) service.destroy();
	}

	/** Starts the notification service the home screen asked for, as the system does. */
	private void startRequestedService() {
		// Robolectric only records the start request. This takes its intent and runs the service's
		// create and start command (flags 0, start id 1) itself.
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("the home screen starts the notification service", started);
		assertEquals(VibeNotificationService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(VibeNotificationService.class, started).create().startCommand(0, 1);
	}

	private String badge(VSmartHomeActivity home) {
		TextView t = (TextView) home.findViewById(R.id.notif_count);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	private ListView openList(VSmartHomeActivity home) {
		click(home, R.id.lwr_bar_settings);
		idle();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return ((PullToRefreshListView) popup.getContentView().findViewById(R.id.notification_list)).getRefreshableView();
	}

	@Test
	public void aNewNotificationIsPolledListedAndOpensItsPostWhichFollowsLiveComments() {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		startRequestedService();
		waitUntil("seeded notification", () -> "1".equals(badge(home)));

		commentAs("102", "403", "Can we bring a calculator?");
		// The badge changes only on the service's next poll, not by push, so the timeout is
		// longer.
		waitUntil("polled badge", 35000, () -> "2".equals(badge(home)));
		ListView list = openList(home);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(allText(row(list, 0)), allText(row(list, 0)).startsWith("Jose Reyes commented on your post\n"));
		assertTrue(allText(row(list, 1)), allText(row(list, 1)).startsWith("Jose Reyes liked your post\n"));

		// Marks the newest anonymous socket connection, so the test can see the post detail open a
		// new one.
		int anonymous = stubserver.Sockets.newestConnectionOf(null);
		tapRow(list, 0);
		waitUntil("post detail", () -> dialogText().contains("Quiz on fractions next week."));
		assertTrue(dialogText(), dialogText().contains("2 Comments"));
		// Opening the notification marks it seen, but the count changes only on the next poll:
		// from 2 to 1.
		waitUntil("seen: the next poll counts one unseen", 35000, () -> "1".equals(badge(home)));
		waitUntil("the old socket.io client connected", () -> stubserver.Sockets.newestConnectionOf(null) > anonymous);
		sleep(2200);
		commentAs("104", "403", "Page 12 too?");
		// A comment by user 104, pushed over the socket, raises the open post's count from 2 to 3.
		waitUntil("live comment in the open post", () -> dialogText().contains("3 Comments"));
	}

	@Test
	public void openingTheLastUnseenNotificationClearsTheBadge() {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		startRequestedService();
		waitUntil("seeded notification", () -> "1".equals(badge(home)));

		ListView list = openList(home);
		assertEquals(1, list.getAdapter().getCount());
		tapRow(list, 0);
		waitUntil("post detail", () -> dialogText().contains("Quiz on fractions next week."));
		// A count of none hides the badge, which reads as "".
		waitUntil("seen: the next poll counts none unseen and the badge goes", 35000, () -> "".equals(badge(home)));
	}

	@Test
	public void aNotificationFromAUserWhoseNameHoldsNullIsListed() {
		// The last name contains the letters "null", and the row must still show the full name.
		server.store.user("102").addProperty("lastname", "Manullang");
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		startRequestedService();
		waitUntil("seeded notification", () -> "1".equals(badge(home)));
		ListView list = openList(home);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(allText(row(list, 0)), allText(row(list, 0)).startsWith("Jose Manullang liked your post\n"));
	}
}

/*
 * Covers the app's start chain against a 2.5 stub server. It checks the splash screen and its
 * storage permission, the server settings dialog, and signing in with a password, as a guest or
 * with skip. Further cases cover the dashboard tiles and their dragged order, sign-out, starting
 * offline, a lost connection during a test, and an .epub handed over by another app. Most tests go
 * through helpers such as launchToLogin, pointAtStandIn, loginAs and follow, then check the
 * screen, the saved profile and the server's store or activity log. The private helpers at the end
 * find module fragments and list rows, and work out touch coordinates.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.activity.VibeBookshelfActivity;
import org.velvalio.vibereader.activity.VibeFromFileEpubActivity;
import org.velvalio.vibereader.activity.VibeLoginActivity;
import org.velvalio.vibereader.activity.VibeSplashActivity;
import org.velvalio.vibereader.activity.VibeVSmartNoteActivity;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.dynamicGridview.DynamicGridView;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshGridView;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vsmart.module.dashboard.DashboardModule;
import org.velvalio.vsmart.view.FlatDialog;

import stubserver.StubServer;

/** The start chain against a 2.5 server: J01 launch, J02 server settings, J03–J05 log in, J06 device id,
 * J07 dashboard, J13 sign out, J18 lost connection, J19 home button, J34 an .epub from another app, the login "skip". */
public class StartChainTest extends StartSteps {

	/**
	 * Tile ids in the order the dashboard shows them for the teacher account. The drag test swaps
	 * the first and third entries of this list.
	 */
	private static final List<String> TEACHER_TILES = Arrays.asList("3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "14", "22", "23");

	@Test
	public void rightPasswordReachesHomeWithTheTeachersTiles() throws Exception {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		assertEquals(TEACHER_TILES, tiles(home));
		VibeVSmartProfile profile = new VibeVSmartProfile(home);
		// The profile saved at sign-in carries the teacher's user id 101 and API version 1.
		assertEquals("101", profile.getUserID());
		assertEquals(1, profile.getApiVersion());
		// the avatar is the server's picture of the user, not drawn initials
		try (InputStream in = new URL(StubServer.DOMAIN_URL + "/images/avatars/blue.png").openStream()) {
			// The saved profile picture must equal the server's avatar file byte for byte.
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(profile.getProfilePic()).toPath()));
		}
	}

	@Test
	public void launchWithoutStorageAsksForItAndRefusingClosesTheApp() {
		// Storage is denied before the splash screen is built, so its first permission request is
		// for WRITE_EXTERNAL_STORAGE.
		shadowOf(app).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		VibeSplashActivity splash = Robolectric.buildActivity(VibeSplashActivity.class).setup().get();
		settle();
		assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
		// the user answers "deny" in the system prompt
		splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
				new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { android.content.pm.PackageManager.PERMISSION_DENIED });
		// After a denial the splash screen shows a dialog, and its positive button finishes the
		// activity.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.dialog_btn_positive).performClick();
		assertTrue(splash.isFinishing());
		settle();
		// nothing but the system's permission prompt was started: no login, no home
		for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
			// Only the permission request may have been started: no login and no home screen.
			assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", i.getAction());
		}
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() {
		VibeLoginActivity login = launchToLogin();
		pointAtStandIn(login);
		type(login, R.id.login_page_username, "teacher@riverside.example");
		type(login, R.id.login_page_password, "wrong");
		click(login, R.id.login_page_sign_in_button);
		// The server's error text arrives asynchronously, so the test waits for it. The sign-in
		// button still being found shows the login screen stayed.
		waitUntil("error dialog", () -> latestDialogText().contains("Invalid email or password"));
		assertNotNull(login.findViewById(R.id.login_page_sign_in_button));
	}

	@Test
	public void emptyEmailIsRefusedWithTheAppsOwnMessage() {
		VibeLoginActivity login = launchToLogin();
		pointAtStandIn(login);
		// The size of the server's activity log is taken first, so an unchanged size afterwards
		// proves no login request reached the server.
		int logged = server.store.list("activity_log").size();
		type(login, R.id.login_page_password, "teach123");
		click(login, R.id.login_page_sign_in_button);
		settle();
		assertEquals("Missing information\nPlease enter your username and password.", latestDialogText());
		assertNull(shadowOf(login).getNextStartedActivity());
		// The login screen refuses the empty email itself: nothing starts and no request is
		// logged.
		assertEquals(logged, server.store.list("activity_log").size());
	}

	@Test
	public void schoolCodeFillsTheThreeServerAddresses() {
		VibeLoginActivity login = launchToLogin();
		Dialog settings = ShadowDialog.getLatestDialog();
		// On a first start the login screen opens the settings dialog on its own.
		assertTrue("settings dialog shown on the first start", settings.isShowing());
		TextView advanced = (TextView) settings.findViewById(R.id.tvAdvancedSettings);
		assertEquals(login.getString(R.string.show_advanced_settings), advanced.getText().toString());
		// The domain field is hidden until Advanced is tapped, which also flips the link's label.
		assertFalse(settings.findViewById(R.id.dialog_box_domain_url).isShown());
		advanced.performClick();
		assertEquals(login.getString(R.string.hide_advanced_settings), advanced.getText().toString());
		assertTrue(settings.findViewById(R.id.dialog_box_domain_url).isShown());
		assertEquals("Domain URL", ((TextView) settings.findViewById(R.id.dialog_lbl_domain_url)).getText().toString());
		((EditText) settings.findViewById(R.id.etSchoolCode)).setText("Riverside");
		// The school code fills in the addresses. "Riverside" becomes the lowercase subdomain
		// riverside of the domain, API and OAuth hosts.
		assertEquals("https://riverside.portal.example", fieldText(settings, R.id.dialog_box_domain_url));
		assertEquals("https://riverside.api.portal.example", fieldText(settings, R.id.dialog_box_api_url));
		assertEquals("https://riverside.oauth.portal.example", fieldText(settings, R.id.dialog_box_api_book));
		((Spinner) settings.findViewById(R.id.spinApiService)).setSelection(1);
		settle();
		// Choosing the second API service switches only the API address to the -rest host.
		assertEquals("https://riverside-rest.portal.example", fieldText(settings, R.id.dialog_box_api_url));
		// The middle button clears the address fields.
		settings.findViewById(R.id.dialog_3_btn_mid).performClick();
		assertEquals("", fieldText(settings, R.id.dialog_box_domain_url));
		assertEquals("", fieldText(settings, R.id.dialog_box_api_url));
	}

	@Test
	public void guestStudentReachesHomeWithTheStudentsTiles() {
		VibeLoginActivity login = launchToLogin();
		pointAtStandIn(login);
		click(login, R.id.login_page_guest_student);
		VSmartHomeActivity home = follow(login, VSmartHomeActivity.class);
		// A guest student gets the student tile set, a subset of TEACHER_TILES without 5, 12, 22
		// and 23.
		assertEquals(Arrays.asList("3", "4", "6", "7", "8", "9", "10", "11", "14"), tiles(home));
		VibeVSmartProfile profile = new VibeVSmartProfile(home);
		assertEquals("201", profile.getUserID());
		assertEquals("student", profile.getPosition().toLowerCase());
		// The server logs the guest login against user 201 as well.
		waitUntil("login logged on the server", () -> logged("201", "Login successful via Android Device"));
	}

	@Test
	public void sevenTapsOnTheLogoShowTheDeviceId() {
		VibeLoginActivity login = launchToLogin();
		pointAtStandIn(login);
		// Six taps are one short of the seven needed. The assertion after settle fails if any
		// showing dialog already contains the device id.
		for (int i = 0; i < 6; i++) click(login, R.id.loging_page_logo);
		settle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertFalse(d != null && d.isShowing() && viewWithText(d.getWindow().getDecorView(), "a1b2c3d4e5f60718") != null);
		click(login, R.id.loging_page_logo);
		settle();
		d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertNotNull(viewWithText(d.getWindow().getDecorView(), "a1b2c3d4e5f60718"));
	}

	@Test
	public void draggedTileOrderIsKeptOnTheNextStart() {
		VibeLoginActivity login = launchToLogin();
		pointAtStandIn(login);
		type(login, R.id.login_page_username, "teacher@riverside.example");
		type(login, R.id.login_page_password, "teach123");
		click(login, R.id.login_page_sign_in_button);
		// startNext returns the controller so the first home screen can be taken through pause,
		// stop and destroy later.
		ActivityController<VSmartHomeActivity> first = startNext(login, VSmartHomeActivity.class);
		assertEquals(TEACHER_TILES, tiles(first.get()));
		DynamicGridView grid = (DynamicGridView) first.get().findViewById(R.id.grid_module_dashboard);
		// press on the first tile, hold, move onto the third and let go
		float[] from = centre(grid.getChildAt(0));
		float[] to = centre(grid.getChildAt(2));
		long down = SystemClock.uptimeMillis();
		// Pressing on the first tile's centre and idling 1.5 s lets the long press fire, which
		// puts the grid into edit mode.
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		assertTrue("long press lifts the tile", grid.isEditMode());
		// The move and release carry later event times than the press, so the drag ends on the
		// third tile.
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 1600, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 1700, MotionEvent.ACTION_UP, to[0], to[1], 0));
		settle();
		// The first and third tiles swap: TEACHER_TILES starts 3, 4, 5, so the expected order
		// starts 5, 4, 3 with the rest unchanged.
		List<String> moved = new ArrayList<String>(TEACHER_TILES);
		moved.set(0, "5");
		moved.set(2, "3");
		assertEquals(moved, tiles(first.get()));
		// The first activity is destroyed before a fresh splash is built, so the next screen reads
		// only the order that was saved.
		first.pause().stop().destroy();
		// the next start goes straight home (still signed in), with the tiles as the user left them
		VibeSplashActivity splash = Robolectric.buildActivity(VibeSplashActivity.class).setup().get();
		assertEquals(moved, tiles(follow(splash, VSmartHomeActivity.class)));
	}

	@Test
	public void socialStreamTileOpensThe25ModuleAndTheHomeButtonComesBack() {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		// On a 2.5 server, tile 3 opens the 2.5 social stream module.
		assertTrue(openTile(home, "3") instanceof org.velvalio.vsmart.module.socialstream_v2_5.SocialStreamModule);
		// Opening a tile is logged on the server under the user's id.
		waitUntil("tile tap logged", () -> logged("101", "Opened"));
		click(home, R.id.lwr_bar_home);
		settle();
		// The home button swaps the dashboard fragment back into the module container, with the
		// tile order unchanged.
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.module_container) instanceof DashboardModule);
		assertEquals(TEACHER_TILES, tiles(home));
	}

	@Test
	public void homeButtonOnTheNotesScreenReturnsToTheDashboard() {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		openTile(home, "7");
		// Tile 7 opens notes as a separate activity, not a fragment.
		VibeVSmartNoteActivity notes = follow(home, VibeVSmartNoteActivity.class);
		click(notes, R.id.lwr_bar_home);
		VSmartHomeActivity back = follow(notes, VSmartHomeActivity.class);
		// Going home from notes finishes the notes activity and starts the home screen again.
		assertTrue(notes.isFinishing());
		assertEquals(TEACHER_TILES, tiles(back));
	}

	@Test
	public void signOutReturnsToLoginAndTheNextStartAsksForLoginAgain() {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		VibeLoginActivity login = signOut(home);
		assertTrue(new VibeVSmartProfile(login).isLoggedOut());
		waitUntil("sign out logged on the server", () -> logged("101", "Logout successful via Android Device"));
		// After a sign-out with the server reachable, the offline button stays hidden.
		assertEquals(View.GONE, login.findViewById(R.id.login_page_use_prev_data).getVisibility());
		VibeSplashActivity splash = Robolectric.buildActivity(VibeSplashActivity.class).setup().get();
		// The next start lands on login, because the profile is marked as logged out.
		follow(splash, VibeLoginActivity.class);
	}

	@Test
	public void unreachableServerOffersThePreviousLoginAndOpensHomeOffline() {
		VibeLoginActivity login = signOut(loginAs("teacher@riverside.example", "teach123"));
		settle();
		// While the server answers, the offline option stays hidden.
		assertEquals("server reachable: no offline button", View.GONE, login.findViewById(R.id.login_page_use_prev_data).getVisibility());
		// the school's address stops answering (a closed port), and the app is started again
		click(login, R.id.login_settings_button);
		settle();
		Dialog settings = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.tvAdvancedSettings).performClick();
		((EditText) settings.findViewById(R.id.dialog_box_domain_url)).setText("http://" + StubServer.HOST + ":9");
		// The right button saves the settings.
		settings.findViewById(R.id.dialog_3_btn_right).performClick();
		settle();
		VibeLoginActivity again = launchToLogin();
		View usePrev = again.findViewById(R.id.login_page_use_prev_data);
		// The offline button appears only after the server check fails, so the test waits for it.
		waitUntil("use previous data shown", () -> usePrev.getVisibility() == View.VISIBLE);
		assertEquals("Continue offline", ((android.widget.TextView) usePrev).getText().toString());
		usePrev.performClick();
		// Continuing offline reuses the teacher's saved profile: same tiles and user id.
		VSmartHomeActivity home = follow(again, VSmartHomeActivity.class);
		assertEquals(TEACHER_TILES, tiles(home));
		assertEquals("101", new VibeVSmartProfile(home).getUserID());
	}

	@Test
	public void lostConnectionDuringATestShowsTheDialogAndTheServerCheckResumesTheTest() {
		VSmartHomeActivity home = loginAs("student@riverside.example", "learn123");
		openTile(home, "6");
		pick(moduleView(home, "CourseList"), R.id.courselistCollection, R.id.txtTitle, "Mathematics 7");
		pick(moduleView(home, "TestList"), R.id.lvTest, R.id.tvName, "Fractions Quiz");
		View pre = moduleView(home, "PlayerModule");
		waitUntil("start button", () -> pre.findViewById(R.id.test_start).isEnabled());
		pre.findViewById(R.id.test_start).performClick();
		moduleView(home, "QuestionPlayerModule");
		// The attempt gets started_ms once the server has recorded the start.
		waitUntil("test running on the server", () -> server.store.find("quiz_attempts", "user_id", "102").has("started_ms"));
		JsonObject attempt = server.store.find("quiz_attempts", "user_id", "102");
		// started is kept so the test can later detect the server restarting the clock.
		long started = attempt.get("started_ms").getAsLong();

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		// The active network is set to a disconnected wifi and the connectivity broadcast is sent,
		// so the app sees the connection drop mid-test.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		Dialog noConnection = null;
		// Of all shown dialogs, the last FlatDialog still showing is taken as the no-connection
		// dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof FlatDialog && d.isShowing()) noConnection = d;
		assertNotNull("no-connection dialog", noConnection);
		assertNotNull(viewWithText(noConnection.getWindow().getDecorView(), home.getString(R.string.msg_no_connection)));

		// The saved network info is restored and broadcast again, which starts the status check
		// that closes the dialog.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		final Dialog shown = noConnection;
		waitUntil("dialog closed", () -> !shown.isShowing());
		// the status check answered, so the player sent the time it had left and the server restarted the clock
		waitUntil("time left sent", () -> attempt.get("started_ms").getAsLong() != started);
		// The player is still the current module, so the test resumed rather than being left.
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.module_container).getClass().getSimpleName().equals("QuestionPlayerModule"));
	}

	@Test
	public void epubHandedOverByAnotherAppIsOnTheBookshelfOpenedWithSkip() throws Exception {
		File download = new File(Environment.getExternalStorageDirectory(), "Download/Night Sky Atlas.epub");
		download.getParentFile().mkdirs();
		// The book is downloaded from the stub server into the Download folder, as another app
		// would leave it.
		try (InputStream in = new URL(StubServer.BOOK_URL + "/files/SCI-WC-EPUB-01.epub").openStream()) {
			Files.copy(in, download.toPath());
		}
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(download), "application/epub+zip");
		VibeFromFileEpubActivity opener = Robolectric.buildActivity(VibeFromFileEpubActivity.class, view).setup().get();
		File copy = new File(VibeConstants.VIBE_READER_DIRECTORY, "Night Sky Atlas.epub");
		// The opener copies the file into the reader's directory under its own file name, byte for
		// byte.
		assertArrayEquals(Files.readAllBytes(download.toPath()), Files.readAllBytes(copy.toPath()));
		// The opener passes on to the splash screen, then to login.
		VibeLoginActivity login = follow(follow(opener, VibeSplashActivity.class), VibeLoginActivity.class);
		pointAtStandIn(login);
		// "skip" (android:onClick in the layout) opens the bookshelf without an account
		click(login, R.id.login_page_use_skip_login);
		VibeBookshelfActivity shelf = follow(login, VibeBookshelfActivity.class);
		assertTrue(login.isFinishing());
		VibeVSmartProfile profile = new VibeVSmartProfile(shelf);
		assertEquals("guest", profile.getUName());
		// Skip signs in as the guest profile, with user id -2.
		assertEquals("-2", profile.getUserID());
		GridView books = ((PullToRefreshGridView) shelf.findViewById(R.id.bookshelf_book_list)).getRefreshableView();
		// The shelf shows the book by its title, which differs from the file name. The wait
		// renders each adapter row and looks for that title.
		waitUntil("the handed-over book on the shelf", () -> {
			for (int i = 0; i < books.getAdapter().getCount(); i++) {
				if (((TextView) books.getAdapter().getView(i, null, books).findViewById(R.id.bookName)).getText().toString().contains("The Water Cycle")) return true;
			}
			return false;
		});
	}

	// ------------------------------------------------------------ helpers

	private android.support.v4.app.Fragment current(VSmartHomeActivity home) {
		// Whatever fragment currently fills the home screen's module container.
		return home.getSupportFragmentManager().findFragmentById(R.id.module_container);
	}

	private View moduleView(VSmartHomeActivity home, String name) {
		// Waits until the current module has the given class simple name and its view exists,
		// since module switches happen asynchronously.
		waitUntil(name, () -> current(home).getClass().getSimpleName().equals(name) && current(home).getView() != null);
		return current(home).getView();
	}

	/** Taps the row of a list whose text view shows the text. */
	private void pick(View root, int listId, int textId, String text) {
		View v = root.findViewById(listId);
		// A PullToRefreshListView wraps the real ListView, which getRefreshableView returns.
		ListView lv = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
		waitUntil(text, () -> rowOf(lv, textId, text) >= 0);
		int i = rowOf(lv, textId, text);
		// The header wrapper is removed so i indexes the data rows.
		Adapter a = lv.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
		// performItemClick counts header rows in its position, so the header count is added; with
		// one header, data row 0 is clicked as position 1.
		lv.performItemClick(a.getView(i, null, lv), i + lv.getHeaderViewsCount(), a.getItemId(i));
		// settle lets the tap's screen change finish before the next step.
		settle();
	}

	private static int rowOf(ListView lv, int textId, String text) {
		Adapter a = lv.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Rows are built fresh from the adapter, so rows off screen count too. The result is
			// -1 when no row matches or the adapter is not set yet.
			if (text.equals(((TextView) a.getView(i, null, lv).findViewById(textId)).getText().toString())) return i;
		}
		return -1;
	}

	private static String fieldText(Dialog d, int id) {
		return ((EditText) d.findViewById(id)).getText().toString();
	}

	private static float[] centre(View v) {
		// The coordinates are relative to the grid, matching the touch events dispatched to it.
		return new float[] { v.getLeft() + v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f };
	}

	@Test
	public void teacherWhoseSurnameHoldsTheLettersNullSignsIn() {
		// The surname contains the letters "null", and signing in must keep it exactly as the
		// server sent it.
		server.store.user("101").addProperty("lastname", "Pannullo");
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		assertEquals("Pannullo", new VibeVSmartProfile(home).getLName());
	}
}

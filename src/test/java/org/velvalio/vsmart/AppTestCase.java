package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.velvalio.vibereader.activity.VibeLoginActivity;
import org.velvalio.vibereader.activity.VibeSplashActivity;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.dynamicGridview.DynamicGridView;
import org.velvalio.vibereader.model.DashboardModuleModel;

import stubserver.StubServer;

/** Runs the app under Robolectric against the server stand-in, as a user would drive it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected StubServer server;
	protected Application app;

	/** The server version the test runs against: "2.1" or "2.5". */
	protected String serverVersion() {
		return "2.5";
	}

	@Before
	public void startServerAndGrant() throws Exception {
		server = StubServer.start(serverVersion());
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	/**
	 * Every test is a fresh start of the app, as in a new process: nothing an earlier test's app made and
	 * kept in a static field (broadcast receivers of its activities, its databases, its sockets) is there.
	 */
	@Before
	public void freshProcess() throws Exception {
		org.velvalio.vsmart.module.notification_v2_5.NotificationSocket socket =
				(org.velvalio.vsmart.module.notification_v2_5.NotificationSocket) clearStatic(org.velvalio.vsmart.module.notification_v2_5.NotificationSocket.class, "instance");
		if (socket != null) socket.disconnect();
		clearStatic(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
		clearStatic(org.velvalio.vsmart.module.textbook.db.PdfBookDatabase.class, "INSTANCE");
		clearStatic(org.velvalio.vsmart.module.textbook.bookmarks.PdfBookmarksDialogFragment.class, "dialogInstance");
		org.velvalio.vsmart.module.textbook.PdfReaderRepository.Companion.setRepo(null);
	}

	/** Sets a static field to null; returns what it held. */
	protected static Object clearStatic(Class<?> c, String field) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		Object old = f.get(null);
		f.set(null, null);
		return old;
	}

	/**
	 * The app of a test ends with it: the stand-in drops every socket.io client the test's app opened, so none
	 * hears later tests' events on screens that are gone, or holds one of the few connections the socket.io
	 * client's shared HTTP client keeps to a host (new connections would wait for them and time out).
	 */
	@After
	public void dropSockets() {
		stubserver.Sockets.disconnectAll();
		letBackgroundWorkEnd();
	}

	/**
	 * Waits until no thread runs the app's code, and runs what that work hands to the main thread while the
	 * test's app is still there. Robolectric idles the main looper while it sets up the next test's app, before
	 * there is one: a result that came in then would run without an app (text layout, for one, asks for it).
	 */
	protected void letBackgroundWorkEnd() {
		long end = System.currentTimeMillis() + 10000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; sleep(30)) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || appCodeRunning();
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy ? 0 : quiet + 1;
		}
	}

	/** Whether a thread other than this one is running (not waiting or sleeping) in the app's code or an AsyncTask. */
	private static boolean appCodeRunning() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey() == Thread.currentThread() || t.getKey().getState() != Thread.State.RUNNABLE) continue;
			for (StackTraceElement frame : t.getValue()) {
				String c = frame.getClassName();
				if (c.startsWith("org.velvalio.") || c.startsWith("com.torrilix.") || c.startsWith("symevia.") || c.startsWith("android.os.AsyncTask")) return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------ waiting

	/** Lets the main looper, background threads and the stand-in work until the condition holds. */
	protected void waitUntil(String what, Callable<Boolean> condition) {
		waitUntil(what, 20000, condition);
	}

	/** As above, for up to the given time (a background poll that runs every 15 s needs two rounds). */
	protected void waitUntil(String what, long millis, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(condition.call())) return;
			} catch (Exception ignored) {
				// not there yet
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			sleep(30);
		}
		fail("timed out waiting for " + what);
	}

	protected void settle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			sleep(30);
		}
	}

	/** Deletes the reader directory, where downloaded books stay (it is fixed when the app's classes load). */
	protected static void emptyReaderDirectory() throws Exception {
		java.io.File dir = new java.io.File(org.velvalio.vibereader.data.VibeConstants.VIBE_READER_DIRECTORY);
		if (dir.exists()) {
			try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(dir.toPath())) {
				paths.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(java.io.File::delete);
			}
		}
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ------------------------------------------------------------ activities

	/** Waits for the activity to start the next one, and starts it as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(final Activity from, final Class<T> expected) {
		final Intent[] next = new Intent[1];
		waitUntil(expected.getSimpleName() + " started", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent i = shadowOf(from).getNextStartedActivity();
				if (i != null) next[0] = i;
				return next[0] != null;
			}
		});
		assertNotNull(next[0].getComponent());
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(expected, next[0]);
		return c.setup().get();
	}

	/** Launches the app from its launcher activity up to the login screen. */
	protected VibeLoginActivity launchToLogin() {
		VibeSplashActivity splash = Robolectric.buildActivity(VibeSplashActivity.class).setup().get();
		return follow(splash, VibeLoginActivity.class);
	}

	/** Points the app at the stand-in through the login settings dialog (Advanced), as a user does. */
	protected void pointAtStandIn(VibeLoginActivity login) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.dialog_box_domain_url) == null) {
			login.findViewById(R.id.login_settings_button).performClick();
			settle();
			dialog = ShadowDialog.getLatestDialog();
		}
		dialog.findViewById(R.id.tvAdvancedSettings).performClick();
		((EditText) dialog.findViewById(R.id.dialog_box_domain_url)).setText(StubServer.DOMAIN_URL);
		((EditText) dialog.findViewById(R.id.dialog_box_api_url)).setText(StubServer.API_URL);
		((EditText) dialog.findViewById(R.id.dialog_box_api_book)).setText(StubServer.BOOK_URL);
		dialog.findViewById(R.id.dialog_3_btn_right).performClick();
		settle();
	}

	/** From a fresh start: settings dialog, e-mail and password, sign in; returns the home screen. */
	protected VSmartHomeActivity loginAs(String email, String password) {
		VibeLoginActivity login = launchToLogin();
		pointAtStandIn(login);
		return signIn(login, email, password);
	}

	protected VSmartHomeActivity signIn(VibeLoginActivity login, String email, String password) {
		type(login, R.id.login_page_username, email);
		type(login, R.id.login_page_password, password);
		click(login, R.id.login_page_sign_in_button);
		return follow(login, VSmartHomeActivity.class);
	}

	/** The dashboard's tiles: the module type ids of the grid's items, in order. */
	protected java.util.List<String> tiles(VSmartHomeActivity home) {
		waitUntil("dashboard tiles", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				DynamicGridView grid = (DynamicGridView) home.findViewById(R.id.grid_module_dashboard);
				return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		});
		DynamicGridView grid = (DynamicGridView) home.findViewById(R.id.grid_module_dashboard);
		java.util.List<String> ids = new java.util.ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ids.add(String.valueOf(((DashboardModuleModel) grid.getAdapter().getItem(i)).getModule_type_id()));
		}
		return ids;
	}

	/** Taps the dashboard tile of a module type and waits for the module the home screen shows. */
	protected android.support.v4.app.Fragment openTile(final VSmartHomeActivity home, String moduleTypeId) {
		java.util.List<String> ids = tiles(home);
		int pos = ids.indexOf(moduleTypeId);
		if (pos < 0) fail("no tile " + moduleTypeId + " in " + ids);
		DynamicGridView grid = (DynamicGridView) home.findViewById(R.id.grid_module_dashboard);
		View tile = grid.getAdapter().getView(pos, null, grid);
		grid.performItemClick(tile, pos, grid.getAdapter().getItemId(pos));
		settle();
		return home.getSupportFragmentManager().findFragmentById(R.id.module_container);
	}

	protected void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
	}

	protected String textOf(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The title and message of the dialog shown last (VibeDialog). */
	protected String latestDialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) return "";
		StringBuilder sb = new StringBuilder();
		View t = d.findViewById(R.id.dialog_title);
		View m = d.findViewById(R.id.dialog_message);
		if (t instanceof TextView) sb.append(((TextView) t).getText()).append('\n');
		if (m instanceof TextView) sb.append(((TextView) m).getText());
		return sb.toString();
	}
}

/*
 * Robolectric tests that sign in with loginAs, open the home screen's profile menu through the
 * helpers of ProfileShortcutsTestCase, act in the dialog it brings up, and then check both the
 * screen and the records in the test server's store (server.store). Work the app does in the
 * background is awaited with waitUntil, waitForToast or dialogWith, never read straight after a
 * click. The avatar tests answer the camera, chooser and crop requests themselves with
 * shadowOf(home).receiveResult, and installCropApp and MediaStoreProvider give the package manager
 * and the media store something to resolve. Two tests finish the home activity and come back
 * through the splash screen, so they check state that outlives the activity.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.activity.VibeLoginActivity;
import org.velvalio.vibereader.activity.VibeSplashActivity;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VibeExerciseDB;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.db.VibeShelfBookDB;
import org.velvalio.vibereader.model.VibeExercise;
import org.velvalio.vibereader.model.VibeShelfBook;

import stubserver.Store;

/** J08 profile card and full profile, J09 edit profile, J10 password, J11 avatar, J12 medals. */
public class ProfileTest extends ProfileShortcutsTestCase {

	/**
	 * The full profile is filled from the server's user record, and its counts come from the
	 * seeded stream. The card's Hide and Toggle items must keep the card and the header icon in
	 * opposite visibility, and each change must be saved where a fresh VibeVSmartProfile can read
	 * it.
	 */
	@Test
	public void fullProfileShowsTheServersRecordAndTheCardHidesAndShows() {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		View card = home.findViewById(R.id.vsmart_profile_view);
		assertEquals(View.VISIBLE, card.getVisibility());
		// startsWith leaves room for whatever else the name label shows after the full name.
		assertTrue(textOf(card, R.id.dashboard_profile_name).startsWith("Maria L. Santos"));

		// Passing false opens the menu by touching the card's picture, which works only while the
		// card is visible.
		menu(home, false, "View profile");
		Dialog full = dialogWith(R.id.full_profile_root);
		View shown = full.getWindow().getDecorView();
		assertEquals("Maria", textOf(shown, R.id.dialog_profile_nick_name));
		assertEquals("12 Acacia Street, Riverside", textOf(shown, R.id.profile_address));
		// statistics counted by the stand-in from the seeded stream: 3 posts, 1 comment, 3 likes received
		assertEquals("3", textOf(shown, R.id.profile_posted_topics_count));
		assertEquals("1", textOf(shown, R.id.profile_replied_topics_count));
		assertEquals("3", textOf(shown, R.id.profile_received_likes_count));
		full.findViewById(R.id.profile_facebook).performClick();
		// The social link starts its activity through the home activity, so the home shadow
		// records the intent, and this call takes it off that queue.
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.facebook.com/maria.santos.teach", web.getDataString());
		full.findViewById(R.id.full_profile_btn).performClick();
		assertFalse(full.isShowing());

		menu(home, false, "Hide profile");
		assertEquals(View.GONE, card.getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.dashboard_header_profile_icon).getVisibility());
		// A new VibeVSmartProfile object reads the saved flag, so this shows the hidden state was
		// stored and not only applied to the view.
		assertFalse(new VibeVSmartProfile(home).isProfileVisible());

		// Passing true clicks the header icon, which is visible only after the Hide step above, so
		// these two steps must stay in this order.
		menu(home, true, "Toggle profile");
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.dashboard_header_profile_icon).getVisibility());
		assertTrue(new VibeVSmartProfile(home).isProfileVisible());

		// About: the name, version and build date of assets/VERSION
		menu(home, false, "About");
		// dialogWith waits for the newest shown dialog that holds the version label, so older
		// dialogs still in the shown list do not match.
		View about = dialogWith(R.id.txtAppVersion).getWindow().getDecorView();
		assertEquals("Version - Cocoon, 1.0", textOf(about, R.id.txtAppVersion));
		assertEquals("Build Date - December 17, 2026", textOf(about, R.id.txtAppBuild));
	}
	/**
	 * Saved edits go to two records: the user's name is kept on the users record, while hobbies
	 * and high-school year are kept on the profiles record keyed by user_id. The card and the full
	 * profile must show the new values afterwards.
	 */
	@Test
	public void editedDetailsAreStoredAndShownInTheProfile() {
		VSmartHomeActivity home = loginAs("student@riverside.example", "learn123");
		menu(home, false, "Update profile");
		Dialog edit = dialogWith(R.id.edit_profile_root);
		// The form opens already filled from the server. This value is the one that the refused
		// edit in the next test must leave in place.
		assertEquals("Drawing", ((EditText) edit.findViewById(R.id.edit_hob_box)).getText().toString());
		type(edit, R.id.edit_fn_box, "Joseph");
		type(edit, R.id.edit_hob_box, "Drawing, chess");
		type(edit, R.id.edit_hs_sy_box, "2029");
		edit.findViewById(R.id.edit_profile_save).performClick();
		// The save runs in the background, so the store is read only after the success toast has
		// appeared.
		waitForToast("Profile updated successfully");

		// "102" is the id of the student account in the store.
		JsonObject user = server.store.user("102");
		assertEquals("Joseph", Store.str(user, "firstname"));
		JsonObject details = server.store.find("profiles", "user_id", "102");
		assertEquals("Drawing, chess", Store.str(details, "hobbies"));
		assertEquals("2029", Store.str(details, "high_school_year"));
		// The card is renamed separately from the toast, so its label is polled instead of read
		// once.
		waitUntil("card renamed", () -> textOf(home.findViewById(R.id.vsmart_profile_view), R.id.dashboard_profile_name).startsWith("Joseph P. Reyes"));

		menu(home, false, "View profile");
		View full = dialogWith(R.id.full_profile_root).getWindow().getDecorView();
		assertEquals("Drawing, chess", textOf(full, R.id.profile_hobbies));
		assertEquals("2029", textOf(full, R.id.profile_hs_year));
	}

	/**
	 * Only an empty last name is sent here, and a new hobby is typed as well. That way an
	 * unchanged hobby in the store shows that no request was made at all, not just that the name
	 * field was skipped.
	 */
	@Test
	public void emptyLastNameIsRefusedAndNothingIsSent() {
		VSmartHomeActivity home = loginAs("student@riverside.example", "learn123");
		menu(home, false, "Update profile");
		Dialog edit = dialogWith(R.id.edit_profile_root);
		type(edit, R.id.edit_ln_box, "");
		type(edit, R.id.edit_hob_box, "Painting");
		edit.findViewById(R.id.edit_profile_save).performClick();
		// settle runs the queued main-looper work, so the refusal alert exists before it is read.
		settle();
		assertEquals("First and Last name cannot be empty.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The edit dialog closes even though the save is refused, and the alert takes its place.
		assertFalse(edit.isShowing());
		assertEquals("Reyes", Store.str(server.store.user("102"), "lastname"));
		assertEquals("Drawing", Store.str(server.store.find("profiles", "user_id", "102"), "hobbies"));
	}

	/** Opens the change-password dialog from the edit-profile dialog. */
	private Dialog passwordDialog(VSmartHomeActivity home) {
		// The change-password dialog can only be reached from inside the edit-profile dialog, so
		// the menu step must come first.
		menu(home, false, "Update profile");
		dialogWith(R.id.edit_profile_root).findViewById(R.id.change_password).performClick();
		return dialogWith(R.id.etCurrentPass);
	}

	/**
	 * Fills the current, new and repeated password fields and presses the positive button. It does
	 * not wait, so callers wait for the toast that follows.
	 */
	private static void changePassword(Dialog d, String current, String next, String again) {
		type(d, R.id.etCurrentPass, current);
		type(d, R.id.etNewPass, next);
		type(d, R.id.etNewPass2, again);
		d.findViewById(R.id.dialog_btn_positive).performClick();
	}

	@Test
	public void changedPasswordSignsOutAndTheNewOneLogsIn() {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		changePassword(passwordDialog(home), "teach123", "newpass9", "newpass9");
		waitForToast("Password successfully updated");
		// The store keeps the password as plain text, so it is compared directly.
		assertEquals("newpass9", Store.str(server.store.user("101"), "password"));

		// follow waits for the login screen that the sign-out after the change brings up. Signing
		// in with the new password proves the server accepts it.
		VibeLoginActivity login = follow(home, VibeLoginActivity.class);
		VSmartHomeActivity again = signIn(login, "teacher@riverside.example", "newpass9");
		assertEquals("101", new VibeVSmartProfile(again).getUserID());
	}

	/**
	 * Each attempt changes one field, and each refusal leaves the same dialog open, so it is
	 * reused three times. The first attempt fails on the current password. The next two fail on a
	 * mismatched repeat and on a new password equal to the old one.
	 */
	@Test
	public void passwordChangeIsRefusedForAWrongOldPasswordAndForEntriesTheAppChecks() {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		Dialog d = passwordDialog(home);
		changePassword(d, "wrong1", "newpass9", "newpass9");
		waitForToast("The current password is incorrect");
		changePassword(d, "teach123", "newpass9", "newpass8");
		waitForToast("Passwords do not match");
		changePassword(d, "teach123", "teach123", "teach123");
		waitForToast("Please choose a new password that differs from the current one.");
		assertTrue(d.isShowing());
		// None of the three attempts reached the store.
		assertEquals("teach123", Store.str(server.store.user("101"), "password"));
	}
	/**
	 * Picking a server avatar downloads it to the profile-picture directory, uploads those same
	 * bytes, and sets the local file as the profile picture.
	 */
	@Test
	public void chosenServerAvatarIsFetchedUploadedAndShown() throws Exception {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		menu(home, false, "Update avatar");
		Dialog d = dialogWith(R.id.avatar_photo_grid_url);
		// The dialog does not start on the avatars tab. Clicking that tab fills the URL grid,
		// which holds four avatars here.
		d.findViewById(R.id.tab_btn_avatars).performClick();
		GridView grid = (GridView) d.findViewById(R.id.avatar_photo_grid_url);
		assertEquals(4, grid.getAdapter().getCount());
		// Position 2 is the third avatar. The asserts below show that its local copy is saved as
		// download_orange.png.
		tapRow(grid, 2);
		d.findViewById(R.id.avatar_upload).performClick();

		// An avatar path starting with /uploads/avatars/ means the store has recorded a new
		// upload, not the seeded image path.
		waitUntil("avatar stored", () -> Store.str(server.store.user("101"), "avatar").startsWith("/uploads/avatars/"));
		File local = new File(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY + "download_orange.png");
		byte[] uploaded = server.store.files.get(Store.str(server.store.user("101"), "avatar"));
		// The uploaded bytes equal the downloaded file, so the picture is uploaded without
		// re-encoding.
		assertArrayEquals(Files.readAllBytes(local.toPath()), uploaded);
		// Masking with 0xFFFFFF drops the alpha byte, so only the RGB value of the decoded pixel
		// is compared.
		assertEquals(0xFF8833, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getPixel(5, 5) & 0xFFFFFF);
		waitUntil("profile picture set", () -> local.getAbsolutePath().equals(new VibeVSmartProfile(home).getProfilePic()));
	}

	@Test
	public void anAvatarTheServerTurnsDownIsReportedAsNotUploaded() {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		menu(home, false, "Update avatar");
		Dialog d = dialogWith(R.id.avatar_photo_grid_url);
		d.findViewById(R.id.tab_btn_avatars).performClick();
		tapRow((GridView) d.findViewById(R.id.avatar_photo_grid_url), 2);
		// meanwhile the account is taken off the school's server, which then refuses the upload
		synchronized (server.store) {
			server.store.list("users").remove(server.store.user("101"));
		}
		d.findViewById(R.id.avatar_upload).performClick();
		// The alert arrives after a server round trip, so both whether it exists and its title are
		// polled. The title is compared with the app's own string resource.
		waitUntil("upload failed", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& app.getString(R.string.title_upload_failed).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
	}

	/** Another app that answers the crop action, as a device with a gallery app has. */
	private void installCropApp() {
		// Registers one app for the crop action. Both the activity and its application carry the
		// package name, so resolving the intent yields a complete entry.
		ResolveInfo crop = new ResolveInfo();
		crop.activityInfo = new ActivityInfo();
		crop.activityInfo.packageName = "com.example.gallery";
		crop.activityInfo.name = "com.example.gallery.CropActivity";
		crop.activityInfo.applicationInfo = new ApplicationInfo();
		crop.activityInfo.applicationInfo.packageName = "com.example.gallery";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), crop);
	}

	/** The device's media store, which the system asks to scan a file handed to the camera. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return new File(uri.getPath()).delete() ? 1 : 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Makes a bitmap filled with one colour. eraseColor sets every pixel, so any pixel of the
	 * image can be used to check the colour.
	 */
	private static Bitmap photo(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/**
	 * The camera shot goes to a crop request. The crop's bitmap, not the 640x480 shot, is what
	 * gets uploaded, and the shot file is deleted after cropping.
	 */
	@Test
	public void cameraPhotoIsCroppedThenPickedAndUploaded() throws Exception {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		// Registers MediaStoreProvider under the media-store authority, so the app's calls to the
		// media store reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		installCropApp();
		menu(home, false, "Update avatar");
		Dialog first = dialogWith(R.id.avatar_camera);
		first.findViewById(R.id.avatar_camera).performClick();

		ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The app chooses where the camera must write. No camera runs here, so the test writes a
		// JPEG to that Uri's path itself, creating its folders first.
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shotFile = new File(shot.getPath());
		shotFile.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shotFile)) {
			photo(640, 480, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// RESULT_OK with no data intent, as a camera returns after writing to EXTRA_OUTPUT.
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(shot, crop.intent.getData());
		assertEquals(2, crop.requestCode);
		// The crop returns its 256x256 bitmap in the "data" extra, and it must arrive under the
		// same intent that was started with request code 2.
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo(256, 256, 0xFF22AA44)));
		assertFalse(shotFile.exists());

		// A new dialog with the recent-photos grid replaces the first one. Its first row is the
		// cropped picture.
		Dialog d = dialogWith(R.id.avatar_photo_grid);
		assertTrue(d != first);
		GridView recent = (GridView) d.findViewById(R.id.avatar_photo_grid);
		tapRow(recent, 0);
		d.findViewById(R.id.avatar_upload).performClick();
		waitUntil("avatar stored", () -> Store.str(server.store.user("101"), "avatar").startsWith("/uploads/avatars/"));
		byte[] uploaded = server.store.files.get(Store.str(server.store.user("101"), "avatar"));
		Bitmap got = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
		assertEquals(256, got.getWidth());
		// A width of 256 and the crop's colour show that the crop result was uploaded, not the
		// 640x480 shot.
		assertEquals(0x22AA44, got.getPixel(10, 10) & 0xFFFFFF);
	}

	/**
	 * A photo picked from the gallery is sent to a crop app. With no crop app installed, a toast
	 * is shown instead; after one is installed, the crop intent names that app's activity.
	 */
	@Test
	public void galleryPickGoesToTheCropAppAndNoCropAppIsReported() throws Exception {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
		picked.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picked)) {
			photo(300, 200, Color.YELLOW).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}

		menu(home, false, "Update avatar");
		dialogWith(R.id.avatar_gallery).findViewById(R.id.avatar_gallery).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
		// The gallery button starts a chooser with request code 3 that wraps an ACTION_PICK intent
		// under EXTRA_INTENT.
		assertEquals(3, chooser.requestCode);
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick comes back with the file Uri of the photo written above. At this point nothing
		// answers the crop action, so only the toast follows.
		shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		settle();
		assertEquals("Can not find image crop app", ShadowToast.getTextOfLatestToast());

		installCropApp();
		menu(home, false, "Update avatar");
		dialogWith(R.id.avatar_gallery).findViewById(R.id.avatar_gallery).performClick();
		chooser = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		// With a single crop app, the crop intent targets that app's activity by name.
		assertEquals("com.example.gallery.CropActivity", crop.intent.getComponent().getClassName());
	}

	/**
	 * A photo picked from the gallery is kept on the device after a crop, and it is also kept when
	 * the chooser between two crop apps is cancelled.
	 */
	@Test
	public void galleryPhotoStaysOnTheDeviceAfterItsCropAndAfterACancelledCropChooser() throws Exception {
		VSmartHomeActivity home = loginAs("teacher@riverside.example", "teach123");
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
		picked.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picked)) {
			photo(300, 200, Color.YELLOW).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		installCropApp();
		menu(home, false, "Update avatar");
		dialogWith(R.id.avatar_gallery).findViewById(R.id.avatar_gallery).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo(256, 256, 0xFF22AA44)));
		// Unlike the camera shot, the gallery file is still there after the crop result returns.
		assertTrue(picked.exists());

		// a second crop app brings the chooser; the user cancels it
		ResolveInfo other = new ResolveInfo();
		other.activityInfo = new ActivityInfo();
		other.activityInfo.packageName = "com.example.photos";
		other.activityInfo.name = "com.example.photos.CropActivity";
		other.activityInfo.applicationInfo = new ApplicationInfo();
		other.activityInfo.applicationInfo.packageName = "com.example.photos";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), other);
		menu(home, false, "Update avatar");
		dialogWith(R.id.avatar_gallery).findViewById(R.id.avatar_gallery).performClick();
		chooser = shadowOf(home).getNextStartedActivityForResult();
		// A content Uri under the media-store authority whose path is the file's absolute path.
		// MediaStoreProvider.delete would remove exactly that file, so the check below shows that
		// no delete was made for it.
		Uri media = Uri.parse("content://" + MediaStore.AUTHORITY + picked.getAbsolutePath());
		shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(media));
		// Cancelling the chooser alert must not delete the picked photo.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		settle();
		assertTrue(picked.exists());
	}

	/**
	 * Medals are counted from the exercise scores stored on the device for the signed-in student's
	 * books. A tap on a medal lists the qualifying exercises under each book.
	 */
	@Test
	public void medalsAreCountedFromStoredExerciseScores() {
		VSmartHomeActivity home = loginAs("student@riverside.example", "learn123");
		// a book on the student's shelf and the exercise scores the reader stored for it
		VibeShelfBook book = new VibeShelfBook(0, "fractions.epub", "Fractions", "R. Cruz", "Riverside Press", "", new Date(), new Date(),
				0, 0, 6, 6, 0, 0, "", "en", "Math", "", 0, "", 4);
		// The database is opened around the inserts and closed after them, before the app reads it
		// again on restart.
		VibeReaderDB.openDatabase();
		// 102 is the student's user id, so the book goes on that student's shelf.
		VibeShelfBookDB.insertShelfBook(app, book, 102);
		// Exercise numbers are i+1, and the ratios are 0.96, 0.90, 0.95, 0.80, 0.70 and 0.60. The
		// counts below (1, 2, 1, 1) cover five of the six scores. The gold list holds exercise 2
		// (9/10) and 19/20, but not 24/25 or 6/10.
		int[][] scores = { { 24, 25 }, { 9, 10 }, { 19, 20 }, { 8, 10 }, { 7, 10 }, { 6, 10 } };
		for (int i = 0; i < scores.length; i++) {
			VibeExerciseDB.insertExercise(app, book, new VibeExercise(i + 1, "Chapter 1", 1, scores[i][0], scores[i][1]));
		}
		VibeReaderDB.closeDatabase();
		// Finishing the activity and starting again from the splash screen makes the card count
		// the medals from the database afresh.
		home.finish();

		// the student comes back to the app, still signed in
		VibeSplashActivity splash = Robolectric.buildActivity(VibeSplashActivity.class).setup().get();
		VSmartHomeActivity again = follow(splash, VSmartHomeActivity.class);
		View card = again.findViewById(R.id.vsmart_profile_view);
		assertEquals("1", textOf(card, R.id.txtNumberofPlatinum));
		assertEquals("2", textOf(card, R.id.txtNumberofGold));
		assertEquals("1", textOf(card, R.id.txtNumberofSilver));
		assertEquals("1", textOf(card, R.id.txtNumberofBronze));

		card.findViewById(R.id.imgGold).performClick();
		ListView medals = (ListView) dialogWith(R.id.medal_listview).findViewById(R.id.medal_listview);
		assertEquals(1, medals.getAdapter().getCount());
		View bookRow = medals.getAdapter().getView(0, null, medals);
		assertEquals("Fractions", textOf(bookRow, R.id.medal_book_title));
		// rows joins every TextView of each detail row, so one string can be searched for exercise
		// names and scores.
		String gold = rows((ListView) bookRow.findViewById(R.id.medal_details_list));
		assertTrue(gold, gold.contains("Exercise 2") && gold.contains("9/10") && gold.contains("19/20"));
		assertFalse(gold, gold.contains("24/25") || gold.contains("6/10"));
	}

	/**
	 * An account with an empty last name whose avatar the server cannot serve must still get a
	 * local profile picture when the app starts again.
	 */
	@Test
	public void oneNameAccountWhosePictureIsGoneStartsWithItsInitials() {
		// a student known by one name, whose avatar the server no longer has
		JsonObject user = server.store.user("102");
		user.addProperty("lastname", "");
		user.addProperty("avatar", "/images/avatars/gone.png");
		VSmartHomeActivity home = loginAs("student@riverside.example", "learn123");
		// The login saved some file as the profile picture. Deleting it (the delete must succeed)
		// makes the next start find none.
		assertTrue(new File(new VibeVSmartProfile(home).getProfilePic()).delete());
		home.finish();

		// the stored picture was cleared; the student comes back to the app, still signed in
		VibeSplashActivity splash = Robolectric.buildActivity(VibeSplashActivity.class).setup().get();
		VSmartHomeActivity again = follow(splash, VSmartHomeActivity.class);
		// After the restart, a file exists again at the stored profile-picture path.
		assertTrue(new File(new VibeVSmartProfile(again).getProfilePic()).exists());
	}
}

package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;

@org.junit.runner.RunWith(AndroidDatePatternsRunner.class)
/** Steps the Test Guru tests share: the module on screen, list rows, views by their text. */
public abstract class TestGuruTestBase extends AppTestCase {

	protected VSmartHomeActivity home;

	/** Spinners select as on a device (the listener hears a change, after layout), not at once on every setSelection. */
	@org.junit.Before
	public void realSpinnerSelection() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@org.junit.After
	public void defaultSpinnerSelection() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	protected Fragment current() {
		return home.getSupportFragmentManager().findFragmentById(R.id.module_container);
	}

	protected Fragment waitForModule(final String name) {
		waitUntil(name, () -> current() != null && current().getClass().getSimpleName().equals(name) && current().getView() != null);
		return current();
	}

	protected static AbsListView listOf(View root, int id) {
		View v = root.findViewById(id);
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (AbsListView) v;
	}

	protected static Adapter itemsOf(AbsListView lv) {
		Adapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The text of one view of each row of a list, as its adapter binds them. */
	protected static List<String> rows(View root, int listId, int textId) {
		AbsListView lv = listOf(root, listId);
		Adapter a = itemsOf(lv);
		List<String> out = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(((TextView) a.getView(i, null, lv).findViewById(textId)).getText().toString());
		}
		return out;
	}

	/** The bound view of one row of a list. */
	protected static View rowView(View root, int listId, int index) {
		AbsListView lv = listOf(root, listId);
		return itemsOf(lv).getView(index, null, lv);
	}

	protected void clickRow(View root, int listId, int index) {
		AbsListView lv = listOf(root, listId);
		Adapter a = itemsOf(lv);
		int header = lv instanceof android.widget.ListView ? ((android.widget.ListView) lv).getHeaderViewsCount() : 0;
		lv.performItemClick(a.getView(index, null, lv), index + header, a.getItemId(index));
		settle();
	}

	/** Waits for the row showing the text and taps it. */
	protected void pick(View root, int listId, int textId, String text) {
		waitUntil(text, () -> rows(root, listId, textId).contains(text));
		clickRow(root, listId, rows(root, listId, textId).indexOf(text));
	}

	/** The HTML the web views under root were given. */
	protected static String webText(View v) {
		if (v instanceof android.webkit.WebView) {
			org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL d = org.robolectric.Shadows.shadowOf((android.webkit.WebView) v).getLastLoadDataWithBaseURL();
			return d == null ? "" : d.data;
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(webText(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The first view under root that shows exactly this text. */
	protected static View viewWithText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = viewWithText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	protected static void type(View root, int id, String text) {
		((android.widget.EditText) root.findViewById(id)).setText(text);
	}

	/** Waits for a shown dialog that holds the view. */
	protected android.app.Dialog waitForDialog(int id) {
		final android.app.Dialog[] found = new android.app.Dialog[1];
		waitUntil("dialog with " + app.getResources().getResourceEntryName(id), () -> {
			for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Answers the image picker the screen opened with a picture on storage, as the media store gives it. */
	protected java.io.File pickImage(String name) throws Exception {
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = org.robolectric.Shadows.shadowOf(home).getNextStartedActivityForResult();
		org.junit.Assert.assertNotNull("no image picker", asked);
		assertEquals(android.content.Intent.ACTION_GET_CONTENT, asked.intent.getAction());
		assertEquals("image/*", asked.intent.getType());
		java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Pictures/" + name);
		file.getParentFile().mkdirs();
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "png", file);
		PickedImages.path = file.getPath();
		org.robolectric.Robolectric.setupContentProvider(PickedImages.class, "media");
		org.robolectric.Shadows.shadowOf(home).receiveResult(asked.intent, android.app.Activity.RESULT_OK,
				new android.content.Intent().setData(android.net.Uri.parse("content://media/external/images/media/41")));
		settle();
		return file;
	}

	/** The media store's answer to the picker's content address: the picture's path in its data column. */
	public static class PickedImages extends android.content.ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { android.provider.MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The form the add-question dialog opens for new questions of the type, as many as the count button says. */
	protected View newQuestions(View main, String template, int countButton) {
		main.findViewById(R.id.btn_add_question).performClick();
		android.app.Dialog templates = waitForDialog(R.id.dialog_list_view);
		android.widget.ListView types = (android.widget.ListView) templates.findViewById(R.id.dialog_list_view);
		waitUntil("templates", () -> types.getAdapter().getCount() == 5);
		int t = rows(templates.getWindow().getDecorView(), R.id.dialog_list_view, R.id.question_type).indexOf(template);
		types.performItemClick(types.getAdapter().getView(t, null, types), t, t);
		templates.findViewById(countButton).performClick();
		templates.findViewById(R.id.dialog_create).performClick();
		View form = waitForModule("QuestionCreateModule").getView();
		waitUntil("levels", () -> ((android.widget.Spinner) form.findViewById(R.id.qp_spin_diff_level)).getAdapter().getCount() == 3);
		settle();
		return form;
	}

	/** Teacher on tile 5: package, then course; returns the Test Guru module's view. */
	protected View openCourse(String email, String password, int packageList, String pkg, String course) {
		home = loginAs(email, password);
		openTile(home, "5");
		View packages = waitForModule("TestGuruMainModule").getView();
		pick(packages, packageList, R.id.package_title, pkg);
		View courses = waitForModule("CourseListModule").getView();
		pick(courses, R.id.course_list_view, R.id.txtTitle, course);
		return waitForModule("TestGuruModule").getView();
	}
}

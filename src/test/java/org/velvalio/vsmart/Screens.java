package org.velvalio.vsmart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What a user sees of a laid-out window: each control's size and place, the controls that are 0 px, off the
 * window or under another view, and a tap as a finger gives it. With -Dscreens.dir=DIR it writes a picture
 * and the list of views of each window it looks at.
 */
final class Screens {

	private Screens() {
	}

	/** The views that code looks up (they have an id) and a user must see or touch, with what is wrong. */
	static List<String> faults(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, root, out);
		return out;
	}

	private static void collect(View root, View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v.getId() != View.NO_ID && (v.isClickable() || shows(v) || filled(v)) && !insideList(v)) {
			String fault = fault(root, v);
			if (fault != null) out.add(name(v) + " " + fault);
		}
		if (v instanceof ViewGroup && !(v instanceof AbsListView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(root, ((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** Null when the view has a size, shows whole (but 2 px, or where it scrolls), keeps its text whole and a tap at its middle reaches it. */
	static String fault(View root, View v) {
		if (v.getWidth() == 0 || v.getHeight() == 0) return "is " + v.getWidth() + "x" + v.getHeight() + " px";
		Rect r = bounds(v);
		Rect shown = new Rect();
		boolean scrollsAcross = scrolls(v, false);
		boolean scrollsDown = scrolls(v, true);
		if (!v.getGlobalVisibleRect(shown)) {
			if (scrollsAcross || scrollsDown) return null;
			shown.setEmpty();
		}
		boolean cutAcross = shown.width() < v.getWidth() - 2 && !scrollsAcross;
		boolean cutDown = shown.height() < v.getHeight() - 2 && !scrollsDown;
		if (cutAcross || cutDown) {
			return "lies at " + r.toShortString() + " and shows " + shown.width() + "x" + shown.height() + " of it in the " + root.getWidth() + "x" + root.getHeight() + " window";
		}
		if (v instanceof TextView && !(v instanceof android.widget.EditText) && ((TextView) v).getLayout() != null && ((TextView) v).getText().length() > 0) {
			TextView t = (TextView) v;
			android.text.Layout l = t.getLayout();
			int across = t.getWidth() - t.getTotalPaddingLeft() - t.getTotalPaddingRight();
			int down = t.getHeight() - t.getTotalPaddingTop() - t.getTotalPaddingBottom();
			for (int i = 0; i < l.getLineCount(); i++) {
				if (l.getLineMax(i) > across + 1 || l.getLineBottom(i) > down + 1) return "cuts its text \"" + t.getText() + "\"";
			}
		}
		if (!scrollsDown && !scrollsAcross) {
			View hit = hit(root, r.centerX(), r.centerY());
			if (hit != null && !related(hit, v)) return "is under " + name(hit) + " at " + r.centerX() + "," + r.centerY();
		}
		return null;
	}

	/** Taps the middle of the view as a finger does, through its window; fails when the tap reaches another view. */
	static void tap(View v) {
		View root = v.getRootView();
		String fault = fault(root, v);
		if (fault != null) throw new AssertionError(name(v) + " can't be tapped: " + fault);
		Rect r = bounds(v);
		View hit = hit(root, r.centerX(), r.centerY());
		if (hit == null || !related(hit, v)) throw new AssertionError(name(v) + " can't be tapped: the tap at " + r.centerX() + "," + r.centerY() + " goes to " + (hit == null ? "nothing" : name(hit)));
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0);
		root.dispatchTouchEvent(down);
		root.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	/** The view's place in its window. */
	static Rect bounds(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}

	/** Whether a part that the view lies in scrolls down (or across), so that it may lie beyond the window. */
	private static boolean scrolls(View v, boolean down) {
		for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
			View parent = (View) p.getParent();
			if (down && (parent.canScrollVertically(1) || parent.canScrollVertically(-1) || parent instanceof android.widget.ScrollView || parent instanceof AbsListView)) return true;
			if (!down && (parent.canScrollHorizontally(1) || parent.canScrollHorizontally(-1) || parent instanceof android.widget.HorizontalScrollView || parent instanceof android.support.v4.view.ViewPager)) return true;
		}
		return false;
	}

	/** A text view with a text or a hint to show. */
	private static boolean shows(View v) {
		return v instanceof TextView && (((TextView) v).length() > 0 || ((TextView) v).getHint() != null);
	}

	/** A list or pager that has rows or pages to show. */
	private static boolean filled(View v) {
		if (v instanceof android.widget.AdapterView) return ((android.widget.AdapterView<?>) v).getCount() > 0;
		if (v instanceof android.support.v7.widget.RecyclerView) return ((android.support.v7.widget.RecyclerView) v).getAdapter() != null && ((android.support.v7.widget.RecyclerView) v).getAdapter().getItemCount() > 0;
		return v instanceof android.support.v4.view.ViewPager && ((android.support.v4.view.ViewPager) v).getAdapter() != null && ((android.support.v4.view.ViewPager) v).getAdapter().getCount() > 0;
	}

	private static boolean insideList(View v) {
		for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
			if (p.getParent() instanceof AbsListView || p.getParent() instanceof android.support.v7.widget.RecyclerView) return true;
		}
		return false;
	}

	/** The view a touch at x, y goes to: the topmost shown one that takes touches, as ViewGroup dispatches them. */
	private static View hit(View v, int x, int y) {
		if (v.getVisibility() != View.VISIBLE || !bounds(v).contains(x, y)) return null;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View h = hit(g.getChildAt(i), x, y);
				if (h != null) return h;
			}
		}
		return v.isClickable() || v.isLongClickable() || v instanceof AbsListView || v instanceof TextView && ((TextView) v).isTextSelectable() || v.hasOnClickListeners() ? v : null;
	}

	private static boolean related(View a, View b) {
		for (View p = a; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) if (p == b) return true;
		for (View p = b; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) if (p == a) return true;
		return false;
	}

	static String name(View v) {
		String id = "";
		try {
			if (v.getId() != View.NO_ID) id = "#" + v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			id = "#" + v.getId();
		}
		return v.getClass().getSimpleName() + id;
	}

	/** Each shown view of the window: its name, place and size, and its text. */
	static String dump(View root) {
		StringBuilder sb = new StringBuilder();
		dump(root, "", sb);
		return sb.toString();
	}

	private static void dump(View v, String indent, StringBuilder sb) {
		if (v.getVisibility() == View.GONE) return;
		Rect r = bounds(v);
		sb.append(indent).append(name(v)).append(' ').append(r.left).append(',').append(r.top).append(' ')
				.append(v.getWidth()).append('x').append(v.getHeight());
		if (v.getVisibility() == View.INVISIBLE) sb.append(" invisible");
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" \"").append(((TextView) v).getText().toString().replace('\n', ' ')).append('"');
		sb.append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ", sb);
		}
	}

	/** With -Dscreens.dir, writes the window's picture (NAME.png) and views (NAME.txt) there. */
	static void shot(View root, String name) {
		String dir = System.getProperty("screens.dir");
		if (dir == null || root.getWidth() == 0 || root.getHeight() == 0) return;
		try {
			new File(dir).mkdirs();
			Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			FileOutputStream png = new FileOutputStream(new File(dir, name + ".png"));
			b.compress(Bitmap.CompressFormat.PNG, 100, png);
			png.close();
			FileOutputStream txt = new FileOutputStream(new File(dir, name + ".txt"));
			txt.write((dump(root) + "\nfaults:\n" + String.join("\n", faults(root)) + "\n").getBytes("UTF-8"));
			txt.close();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}

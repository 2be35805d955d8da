/*
 * Robolectric tests for annotating a chapter page of the water-cycle EPUB, opened as a student.
 * They cover selecting text to copy it or attach a memo, drawing with pen and marker and then
 * erasing, and recording and playing a voice note. Each test opens the book, jumps through the
 * drawer's contents to chapter 1 and waits for its page before acting. Many checks read the calls
 * the reader made into the page script, the page's DOM or the drawer rows, all through helpers
 * inherited from the base class. Stored memos, drawing files and recordings must survive
 * `reopen()`, and most tests check them again after it.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.htmlunit.html.DomNode;
import org.htmlunit.html.HtmlElement;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.util.VibeRecorderUtility;
import org.velvalio.vibereader.view.VibeCanvas;

/** J27: annotating an EPUB: highlight and memo, copy, Evernote, pen and marker drawings, eraser, voice notes. */
public class ReaderTestAnnotate extends ReaderTestBase {

	/**
	 * Walks a memo through its whole life: select text, copy it, save a memo, edit it, reopen the
	 * book, add a second memo and open both from the drawer's Notes tab.
	 */
	@Test
	public void selectedTextGetsAMemoThatIsKeptCopiedAndSentToEvernote() throws Exception {
		open(STUDENT, "learn123", "water-cycle.epub", waterCycle());
		pageLoaded(1);
		drawerTab(R.id.reader_ls_btn_toc);
		tapDrawerRow(0);
		// The argument matches the chapter's page count in the labels checked later: 4 for chapter
		// 1 and 3 for chapter 2.
		pageLoaded(4);
		// press and hold, then drag over the words
		touch(reader.findViewById(R.id.reader_canvas), MotionEvent.ACTION_DOWN, 40, 60);
		page().performLongClick();
		View layer = reader.findViewById(R.id.reader_canvas);
		touch(layer, MotionEvent.ACTION_DOWN, 40, 60);
		touch(layer, MotionEvent.ACTION_MOVE, 180, 30);
		touch(layer, MotionEvent.ACTION_UP, 180, 30);
		List<String> calls = scripts();
		// The x values 40 and 180 must reach the script unchanged, while the y values are only
		// checked to be signed integers.
		assertTrue(calls.toString(), calls.get(calls.size() - 1).matches("highlightText\\(40, -?\\d+, 180, -?\\d+\\)"));

		// the page marks the words under the finger and asks for the selection menu
		settle();
		assertEquals(Arrays.asList("sun", "warms", "the", "water"), marked("vibe-selected"));
		// The selection menu's text is its title and message joined by a newline.
		assertEquals(reader.getString(R.string.title_memo) + "\n" + reader.getString(R.string.msg_memo), latestDialogText());
		Dialog menu = latestDialog();
		assertEquals("Copy Add memo Cancel", textOf(menu.getWindow().getDecorView(), R.id.dialog_3_btn_left) + " "
				+ textOf(menu.getWindow().getDecorView(), R.id.dialog_3_btn_mid) + " " + textOf(menu.getWindow().getDecorView(), R.id.dialog_3_btn_right));
		menu.findViewById(R.id.dialog_3_btn_left).performClick();
		// Copy asks the page for the highlighted text, and the clipboard is read only after
		// `settle()` because the words come back from the script afterwards.
		assertEquals("getHighlightedText()", last());
		assertEquals("Copied to clipboard.", ShadowToast.getTextOfLatestToast());
		settle();
		ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("sun warms the water", clipboard.getText().toString());

		// The same menu dialog still serves Add memo after Copy, and the memo box opens empty.
		menu.findViewById(R.id.dialog_3_btn_mid).performClick();
		Dialog note = latestDialog();
		assertEquals("", ((EditText) note.findViewById(R.id.editTextNote)).getText().toString());
		((EditText) note.findViewById(R.id.editTextNote)).setText("Clouds are droplets");
		note.findViewById(R.id.saveNote).performClick();
		// Saving asks the page for the first selected word's id and closes both the memo and the
		// menu.
		assertTrue(scripts().contains("getVibeWordId()"));
		assertFalse(note.isShowing());
		assertFalse(menu.isShowing());
		Intent evernote = shadowOf(reader).getNextStartedActivity();
		// The create-note intent carries the memo as text and the book title as title. Its tag
		// list is the title, the app name and the chapter name with its three leading spaces.
		assertEquals("com.evernote.action.CREATE_NEW_NOTE", evernote.getAction());
		assertEquals("Clouds are droplets", evernote.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("[Science] The Water Cycle", evernote.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(Arrays.asList("[Science] The Water Cycle", "VIBE READER", "   Chapter 1: Evaporation"),
				evernote.getStringArrayListExtra("TAG_NAME_LIST"));
		// the page names the first selected word; the note is stored and marked there
		settle();
		// Word id "5" is the same word as element "vw5", which is clicked below to reopen the
		// memo.
		assertEquals("putNoteHighlight(\"5\", \"Clouds are droplets\")", last());
		assertEquals(Arrays.asList("sun"), marked("vibe-note"));

		// a tap on the mark opens the note; the edit is kept
		((HtmlElement) script().getElementById("vw5")).click();
		settle();
		note = latestDialog();
		assertEquals("Clouds are droplets", ((EditText) note.findViewById(R.id.editTextNote)).getText().toString());
		((EditText) note.findViewById(R.id.editTextNote)).setText("Clouds are tiny droplets");
		// With activity checking on, the create-note intent finds no handler, so saving shows a
		// toast instead. The edited memo is still stored.
		shadowOf(app).checkActivities(true);
		note.findViewById(R.id.saveNote).performClick();
		assertEquals("Evernote not found!", ShadowToast.getTextOfLatestToast());

		assertTrue(scripts().contains("putNoteHighlight(\"5\", \"Clouds are tiny droplets\")"));

		// After reopening, the stored memo is marked on its word again.
		reopen();
		pageLoaded(4);
		assertTrue("the stored note is marked again", scripts().contains("putNoteHighlight(\"5\", \"Clouds are tiny droplets\")"));
		assertEquals(Arrays.asList("sun"), marked("vibe-note"));

		// a second memo on page 2 of chapter 2; the drawer's Notes tab lists both and a row opens its note's page
		drawerTab(R.id.reader_ls_btn_toc);
		// Row 1 is chapter 2, and the right button then moves to its second page.
		tapDrawerRow(1);
		pageLoaded(3);
		click(reader, R.id.reader_right_btn);
		settle();
		layer = reader.findViewById(R.id.reader_canvas);
		touch(layer, MotionEvent.ACTION_DOWN, 40, 60);
		page().performLongClick();
		touch(layer, MotionEvent.ACTION_DOWN, 40, 60);
		touch(layer, MotionEvent.ACTION_MOVE, 180, 30);
		touch(layer, MotionEvent.ACTION_UP, 180, 30);
		settle();
		// The middle button is Add memo on the new selection menu.
		latestDialog().findViewById(R.id.dialog_3_btn_mid).performClick();
		note = latestDialog();
		((EditText) note.findViewById(R.id.editTextNote)).setText("Rain is precipitation");
		note.findViewById(R.id.saveNote).performClick();
		settle();
		drawerTab(R.id.reader_ls_btn_notes);
		assertEquals(reader.getString(R.string.drawer_note), textOf(reader.getDrawer(), R.id.txtTocTitle));
		// Each Notes row holds the chapter name, the page as "n of total", two tabs and the memo
		// text.
		assertEquals(Arrays.asList("   Chapter 1: Evaporation | 1 of 4 | \t\tClouds are tiny droplets",
				"   Chapter 2: Condensation and Rain | 2 of 3 | \t\tRain is precipitation"), drawerRows());
		tapDrawerRow(0);
		assertFalse(reader.getDrawer().isOpened());
		assertContains(pageHtml(), "<h1>Chapter 1: Evaporation</h1>");
		pageLoaded(4);
		assertEquals("   Chapter 1: Evaporation - 1 of 4", pageLabel());
		drawerTab(R.id.reader_ls_btn_notes);
		tapDrawerRow(1);
		assertContains(pageHtml(), "<h1>Chapter 2: Condensation and Rain</h1>");
		// The page label says "2 of 3", but the scroll position is 1, so positions count from
		// zero.
		assertContains(pageHtml(), "scrollToPos='1'");
		pageLoaded(3);
		// "   Chapter 1: Evaporation" fits whole at 25 characters, spaces included. Chapter 2's
		// name is cut to the same 25 characters and followed by "...".
		assertEquals("   Chapter 2: Condensatio... - 2 of 3", pageLabel());
	}

	/**
	 * Checks drawing mode: the buttons it swaps, its colour and size popups, how strokes are saved
	 * to a file, reloading them with the page, and erasing, which deletes the file.
	 */
	@Test
	public void penAndMarkerDrawingsAreSavedReloadedAndErased() throws Exception {
		open(STUDENT, "learn123", "water-cycle.epub", waterCycle());
		pageLoaded(1);
		drawerTab(R.id.reader_ls_btn_toc);
		tapDrawerRow(0);
		pageLoaded(4);
		ToggleButton mode = (ToggleButton) reader.findViewById(R.id.reader_btn_mode);
		// Entering drawing mode shows the eraser and hides the bookmark button.
		mode.performClick();
		assertEquals(View.VISIBLE, reader.findViewById(R.id.reader_btn_eraser).getVisibility());
		assertEquals(View.GONE, reader.findViewById(R.id.reader_btn_bookmark).getVisibility());
		popupItem(2).performClick();                          // red
		click(reader, R.id.reader_btn_pen_size);
		popupItem(2).performClick();                          // 9.0
		// The pen size is stored as the drawable id of the chosen size icon, not as a number.
		assertEquals(R.drawable.ic_pen_size_3, reader.getSharedPreferences("VibeReaderPreferences", 0).getInt("pen_size", 0));
		VibeCanvas canvas = reader.getCanvas();
		stroke(canvas, 50, 100, 120, 140);
		click(reader, R.id.reader_btn_marker);
		popupItem(1).performClick();                          // yellow
		stroke(canvas, 40, 220, 200, 220);
		// The pen and marker strokes give one path each.
		assertEquals(2, canvas.getPathsSize());
		mode.performClick();
		assertEquals(View.VISIBLE, reader.findViewById(R.id.reader_btn_bookmark).getVisibility());

		drawerTab(R.id.reader_ls_btn_drawings);
		assertEquals(reader.getString(R.string.drawer_drawing), textOf(reader.getDrawer(), R.id.txtTocTitle));
		assertEquals(Arrays.asList("   Chapter 1: Evaporation Page 1 of 4"), drawerRows());
		// One file is expected for the one drawn page.
		File[] saved = new File(VibeConstants.VIBE_READER_DRAWINGS_DIRECTORY).listFiles();
		assertEquals(1, saved.length);
		String paths = new String(Files.readAllBytes(saved[0].toPath()));
		// A saved path begins with START, then type 1 for pen or 2 for marker, the colour ordinal
		// and the start point. A pen path is followed by its size ordinal.
		assertTrue(paths, paths.startsWith("START 1 " + VibeCanvas.PenColor.RED.ordinal() + " 50 100 " + VibeCanvas.PenSize.SIZE_3.ordinal()));
		assertTrue(paths, paths.contains("START 2 " + VibeCanvas.MarkerColor.YELLOW.ordinal() + " 40 220"));

		reopen();
		pageLoaded(4);
		canvas = reader.getCanvas();
		assertEquals("the drawing comes back with its page", 2, canvas.getPathsSize());

		// the eraser wipes both strokes; leaving pen mode then removes the drawing
		ToggleButton again = (ToggleButton) reader.findViewById(R.id.reader_btn_mode);
		again.performClick();
		click(reader, R.id.reader_btn_eraser);
		// A single eraser stroke leaves no paths.
		stroke(canvas, 40, 120, 160, 220);
		assertEquals(0, canvas.getPathsSize());
		again.performClick();
		// Leaving drawing mode with no paths deletes the saved file, so the Drawings tab lists
		// nothing.
		assertEquals(0, new File(VibeConstants.VIBE_READER_DRAWINGS_DIRECTORY).listFiles().length);
		drawerTab(R.id.reader_ls_btn_drawings);
		assertEquals(Arrays.asList(), drawerRows());
	}

	/**
	 * Records a voice note on the chapter page and checks that a player appears for it, plays the
	 * file and keeps the note across a reopen.
	 */
	@Test
	public void aVoiceNoteIsRecordedForThePageAndPlaysBack() throws Exception {
		open(STUDENT, "learn123", "water-cycle.epub", waterCycle());
		pageLoaded(1);
		drawerTab(R.id.reader_ls_btn_toc);
		tapDrawerRow(0);
		pageLoaded(4);
		ToggleButton recorder = (ToggleButton) reader.findViewById(R.id.reader_btn_audio_recorder);
		ToggleButton player = (ToggleButton) reader.findViewById(R.id.reader_btn_audio_player);
		// The player stays invisible until the page has a recording.
		assertEquals(View.INVISIBLE, player.getVisibility());
		recorder.performClick();
		// The recorder lives in a static field, which the test reads by reflection.
		MediaRecorder mic = ReflectionHelpers.getStaticField(VibeRecorderUtility.class, "mRecorder");
		assertNotNull("recording", mic);
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(mic).getAudioSource());
		// the microphone fills the file the recorder was given
		File recording = new File(shadowOf(mic).getOutputPath());
		// The bytes are written before stopping, so the output file exists when the stop is
		// handled.
		Files.write(recording.toPath(), new byte[] { 0x23, 0x21, 0x41, 0x4d, 0x52, 0x0a });
		recorder.performClick();
		assertFalse(VibeRecorderUtility.isRecording());
		assertEquals("the page now has a voice note", View.VISIBLE, player.getVisibility());

		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every player reports a 2000 ms duration with no prepare delay. The create listener
		// collects each player built, so the test can inspect the one the app makes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
		player.performClick();
		assertEquals(DataSource.toDataSource(recording.getAbsolutePath()), shadowOf(players.get(0)).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		// The second click turns playback off again.
		player.performClick();

		drawerTab(R.id.reader_ls_btn_audio);
		// The Audio row is the chapter name followed by the recording's file name.
		assertEquals(Arrays.asList("   Chapter 1: Evaporation " + recording.getName()), drawerRows());
		reopen();
		pageLoaded(4);
		assertEquals("kept with the page", View.VISIBLE, reader.findViewById(R.id.reader_btn_audio_player).getVisibility());
		drawerTab(R.id.reader_ls_btn_audio);
		assertEquals(1, drawerRows().size());
	}

	// ------------------------------------------------------------ helpers

	/** The words of the page that carry the class. */
	private List<String> marked(String cssClass) {
		// Collects the text of each element with the class, in document order, from the page's
		// DOM.
		List<String> words = new ArrayList<String>();
		for (DomNode word : script().querySelectorAll("." + cssClass)) words.add(word.getTextContent());
		return words;
	}

	/**
	 * Returns the most recent call made into the page script. It throws if no call has been made.
	 */
	private String last() {
		List<String> calls = scripts();
		return calls.get(calls.size() - 1);
	}

	/** The item at index of the quick action popup shown last (pen colours, sizes, marker colours). */
	private View popupItem(int index) {
		// Fails the test unless a popup is showing, then returns its content view's child at the
		// index.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue("popup showing", popup != null && popup.isShowing());
		return ((ViewGroup) popup.getContentView()).getChildAt(index);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the meta state is 0, so every event is a
		// single pointer.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A finger drawn from (x1, y1) to (x2, y2) on the canvas in small steps. */
	private static void stroke(View canvas, float x1, float y1, float x2, float y2) {
		touch(canvas, MotionEvent.ACTION_DOWN, x1, y1);
		// The drag takes eight even steps, so from x 50 to 120 the first move lands at 58.75. Any
		// step that reaches the end point matches the final up event.
		for (int i = 1; i <= 8; i++) touch(canvas, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
		touch(canvas, MotionEvent.ACTION_UP, x2, y2);
	}

	@Test
	public void cancellingTheDeleteOfAVoiceNoteKeepsIt() throws Exception {
		open(STUDENT, "learn123", "water-cycle.epub", waterCycle());
		pageLoaded(1);
		drawerTab(R.id.reader_ls_btn_toc);
		tapDrawerRow(0);
		pageLoaded(4);
		ToggleButton recorder = (ToggleButton) reader.findViewById(R.id.reader_btn_audio_recorder);
		recorder.performClick();
		MediaRecorder mic = ReflectionHelpers.getStaticField(VibeRecorderUtility.class, "mRecorder");
		Files.write(new File(shadowOf(mic).getOutputPath()).toPath(), new byte[] { 0x23, 0x21, 0x41, 0x4d, 0x52, 0x0a });
		recorder.performClick();
		drawerTab(R.id.reader_ls_btn_audio);
		assertEquals(1, drawerRows().size());
		// a long press on the voice note asks before deleting it; the user cancels
		android.widget.ListView list = drawerList();
		View row = list.getAdapter().getView(0, null, list);
		// The row view comes from the adapter, and the long-click listener is called directly with
		// position 0 and its id.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, list.getAdapter().getItemId(0));
		settle();
		((android.app.AlertDialog) latestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		// Switching to another tab and back rebuilds the Audio list from what is stored.
		drawerTab(R.id.reader_ls_btn_toc);
		drawerTab(R.id.reader_ls_btn_audio);
		assertEquals("the voice note is still listed", 1, drawerRows().size());
	}
}

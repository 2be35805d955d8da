/*
 * Robolectric tests that open the water-cycle EPUB through ReaderTestBase and drive the reader as
 * a user would: swipes on the drawing layer, button clicks, drawer tabs and dialogs. The page is a
 * WebView whose HTML is also run by HtmlUnit, so a test can check the HTML loaded (pageHtml), the
 * scripts called (scripts, ran) and the DOM (script), as well as the label and scroll offset the
 * reader derives from what the page reports. pageLoaded is given the page count expected once a
 * chapter has loaded. settle runs the queued main-looper work after each action, before anything
 * is checked.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.ToggleButton;
import android.widget.VideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.htmlunit.html.DomNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.view.VibePageSlider;

/** J26: reading an EPUB textbook: paging, table of contents, drawer tabs, search, bookmarks, page settings, media. */
public class ReaderTest extends ReaderTestBase {

	/** The chapters' names as the page label shows them: indented one TOC level, cut at 25 characters. */
	private static final String CH1 = "   Chapter 1: Evaporation";
	/**
	 * "   Chapter 2: Condensatio" is 3 spaces plus 22 characters, which makes 25, so "..."
	 * follows. CH1 is exactly 25 characters and is shown whole.
	 */
	private static final String CH2 = "   Chapter 2: Condensatio...";

	/**
	 * Each chapter is laid out in columns one view wide. Page n of a chapter sits at scrollX (n-1)
	 * times the view width. Turning past either end of a chapter loads the chapter next to it.
	 */
	@Test
	public void swipesAndArrowsTurnPagesAcrossChaptersAndTheSliderJumps() throws Exception {
		openDownloaded();
		assertEquals("[Science] The Water Cycle", textOf(reader.getWindow().getDecorView(), R.id.reader_txt_title));
		pageLoaded(1);
		// A finger moving left (250 to 50) turns forward, here from the cover to chapter 1.
		swipe(250, 50);
		assertContains(pageHtml(), "<h1>Chapter 1: Evaporation</h1>");
		// the page's script lays the chapter out in columns as wide as the view and counts them
		pageLoaded(4);
		assertEquals(CH1 + " - 1 of 4", pageLabel());
		assertNotEquals("a book without printed pages has no go-to box", View.VISIBLE, reader.findViewById(R.id.reader_page_goto_text).getVisibility());
		// One column is one view width, so this width is the step every page turn must scroll by.
		int width = page().getWidth();

		swipe(250, 50);
		assertTrue(scripts().toString(), ran("scrollToRight(" + width + ")"));
		assertEquals("the page scrolled to its second column", width, page().getScrollX());
		assertEquals(CH1 + " - 2 of 4", pageLabel());
		swipe(250, 50);
		swipe(250, 50);
		assertEquals(CH1 + " - 4 of 4", pageLabel());
		swipe(250, 50);
		assertContains(pageHtml(), "<h1>Chapter 2: Condensation and Rain</h1>");
		pageLoaded(3);
		assertEquals(CH2 + " - 1 of 3", pageLabel());

		click(reader, R.id.reader_right_btn);
		settle();
		assertEquals(CH2 + " - 2 of 3", pageLabel());
		assertTrue(scripts().toString(), ran("scrollToRight(" + width + ")"));
		click(reader, R.id.reader_left_btn);
		settle();
		assertEquals(CH2 + " - 1 of 3", pageLabel());
		// Turning back from page 1 of chapter 2 loads chapter 1 at its end marker, so it shows
		// page 4 of 4 at scrollX 3 x width.
		swipe(50, 250);
		assertContains(pageHtml(), "<h1>Chapter 1: Evaporation</h1>");
		assertContains(pageHtml(), "scrollToId='VibePageEnd'");
		// the page goes to its end marker and tells the reader
		pageLoaded(4);
		assertEquals(CH1 + " - 4 of 4", pageLabel());
		assertEquals(3 * width, page().getScrollX());

		// a tap shows the page slider (the cover and two chapters); sliding to the last step and letting go opens chapter 2
		swipe(150, 150);
		VibePageSlider slider = (VibePageSlider) reader.findViewById(R.id.reader_page_slider);
		assertEquals(View.VISIBLE, slider.getVisibility());
		assertEquals(2, slider.getMax());
		slider.setProgress(2);
		// Moving the slider only changes the label. The chapter loads when tracking stops.
		assertEquals(CH2, pageLabel());
		slider.onStopTrackingTouch(slider);
		assertContains(pageHtml(), "<h1>Chapter 2: Condensation and Rain</h1>");
	}

	@Test
	public void aCjkBookTurnsOnePageAtATime() throws Exception {
		byte[] book = waterCycle();
		open(STUDENT, "learn123", "water-cycle.epub", withEntries(book, "OEBPS/content.opf",
				entry(book, "OEBPS/content.opf").replace(" </metadata>", "  <cjk>true</cjk>\n </metadata>")));
		pageLoaded(1);
		// in a CJK book a finger moving right turns forward
		swipe(50, 250);
		pageLoaded(1);
		// a device lays the chapter's cells out in four columns and the page reports them (HtmlUnit lays out no table)
		vrjs().setOffset(3 * page().getWidth());
		settle();
		assertEquals(CH1 + " - 1 of 4", pageLabel());
		click(reader, R.id.reader_right_btn);
		settle();
		assertEquals(CH1 + " - 2 of 4", pageLabel());
		// In a CJK book a finger moving right turns forward, so this swipe goes from page 2 to
		// page 3.
		swipe(50, 250);
		assertEquals(CH1 + " - 3 of 4", pageLabel());
	}

	/**
	 * The cover takes no bookmark, while a chapter page does, and a second click removes it.
	 * Bookmarks are listed as the chapter title plus the page, open on that page, and are still
	 * there (or still gone) after the reader is reopened.
	 */
	@Test
	public void tocAndBookmarksInTheDrawerAndTheReaderReopensWhereItWasLeft() throws Exception {
		open(STUDENT, "learn123", "water-cycle.epub", waterCycle());
		pageLoaded(1);
		click(reader, R.id.reader_btn_bookmark);
		assertFalse("the cover takes no bookmark", reader.findViewById(R.id.reader_btn_bookmark).isSelected());
		swipe(250, 50);
		pageLoaded(4);
		assertEquals(CH1 + " - 1 of 4", pageLabel());
		click(reader, R.id.reader_btn_bookmark);
		assertTrue("the first chapter takes one", reader.findViewById(R.id.reader_btn_bookmark).isSelected());
		click(reader, R.id.reader_btn_bookmark);                 // and gives it up again

		drawerTab(R.id.reader_ls_btn_toc);
		assertEquals(reader.getString(R.string.drawer_toc), textOf(reader.getDrawer(), R.id.txtTocTitle));
		// The TOC rows show full titles. Only the page label cuts them at 25 characters.
		assertEquals(Arrays.asList("   Chapter 1: Evaporation", "   Chapter 2: Condensation and Rain"), drawerRows());
		tapDrawerRow(1);
		assertContains(pageHtml(), "<h1>Chapter 2: Condensation and Rain</h1>");
		assertFalse(reader.getDrawer().isOpened());
		pageLoaded(3);
		click(reader, R.id.reader_right_btn);
		settle();
		click(reader, R.id.reader_btn_bookmark);
		assertTrue(reader.findViewById(R.id.reader_btn_bookmark).isSelected());

		drawerTab(R.id.reader_ls_btn_toc);
		tapDrawerRow(0);
		pageLoaded(4);
		assertFalse(reader.findViewById(R.id.reader_btn_bookmark).isSelected());
		drawerTab(R.id.reader_ls_btn_bookmarks);
		assertEquals(reader.getString(R.string.drawer_bookmarks), textOf(reader.getDrawer(), R.id.txtTocTitle));
		assertEquals(Arrays.asList("   Chapter 2: Condensation and Rain Page 2 of 3"), drawerRows());
		tapDrawerRow(0);
		assertContains(pageHtml(), "<h1>Chapter 2: Condensation and Rain</h1>");
		// Page 2 of 3 is sent to the page as the zero-based column 1, so it shows at scrollX one
		// width.
		assertContains(pageHtml(), "scrollToPos='1'");
		// the page goes to that page and tells the reader
		pageLoaded(3);
		assertEquals(CH2 + " - 2 of 3", pageLabel());
		assertEquals(page().getWidth(), page().getScrollX());
		assertTrue("the bookmarked page shows its bookmark", reader.findViewById(R.id.reader_btn_bookmark).isSelected());

		// Back closes the drawer first, then the reader; it opens again on that page, with its bookmark
		drawerTab(R.id.reader_ls_btn_bookmarks);
		// With the drawer open, Back only closes the drawer, so the reader keeps running.
		click(reader, R.id.reader_btn_back);
		settle();
		assertFalse(reader.getDrawer().isOpened());
		assertFalse(reader.isFinishing());
		reopen();
		assertContains(pageHtml(), "<h1>Chapter 2: Condensation and Rain</h1>");
		assertContains(pageHtml(), "scrollToPos='1'");
		pageLoaded(3);
		assertEquals(CH2 + " - 2 of 3", pageLabel());
		assertTrue(reader.findViewById(R.id.reader_btn_bookmark).isSelected());
		drawerTab(R.id.reader_ls_btn_bookmarks);
		assertEquals(Arrays.asList("   Chapter 2: Condensation and Rain Page 2 of 3"), drawerRows());

		// taken off, it stays off
		click(reader, R.id.reader_btn_back);
		settle();
		click(reader, R.id.reader_btn_bookmark);
		assertFalse(reader.findViewById(R.id.reader_btn_bookmark).isSelected());
		reopen();
		pageLoaded(3);
		drawerTab(R.id.reader_ls_btn_bookmarks);
		// After reopening, the list is empty, which shows the removal was saved.
		assertEquals(Arrays.asList(), drawerRows());
	}

	/**
	 * The figure, media, encyclopedia and exercise tabs each list one entry in chapter 2 after the
	 * reader has seen it. A tap on any entry reopens chapter 2 at that entry's position, while the
	 * notes tab stays empty.
	 */
	@Test
	public void figuresMediaEncyclopediaAndExercisesTabsLeadToTheirPages() throws Exception {
		// chapter 2 with a figure and a video, which its page's script reports
		byte[] book = waterCycle();
		// Puts a figure and a video into chapter 2 just before its exercise div. withEntries then
		// replaces the chapter and adds the video file to the book.
		String chapter2 = entry(book, "OEBPS/chapter2.xhtml").replace("  <div class=\"exercise\"",
				"  <figure id=\"fig1\"><img src=\"images/cover.png\" alt=\"\"/><figcaption>Figure 1: Clouds form</figcaption></figure>\n"
				+ "  <video id=\"vid1\" src=\"video/rain.mp4\" title=\"Rain over the hills\"></video>\n  <div class=\"exercise\"");
		open(STUDENT, "learn123", "water-cycle.epub", withEntries(book, "OEBPS/chapter2.xhtml", chapter2, "OEBPS/video/rain.mp4", "rain film"));
		pageLoaded(1);
		drawerTab(R.id.reader_ls_btn_toc);
		tapDrawerRow(1);
		pageLoaded(3);
		// the book's encyclopedia entries are reported by its own scripts
		vrjs().getJsonResponse("EncyclopedicEntries:{\"results\":[{\"filename\":\"chapter2.xhtml\",\"text\":\"Precipitation\",\"page\":\"1\"}]}");
		drawerTab(R.id.reader_ls_btn_toc);
		// Going back to chapter 1 means each tap below has to reopen chapter 2.
		tapDrawerRow(0);
		pageLoaded(4);

		drawerTab(R.id.reader_ls_btn_figure);
		assertEquals(reader.getString(R.string.drawer_figures), textOf(reader.getDrawer(), R.id.txtTocTitle));
		assertEquals(Arrays.asList("Figure 1: Clouds form"), drawerRows());
		tapDrawerRow(0);
		assertContains(pageHtml(), "<h1>Chapter 2: Condensation and Rain</h1>");
		assertContains(pageHtml(), "scrollToPos='0'");

		drawerTab(R.id.reader_ls_btn_media);
		assertEquals(Arrays.asList("Rain over the hills"), drawerRows());
		tapDrawerRow(0);
		assertContains(pageHtml(), "scrollToPos='0'");

		drawerTab(R.id.reader_ls_btn_encyclopedia);
		assertEquals(Arrays.asList("Precipitation"), drawerRows());
		tapDrawerRow(0);
		// The entry's page value "1" arrives at the page as scrollToPos='1'.
		assertContains(pageHtml(), "scrollToPos='1'");
		drawerTab(R.id.reader_ls_btn_notes);
		assertEquals(reader.getString(R.string.drawer_note), textOf(reader.getDrawer(), R.id.txtTocTitle));
		assertEquals(Arrays.asList(), drawerRows());
		drawerTab(R.id.reader_ls_btn_exercises);
		assertEquals(reader.getString(R.string.drawer_exercise), textOf(reader.getDrawer(), R.id.txtTocTitle));
		assertEquals(1, drawerRows().size());
		assertContains(drawerRows().get(0), "Exercise 1");
		// The one exercise div gives one row, showing its number and its two items.
		assertContains(drawerRows().get(0), "Items : 2");
		drawerTab(R.id.reader_ls_btn_toc);
		tapDrawerRow(0);
		drawerTab(R.id.reader_ls_btn_exercises);
		tapDrawerRow(0);
		assertContains(pageHtml(), "<h1>Chapter 2: Condensation and Rain</h1>");
		// An exercise opens at its element id rather than at a column position.
		assertContains(pageHtml(), "scrollToId='exer1'");
	}

	/**
	 * Searching with an empty box only gives a toast. With a word, it clears old marks, marks
	 * every match in the chapter and lists them under it. A word the chapter lacks gives a toast,
	 * no marks and no rows.
	 */
	@Test
	public void searchOpensTheChapterAndMarksTheWord() throws Exception {
		open(STUDENT, "learn123", "water-cycle.epub", waterCycle());
		pageLoaded(1);
		swipe(250, 50);
		pageLoaded(4);
		click(reader, R.id.reader_btn_searchBook);
		settle();
		SlidingDrawer drawer = (SlidingDrawer) reader.findViewById(R.id.reader_search_result_drawer);
		assertTrue(drawer.isOpened());
		ExpandableListView chapters = (ExpandableListView) reader.findViewById(R.id.reader_search_result_expandableList);
		// One group for each of the two chapters.
		assertEquals(2, chapters.getExpandableListAdapter().getGroupCount());

		tapGroup(chapters, 1);
		// With no search text, the tap only shows a toast, so chapter 1 stays loaded.
		assertEquals("Please add search value!", ShadowToast.getTextOfLatestToast());
		assertContains(pageHtml(), "<h1>Chapter 1: Evaporation</h1>");
		// the tapped chapter opens and the others fold, in any order
		assertTrue(chapters.isGroupExpanded(1));
		assertFalse(chapters.isGroupExpanded(0));
		tapGroup(chapters, 0);
		tapGroup(chapters, 1);
		assertTrue(chapters.isGroupExpanded(1));
		assertFalse(chapters.isGroupExpanded(0));

		type(reader, R.id.reader_search_editText, "vapour");
		tapGroup(chapters, 1);
		assertContains(pageHtml(), "<h1>Chapter 2: Condensation and Rain</h1>");
		List<String> calls = scripts();
		assertEquals("findWord('vapour')", calls.get(calls.size() - 1));
		// Old marks are removed before the new search, so marks never pile up across searches.
		assertEquals("removeHighlight()", calls.get(calls.size() - 2));
		// the page marks the word where it stands, three times, and shows the column of the first
		assertEquals(Arrays.asList("vapour", "vapour", "vapour"), searchMarks());
		// The first match lies in the second column, so the page scrolls one width.
		assertEquals(page().getWidth(), page().getScrollX());

		// the drawer, opened again, lists the places under the chapter; a tap on one shows its page
		click(reader, R.id.reader_btn_searchBook);
		settle();
		assertTrue(drawer.isOpened());
		assertEquals(0, chapters.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(3, chapters.getExpandableListAdapter().getChildrenCount(1));
		// Turns child 2 of group 1 into the flat list position that performItemClick expects.
		int hit = chapters.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2));
		View row = chapters.getExpandableListAdapter().getChildView(1, 2, true, null, chapters);
		assertContains(textOf(row, R.id.reader_result_webview), "vapour");
		chapters.performItemClick(row, hit, chapters.getItemIdAtPosition(hit));
		settle();
		calls = scripts();
		assertTrue(calls.toString(), calls.get(calls.size() - 1).startsWith("scrollToPage("));
		assertFalse(drawer.isOpened());

		// a word the chapter does not hold
		click(reader, R.id.reader_btn_searchBook);
		settle();
		type(reader, R.id.reader_search_editText, "glacier");
		tapGroup(chapters, 1);
		assertEquals("The word \"glacier\" was not found!", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(), searchMarks());
		assertEquals(0, chapters.getExpandableListAdapter().getChildrenCount(1));

		// the drawer's search button is held off while a search runs and given back after it
		reader.disableSearchButton();
		assertFalse(reader.findViewById(R.id.reader_search_btn).isEnabled());
		reader.enableSearchButton();
		assertTrue(reader.findViewById(R.id.reader_search_btn).isEnabled());
	}

	/** The words the page's search marked. */
	private List<String> searchMarks() {
		List<String> marks = new ArrayList<String>();
		for (DomNode mark : script().querySelectorAll("mark.vibe-search")) marks.add(mark.getTextContent());
		return marks;
	}

	/**
	 * The page settings dialog applies size, style, background and brightness as they are changed.
	 * The positive button saves them and reloads the page, while Cancel puts back the last saved
	 * values.
	 */
	@Test
	public void pageSettingsChangeSizeStyleBackgroundAndBrightnessAndCancelKeepsTheSaved() throws Exception {
		open(STUDENT, "learn123", "water-cycle.epub", waterCycle());
		pageLoaded(1);
		click(reader, R.id.reader_btn_font_resize);
		settle();
		Dialog settings = latestDialog();
		((SeekBar) settings.findViewById(R.id.sb_font_size)).setProgress(50);
		// The text zoom is the slider value plus FONT_OFFSET; here that is 50 + FONT_OFFSET.
		assertEquals(50 + VibeConstants.FONT_OFFSET, page().getSettings().getTextZoom());
		settings.findViewById(R.id.btn_font_style_serif).performClick();
		assertTrue(((CheckBox) settings.findViewById(R.id.cb_font_style_serif)).isChecked());
		settings.findViewById(R.id.tb_sepia).performClick();
		((SeekBar) settings.findViewById(R.id.sb_brightness)).setProgress(200);
		assertEquals(200, Settings.System.getInt(reader.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		// The brightness slider writes 200 to the system setting and 200/255, about 0.784, to the
		// window.
		assertEquals(200 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		settings.findViewById(R.id.dialog_btn_positive).performClick();
		settle();
		assertFalse(settings.isShowing());
		assertContains(pageHtml(), "<body style=\"font-weight:normal; font-family:serif;; color:black; background-color:#E8C782; \">");
		assertEquals(reader.getResources().getColor(R.color.textbook_sepia),
				((ColorDrawable) reader.findViewById(R.id.mainReaderLayout).getBackground()).getColor());

		// night and a smaller size, then Cancel: the saved settings come back
		pageLoaded(1);
		click(reader, R.id.reader_btn_font_resize);
		settle();
		settings = latestDialog();
		assertTrue(((CheckBox) settings.findViewById(R.id.cb_font_style_serif)).isChecked());
		assertTrue(((ToggleButton) settings.findViewById(R.id.tb_sepia)).isChecked());
		assertEquals(50, ((SeekBar) settings.findViewById(R.id.sb_font_size)).getProgress());
		settings.findViewById(R.id.tb_night).performClick();
		((SeekBar) settings.findViewById(R.id.sb_font_size)).setProgress(10);
		settings.findViewById(R.id.dialog_btn_negative).performClick();
		settle();
		// After Cancel, the zoom, page style and background match what was saved before the night
		// and size changes.
		assertEquals(50 + VibeConstants.FONT_OFFSET, page().getSettings().getTextZoom());
		assertContains(pageHtml(), "background-color:#E8C782");
		assertEquals(reader.getResources().getColor(R.color.textbook_sepia),
				((ColorDrawable) reader.findViewById(R.id.mainReaderLayout).getBackground()).getColor());
	}

	/**
	 * A double tap on an image other than the cover opens a preview, and the page's audio and
	 * video requests play through the reader.
	 */
	@Test
	public void doubleTapPreviewsAnImageAndThePageCanPlayItsAudioAndVideo() throws Exception {
		byte[] sound = "ID3 rain sound".getBytes(StandardCharsets.US_ASCII);
		open(STUDENT, "learn123", "water-cycle.epub", withEntries(waterCycle(), "OEBPS/audio/rain.mp3", sound));
		pageLoaded(1);
		// The URLs of the hit-test results are built on the page's base URL, so the reader can
		// tell which image was tapped.
		String base = shadowOf(page()).getLastLoadDataWithBaseURL().baseUrl;

		shadowOf(page()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, base + "images/cover.png"));
		// Two taps in a row make the double tap. On the cover image, no preview appears.
		swipe(150, 150);
		swipe(150, 150);
		assertEquals("the cover is not previewed", View.GONE, reader.findViewById(R.id.reader_popupWebView).getVisibility());
		shadowOf(page()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, base + "images/clouds.png"));
		swipe(150, 150);
		swipe(150, 150);
		WebView preview = (WebView) reader.findViewById(R.id.reader_popupWebView);
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertContains(shadowOf(preview).getLastLoadDataWithBaseURL().data, "<img src=\"" + base + "images/clouds.png\">");
		click(reader, R.id.reader_popupWebView_close);
		assertEquals(View.GONE, preview.getVisibility());

		// the page's audio button raises an alert, which the reader takes as an order to play
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Gives every source a 3000 ms length, so players can be prepared and started, and
		// collects each player the reader creates.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		JsResult result = new JsResult(r -> { });
		// The alert text names the audio path relative to the OEBPS folder. The reader extracts
		// that file into its cache and plays it with one player.
		shadowOf(page()).getWebChromeClient().onJsAlert(page(), base, "play_audio:audio/rain.mp3", result);
		File extracted = new File(VibeConstants.VIBE_READER_CACHE_DIRECTORY, "OEBPS/audio/rain.mp3");
		assertArrayEquals(sound, Files.readAllBytes(extracted.toPath()));
		assertEquals(1, players.size());
		assertEquals(DataSource.toDataSource(extracted.getAbsolutePath()), shadowOf(players.get(0)).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

		// a video tapped in the page plays over it until Back
		vrjs().startVideoViewDialog("video/rain.mp4");
		settle();
		VideoView video = (VideoView) reader.findViewById(R.id.reader_video_view);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(base + "video/rain.mp4", shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		// Back hides the video but leaves the reader open.
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, video.getVisibility());
		assertFalse(reader.isFinishing());
	}

	/** A tap on a chapter row of the search drawer, through the list's own click handling. */
	private void tapGroup(ExpandableListView list, int group) {
		// Builds the group row with its current expanded state, then clicks it at the flat
		// position the list gives that group.
		View row = list.getExpandableListAdapter().getGroupView(group, list.isGroupExpanded(group), null, list);
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		list.performItemClick(row, position, list.getExpandableListAdapter().getGroupId(group));
		settle();
	}

	/** A finger down at fromX and up at toX on the page (over the drawing layer, which hands it on). */
	private void swipe(float fromX, float toX) {
		View layer = reader.findViewById(R.id.reader_canvas);
		// Both events share one down time, and the up comes 300 ms later at a fixed y of 200.
		// Equal x values make a tap instead of a swipe.
		long t = SystemClock.uptimeMillis();
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, toX, 200, 0));
		settle();
	}
}

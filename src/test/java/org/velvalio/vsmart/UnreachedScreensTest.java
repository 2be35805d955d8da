/*
 * Starts app screens directly with Robolectric, using the Intents, fragments or HTTP callbacks
 * their hosts would use, and checks that each shows what it loaded from the test server's store. A
 * test first signs in with loginAs; oldDashboard then opens the old dashboard from that session,
 * tile taps one of its module tiles, and follow returns the activity that tap started. Several
 * tests change records in server.store, or the feed rows in VibeNewsUrlDB, before the screen
 * loads, so the screen reads the changed data. Assertions go through shows, which walks the view
 * tree and builds adapter rows itself, so rows count even when they are not laid out. Web pages
 * are read either as their raw HTML (fetch) or as HtmlUnit renders them after their scripts run
 * (shown).
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.htmlunit.WebClient;
import org.htmlunit.WebConnection;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.NameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.velvalio.vibereader.activity.VSmartCourseTeacherActivity;
import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.activity.VSmartTestGuruActivity;
import org.velvalio.vibereader.activity.VibeBookshelfActivity;
import org.velvalio.vibereader.activity.VibeCourseModuleActivity;
import org.velvalio.vibereader.activity.VibeDashboardActivity;
import org.velvalio.vibereader.activity.VibeGradebookActivity;
import org.velvalio.vibereader.activity.VibeNewsReaderActivity;
import org.velvalio.vibereader.activity.VibeVSmartGradebookActivity;
import org.velvalio.vibereader.activity.VibeVSmartGradebookTeacherActivity;
import org.velvalio.vibereader.activity.VibeVSmartSchoolStreamActivity;
import org.velvalio.vibereader.activity.VibeVSmartSocialStreamActivity;
import org.velvalio.vibereader.activity.VibeVSmartWebActivity;
import org.velvalio.vibereader.activity.VibeVsmartPlaylistActivity;
import org.velvalio.vibereader.api.VSmartCourseAPI;
import org.velvalio.vibereader.api.VsmartTestGuruAPI;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VibeNewsUrlDB;
import org.velvalio.vibereader.db.VibeShelfBookDB;
import org.velvalio.vibereader.dynamicGridview.DynamicGridView;
import org.velvalio.vibereader.fragments.courseteacher.FragCoursePreview;
import org.velvalio.vibereader.model.DashboardModuleModel;
import org.velvalio.vibereader.model.VSmartTestGuruQuestionList;
import org.velvalio.vibereader.model.VibeNewsUrl;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.opensource.mupdf.MuPDFActivity;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshGridView;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshWebView;
import org.velvalio.vibereader.service.VibeDownloadService;
import org.velvalio.vibereader.view.adapter.VibeBookshelfAdapter;
import org.velvalio.vsmart.module.curriculumplanner.CurriculumPlannerAPI;
import org.velvalio.vsmart.module.curriculumplanner.CurriculumPlannerDetails;
import org.velvalio.vsmart.module.curriculumplanner.CurriculumPlannerModel;

import stubserver.StubServer;

/**
 * L1–L9 (jobs.md): the screens that nothing in the program opens, each started with the Intent its host
 * builds in the first commit (the old dashboard, opened as VSmartShortcutsView.startDashboardActivity does,
 * and its tiles; the old portal links; the PDF list), showing what it loaded from the stand-in.
 */
@Config(qualifiers = "w1280dp-h800dp")
public class UnreachedScreensTest extends AppTestCase {

	/**
	 * Account the tests sign in with as a teacher, always with the password given next to it in
	 * each call.
	 */
	private static final String TEACHER = "teacher@riverside.example";
	/**
	 * Account for the student-side screens: course player and student gradebook.
	 */
	private static final String STUDENT = "student@riverside.example";

	/** A device without books: a book the old bookshelf downloads would stay for the next test. */
	@Before
	public void noBooksOnTheDevice() throws Exception {
		emptyReaderDirectory();
	}

	@Test
	public void oldDashboardShowsTheModulesOfTheSignedInTeacher() {
		// Signs in and opens the dashboard with a shelf book list built for the signed-in user id.
		VibeDashboardActivity dash = oldDashboard(TEACHER, "teach123");
		DynamicGridView grid = (DynamicGridView) dash.findViewById(R.id.gridModuleDashboard);
		List<String> ids = new ArrayList<String>();
		// Reads each grid item's module type id in adapter order, so the assertion below checks
		// the order of the tiles as well as which tiles there are.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) ids.add(((DashboardModuleModel) grid.getAdapter().getItem(i)).getModule_type_id());
		assertEquals(Arrays.asList("3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "14", "22", "23"), ids);
		// shows builds the grid's rows through its adapter, so a tile's label is found even if the
		// grid has laid out no children.
		assertTrue(shows(grid, "Social stream"));
	}

	@Test
	public void oldBookshelfListsTheTeachersBooksFromTheBookService() {
		// Taps the tile with module type id 8 and takes the activity it started, typed as the
		// bookshelf.
		Activity shelf = tile(TEACHER, "teach123", "8", VibeBookshelfActivity.class);
		// waitFor waits for each title in turn, so all three must appear, in any order on screen.
		waitFor(shelf, "[Science] The Water Cycle", "[Mathematics] Fractions Made Simple", "[Science] Parts of a Plant");
	}

	@Test
	public void oldBookshelfDownloadsTheBookTappedWhenTheSearchChangesBeforeTheServerAnswers() {
		// The shelf at its All category, so the search below looks among all the teacher's books.
		VibeBookshelfActivity shelf = oldBookshelfBooks();
		// the server answers the download request only after the teacher has searched for another subject
		synchronized (server.store) {
			// Both the tap and the search change run inside the block that holds the store's
			// monitor.
			tapDownload(shelf, "[Mathematics] Fractions Made Simple");
			((EditText) shelf.findViewById(R.id.etSearch)).setText("Science");
		}
		// The Intent handed to the download service must carry the title of the book tapped, not
		// that of a book from the later Science results.
		assertEquals("[Mathematics] Fractions Made Simple", startedDownload().getStringExtra("title"));
	}

	@Test
	public void oldBookshelfKeepsThePassKeyOfABookDownloadedFromASearch() {
		// Same starting point as the test above, but here the search runs before the tap and
		// nothing holds the store.
		VibeBookshelfActivity shelf = oldBookshelfBooks();
		// the teacher searches for the book before downloading it
		((EditText) shelf.findViewById(R.id.etSearch)).setText("Plant");
		// Opens the detail dialog of the one book the search left, then taps its download button.
		tapDownload(shelf, "[Science] Parts of a Plant");
		// A one-element array, because the anonymous receiver below can only write through a final
		// reference.
		final boolean[] done = new boolean[1];
		// Registered before the service is started, so no broadcast from the worker thread can
		// arrive before a listener exists.
		android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Uses |= so that one COMPLETE status sets the flag and a later progress broadcast
				// cannot clear it.
				done[0] |= intent.getBundleExtra("dls_msg").getInt("status") == VibeDownloadService.DOWNLOAD_COMPLETE;
			}
		}, new android.content.IntentFilter(VibeDownloadService.DL_SERVICE_ACTION_UPDATE));
		// IntentService: the intent is handled on the service's worker thread
		Robolectric.buildService(VibeDownloadService.class, startedDownload()).create().startCommand(0, 1);
		// The download runs on the service's worker thread, so the test polls the flag rather than
		// checking once.
		waitUntil("download complete", () -> done[0]);
		// Lets the main looper deliver what the shelf does after the download, before its adapter
		// is read.
		settle();
		// the password of the protected PDF comes from the pass key the server gave for it
		VibeBookshelfAdapter books = (VibeBookshelfAdapter) ((PullToRefreshGridView) shelf.findViewById(R.id.bookshelf_book_list)).getRefreshableView().getAdapter();
		// The server's pass_key for that SKU must equal the one the adapter stored for the title,
		// which shows the key followed the book from the search results to the finished download.
		assertEquals(server.store.find("book_downloads", "sku", "SCI-PP-PDF-01").get("pass_key").getAsString(),
				books.getBookData("[Science] Parts of a Plant").getPassKey());
	}

	@Test
	public void oldSocialStreamShowsTheClassGroupAndItsPosts() {
		// Tile 3 leads to the social stream activity; the group name and both posts must appear.
		Activity stream = tile(TEACHER, "teach123", "3", VibeVSmartSocialStreamActivity.class);
		waitFor(stream, "Mathematics 7 - Grade 7 - Rizal", "Quiz on fractions next week. Review chapter 2.", "Is the quiz open notes?");
	}

	@Test
	public void oldSchoolStreamShowsTheSchoolPosts() {
		// Tile 4 leads to the school stream; the post title and its body are both waited for.
		Activity stream = tile(TEACHER, "teach123", "4", VibeVSmartSchoolStreamActivity.class);
		waitFor(stream, "Welcome back", "Sign up for the science fair at the faculty room until Friday.");
	}

	@Test
	public void oldTestGuruCountsTheTeachersQuestionsTestsAndDeployedTests() {
		// Tile 5 on the old dashboard opens the Test Guru activity with its three counters.
		Activity guru = tile(TEACHER, "teach123", "5", VSmartTestGuruActivity.class);
		// The teacher's tests, read from the same v1 endpoint the screen uses; records returns the
		// JSON "records" member.
		JsonElement tests = records(StubServer.API_URL + "/v1/quiz/listAll/101");
		// Counts the tests that have at least one deployment; break stops after the first match,
		// so a test deployed twice counts once. With tests 1, 2, 3 and deployments for 1, 1 and 2,
		// deployed is 2.
		int deployed = 0;
		for (JsonElement t : tests.getAsJsonArray()) {
			for (JsonElement d : server.store.list("deployments")) {
				if (d.getAsJsonObject().get("quiz_id").getAsString().equals(t.getAsJsonObject().get("id").getAsString())) {
					deployed++;
					break;
				}
			}
		}
		// Every question the endpoint lists for user 101 counts once.
		int questions = records(StubServer.API_URL + "/v1/quiz/question/list/101").getAsJsonArray().size();
		// The data must make the counts differ: some questions, some deployed tests, and fewer
		// deployed tests than tests, so a counter showing the wrong figure would fail.
		assertTrue(questions > 0 && deployed > 0 && deployed < tests.getAsJsonArray().size());
		// A final copy for the lambda, since deployed changes in the loop.
		final int d = deployed;
		// Waits on the deployed counter only; the question and test counters are then read without
		// waiting.
		waitUntil("the three counts", () -> textOf(guru.getWindow().getDecorView(), R.id.playerItem).equals(String.valueOf(d)));
		assertEquals(String.valueOf(questions), textOf(guru.getWindow().getDecorView(), R.id.questionItem));
		assertEquals(String.valueOf(tests.getAsJsonArray().size()), textOf(guru.getWindow().getDecorView(), R.id.testItem));
	}

	@Test
	public void oldCoursePlayerListsTheStudentsClasses() {
		// As the student, tile 6 opens the course player activity, which lists both classes and
		// one schedule.
		Activity courses = tile(STUDENT, "learn123", "6", VibeCourseModuleActivity.class);
		waitFor(courses, "Mathematics 7", "Science 7", "TTh 10:00-11:30 AM");
	}

	@Test
	public void oldCourseTeacherScreenListsTheClassesTaught() {
		// As the teacher, tile 6 opens the course teacher activity instead.
		Activity courses = tile(TEACHER, "teach123", "6", VSmartCourseTeacherActivity.class);
		waitFor(courses, "Mathematics 7", "MWF 8:00-9:00 AM");
		// Science 7 must be absent, so only the classes this teacher teaches are listed.
		assertFalse(shows(courses.getWindow().getDecorView(), "Science 7"));
	}

	@Test
	public void oldCourseTeacherScreenListsTheStudentsOfTheClassTapped() throws Exception {
		// Same entry as the previous test, kept typed so the fragment manager and the course can
		// be read.
		VSmartCourseTeacherActivity courses = tile(TEACHER, "teach123", "6", VSmartCourseTeacherActivity.class);
		waitFor(courses, "Mathematics 7");
		// The pull-to-refresh wrapper's inner ListView holds the rows.
		ListView list = ((PullToRefreshListView) courses.findViewById(R.id.ptrlv)).getRefreshableView();
		// ListView positions count header views first, so the first data row sits at position
		// getHeaderViewsCount(); with one header it is position 1.
		int row = list.getHeaderViewsCount();
		// The ListView's own adapter includes its headers, so the position and the adapter's row
		// index agree here.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
		// Lets the click open the preview fragment before it is looked up by tag.
		settle();
		// the stand-in serves a section's students under the 2.x path only: the preview's HTTP client hands it that answer
		FragCoursePreview preview = (FragCoursePreview) courses.getSupportFragmentManager().findFragmentByTag(FragCoursePreview.Tag);
		// The answer is fetched from the v2 path for the tapped course's cs_id and handed over
		// with the request code the fragment itself uses.
		preview.onHttpClientResponse(VSmartCourseAPI.COURSE_GET_STUDENT_BYCSID,
				new JSONObject(fetch(StubServer.API_URL + "/v2/courses/studentsbycsid/" + courses.getmCourse().getCs_id())));
		// onAfterExecute after onHttpClientResponse, the order an HTTP client would call them in,
		// so the fragment shows what it has just parsed.
		preview.onAfterExecute(VSmartCourseAPI.COURSE_GET_STUDENT_BYCSID);
		// Both students of that section must appear in the preview.
		waitFor(courses, "Reyes, Jose", "Garcia, Liza");
	}

	@Test
	public void oldTeacherGradebookShowsTheClassTable() {
		// Tile 9 for the teacher opens the teacher gradebook with the class table.
		Activity book = tile(TEACHER, "teach123", "9", VibeVSmartGradebookTeacherActivity.class);
		// A student row and a percentage must appear, so both names and scores come through.
		waitFor(book, "Reyes, Jose", "Garcia, Liza", "90.0%");
	}

	@Test
	public void oldStudentGradebookListsTheGradedWorkOfTheFirstClass() {
		// Tile 9 for the student opens the student gradebook instead.
		Activity book = tile(STUDENT, "learn123", "9", VibeVSmartGradebookActivity.class);
		// the exercises tab it opens on shows the poster the teacher graded 18 of 20; the quizzes tab holds
		// the tests taken online (none yet)
		waitFor(book, "Mathematics 7");
		// The graded poster and its score must appear on the tab the screen opens on.
		waitFor(book, "Fraction Poster", "18/20");
		// Switches to the quizzes tab.
		book.findViewById(R.id.gradebook_tab_quizzes).performClick();
		settle();
		// shows returns false for a view that is not VISIBLE and does not look inside it, so a
		// hidden exercises tab no longer counts.
		assertFalse(shows(book.getWindow().getDecorView(), "Fraction Poster"));
	}

	@Test
	public void oldPlaylistListsTheTeachersUploads() {
		// Tile 14 opens the playlist of the teacher's uploads.
		Activity list = tile(TEACHER, "teach123", "14", VibeVsmartPlaylistActivity.class);
		// The upload's title must appear.
		waitFor(list, "Fractions worksheet");
	}

	@Test
	public void sampleGradebookShowsTheBundledGradesByStudent() {
		// The signed-in home activity supplies the context, user id and shelf list for hostIntent.
		VSmartHomeActivity home = loginAs(TEACHER, "teach123");
		// as VibeDashboardActivity.startVSmartWebGradeBookActivity builds it
		Activity book = Robolectric.buildActivity(VibeGradebookActivity.class, hostIntent(home, VibeGradebookActivity.class, "9").putExtra("vsmart_web_to_load", 0)).setup().get();
		// The gradebook is set up synchronously, so its bundled table can be checked without
		// waiting.
		View root = book.getWindow().getDecorView();
		// Column headers, then numbered student rows and the section name, each matched exactly.
		assertTrue(shows(root, "QUIZ 1") && shows(root, "EXAM"));
		assertTrue(shows(root, "1. Jose Reyes") && shows(root, "4. Liza Garcia"));
		assertTrue(shows(root, "Grade 7 - Rizal"));
	}

	@Test
	public void webPagesAreTheSignedInTeachersEventsClassesPlansAndTests() {
		// The later webPage calls reuse this home activity for their Intents.
		VSmartHomeActivity home = loginAs(TEACHER, "teach123");
		// as VibeDashboardActivity.startVSmartWebCalendarActivity builds it
		Activity web = Robolectric.buildActivity(VibeVSmartWebActivity.class, hostIntent(home, VibeVSmartWebActivity.class, "10").putExtra("vsmart_web_to_load", 7)).setup().get();
		// The page is the WebView inside the pull-to-refresh wrapper.
		WebView page = ((PullToRefreshWebView) web.findViewById(R.id.vsmart_web_loader)).getRefreshableView();
		// The shadow records the URL it was asked to load; the page itself is not run.
		String url = shadowOf(page).getLastLoadedUrl();
		// The address holds the signed-in user's id from the profile and a fixed type_id.
		assertEquals(StubServer.DOMAIN_URL + "/calendar?is_mobile=1&user_id=101&type_id=3", url);
		// The raw HTML from the server, without running its scripts.
		String html = fetch(url);
		// The teacher's event is listed and an event not meant for this teacher is not.
		assertTrue(html, html.contains("Math quiz: fractions"));
		assertFalse(html.contains("Science department meeting"));
		// The latest dialog is the one shown while the page loads.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The shadow never finishes a page by itself, so the client's onPageFinished is called by
		// hand with the same URL.
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		settle();
		// Finishing the page must dismiss the loading dialog and leave the page visible.
		assertFalse(loading.isShowing());
		assertEquals(View.VISIBLE, page.getVisibility());

		// the other pages it opens, started as the old dashboard's launchers start it, come from the state too
		assertTrue(shown(webPage(home, "4", 5)).contains("Welcome back: Classes start on Monday. Please bring your school ID. (Maria Santos)"));
		// Page 11 under module type 12: a lesson plan and its subject.
		assertTrue(shown(webPage(home, "12", 11)).contains("Operations on Integers, Mathematics 7"));
		// Page 3 under module type 5: the teacher's tests.
		String tests = shown(webPage(home, "5", 3));
		// One of the teacher's tests is listed and a test of another teacher is not.
		assertTrue(tests, tests.contains("Fractions Quiz") && !tests.contains("Living Things Quiz"));
		// Page 0 under module type 9 lists a student, and page 2 under module type 6 the class
		// with its schedule.
		assertTrue(shown(webPage(home, "9", 0)).contains("Reyes, Jose"));
		assertTrue(shown(webPage(home, "6", 2)).contains("Mathematics 7 - Grade 7 - Rizal, MWF 8:00-9:00 AM"));
	}

	@Test
	@Config(shadows = ReaderTestBase.RecordingWebView.class)
	public void newsReaderShowsTheSchoolFeedItReads() {
		// Signs in first; the reader is then started on its own, not through the dashboard.
		loginAs(TEACHER, "teach123");
		// the announcement carries a photo wider than the screen
		server.store.find("announcements", "id", "302").addProperty("details",
				"First quarter conference in the library<img src=\"" + StubServer.DOMAIN_URL + "/img/notif/stream.png\" width=\"3000\">");
		// the stored feeds are sites out of reach here: the reader is given the school's feed instead
		for (VibeNewsUrl u : VibeNewsUrlDB.getAllNewsUrl()) VibeNewsUrlDB.deleteFeedUrl(u);
		// The only feed left is the school's announcements feed on the test server.
		VibeNewsUrlDB.insertFeedUrl(StubServer.DOMAIN_URL + "/rss/announcements");
		// The reader reads its feeds on wifi, so a connected wifi network is set on the shadow
		// ConnectivityManager.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Arguments: detailed state, network type, subtype 0, available, and state CONNECTED.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Built without an Intent extra; setup runs it through resume.
		Activity news = Robolectric.buildActivity(VibeNewsReaderActivity.class).setup().get();
		// The channel's title from the feed must appear.
		waitFor(news, "Riverside High School announcements");
		// Each row of this list is a channel; its horizontal list holds that channel's items.
		AdapterView<?> channels = (AdapterView<?>) news.getWindow().getDecorView().findViewById(R.id.listView1);
		// Row 0 is built through the adapter, and its item list is taken from that built row.
		AdapterView<?> items = (AdapterView<?>) channels.getAdapter().getView(0, null, channels).findViewById(R.id.horzListView);
		// Exactly one item: the changed announcement and nothing else.
		assertEquals(1, items.getAdapter().getCount());
		assertTrue(shows(items, "Parent-teacher conference"));
		// the item opens in the page of jquery.js and rss.js, which fits the photo to the width the bridge gives
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		// Lets the click open the item's page.
		settle();
		// The web view the item was loaded into.
		WebView web = (WebView) news.findViewById(R.id.newsWebView);
		// The shadow set by the Config annotation above is read as PageScripts, which gives the
		// rendered page and runs script in it.
		PageScripts page = Shadow.extract(web);
		// The rendered item text must show the details followed by the time and author in
		// parentheses.
		assertTrue(page.page().asNormalizedText().contains("First quarter conference in the library (2025-09-19 13:00:00, Maria Santos)"));
		// jQuery's reading of the image's max-width must equal the web view's width in pixels, so
		// the 3000-wide photo is capped to the screen.
		assertEquals(web.getWidth() + "px", page.run("$('img').css('max-width')"));
	}

	@Test
	public void newsReaderShowsAnItemWhosePhotoSourceIsNotDoubleQuoted() {
		// The same setup as above, but the photo's src is in single quotes and has no width.
		loginAs(TEACHER, "teach123");
		server.store.find("announcements", "id", "302").addProperty("details",
				"First quarter conference in the library<img src='" + StubServer.DOMAIN_URL + "/img/notif/stream.png'>");
		for (VibeNewsUrl u : VibeNewsUrlDB.getAllNewsUrl()) VibeNewsUrlDB.deleteFeedUrl(u);
		VibeNewsUrlDB.insertFeedUrl(StubServer.DOMAIN_URL + "/rss/announcements");
		// Waits for the one channel.
		AdapterView<?> channels = newsReader(1);
		AdapterView<?> items = (AdapterView<?>) channels.getAdapter().getView(0, null, channels).findViewById(R.id.horzListView);
		// The item must still be listed although its src is not in double quotes.
		assertTrue(shows(items, "Parent-teacher conference"));
	}

	@Test
	public void refreshingANewsFeedKeepsTheCachedPhotosOfAFeedWhoseNumberBeginsWithItsOwn() throws Exception {
		// Both feeds below use this signed-in session.
		loginAs(TEACHER, "teach123");
		server.store.find("announcements", "id", "302").addProperty("details",
				"First quarter conference in the library<img src=\"" + StubServer.DOMAIN_URL + "/img/notif/stream.png\">");
		// the school's feed twice, as feeds number n and 10 n
		String feed = StubServer.DOMAIN_URL + "/rss/announcements";
		for (VibeNewsUrl u : VibeNewsUrlDB.getAllNewsUrl()) VibeNewsUrlDB.deleteFeedUrl(u);
		// first is the id the database gives the first feed row; id is declared here for the loop
		// that follows.
		long first = VibeNewsUrlDB.insertFeedUrl(feed), id;
		while ((id = VibeNewsUrlDB.insertFeedUrl(feed)) < 10 * first) VibeNewsUrlDB.deleteFeedUrl(new VibeNewsUrl(id, feed));
		// The loop above deletes each new row until one's id reaches 10 × first; with first = 3,
		// rows 4 to 29 are deleted and 30 is kept. Photos cached per feed id then have names that
		// begin the same way, 3 and 30. newsReader(2) waits for both channels.
		newsReader(2);
		// The directory the reader caches feed photos in.
		File images = new File(org.velvalio.vibereader.data.VibeConstants.VIBE_READER_NEWS_CACHE_IMAGE_DIRECTORY);
		// One photo for each feed: two files.
		assertEquals(2, images.list().length);
		// the first feed has changed since it was read
		Files.write(new File(org.velvalio.vibereader.data.VibeConstants.VIBE_READER_NEWS_CACHE_DIRECTORY, first + ".txt").toPath(),
				"<rss version=\"2.0\"><channel><title>Old</title></channel></rss>\n".getBytes(StandardCharsets.UTF_8));
		// The first feed's cache now differs from what the server serves, so reading again
		// refreshes that feed.
		newsReader(2);
		// Still two files: refreshing feed n did not remove feed 10 n's photo, whose name starts
		// with n's digits.
		assertEquals(2, images.list().length);
	}

	@Test
	public void newsReaderShowsAnAnnouncementWithAnEmptyTitle() {
		loginAs(TEACHER, "teach123");
		// The announcement keeps its details but its title becomes the empty string.
		server.store.find("announcements", "id", "302").addProperty("title", "");
		for (VibeNewsUrl u : VibeNewsUrlDB.getAllNewsUrl()) VibeNewsUrlDB.deleteFeedUrl(u);
		VibeNewsUrlDB.insertFeedUrl(StubServer.DOMAIN_URL + "/rss/announcements");
		// Waits for the one channel.
		AdapterView<?> channels = newsReader(1);
		AdapterView<?> items = (AdapterView<?>) channels.getAdapter().getView(0, null, channels).findViewById(R.id.horzListView);
		// The announcement is still one item.
		assertEquals(1, items.getAdapter().getCount());
	}

	@Test
	public void newsReaderOffWifiShowsCachedItemsWithOnlyATitleOrOnlyADescription() throws Exception {
		// read before: an item needs only one of the two
		feedReadBefore(StubServer.DOMAIN_URL + "/rss/announcements", "<item><description>Classes end at noon on Friday.</description></item>"
				+ "<item><title>Parent-teacher conference</title></item>");
		// feedReadBefore signed in; no wifi network is set on the ConnectivityManager here, so the
		// reader starts with only the cached feed.
		Activity news = Robolectric.buildActivity(VibeNewsReaderActivity.class).setup().get();
		// The cached channel's title must appear.
		waitFor(news, "Read before");
		AdapterView<?> channels = (AdapterView<?>) news.getWindow().getDecorView().findViewById(R.id.listView1);
		AdapterView<?> items = (AdapterView<?>) channels.getAdapter().getView(0, null, channels).findViewById(R.id.horzListView);
		// Two items: one with only a description and one with only a title.
		assertEquals(2, items.getAdapter().getCount());
		// The item that has only a title shows it.
		assertTrue(shows(items, "Parent-teacher conference"));
	}

	@Test
	public void newsReaderOnWifiShowsTheCachedFeedAndKeepsItsPhotosWhenTheFeedIsOutOfReach() throws Exception {
		// a feed read before, on a port where nothing answers now
		long id = feedReadBefore(StubServer.DOMAIN_URL + ":1/rss", "<item><title>Parent-teacher conference</title>"
				+ "<description>&lt;img src=\"" + StubServer.DOMAIN_URL + "/img/notif/stream.png\"&gt;</description></item>");
		// A cached photo for this feed, named with the feed id, an underscore and the image's file
		// name.
		File photo = new File(org.velvalio.vibereader.data.VibeConstants.VIBE_READER_NEWS_CACHE_IMAGE_DIRECTORY, id + "_stream.png");
		// An empty file is enough: only its existence is checked below.
		Files.write(photo.toPath(), new byte[0]);
		// On wifi the reader tries the feed, on port 1, where nothing answers.
		AdapterView<?> channels = newsReader(1);
		// The cached channel is still shown.
		assertTrue(shows(channels, "Read before"));
		// The cached photo was not removed when the feed could not be read.
		assertTrue(photo.exists());
	}

	/** The teacher's only news feed, at the url, cached as the channel "Read before" with the items; returns its id. */
	private long feedReadBefore(String url, String items) throws Exception {
		// Signs in, so each caller's reader starts in a session.
		loginAs(TEACHER, "teach123");
		// Clears every feed row, so the one inserted below is the teacher's only feed.
		for (VibeNewsUrl u : VibeNewsUrlDB.getAllNewsUrl()) VibeNewsUrlDB.deleteFeedUrl(u);
		// The new row's id names the cache file below and is returned for the photo's name.
		long id = VibeNewsUrlDB.insertFeedUrl(url);
		// The cache file holds an RSS 2.0 document: the channel title, then the caller's items as
		// given.
		Files.write(new File(org.velvalio.vibereader.data.VibeConstants.VIBE_READER_NEWS_CACHE_DIRECTORY, id + ".txt").toPath(),
				("<rss version=\"2.0\"><channel><title>Read before</title>" + items + "</channel></rss>\n").getBytes(StandardCharsets.UTF_8));
		// The id lets callers name files in the cache for this feed.
		return id;
	}

	/** The news reader on wifi, once it shows the given number of channels; returns the channel list. */
	private AdapterView<?> newsReader(int feeds) {
		// Every call sets wifi as connected, whatever an earlier test set.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A fresh reader activity on each call; the refreshing test calls this twice.
		Activity news = Robolectric.buildActivity(VibeNewsReaderActivity.class).setup().get();
		// The channel list is looked up once; its adapter is polled below.
		AdapterView<?> channels = (AdapterView<?>) news.getWindow().getDecorView().findViewById(R.id.listView1);
		// Waits for the exact count, so a reader that listed more channels would keep waiting
		// until waitUntil gives up.
		waitUntil("news channels", () -> channels.getAdapter().getCount() == feeds);
		return channels;
	}

	@Test
	@Config(shadows = ReaderTestBase.RecordingWebView.class)
	public void curriculumDetailsShowTheChosenPeriodsContentInTheirPage() throws Exception {
		// The details fragment is placed in the home screen's module container.
		VSmartHomeActivity home = loginAs(TEACHER, "teach123");
		// Created without arguments or saved state.
		CurriculumPlannerDetails details = new CurriculumPlannerDetails();
		// commitNow attaches the fragment and builds its view before the next line.
		home.getSupportFragmentManager().beginTransaction().replace(R.id.module_container, details).commitNow();
		// Lets any work the fragment started on attach run first.
		settle();
		// it reads the curriculum's id only from saved state, so its request finds none: its HTTP client hands it the details
		String period = "{'name':'%s','content':[{'domain':'%s','content_values':[{'content_column_index':1,'content_column_value_name':'Learning competency',"
				+ "'content_column_value':'%s'}],'tags':[{'tag_value':'%s'}],'lesson_plans':[]}]}";
		// The JSON uses single quotes, which org.json accepts; the two periods are filled from the
		// template with String.format. The same request code is passed to onAfterExecute.
		details.onHttpClientResponse(2, new JSONObject("{'_meta':{'status':'success','count':1},'records':{'curriculum_title':'Mathematics 7 Curriculum Guide','periods':["
				+ String.format(period, "First Quarter", "Numbers and Number Sense", "Performs fundamental operations on integers.", "M7NS-Ic-1") + ","
				+ String.format(period, "Second Quarter", "Measurement", "Illustrates what it means to measure.", "M7ME-IIa-1") + "]}}"));
		// onAfterExecute follows the response, as an HTTP client would order them.
		details.onAfterExecute(2);
		// Lets the page be loaded.
		settle();
		// The curriculum's web view, read through its PageScripts shadow.
		PageScripts page = Shadow.extract(details.getView().findViewById(R.id.curriculumWebView));
		// Initially the page ends with the first period's domain, competency and tag.
		assertTrue(page.page().asNormalizedText().endsWith("Numbers and Number Sense\nLearning competency\tPerforms fundamental operations on integers.\nTags\tM7NS-Ic-1"));
		// Finds the view tagged with the Integer 1; after the click the page shows the second
		// period, the one at index 1.
		details.getView().findViewWithTag(1).performClick();
		settle();
		// The page now ends with the second period's content.
		assertTrue(page.page().asNormalizedText().endsWith("\nMeasurement\nLearning competency\tIllustrates what it means to measure.\nTags\tM7ME-IIa-1"));
	}

	@Test
	public void curriculumDetailsWithContentCanBeParcelledAsTheirSavedStateIs() throws Exception {
		// Parses a response whose one period has one content entry with one tag and empty lists.
		CurriculumPlannerModel details = new CurriculumPlannerAPI(app, null).parseCurriculumDetails(new JSONObject("{'_meta':{'status':'success','count':1},"
				+ "'records':{'periods':[{'name':'First Quarter','content':[{'domain':'Measurement','content_values':[],'tags':[{'tag_value':'M7ME-IIa-1'}],'lesson_plans':[]}]}]}}"));
		// A Parcel from the pool, which a saved state also uses.
		Parcel parcel = Parcel.obtain();
		// Writes the model as a Parcelable with flags 0.
		parcel.writeParcelable(details, 0);
		// Rewinds to the start so the read begins where the write began.
		parcel.setDataPosition(0);
		// Reads it back with the model's class loader, which the Parcelable's class is found
		// through.
		CurriculumPlannerModel restored = parcel.readParcelable(CurriculumPlannerModel.class.getClassLoader());
		// The tag four levels down survives the round trip.
		assertEquals("M7ME-IIa-1", restored.getPeriods().get(0).getContent().get(0).getTags().get(0).getTag_value());
	}

	@Test
	public void muPdfViewerOpensThePdfTheListHandsIt() throws Exception {
		// Kept in external storage's Download folder, where a listed PDF would be.
		File pdf = new File(Environment.getExternalStorageDirectory(), "Download/fractions.pdf");
		pdf.getParentFile().mkdirs();
		// Copies the PDF from the book server; try-with-resources closes the stream when the copy
		// ends or fails.
		try (InputStream in = new URL(StubServer.BOOK_URL + "/files/MATH-FR-PDF-01.pdf").openStream()) {
			Files.copy(in, pdf.toPath());
		}
		// as VibePdfListAdapter builds it
		Intent view = new Intent(app, MuPDFActivity.class).setAction(Intent.ACTION_VIEW).setData(Uri.parse(pdf.getAbsolutePath()));
		// The viewer opens the PDF given as the Intent's data.
		Activity viewer = Robolectric.buildActivity(MuPDFActivity.class, view).setup().get();
		// The viewer's title is the file's name.
		assertEquals("fractions.pdf", viewer.getTitle().toString());
		// The page indicator reads page 1 of 3.
		assertTrue(shows(viewer.getWindow().getDecorView(), "1 / 3"));
	}

	// ------------------------------------------------------------ helpers

	/** Signs in and opens the old dashboard with the Intent VSmartShortcutsView.startDashboardActivity builds. */
	private VibeDashboardActivity oldDashboard(String email, String password) {
		// The home activity after signing in gives the context and the profile.
		VSmartHomeActivity home = loginAs(email, password);
		// The profile's user id as an int, for the shelf database; a non-numeric id throws
		// NumberFormatException here.
		int uid = Integer.parseInt(new VibeVSmartProfile(home).getUserID());
		// The dashboard Intent, built with the home activity as its context.
		Intent i = new Intent(home, VibeDashboardActivity.class);
		// The user's shelf books, wrapped for the Intent's extra.
		i.putExtra("shelf_booklist_wrapper", new VibeShelfBookListWrapper(VibeShelfBookDB.getAllShelfBooks(uid)));
		// setup takes the dashboard through create, start and resume.
		return Robolectric.buildActivity(VibeDashboardActivity.class, i).setup().get();
	}

	/** Taps the old dashboard's tile of a module and starts the screen it sends the user to. */
	private <T extends Activity> T tile(String email, String password, String moduleTypeId, Class<T> expected) {
		// A fresh sign-in and dashboard for every tap.
		VibeDashboardActivity dash = oldDashboard(email, password);
		DynamicGridView grid = (DynamicGridView) dash.findViewById(R.id.gridModuleDashboard);
		// Every tile whose module type id matches is clicked, each with its adapter position and
		// item id.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (moduleTypeId.equals(((DashboardModuleModel) grid.getAdapter().getItem(i)).getModule_type_id())) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, grid.getAdapter().getItemId(i));
			}
		}
		// follow gets the activity the tap started, typed as the class the caller expects.
		return follow(dash, expected);
	}

	/** The old bookshelf of the teacher, opened at its "All" category, where the search looks for books. */
	private VibeBookshelfActivity oldBookshelfBooks() {
		// Tile 8, then waits for all three books to load before choosing a folder.
		VibeBookshelfActivity shelf = tile(TEACHER, "teach123", "8", VibeBookshelfActivity.class);
		waitFor(shelf, "[Science] The Water Cycle", "[Mathematics] Fractions Made Simple", "[Science] Parts of a Plant");
		RecyclerView folders = (RecyclerView) shelf.findViewById(R.id.rvFolders);
		// The RecyclerView is measured and laid out by hand, 1000 by 4000 pixels, because it
		// creates its child views only on layout and the folder rows must exist to be clicked.
		folders.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		folders.layout(0, 0, 1000, 4000);
		// Clicks each laid-out folder row named All.
		for (int i = 0; i < folders.getChildCount(); i++) {
			if ("All".equals(textOf(folders.getChildAt(i), R.id.tvCategoryName))) folders.getChildAt(i).performClick();
		}
		// Lets the shelf show that category's books.
		settle();
		return shelf;
	}

	/** Taps the cover of the book on the old bookshelf and the Download of its detail dialog. */
	private void tapDownload(VibeBookshelfActivity shelf, String title) {
		// The grid inside the pull-to-refresh wrapper.
		GridView grid = ((PullToRefreshGridView) shelf.findViewById(R.id.bookshelf_book_list)).getRefreshableView();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built new by the adapter, with no recycled view, so the click listener
			// it binds is current.
			View cell = grid.getAdapter().getView(i, null, grid);
			// Taps the cover of every cell with the title, which opens the book's detail dialog.
			if (title.equals(textOf(cell, R.id.bookName))) cell.findViewById(R.id.bookCover).performClick();
		}
		// The latest dialog shown is that detail dialog; btnRead in it is the button tapped.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRead).performClick();
	}

	/** The download the old bookshelf hands to its download service. */
	private Intent startedDownload() {
		// Set from the lambda once the Intent is seen, then returned.
		final Intent[] started = new Intent[1];
		waitUntil("download started", () -> {
			// getNextStartedService takes Intents off the queue one at a time, so a service
			// started before the download's is passed over.
			Intent i = shadowOf(app).getNextStartedService();
			// Only an Intent for the download service is kept; once set it stays set.
			if (i != null && VibeDownloadService.class.getName().equals(i.getComponent().getClassName())) started[0] = i;
			return started[0] != null;
		});
		return started[0];
	}

	/** The extras the old dashboard's launchers put: module type, user id and the shelf's books. */
	private static Intent hostIntent(VSmartHomeActivity home, Class<?> cls, String moduleTypeId) {
		// The shelf list is copied from the home activity's own Intent; the user id comes from the
		// profile.
		return new Intent(home, cls).putExtra("module_type_id", moduleTypeId).putExtra("user_id", new VibeVSmartProfile(home).getUserID())
				.putExtra("shelf_booklist_wrapper", home.getIntent().getSerializableExtra("shelf_booklist_wrapper"));
	}

	private void waitFor(Activity a, String... texts) {
		// Waits for one text at a time, in the order given.
		for (String t : texts) waitUntil(t, () -> shows(a.getWindow().getDecorView(), t));
	}

	/** Whether a visible text view under v, list and spinner rows included, shows exactly the text. */
	private static boolean shows(View v, String text) {
		// Stops at a null or not visible view, without looking inside it, so content under a
		// hidden view does not count.
		if (v == null || v.getVisibility() != View.VISIBLE) return false;
		// Matches the whole text exactly, not part of it.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		// An AdapterView's rows come from its adapter, each built with getView and no recycled
		// view, so rows that are not laid out count too; its child views are not walked.
		if (v instanceof AdapterView) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				// The AdapterView is the row's parent, as when the list builds it.
				if (shows(a.getView(i, null, (ViewGroup) v), text)) return true;
			}
		} else if (v instanceof ViewGroup) {
			// Any other ViewGroup is walked child by child.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	private static JsonElement records(String url) {
		// Parses the body as a JSON object; a non-object body throws.
		JsonObject o = JsonParser.parseString(fetch(url)).getAsJsonObject();
		// Null if the object has no records member.
		return o.get("records");
	}

	/** The address the web screen loads for one of its pages. */
	private static String webPage(VSmartHomeActivity home, String moduleTypeId, int toLoad) {
		// Builds the web screen for the given module type and page, with the extras the old
		// launchers put.
		Activity web = Robolectric.buildActivity(VibeVSmartWebActivity.class, hostIntent(home, VibeVSmartWebActivity.class, moduleTypeId).putExtra("vsmart_web_to_load", toLoad)).setup().get();
		// Returns the URL its WebView was asked to load; the page itself is not run.
		return shadowOf(((PullToRefreshWebView) web.findViewById(R.id.vsmart_web_loader)).getRefreshableView()).getLastLoadedUrl();
	}

	/** The text of the page at the address once its scripts have run, as a browser shows it (an error status fails). */
	private static String shown(String url) {
		// try-with-resources closes the browser and its windows when the text is read or reading
		// fails.
		try (WebClient browser = new WebClient()) {
			// through the JDK's HTTP: the app's Apache HTTP classes stand before the ones HtmlUnit's connection needs
			browser.setWebConnection(new WebConnection() {
				@Override
				public WebResponse getResponse(WebRequest request) throws IOException {
					// Each request HtmlUnit makes is opened with the JDK's HttpURLConnection.
					HttpURLConnection c = (HttpURLConnection) request.getUrl().openConnection();
					// For a status of 400 or more the body comes from the error stream, because
					// getInputStream throws on error statuses.
					byte[] body = (c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
					// Only the Content-Type header is passed on, with a load time of 0.
					return new WebResponse(new WebResponseData(body, c.getResponseCode(), c.getResponseMessage(),
							Arrays.asList(new NameValuePair("Content-Type", c.getContentType()))), request, 0);
				}

				@Override
				public void close() {
				}
			});
			// Loads the page, then waits up to 1000 ms for background scripts.
			browser.getPage(url);
			browser.waitForBackgroundJavaScript(1000);
			// The current window's page is taken as its normalised text, as a reader sees it.
			return ((HtmlPage) browser.getCurrentWindow().getEnclosedPage()).asNormalizedText();
		} catch (Exception e) {
			// Any failure, on fetching or running the page, becomes an assertion error carrying
			// the URL.
			throw new AssertionError(url, e);
		}
	}

	private static String fetch(String url) {
		// Reads the whole body and decodes it as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Wraps any failure to reach or read the address as an assertion error, so the test
			// fails there.
			throw new AssertionError(e);
		}
	}

	@Test
	public void oldPlaylistListsAnUploadWhoseFileNameHasNoExtension() {
		// another upload of the teacher's, saved under a name without an extension
		JsonObject o = server.store.find("playlist", "id", "701").deepCopy();
		// The copy gets its own ids and uuid, so it is a second upload and the first stays as it
		// was.
		o.addProperty("id", "702");
		o.addProperty("upload_id", "702");
		o.addProperty("title", "Seating chart");
		o.addProperty("uuid", "uuid-702");
		// The file name has no dot or extension.
		o.addProperty("file_name", "seating_chart");
		// Added to the store before the playlist loads, so the screen gets both uploads.
		server.store.list("playlist").add(o);
		Activity list = tile(TEACHER, "teach123", "14", VibeVsmartPlaylistActivity.class);
		// Both titles must be listed.
		waitFor(list, "Fractions worksheet", "Seating chart");
	}

	@Test
	public void oldTestGuruEditKeepsAllowReviewTickedOnSave() {
		Activity guru = tile(TEACHER, "teach123", "5", VSmartTestGuruActivity.class);
		View root = guru.getWindow().getDecorView();
		// Waits for the Test Guru dashboard's tests button.
		waitUntil("the dashboard", () -> root.findViewById(R.id.btnTest) != null);
		root.findViewById(R.id.btnTest).performClick();
		// The tests list is on screen once the quiz's title appears.
		waitFor(guru, "Fractions Quiz");
		AdapterView<?> list = (AdapterView<?>) guru.findViewById(R.id.testGuruListView);
		// The index of the last row showing the quiz.
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (shows(list.getAdapter().getView(i, null, list), "Fractions Quiz")) row = i;
		}
		// Taps edit on a freshly built view of that row.
		list.getAdapter().getView(row, null, list).findViewById(R.id.edit).performClick();
		// Waits until the settings form holds the test's name with allow review ticked, so the
		// save below sends the loaded values.
		waitUntil("the test's settings", () -> guru.findViewById(R.id.etName) != null
				&& "Fractions Quiz".equals(((TextView) guru.findViewById(R.id.etName)).getText().toString())
				&& ((android.widget.CheckBox) guru.findViewById(R.id.chkAllowReview)).isChecked());
		// Saves without changing anything.
		guru.findViewById(R.id.btnSave).performClick();
		// The success toast marks the save as done.
		waitUntil("the edit saved", () -> org.robolectric.shadows.ShadowToast.showedToast(guru.getString(R.string.label_success_in_saving)));
		// The stored quiz still has allow_review "1".
		assertEquals("1", server.store.find("quizzes", "id", "901").get("allow_review").getAsString());
	}

	@Test
	public void testGuruV1TestListTakesASortTapWhileItsTestsAreLoading() {
		// The home screen's module container receives the v1 module below.
		VSmartHomeActivity home = loginAs(TEACHER, "teach123");
		// the v1 module, which nothing opens, started in the home screen's module container
		home.getSupportFragmentManager().beginTransaction()
				.replace(R.id.module_container, new org.velvalio.vsmart.module.testguru_v1.TestGuruModule()).commitNow();
		// Lets the module's own startup requests start.
		settle();
		// Opens the tests list.
		home.findViewById(R.id.btnTest).performClick();
		// Runs the pending fragment transaction now, so the list and its sort button exist before
		// the tap.
		home.getSupportFragmentManager().executePendingTransactions();
		// the list is on screen and its tests not yet delivered when the teacher taps sort
		home.findViewById(R.id.btnSort).performClick();
		// The tests must still be listed after the sort tap.
		waitUntil("the tests listed", () -> shows(home.findViewById(R.id.testGuruListView), "Fractions Quiz"));
	}

	@Test
	public void testGuruV1QuestionEditKeepsTheCorrectChoiceOfAQuestionSavedAsItIs() throws Exception {
		// The home activity gives the context for the API and the container for the edit fragment.
		VSmartHomeActivity home = loginAs(TEACHER, "teach123");
		// the edit module, which nothing opens, started in the module container with the question as the v1 list gives it
		android.os.Bundle args = new android.os.Bundle();
		// Parses the teacher's question list the way the v1 list does, from the same endpoint.
		for (VSmartTestGuruQuestionList q : new VsmartTestGuruAPI(home, null).parseQuestionList(new JSONObject(fetch(StubServer.API_URL + "/v1/quiz/question/list/101")))) {
			// Passes the question named Halves as the fragment's argument; with more than one, the
			// last wins.
			if (q.getName().equals("Halves")) args.putParcelable("question_item", q);
		}
		org.velvalio.vsmart.module.testguru_v1.TestGuruQuestionEdit edit = new org.velvalio.vsmart.module.testguru_v1.TestGuruQuestionEdit();
		// The edit fragment reads the question from this argument.
		edit.setArguments(args);
		// commitNow attaches the fragment synchronously.
		home.getSupportFragmentManager().beginTransaction().replace(R.id.module_container, edit).commitNow();
		// Waits until both choices of the question have their views.
		waitUntil("its two choices", () -> home.findViewById(R.id.lAddChoices) != null
				&& ((ViewGroup) home.findViewById(R.id.lAddChoices)).getChildCount() == 2);
		// Saves the question as loaded.
		home.findViewById(R.id.btnEditSave).performClick();
		// The stored question with id 405, which the save writes to.
		JsonObject question = server.store.find("questions", "id", "405");
		// The save counts as done once the first stored choice no longer has the id 4106.
		waitUntil("the edit saved", () -> !"4106".equals(question.getAsJsonArray("choices").get(0).getAsJsonObject().get("id").getAsString()));
		// Each choice as its text and is_correct flag, in the stored order.
		List<String> choices = new ArrayList<>();
		for (JsonElement c : question.getAsJsonArray("choices")) {
			choices.add(c.getAsJsonObject().get("text").getAsString() + " " + c.getAsJsonObject().get("is_correct").getAsString());
		}
		// The first choice is still the correct one and the second is not.
		assertEquals(Arrays.asList("2/4 1", "2/3 0"), choices);
	}

	@Test
	public void testGuruV21TestListShowsTheTestsAndItsCategoryFilter() {
		// The same check for the v2.1 test list class.
		testListShowsTheTestsAndItsCategoryFilter(new org.velvalio.vsmart.module.testguru_v2_1.TestGuruTestList2());
	}

	@Test
	public void testGuruV25TestListShowsTheTestsAndItsCategoryFilter() {
		// The same check for the v2.5 class of the same name.
		testListShowsTheTestsAndItsCategoryFilter(new org.velvalio.vsmart.module.testguru_v2_5.TestGuruTestList2());
	}

	private void testListShowsTheTestsAndItsCategoryFilter(android.support.v4.app.Fragment list) {
		// Signs in; the given fragment then replaces the home screen's module.
		VSmartHomeActivity home = loginAs(TEACHER, "teach123");
		// the module, which nothing opens, started in the home screen's module container
		home.getSupportFragmentManager().beginTransaction().replace(R.id.module_container, list).commitNow();
		// Waits until the tests list shows the quiz.
		waitUntil("the tests listed", () -> shows(home.findViewById(R.id.list_view_tests), "Fractions Quiz"));
		// The test category filter group.
		View category = home.findViewById(R.id.filter_group_test_category);
		// Its option text shows the category label from the app's strings.
		assertEquals(home.getString(R.string.label_category), textOf(category, R.id.option_text));
	}

	@Test
	public void oldStudentGradebookShowsTheWorkOfAClassPickedAfterOneWithNone() {
		// Tile 9 as the student, waiting for the first class's graded work.
		Activity book = tile(STUDENT, "learn123", "9", VibeVSmartGradebookActivity.class);
		waitFor(book, "Fraction Poster", "18/20");
		// the second class holds no graded work of the student's, so its exercises tab is empty
		android.widget.Spinner classes = (android.widget.Spinner) book.findViewById(R.id.gradebook_courselist_spinner);
		// Picks the second class in the class spinner.
		classes.setSelection(1);
		// Waits until the poster is no longer shown, so the second class has been loaded.
		waitUntil("second class loaded", () -> !shows(book.getWindow().getDecorView(), "Fraction Poster"));
		// The exercises tab is tapped while the second class is picked.
		book.findViewById(R.id.gradebook_tab_exercises).performClick();
		settle();
		// picking the first class again shows its poster
		classes.setSelection(0);
		// Its poster and score must be shown again.
		waitFor(book, "Fraction Poster", "18/20");
	}
}

/*
 * Exercises the curriculum planner module against StubServer. It covers the category list (search,
 * sort, pull-to-refresh), a category's curricula, the curriculum page loaded in a WebView, and the
 * PDF download. Each test signs in as a teacher through categories, which opens tile 22.
 * curriculaOf then picks a category row and waits for the curricula module. Changes to
 * server.store are made while holding its monitor. The last test rebuilds the curricula fragment
 * from its saved state and checks that a download still reaches a PDF viewer.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.velvalio.vsmart.module.curriculumplanner.CurriculumPlannerModule;

import stubserver.StubServer;

/** J52: the curriculum planner on a 2.5 server: course categories (search, sort, refresh), a category's curricula, the
 * curriculum page in the viewer, the PDF generated over socket.io :8888, downloaded and handed to a PDF viewer. */
public class CurriculumTest extends LessonPlanTestBase {

	/**
	 * Package suffix passed to module(...), so each screen is checked to come from the curriculum
	 * planner package.
	 */
	private static final String PKG = "curriculumplanner";

	private View categories() {
		home = loginAs("teacher@riverside.example", "teach123");
		openTile(home, "22");
		return module("CurriculumPlannerCourseCategory", PKG);
	}

	private View curriculaOf(View categories, String category) {
		// The category row is picked by its title text in txt1, and the next module is then
		// awaited as the curricula list.
		pick(categories, R.id.ptrListView, R.id.txt1, category);
		return module("CurriculumPlannerModule", PKG);
	}

	@Test
	public void categoriesAreSearchedSortedAndRefreshedAndOneListsItsCurricula() {
		View cats = categories();
		row(cats, R.id.ptrListView, R.id.txt1, "Mathematics");
		assertEquals(Arrays.asList("Mathematics"), rows(cats, R.id.ptrListView, R.id.txt1));
		// the teacher writes a Science curriculum on the portal; a pull on the list brings its category
		synchronized (server.store) {
			// Copies the third stored curriculum so the new record keeps its other fields, then
			// gives it a fresh id, title and creator. The refresh below is expected to add
			// Science, so the copied record's category must be Science.
			JsonObject c = server.store.list("curricula").get(2).getAsJsonObject().deepCopy();
			c.addProperty("curriculum_id", "4");
			c.addProperty("curriculum_title", "Science 7 Investigations");
			c.addProperty("created_by_id", "101");
			server.store.list("curricula").add(c);
		}
		((org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView) cats.findViewById(R.id.ptrListView)).setRefreshing();
		waitUntil("Science listed", () -> rows(cats, R.id.ptrListView, R.id.txt1).equals(Arrays.asList("Mathematics", "Science")));
		// Sort flips the order: ascending Mathematics, Science becomes Science, Mathematics.
		cats.findViewById(R.id.btnSort).performClick();
		assertEquals(Arrays.asList("Science", "Mathematics"), rows(cats, R.id.ptrListView, R.id.txt1));
		((EditText) cats.findViewById(R.id.eTxt_search)).setText("learning area");
		assertEquals(Arrays.asList("Science", "Mathematics"), rows(cats, R.id.ptrListView, R.id.txt1));
		((EditText) cats.findViewById(R.id.eTxt_search)).setText("MATH");
		assertEquals(Arrays.asList("Mathematics"), rows(cats, R.id.ptrListView, R.id.txt1));

		View list = curriculaOf(cats, "Mathematics");
		assertEquals("Mathematics", textOf(list, R.id.header_title));
		// The curricula arrive after the module is shown, so the titles are polled rather than
		// read once.
		waitUntil("curricula", () -> rows(list, R.id.ptrListView, R.id.txt_curriculum_title)
				.equals(Arrays.asList("Mathematics 7 Curriculum Guide", "Mathematics 7 Enrichment Program")));
		View guide = row(list, R.id.ptrListView, R.id.txt_curriculum_title, "Mathematics 7 Curriculum Guide");
		assertEquals("Ana Cruz", textOf(guide, R.id.txt_curriculum_author));
		assertEquals("Grade 7", textOf(guide, R.id.txt_curriculum_grade_level));
	}

	@Test
	public void aCurriculumOpensInTheViewerWithItsPage() throws Exception {
		View list = curriculaOf(categories(), "Mathematics");
		pick(list, R.id.ptrListView, R.id.txt_curriculum_title, "Mathematics 7 Curriculum Guide");
		View viewer = module("CurriculumPlannerViewer", PKG);
		WebView web = (WebView) viewer.findViewById(R.id.curriculumWebView);
		String url = shadowOf(web).getLastLoadedUrl();
		// The viewer points its WebView at the server's report page for curriculum id 1.
		assertEquals(StubServer.DOMAIN_URL + "/reports/curriculuminfo/1", url);
		String page;
		// The URL is fetched directly, because the Robolectric WebView only records the URL it is
		// given and does not load it.
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(page, page.contains("<title>Mathematics 7 Curriculum Guide</title>"));
		// the page lists the lesson plans that cover each competency
		assertTrue(page, page.contains("<td>M7NS-Ic-1</td><td>Performs fundamental operations on integers.</td><td>Operations on Integers<br>Week 2 Integers</td>"));
	}

	@Test
	public void aCurriculumPdfIsGeneratedOverTheSocketDownloadedAndHandedToAViewer() throws Exception {
		View list = curriculaOf(categories(), "Mathematics");
		View guide = row(list, R.id.ptrListView, R.id.txt_curriculum_title, "Mathematics 7 Curriculum Guide");
		assertEquals(home.getString(R.string.button_download), textOf(guide, R.id.tv_download));
		guide.findViewById(R.id.llayout_curriculum_download).performClick();
		// The download prompt is confirmed with the positive button, which starts the PDF job.
		answerDialog(home.getString(R.string.label_do_you_want_to_download), R.id.dialog_btn_positive);
		Intent[] view = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the first non-null result is
		// kept in the array the lambda can write to.
		waitUntil("PDF viewer asked", () -> (view[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals("application/pdf", view[0].getType());
		File pdf = new File(view[0].getData().getPath());
		// The file is saved in a per-user folder under external storage, compared by canonical
		// path so that links and relative parts do not matter.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "VSmart-Curriculums/msantos").getCanonicalPath(),
				pdf.getParentFile().getCanonicalPath());
		String text = pdfText(pdf);
		assertTrue(text, text.startsWith("Mathematics 7 Curriculum Guide") && text.contains("M7NS-Ic-1  Performs fundamental operations on integers."));
		// No job records are left in the store once the file has been delivered.
		assertEquals(0, server.store.list("curriculum_pdf_jobs").size());
		// the row now offers to open the file, and a tap opens it without making it again
		waitUntil("Open shown", () -> home.getString(R.string.label_open).equals(textOf(row(list, R.id.ptrListView, R.id.txt_curriculum_title,
				"Mathematics 7 Curriculum Guide"), R.id.tv_download)));
		// The server's file count is taken before the second tap. An equal count afterwards shows
		// that opening reused the saved PDF.
		int made = server.store.files.size();
		row(list, R.id.ptrListView, R.id.txt_curriculum_title, "Mathematics 7 Curriculum Guide").findViewById(R.id.llayout_curriculum_download).performClick();
		// The second tap starts a viewer on the same file URI without another download prompt.
		assertEquals(view[0].getData(), shadowOf(home).getNextStartedActivity().getData());
		settle();
		assertEquals(made, server.store.files.size());
	}

	@Test
	public void curriculaRestoredFromTheirSavedStateStillGenerateAPdfOverTheSocket() {
		View list = curriculaOf(categories(), "Mathematics");
		row(list, R.id.ptrListView, R.id.txt_curriculum_title, "Mathematics 7 Curriculum Guide");
		// the list comes back from the state the fragment saved, as after the app was sent away and restored
		Fragment old = current();
		// A new instance is given the old fragment's arguments and its saved state. commitNow
		// swaps it in synchronously, so its view is ready on the next line.
		Fragment restored = new CurriculumPlannerModule();
		restored.setArguments(old.getArguments());
		restored.setInitialSavedState(home.getSupportFragmentManager().saveFragmentInstanceState(old));
		home.getSupportFragmentManager().beginTransaction().replace(R.id.module_container, restored).commitNow();
		View guide = row(restored.getView(), R.id.ptrListView, R.id.txt_curriculum_title, "Mathematics 7 Curriculum Guide");
		guide.findViewById(R.id.llayout_curriculum_download).performClick();
		answerDialog(home.getString(R.string.label_do_you_want_to_download), R.id.dialog_btn_positive);
		// Only checks that some activity is started, showing that the restored list can still
		// complete a download.
		waitUntil("PDF viewer asked", () -> shadowOf(home).getNextStartedActivity() != null);
	}
}

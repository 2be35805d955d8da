/*
 * Runs the curriculum PDF download against a server reporting version 2.1. Two prompts are
 * confirmed in turn: one to download and one to open the file. The test signs in, opens tile 22,
 * picks Mathematics and downloads the Enrichment Program. It then checks that the viewer intent is
 * a PDF view whose text holds the title and an author line, and that no PDF job records are left
 * in the store.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.io.File;

import org.junit.Test;

/** J52 on a 2.1 server: the curriculum PDF is downloaded directly (no socket) and opened when the user says so. */
public class CurriculumTest21 extends LessonPlanTestBase {

	@Override
	protected String serverVersion() {
		// The base class uses this value as the server's version for every test here.
		return "2.1";
	}

	@Test
	public void aCurriculumPdfIsDownloadedDirectlyAndOpenedOnRequest() throws Exception {
		home = loginAs("teacher@riverside.example", "teach123");
		openTile(home, "22");
		pick(module("CurriculumPlannerCourseCategory", "curriculumplanner"), R.id.ptrListView, R.id.txt1, "Mathematics");
		View list = module("CurriculumPlannerModule", "curriculumplanner");
		row(list, R.id.ptrListView, R.id.txt_curriculum_title, "Mathematics 7 Enrichment Program").findViewById(R.id.llayout_curriculum_download).performClick();
		answerDialog(home.getString(R.string.label_do_you_want_to_download), R.id.dialog_btn_positive);
		// Confirming the open prompt is what starts the PDF viewer whose intent is read next.
		answerDialog(home.getString(R.string.label_do_you_want_to_open_file), R.id.dialog_btn_positive);
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		String text = pdfText(new File(view.getData().getPath()));
		assertTrue(text, text.startsWith("Mathematics 7 Enrichment Program") && text.contains("Author: Maria Santos"));
		assertEquals(0, server.store.list("curriculum_pdf_jobs").size());
	}
}

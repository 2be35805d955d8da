/*
 * Runs the reader's textbook exercises end to end. Each test shelves a Water Cycle EPUB, sometimes
 * edited with withEntries, opens chapter 2 from the drawer and acts on the exercise in the
 * HtmlUnit page that script() returns. The reader's response is checked in three places: the local
 * VibePersistenceDB row for chapter2.xhtml, the stub server's store tables, and the dialogs,
 * toasts and lockExercise calls the reader makes. postFromAnotherDevice posts to the same server
 * endpoint to act as a second device, and the sleep(1100) calls keep the saves more than a second
 * apart so that one copy is plainly newer.
 */
package org.velvalio.vsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.List;

import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.TextbookExerciseDB;
import org.velvalio.vibereader.db.VibePersistenceDB;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.db.VibeShelfBookDB;
import org.velvalio.vibereader.model.VibeShelfBook;

import stubserver.StubServer;
import stubserver.Store;

/** J28: the textbook's exercises: answers kept and synced, score and emotion, unlock codes; and the EPUB DRM refusal. */
public class ReaderTestExercises extends ReaderTestBase {

	/**
	 * The book's title in content.opf, also used as the book key in VibePersistenceDB lookups; the
	 * locked and protected books replace it there with their own titles.
	 */
	private static final String TITLE = "[Science] The Water Cycle";

	@Test
	public void answersAreKeptAndSyncedAndTheScoreIsShownAndPosted() throws Exception {
		open(STUDENT, "learn123", "water-cycle.epub", waterCycle());
		toChapter2();
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every media source reports a duration of 400 and no preparation delay, so the tone
		// player reaches playback completion soon after it starts.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		// Collects each MediaPlayer the reader creates, so the wait below can find exactly one
		// tone player.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// the student answers the exercise on the page and checks it: the page's script hands over the answers ...
		assertFalse(item(1).isDisabled());
		item(1).type("evaporation");
		item(2).type("rain");
		// Index 0 is the Check button; index 1 is Clear.
		exercise("button").get(0).click();
		// The upload runs off the UI thread, so the test polls the store until both item rows have
		// arrived.
		waitUntil("answers on the server", () -> serverAnswers().size() == 2);
		assertEquals("rain", actual(serverAnswers(), "2"));
		assertEquals(WATER_CYCLE_UUID, Store.str(serverAnswers().get(0), "book"));
		// The local copy holds both items with their status worked out against the correct
		// answers: "evaporation" matches, so it is correct, while "rain" against "clouds" is
		// wrong.
		assertEquals("[{\"exer_id\":\"exer1\",\"exer_type\":1,\"item_no\":1,\"answer_status\":\"correct\",\"correct_answer\":\"evaporation\","
				+ "\"actual_answer\":\"evaporation\"},{\"exer_id\":\"exer1\",\"exer_type\":1,\"item_no\":2,\"answer_status\":\"wrong\","
				+ "\"correct_answer\":\"clouds\",\"actual_answer\":\"rain\"}]",
				new VibePersistenceDB().getTextbookDataByChapter(STUDENT, "chapter2.xhtml", TITLE));

		// ... and reports the score with an alert
		settle();
		assertEquals(reader.getString(R.string.title_exer_result), textOf(latestDialog().getWindow().getDecorView(), R.id.dialog_title));
		// One of the two items is right, which gives 1/2.
		assertEquals("1/2", textOf(latestDialog().getWindow().getDecorView(), R.id.score_result));
		// the player is released once the tone has played
		waitUntil("the tone played", () -> players.size() == 1 && EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED,
				ShadowMediaPlayer.State.END).contains(shadowOf(players.get(0)).getState()));
		try (AssetFileDescriptor average = reader.getAssets().openFd("exercise_tones/average_score.wav")) {
			assertEquals(DataSource.toDataSource("asset@" + average.getStartOffset()), shadowOf(players.get(0)).getDataSource());
		}
		// The score is posted separately from the answers and later, so it gets its own wait.
		waitUntil("score posted", () -> server.store.list("book_assessments").size() == 1);
		JsonObject score = server.store.list("book_assessments").get(0).getAsJsonObject();
		// 102 is the signed-in student's id, the same id that shelfBook reads the shelf with.
		assertEquals("102", Store.str(score, "user_id"));
		assertEquals(WATER_CYCLE_UUID, Store.str(score, "book_uuid"));
		// The assessment is named after the chapter's title and described by the EPUB's file name.
		assertEquals("Chapter 2: Condensation and Rain", Store.str(score, "assessment_name"));
		assertEquals("water-cycle.epub", Store.str(score, "assessment_description"));
		assertEquals(1, score.get("score").getAsInt());
		// The shelf row keeps the chapter's score and item count, 1 and 2, alongside the server
		// post.
		VibeShelfBook shelved = shelfBook("water-cycle.epub");
		assertEquals(1, shelved.getTotalScore());
		assertEquals(2, shelved.getTotalItem());

		// Close: the page marks the right and the wrong item, then the emotion slider asks how it went
		latestDialog().findViewById(R.id.dialog_btn_neutral).performClick();
		settle();
		assertEquals("correct", item(1).getAttribute("class"));
		assertEquals("wrong", item(2).getAttribute("class"));
		Dialog feel = latestDialog();
		assertEquals(reader.getString(R.string.label_neutral), textOf(feel.getWindow().getDecorView(), R.id.txtEmotion));
		((SeekBar) feel.findViewById(R.id.sb_emotionslider)).setProgress(5);
		assertEquals(reader.getString(R.string.label_happy), textOf(feel.getWindow().getDecorView(), R.id.txtEmotion));
		feel.findViewById(R.id.dialog_btn_neutral).performClick();
		assertFalse(feel.isShowing());
	}

	@Test
	public void theNewerCopyOfTheAnswersWinsWhenAChapterOpensAndClearingRemovesBoth() throws Exception {
		open(STUDENT, "learn123", "water-cycle.epub", waterCycle());
		// another device answered first; this one answered later while it had no connection
		postFromAnotherDevice("rain");
		sleep(1100);
		// The local copy is written straight to the database with a later time and is not uploaded
		// yet, as it would be after answering offline.
		new VibePersistenceDB().savePersistence(answers("evaporation", "clouds").toString(), "chapter2.xhtml", STUDENT, TITLE);
		toChapter2();
		// When chapter 2 opens, the newer local copy wins, so it is uploaded and replaces "rain"
		// on the server.
		waitUntil("this device's newer answer uploaded", () -> "clouds".equals(actual(serverAnswers(), "2")));
		waitUntil("answers shown on the page", () -> "clouds".equals(item(2).getValue()));

		// now the other device answers again: its copy is newer, and replaces this one when the chapter opens
		sleep(1100);
		// This copy is now newer than the local one.
		postFromAnotherDevice("snow");
		drawerTab(R.id.reader_ls_btn_toc);
		// Row 0 goes to chapter 1, so that returning to chapter 2 runs the comparison again when
		// the chapter opens.
		tapDrawerRow(0);
		toChapter2();
		waitUntil("the server's newer answer kept here", () -> local().contains("\"actual_answer\":\"snow\""));
		waitUntil("and shown", () -> "snow".equals(item(2).getValue()));

		// The Clear button empties both the page and the saved answers.
		exercise("button").get(1).click();
		settle();
		assertEquals("Selected Exercise: exer1", ShadowToast.getTextOfLatestToast());
		assertEquals("", item(2).getValue());
		// Clearing removes the server's rows, and the local copy becomes an empty JSON array.
		waitUntil("cleared on the server", () -> serverAnswers().isEmpty());
		assertEquals("[]", local());
	}

	@Test
	public void aLockedExerciseOpensOnlyWithItsUnlockCode() throws Exception {
		byte[] plain = waterCycle();
		// content.opf gets a new title, a new uuid and an exercise_lock element, and
		// exercises.json gets the exercise's password, which makes this a separate book whose
		// exercise needs a code.
		byte[] locked = withEntries(plain,
				"OEBPS/content.opf", entry(plain, "OEBPS/content.opf").replace(TITLE, TITLE + " (Locked)").replace(WATER_CYCLE_UUID, "locked-water-cycle-1")
						.replace("<dc:language>en</dc:language>", "<dc:language>en</dc:language>\n  <exercise_lock>true</exercise_lock>"),
				"OEBPS/JS/exercises.json", entry(plain, "OEBPS/JS/exercises.json").replace("\"total_items\":2", "\"total_items\":2,\"password\":\"RAIN42\""));
		open(STUDENT, "learn123", "water-cycle-locked.epub", locked, TITLE + " (Locked)");
		toChapter2();
		// The reader tells the page which exercises are still closed; exer1 is sent with isOpened
		// 0.
		assertEquals("lockExercise('[{\"exer_id\":\"exer1\",\"isOpened\":0}]', false)", lastStartingWith("lockExercise("));
		assertTrue(item(1).isDisabled());

		// a tap on the locked exercise asks for its code
		script().getElementById("exer1").click();
		settle();
		Dialog unlock = latestDialog();
		assertEquals(reader.getString(R.string.title_unlock_exercise), textOf(unlock.getWindow().getDecorView(), R.id.dialog_title));
		assertEquals("Enter Unlock Code for Exercise # 1", textOf(unlock.getWindow().getDecorView(), R.id.txtexercise_label));
		EditText code = (EditText) unlock.findViewById(R.id.edtxt_unlock_exer);
		// This code is one character off the password, so it is refused.
		code.setText("RAIN41");
		unlock.findViewById(R.id.btnUnlock_exer).performClick();
		assertEquals("Invalid Unlock Code!", ShadowToast.getTextOfLatestToast());
		// A wrong code clears the field and leaves the dialog open.
		assertEquals("", code.getText().toString());
		assertTrue(unlock.isShowing());
		// Exercises are looked up by the uuid written into content.opf, not by the title.
		assertFalse(TextbookExerciseDB.getAllExercisesByBookname(reader, "locked-water-cycle-1").get(0).isOpened());

		code.setText("RAIN42");
		unlock.findViewById(R.id.btnUnlock_exer).performClick();
		assertFalse(unlock.isShowing());
		assertTrue(TextbookExerciseDB.getAllExercisesByBookname(reader, "locked-water-cycle-1").get(0).isOpened());
		// Once exer1 is opened, the reader sends an empty list and the page enables the item
		// inputs again.
		assertEquals("lockExercise('[]', false)", lastStartingWith("lockExercise("));
		assertFalse(item(1).isDisabled());
	}

	@Test
	public void aProtectedBookForAnotherUserOrPastItsDatesIsRefused() throws Exception {
		// The certificate's dates are in seconds, so both windows are built around the current
		// second.
		long now = System.currentTimeMillis() / 1000;
		// The dates span from a day ago to a day ahead, so only the certificate's user makes the
		// reader refuse this book.
		open(STUDENT, "learn123", "for-someone-else.epub", protectedBook(TITLE, "someone.else@another.example", now - 86400, now + 86400), TITLE);
		assertEquals(reader.getString(R.string.error_loading_book_title) + "\nUnable to load \"" + TITLE + "\".\n"
				+ VibeConstants.getDRMErrorMsg(reader, 5), latestDialogText());
		// While the error shows, the reader's whole layout is hidden.
		assertEquals(View.GONE, reader.findViewById(R.id.reader_layout_parent).getVisibility());
		latestDialog().findViewById(R.id.dialog_btn_neutral).performClick();
		assertTrue(reader.isFinishing());
		settle();

		// The second book is for the signed-in user's DRM id, so only its dates can make the
		// reader refuse it.
		String me = new VibeVSmartProfile(reader).getDRMUserID();
		// Its window ended a day ago, so the reader reports an expired book.
		openAnother("expired.epub", protectedBook(TITLE + " (2023)", me, now - 2 * 86400, now - 86400), TITLE + " (2023)");
		assertEquals(reader.getString(R.string.error_loading_book_title) + "\nUnable to load \"" + TITLE + " (2023)\".\n"
				+ reader.getString(R.string.error_decrypting_expired_book_message), latestDialogText());
		assertEquals(View.GONE, reader.findViewById(R.id.reader_layout_parent).getVisibility());
	}

	@Test
	public void anItemAnsweredOnAnotherDeviceIsAddedToTheItemsKeptHere() throws Exception {
		open(STUDENT, "learn123", "water-cycle.epub", waterCycle());
		// this device holds item 1 of the exercise; the other device then answers item 2
		JSONObject first = answers("evaporation", "clouds");
		// Only item 1 is kept locally, so item 2 exists only in the other device's copy.
		first.put("answers", new JSONArray().put(first.getJSONArray("answers").get(0)));
		new VibePersistenceDB().savePersistence(first.toString(), "chapter2.xhtml", STUDENT, TITLE);
		sleep(1100);
		postFromAnotherDevice("snow");
		toChapter2();
		// The two copies are merged item by item: item 2 comes from the server and item 1 stays
		// from this device.
		waitUntil("the other device's item kept here", () -> local().contains("\"item_no\":2,\"answer_status\":\"wrong\",\"correct_answer\":\"clouds\",\"actual_answer\":\"snow\""));
		assertTrue(local().contains("\"item_no\":1,\"answer_status\":\"correct\",\"correct_answer\":\"evaporation\",\"actual_answer\":\"evaporation\""));
	}

	// ------------------------------------------------------------ helpers

	private void toChapter2() {
		// TOC row 1 is chapter 2, which lays out in three columns (pages).
		drawerTab(R.id.reader_ls_btn_toc);
		tapDrawerRow(1);
		pageLoaded(3);
	}

	/** The page's exercise: its item inputs ("input") or its Check and Clear buttons ("button"). */
	private List<HtmlElement> exercise(String tag) {
		// The exercise is the element with id exer1 in the HtmlUnit page.
		return script().getElementById("exer1").getElementsByTagName(tag);
	}

	private HtmlInput item(int no) {
		// Items are numbered from 1, so item 1 is the first input.
		return (HtmlInput) exercise("input").get(no - 1);
	}

	/** The exercise's answers as the page's script hands them over: item 1 right, item 2 as given. */
	private static JSONObject answers(String first, String second) throws Exception {
		JSONArray items = new JSONArray();
		// Each row is item number, correct answer and the given answer; a row is marked correct
		// only when the given answer equals the correct one.
		String[][] given = { { "1", "evaporation", first }, { "2", "clouds", second } };
		for (String[] g : given) {
			items.put(new JSONObject().put("exer_id", "exer1").put("exer_type", "1").put("item_no", g[0])
					.put("answer_status", g[1].equals(g[2]) ? "correct" : "wrong").put("correct_answer", g[1]).put("actual_answer", g[2]));
		}
		return new JSONObject().put("exer_id", "exer1").put("exer_type", 1).put("answers", items);
	}

	/** The student's reader on another device saves item 2 of the exercise. */
	private static void postFromAnotherDevice(String second) throws Exception {
		// Only item 2 is sent, and it is always marked wrong against "clouds".
		JSONObject answer = new JSONObject().put("item_no", "2").put("answer_status", "wrong").put("correct_answer", "clouds").put("actual_answer", second);
		JSONObject body = new JSONObject().put("email", STUDENT).put("book_uuid", WATER_CYCLE_UUID).put("platform", "vsmart").put("device", "android")
				.put("book_data", new JSONArray().put(new JSONObject().put("chapterFile", "chapter2.xhtml").put("textbook_exercise",
						new JSONArray().put(new JSONObject().put("exer_type", 1).put("exer_id", "exer1").put("textbook_answers", new JSONArray().put(answer))))));
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.API_URL + "/v1/textbooks/exercise").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// A response other than 200 fails the test at once, before any wait for the reader to
		// react.
		assertEquals(200, c.getResponseCode());
	}

	private List<JsonObject> serverAnswers() {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		// The server's threads also write the store, so it is read under its lock, and the rows
		// are deep-copied so later writes cannot change what the caller reads.
		synchronized (server.store) {
			for (JsonElement e : server.store.list("textbook_answers")) {
				if (STUDENT.equals(Store.str(e.getAsJsonObject(), "email"))) rows.add(e.getAsJsonObject().deepCopy());
			}
		}
		return rows;
	}

	/**
	 * Returns null when no row has that item number.
	 */
	private static String actual(List<JsonObject> rows, String item) {
		for (JsonObject r : rows) {
			if (item.equals(Store.str(r, "item_no"))) return Store.str(r, "actual_answer");
		}
		return null;
	}

	private static String local() throws Exception {
		return new VibePersistenceDB().getTextbookDataByChapter(STUDENT, "chapter2.xhtml", TITLE);
	}

	/**
	 * Scripts are kept in call order, so the last match is the reader's latest call.
	 */
	private String lastStartingWith(String start) {
		String found = null;
		for (String s : scripts()) {
			if (s.startsWith(start)) found = s;
		}
		return found;
	}

	private VibeShelfBook shelfBook(String fileName) {
		// The shelf database is opened only for this query and closed again afterwards.
		VibeReaderDB.openDatabase();
		VibeShelfBook found = null;
		for (VibeShelfBook b : VibeShelfBookDB.getAllShelfBooks(102)) {
			if (fileName.equals(b.getFileName())) found = b;
		}
		VibeReaderDB.closeDatabase();
		return found;
	}

	/**
	 * The Water Cycle with the rights of the EPUB DRM that Crypto reads: a certificate (user and dates, base64) and
	 * its encryption list. No key: the book is for user, between the two dates (seconds).
	 */
	private static byte[] protectedBook(String title, String user, long notBefore, long notAfter) throws Exception {
		// The certificate is URL-safe base64 of a JSON object holding the user and the validity
		// window; the revision date reuses notBefore.
		String certificate = Base64.getUrlEncoder().encodeToString(new JSONObject().put("user", user).put("not_valid_before", notBefore)
				.put("not_valid_after", notAfter).put("revision_date", notBefore).toString().getBytes(StandardCharsets.UTF_8));
		byte[] plain = waterCycle();
		// encryption.xml lists chapter1.xhtml as AES-128-CBC encrypted, and rights.xml carries the
		// certificate with its signature set to "unsigned".
		return withEntries(plain, "OEBPS/content.opf", entry(plain, "OEBPS/content.opf").replace(TITLE, title),
				"META-INF/rights.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<rights xmlns=\"http://www.vibebookstore.com/xmlrights-epub\" version=\"1\">\n"
						+ " <certificate>" + certificate + "</certificate>\n <signature>unsigned</signature>\n</rights>\n",
				"META-INF/encryption.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<encryption xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\" xmlns:enc=\"http://www.w3.org/2001/04/xmlenc#\">\n"
						+ " <enc:EncryptedData>\n  <enc:EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#aes128-cbc\"/>\n"
						+ "  <enc:CipherData><enc:CipherReference URI=\"OEBPS/chapter1.xhtml\"/></enc:CipherData>\n </enc:EncryptedData>\n</encryption>\n");
	}
}

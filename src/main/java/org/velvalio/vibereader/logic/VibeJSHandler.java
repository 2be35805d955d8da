/*
 * Connects the reader's WebView scripts to the Android app: each @JavascriptInterface method is
 * called from chapter JavaScript to report layout, open notes, dialogs, video or the clipboard, or
 * to hand back exercise answers and scanned entries. The constructor opens the book's EPUB as a
 * zip and records the directory of its OPF entry, which getFigureImageBase64 later uses to resolve
 * figure files. Most calls reach the UI through the static VibeGlobalData.mVibeReaderActivity,
 * either directly or by sendHandlerMsg. Exercise answers go from setExerciseAnswers to a local
 * save on a background task, then to sycnData, which posts them to the server. getJsonResponse
 * routes tagged JSON into the encyclopedia, media or figure databases.
 */
package org.velvalio.vibereader.logic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.activity.VibeReaderActivity;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeGlobalData;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.EncyclopediaDB;
import org.velvalio.vibereader.db.FigureDB;
import org.velvalio.vibereader.db.MediaDB;
import org.velvalio.vibereader.db.TextbookExerciseDB;
import org.velvalio.vibereader.db.VibePersistenceDB;
import org.velvalio.vibereader.model.EncyclopediaModel;
import org.velvalio.vibereader.model.FigureModel;
import org.velvalio.vibereader.model.MediaModel;
import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibePBSNavPoint;
import org.velvalio.vibereader.model.VibeSearchResult;
import org.velvalio.vibereader.util.HTTPPostHelper;
import org.velvalio.vibereader.util.VibeFileUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.textbook.SearchDrawerHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import symevia.helper.imageconverter.ImageConverter;

/**
 * Holds one book's state for the bridge; most methods use the global reader activity without a
 * null check, so they need it to be set before scripts call them.
 */
public class VibeJSHandler {
	/**
	 * Must be an Activity: setExerciseAnswers and setupUnlockDialog cast it to Activity, and the
	 * unlock button casts it to VibeReaderActivity.
	 */
	private Context mContext;
	private VibeBook mVibeBook;
	/**
	 * Built on the first setupUnlockDialog call and reused afterwards, so its label and unlock key
	 * keep the exercise id given at that first call.
	 */
	private VibeDialog unlockDialog;

	/**
	 * Stays open for the handler's lifetime; it remains null if setupEpubParser threw in the
	 * constructor.
	 */
	private ZipFile epubFile;
	/**
	 * Prefix joined to figure file names in getFigureImageBase64 to form the zip entry name.
	 */
	private String contentDirectory;
	/**
	 * Static, so every new handler overwrites it and all instances share the latest value; the
	 * delete and sync requests build their URLs from it.
	 */
	private static String mBase_URL;

	/**
	 * A setup failure is only printed, so the handler is still created, but figure images can then
	 * not be read.
	 */
	public VibeJSHandler(Context context, VibeBook book) {
		this.mVibeBook = book;
		this.mContext = context;
		VibeJSHandler.mBase_URL = VibeConstants.getAPIBaseURL(mContext);

		try {
			setupEpubParser();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The EPUB path depends on the current profile's user name; VibeParser.getOpfEntry locates the
	 * OPF entry and its parent directory becomes contentDirectory.
	 */
	private void setupEpubParser() throws Exception {
		VibeVSmartProfile profile = new VibeVSmartProfile(mContext);
		String epubFilePath = mVibeBook.getFileURL(profile.getUName());
		File file = new File(epubFilePath);
		epubFile = new ZipFile(file);
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlParser = factory.newPullParser();
		ZipEntry entry = VibeParser.getOpfEntry(epubFile, xmlParser);
		contentDirectory = VibeFileUtility.getParentDir(entry.getName());
	}

	/**
	 * Sends MSG_LOAD_FINISHED to the activity first, then queues the onChapterLoad script call
	 * with post, because WebView methods must run on the UI thread while this method is entered
	 * from the JavaScript bridge thread.
	 */
	@JavascriptInterface
	public void loadFinished() {
		Log.d("TEST", "--------[VibeJSHandler loadFinished]-------------");
		Log.d("TEST", "--------[VibeJSHandler loadFinished]-------------");
		Log.d("TEST", "--------[VibeJSHandler loadFinished]-------------");
		if(VibeGlobalData.mVibeReaderActivity != null){
			Log.d("TEST", "--------javascript:onChapterLoad()-------------");
			Log.d("TEST", "--------javascript:onChapterLoad()-------------");
			Log.d("TEST", "--------javascript:onChapterLoad()-------------");
			VibeGlobalData.mVibeReaderActivity.sendHandlerMsg(VibeReaderActivity.GUIHandler.MSG_LOAD_FINISHED,null);
			VibeGlobalData.mVibeReaderActivity.getWebView().post(new Runnable() {

	            @Override
	            public void run() {
	            	VibeGlobalData.mVibeReaderActivity.getWebView().loadUrl("javascript:onChapterLoad()"); 
	            }
	        });
		}
	}

	@JavascriptInterface
	public int getHeight() {
		return VibeGlobalData.mVibeReaderActivity.getWebView().getHeight();
	}

	@JavascriptInterface
	public int getWidth() {
		return VibeGlobalData.mVibeReaderActivity.getWebView().getWidth();
	}

	@JavascriptInterface
	public int getBaseMeasurementRef() {
		return VibeGlobalData.mVibeReaderActivity.getBaseMeasurementRef();
	}

	@JavascriptInterface
	public boolean isMagazine() {
		return mVibeBook.isMagazine();
	}

	@JavascriptInterface
	public boolean isCJK() {
		return mVibeBook.isCJK();
	}

	@JavascriptInterface
	public boolean isSpread() {
		return mVibeBook.isSpread();
	}

	@JavascriptInterface
	public boolean isChildBook() {
		return mVibeBook.isChildBook();
	}

	@JavascriptInterface
	public boolean isCoverPage() {
		return mVibeBook.isCoverPage();
	}

	/**
	 * Scale is density times a factor chosen by screen size class; density is densityDpi / 160, so
	 * a 320 dpi NORMAL screen gives 2.0 * 0.6 = 1.2.
	 */
	@JavascriptInterface
	public double getImageScale() {
		DisplayMetrics metrics = new DisplayMetrics();
		VibeGlobalData.mVibeReaderActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.densityDpi / 160f;

		double scalingFactor = 1;

		// Any size class not listed here, such as an undefined one, leaves the scale at 1.
		switch (VibeGlobalData.mVibeReaderActivity.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			// This is a SMALL screen
			scalingFactor = density * 0.4;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			// This is a NORMAL screen
			scalingFactor = density * 0.6;
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			// This is a LARGE screen
			scalingFactor = density * 0.8;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			// This is a XLARGE screen
			scalingFactor = density * 1.0;
			break;
		}

		return scalingFactor;
	}

	/**
	 * The page number is derived from the script's scroll position together with the current
	 * WebView width.
	 */
	@JavascriptInterface
	public void scrollTo(int scrollPosition) {
		VibeGlobalData.mVibeReaderActivity.getWebView().updatePageNo(scrollPosition, getWidth());
	}

	/**
	 * Stores the content width and derives the chapter's page count by integer division:
	 * offsetWidth 4800 with width 1200 gives 4, and 4900 also gives 4.
	 */
	@JavascriptInterface
	public void setOffset(final int offsetWidth) {

		if (VibeGlobalData.mVibeReaderActivity != null) {

			VibeGlobalData.mVibeReaderActivity.getWebView().setOffsetWidth(offsetWidth);

			int width = getWidth();
			// A zero width skips the division to avoid dividing by zero, but the offset is still
			// stored and MSG_OFFSET_CHANGED is still sent.
			if(width > 0){
				int pageSize = offsetWidth / width;
				mVibeBook.setCurrentPageSize(pageSize);
				Log.d("TEST","***** offsetWidth = "+ offsetWidth);
				Log.d("TEST","***** width = "+ width);
				Log.d("TEST","***** pageSize = "+ pageSize);
			}

			VibeGlobalData.mVibeReaderActivity.sendHandlerMsg(VibeReaderActivity.GUIHandler.MSG_OFFSET_CHANGED,null);
		}
	}

	/**
	 * Same as the single-argument form, except that when setCurrentPage is true the current page
	 * number is also set to the computed quotient.
	 */
	@JavascriptInterface
	public void setOffset(final int offsetWidth, boolean setCurrentPage) {
		if (VibeGlobalData.mVibeReaderActivity != null) {
			VibeGlobalData.mVibeReaderActivity.getWebView().setOffsetWidth(offsetWidth);

			int width = getWidth();
			if(width > 0){
				int pageSize = offsetWidth / width;
				mVibeBook.setCurrentPageSize(pageSize);

				if (setCurrentPage) {
					mVibeBook.setCurrentPageNo(pageSize);
				}

				Log.d("TEST","***** offsetWidth = "+ offsetWidth);
				Log.d("TEST","***** width = "+ width);
				Log.d("TEST","***** pageSize = "+ pageSize);
				Log.d("TEST","***** pageNo = "+ pageSize);
			}

			VibeGlobalData.mVibeReaderActivity.sendHandlerMsg(VibeReaderActivity.GUIHandler.MSG_OFFSET_CHANGED,null);
		}
	}

	@JavascriptInterface
	public void startVideoViewDialog(final String URL){
		VibeGlobalData.mVibeReaderActivity.startVideoViewDialog(URL);
	}


	@JavascriptInterface
	public void displayText(String text) {
		Log.d("TEST", "[VibeJSHandler displayText] text : " + text);
	}

	@JavascriptInterface
	public void setGoToPageText(String goTo) {
		Log.d("GOTOPAGE", "setGoToPageText: "+goTo);
		VibeGlobalData.mVibeReaderActivity.sendHandlerMsg(VibeReaderActivity.GUIHandler.MSG_UPDATE_GO_TO_PAGE_TEXT,goTo);
	}


	@JavascriptInterface
	public void setClipboardText(String pText) {
		VibeGlobalData.mVibeReaderActivity.copyTextToClipboard(pText);
	}

	@JavascriptInterface
	public void setVibeWordId(String wordId) {
		VibeGlobalData.mVibeReaderActivity.sendHandlerMsg(VibeReaderActivity.GUIHandler.MSG_SAVE_NOTE,wordId);
	}

	/**
	 * updateCurrentNote runs first so that the book's current note is already set when the
	 * activity handles MSG_OPEN_NOTE.
	 */
	@JavascriptInterface
	public void openNote(String noteNo) {
		updateCurrentNote(noteNo);
		VibeGlobalData.mVibeReaderActivity.sendHandlerMsg(VibeReaderActivity.GUIHandler.MSG_OPEN_NOTE,null);
	}

	/**
	 * Integer.parseInt throws NumberFormatException on null or non-numeric text, so the current
	 * note is then left unchanged.
	 */
	@JavascriptInterface
	public void updateCurrentNote(String noteNo) {
		int intNoteNo = Integer.parseInt(noteNo);
		mVibeBook.updateCurrentNote(intNoteNo);
	}

	@JavascriptInterface
	public void showPopUpQuickAction(){
		VibeGlobalData.mVibeReaderActivity.sendHandlerMsg(VibeReaderActivity.GUIHandler.MSG_OPEN_POP_UP,null);
	}

	@JavascriptInterface
	public int getPaginationLayoutHeight(){
		return VibeGlobalData.mVibeReaderActivity.getPaginationLayoutHeight();
	}

	/**
	 * Each call appends to the activity's list; no duplicate check is made, so calling again with
	 * the same values adds another entry.
	 */
	@JavascriptInterface
	public void addPbsNavPoints(String playOrder, String chapterKey, String chapterHref, String label){
		VibePBSNavPoint navPoint = new VibePBSNavPoint(playOrder, chapterKey, chapterHref, label);
		VibeGlobalData.mVibeReaderActivity.getPBSNavPointList().add(navPoint);
	}

	/**
	 * Deletes one exercise's stored answers locally and then on the server, on a background task.
	 */
	@JavascriptInterface
	public void clearExerciseAnswer(final String exerid){
		Toast.makeText(VibeGlobalData.mVibeReaderActivity, "Selected Exercise: " + exerid, Toast.LENGTH_SHORT).show();

		new AsyncTask<Void, Void, Void>() {
			// These fields are initialized when the anonymous task is constructed, so the chapter,
			// email and book uuid are captured at call time, not when the task runs.
			VibePersistenceDB DBpersistence = new VibePersistenceDB();

			//parameters
			String chapterfile = mVibeBook.getChapterHref(mVibeBook.getCurrentChapterNo());
			VibeVSmartProfile profile = new VibeVSmartProfile(mContext);
			String email = profile.getEmail();
			String bookuuid = mVibeBook.getBookUUID();

			@Override
			protected Void doInBackground(Void... params) {
				// The server delete is sent only when the local delete returns true; its response
				// is only logged and any exception is printed.
				if(DBpersistence.deleteAnswer(email, chapterfile, exerid, mVibeBook.getTitle())){
					try {

						// Spaces in the book uuid become %20 so the uuid can be used as a URL path
						// segment.
						String URL = mBase_URL + "/v1/textbooks/delete/" + bookuuid.replace(" ", "%20");
						JSONObject jsonObj = new JSONObject();
						JSONArray jsonBookArray = new JSONArray();

						JSONObject exercisejsonObj = new JSONObject();

						exercisejsonObj.put("exer_id", exerid);

						jsonBookArray.put(exercisejsonObj);

						jsonObj.put("email", email);
						jsonObj.put("platform", "vsmart");
						jsonObj.put("device", "android");
						jsonObj.put("book_data", jsonBookArray);

						HTTPPostHelper post = new HTTPPostHelper();
						String response = post.postData(URL, jsonObj, true);

						Log.d("TEST","DELETE RESPONSE:--->> " + response);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return null;
			}
		}.execute();
	}

	/**
	 * Saves an exercise's answer JSON locally while a progress dialog is shown, then hands the
	 * same JSON to sycnData, so the server sync starts only after the local save finishes.
	 */
	@JavascriptInterface
	public void setExerciseAnswers(final String json) {
		Log.d("TEST","JSON:" + json);
		new AsyncTask<Void, Void, Void>() {
			String chapterfile = mVibeBook.getChapterHref(mVibeBook.getCurrentChapterNo());
			VibeVSmartProfile profile = new VibeVSmartProfile(mContext);
			String email = profile.getEmail();
			VibePersistenceDB persistence = new VibePersistenceDB();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Log.d("TEST","USERNAME:" + email);
				Log.d("TEST", "------------------SAVING TO DATABASE PRE EXECUTE------------------------");
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						VibeGUIUtility.showProgressDialog(mContext, "Saving to Database...");
					}
				});
			}

			@Override
			protected Void doInBackground(Void... params) {
				Log.d("TEST", "------------------SAVING TO DATABASE BACKGROUND------------------------");
				persistence.savePersistence(json, chapterfile, email, mVibeBook.getTitle());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Log.d("TEST", "------------------SAVING TO DATABASE POST EXECUTE------------------------");
				VibeGUIUtility.hideProgressDialog(mContext);
				sycnData(json);
			}
		}.execute();
	}

	/**
	 * Reshapes one exercise's answers into the server's nested payload: email, book_uuid,
	 * platform, device and book_data, which holds chapterFile and a textbook_exercise list
	 * containing exer_type, exer_id and textbook_answers.
	 */
	@JavascriptInterface
	public void sycnData(final String json) {
		new AsyncTask<Void, Void, String>(){
			String mURL = VibeConstants.getSaveTextbookDataURL(mBase_URL);
			String email = new VibeVSmartProfile(mContext).getEmail();
			String bookuuid = mVibeBook.getBookUUID();
			String platform = "vsmart";
			String device = "android";
			// Captured when the task is built, so the current chapter at call time is the one
			// reported.
			String chapterFile = mVibeBook.getChapterHref(mVibeBook.getCurrentChapterNo());

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Log.d("TEST", "------------------SAVING TO SERVER DATABASE PRE EXECUTE------------------------");
			}

			@Override
			protected String doInBackground(Void... params) {
				Log.d("TEST", "------------------SAVING TO SERVER DATABASE doInBackground------------------------");

				// The input must have exer_id, exer_type and an answers array whose items each
				// carry item_no, answer_status, correct_answer and actual_answer; any missing key
				// throws JSONException, nothing is posted and the result is null.
				try {
					JSONObject jsonObj = new JSONObject(json);
					String exerID = jsonObj.getString("exer_id");
					int exerType = jsonObj.getInt("exer_type");
					JSONArray answers = jsonObj.getJSONArray("answers");

					JSONArray bookAnswerJsonArray = new JSONArray();

					for(int i = 0; i< answers.length(); i++){
						JSONObject ansObj = answers.getJSONObject(i);

						JSONObject answerObj = new JSONObject();

						String item_no = ansObj.getString("item_no");
						String answer_status = ansObj.getString("answer_status");
						String correct_answer = ansObj.getString("correct_answer");
						String actual_answer = ansObj.getString("actual_answer");

						answerObj.put("item_no",item_no);
						answerObj.put("answer_status", answer_status);
						answerObj.put("correct_answer", correct_answer);
						answerObj.put("actual_answer", actual_answer);

						bookAnswerJsonArray.put(answerObj);
					}

					JSONObject exerciseArrayObj = new JSONObject();
					exerciseArrayObj.put("exer_type", exerType);
					exerciseArrayObj.put("exer_id", exerID);
					exerciseArrayObj.put("textbook_answers", bookAnswerJsonArray);

					JSONArray textbookexerciseJsonArray = new JSONArray();
					textbookexerciseJsonArray.put(exerciseArrayObj);

					JSONObject bookChapterFileObj = new JSONObject();
					bookChapterFileObj.put("chapterFile", chapterFile);
					bookChapterFileObj.put("textbook_exercise", textbookexerciseJsonArray);

					JSONArray bookdataJsonArray = new JSONArray();
					bookdataJsonArray.put(bookChapterFileObj);

					JSONObject jObj = new JSONObject();
					jObj.put("email", email);
					jObj.put("book_uuid", bookuuid);
					jObj.put("platform", platform);
					jObj.put("device",device);
					jObj.put("book_data", bookdataJsonArray);

					Log.d("TEST",jObj.toString());

					HTTPPostHelper helper = new HTTPPostHelper();
					return helper.postData(mURL, jObj,true);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.d("TEST", "------------------SAVING TO SERVER DATABASE POST EXECUTE------------------------");
				Log.d("TEST","RESPONSE: " + result);
			}
		}.execute();
	}

	/**
	 * Views must be created and shown on the UI thread, so a call from any other thread re-invokes
	 * this method there and returns.
	 */
	@JavascriptInterface
	public void setupUnlockDialog(final String exerid){
		if (Looper.myLooper() != Looper.getMainLooper()) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setupUnlockDialog(exerid);
				}
			});
			return;
		}
		if (unlockDialog == null) {
			Log.d("TEST", "------------------setupUnlockCodeDialog " + exerid + "------------------------");
			final VibeVSmartProfile profile = new VibeVSmartProfile(mContext);
			final String bookuuid = mVibeBook.getBookUUID();

			unlockDialog = new VibeDialog((Activity) mContext);
			LayoutInflater inflater =  (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.unlock_exercise_dialog, null);

			unlockDialog.setBody(layout);
			unlockDialog.setTitleText(mContext.getResources().getString(R.string.title_unlock_exercise));
			unlockDialog.setCancelable(true);


			// Strips "exer" from the id for display, so exer12 is shown as "Enter Unlock Code for
			// Exercise # 12".
			String exerLabel ="Enter Unlock Code for Exercise # "+exerid.replace("exer", "");
			TextView txtexercise = (TextView)layout.findViewById(R.id.txtexercise_label);
			txtexercise.setText(exerLabel);

			final EditText edtunlocExer =(EditText) layout.findViewById(R.id.edtxt_unlock_exer);
			Button btnunlock = (Button)layout.findViewById(R.id.btnUnlock_exer);

			Activity actvity = (Activity)mContext;
			Display display = actvity.getWindowManager().getDefaultDisplay();
			// The dialog window is sized to 70% of the display width and 40% of its height.
			double height = display.getHeight() * .40;
			double width = display.getWidth() * .70;
			unlockDialog.getWindow().setLayout((int)width, (int)height);

			btnunlock.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The key joins book uuid, exercise id and user id with dashes; for book uuid
					// abc, exer3 and user 7 it is abc-exer3-7.
					String key = bookuuid+"-"+exerid+"-"+profile.getUserID();
					if(TextbookExerciseDB.isExercisecodeCorrect(key, edtunlocExer.getText().toString())){
						boolean isUpdated = TextbookExerciseDB.updateExerciseFlagOpen(key);
						Log.d("TEST", "UPDATE EXERCISE FLAG >>>>." + isUpdated);
						// Lock data is reloaded only when the flag update reports success, but any
						// correct code dismisses the dialog.
						if(isUpdated){
							try {
								((VibeReaderActivity)mContext).setuplockinoutData();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						unlockDialog.dismiss();
					}
					else{
						// A wrong code keeps the dialog open and clears the field for another try.
						Toast toast =  Toast.makeText(mContext, "Invalid Unlock Code!", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						edtunlocExer.setText("");
					}
				}
			});
		}

		// Showing only when hidden keeps repeated calls from showing the same dialog again.
		if(!unlockDialog.isShowing()){
			unlockDialog.show();
		}
	}

	/**
	 * Routes a tagged JSON response by the first marker it contains, checked in the order
	 * encyclopedia, media, figure; replace removes every occurrence of the marker before parsing,
	 * and a response with no marker is ignored.
	 */
	@JavascriptInterface
	public void getJsonResponse(String response) {
		Log.d("TEST", "-----------[VibeJSHandler getEncyclopedicEntries]----------------");
		Log.d("TEST", "-----------[VibeJSHandler getEncyclopedicEntries]----------------");
		Log.d("TEST", "-----------[VibeJSHandler getEncyclopedicEntries]----------------");
		Log.d("TEST", "[VibeJSHandler getEncyclopedicEntries] response : " + response);
		String bookTitle = mVibeBook.getTitle();
		String bookUUID = mVibeBook.getBookUUID();
		int chapterNo = mVibeBook.getCurrentChapterNo();

		if (response.contains("EncyclopedicEntries:")) {
			// Each branch opens its own database before inserting; a JSON error stops the loop,
			// but rows inserted before it remain.
			EncyclopediaDB.openDatabase();
			ArrayList<EncyclopediaModel> newEntries = new ArrayList<EncyclopediaModel>();
			String newResponse = response.replace("EncyclopedicEntries:", "");
			try {
				JSONObject jsonObj = new JSONObject(newResponse);
				JSONArray jArray = jsonObj.getJSONArray("results");

				for (int i = 0; i < jArray.length(); i++) {
					JSONObject entryObj = jArray.getJSONObject(i);
					String filename = entryObj.getString("filename");
					String text = entryObj.getString("text");
					String page = entryObj.getString("page");
					// The entry id joins title, chapter number and page, with spaces then turned
					// into underscores: "My Book", chapter 3, page "12" gives My_Book312.
					String entryID = bookTitle+chapterNo+page;
					entryID = entryID.replace(" ", "_");

					EncyclopediaModel model = new EncyclopediaModel(bookTitle, bookUUID,
							String.valueOf(chapterNo), page, filename, text, entryID);
					EncyclopediaDB.InsertEncylopedicEntry(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (response.contains("MediaEntries:")) {
			MediaDB.openDatabase();
			String newResponse = response.replace("MediaEntries:", "");
			try {
				JSONObject jsonObj = new JSONObject(newResponse);
				JSONArray jArray = jsonObj.getJSONArray("results");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject mediaObject = jArray.getJSONObject(i);
					String mediaType = mediaObject.getString("mediaType");
					String mediaId = mediaObject.getString("mediaId");
					String mediaPath = mediaObject.getString("mediaPath");
					String mediaTitle = mediaObject.getString("mediaTitle");
					String page = mediaObject.getString("page");

					MediaModel model = new MediaModel(bookTitle, bookUUID, String.valueOf(chapterNo),
							page, mediaType, mediaId, mediaPath, mediaTitle);
					MediaDB.InserMediaEntry(model);
				}
			} catch (JSONException e) {
				Log.d("TEST", "[VibeJSHandler displayText] JSONException : " + e.getMessage());
				e.printStackTrace();
			}
		} else if (response.contains("FigureEntries:")) {
			Log.d("TEST", "FIGURE_ENTRIES-----" + response);
			FigureDB.openDatabase();
			String newResponse = response.replace("FigureEntries:", "");
			try {
				JSONObject jsonObj = new JSONObject(newResponse);
				JSONArray jArray = jsonObj.getJSONArray("results");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject mediaObject = jArray.getJSONObject(i);
					String filename = mediaObject.getString("filename");
					// A literal "null" file name is stored as n/a, and for those entries no image
					// is read and the image text stays empty.
					if(filename == null || "null".equals(filename)){
						filename = "n/a";
					}
					String text = mediaObject.getString("text");
					String imageId = mediaObject.getString("imageId");
					String page = mediaObject.getString("page");
					String orientation = mediaObject.getString("orientation");
					// This value holds the Base64 text of the image read from the EPUB, not a file
					// path.
					String filepath =  "n/a".equals(filename) ? "" : getFigureImageBase64(filename);

					FigureModel model = new FigureModel(bookTitle, bookUUID, String.valueOf(chapterNo),
							page, orientation, imageId, filename, filepath, text);
					FigureDB.InsertFigureEntry(model);
				}
			} catch (JSONException e) {
				Log.d("TEST", "[VibeJSHandler displayText] JSONException : " + e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads a figure from the open EPUB at contentDirectory plus the given name and returns it as
	 * Base64; a missing entry makes the read throw, which the caller's figure branch catches.
	 */
	private String getFigureImageBase64(String encodedSrc) throws Exception {
		ZipEntry entry = epubFile.getEntry(contentDirectory + encodedSrc);
		InputStream inputStream = epubFile.getInputStream(entry);
		String figureBase64;
		try {
			figureBase64 = ImageConverter.convertImageToBase64(mContext, inputStream);
		} finally {
			inputStream.close();
		}

		return figureBase64;
	}

	@JavascriptInterface
	public void setExerciseScore(int score) {

	}

	@JavascriptInterface
	public void goToLastPage() {

	}

	/**
	 * Shows a short toast naming the search word that had no match.
	 */
	@JavascriptInterface
	public void toastNoWordsFound(String word) {
		Toast.makeText(VibeGlobalData.mVibeReaderActivity, "The word \"" + word + "\" was not found!", Toast.LENGTH_SHORT).show();
	}

	/** A place the search drawer's word stands in the chapter it opened: listed under that chapter. */
	@JavascriptInterface
	public void LoadResult(final String resultHtml, final String resultText, final int offset, final int leftOffset, final int topOffset, final int index) {
		// Runs on the UI thread; each result is appended to the shared search result list, and the
		// whole accumulated list is then passed to the TOC entry at
		// SearchDrawerHandler.selected_toc.
		VibeGlobalData.mVibeReaderActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SearchDrawerHandler.mVibeSearchResult.add(new VibeSearchResult(resultHtml, resultText, offset, leftOffset, topOffset, index));
				mVibeBook.getTOCList().get(SearchDrawerHandler.selected_toc).setSearchresult(SearchDrawerHandler.mVibeSearchResult);
			}
		});
	}
}

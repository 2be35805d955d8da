package org.velvalio.vibereader.activity;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeGlobalData;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VibePersistenceDB;
import org.velvalio.vibereader.logic.VibeParser;
import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vibereader.model.VibeChapter;
import org.velvalio.vibereader.model.VibePageSettings;
import org.velvalio.vibereader.util.HTTPPostHelper;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VibeCanvas;
import org.velvalio.vibereader.view.VibeWebView;
import org.velvalio.vsmart.R;

public class VibeReaderActivity extends Activity
{

	private static VibeWebView mWebView;
	private static VibeCanvas mCanvas;
	
	private static VibeWebView mVirtualWebviewSearch;
	private static WebviewBackgroundSearch mSearchBook;

	private static SearchDrawerHandler mSearchDrawerHandler;
	private static HeaderHandler mHeaderHandler;
	private static DrawerHandler mDrawerHandler;	

	int curBrightnessValue;

	public VibePageSettings mPageSettings;

	private Dialog pageSettingsDialog;

	private SharedPreferences mSharedPreferences;
	private VibeBook mVibeBook;

	private VibeVSmartProfile mVSmartProfile;

	private Handler mHandler = new Handler();

	private String mBase_URL;

	private boolean isOffline = false;

	private int mPenSizeID;

    public void changeBtnPenSizeImage()
    {

        int id = 0;

        switch (mCanvas.getPenSize())
        {

            case SIZE_1:

                id = R.drawable.ic_pen_size_1;

                break;

            case SIZE_2:

                id = R.drawable.ic_pen_size_2;

                break;

            case SIZE_3:

                id = R.drawable.ic_pen_size_3;

                break;

            case SIZE_4:

                id = R.drawable.ic_pen_size_4;

                break;

            case SIZE_5:

                id = R.drawable.ic_pen_size_5;

                break;

        }

        if (id != 0)
        {

            mHeaderHandler.mBtnPenSize.setBackgroundResource(id);

            // save pen size
            mPenSizeID = id;
            SharedPreferences.Editor _editor = mSharedPreferences.edit();
            _editor.putInt("pen_size", mPenSizeID);
            _editor.commit();

        }


    }

    private void changeBtnMarkerImage()
    {

        int id = 0;

        switch (mCanvas.getMarkerColor())
        {

            case GREEN:

                id = R.drawable.ic_marker_green;

                break;

            case YELLOW:

                id = R.drawable.ic_marker_yellow;

                break;

            case PINK:

                id = R.drawable.ic_marker_pink;

                break;

        }

        if (id != 0)
        {

            mHeaderHandler.mBtnMarker.setBackgroundResource(id);

        }

    }

    public void loadSearchVirtualWebView(int index, String query)
    {

        try
        {

            mSearchBook.onLoadPageByTOC(index);
            setindex(index);

            // escape the query so it stays a single JavaScript string literal
            String _query = query == null ? null : query.replace("\\", "\\\\").replace("'", "\\'");

            String _js = "javascript:findWords('" + _query + "'," + index +  ",'" +
            ((VibeChapter) mVibeBook.getTOCList().get(index)).getName() + "')";

            mVirtualWebviewSearch.loadUrl(_js);

        }
        catch (java.lang.InternalError e)
        {
            e.printStackTrace();

            VibeGUIUtility.hideProgressDialog(this);
        }

    }

    private void refreshListTOCForAudio()
    {

        mDrawerHandler.mListTOC.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_dropdown_item_1line,
                mVibeBook.getAudiosTexts()));

    }

    private void setPathAndFileName(int index)
    {

        mVibeBook.setAudioFilePathName(VibeConstants.VIBE_READER_AUDIO_DIRECTORY + mVibeBook.getBookUUID());
        mVibeBook.setAudioFileName(mVibeBook.getBookUUID());

    }

    /**
     * Extracts the given inline audio from the book archive, if it was not
     * extracted yet, and plays it.
     *
     * @param value The audio path relative to the OEBPS folder
     */
    private void playInlineAudio(String value)
    {

        File destFile = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        ZipFile zip = null;

        try
        {

            String filePathName = mVibeBook.getFileURL(mVSmartProfile.getUName());
            zip = new ZipFile(filePathName);

            String OEBPS_PATH = VibeParser.getOEBPSpath(new File(filePathName));
            String audio_name = OEBPS_PATH + "/" + value;
            ZipEntry entry = zip.getEntry(audio_name);

            if(entry != null)
            {

                Log.d("TEST", "---> saving audio file...");

                destFile = new File(mVibeBook.getExtractPath() + entry.getName());

                if(! destFile.exists() )
                {

                    destFile.getParentFile().mkdirs();

                    try
                    {

                        inputStream = zip.getInputStream(entry);

                        destFile.createNewFile();

                        fos = new FileOutputStream(destFile);

                        int bytesRead;
                        byte[] buffer = new byte[4096];

                        while ((bytesRead = inputStream.read(buffer)) != -1)
                        {
                            fos.write(buffer, 0, bytesRead);
                        }

                        Log.d("TEST", "---> audio file created!");

                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {

                        if (inputStream != null)
                        {

                            try
                            {
                                inputStream.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }

                        }

                        if (fos != null)
                        {

                            try
                            {
                                fos.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }

                        }

                    }

                }

                Log.d("TEST", "---> audio name: " + destFile.getName());
                Log.d("TEST", "---> audio path: " + destFile.getAbsolutePath());

                MediaPlayer player = new MediaPlayer();
                player.setDataSource(destFile.getAbsolutePath());
                player.prepare();
                player.start();

            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {

            if(zip != null)
            {

                try
                {
                    zip.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }

        }

    }

    public void enableSearchButton()
    {

        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {

                mSearchDrawerHandler.mBtnSearch.setEnabled(true);

            }

        });

    }

    public void disableSearchButton()
    {

        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {

                mSearchDrawerHandler.mBtnSearch.setEnabled(false);

            }

        });

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        try
        {

            mWebView.onPause();
            mVirtualWebviewSearch.onPause();


            setWindowBrightness(curBrightnessValue);

            VibeGlobalData.isSearchInterrupted = true;
            VibeGlobalData.isSearchInterrupted = false;

            Thread.currentThread().interrupt();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        try
        {

            if(pageSettingsDialog != null && pageSettingsDialog.isShowing())
            {

                pageSettingsDialog.dismiss();
                showPageSettingsDialog();

            }

            setWindowBrightness(mPageSettings.retriveBrightness());

            if(mWebView != null) mWebView.onResume();
            mVirtualWebviewSearch.onResume();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void syncTextbookData()
    {

        new Thread(new Runnable()
        {

            @Override
            public void run()
            {

                try
                {

                    if (isOffline) return;

                    VibePersistenceDB vibePersistenceDB = new VibePersistenceDB();
                    String email = mVSmartProfile.getEmail();

                    String localDateModified = vibePersistenceDB.getTextbookDateModified(mVibeBook.getChapterHref(mVibeBook.getCurrentChapterNo()), email, mVibeBook.getTitle());

                    String _textbookDateURL = VibeConstants.getTextbookDateModified(mBase_URL, mVibeBook.getTitle(), email, mVibeBook.getChapterHref(mVibeBook.getCurrentChapterNo()), "vsmart", "android");

                    HTTPPostHelper _helper = new HTTPPostHelper();
                    String response = _helper.postData(_textbookDateURL, null, false);

                    if(!response.contains("{"))
                    {
                        loadTextbookPersistence();
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject objResult = jsonObject.isNull("records") ? new JSONObject() : jsonObject.getJSONObject("records");

                    String dateModified = objResult.isNull("date_modified") ? "" : objResult.getString("date_modified");

                    Log.d("TEST", "LOCAL DATE MODIFIED: =====> "+localDateModified);
                    Log.d("TEST", "SERVER DATE MODIFIED: =====> "+dateModified);


                    if (localDateModified != null && dateModified != null)
                    {

                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        Date localDate = dateFormat.parse(localDateModified);
                        Date serverDate = dateFormat.parse(dateModified);


                        if(localDate == null || serverDate == null )
                        {

                            JSONObject json = vibePersistenceDB.getPersistenceAnswerJSON(email, mVibeBook.getChapterHref(mVibeBook.getCurrentChapterNo()), mVibeBook.getTitle());

                            HTTPPostHelper post = new HTTPPostHelper();
                            post.postData(VibeConstants.getSaveTextbookDataURL(mBase_URL), json, true);

                        }
                        else if (serverDate.compareTo(localDate) > 0)
                        {

                            Log.d("TEST", "----SERVER DATE IS GREATER THAN LOCAL DATE------");

                            JSONObject json = new JSONObject();
                            json.put("email", email);
                            json.put("book_uuid", mVibeBook.getTitle());
                            json.put("platform", "vsmart");
                            json.put("device", "android");

                            HTTPPostHelper post = new HTTPPostHelper();
                            String data = post.postData(VibeConstants.getTextbookData(mBase_URL), json, true);

                            Log.d("TEST", data);

                            JSONObject jsonarray = new JSONObject(data);
                            JSONArray array = jsonarray.getJSONArray("records");

                            String exer_type = "";
                            String exer_id = "";


                            for (int i = 0; i < array.length(); i++)
                            {

                                JSONObject _object = array.getJSONObject(i);
                                String chapHref = _object.getString("chapterFile");
                                JSONArray arrayAnswers = new JSONArray();
                                JSONArray _exerArr = _object.getJSONArray("textbook_exercise");

                                for (int j = 0; j < _exerArr.length(); j++)
                                {

                                    JSONObject objExer = _exerArr.getJSONObject(j);
                                    exer_id = objExer.getString("exer_id");
                                    exer_type = objExer.getString("exer_type");
                                    JSONArray answerArr = objExer.getJSONArray("textbook_answers");

                                    for(int k=0;k< answerArr.length();k++)
                                    {
                                        JSONObject objAnswer = answerArr.getJSONObject(k);

                                        String item_no = objAnswer.getString("item_no");
                                        String answer_status = objAnswer.getString("answer_status");
                                        String correct_answer = objAnswer.getString("correct_answer");
                                        String actual_answer = objAnswer.getString("actual_answer");

                                        JSONObject _objPersist = new JSONObject();
                                        _objPersist.put("item_no", item_no);
                                        _objPersist.put("exer_type", exer_type);
                                        _objPersist.put("exer_id", exer_id);
                                        _objPersist.put("correct_answer", correct_answer);
                                        _objPersist.put("actual_answer", actual_answer);
                                        _objPersist.put("answer_status", answer_status);


                                        arrayAnswers.put(_objPersist);

                                    }

                                }

                                JSONObject _persistence = new JSONObject();
                                _persistence.put("exer_type", exer_type);
                                _persistence.put("exer_id", exer_id);
                                _persistence.put("answers", arrayAnswers);

                                vibePersistenceDB.savePersistence(_persistence.toString(), chapHref, email, mVibeBook.getTitle());

                            }


                        }
                        else
                        {

                            Log.d("TEST", "----LOCAL DATE IS GREATER THAN SERVER DATE------");

                            JSONObject json = vibePersistenceDB.getPersistenceAnswerJSON(email, mVibeBook.getChapterHref(mVibeBook.getCurrentChapterNo()), mVibeBook.getTitle());

                            HTTPPostHelper post = new HTTPPostHelper();
                            String _data = post.postData(VibeConstants.getSaveTextbookDataURL(mBase_URL), json, true);

                            Log.d("TEST", _data);


                        }

                    }


                }
                catch (Exception e)
                {
                    Log.d("TEST", "********** ERROR @ syncTextbookData() **********");
                    e.printStackTrace();
                }

                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadTextbookPersistence();
                    }

                }, 1000);

            }

        }).start();

    }

    public void loadTextbookPersistence()
    {

        new Thread(new Runnable()
        {

            @Override
            public void run()
            {


                try
                {
                    String email = mVSmartProfile.getEmail();
                    String book_uuid = mVibeBook.getTitle();
                    String chapFile = mVibeBook.getChapterHref(mVibeBook.getCurrentChapterNo());
                    String URL = VibeConstants.getTextbookDataByChapter(mBase_URL);

                    JSONObject json = new JSONObject();
                    json.put("email", email);
                    json.put("book_uuid", book_uuid);
                    json.put("platform", "vsmart");
                    json.put("device", "android");
                    json.put("chapterFile", chapFile);


                    HTTPPostHelper post = new HTTPPostHelper();
                    String data = post.postData(URL, json, true);

                    if(data == null)
                    {
                        loadTextbookPersistenFromLOCAL();
                        return;
                    }

                    if(!data.contains("{"))
                    {
                        loadTextbookPersistenFromLOCAL();
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(data);
                    final String records = jsonObject.getString("records");

                    if(!records.equalsIgnoreCase("No Record Found"))
                    {

                        Log.d("TEST", records);

                        mWebView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mWebView.loadUrl("javascript:setJsonAnswer('" + escapeJsString(records) + "')");
                            }
                        });

                    }
                    else
                    {
                        loadTextbookPersistenFromLOCAL();
                    }

                }
                catch (Exception e)
                {

                    e.printStackTrace();

                    Log.d("TEST", "ERROR ---:>" + e.toString());

                    loadTextbookPersistenFromLOCAL();
                }

            }
        }).start();

    }

    /**
     * Escapes the given text so it stays a single quoted JavaScript string literal.
     */
    private static String escapeJsString(String value)
    {

        if (value == null) return null;

        StringBuilder _sb = new StringBuilder(value.length() + 16);

        for (int i = 0; i < value.length(); i++)
        {

            char c = value.charAt(i);

            switch (c)
            {
                case '\\': _sb.append("\\\\"); break;
                case '\'': _sb.append("\\'"); break;
                case '"': _sb.append("\\\""); break;
                case '\n': _sb.append("\\n"); break;
                case '\r': _sb.append("\\r"); break;
                case '%': _sb.append("\\x25"); break;
                case '\u2028': _sb.append("\\u2028"); break;
                case '\u2029': _sb.append("\\u2029"); break;
                default: _sb.append(c);
            }

        }

        return _sb.toString();

    }

    public void loadTextbookPersistenFromLOCAL()
    {

        try
        {

            VibePersistenceDB vibePersistenceDB = new VibePersistenceDB();

            String email = mVSmartProfile.getEmail();
            String book_uuid = mVibeBook.getTitle();
            String chapFile = mVibeBook.getChapterHref(mVibeBook.getCurrentChapterNo());


            final String _jsonData = vibePersistenceDB.getTextbookDataByChapter(email, chapFile, book_uuid);

            Log.d("TEST", _jsonData);


            mWebView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mWebView.loadUrl("javascript:setJsonAnswer('" + escapeJsString(_jsonData) + "')");
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();

            Log.d("TEST", "ERROR ---:>" + e.toString());

        }

    }

}

package org.velvalio.vibereader.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.velvalio.drm.Crypto;
import org.velvalio.vibereader.activity.VibeReaderActivity;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeGlobalData;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VibeAudioDB;
import org.velvalio.vibereader.db.VibeAutoBookmarkDB;
import org.velvalio.vibereader.db.VibeBookmarkDB;
import org.velvalio.vibereader.db.VibeDrawingDB;
import org.velvalio.vibereader.db.VibeNoteDB;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.logic.VibeFileManager;
import org.velvalio.vibereader.util.Vibe3GPUtility;
import org.velvalio.vibereader.util.VibeAudioPlayerUtility;
import org.velvalio.vibereader.util.VibeFileUtility;
import org.velvalio.vibereader.util.VibeRecorderUtility;
import org.velvalio.vibereader.view.VibeRecorderAnimation;
import org.velvalio.vibereader.view.VibeWebView;
import org.velvalio.vsmart.R;

/**
 * @Description: Abstract base model class to implement the functionality of
 * specific types of book.
 */

public abstract class VibeBook implements IBook {

    protected boolean hasExerLockProperty;
    public enum Orientation {
        PORTRAIT, LANDSCAPE, NONE
    }

    private Context mContext;
    private VibeReaderActivity mVibeReaderActivity;
    private VibeVSmartProfile mVSmartProfile;

    protected VibeShelfBook mVibeShelfBook;

    protected Orientation mOrientation;
    protected VibePageStyle mPageStyle;
    protected boolean mIsLoading;
    protected boolean mIsMagazine;
    protected boolean mIsPBS;
    protected boolean mIsCJK;
    protected boolean mIsSpread;
    protected boolean mIsChildBook;
    protected boolean mIsPlayerPlaying;
    protected boolean misNowPlaying;

    protected int mCurrentChapterNo = 0;
    protected int mCurrentPageNo = 0;
    protected int mCurrentPageSize = 0;

    protected String mTitle;
    protected String mBookUUID;
    protected String mContentDirectory;
    protected String mAudioFileName;
    protected String mAudioFilePathName;
    protected String mFileNameAudio;

    protected ArrayList<ExerciseModel>	mExerciseList;
    protected ArrayList<VibeChapter>    mTOC;
    protected ArrayList<VibeChapter>    mChapters;
    protected ArrayList<VibeBookmark>   mBookmarks;
    protected ArrayList<VibeDrawing>    mDrawings;
    protected ArrayList<VibeNote>       mNotes;
    protected ArrayList<VibeAudio>      mAudios;

    protected VibeNote		mCurrentNote;
    protected VibeAudio		mCurrentAudio;
    protected VibeBookmark	mCurrentBookmark;
    protected VibeBookmark	mAutoBookmark;
    protected VibeDrawing	mCurrentDrawing;

    protected Crypto mCrypto;

    /**
     * Creates the book for the given reader activity context.
     *
     * @param context
     */

    public VibeBook(Context context) {
        mContext = context;
        // The context must be the VibeReaderActivity itself. Any other Context fails this cast
        // with a ClassCastException before the book can be used.
        mVibeReaderActivity = (VibeReaderActivity) context;
        // The profile's getUName() value is passed to every zip read and resource save in the page
        // loaders, so it must exist before any page is loaded.
        mVSmartProfile = new VibeVSmartProfile(context);
    }

    /**
     * Sets the book's orientation.
     *
     * @param bookOrientation
     */

    public void setBookOrientation(Orientation bookOrientation) {
        mOrientation = bookOrientation;
    }

    /**
     * Sets the page style.
     *
     * @param pageStyle Holds font style related details (color, size, etc.)
     */

    public void setPageStyle(VibePageStyle pageStyle) {
        mPageStyle = pageStyle;
    }

    /**
     * Sets the current playing audio status
     *
     * @param isPlayerPlaying
     */

    public void setIsPlayerPlaying(boolean isPlayerPlaying) {
        mIsPlayerPlaying = isPlayerPlaying;
    }

    public void setIsNowPlaying(boolean nowPlaying) {
        misNowPlaying = nowPlaying;
    }

    /**
     * Sets the file title.
     *
     * @param title
     */

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Sets the unique book id.
     *
     * @param bookUUID
     */

    public void setBookUUID(String bookUUID) {
        mBookUUID = bookUUID;
    }

    /**
     * Sets the spine items. The natural flow of the book content.
     *
     * @param item
     */

    public void setChapters(ArrayList<VibeChapter> item) {
        mChapters = item;
    }

    /**
     * Sets the table of contents.
     *
     * @param content
     */

    public void setTOC(ArrayList<VibeChapter> content) {
        mTOC = content;
    }

    /**
     * Sets the current chapter number in the spine items. (The natural flow of
     * the book content.)
     *
     * @param no
     */

    public void setCurrentChapterNo(int no) {
        mCurrentChapterNo = no;
    }

    /**
     * Sets the VibeShelfBook file, to grab the content directory and all other
     * related information about the e-book.
     *
     * @param vibeShelfBook
     */

    public void setShelfBook(VibeShelfBook vibeShelfBook) {
        // The setter keeps a reference to the shelf book, not a copy. The bookmark, drawing, note
        // and audio lists below are all read between one open and one close of the database, and
        // they replace any lists held before.
        mVibeShelfBook = vibeShelfBook;

        // Guard this call
        VibeReaderDB.openDatabase();
        mBookmarks = VibeBookmarkDB.getBookmarksByFile(mVibeShelfBook);
        mDrawings = VibeDrawingDB.getDrawingsByFile(mVibeShelfBook);
        mNotes = VibeNoteDB.getNotesByFile(mVibeShelfBook);
        mAudios = VibeAudioDB.getAudiosByFile(mVibeShelfBook);
        VibeReaderDB.closeDatabase();
    }

    /**
     * Sets the content directory.
     *
     * @param contentDirectory
     */

    public void setContentDirectory(String contentDirectory) {
        mContentDirectory = contentDirectory;
    }

    /**
     * Sets the page size.
     *
     * @param pageSize
     */

    public void setCurrentPageSize(int pageSize) {
        mCurrentPageSize = pageSize;
    }

    /**
     * Sets the selected page number.
     *
     * @param no
     */

    public void setCurrentPageNo(int no) {
        mCurrentPageNo = no;
    }

    /**
     * Sets the page loading status.
     *
     * @param isLoading
     */

    public void setLoading(boolean isLoading) {
        mIsLoading = isLoading;
    }

    /**
     * Sets the magazine flag.
     *
     * @param isMagazine
     */

    public void setIsMagazine(boolean isMagazine) {
        mIsMagazine = isMagazine;
    }

    /**
     * Sets the PBS flag.
     *
     * @param isPBS
     */

    public void setIsPBS(boolean isPBS) {
        mIsPBS = isPBS;
    }

    /**
     * Sets the cjk flag.
     *
     * @param isCJK
     */

    public void setIsCJK(boolean isCJK) {
        mIsCJK = isCJK;
    }

    /**
     * Sets the spread flag.
     *
     * @param isSpread
     */

    public void setIsSpread(boolean isSpread) {
        mIsSpread = isSpread;
    }

    /**
     * Sets the is-child book flage.
     *
     * @param isChildBook
     */

    public void setIsChildBook(boolean isChildBook) {
        mIsChildBook = isChildBook;
    }

    /**
     * Sets the current note.
     *
     * @param note
     */

    public void setCurrentNote(VibeNote note) {
        mCurrentNote = note;
    }

    /**
     * Sets the crypto object, used in the encode and decode process.
     *
     * @param crypto
     */

    public void setCrypto(Crypto crypto) {
        mCrypto = crypto;
    }

    /**
     * @return VibeShelfBook
     */

    public VibeShelfBook getVibeShelfBook() {
        return mVibeShelfBook;
    }

    /**
     * @return Orientation
     */

    public Orientation getBookOrientation() {
        return mOrientation;
    }

    /**
     * @return True if audio is now playing. False otherwise.
     */

    public boolean IsNowPlaying() {
        return misNowPlaying;
    }

    public String getCurrentAudioFileName() {
        return mCurrentAudio.getFileName();
    }

    public VibeAudio getCurrentAudio() {
        return mCurrentAudio;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * @return True if the flag is magazine. False otherwise.
     */

    public boolean isMagazine() {
        return mIsMagazine;
    }

    /**
     * @return True if the flag is PBS. False otherwise.
     */

    public boolean isPBS() {
        return mIsPBS;
    }

    /**
     * @return True if the flag is cjk. False otherwise.
     */

    public boolean isCJK() {
        return mIsCJK;
    }

    /**
     * @return True if the flag is spread. False otherwise.
     */

    public boolean isSpread() {
        return mIsSpread;
    }

    /**
     * @return True if the flag is the audio player is playing.
     */

    public boolean isPlayerPlaying() {
        return mIsPlayerPlaying;
    }

    /**
     * @return True if the flag is the file is child book.
     */

    public boolean isChildBook() {
        return mIsChildBook;
    }

    /**
     * @return True if the chapter index is zero.
     */

    public boolean isCoverPage() {
        // Chapter index 0 counts as the cover. Both page loaders skip CJK column formatting while
        // it is current.
        return (mCurrentChapterNo == 0);
    }

    /**
     * @return The page size.
     */

    public int getCurrentPageSize() {
        return mCurrentPageSize;
    }

    /**
     * @return The last selected note.
     */

    public VibeNote getCurrentNote() {
        return mCurrentNote;
    }

    /**
     * @return The page number.
     */

    public int getCurrentPageNo() {
        return mCurrentPageNo;
    }

    /**
     * @return The chapter number.
     */

    public int getCurrentChapterNo() {
        return mCurrentChapterNo;
    }

    /**
     * @return The file title. If the title is null, the method
     * returns an empty string.
     */

    public String getTitle() {
        return mTitle != null ? mTitle : "";
    }

    /**
     * @return
     */

    public String getBookUUID() {
        return mBookUUID;
    }

    /**
     * @return The content directory of the book.
     */

    public String getContentDirectory() {
        return mContentDirectory;
    }

    /**
     * @return The file name.
     */

    public String getFileName() {
        return mVibeShelfBook.getFileName();
    }

    /**
     * @return The path where the VibeReader extracts all contents such as epub,
     * cjk, etc. when loading the file into the vibe reader.
     */

    public String getExtractPath() {
        // Every path and URL built from this value relies on the trailing slash.
        return VibeConstants.VIBE_READER_CACHE_DIRECTORY + "/";
    }

    /**
     * @return The base URL
     */

    public String getBaseURL() {
        return "file://" + getExtractPath() + mContentDirectory;
    }

    /**
     * @param baseDirectory
     * @return The file URL inside the application private protected directory.
     */

    public String getFileURL(String baseDirectory) {
        // The visible directory is tried first. Only when that file does not exist is the
        // dot-prefixed directory named by baseDirectory used, and that path is returned without
        // checking that it exists.
        String cspackDirectory = VibeConstants.VIBE_READER_DIRECTORY + "/"
                + getFileName();
        File file = new File(cspackDirectory);
        if (!file.exists())
            cspackDirectory = VibeConstants.VIBE_READER_DIRECTORY + "/."
                    + baseDirectory + "/" + getFileName();

        return cspackDirectory;
    }

    /**
     * @return The spine items. Items that are in the natural flow of the conteht
     * of a book. This does not contain the TOC and other needed resources
     * for the content, but simply about which contents are presentable
     * within the book, it's sequencing order and it's location within the
     * zip file.
     */

    public ArrayList<VibeChapter> getChapters() {
        return mChapters;
    }

    /**
     * @param index
     * @return
     */

    public String getChapterHref(int index) {
        return mChapters.get(index).getHref();
    }

    /**
     * @param chapterNo
     * @return
     */

    public String getChapterName(int chapterNo) {
        return mChapters.get(chapterNo).getName();
    }

    public String getFormattedChapterName(int chapNo) {
        String chapterName = "";

        // An empty chapter list returns an empty name instead of calling get(0).
        if (mChapters.size() != 0)
            chapterName = mChapters.get(chapNo).getName();

        // Names longer than 25 characters keep their first 25 characters plus "...". A
        // 30-character name comes back as 28 characters.
        if (chapterName.length() > 25)
            chapterName = chapterName.substring(0, 25) + "...";

        return chapterName;
    }

    public String getTOCHref(int index) {
        return mTOC.get(index).getHref();
    }

    public ArrayList<VibeChapter> getTOCList() {
        return mTOC;
    }

    /**
     * @param index
     * @return
     */

    public String getBookmarkHref(int index) {
        // The stored chapter number is used directly as an index into mChapters, so it must be
        // below getChapterSize(). The drawing, note and recorder variants below follow the same
        // rule.
        int chapterNo = mBookmarks.get(index).getChapterNo();
        return mChapters.get(chapterNo).getHref();
    }

    /**
     * @param index
     * @return
     */

    public String getDrawingHref(int index) {
        int chapterNo = mDrawings.get(index).getChapterNo();
        return mChapters.get(chapterNo).getHref();
    }

    /**
     * @param index
     * @return
     */

    public String getNoteHref(int index) {
        int chapterNo = mNotes.get(index).getChapterNo();
        return mChapters.get(chapterNo).getHref();
    }

    /**
     * @param index
     * @return
     */

    public String getRecorderHref(int index) {
        int chapterNo = mAudios.get(index).getChapterNo();
        return mChapters.get(chapterNo).getHref();
    }

    /**
     * @return The chapter size. The total number of pages in the book. Note that
     * is does not refer to the actual page size, rather the pages in the
     * book that needs to be displayed to the user.
     */

    public int getChapterSize() {
        return mChapters.size();
    }

    /**
     * To get the notes.
     *
     * @return
     */

    public ArrayList<VibeNote> getNotes() {
        return mNotes;
    }

    /**
     * @return The texts in the table of contents.
     */

    public ArrayList<String> getTOCTexts() {
        ArrayList<String> TOCTexts = new ArrayList<String>();
        if (mTOC != null) {
            for (VibeChapter chapter : mTOC)
                TOCTexts.add(chapter.getName());
        }

        return TOCTexts;
    }

    /**
     * @return The texts of all bookmarks.
     */

    public ArrayList<String> getBookmarksTexts() {
        ArrayList<String> bookmarksTexts = new ArrayList<String>();
        // Each bookmark's chapter number must be a valid index into mChapters, or get() throws.
        for (VibeBookmark bookmark : mBookmarks) {
            String chapterName = mChapters.get(bookmark.getChapterNo())
                    .getName();
            // Page numbers are stored 0-based and shown 1-based.
            int pageNumber = bookmark.getPageNo() + 1;
            // The shown total is the stored page size plus one. Stored page 0 with page size 4
            // reads "Page 1 of 5".
            int chapterSize = bookmark.getPageSize() + 1;
            bookmarksTexts.add(chapterName + " Page " + pageNumber + " of "
                    + chapterSize);
        }

        return bookmarksTexts;
    }

    /**
     * @return The texts of all drawings.
     */

    public ArrayList<String> getDrawingsTexts() {
        ArrayList<String> drawingsTexts = new ArrayList<String>();
        for (VibeDrawing drawing : mDrawings) {
            String chapterName = mChapters.get(drawing.getChapterNo())
                    .getName();
            int pageNumber = drawing.getPageNo() + 1;
            int chapterSize = drawing.getPageSize() + 1;
            drawingsTexts.add(chapterName + " Page " + pageNumber + " of "
                    + chapterSize);
        }

        return drawingsTexts;
    }

    public boolean isFileNameExist() {
        boolean filestatus = false;

        File f = new File(VibeConstants.VIBE_READER_AUDIO_DIRECTORY);

        // The comparison uses mFileNameAudio, which getAudiosTexts leaves holding the last audio's
        // display text or which setDisplayAudioFileName sets.
        if (f.listFiles(new Vibe3GPUtility(this)).length > 0) {
            File[] list = f.listFiles(new Vibe3GPUtility(this));

            for (File file : list)
                if (file.getName().equals(mFileNameAudio))
                    filestatus = true;

        }

        return filestatus;
    }

    /**
     * @return The texts of all recorder objects.
     */


    public ArrayList<String> getAudiosTexts() {
        ArrayList<String> vibeAudioTexts = new ArrayList<String>();
        for (VibeAudio audio : mAudios) {
            String chapterName = mChapters.get(audio.getChapterNo()).getName();
            String vibefilename = audio.getFileName();
            // As a side effect, mFileNameAudio ends up holding the text of the last audio in the
            // list. An empty list leaves it unchanged.
            mFileNameAudio = chapterName + " " + vibefilename;
            vibeAudioTexts.add(mFileNameAudio);
        }

        return vibeAudioTexts;
    }

    /**
     * @return the name of the Audio File
     */
    public String getDisplayAudioFileName() {
        return mFileNameAudio;
    }

    /**
     * store the name of the Audio File
     * @param FileName
     */
    public void setDisplayAudioFileName(String FileName)
    {
        this.mFileNameAudio = FileName;
    }

    /**
     * storing Abosolute AudiofilePath
     * @param currentAudioFile
     */
    public void setAudioFilePathName(String currentAudioFile) {
        this.mAudioFilePathName = currentAudioFile;
    }

    /**
     * storing Audiofile name
     * @param fileName
     */
    public void setAudioFileName(String fileName) {
        mAudioFileName = fileName;
    }

    /**
     * get Audiofile Path name
     * @return
     */
    public String getAudioFilePathName() {
        return mAudioFilePathName;
    }

    public String getAudioFileName() {
        return mAudioFileName;
    }

    /**
     * Only the first chapter whose href equals the argument counts. No match gives the literal
     * "Unknown".
     */
    public String getChapterNameByHref(String href) {
        for (VibeChapter chapter : mChapters) {
            if (chapter.getHref().equals(href))
                return chapter.getName();
        }

        return "Unknown";
    }

    /**
     * @return The Crypto object.
     */

    public Crypto getCrypto() {
        return mCrypto;
    }

    /**
     * To save bookmarks for a specific book.
     *
     * @param context
     */

    public void saveBookmark(Context context) {
        // Create bookmark object and initialize it's property values.
        VibeBookmark bookmark = new VibeBookmark(mCurrentChapterNo, mCurrentPageNo,
                mCurrentPageSize);

        // The new bookmark is added to mBookmarks and made current only when the insert returns an
        // id other than -1. A failed insert leaves memory unchanged.
        VibeReaderDB.openDatabase();
        long bookmarkID = VibeBookmarkDB.insertBookmark(mVibeShelfBook, bookmark);
        VibeReaderDB.closeDatabase();

        // Check if successfully saved
        if (bookmarkID != -1) {
            bookmark.setId(bookmarkID);
            mBookmarks.add(bookmark);
            mCurrentBookmark = bookmark;
        }
    }

    /**
     * To save Audio for a specific book.

     * @param context
     * @param filename
     */

    public void saveAudio(Context context, String filename) {
        // Create new recorder object and initialize it's property values.
        VibeAudio audio = new VibeAudio(mCurrentChapterNo, mCurrentPageNo, mCurrentPageSize, filename);

        VibeReaderDB.openDatabase();
        long audioID = VibeAudioDB.insertAudio(mVibeShelfBook, audio);
        VibeReaderDB.closeDatabase();

        // Check if successfully saved

        if (audioID != -1) {
            audio.setId(audioID);
            mAudios.add(audio);
            mCurrentAudio = audio;
        }

    }

    /**
     * To save the auto bookmark.
     *
     * @param context
     */

    public void saveAutoBookmark(Context context) {
        try {
            // Guard this call
            VibeReaderDB.openDatabase();

            // This requires mAutoBookmark, which onStartBook sets. Before that, the call throws,
            // and the catch below only prints the trace. The row keeps the auto bookmark's id and
            // takes the current chapter, page and page size.
            VibeBookmark autoBookmark = new VibeBookmark(mAutoBookmark.getId(),
                    mCurrentChapterNo, mCurrentPageNo, mCurrentPageSize);

            VibeAutoBookmarkDB.updateAutoBookmark(autoBookmark);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            VibeReaderDB.closeDatabase();
        }
    }

    /**
     * To save drawing for a specific book.
     *
     * @param context
     */

    public void saveDrawing(Context context) {
        // When drawing is null, we save. This happen when the user first draw
        // on this page.

        if (mCurrentDrawing == null) {
            // Check if we have drawings. If empty then we don't save.

            if (!mVibeReaderActivity.isCanvasEmpty()) {
                // This branch runs only when no drawing is known for this page. The database row
                // is inserted first because the canvas is saved under the new row id.
                VibeDrawing drawing = new VibeDrawing(mCurrentChapterNo, mCurrentPageNo, mCurrentPageSize);

                VibeReaderDB.openDatabase();
                long drawingID = VibeDrawingDB.insertDrawing(mVibeShelfBook, drawing);
                VibeReaderDB.closeDatabase();

                // Check if successfully saved
                if (drawingID != -1) {
                    drawing.setId(drawingID);
                    mDrawings.add(drawing);
                    mCurrentDrawing = drawing;

                    // Save the current drawing
                    mVibeReaderActivity.saveCanvas(drawingID);
                }
            }
        } else { // We update, or delete if drawings is empty

            // When a drawing already exists, a non-empty canvas overwrites it under the same id.
            // An empty canvas removes both the row and its stroke file.
            long drawingID = mCurrentDrawing.getId();

            if (!mVibeReaderActivity.isCanvasEmpty())
                mVibeReaderActivity.saveCanvas(drawingID);
            else {
                // The list entry and mCurrentDrawing are cleared only if the database delete
                // succeeds.
                VibeReaderDB.openDatabase();
                boolean isDeleted = VibeDrawingDB.deleteDrawing(mCurrentDrawing);
                VibeReaderDB.closeDatabase();

                if (isDeleted) {
                    mDrawings.remove(mCurrentDrawing);
                    mCurrentDrawing = null;

                    // Also delete the path file
                    File file = new File(VibeConstants.VIBE_READER_DRAWINGS_DIRECTORY
                            + "/" + drawingID + ".txt");

                    // The stroke file is named "<drawing id>.txt" in the drawings directory,
                    // matching the id passed to saveCanvas.
                    VibeFileUtility.deleteFile(file);
                }
            }
        }
    }

    /**
     * To save note for a specific book.
     *
     * @param context
     * @param note
     * @param wordId
     */

    public void saveNote(Context context, String note, int wordId) {
        // The note is tied to the current chapter, page, page size and the word id of the
        // highlighted element.
        VibeNote vibeNote = new VibeNote(mCurrentChapterNo, mCurrentPageNo,
                mCurrentPageSize, note, wordId);

        VibeReaderDB.openDatabase();
        long noteId = VibeNoteDB.insertNote(mVibeShelfBook, vibeNote);
        VibeReaderDB.closeDatabase();

        // Check if successfully saved
        if (noteId != -1) {
            vibeNote.setId(noteId);
            mNotes.add(vibeNote);

            // The highlight is drawn only after the insert succeeds, so the page never shows a
            // note that was not stored.
            showNoteHighlight(wordId, note);
        }
    }

    /**
     * @return The audio recordings of the book.
     */

    public ArrayList<VibeAudio> getVibeAudio() {
        return mAudios;
    }

    private void showNoteHighlight(int wordId, String note) {
        // This will remove all new line (\n) from the selected text
        note = note.replace("\n", " ");

        // This will remove all special char, except numbers and letters
        note = note.replaceAll("[^a-zA-Z0-9 ]+", "");

        // Anything over 80 characters keeps 77 characters plus "...", which is exactly 80. A
        // 100-character note is shown as its first 77 characters and three dots.
        if (note.length() > 80)
            note = note.substring(0, 77) + "..."; // do not show if more than
        // 80. just 3 dots

        VibeWebView webView = mVibeReaderActivity.getWebView();
        // The word id and the cleaned note are placed inside double-quoted JavaScript string
        // literals. The cleaning above leaves only letters, digits and spaces, so no quote or
        // backslash can end the literal early.
        webView.loadUrl("javascript:putNoteHighlight(\"" + wordId
                + "\", \"" + note + "\")");
    }

    /**
     * To update the current note. This is useful when getting the note details
     * so that whenever the user wants to delete it, we already have the note
     * object.
     *
     * @param wordId
     */

    public void updateCurrentNote(int wordId) {
        // Only notes in the current chapter match. The last match wins, and mCurrentNote is left
        // unchanged when nothing matches.
        for (VibeNote note : mNotes) {
            if (note.getChapterNo() == mCurrentChapterNo
                    && note.getVibeWordId() == wordId)
                mCurrentNote = note;
        }
    }

    /**
     * To update note for a specific book.
     *
     * @param context
     * @param note
     */

    public void updateNote(Context context, String note) {
        // mCurrentNote must already be set, usually by updateCurrentNote. The in-memory text
        // changes before the database write, and the write's result is not checked.
        mCurrentNote.setText(note);

        VibeReaderDB.openDatabase();
        VibeNoteDB.updateNote(mCurrentNote);
        VibeReaderDB.closeDatabase();

        showNoteHighlight(mCurrentNote.getVibeWordId(), note);
    }

    /**
     * To delete the bookmark.
     *
     * @param context
     */

    public void deleteBookmark(Context context) {
        // This deletes whatever mCurrentBookmark holds. compareBookmarks sets it, and saveBookmark
        // sets it after a successful insert.
        VibeReaderDB.openDatabase();
        boolean isDeleted = VibeBookmarkDB.deleteBookmark(mCurrentBookmark);
        VibeReaderDB.closeDatabase();

        if (isDeleted)
            mBookmarks.remove(mCurrentBookmark);
    }

    /**
     * To delete the given note.
     *
     * @param context
     * @param index
     */

    public void deleteNote(Context context, int index) {
        VibeNote note = mNotes.get(index);

        VibeReaderDB.openDatabase();
        boolean isDeleted = VibeNoteDB.deleteNote(note);
        VibeReaderDB.closeDatabase();

        if (isDeleted) {
            // The highlight is removed from the page by word id before the list entry goes, while
            // the note object is still in hand.
            VibeWebView webView = mVibeReaderActivity.getWebView();
            webView.loadUrl("javascript:removeNoteHighlight(\""
                    + note.getVibeWordId() + "\")");

            // The list entry is removed by position, so the index must be the same one used to
            // read the note above.
            mNotes.remove(index);
        }
    }

    /**
     * To delete the given Audio.
     *
     * @param context
     * @param index
     */

    public void deleteAudio(Context context, int index) {
        // This overload removes only the database row and the list entry. It leaves the recording
        // file on disk.
        VibeAudio audio = mAudios.get(index);

        VibeReaderDB.openDatabase();
        boolean isDeleted = VibeAudioDB.deleteAudio(audio);
        VibeReaderDB.closeDatabase();

        if (isDeleted)
            mAudios.remove(index);
    }

    public void deleteAudio(Context context) {

        VibeReaderDB.openDatabase();
        boolean isDeleted = VibeAudioDB.deleteAudio(mCurrentAudio);
        VibeReaderDB.closeDatabase();

        if (isDeleted) {
            // The file name is appended directly to the audio directory constant, with no
            // separator inserted here.
            File file = new File(VibeConstants.VIBE_READER_AUDIO_DIRECTORY
                    + mCurrentAudio.getFileName());

            VibeFileUtility.deleteFile(file);

            mAudios.remove(mCurrentAudio);
        }

    }

    /**
     * To compare existing bookmarks, drawings and audio with the given page.
     */

    public void onCompare() {
        // Bookmark, drawing and audio positions are matched by page number only while the web view
        // is at its default font size. At any other size only the bookmark button is cleared, and
        // the current drawing and audio are left as they were.
        if (mVibeReaderActivity.getWebView().isDefaultFontSize()) {
            compareBookmarks();
            compareDrawings();
            compareAudio();
        } else
            mVibeReaderActivity.setBtnBookmarkSelected(false);
    }

    /**
     * To compare existing bookmarks with the currently loaded page.
     */

    private void compareBookmarks() {
        // The first bookmark on this chapter and page becomes mCurrentBookmark. When nothing
        // matches, the previous mCurrentBookmark is kept and only the button is cleared.
        boolean isCurrentPageBookmarked = false;

        // Iterate and compare to the current chapter and page number
        for (VibeBookmark bookmark : mBookmarks) {
            if (bookmark.getChapterNo() == mCurrentChapterNo
                    && bookmark.getPageNo() == mCurrentPageNo) {
                isCurrentPageBookmarked = true;
                mCurrentBookmark = bookmark;

                break;
            }
        }

        if (isCurrentPageBookmarked)
            mVibeReaderActivity.setBtnBookmarkSelected(true);
        else
            mVibeReaderActivity.setBtnBookmarkSelected(false);
    }

    private void compareAudio() {
        boolean isCurrentPageHasAudio = false;

        // Iterate and compare to the current chapter & Page Number
        for (VibeAudio audio : mAudios) {
            if (audio.getChapterNo() == mCurrentChapterNo
                    && audio.getPageNo() == mCurrentPageNo) {
                isCurrentPageHasAudio = true;
                mCurrentAudio = audio;

                break;
            }
        }

        // Here the player flag means "this page has a recording". It is set true only when a
        // recording matches the page, not when playback has actually started.
        if (isCurrentPageHasAudio) {
            setIsPlayerPlaying(true);
            mVibeReaderActivity.getPlayerToggleButton().setVisibility(View.VISIBLE);
        } else {
            setIsPlayerPlaying(false);
            mVibeReaderActivity.getPlayerToggleButton().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * To compare existing drawings with the currently loaded page.
     */

    private void compareDrawings() {
        // The drawing state and canvas are reset first, so a page without a drawing starts blank.
        // saveDrawing then inserts a new row for it.
        mCurrentDrawing = null;
        mVibeReaderActivity.clearCanvas();

        // Iterate and compare to the current chapter and page number
        for (VibeDrawing drawing : mDrawings) {
            if (drawing.getChapterNo() == mCurrentChapterNo
                    && drawing.getPageNo() == mCurrentPageNo) {
                mVibeReaderActivity.loadCanvas(drawing.getId());
                mCurrentDrawing = drawing;

                break;
            }
        }
    }

    /**
     * Compare all the notes from this current page. In comparing the notes
     * currently, I am only comparing if the note is in the same chapter. Not
     * exactly in the same page. We can use bookmark page number though as
     * reference. This is to save resources.
     */

    private void compareNotes() {
        // Matching is by chapter only. Every note in the chapter gets a highlight, whatever its
        // page.
        for (VibeNote note : mNotes) {
            if (note.getChapterNo() == mCurrentChapterNo)
                showNoteHighlight(note.getVibeWordId(), note.getText());
        }
    }

    /***************************************************************************
     * Public Method : loadPage Description : This method will carry out
     * several tasks, such as listed below; 1. Fetch the specified page into an
     * input stream buffer 2. Format CJK content into paged columns. 3. Append
     * the css and javascript to the page 4. Store the completed page into a
     * string builder and load it into the web view. Parameters : pageHref -
     * chapter to load, id - element to scroll to, pageNo - position to scroll
     * to. Returns : True if the page was loaded, false otherwise.
     **************************************************************************/

    public boolean loadPage(VibeWebView webView, String pageHref, String id, String pageNo) {
        // This runs as the first step of every load, before the content is read.
        webView.setIsScrolled(true);

        Log.d("TEST", "**** pageHref = " + pageHref);
        // The loading UI is shown and audio is stopped before the content is read, so a failed
        // load still leaves the loading state shown until the error dialog.
        onLoadPageStarted();
        // Every load starts on page 0. The target position arrives through the injected scrollToId
        // or scrollToPos instead.
        mCurrentPageNo = 0; // reset this everytime load page start.

        // A null stream makes the InputStreamReader constructor throw NullPointerException. That
        // ends in the catch below as a parsing error.
        InputStream inputStream = VibeFileManager.getZipInputStream(this, pageHref, mVSmartProfile.getUName());

        try {
            StringBuilder builder = new StringBuilder();
            InputStreamReader inputStreamReader;
            BufferedReader bufferedReader;
            String line;
            int sdkVersion = Build.VERSION.SDK_INT;

            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);

            // ------------------------------------------------------------------------------
            // Get the width and height (minus margins) of the paged layout
            // ------------------------------------------------------------------------------

            int baseMeasurementRef = mVibeReaderActivity.getBaseMeasurementRef();
            double measurementRef = baseMeasurementRef;
            // Margins scale with the base measurement. A base of 1000 gives a top margin of 100
            // and side margins of 45 each, so margins is 90.
            int topMargin = (int) (measurementRef * 0.1); // default top
            int sideMargin = (int) (measurementRef * 0.045);
            int margins = sideMargin * 2;

            // Get the height (minus margins & pagination height)
            int height = VibeGlobalData.mScreenHeight - margins - topMargin
                    - mVibeReaderActivity.getPaginationLayoutHeight();

            // Get the maximum no. of characters per column
            int charLimit = (int) (height * 0.0425);

            Log.d("TEST", "--- height: " + height);
            Log.d("TEST", "--- charLimit: " + charLimit);

            // Get the maximum no. of columns per table
            int width = VibeGlobalData.mScreenWidth - margins;
            // Continuing the example, with a screen 1280 high, a pagination bar of 60 and a width
            // of 800: height = 1280 - 90 - 100 - 60 = 1030, so charLimit = 43. Width = 800 - 90 =
            // 710, so colLimit = 17. A width under 40 gives a colLimit of 0, and the column
            // grouping below then throws ArithmeticException, which is reported through the catch.
            int colLimit = (int) (width * 0.025);

            Log.d("TEST", "--- width: " + width);
            Log.d("TEST", "--- colLimit: " + colLimit);

            // ------------------------------------------------------------------------------
            // This is where we begin processing the data
            // ------------------------------------------------------------------------------

            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("<body")) {
                    Log.d("TEST", "***** mPageStyle = " + mPageStyle);
                    // Only a body tag whose attributes use spaces, letters, digits, dots, quotes,
                    // semicolons, equals signs and commas is replaced. A tag with characters such
                    // as '-', ':' or '/' keeps its own attributes and gets no injected style.
                    line = line.replaceAll("<body([ 0-9A-Za-z\\u002E\";=,]*)>",
                             "<body style=\"font-weight:" + mPageStyle.getFontWeight() +
                                        "; font-family:"  + mPageStyle.getFontFamily() +
                                        "; color:"        + mPageStyle.getFontColor()  +
                                        "; background-color:" + mPageStyle.getFontBackgroundColor() +
                                        "; \">");
                }
                if (line.contains("&nbsp;")) {
                    // The page is loaded as application/xhtml+xml. An XML parser knows only the
                    // predefined entities, so a named &nbsp; would break parsing, while the
                    // numeric form is always valid.
                    line = line.replaceAll("&nbsp;", "&#160;");
                }
                // -----------------------------------------
                // CJK Formatting
                // -----------------------------------------
                if (isCJK() && !isCoverPage()) {
                    int openedTags = 0;
                    int closedTags = 0;
                    int charCount = 0;
                    String closingTag = "";
                    String openingTag = "";
                    String openingTD = "<td dir=\"ltr\">";
                    // getFormattedCJKLine turns headings and paragraphs into td cells and drops
                    // other block markup. The cell checks below therefore work on the rewritten
                    // line.
                    line = getFormattedCJKLine(bufferedReader, line);

                    if (line.contains("<td")) {
                        // A heading cell keeps its own opening tag, class included, as the prefix
                        // for the rebuilt cell.
                        if (line.contains("cjkHead"))
                            openingTD = line.substring(line.indexOf("<"), line.indexOf(">") + 1);

                        // A self-closing cell has no text and is dropped from the output entirely.
                        if (line.endsWith("/>"))
                            continue;

                        // if this is true, then td tag is open but not
                        // close. we have to concat again
                        if (!line.endsWith("</td>")) {
                            String nextLine;

                            // Lines are appended until one contains "</td>", so the column split
                            // below sees the whole cell.
                            do {
                                nextLine = getFormattedCJKLine(bufferedReader, bufferedReader.readLine());
                                line += nextLine;
                            } while (nextLine != null && !nextLine.contains("</td>"));
                        }

                        // Only the text after the first '>' is split. That removes the cell's own
                        // opening tag, which is added back from openingTD.
                        String content = line.substring(line.indexOf(">") + 1);
                        String formatted = "";

                        // Split the text into columns of at most charLimit characters
                        for (int i2 = 0; i2 < content.length(); i2++) {
                            String character = "" + content.charAt(i2);

                            if (character.equals(" ") || character.equals("\n") || character.equals("\t"))
                                continue;

                            // Markup is copied through without counting toward charLimit.
                            // openingTag and closingTag are recorded from the content so a column
                            // break inside an inline element can close and reopen it.
                            if (character.equals("<")) {
                                if (content.charAt(i2 + 1) != '/') {
                                    openedTags++;
                                    int idx = i2;
                                    String tag = content.substring(idx + 1);
                                    int tagEnd = tag.indexOf(" ");
                                    if (tagEnd < 0)
                                        tagEnd = tag.indexOf(">");
                                    tag = tag.substring(0, tagEnd);
                                    openingTag = content.substring(idx, content.indexOf(">", idx) + 1);
                                    closingTag = "</" + tag + ">";
                                }

                                // The whole tag up to '>' is copied. This loop leaves i2 one past
                                // the '>'.
                                do {
                                    character = "" + content.charAt(i2++);
                                    formatted += character;
                                } while (!character.equals(">"));

                                // This step undoes the extra step, so the for loop's own increment
                                // lands on the character right after '>'.
                                i2--;

                                // The end of the cell ends the split. Anything after it on the
                                // joined line is dropped.
                                if (formatted.endsWith("</td>"))
                                    break;

                                if (formatted.endsWith(closingTag))
                                    closedTags++;

                                continue;
                            }

                            charCount++;
                            formatted += character;

                            // Each column holds charLimit visible characters, and whitespace is
                            // never counted or kept. With charLimit 3, "abcde</td>" becomes "<td
                            // dir="ltr">abc</td><td dir="ltr">de</td>".
                            if (charCount >= charLimit) {
                                if (openedTags == closedTags)
                                    formatted += "</td><td dir=\"ltr\">";
                                else {
                                    // The open inline element is closed before the break and
                                    // reopened after it. Both counters rise together so the open
                                    // and closed counts stay in step.
                                    formatted += closingTag + "</td><td dir=\"ltr\">" + openingTag;
                                    openedTags++;
                                    closedTags++;
                                }

                                charCount = 0;
                            }
                        }

                        // Cells holding only whitespace after the prefix are removed. These occur
                        // when a column fills exactly at the end of the text. openingTD is used
                        // here as part of a regular expression.
                        line = (openingTD + formatted).replaceAll(openingTD + "([\u00a0\t\n\f\r ]*)</td>", "");
                    }

                    Log.d("TEST", "--- line: " + line);
                }

                // Lines are joined without newlines. The trailing space keeps the last word of one
                // line from running into the first word of the next.
                if (!line.endsWith(">"))
                    line += " ";

                // Skip the navigation links
                if (line.contains("Previous</a>") || line.contains("Articles</a>") || line.contains("Sections</a>") || line.contains("Next</a>")
                    || line.contains("class=\"feedlink\"") || line.contains("class=\"articleslink\"")) {
                    // Navigation link lines are dropped whole, including any other markup on the
                    // same line.
                    continue;
                } else if (isPBS()) {
                    String span = "<span onclick=\"pbs_showTestaments('";

                    if (line.contains("<span style=\"color:#000\">Book Order</span>")) {
                        // String.replace changes every "<span" on the line, so each span on it
                        // gets the onclick. These lines skip all later processing, including
                        // resource extraction.
                        line = line.replace("<span", span + "book')\"");
                        builder.append(line);
                        continue;
                    } else if (line.contains("<span style=\"color:#000\">Alphabetical Order</span>")) {
                        line = line.replace("<span", span + "alpha')\"");
                        builder.append(line);
                        continue;
                    }
                }

                if (line.contains("<head")) {
                    // The injected elements follow the whole head line. This works only when
                    // nothing after "<head" on that line has to come after them.
                    builder.append(line);
                    builder.append("<style> @font-face {font-family: myVibeFont; src: url('file:///android_asset/raleway_light.ttf')} </style>");

                    // Use the default stylesheet.

                    builder.append("<link href=\"file:///android_asset/internal.css\"" +
                                        " media=\"all\"" +
                                        " rel=\"stylesheet\"" +
                                        " type=\"text/css\" />");

                    // Use our default scripts.

                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\"" +
                                        " src=\"file:///android_asset/jquery.js\"></script>");
                    // jquery.js is loaded ahead of the scripts that follow it. jQuery plugins such
                    // as the text highlighter need it already loaded.
                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\"" +
                                        " src=\"file:///android_asset/internal.js\"></script>");
                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\"" +
                                        " src=\"file:///android_asset/SearchWithinTheBook.js\"></script>");
                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\"" +
                                        " src=\"file:///android_asset/jquery_textHighlighter.js\"></script>");
                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\"" +
                                        " src=\"file:///android_asset/vibebook_persistence.js\"></script>");
                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\"" +
                                        " src=\"file:///android_asset/vibebook_lockinout.js\"></script>");
                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\"" +
                                        " src=\"file:///android_asset/vibebook_helpers.js\"></script>");
                    builder.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\"/>");

                    Log.d("TEST", "--- font family: " + mPageStyle.getFontFamily());
                    Log.d("TEST", "--- font weight: " + mPageStyle.getFontWeight());
                    Log.d("TEST", "--- font color: " + mPageStyle.getFontColor());
                    Log.d("TEST", "--- bg color: " + mPageStyle.getFontBackgroundColor());

                    // Inject font family, weight, & color
                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\">vibeFontFamily='" +
                                        mPageStyle.getFontFamily() + "';</script>");
                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\">vibeFontWeight='" +
                                        mPageStyle.getFontWeight() + "';</script>");
                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\">vibeFontColor='" +
                                        mPageStyle.getFontColor() + "';</script>");
                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\">vibeBackgroundColor='" +
                                        mPageStyle.getFontBackgroundColor() + "';</script>");

                    // If we are scrolling via a URI we inject the ID to scroll
                    // to
                    if (id != null) {
                        // The id and the page number come from links and stored values. Both are
                        // escaped because they end up inside a single-quoted script string. When
                        // both are given, the id takes precedence.
                        builder.append("<script type=\"text/javascript\"" +
                                            " language=\"javascript\">scrollToId='" +
                                            escapeScriptString(id) + "';</script>");
                    } else if (pageNo != null) {
                        builder.append("<script type=\"text/javascript\"" +
                                            " language=\"javascript\">scrollToPos='" +
                                            escapeScriptString(pageNo) + "';</script>");
                    }
                    continue;
                }

                // A second copy of jQuery would replace the one the injected plugins were attached
                // to.
                if (line.contains("jquery.js")) // jquery.js is already injected in the head
                {
                    continue;
                }

                // Only the first src attribute, or else the first href attribute, on a line is
                // looked at.
                int index = line.indexOf("src=\"");
                if (index == -1)
                    index = line.indexOf("href=\"");

                if (index == -1) {
                    // The VibePageEnd marker is the scroll target used by onLoadPrevChapter to
                    // open a chapter at its end. It is added only on a line with no src or href.
                    if (line.contains("</body"))
                        line = line.replace("</body", "<span id=\"VibePageEnd\"></span></body");
                } else {
                    // On API 11 and above, only audio and video lines go on to resource
                    // extraction. Every other referencing line is appended unchanged.
                    if (sdkVersion >= 11 && !line.contains("<audio") && !line.contains("<video")) {
                        builder.append(line);
                        continue;
                    }

                    // The controls and preload attributes are removed from video, and preload from
                    // audio. The src value is then extracted as for any other resource.
                    if (line.contains("<video"))
                        line = line.replace("controls=\"controls\"", "").replace("preload=\"preload\"", "");

                    if (line.contains("<audio"))
                        line = line.replace("preload=\"preload\"", "");

                    // This takes the value between the first pair of quotes after the attribute:
                    // `<img src="images/a.png" />` gives "images/a.png".
                    String src = line.substring(index);
                    src = src.substring(src.indexOf('"') + 1);
                    src = src.substring(0, src.indexOf('"'));

                    if (src.compareTo("#") != 0 && !src.contains("http://") && !src.contains("https://") && !src.contains("mailto:"))
                        VibeFileManager.saveWebResources(this, src, mVSmartProfile.getUName());
                }

                builder.append(line);
            }

            // Replace the white spaces avoiding to break the layout
            line = builder.toString();
            // Whitespace between cells is removed so the CJK table gets no stray text nodes
            // between columns.
            line = line.replaceAll("</td>([\u00a0\t\n\f\r ]*)<td", "</td><td");

            if (isCJK() && !isCoverPage()) {
                int count = 0;
                String tempLine = "";
                builder = new StringBuilder();

                // After the split, every element but the last had "</td>" removed, so it is added
                // back below.
                String[] arLine = line.split("</td>");

                for (int i = 0; i < arLine.length - 1; i++) {
                    tempLine = arLine[i] + "</td>";
                    count++;

                    // A new table starts after every colLimit cells. With colLimit 17 the break
                    // falls after cells 17, 34 and so on.
                    if (count % colLimit == 0) {
                        tempLine += "</table><table>";
                    }

                    builder.append(tempLine);
                }

                // The last piece is whatever followed the final "</td>", such as the closing
                // table, body and html. It gets no "</td>" back.
                builder.append(arLine[arLine.length - 1]);
                line = builder.toString();
            }

            // Append final html data
            int idx = pageHref.indexOf("/");
            // The base is the href up to and including its first '/'. "Text/ch1.xhtml" gives
            // "Text/", and "a/b/c.xhtml" gives "a/". An href with no slash gives an empty base, so
            // resources resolve against the content directory.
            String base = pageHref.substring(0, idx + 1);

            Log.d("epub3", "PAGEHREF: " + pageHref);
            Log.d("epub3", "BASEURL: " + getBaseURL());
            base = getBaseURL() + base;
            Log.d("epub3", "BASEURL: " + base);
            Log.d("epub3", "DATA: " + line);
            // The data is loaded as application/xhtml+xml, so it must be well-formed XML. That is
            // why &nbsp; is rewritten and self-closing cells are dropped above.
            webView.loadDataWithBaseURL(base, line, "application/xhtml+xml", "utf-8", null);

        } catch (Exception ex) {
            // On failure the auto bookmark is stepped back by one page, or to page 0 of the
            // previous chapter, and written to the database. The chapter is first clamped to the
            // last index. Chapter 5 page 3 becomes page 2, and chapter 5 page 0 becomes chapter 4
            // page 0. Chapter 0 page 0 stays where it is.
            if (mAutoBookmark != null) {
                // Update chapter number
                if (mChapters.size() <= mCurrentChapterNo)
                    mCurrentChapterNo = mChapters.size() - 1;

                // Update page number
                if (mCurrentPageNo > 0)
                    mCurrentPageNo--;
                else if (mCurrentChapterNo > 0) {
                    mCurrentPageNo = 0;
                    mCurrentChapterNo--;
                }

                // Set chapter and page number and....
                mAutoBookmark.setChapterNo(mCurrentChapterNo);
                mAutoBookmark.setPageNo(mCurrentPageNo);

                // ... update to db.
                if (VibeAutoBookmarkDB.updateAutoBookmark(mAutoBookmark))
                    Log.d("TEST", "Reset Bookmark: Success");
                else
                    Log.d("TEST", "Reset Bookmark: Failed");
            }

            // Every failure, including I/O errors and index errors in the parsing above, ends here
            // with the same parsing error message and a false result.
            ex.printStackTrace();
            VibeReaderActivity.readerErrorMsg = mVibeReaderActivity
                    .getString(R.string.error_parsing_chapter);
            mVibeReaderActivity.showErrorDialog();
            return false;
        } finally {
            // The stream is closed on success and on failure alike. A close failure is only
            // printed and does not change the result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Return true that this operation was successful
        return true;
    }

    /**
     * This variant does not call onLoadPageStarted, does not reset mCurrentPageNo and does not
     * step back the auto bookmark on failure. It loads internal_virtual.js and no lock script. Its
     * base URL is the content directory itself, without the chapter's folder.
     */
    public boolean loadPageVirtual(VibeWebView webView, String pageHref, String id, String pageNo) {
        webView.setIsScrolled(true);

        Log.d("TEST", "**** pageHref = " + pageHref);

        InputStream inputStream = VibeFileManager.getZipInputStream(this, pageHref, mVSmartProfile.getUName());

        try {
            StringBuilder builder = new StringBuilder();
            InputStreamReader inputStreamReader;
            BufferedReader bufferedReader;
            String line;
            int sdkVersion = Build.VERSION.SDK_INT;

            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);

            // ------------------------------------------------------------------------------
            // Get the width and height (minus margins) of the paged layout
            // ------------------------------------------------------------------------------

            int baseMeasurementRef = mVibeReaderActivity.getBaseMeasurementRef();
            double measurementRef = baseMeasurementRef;
            int topMargin = (int) (measurementRef * 0.1); // default top
            int sideMargin = (int) (measurementRef * 0.045);
            int margins = sideMargin * 2;

            // Get the height (minus margins & pagination height)
            int height = VibeGlobalData.mScreenHeight - margins - topMargin
                    - mVibeReaderActivity.getPaginationLayoutHeight();

            // Get the maximum no. of characters per column
            int charLimit = (int) (height * 0.0425);

            Log.d("TEST", "--- height: " + height);
            Log.d("TEST", "--- charLimit: " + charLimit);

            // Get the maximum no. of columns per table
            int width = VibeGlobalData.mScreenWidth - margins;
            int colLimit = (int) (width * 0.025);

            Log.d("TEST", "--- width: " + width);
            Log.d("TEST", "--- colLimit: " + colLimit);

            // ------------------------------------------------------------------------------
            // This is where we begin processing the data
            // ------------------------------------------------------------------------------

            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("<body")) {
                    Log.d("TEST", "***** mPageStyle = " + mPageStyle);
                    line = line.replaceAll("<body([ 0-9A-Za-z\\u002E\";=,]*)>","<body style=\"font-weight:" + mPageStyle.getFontWeight() + "; font-family:" + mPageStyle.getFontFamily() + "; color:" + mPageStyle.getFontColor() +"; background-color:" + mPageStyle.getFontBackgroundColor() + "; \">");
                }
                if (line.contains("&nbsp;")) {
                    line = line.replaceAll("&nbsp;", "&#160;");
                }
                // -----------------------------------------
                // CJK Formatting
                // -----------------------------------------
                if (isCJK() && !isCoverPage()) {
                    int openedTags = 0;
                    int closedTags = 0;
                    int charCount = 0;
                    String closingTag = "";
                    String openingTag = "";
                    String openingTD = "<td dir=\"ltr\">";
                    // The CJK column split below is the same as in loadPage.
                    line = getFormattedCJKLine(bufferedReader, line);

                    if (line.contains("<td")) {
                        if (line.contains("cjkHead"))
                            openingTD = line.substring(line.indexOf("<"), line.indexOf(">") + 1);

                        if (line.endsWith("/>"))
                            continue;

                        // if this is true, then td tag is open but not
                        // close. we have to concat again
                        if (!line.endsWith("</td>")) {
                            String nextLine;

                            do {
                                nextLine = getFormattedCJKLine(bufferedReader, bufferedReader.readLine());
                                line += nextLine;
                            } while (nextLine != null && !nextLine.contains("</td>"));
                        }

                        String content = line.substring(line.indexOf(">") + 1);
                        String formatted = "";

                        // Split the text into columns of at most charLimit characters
                        for (int i2 = 0; i2 < content.length(); i2++) {
                            String character = "" + content.charAt(i2);

                            if (character.equals(" ") || character.equals("\n") || character.equals("\t"))
                                continue;

                            if (character.equals("<")) {
                                if (content.charAt(i2 + 1) != '/') {
                                    openedTags++;
                                    int idx = i2;
                                    String tag = content.substring(idx + 1);
                                    int tagEnd = tag.indexOf(" ");
                                    if (tagEnd < 0)
                                        tagEnd = tag.indexOf(">");
                                    tag = tag.substring(0, tagEnd);
                                    openingTag = content.substring(idx, content.indexOf(">", idx) + 1);
                                    closingTag = "</" + tag + ">";
                                }

                                do {
                                    character = "" + content.charAt(i2++);
                                    formatted += character;
                                } while (!character.equals(">"));

                                i2--;

                                if (formatted.endsWith("</td>"))
                                    break;

                                if (formatted.endsWith(closingTag))
                                    closedTags++;

                                continue;
                            }

                            charCount++;
                            formatted += character;

                            if (charCount >= charLimit) {
                                if (openedTags == closedTags)
                                    formatted += "</td><td dir=\"ltr\">";
                                else {
                                    formatted += closingTag + "</td><td dir=\"ltr\">" + openingTag;
                                    openedTags++;
                                    closedTags++;
                                }

                                charCount = 0;
                            }
                        }

                        line = (openingTD + formatted).replaceAll(openingTD + "([\u00a0\t\n\f\r ]*)</td>", "");
                    }

                    Log.d("TEST", "--- line: " + line);
                }

                if (!line.endsWith(">"))
                    line += " ";

                // For a multi-line svg, only the lines containing xlink:href are kept, with the
                // attribute renamed to src. The opening svg line and all other svg markup are
                // dropped. An svg with no closing tag before the end of the stream fails the whole
                // load through the catch.
                if (line.contains("<svg") && (!line.endsWith("/>") && !line.endsWith("</svg>"))) {
                    String nextLine = bufferedReader.readLine();

                    while (!nextLine.contains("</svg>")) {
                        if (nextLine.contains("xlink:href"))
                            builder.append(nextLine.replace("xlink:href", "src"));

                        nextLine = bufferedReader.readLine();
                    }

                    if (nextLine.contains("xlink:href"))
                        builder.append(nextLine.replace("xlink:href", "src"));

                    continue;
                }

                // Skip the navigation links
                if (line.contains("Previous</a>") || line.contains("Articles</a>") || line.contains("Sections</a>") || line.contains("Next</a>")
                    || line.contains("class=\"feedlink\"") || line.contains("class=\"articleslink\"")) {
                    continue;
                } else if (isPBS()) {
                    String span = "<span onclick=\"pbs_showTestaments('";

                    if (line.contains("<span style=\"color:#000\">Book Order</span>")) {
                        line = line.replace("<span", span + "book')\"");
                        builder.append(line);
                        continue;
                    } else if (line.contains("<span style=\"color:#000\">Alphabetical Order</span>")) {
                        line = line.replace("<span", span + "alpha')\"");
                        builder.append(line);
                        continue;
                    }
                }

                if (line.contains("<head")) {
                    builder.append(line);
                    builder.append("<style> @font-face {" +
                            "font-family: myVibeFont;" +
                            " src: url('file:///android_asset/raleway_light.ttf')} </style>");

                    // Use our default scripts.

                    builder.append("<script type=\"text/javascript\"" +
                            " language=\"javascript\"" +
                            " src=\"file:///android_asset/jquery.js\"></script>");
                    builder.append("<link href=\"file:///android_asset/internal.css\"" +
                                        " media=\"all\"" +
                                        " rel=\"stylesheet\"" +
                                        " type=\"text/css\" />");
                    // internal_virtual.js takes the place of internal.js here, and jquery.js goes
                    // before the stylesheet.
                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\"" +
                                        " src=\"file:///android_asset/internal_virtual.js\"></script>");
                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\"" +
                                        " src=\"file:///android_asset/SearchWithinTheBook.js\"></script>");
                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\"" +
                                        " src=\"file:///android_asset/jquery_textHighlighter.js\"></script>");
                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\"" +
                                        " src=\"file:///android_asset/vibebook_persistence.js\"></script>");
                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\"" +
                                        " src=\"file:///android_asset/vibebook_helpers.js\"></script>");

                    // Inject font family, weight, & color
                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\">vibeFontFamily='" +
                                        mPageStyle.getFontFamily() + "';</script>");
                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\">vibeFontWeight='" +
                                        mPageStyle.getFontWeight() + "';</script>");
                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\">vibeFontColor='" +
                                        mPageStyle.getFontColor() + "';</script>");
                    builder.append("<script type=\"text/javascript\"" +
                                        " language=\"javascript\">vibeBackgroundColor='" +
                                        mPageStyle.getFontBackgroundColor() + "';</script>");

                    // If we are scrolling via a URI we inject the ID to scroll to
                    if (id != null) {
                        builder.append("<script type=\"text/javascript\"" +
                                            " language=\"javascript\">scrollToId='" +
                                            escapeScriptString(id) + "';</script>");
                    } else if (pageNo != null) {
                        builder.append("<script type=\"text/javascript\"" +
                                            " language=\"javascript\">scrollToPos='" +
                                            escapeScriptString(pageNo) + "';</script>");
                    }

                    continue;
                }

                if (line.contains("jquery.js")) { // jquery.js is already injected
                    continue;                     // in the head
                }

                int index = line.indexOf("src=\"");
                if (index == -1)
                    index = line.indexOf("href=\"");

                if (index == -1) {
                    if (line.contains("</body"))
                        line = line.replace("</body", "<span id=\"VibePageEnd\"></span></body");
                } else {
                    if (sdkVersion >= 11 && !line.contains("<audio") && !line.contains("<video")) {
                        builder.append(line);
                        continue;
                    }

                    if (line.contains("<video"))
                        line = line.replace("controls=\"controls\"", "").replace("preload=\"preload\"", "");

                    if (line.contains("<audio"))
                        line = line.replace("preload=\"preload\"", "");

                    String src = line.substring(index);
                    src = src.substring(src.indexOf('"') + 1);
                    src = src.substring(0, src.indexOf('"'));

                    if (src.compareTo("#") != 0 && !src.contains("http://") && !src.contains("https://") && !src.contains("mailto:"))
                        VibeFileManager.saveWebResources(this, src, mVSmartProfile.getUName());
                }

                builder.append(line);
            }

            // Replace the white spaces avoiding to break the layout
            line = builder.toString();
            line = line.replaceAll("</td>([\u00a0\t\n\f\r ]*)<td", "</td><td");

            if (isCJK() && !isCoverPage()) {
                int count = 0;
                String tempLine = "";
                builder = new StringBuilder();

                String[] arLine = line.split("</td>");

                for (int i = 0; i < arLine.length - 1; i++) {
                    tempLine = arLine[i] + "</td>";
                    count++;

                    if (count % colLimit == 0) {
                        tempLine += "</table><table>";
                    }

                    builder.append(tempLine);
                }

                builder.append(arLine[arLine.length - 1]);
                line = builder.toString();
            }

            // Append final html data
            webView.loadDataWithBaseURL(getBaseURL(), line, "application/xhtml+xml", "utf-8", null);
        } catch (Exception ex) {
            ex.printStackTrace();
            VibeReaderActivity.readerErrorMsg = mVibeReaderActivity
                    .getString(R.string.error_parsing_chapter);
            mVibeReaderActivity.showErrorDialog();
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Return true that this operation was successful
        return true;
    }

    private static String escapeScriptString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ' ') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++)
                    sb.append('0');
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * This turns one line of chapter markup into flat td cells for the right-to-left CJK table. It
     * returns an empty string for lines that should vanish.
     */
    private String getFormattedCJKLine(BufferedReader bufferedReader, String line) {
        // CSS links are removed so the book's own stylesheets do not override the column layout.
        if (line.contains("<link") && line.contains("type=\"text/css\""))
            line = "";

        // Any line with block or table markup is blanked whole, text included. The check runs
        // before the heading and paragraph rewrite below, so only original td tags trigger it.
        if (line.contains("<div") || line.contains("</div")
                || line.contains("<ul") || line.contains("</ul")
                || line.contains("<li") || line.contains("</li")
                || line.contains("<tr") || line.contains("</tr")
                || line.contains("<td") || line.contains("</td")
                || line.contains("<table") || line.contains("</table"))
            line = "";

        // A style block is reduced to an empty style element. A multi-line block is read through
        // to its "</style>" line and discarded.
        if (line.contains("<style")) {
            if (!line.endsWith("/>") && !line.endsWith("</style>")) {
                try {
                    // Skip the rest of the style block
                    String nextLine = bufferedReader.readLine();

                    // Reaching the end of the stream inside a style block makes readLine return
                    // null. The resulting exception is caught and turns into the empty style
                    // element.
                    while (!nextLine.contains("</style>"))
                        nextLine = bufferedReader.readLine();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "<style media=\"all\" type=\"text/css\"></style>";
                }
            }

            line = "<style media=\"all\" type=\"text/css\"></style>";
        }

        // The body is wrapped in a right-to-left div holding a single table, and the cells become
        // its columns. The closing body mirrors this.
        if (line.contains("<body"))
            line = line + "<div dir=\"rtl\"><table>";

        if (line.contains("</body>"))
            line = "</table></div>" + line;

        // Headings h1 to h9 become heading cells with the cjkHead class, which loadPage uses to
        // keep their own opening tag.
        line = line.replaceAll("<h([ 1-9]+)", "<td class=\"cjkHead\" dir=\"ltr\" ");
        line = line.replaceAll("</h([ 1-9]+)", "</td");
        // "<p" matches any tag name that starts with p, not only paragraphs.
        line = line.replaceAll("<p", "<td");
        line = line.replaceAll("</p", "</td");
        line = line.replace("<br/>", "");

        return line;
    }

    // MISC. PAGE EVENTS
    // ------------------------------------------------------------------------
    // When the book starts, we show the auto bookmark or the first chapter of
    // the book.
    @Override
    public void onStartBook() {
        // Guard this call
        VibeReaderDB.openDatabase();

        // Load auto bookmark for this book, and update existing bookmark variable
        VibeBookmark autoBookmark = VibeAutoBookmarkDB
                .getAutoBookmark(mVibeShelfBook);

        // The database stays open for the whole start, since the load and the fallback below both
        // write the auto bookmark.
        if (autoBookmark != null) {
            int chapterNo = autoBookmark.getChapterNo();

            // A stored chapter past the end of the list is clamped to the last chapter.
            if (mChapters.size() <= chapterNo)
                chapterNo = mChapters.size() - 1;

            String href = mChapters.get(chapterNo).getHref();
            String pageNo = "" + autoBookmark.getPageNo();

            // Update current and chapter no
            mCurrentChapterNo = getChapterNoByHref(href);
            // mAutoBookmark must be set before loadPage, whose catch steps it back when the load
            // fails.
            mAutoBookmark = autoBookmark;

            // Load page

            boolean isLoaded = loadPage(mVibeReaderActivity.getWebView(), href, null, pageNo);

            if (!isLoaded) {
                VibeReaderActivity.readerErrorMsg = mVibeReaderActivity
                        .getString(R.string.error_fetching_autobookmark);
                mVibeReaderActivity.showErrorDialog();
            }
        } else // just show the first page
        {
            // Create auto bookmark if no existing
            mAutoBookmark = new VibeBookmark(mCurrentChapterNo, mCurrentPageNo,
                    mCurrentPageSize);

            // With no stored auto bookmark, a new one is created from the current position, which
            // defaults to chapter 0, page 0.
            long autoBookmarkID = VibeAutoBookmarkDB
                    .insertAutoBookmark(mVibeShelfBook, mAutoBookmark);

            mAutoBookmark.setId(autoBookmarkID);

            // Get chapter href
            String href = getChapterHref(0);

            boolean isLoaded = loadPage(mVibeReaderActivity.getWebView(),
                    href, null, null);

            if (!isLoaded) {
                VibeReaderActivity.readerErrorMsg = mVibeReaderActivity.getString(R.string.error_parsing_chapter);
                mVibeReaderActivity.showErrorDialog();

                if (mAutoBookmark != null) {
                    // Update chapter number
                    if (mChapters.size() <= mCurrentChapterNo)
                        mCurrentChapterNo = mChapters.size() - 1;

                    // Update page number
                    if (mCurrentPageNo > 0)
                        mCurrentPageNo--;
                    else if (mCurrentChapterNo > 0) {
                        mCurrentPageNo = 0;
                        mCurrentChapterNo--;
                    }

                    // Set chapter and page number and....
                    mAutoBookmark.setChapterNo(mCurrentChapterNo);
                    mAutoBookmark.setPageNo(mCurrentPageNo);

                    // ... update to db.
                    if (VibeAutoBookmarkDB.updateAutoBookmark(mAutoBookmark))
                        Log.d("TEST", "Reset Bookmark: Success");
                    else
                        Log.d("TEST", "Reset Bookmark: Failed");
                }
            }
        }

        mVibeReaderActivity.setTxtPageVisibility(View.VISIBLE);

        // Guard this call
        VibeReaderDB.closeDatabase();
    }

    @Override
    public void onRefresh() {
        VibeWebView webView = mVibeReaderActivity.getWebView();
        // The font size is reset first, so the stored page number is applied at the default size
        // used for position matching.
        webView.defaultFontSize();

        // loadPage(href, page number)
        loadPage(webView, mChapters.get(mCurrentChapterNo).getHref(), null, "" + mCurrentPageNo);
    }

    // ---------------------------------------
    // On load next chapter
    // ---------------------------------------

    @Override
    public void onLoadNextChapter() {
        // Increment chapter no. compare to chapter list
        int nextChapterNo = mCurrentChapterNo + 1;

        // At the last chapter nothing happens.
        if (nextChapterNo < getChapterSize()) {
            // Update the current chapter number
            mCurrentChapterNo = nextChapterNo;

            // Load page
            String href = getChapterHref(mCurrentChapterNo);

            loadPage(mVibeReaderActivity.getWebView(), href, null, null);
        }
    }

    // ---------------------------------------
    // On load previous chapter
    // ---------------------------------------

    @Override
    public void onLoadPrevChapter() {
        // Decrement chapter no. compare to chapter list
        int prevChapterNo = mCurrentChapterNo - 1;

        // At the first chapter nothing happens.
        if (prevChapterNo >= 0) {
            // Update the current chapter number
            mCurrentChapterNo = prevChapterNo;

            // Load page
            String href = getChapterHref(mCurrentChapterNo);

            // The previous chapter opens at its VibePageEnd marker, so reading backwards lands on
            // its last page.
            loadPage(mVibeReaderActivity.getWebView(), href, "VibePageEnd", null);
        }
    }

    // ------------------------------------------------------------------------
    // On load page by TOC
    // ------------------------------------------------------------------------

    @Override
    public void onLoadPageByTOC(int index) {
        String[] parameter = getTOCHref(index).split("#");
        String href = parameter[0];
        // The fragment after '#' becomes the scroll id, with all whitespace removed.
        // "Text/ch2.xhtml#sec 1" gives href "Text/ch2.xhtml" and id "sec1".
        String id = parameter.length > 1 ? parameter[1].replaceAll("\\s", "") : null;

        // Update chapter no.
        mCurrentChapterNo = getChapterNoByHref(href);

        // Load page
        loadPage(mVibeReaderActivity.getWebView(), href, id, null);
    }

    // ------------------------------------------------------------------------
    // On load page by bookmark
    // ------------------------------------------------------------------------

    @Override
    public void onLoadPageByBookmark(int index) {
        VibeWebView webView = mVibeReaderActivity.getWebView();
        webView.defaultFontSize();

        String href = getBookmarkHref(index);
        // The stored page number is passed as the scroll position. The font size was reset above
        // so that it lands on the same page.
        String pn   = "" + mBookmarks.get(index).getPageNo();

        // Update chapter no.
        mCurrentChapterNo = getChapterNoByHref(href);

        // Load page
        loadPage(webView, href, null, pn);
    }

    // ------------------------------------------------------------------------
    // On load page by drawing
    // ------------------------------------------------------------------------

    @Override
    public void onLoadPageByDrawing(int position) {
        VibeWebView webView = mVibeReaderActivity.getWebView();
        webView.defaultFontSize();

        // Get chapter href
        String href = getDrawingHref(position);
        String pn   = "" + mDrawings.get(position).getPageNo();

        // Update chapter no.
        mCurrentChapterNo = getChapterNoByHref(href);

        // Load page
        loadPage(webView, href, null, pn);
    }

    // ------------------------------------------------------------------------
    // On load page by note
    // ------------------------------------------------------------------------

    @Override
    public void onLoadPageByNote(int position) {
        VibeWebView webView = mVibeReaderActivity.getWebView();
        webView.defaultFontSize();

        String href = getNoteHref(position);
        String pn   = "" + mNotes.get(position).getPageNo();

        // Update chapter no.
        mCurrentChapterNo = getChapterNoByHref(href);

        // Load page
        loadPage(webView, href, null, pn);
    }

    // ------------------------------------------------------------------------
    // On load page by recorder
    // ------------------------------------------------------------------------

    @Override
    public void onLoadPageByRecorder(int position) {
        VibeWebView webView = mVibeReaderActivity.getWebView();
        webView.defaultFontSize();

        String href = getRecorderHref(position);
        String pn   = "" + mAudios.get(position).getPageNo();

        // Update chapter no.
        mCurrentChapterNo = getChapterNoByHref(href);

        // Load page
        loadPage(webView, href, null, pn);
    }

    // ------------------------------------------------------------------------
    // On load page by footnote
    // ------------------------------------------------------------------------

    @Override
    public void onLoadPageByFootNote(String href, String id) {
        // Update chapter no.
        mCurrentChapterNo = getChapterNoByHref(href);

        // Load page
        loadPage(mVibeReaderActivity.getWebView(), href, id, null);
    }

    // ------------------------------------------------------------------------
    // On load page by PBS
    // ------------------------------------------------------------------------

    public boolean onLoadPageByPBS(String href) {
        // The result reports whether the href matched, not whether loadPage succeeded.
        boolean loaded = false;

        // Get the chapter no. using the href
        int chapterNo = getChapterNoByHref(href);

        // We cannot find a chapter no. containing the href!
        if (chapterNo >= getChapterSize()) return loaded;

        // Update chapter no.
        mCurrentChapterNo = chapterNo;

        // Load page
        loadPage(mVibeReaderActivity.getWebView(), href, null, null);

        return true;
    }

    // ------------------------------------------------------------------------
    // On load page by PBS pop out
    // ------------------------------------------------------------------------

    public void onLoadPBSPopUp(InputStream inputStream, String name) {
        // The popup is shown in its own dialog web view and does not touch the reader's page or
        // position. Any failure is only printed.
        try {
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader bufferReader = new BufferedReader(streamReader);
            StringBuilder builder = new StringBuilder();

            String line, basePath = "file://" + getExtractPath()
                    + getContentDirectory();

            while ((line = bufferReader.readLine()) != null) {
                if (line.contains("<body")) {
                    //TODO Body attributes retrieval
                }

                builder.append(line);
            }

            // Load data to webview
            basePath += name; // append the popup file name to the base path
            String data = builder.toString();
            final View alertLayout = LayoutInflater.from(mContext).inflate(
                    R.layout.alert_dialog_webview, null);
            WebView webView = (WebView) alertLayout
                    .findViewById(R.id.dialogWebView);
            // A color value of 0 is fully transparent ARGB, so the dialog's own background shows
            // through.
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.loadDataWithBaseURL(basePath, data,
                    "application/xhtml+xml", "utf-8", null);

            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setView(alertLayout);

            alert.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();
                        }
                    }).show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ------------------------------------------------------------------------
    // OnLoadPageByLink
    // ------------------------------------------------------------------------

    public void onLoadPageByLink(String link) {
        String[] parameter = link.split("#");
        String href = parameter[0];
        String id = parameter.length > 1 ? parameter[1].replaceAll("\\s", "") : null;

        // Update chapter no.
        mCurrentChapterNo = getChapterNoByHref(href);

        // Load page
        loadPage(mVibeReaderActivity.getWebView(), href, id, null);
    }

    /**
     * This returns the index of the first chapter with an equal href. When nothing matches it
     * returns the chapter count, one past the last index.
     */
    public int getChapterNoByHref(String href) {
        int chapterNo = 0;

        for (VibeChapter chapter : mChapters) {
            if (chapter.getHref().equals(href)) {
                return chapterNo;
            }

            chapterNo++;
        }

        return chapterNo;
    }

    // ------------------------------------------------------------------------
    // On load page started
    // ------------------------------------------------------------------------

    @Override
    public void onLoadPageStarted() {
        // Update flag to align with current state
        mIsLoading = true;

        // Disable header buttons while loading
        mVibeReaderActivity.setEnableHeaderButtons(false);

        // Clear the drawing canvas
        mVibeReaderActivity.clearCanvas();

        // Show loading
        mVibeReaderActivity.showLoading();
        // The loading flag is raised and the header buttons are disabled before anything else
        // changes, so user actions are blocked for the whole load.
        mVibeReaderActivity.setWebViewVisilibility(View.INVISIBLE);

        // stop all the audio
        stopAudio();
    }

    // ------------------------------------------------------------------------
    // On load page finished
    // ------------------------------------------------------------------------

    @Override
    public void onLoadPageFinished() {
        // Show the note highlights of the current chapter
        compareNotes();

        // Update page slide value
        mVibeReaderActivity.setPageSliderValue(mCurrentChapterNo);

        // Set web view visibility
        mVibeReaderActivity.setWebViewVisilibility(View.VISIBLE);

        // Hide loading
        mVibeReaderActivity.hideLoading();

        // The header buttons are re-enabled and the loading flag cleared only after highlights,
        // slider and page state are updated.
        onChangedPage();

        // Enable header buttons
        mVibeReaderActivity.setEnableHeaderButtons(true);

        // Update flag to align with current state
        mIsLoading = false;
    }

    /**
     * Stops recorder and player
     */
    public void stopAudio() {
        // Recording is stopped before playback, and each toggle button is reset to match.
        Log.d("TEST", "**** VibeBook::toggleAudioControls()...");

        // Check if recording
        if (VibeRecorderUtility.isRecording()) {
            VibeRecorderUtility.stopRecording(this); // stop recording
            VibeRecorderAnimation.stopAnimation(); // stop animation
            mVibeReaderActivity.getBtnRecorder().setBackgroundResource(R.drawable.ic_record); // update button background
            mVibeReaderActivity.getBtnRecorder().setChecked(false); // update toggle button
        }

        // Check if player is playing
        if (VibeAudioPlayerUtility.isPlaying()) {
            VibeAudioPlayerUtility.stopAudio();
            mVibeReaderActivity.getPlayerToggleButton().setChecked(false);
        }
    }

    // ------------------------------------------------------------------------
    // On destroy
    // ------------------------------------------------------------------------

    @Override
    public void onDestroy() {
        // The lists are cleared in place. Lists passed to setChapters and setTOC are stored by
        // reference, so the caller's lists are emptied too.
        mVibeShelfBook = null;

        if (mTOC != null)
            mTOC.clear();

        if (mChapters != null)
            mChapters.clear();

        if (mBookmarks != null)
            mBookmarks.clear();

        if (mDrawings != null)
            mDrawings.clear();

        if (mNotes != null)
            mNotes.clear();

        if (mAudios != null)
            mAudios.clear();

        mTitle = null;
        mContentDirectory = null;
        mCurrentBookmark = null;
        mCurrentDrawing = null;
        mCurrentNote = null;
        mCurrentAudio = null;
    }

    public ArrayList<ExerciseModel> getExerciseJson() {
        return mExerciseList;
    }


    /**
     * This follows the same href#id split as onLoadPageByLink.
     */
    public void loadPageByHref(String href) {
        String[] parameter = href.split("#");
        String _href = parameter[0];
        String id = parameter.length > 1 ? parameter[1].replaceAll("\\s", "") : null;

        // Update chapter no.
        mCurrentChapterNo = getChapterNoByHref(_href);

        loadPage(mVibeReaderActivity.getWebView(), _href, id, null);
    }


    /**
     * chapterNo must parse as a valid chapter index, or Integer.parseInt or get() throws.
     */
    public void gotoPage(String chapterNo, String scrollPos) {
        String href = getChapterHref(Integer.parseInt(chapterNo));
        mVibeReaderActivity.getWebView().defaultFontSize();
        loadPage(mVibeReaderActivity.getWebView(), href, null, scrollPos);
    }


    public boolean hasExerLockProperty() {
        return hasExerLockProperty;
    }
    public void setExerLockProperty(boolean hasLock) {
        hasExerLockProperty = hasLock;
    }

    /**
     * Each book type supplies its own slider range.
     */
    public abstract int getMaxSliderValue();
}

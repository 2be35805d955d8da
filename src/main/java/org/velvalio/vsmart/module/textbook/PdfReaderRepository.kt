/*
 * Holds the reading state for one opened PDF. The book row and its bookmarks come from the
 * database as LiveData, while the page position, table of contents and bookmark flags live in
 * memory and night mode lives in SharedPreferences. Database writes run in small AsyncTask
 * subclasses; some of them post a Boolean result into bookmarkCheckerData on the main thread.
 * getPdfBook has to be called first, because page saving, bookmark checks, password updates, page
 * stepping and the no-argument getPdfBookmarks read pdfData.value and skip their work while it is
 * null. One shared instance lives in the companion object until clear drops it.
 */
package org.velvalio.vsmart.module.textbook

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.util.Log
import com.shockwave.pdfium.PdfDocument
import java.io.File
import org.velvalio.vsmart.module.textbook.db.PdfBookDatabase
import org.velvalio.vsmart.module.textbook.model.PdfBook
import org.velvalio.vsmart.module.textbook.model.PdfBookmark

class PdfReaderRepository(private val context: Context) {

    /**
     * Starts as an empty MutableLiveData and is replaced by the database LiveData in getPdfBook.
     * Until that LiveData delivers a row, pdfData.value is null.
     */
    private var pdfData: LiveData<PdfBook> = MutableLiveData()
    private val currentPageData = MutableLiveData<Int>()
    private val isNightModeData = MutableLiveData<Boolean>()

    /**
     * Replaced whole by both getPdfBookmarks overloads, so observers of an instance returned
     * earlier do not follow later replacements.
     */
    private var pdfBookmarksData: LiveData<List<PdfBookmark>>? = MutableLiveData()
    private val pdfTocData = MutableLiveData<List<PdfDocument.Bookmark>>()

    /**
     * Shared by AddBookmarkTask, SearchBookmarkTask and DeleteBookmarkTask2. It becomes true after
     * an insert or when the checked page has a bookmark, and false after a delete by page.
     */
    private val bookmarkCheckerData = MutableLiveData<Boolean>()
    private val isCustomBookmarkClicked = MutableLiveData<Boolean>()
    private val pdfBookDb = PdfBookDatabase.getDb(context)
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("PdfSharedPreferences", Context.MODE_PRIVATE)

    /**
     * Stays 0 until setTotalPages is called. With 0, incrementPage can never move forward.
     */
    private var totalPages = 0
    /**
     * Zero-based. incrementPage and decrementPage keep it within 0..totalPages-1, but
     * setCurrentPage stores any value as given.
     */
    private var currentPage = 0

    private var pdfFile: File? = null

    /**
     * Caches the File for getPdfFile and swaps in a new pdfData. Anyone still observing the old
     * pdfData gets no updates for the new book.
     */
    fun getPdfBook(userName: String, path: String): LiveData<PdfBook> {
        pdfFile = File(path)
        pdfData = pdfBookDb.pdfBookModel().getPdfBook(userName, path)
        return pdfData
    }

    /**
     * Needs the loaded book's id. When pdfData has no value yet, it returns whatever
     * pdfBookmarksData already held, which starts as an empty MutableLiveData.
     */
    fun getPdfBookmarks() : LiveData<List<PdfBookmark>>? {
        pdfData.value?.id?.let {
            pdfBookmarksData = pdfBookDb.pdfBookmarksModel().getBookmarks(pdfData.value?.id!!)
        }
        return pdfBookmarksData
    }

    fun getPdfBookmarks(pdfId: Int) : LiveData<List<PdfBookmark>>? {
        pdfBookmarksData = pdfBookDb.pdfBookmarksModel().getBookmarks(pdfId)
        return pdfBookmarksData
    }

    fun insertBook(pdf: PdfBook) {
        InsertBookTask(pdfBookDb).execute(pdf)
    }

    fun deleteBook(username: String, path: String) {
        DeletePdfBookTask(pdfBookDb, path, username).execute()
    }

    fun updateCurrentPage(page: Int) {
        // The page is saved in the background under the id of the loaded book. Nothing is written
        // while no book row has arrived.
        pdfData.value?.id?.let { UpdateCurrentPageTask(pdfBookDb, it).execute(page) }
    }

    fun insertBookmark(bookmark: PdfBookmark) {
        AddBookmarkTask(pdfBookDb, bookmarkCheckerData).execute(bookmark)
    }

    fun deleteBookmark(bookmark: PdfBookmark) {
        DeleteBookmarkTask(pdfBookDb).execute(bookmark)
    }

    fun updateBookmark(bookmark: PdfBookmark) {
        UpdateBookmarkTask(pdfBookDb).execute(bookmark)
    }

    fun checkBookmark(pageNumber: Int) {
        pdfData.value?.id?.let {
            SearchBookmarkTask(pdfBookDb, it,
                                bookmarkCheckerData).execute(pageNumber)
        }
    }

    fun getCurrentPageData(): LiveData<Int> {
        return currentPageData
    }

    fun getIsNightMode(): LiveData<Boolean> {
        // Reloads the flag from preferences on every call, so each caller gets the stored value
        // even if an earlier caller changed the LiveData.
        isNightModeData.value = sharedPreferences.getBoolean("night_mode", false)
        return isNightModeData
    }

    fun setCurrentPage(page: Int) {
        currentPage = page
        currentPageData.value = currentPage
    }

    fun setNightMode(isNightMode: Boolean) {
        isNightModeData.value = isNightMode
        // commit writes synchronously, so the preference is stored by the time setNightMode
        // returns.
        with (sharedPreferences.edit()) {
            putBoolean("night_mode", isNightMode)
            commit()
        }
    }

    /**
     * Prefers the File cached by getPdfBook. Otherwise it builds one from the loaded record's path
     * and caches it, and returns null when neither exists.
     */
    fun getPdfFile(): File? {
        return if (pdfFile != null) {
            pdfFile
        } else {
            if (pdfData.value?.path != null) {
                pdfFile = File(pdfData.value!!.path!!)
                pdfFile
            } else {
                null
            }
        }
    }

    fun isNightMode(): Boolean {
        return sharedPreferences.getBoolean("night_mode", false)
    }

    fun incrementPage() {
        if (pdfData.value != null) {
            // Example: with totalPages 10, page 8 moves to 9 but page 9 stays put. With totalPages
            // 0, the test 0 < -1 fails and nothing changes.
            if (currentPage < totalPages - 1) {
                currentPage++
                currentPageData.value = currentPage
            }
        }
    }

    fun decrementPage() {
        if (pdfData.value != null) {
            if (currentPage > 0) {
                currentPage--
                currentPageData.value = currentPage
            }
        }
    }

    fun setTotalPages(totalPages: Int) {
        this.totalPages = totalPages
    }

    fun getCurrentPage(): Int {
        return currentPage
    }

    fun getTotalPages(): Int {
        return totalPages
    }

    /**
     * Only drops the companion reference, so the next getInstance builds a fresh repository.
     * Holders of this instance keep its state.
     */
    fun clear() {
        if (repo != null) repo = null
    }

    /**
     * Calls the DAO directly on the calling thread, without an AsyncTask, as getBookmarkData also
     * does.
     */
    fun getCount(username: String, filePath: String) : Int {
        return pdfBookDb.pdfBookModel().getPdfCount(username, filePath)
    }

    fun setPassword(password: String) {
        pdfData.value?.id?.let {
            UpdatePasswordTask(pdfBookDb, it).execute(password)
        }
    }

    fun getPdfBook() : PdfBook? {
        return pdfData.value
    }

    fun checkBookmarkData(): MutableLiveData<Boolean> {
        return bookmarkCheckerData
    }

    fun getBookmarkData(bookId: Int, pageNumber: Int) : PdfBookmark? {
        return pdfBookDb.pdfBookmarksModel().getBookmark(bookId, pageNumber)
    }

    /**
     * Returns the last posted result, or null before any bookmark task has finished.
     */
    fun checkIfBookmarkExist(): Boolean? {
        return bookmarkCheckerData.value
    }

    /**
     * Deletes by book id and page number rather than by entity, then sets bookmarkCheckerData to
     * false.
     */
    fun deleteBookmark(pageNumber: Int, pdfId: Int) {
        DeleteBookmarkTask2(pdfBookDb, pdfId, bookmarkCheckerData).execute(pageNumber)
    }

    fun setToc(toc: List<PdfDocument.Bookmark>) {
        pdfTocData.value = toc
    }

    fun getToc(): LiveData<List<PdfDocument.Bookmark>> {
        return pdfTocData
    }

    fun isCustomBookmarkClicked() : MutableLiveData<Boolean> {
        return isCustomBookmarkClicked
    }

    fun setIsBookmarkClicked(isClicked: Boolean) {
        isCustomBookmarkClicked.value = isClicked
    }

    /**
     * params[0] is force-unwrapped, so executing it with a null book throws in the background
     * thread.
     */
    private class InsertBookTask internal constructor(private val db: PdfBookDatabase) :
            AsyncTask<PdfBook?, Unit?, Unit?>() {

        override fun doInBackground(vararg params: PdfBook?) {
            val model = db.pdfBookModel()
            val book = params[0]
            model.addPdfBook(book!!)
        }

        override fun onPostExecute(result: Unit?) {
            super.onPostExecute(result)
            Log.d("TEST", "Book is stored!")
        }
    }

    /**
     * The book id is fixed at construction; only the page number arrives through execute.
     */
    private class UpdateCurrentPageTask internal constructor(private val db: PdfBookDatabase, private val id: Int) :
            AsyncTask<Int?, Unit?, Unit?>() {

        override fun doInBackground(vararg params: Int?) {
            val model = db.pdfBookModel()
            val currentPage = params[0]
            model.updateCurrentPage(currentPage!!, id)
        }

        override fun onPostExecute(result: Unit?) {
            super.onPostExecute(result)
            Log.d("TEST", "Book is updated!")
        }
    }

    /**
     * Ignores its execute parameters and deletes by the username and path given at construction.
     */
    private class DeletePdfBookTask internal constructor(private val db: PdfBookDatabase,
                                                         private val path: String,
                                                         private val username: String) :
            AsyncTask<Int?, Unit?, Unit?>() {

        override fun doInBackground(vararg params: Int?) {
            db.pdfBookModel().deleteBook(username, path)
        }

        override fun onPostExecute(result: Unit?) {
            super.onPostExecute(result)
            Log.d("TEST", "Book is deleted!")
        }
    }

    /**
     * Writes the password string for the book id captured at construction.
     */
    private class UpdatePasswordTask internal constructor(private val db: PdfBookDatabase, private val id: Int) :
            AsyncTask<String?, Unit?, Unit?>() {

        override fun doInBackground(vararg params: String?) {
            val model = db.pdfBookModel()
            val password = params[0]
            model.updatePassword(password!!, id)
        }

        override fun onPostExecute(result: Unit?) {
            super.onPostExecute(result)
            Log.d("TEST", "Book is updated!")
        }
    }

    private class AddBookmarkTask internal constructor(private val db: PdfBookDatabase, private val resultLiveData: MutableLiveData<Boolean>):
            AsyncTask<PdfBookmark?, Unit?, Boolean?>() {

        /**
         * Inserts only the first non-null bookmark and returns true. If every argument is null it
         * returns false, and that false is still posted.
         */
        override fun doInBackground(vararg params: PdfBookmark?): Boolean {
            for (bookmark: PdfBookmark? in params) {
                if (bookmark != null) {
                    db.pdfBookmarksModel().insertBookmark(bookmark)
                    return true
                }
            }
            return false
        }

        /**
         * onPostExecute runs on the main thread, so assigning value directly is allowed here.
         */
        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            result?.let {
                resultLiveData.value = result
            }
        }
    }

    private class DeleteBookmarkTask internal constructor(private val db: PdfBookDatabase) :
            AsyncTask<PdfBookmark?, Unit?, Unit?>() {

        /**
         * Unlike AddBookmarkTask, deletes every non-null bookmark passed, not only the first.
         */
        override fun doInBackground(vararg params: PdfBookmark?) {
            for (bookmark: PdfBookmark? in params) {
                if (bookmark != null) {
                    db.pdfBookmarksModel().deleteBookmark(bookmark)
                }
            }
        }
    }

    private class UpdateBookmarkTask internal constructor(private val db: PdfBookDatabase) :
            AsyncTask<PdfBookmark?, Unit?, Unit?>() {

        override fun doInBackground(vararg params: PdfBookmark?) {
            for (bookmark: PdfBookmark? in params) {
                if (bookmark != null) {
                    db.pdfBookmarksModel().updateBookmark(bookmark)
                }
            }
        }
    }

    private class SearchBookmarkTask internal constructor(private val db: PdfBookDatabase,
                                                          private val bookId: Int,
                                                          private val resultLiveData: MutableLiveData<Boolean>) :
            AsyncTask<Int?, Unit?, Boolean?>() {

        override fun doInBackground(vararg params: Int?): Boolean {
            val model = db.pdfBookmarksModel()
            val pageNumber = params[0]
            val bookmark = model.getBookmark(bookId, pageNumber!!)
            // Counts as existing only when a row is found and its id is positive.
            return bookmark != null && bookmark.id > 0
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            resultLiveData.value = result
        }
    }

    private class DeleteBookmarkTask2 internal constructor(private val db: PdfBookDatabase,
                                                          private val bookId: Int,
                                                          private val resultLiveData: MutableLiveData<Boolean>) :
            AsyncTask<Int?, Unit?, Boolean?>() {

        /**
         * Always returns false, so observers of bookmarkCheckerData see the page as no longer
         * bookmarked once the delete finishes.
         */
        override fun doInBackground(vararg params: Int?): Boolean {
            val model = db.pdfBookmarksModel()
            val pageNumber = params[0]
            model.deleteBookmark(bookId, pageNumber!!)
            return false
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            resultLiveData.value = result
        }
    }

    companion object {

        /**
         * Public and mutable. clear resets it to null, and getInstance fills it again.
         */
        var repo: PdfReaderRepository? = null

        @JvmStatic
        fun getInstance(context: Context): PdfReaderRepository? {
            // Returns the stored instance, or builds one with this caller's context and stores it.
            // Later callers' contexts are ignored until clear runs.
            return repo ?: PdfReaderRepository(context).also { repo = it }
        }

    }
}

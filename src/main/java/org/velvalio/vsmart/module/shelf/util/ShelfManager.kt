/*
 * Connects a shelf screen to the local book database and to the background tasks that download,
 * delete, sync and fetch categories. ShelfManager holds the category list, the selected category,
 * the user's shelf books and two flags: fetching versus idle, and category versus shelf view.
 * Callers should run initData first, because the category list is only created there. The manager
 * reads and writes the database by opening and closing it around each query. It starts readers and
 * the download service with Intents, and the service reports back through the supplied Handler.
 */
package org.velvalio.vsmart.module.shelf.util

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Messenger
import android.support.v4.app.FragmentActivity
import android.util.Log
import java.io.File
import java.io.Serializable
import org.velvalio.vibereader.activity.VibeReaderActivity
import org.velvalio.vibereader.api.VSmartDownloadAPI
import org.velvalio.vibereader.data.VibeConstants
import org.velvalio.vibereader.data.VibeVSmartProfile
import org.velvalio.vibereader.db.VibeReaderDB
import org.velvalio.vibereader.db.VibeShelfBookDB
import org.velvalio.vibereader.model.VibeDownloadItem
import org.velvalio.vibereader.model.VibeShelfBook
import org.velvalio.vsmart.module.shelf.api.AsyncTaskListener
import org.velvalio.vsmart.module.shelf.api.BookDownloadService
import org.velvalio.vsmart.module.shelf.api.DeleteBook
import org.velvalio.vsmart.module.shelf.api.FetchCategories
import org.velvalio.vsmart.module.shelf.api.FetchCategoriesListener
import org.velvalio.vsmart.module.shelf.api.SyncingLocalBooks
import org.velvalio.vsmart.module.shelf.db.BookCategoryDB
import org.velvalio.vsmart.module.shelf.model.Category
import org.velvalio.vsmart.module.shelf.model.ShelfState
import org.velvalio.vsmart.module.shelf.model.ShelfView
import org.velvalio.vsmart.module.textbook.PdfActivity
import org.velvalio.vsmart.utility.MD5Encryption

class ShelfManager(
        val activity: FragmentActivity,
        val context: Context,
        val apiDownload: VSmartDownloadAPI?,
        var mProfilePreference: VibeVSmartProfile,
        val handler: Handler
) {
    // Variable Declaration
    var bookCategories: ArrayList<Category>? = null
    /**
     * Must be set before downloadBook runs, since that method reads its name with !!.
     */
    var currentCategory: Category? = null
    /**
     * Replaced as a whole by setShelfBooks rather than filled in place, so outside references to
     * the old list go stale.
     */
    var shelfBooks  = ArrayList<VibeShelfBook>()
    var state = ShelfState.IDLE
    var viewMode = ShelfView.CATEGORY

    /**
     * Creates the category list before resetting it; resetCategoriesData does nothing to a null
     * list.
     */
    fun initData() {
        bookCategories = ArrayList()
        resetCategoriesData()
        setShelfBooks()
    }

    fun openBook(shelfBook: VibeShelfBook) {
        // Check if PDF or Vibe
        if (shelfBook.isPDF()) {
            Log.d("TEST", "opening shelfBook.isPDF()")

            // Build the PDF password
            val username = mProfilePreference.email
            // Used only when the book has no passKey; otherwise it is replaced by the derived
            // value below.
            var password = "DEFAULT_PDF_PASSWORD"
            if (shelfBook.passKey.isNotEmpty()) {
                Log.d("TEST", "Read PDF SKU: " + shelfBook.sku)
                Log.d("TEST", "Read PDF Username: $username")

                val md5Algo = MD5Encryption()

                // Hashes the hashed username joined with the hashed SKU, then hashes that result
                // again.
                val fpassword = md5Algo.getMd5HexString(md5Algo.getMd5HexString(username) + md5Algo.getMd5HexString(shelfBook.sku))

                // Takes the first 10 characters of the combined hash and the first 10 characters
                // of the passKey hash, giving a 20-character password.
                password = fpassword.substring(0, 10) + md5Algo.getMd5HexString(shelfBook.passKey).substring(0, 10)
            }

            // Build the path to open
            var bookPath = VibeConstants.VIBE_READER_DIRECTORY + "/." + VibeVSmartProfile(context).uName + "/" + shelfBook.fileName
            // Looks for the file in a hidden per-user folder first. If it is missing there, it
            // falls back to the shared reader directory.
            if (!File(bookPath).exists()) {
                bookPath = VibeConstants.VIBE_READER_DIRECTORY + "/" + shelfBook.fileName
            }

            // Open the book
            Log.d("TEST", "------- PDF Path: $bookPath")
            val openPath = Intent(context, PdfActivity::class.java)
            openPath.putExtra("PATH", bookPath)
            openPath.putExtra("FILENAME", shelfBook.fileName)
            openPath.putExtra("USERNAME", mProfilePreference.uName)
            openPath.putExtra("BOOKNAME", shelfBook.title)
            if (password.isNotEmpty()) {
                openPath.putExtra("PASSWORD", password)
            }
            context.startActivity(openPath)

            // Update last opened date
            VibeReaderDB.openDatabase()
            VibeShelfBookDB.updateLastRead(shelfBook)
            VibeReaderDB.closeDatabase()
        } else {
            Log.d("TEST", "opening shelfBook.Epub()")

            // Read but never used below.
            val bookPosition = mProfilePreference.position
            try {
                VibeReaderDB.openDatabase()
                VibeShelfBookDB.updateLastRead(shelfBook)
                VibeReaderDB.closeDatabase()

                val openBook = Intent(activity, VibeReaderActivity::class.java)
                // A book that is not Serializable fails here with a ClassCastException, which the
                // catch below logs.
                openBook.putExtra("shelf_book_to_read", shelfBook as Serializable)
                context.startActivity(openBook)
                // The portrait lock applies to the hosting activity, not to the reader being
                // started.
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } catch (ex: Exception) {
                Log.d("TEST", "********** ERROR @ opening book **********")
                ex.printStackTrace()
            }
        }
    }

    fun deleteBook(listener: AsyncTaskListener, shelfBook: VibeShelfBook) {
        DeleteBook(listener, mProfilePreference, shelfBook).execute(context)
    }

    fun downloadBook(shelfBook: VibeShelfBook, Url: String) {

        val fName = shelfBook.fileName
        // Removes every occurrence of the extension, so "abc.pdf" becomes "abc".
        val colName1 = fName.replace(if (shelfBook.isPDF) ".pdf" else ".vibe", "")
        val VibeVSmartProfile = VibeVSmartProfile(context)
        // A PDF keeps its stripped file name. Any other book is saved under the DRM user ID, an
        // underscore and the book UUID.
        val colName2 = if (shelfBook.isPDF) colName1 else VibeVSmartProfile.getDRMUserID() + "_" + shelfBook.bookUUID

        Log.d("TEST", "--- colId: " + shelfBook.colId)
        Log.d("TEST", "--- name1: $colName1")
        Log.d("TEST", "--- name2: $colName2")
        Log.d("TEST", "--- title: " + shelfBook.title)

        // Prepare and send required data to service
        val downloadFile = Intent(activity, BookDownloadService::class.java)
        downloadFile.putExtra("url", Url)
        downloadFile.putExtra("id", shelfBook.colId.toInt())
        downloadFile.putExtra("title", shelfBook.title)
        // Throws if no category is selected.
        downloadFile.putExtra("category", currentCategory!!.name)
        downloadFile.putExtra("filename", colName2)
        downloadFile.putExtra("uname", mProfilePreference.uName)
        // Gives the service a Messenger so it can post progress or results back to this manager's
        // handler.
        downloadFile.putExtra("messenger", Messenger(handler))
        downloadFile.putExtra("isPDF", shelfBook.isPDF)
        Log.d("TEST", "---  url: $Url")
        Log.d("TEST", "--- name: $colName2")
        Log.d("TEST", "--- colId: " + shelfBook.colId)

        // Start download service
        activity.startService(downloadFile)
    }

    fun getListByCategory(category: Category): ArrayList<VibeShelfBook> {
        Log.d("TEST", "Category: " + category.name)

        VibeReaderDB.openDatabase()
        // Filters by the current user and by the category name, so categories with the same name
        // share the same books.
        val bookList = VibeShelfBookDB.getShelfBooksByCategory(mProfilePreference.userID.toInt(), category.name)
        VibeReaderDB.closeDatabase()

        Log.d("TEST", "Category Booklist: " + bookList.size)

        return bookList
    }

    /**
     * The two fixed entries always come first, followed by the stored categories. The database is
     * still read even if bookCategories is null.
     */
    fun resetCategoriesData() {
        // CLEAR CATEGORIES
        bookCategories?.clear()

        // PUT ALL BOOKS TO SHOW ALL SHELF BOOKS
        bookCategories?.add(Category(0, 0, "All Books", ArrayList()))

        // PUT MY BOOKS TO SHOW USER BOOKS
        bookCategories?.add(Category(0, 0, "My Books", ArrayList()))

        // SET AND SORT BOOK CATEGORIES
        VibeReaderDB.openDatabase()
        val categories = BookCategoryDB.getAllCategories()
        VibeReaderDB.closeDatabase()
        // Sorts by natural String order, which is case-sensitive, so "Zoo" comes before "apple".
        val sortedCategories = categories.sortedWith(compareBy({it.name}))
        if(sortedCategories.isNotEmpty()) {
            bookCategories?.addAll(sortedCategories)
        }
    }

    fun setShelfBooks() {
        VibeReaderDB.openDatabase()
        shelfBooks = VibeShelfBookDB.getAllShelfBooks(mProfilePreference.userID.toInt())
        VibeReaderDB.closeDatabase()
    }

    // CHANGE STATE
    fun setIdleState() {
        state = ShelfState.IDLE
    }

    fun setFetchingState() {
        state = ShelfState.FETCHING
    }

    // CHANGE MODE
    fun setCategoryMode() {
        viewMode = ShelfView.CATEGORY
    }

    fun setShelfMode() {
        viewMode = ShelfView.SHELF
    }

    // CHECK CURRENT STATE
    val isIdle: Boolean
        get() = state == ShelfState.IDLE
    val isFetching: Boolean
        get() = state == ShelfState.FETCHING

    // CHECK CURRENT MODE
    fun isCategoryMode(): Boolean {
        return viewMode == ShelfView.CATEGORY
    }

    fun isShelfMode(): Boolean {
        return viewMode == ShelfView.SHELF
    }

    /**
     * Only the first category with a matching name is updated. If no name matches, the method
     * returns silently.
     */
    fun updateBooksOfCategory(category: String, bookList: ArrayList<VibeDownloadItem>) {
        bookCategories?.let {
            val selectedCategory = it.firstOrNull { it ->
                it.name == category
            } ?: return
            selectedCategory.bookList = bookList
        }
    }

    fun syncLocalBooks(listener: AsyncTaskListener) {
        SyncingLocalBooks(context, listener, mProfilePreference).execute(true)
    }

    fun fetchCategories(listener: FetchCategoriesListener, reboot: Boolean) {
        // Throws if the manager was built without a download API.
        FetchCategories(context, listener, apiDownload!!, mProfilePreference, reboot).execute(context)
    }
}

/*
 * Builds the shelf's category list, starting from the categories stored in the database and
 * attaching each of the user's shelf books to the category whose name matches its own, ignoring
 * case. When a book's category has no match, a new category is inserted into the database and
 * added to the list, so later books with that name join it. Books in "Others" are left out. The
 * database is opened around the reads and inserts, and onPost runs when the list is returned.
 */
package org.velvalio.vsmart.module.shelf.api

import android.content.Context
import android.os.AsyncTask
import android.util.Log

import org.velvalio.vibereader.data.VibeVSmartProfile
import org.velvalio.vibereader.db.VibeReaderDB
import org.velvalio.vibereader.db.VibeShelfBookDB
import org.velvalio.vibereader.model.VibeDownloadItem
import org.velvalio.vsmart.module.shelf.db.BookCategoryDB
import org.velvalio.vsmart.module.shelf.model.Category

class ParsingCategories constructor(val listener: AsyncTaskListener,val mProfilePreference: VibeVSmartProfile) : AsyncTask<Context, Void, java.util.ArrayList<Category>>() {
    override fun onPreExecute() {
        super.onPreExecute()
        listener.onPre()
    }

    override fun onPostExecute(result: java.util.ArrayList<Category>?) {
        super.onPostExecute(result)
        listener.onPost()
        Log.d("TEST","Category: ${result?.size}")
    }

    /**
     * Only context[0] is used, as the Context for inserting new categories, so execute must be
     * given at least one Context.
     */
    override fun doInBackground(vararg context: Context): java.util.ArrayList<Category> {

        // Create Category List
        val categories = ArrayList<Category>()

        VibeReaderDB.openDatabase()
        val dbCategories = BookCategoryDB.getAllCategories()
        val dbBooks = VibeShelfBookDB.getAllShelfBooks(mProfilePreference.userID.toInt())
        Log.d("TEST","Categories: ${dbCategories.size}")
        Log.d("TEST","BookList: ${dbBooks.size}")

        // Start with the categories stored in the database
        categories.addAll(dbCategories)

        // Update category list from book list
        if (dbBooks.size > 0) {
            for (book in dbBooks) {

                Log.d("TEST","Category from Books: ${book.category}")
                if (book.category.compareTo("Others", true) != 0) {
                    var isFound = false

                    // Search for book in category
                    for (category in categories) {
                        if (category.name.compareTo(book.category, true) == 0) {
                            category.bookList.add(VibeDownloadItem(book))
                            isFound = true
                            break
                        }
                    }

                    // Add book to a category
                    if (!isFound) {
                        // A new category starts holding the current book. For example, with
                        // nothing stored, books in "Science", "science" and "History" produce one
                        // Science category with two books and one History category with one book.
                        val newCategory = Category(-1, -1, book.category, ArrayList())
                        BookCategoryDB.insertCategory(context[0], newCategory)
                        newCategory.bookList.add(VibeDownloadItem(book))
                        categories.add(newCategory)
                    }
                }
            }
        }
        VibeReaderDB.closeDatabase()

        return categories
    }
}

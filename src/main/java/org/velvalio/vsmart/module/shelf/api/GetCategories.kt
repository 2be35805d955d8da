/*
 * Downloads the category list from the server, stores it in the local category table, and hands
 * the downloaded list to the listener. With reboot set, the table is emptied and refilled from the
 * server list. Otherwise only categories whose categoryId is not already stored are inserted, and
 * existing entries are left unchanged. Any exception returns an empty list.
 */
package org.velvalio.vsmart.module.shelf.api

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import org.velvalio.vibereader.api.VSmartDownloadAPI
import org.velvalio.vibereader.data.VibeVSmartProfile
import org.velvalio.vibereader.db.VibeReaderDB
import org.velvalio.vsmart.module.shelf.db.BookCategoryDB
import org.velvalio.vsmart.module.shelf.model.Category

internal class GetCategories(val context: Context,
						  val listener: FetchCategoriesListener,
						  val apiDownloadAPI: VSmartDownloadAPI,
						  val mProfilePreference: VibeVSmartProfile,
						  val reboot: Boolean) : AsyncTask<Boolean, Int, ArrayList<Category>>() {

	var categories: ArrayList<Category> = ArrayList()

	override fun onPreExecute() {
		super.onPreExecute()
		listener.onPre()
	}

	override fun doInBackground(vararg p0: Boolean?): ArrayList<Category> {
		var opened = false
		try {
			categories = apiDownloadAPI.categories

			VibeReaderDB.openDatabase()
			opened = true

			var count = 0
			if (reboot) {
				BookCategoryDB.deleteAllCategories()
				categories?.forEach {
					BookCategoryDB.insertCategory(context, it)
					count++
				}
				Log.d("TEST", "***** total categories: $count")
			}
			else {
				val allCategories = BookCategoryDB.getAllCategories()
				categories?.forEach { category ->
					var found = false
					// Each server category is compared by categoryId against every stored one, so
					// n server and m stored categories cost n×m checks.
					for (c in allCategories) {
						if (category.categoryId == c.categoryId) {
							found = true
							break
						}
					}

					if (!found) {
						BookCategoryDB.insertCategory(context, category)
						count++
					}
				}

				Log.d("TEST", "***** added categories: $count")
			}

			// opened is cleared before closing, so if closeDatabase throws, the catch does not try
			// to close it again.
			opened = false
			VibeReaderDB.closeDatabase()

			return categories
		}
		catch(e: Exception) {
			Log.d("TEST", "Error in Fetching Categories---------")
			e.printStackTrace()
			if (opened) VibeReaderDB.closeDatabase()
		}

		return ArrayList()
	}

	override fun onPostExecute(result: ArrayList<Category>?) {
		super.onPostExecute(result)
		listener.onPost()
		// Both return paths of doInBackground yield a non-null list, so the !! holds.
		listener.updateList(result!!)
	}
}

/*
 * AsyncTaskListener plus a callback receiving the fetched list of Category items.
 */
package org.velvalio.vsmart.module.shelf.api

import org.velvalio.vsmart.module.shelf.model.Category
import java.util.ArrayList

interface FetchCategoriesListener : AsyncTaskListener {
    fun updateList(list: ArrayList<Category>)
}

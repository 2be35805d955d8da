package org.velvalio.vsmart.module.shelf.api

import org.velvalio.vsmart.module.shelf.model.Category

/**
 * Extends AsyncTaskListener with a callback carrying a category list.
 */
interface ParsingCategoriesListener : AsyncTaskListener {
    // Notifies the listener of an updated list
    fun updateList(list: ArrayList<Category>)
}

/*
 * Callback through which CategoryAdapter reports the category of a tapped row.
 */
package org.velvalio.vsmart.module.shelf.adapter

import org.velvalio.vsmart.module.shelf.model.Category

interface CategoryAdapterListener {
    fun itemClicked(item: Category)
}

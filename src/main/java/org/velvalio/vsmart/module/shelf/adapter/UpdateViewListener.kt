/*
 * Callback carrying an update flag, an index and the affected shelf book.
 */
package org.velvalio.vsmart.module.shelf.adapter

import org.velvalio.vibereader.model.VibeShelfBook

interface UpdateViewListener {
    fun update(update: Boolean, index: Int, book: VibeShelfBook)
}

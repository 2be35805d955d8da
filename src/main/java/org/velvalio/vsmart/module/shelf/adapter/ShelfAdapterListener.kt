/*
 * Callbacks for shelf book actions: download, which also passes the book's index, open and delete.
 */
package org.velvalio.vsmart.module.shelf.adapter

import org.velvalio.vibereader.model.VibeShelfBook

interface ShelfAdapterListener {
    fun downloadBook(shelfBook: VibeShelfBook, index: Int)
    fun openBook(shelfBook: VibeShelfBook)
    fun deleteBook(shelfBook: VibeShelfBook)
}

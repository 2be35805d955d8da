/*
 * A named group of downloadable items; the two-argument constructor sets both ids to 0.
 */
package org.velvalio.vsmart.module.shelf.model

import org.velvalio.vibereader.model.VibeDownloadItem

class Category(
        var id: Int,
        var categoryId: Int,
        var name: String,
        var bookList: ArrayList<VibeDownloadItem>
) {
    constructor(name: String, bookList: ArrayList<VibeDownloadItem>) : this(0, 0, name, bookList)
}

/*
 * Two ways to display the shelf: by category or as a shelf.
 */
package org.velvalio.vsmart.module.shelf.model

enum class ShelfView {
    CATEGORY,
    SHELF
}

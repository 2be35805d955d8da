/*
 * Two shelf states: idle, or in the middle of fetching.
 */
package org.velvalio.vsmart.module.shelf.model

enum class ShelfState {
    IDLE,
    FETCHING
}

/*
 * The choices for narrowing which shelf books are listed.
 */
package org.velvalio.vsmart.module.shelf.model

enum class FilterState {
    ALL,
    RECENTLY_READ,
    RECENTLY_ADD,
    UNREAD
}

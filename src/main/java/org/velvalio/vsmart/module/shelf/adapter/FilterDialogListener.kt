/*
 * Receives the FilterState chosen in FilterDialog, once per Done press.
 */
package org.velvalio.vsmart.module.shelf.adapter

import org.velvalio.vsmart.module.shelf.model.FilterState

interface FilterDialogListener {
    fun filter(state: FilterState)
}

/*
 * Hooks run before and after background work, as DeleteBook calls them.
 */
package org.velvalio.vsmart.module.shelf.api

interface AsyncTaskListener {
    fun onPre()
    fun onPost()
}

/*
 * Listener for download requests that adds a callback receiving a prepared link string.
 */
package org.velvalio.vsmart.module.shelf.api

interface RequestBookDownloadListener : AsyncTaskListener {
    fun donePreparing(link: String)
}

/*
 * Callback contract for the settings dialog's reset, cancel and save buttons.
 */
package org.velvalio.vsmart.module.loginsettings

interface LoginSettingsListener {
    fun onSave()
    fun onCancel()
    fun onReset()
}

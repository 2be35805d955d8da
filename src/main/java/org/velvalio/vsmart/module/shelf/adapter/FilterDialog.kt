/*
 * Shows a shelf filter dialog with four clickable rows, each paired with a radio button, and a
 * Done button. The class handles clicks on the rows itself: each tap records a FilterState in
 * filterState and checks the matching radio button. The chosen state reaches the listener only
 * when Done is pressed, and Done then closes the dialog. Tapping rows without pressing Done
 * reports nothing.
 */
package org.velvalio.vsmart.module.shelf.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import org.velvalio.vibereader.model.VibeDialog
import org.velvalio.vsmart.R
import org.velvalio.vsmart.module.shelf.model.FilterState

class FilterDialog(val context: Context, val listener: FilterDialogListener) : View.OnClickListener {


    var mDialog: VibeDialog = VibeDialog(context)
    /**
     * Starts at ALL, so pressing Done before tapping any row reports ALL.
     */
    var filterState: FilterState = FilterState.ALL
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
    val body = inflater!!.inflate(R.layout.dialog_body_page_sortin, null)



    var radioAllbooks: RadioButton = body.findViewById(R.id.radioAllbooks)
    var radioRecentlyReadBooks: RadioButton = body.findViewById(R.id.radioRecentlyReadBooks)
    var radioRecenltyAdded: RadioButton = body.findViewById(R.id.radioRecenltyAdded)

    var radioUnreadBooks: RadioButton = body.findViewById(R.id.radioUnreadBooks)
    var linearAllbooks: LinearLayout = body.findViewById(R.id.linearAllbooks)
    var linearRecentlyReadBooks: LinearLayout = body.findViewById(R.id.linearRecentlyReadBooks)
    var linearRecenltyAdded: LinearLayout = body.findViewById(R.id.linearRecenltyAdded)
    var linearUnreadBooks: LinearLayout = body.findViewById(R.id.linearUnreadBooks)


    init {
        this.mDialog.setTitleText(context.getString(R.string.title_page_sort))
        this.mDialog.setBody(body)
        // This is the only place the selection leaves the dialog; filterState is read at click
        // time, so it carries the last row tapped.
        this.mDialog.setNeutralBtn(context.getString(R.string.btn_done), object : View.OnClickListener {
            override fun onClick(view: View?) {
                listener.filter(filterState)
                dismissDialog()
            }

        })

        // Clicks are registered on the rows rather than the radio buttons, and all four go to
        // onClick below, which tells them apart by view id.
        this.linearAllbooks.setOnClickListener(this)
        this.linearRecentlyReadBooks.setOnClickListener(this)
        this.linearRecenltyAdded.setOnClickListener(this)
        this.linearUnreadBooks.setOnClickListener(this)
    }

    /**
     * Clearing all four first means exactly one stays checked after a row tap. An id outside the
     * four leaves every radio unchecked and filterState unchanged.
     */
    override fun onClick(view: View?) {
        radioAllbooks.isChecked = false
        radioRecentlyReadBooks.isChecked = false
        radioRecenltyAdded.isChecked = false
        radioUnreadBooks.isChecked = false
        when (view!!.id) {
            R.id.linearAllbooks -> {
                filterState = FilterState.ALL
                radioAllbooks.isChecked = true
            }
            R.id.linearRecentlyReadBooks -> {
                filterState = FilterState.RECENTLY_READ
                radioRecentlyReadBooks.isChecked = true
            }
            R.id.linearRecenltyAdded-> {
                filterState = FilterState.RECENTLY_ADD
                radioRecenltyAdded.isChecked = true

            }
            R.id.linearUnreadBooks -> {
                filterState = FilterState.UNREAD
                radioUnreadBooks.isChecked = true
            }


        }

    }

    fun showDialog() {
        this.mDialog.show()
    }

    fun dismissDialog() {
        this.mDialog.dismiss()
    }


}

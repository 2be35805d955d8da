/*
 * Shows a bottom sheet, 70% of the screen tall, whose single list switches between the user's
 * custom bookmarks and the document's table of contents. The activity-scoped PdfReaderViewModel
 * supplies both lists and a flag for the active tab. Tapping a tab header only sets that flag, and
 * the flag's observer swaps the adapter and recolours both headers. Tapping an entry sends its
 * page index to the listener and closes the sheet, while edit and delete open AlertDialogs that
 * call back into the ViewModel. onCreateDialog must run before onStart, which expands the sheet
 * through the behavior captured there and then wires the views.
 */
package org.velvalio.vsmart.module.textbook.bookmarks

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import kotlinx.android.synthetic.main.fragment_bookmarks_dialog.*
import kotlinx.android.synthetic.main.fragment_bookmarks_dialog.view.*

import org.velvalio.vsmart.R
import org.velvalio.vsmart.module.textbook.PdfReaderViewModel
import org.velvalio.vsmart.module.textbook.model.PdfBookmark

class PdfBookmarksDialogFragment : BottomSheetDialogFragment() {

    /**
     * Holds the dialog built in onCreateDialog; every view lookup in initViews goes through it, so
     * those lookups do nothing while it is null.
     */
    private var bookmarksDialog: Dialog? = null
    /**
     * Captured from the sheet's container in onCreateDialog; onStart uses it to open the sheet
     * fully expanded.
     */
    private var behavior: BottomSheetBehavior<View>? = null

    private lateinit var viewModel: PdfReaderViewModel
    private lateinit var customBookmarksAdapter: PdfCustomBookmarksAdapter
    private lateinit var tocAdapter: PdfTocAdapter2

    private var listener: PdfBookmarksDialogListener? = null

    companion object {

        // Indicates if night mode is on or off
        const val ARG_NIGHT_MODE: String = "NIGHT_MODE"

        /**
         * Shared cached instance; onDestroy clears it only when it still points at the fragment
         * being destroyed.
         */
        private var dialogInstance: PdfBookmarksDialogFragment? = null

        @JvmStatic
        fun getInstance() = dialogInstance ?: synchronized(this) {
            PdfBookmarksDialogFragment().apply {
                dialogInstance = this
            }
        }

    }

    /**
     * The listener receives page indexes from taps on entries; with null, taps still close the
     * sheet but turn no page.
     */
    fun setListener(listener: PdfBookmarksDialogListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        bookmarksDialog = super.onCreateDialog(savedInstanceState)

        // reset content view
        val contentView = View.inflate(context, R.layout.fragment_bookmarks_dialog, null)

        val dm = activity?.resources?.displayMetrics
        dm?.let {

            // set layout for new content view
            // before that, calculate height of dialog
            // (we want the height of the dialog to be *70% of screen)
            val dialogHeight = (it.heightPixels * 0.7).toInt()
            val layoutParams = ConstraintLayout.LayoutParams(
                    it.widthPixels, dialogHeight
            )
            contentView.layout_bookmarks_dialog.layoutParams = layoutParams
        }

        // set the view we made to the new content view
        bookmarksDialog?.setContentView(contentView)

        // this will hold the whole dialog / sheet
        val parent = contentView.parent as View
        // set this for later state manipulation
        behavior = BottomSheetBehavior.from(parent)

        // Non-null here because it was assigned from super.onCreateDialog just above.
        return bookmarksDialog!!

    }

    override fun onStart() {
        super.onStart()
        // set dialog state to expanded
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED

        // Scoped to the activity, so the sheet shares bookmark and tab state with the reader;
        // activity!! throws if the fragment is detached.
        viewModel = ViewModelProviders.of(activity!!).get(PdfReaderViewModel::class.java)

        // Runs on every start, so the adapters, click handlers and observers are rebuilt each time
        // the sheet is shown.
        initViews()

    }

    override fun onStop() {
        super.onStop()
        // Drops the tab-flag observers bound to this fragment, so the next onStart does not attach
        // a second one.
        viewModel.isCustomBookmarkClicked()?.removeObservers(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check keeps a late-destroyed older fragment from clearing a newer cached
        // instance.
        if (dialogInstance === this) {
            dialogInstance = null
        }
    }

    private fun initViews() {

        // Defaults to day mode when there are no arguments or the key is absent.
        val isNightMode = arguments?.getBoolean(ARG_NIGHT_MODE, false) ?: false

        // handles when user tapped a custom bookmark
        val onBookmarkClick: (PdfBookmark) -> Unit = { customBookmark ->
            this.listener?.onTurnPage(customBookmark.pageIndex)
            dismiss()
        }

        // handles when user tapped edit icon - this will show a dialog to update title
        val onEditClick: (PdfBookmark) -> Unit = { customBookmark ->
            showEditBookmarksDialog(customBookmark)
        }

        // handles when user tapped delete icon - this will show a dialog to delete bookmark
        val onDeleteClick: (PdfBookmark) -> Unit = { customBookmark ->
            showDeleteBookmarksDialog(customBookmark)
        }

        customBookmarksAdapter = PdfCustomBookmarksAdapter(onBookmarkClick, onEditClick, onDeleteClick, isNightMode)

        val onTocBookmarkClick: (PdfBookmark) -> Unit = { tocBookmark ->
            // when user taps a bookmark, go to page where that bookmark points to
            this.listener?.onTurnPage(tocBookmark.pageIndex)
            bookmarksDialog?.dismiss()
        }

        tocAdapter = PdfTocAdapter2(onTocBookmarkClick, isNightMode)

        // listen to changes to bookmarks
        viewModel.getBookmarksList()?.observe(this, Observer { bookmarks ->
            bookmarks?.let { customBookmarksAdapter.submitList(it) }
        })

        // listen to changes to toc
        viewModel.getToc()?.observe(this, Observer { tableOfContents ->

            tableOfContents?.let { tocList ->
                val convertedToc = TocDataConverter(tocList).convert()
                // The raw table of contents is converted by TocDataConverter before being handed
                // to the adapter.
                tocAdapter.submitList(convertedToc)
            }

        })

        // The header clicks only write the flag; the observer below does the switching, so the UI
        // follows the ViewModel value.
        bookmarksDialog?.tvCustomBookmarks?.setOnClickListener {
            viewModel.setCustomBookmarkClicked(true)
        }

        bookmarksDialog?.tvExistingBookmarks?.setOnClickListener {
            viewModel.setCustomBookmarkClicked(false)
        }

        // recycler view (display bookmarks and toc here)
        bookmarksDialog?.swipeMenuRvBookmarks?.layoutManager = LinearLayoutManager(context)

        // This observer is bound to the fragment lifecycle and removed in onStop. The
        // context check returns before resources is read.
        viewModel.isCustomBookmarkClicked()?.observe(this, Observer { isClicked ->

            if (isClicked == null || context == null) return@Observer

            // changeFromColor is the active tab's background and the inactive tab's text;
            // changeToColor is the inactive tab's background. Example in day mode with custom
            // active: custom header is blue_vsmart text on whitefafa, contents header is whitefafa
            // text on blue_vsmart_2.
            val changeFromColor = resources.getColor(if (isNightMode) R.color.night_mode_light else R.color.whitefafa)
            val changeToColor = resources.getColor(if (isNightMode) R.color.whitefafa else R.color.blue_vsmart_2)
            val textColorPrimary = resources.getColor(if (isNightMode) R.color.whitefafa else R.color.blue_vsmart)

            if (isClicked) {

                // user clicked custom bookmark
                bookmarksDialog?.swipeMenuRvBookmarks?.adapter = customBookmarksAdapter

                // change custom bookmark button color
                bookmarksDialog?.tvCustomBookmarks?.setTextColor(textColorPrimary)
                bookmarksDialog?.tvCustomBookmarks?.setBackgroundColor(changeFromColor)
                bookmarksDialog?.tvExistingBookmarks?.setTextColor(changeFromColor)
                bookmarksDialog?.tvExistingBookmarks?.setBackgroundColor(changeToColor)


            } else {

                // user clicked existing bookmark
                bookmarksDialog?.swipeMenuRvBookmarks?.adapter = tocAdapter

                // change existing bookmarks button color
                bookmarksDialog?.tvCustomBookmarks?.setTextColor(changeFromColor)
                bookmarksDialog?.tvCustomBookmarks?.setBackgroundColor(changeToColor)
                bookmarksDialog?.tvExistingBookmarks?.setTextColor(textColorPrimary)
                bookmarksDialog?.tvExistingBookmarks?.setBackgroundColor(changeFromColor)

            }

        })

        // List background is set once per start, independent of which tab is active.
        updateTheme(isNightMode)

        // On first open the flag has no value, so custom bookmarks are shown and the flag is set
        // to true, which makes the observer style the headers; later opens are handled by the
        // observer re-emitting the stored value.
        if (viewModel.isCustomBookmarkClickedEmpty()) {
            bookmarksDialog?.swipeMenuRvBookmarks?.adapter = customBookmarksAdapter
            viewModel.setCustomBookmarkClicked(true)
        }

        // Without a table of contents the contents header is hidden, leaving custom bookmarks as
        // the only tab.
        if (viewModel.showToc().not()) {
            bookmarksDialog?.tvExistingBookmarks?.visibility = View.GONE
        }

    }

    private fun updateTheme(isNightMode: Boolean) {

        // Same colour as the active tab's background, so the selected header blends into the list.
        val swipeMenuRvColor: Int = if (isNightMode) {
            resources.getColor(R.color.night_mode_light)
        } else {
            resources.getColor(R.color.whitefafa)
        }

        bookmarksDialog?.swipeMenuRvBookmarks?.setBackgroundColor(swipeMenuRvColor)

    }

    private fun showEditBookmarksDialog(pdfBookmark: PdfBookmark) {

        // context!! throws if the fragment is detached; this runs from adapter taps while the
        // sheet is shown.
        val alertDialog = AlertDialog.Builder(context!!)
        val linearLayout = LinearLayout(context)
        val bookmarkTitleEditText = EditText(context)

        val linearLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
            // These margins and paddings are raw pixels, not dp.
            setMargins(12, 5, 12, 5)
        }

        linearLayout.layoutParams = linearLayoutParams
        linearLayout.setPadding(12, 5, 12, 5)

        val editTextParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
            setMargins(12, 5, 12, 5)
        }

        bookmarkTitleEditText.layoutParams = editTextParams
        bookmarkTitleEditText.setPadding(12, 5, 12, 5)
        bookmarkTitleEditText.maxLines = 1
        bookmarkTitleEditText.inputType = InputType.TYPE_CLASS_TEXT
        bookmarkTitleEditText.setText(pdfBookmark.title)
        // Puts the cursor at the end of the current title so typing appends to it.
        bookmarkTitleEditText.setSelection(bookmarkTitleEditText.text.toString().length)

        linearLayout.addView(bookmarkTitleEditText)

        alertDialog.setTitle(getString(R.string.add_bookmark))
        alertDialog.setView(linearLayout)

        // The title is written into the same PdfBookmark object before updateBookmark is called.
        // Example: an empty field on pageIndex 4 gives the title "Page 5".
        alertDialog.setPositiveButton(getString(R.string.button_update)) { _, _ ->
            // if the editText was empty, use page text as bookmark title
            val updatedTitle =
                    if (bookmarkTitleEditText.text.toString().isNotEmpty()) {
                        bookmarkTitleEditText.text.toString()
                    } else {
                        "Page ${pdfBookmark.pageIndex + 1}"
                    }
            pdfBookmark.title = updatedTitle
            // calls ViewModel to update the custom bookmark
            viewModel.updateBookmark(pdfBookmark)
        }

        // No handler is needed because the dialog closes on its own when a button is pressed.
        alertDialog.setNegativeButton(getString(R.string.btn_cancel)) { _, _ -> }
        alertDialog.show()

    }

    private fun showDeleteBookmarksDialog(pdfBookmark: PdfBookmark) {

        val alertDialog = AlertDialog.Builder(context!!)

        // Reuses the add_bookmark string as the title of the delete confirmation.
        alertDialog.setTitle(getString(R.string.add_bookmark))
        alertDialog.setMessage(getString(R.string.msg_remove_bookmark))

        // The bookmark is deleted only on confirmation; "no" just closes the dialog.
        alertDialog.setPositiveButton(getString(R.string.button_yes)) { _, _ ->
            this.viewModel.deleteBookmark(pdfBookmark)
        }

        alertDialog.setNegativeButton(getString(R.string.button_no)) { _, _ -> }
        alertDialog.show()

    }

}

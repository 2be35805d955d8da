/*
 * Shows a PDF textbook in a swipeable viewer and keeps its reading state in PdfReaderViewModel.
 * The intent extras name the file and the user, and the view model's book data drives how the
 * viewer is set up. Page moves from the buttons, the seek bar or the bookmark list go to the view
 * model first, and its current-page data then makes the viewer jump. The viewer's own page changes
 * flow back into the view model, and the two do not loop because a jump happens only when the
 * pages differ. A tap shows or hides animated toolbar and page controls, and night mode restyles
 * both the viewer and the controls.
 */
package org.velvalio.vsmart.module.textbook

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.InputType
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.listener.OnTapListener
import com.github.barteksc.pdfviewer.scroll.ScrollHandle
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.shockwave.pdfium.PdfPasswordException
import kotlinx.android.synthetic.main.activity_pdf.*
import org.velvalio.vsmart.R
import org.velvalio.vsmart.module.textbook.bookmarks.PdfBookmarksDialogFragment
import org.velvalio.vsmart.module.textbook.bookmarks.PdfBookmarksDialogListener
import org.velvalio.vsmart.module.textbook.model.PdfBook

/**
 * Holds only view state in its fields; the reading position, password, night mode and bookmarks
 * live in the view model.
 */
class PdfActivity : AppCompatActivity() {
    /**
     * Obtained through ViewModelProviders with this activity as owner, so the same instance is
     * returned again after a configuration change while the activity is recreated.
     */
    private lateinit var viewModel: PdfReaderViewModel

    /**
     * Replaced by a fresh instance on each bookmark-list click before it is shown, so the listener
     * and night-mode argument always match the current state.
     */
    private var bookmarksListDialog = PdfBookmarksDialogFragment.getInstance()

    /**
     * Stays true until the first page change after opening or restoring, so that initial change
     * records the page without hiding the controls; it is saved and restored with the instance
     * state.
     */
    private var isFirstLoad = true

    /**
     * Set once the viewer has been configured from book data; the guard in the book-data observer
     * uses it to skip re-emissions that carry an already loaded password.
     */
    private var isBookLoaded = false

    /**
     * The password the viewer was last configured with; the error handler sets it back to null so
     * that a retried password, even an identical one, reloads the viewer.
     */
    private var loadedPassword: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf)

        // Must be assigned before initViews, which reads it immediately to register observers and
        // to style the controls.
        viewModel = ViewModelProviders.of(this).get(PdfReaderViewModel::class.java)

        initViews()
    }

    override fun onPause() {
        super.onPause()
        // Hands the viewer's last recorded page to the view model on every pause so the position
        // can be restored later through the book data's currentPage.
        viewModel.storeCurrentPageData(viewModel.getCurrentPage()!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clearRepo()
    }

    private fun initViews() {

        // Missing extras fall back to empty strings; these values are used only to look up the
        // book data and to seed it when none exists yet.
        val path = intent.extras!!.getString(INTENT_FILE_PATH, "")
        val filename = intent.extras!!.getString(INTENT_FILENAME, "")
        val bookName = intent.extras!!.getString(INTENT_BOOKNAME, "")
        val password = intent.extras!!.getString(INTENT_PASSWORD, "")
        val username = intent.extras!!.getString(INTENT_USERNAME, "")
        // The book data is either emitted already stored, which configures the viewer, or is still
        // empty, which takes the else branch to seed it from the intent values.
        viewModel.getPdfBookData(username, path)?.observe(this, object: Observer<PdfBook> {
            override fun onChanged(bookData: PdfBook?) {
                if (viewModel.getPdfFile()!= null && bookData!= null){
                    // The viewer is configured on the first load and again only for a new password, or
                    // for any password after a wrong one.
                    if (isBookLoaded && bookData.password == loadedPassword) return
                    val firstBookLoad = !isBookLoaded
                    isBookLoaded = true
                    loadedPassword = bookData.password
                    // The stored page becomes the viewer's default page, so reopening the book
                    // resumes where the reader left off.
                    val page = bookData.currentPage
                    try {
                        // Each call rebuilds the viewer from scratch with the current password and
                        // night mode, which is why the guard above limits how often this runs.
                        pdfView
                                .fromFile(viewModel.getPdfFile())
                                .onPageError(object: OnPageErrorListener{
                                    override fun onPageError(page: Int, t: Throwable?) {
                                        t!!.printStackTrace()
                                    }
                                })
                                .spacing(25)
                                .enableSwipe(true)
                                .swipeHorizontal(true)
                                .enableDoubletap(true)
                                .defaultPage(page)
                                .enableAnnotationRendering(true)
                                .scrollHandle(scrollHandler)
                                .enableAntialiasing(true)
                                .autoSpacing(false)
                                .pageFitPolicy(FitPolicy.BOTH)
                                .pageSnap(true)
                                .pageFling(true)
                                .nightMode(viewModel.isNightMode()!!)
                                .password(bookData.password)
                                .onLoad(object: OnLoadCompleteListener{
                                    override fun loadComplete(nbPages: Int) {
                                        // Total pages come from the viewer itself; a one-page
                                        // document has no use for the seek bar, so it is hidden,
                                        // and hideControls and showControls skip animating it.
                                        viewModel.setTotalPages(pdfView.pageCount)

                                        if (pdfView.pageCount == 1){
                                            seekbarPages.visibility = View.GONE
                                        }
                                        val toc = pdfView.tableOfContents
                                        viewModel.setToc(toc)
                                    }
                                })
                                .onTap(object : OnTapListener {
                                    override fun onTap(e: MotionEvent?): Boolean {
                                        toggleControls()
                                        return true
                                    }
                                })
                                .onPageChange(object: OnPageChangeListener{
                                    override fun onPageChanged(page: Int, pageCount: Int) {
                                        // Records the page only when it differs from the view
                                        // model's value, which also stops the current-page
                                        // observer from jumping back to the page the viewer is
                                        // already on.
                                        if (viewModel.getCurrentPage() == null || viewModel.getCurrentPage() != page){
                                            viewModel.setCurrentPage(page)
                                            // The first change after loading comes from opening at
                                            // the default page, not from the reader, so it only
                                            // clears isFirstLoad; later changes hide visible
                                            // controls.
                                            if (isFirstLoad == false){
                                                if (isVisible(toolbarPdf))
                                                    hideControls()
                                            }else{
                                                isFirstLoad = false
                                            }
                                        }
                                        val temp1 = viewModel.getTotalPages()
                                        // Keeps the stored total in step with the viewer; equals
                                        // on the boxed Int compares values, so a null total is
                                        // filled and a matching one is left alone.
                                        if (temp1 == null || !(temp1.equals(pageCount))){
                                            viewModel.setTotalPages(pageCount)
                                        }
                                        // Lets the view model update the bookmark flag for the
                                        // page now shown, which the bookmark-checker observer
                                        // turns into the icon state.
                                        viewModel.checkBookmark(page)
                                    }
                                })
                                .onError(object: OnErrorListener{
                                    override fun onError(t: Throwable?) {
                                        // A wrong or missing password clears loadedPassword before
                                        // asking again, so the guard lets the next emitted
                                        // password reconfigure the viewer; any other load failure
                                        // shows a toast and closes the activity.
                                        if (t is PdfPasswordException){
                                            loadedPassword = null
                                            showPasswordDialog()
                                        }else{
                                            Toast.makeText(this@PdfActivity, "PDF Error!", Toast.LENGTH_LONG).show()
                                            finish()
                                        }
                                    }
                                })
                                .load()
                    } catch (e: OutOfMemoryError) {
                        e.printStackTrace()
                    }

                    tvTitle.text = bookData.title
                    // This observer is registered inside the book-data observer, only on the
                    // first load.
                    if (firstBookLoad) {
                    viewModel.getisNightModeData()?.observe(this@PdfActivity, object : Observer<Boolean> {
                        override fun onChanged(isNightMode: Boolean?) {
                            // Switching night mode does not rebuild the viewer; it changes the
                            // mode in place and reloads the pages so they are redrawn in the new
                            // colours.
                            if (pdfView != null && isNightMode != null) {
                                pdfView.setNightMode(isNightMode)
                                pdfView.loadPages()
                            }
                            // A null value is treated as day mode for the controls.
                            if (isNightMode != null && isNightMode){
                                updateControlColorMode(true)
                            }else {
                                updateControlColorMode(false)
                            }
                        }
                    })

                    viewModel.getBookmarkChecker()?.observe(this@PdfActivity, object : Observer<Boolean>{
                        override fun onChanged(isChecked: Boolean?) {
                            if (isChecked != null) {
                                // The icon tint follows the current night mode, white on the dark
                                // toolbar and blue on the light one, matching
                                // updateControlColorMode.
                                val colorVsmartOrWhite =
                                        if (viewModel.isNightMode()!!)
                                            getResources().getColor(R.color.whitefafa)
                                        else
                                            getResources().getColor(R.color.blue_vsmart)

                                val iconBookmark =
                                        if (isChecked) getResources().getDrawable(R.drawable.ic_pdf_bookmark_true)
                                        else getResources().getDrawable(R.drawable.ic_pdf_bookmark_false)
                                iconBookmark.setColorFilter(colorVsmartOrWhite, PorterDuff.Mode.SRC_ATOP)

                                ivBookmark.setImageDrawable(iconBookmark)
                            }
                        }
                    })
                    }


                }else{
                    // Reached when the file or the book data is not available yet; the viewer is
                    // given the file and the view model stores a first record built from the
                    // intent values, but only when no book data value exists.
                    val data = viewModel.getPdfBookData()?.value
                    if (data == null){
                        pdfView.fromFile(viewModel.getPdfFile())
                        viewModel.storeInitialData(pdfView, bookName, filename, username, path, password)
                    }
                }
            }
        })

        // Registered once per creation, outside the book-data observer, so every current-page
        // change from buttons, seek bar or bookmarks moves the viewer.
        viewModel.getCurrentPageData()?.observe(this@PdfActivity, object : Observer<Int>{
            override fun onChanged(pageNumber: Int?) {
                // Jumps only when the viewer is on a different page; after the viewer itself
                // reports a change, both sides already agree and nothing happens.
                if (pdfView!= null && pageNumber != null && pdfView.currentPage != pageNumber) {
                    try {
                        pdfView.jumpTo(pageNumber, false)
                    }catch (e : OutOfMemoryError){
                        e.printStackTrace()
                    }
                    // As in onPageChanged, controls stay visible until the first page change has
                    // been seen, and hide on navigation after that.
                    if (isFirstLoad == false) {
                        if (isVisible(toolbarPdf))
                            hideControls()
                    }
                }
            }
        })
        // The buttons only ask the view model to move; the viewer follows through the current-page
        // observer above.
        btnNext.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                viewModel.goToNextPage()
            }
        })

        btnPrev.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                viewModel.goToPreviousPage()
            }
        })

        seekbarPages.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
                // Seek bar progress is zero-based while the label is one-based: progress 0 on a
                // 10-page book shows "1 / 10", progress 9 shows "10 / 10".
                tvPages.text = "${progress + 1} / ${pdfView.pageCount}"
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
                // The page is committed only when the thumb is released, so dragging updates the
                // label without loading every page passed over.
                viewModel.setCurrentPage(seekbarPages.progress)
            }
        })

        setSupportActionBar(toolbarPdf)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Styles the controls from the stored mode right away, before the night-mode observer is
        // registered on the first book load.
        updateControlColorMode(viewModel.isNightMode()!!)

        // The switch only records the choice in the view model; restyling happens when the
        // night-mode observer receives the new value.
        switchBtnNightMode.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, isActive: Boolean) {
                if (isActive)
                    viewModel.setNightMode(true)
                else
                    viewModel.setNightMode(false)
            }
        })

        ivBookmark.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // The bookmark flag for the current page decides the dialog: a bookmarked page
                // offers removal, any other page offers to add one.
                if (viewModel.getBookmarkCheckerValue()!!)
                    showDeleteBookmarksDialog()
                else
                    showAddBookmarksDialog()
            }
        })

        ivBookmarkList.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // A new dialog is built per click so the listener and the night-mode argument
                // reflect the state at the time of the click.
                bookmarksListDialog = PdfBookmarksDialogFragment.getInstance()
                bookmarksListDialog.setListener(object : PdfBookmarksDialogListener {
                    override fun onTurnPage(pageNumber: Int) {
                        // Choosing a bookmark goes through the view model like every other page
                        // move, so the viewer jumps through the current-page observer.
                        viewModel.setCurrentPage(pageNumber)
                    }
                })
                val bundle = Bundle()
                bundle.putBoolean("NIGHT_MODE", viewModel.isNightMode()!!)
                bookmarksListDialog.arguments = bundle
                bookmarksListDialog.show(supportFragmentManager , "Pdf Bookmarks Dialog")
            }
        })
    }


    /**
     * Restyles the toolbar, title, icons, seek bar and viewer background for night or day mode;
     * both branches set the same views and differ only in colours and seek-bar drawables.
     */
    fun updateControlColorMode(isNightMode: Boolean) {
        if (isNightMode) {
            // Sets the switch to match without firing its listener, so restyling does not send the
            // mode back to the view model.
            switchBtnNightMode.setCheckedImmediatelyNoEvent(true)
            switchBtnNightMode.setBackColor(getResources().getColorStateList(R.color.night_mode_light))
            tvTitle.setTextColor(getResources().getColor(R.color.whitefafa))
            toolbarPdf.setBackgroundColor(getResources().getColor(R.color.night_mode))


            val iconBack = getResources().getDrawable(R.drawable.ic_back_small)
            iconBack.setColorFilter(getResources().getColor(R.color.whitefafa), PorterDuff.Mode.SRC_ATOP)
            supportActionBar?.setHomeAsUpIndicator(iconBack)

            val iconBookmarkList =  getResources().getDrawable(R.drawable.ic_pdf_bookmark_list)
            iconBookmarkList.setColorFilter(getResources().getColor(R.color.whitefafa), PorterDuff.Mode.SRC_ATOP)
            ivBookmarkList.setImageDrawable(iconBookmarkList)


            // Rebuilds the bookmark icon from the current flag, so the filled or empty state
            // survives a mode change.
            val isChecked = viewModel.getBookmarkCheckerValue()!!
            val iconBookmark =
                    if (isChecked) getResources().getDrawable(R.drawable.ic_pdf_bookmark_true)
                    else getResources().getDrawable(R.drawable.ic_pdf_bookmark_false)

            iconBookmark.setColorFilter(getResources().getColor(R.color.whitefafa), PorterDuff.Mode.SRC_ATOP)
            ivBookmark.setImageDrawable(iconBookmark)

            seekbarPages.progressDrawable =
                    getResources().getDrawable(R.drawable.pdf_seekbar_night)
            seekbarPages.thumb =
                    getResources().getDrawable(R.drawable.pdf_seekbar_thumb_night)


            pdfView.setBackgroundColor(getResources().getColor(R.color.night_mode_light))
        }else{
            switchBtnNightMode.setCheckedImmediatelyNoEvent(false)
            switchBtnNightMode.setBackColor(getResources().getColorStateList(R.color.grey_dark2))
            tvTitle.setTextColor(getResources().getColor(R.color.blue_vsmart))
            toolbarPdf.setBackgroundColor(getResources().getColor(R.color.whitefafa))

            val iconBack = getResources().getDrawable(R.drawable.ic_back_small)
            iconBack.setColorFilter(getResources().getColor(R.color.blue_vsmart), PorterDuff.Mode.SRC_ATOP)
            supportActionBar?.setHomeAsUpIndicator(iconBack)

            val iconBookmarkList =  getResources().getDrawable(R.drawable.ic_pdf_bookmark_list)
            iconBookmarkList.setColorFilter(getResources().getColor(R.color.blue_vsmart), PorterDuff.Mode.SRC_ATOP)
            ivBookmarkList.setImageDrawable(iconBookmarkList)

            val isChecked = viewModel.getBookmarkCheckerValue()!!
            val iconBookmark =
                    if (isChecked) getResources().getDrawable(R.drawable.ic_pdf_bookmark_true)
                    else getResources().getDrawable(R.drawable.ic_pdf_bookmark_false)

            iconBookmark.setColorFilter(getResources().getColor(R.color.blue_vsmart), PorterDuff.Mode.SRC_ATOP)
            ivBookmark.setImageDrawable(iconBookmark)

            seekbarPages.progressDrawable =
                    getResources().getDrawable(R.drawable.pdf_seekbar)
            seekbarPages.thumb =
                    getResources().getDrawable(R.drawable.pdf_seekbar_thumb)


            pdfView.setBackgroundColor(getResources().getColor(R.color.grey_dark2))
        }

    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves whether the controls are showing, judged by the toolbar, and whether the first
        // page change has been seen yet.
        outState?.putBoolean("SHOW_SEEKBAR", isVisible(toolbarPdf))
        outState?.putBoolean("SHOW_FIRST_LOAD", isFirstLoad)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState!= null) {
            // Hidden controls are restored as hidden straight away, without animation; a missing
            // key defaults to showing them.
            if (!savedInstanceState.getBoolean("SHOW_SEEKBAR", true)) {
                hide(toolbarPdf)
                tvPages.visibility = View.GONE
                seekbarPages.visibility = View.GONE
                viewSeekbarBg.visibility = View.GONE
            }
            // Restoring this keeps a recreated activity from treating its reopening page change as
            // a reader move, or from missing the first one.
            isFirstLoad = savedInstanceState.getBoolean("SHOW_FIRST_LOAD", true)
        }
    }

    // Keeps the page seek bar in sync with the viewer instead of drawing a scroll handle
    private val scrollHandler = object : ScrollHandle{
        override fun destroyLayout() {
        }

        // The viewer reports a one-based page here: page 5 sets progress 4, and 0 or less clamps
        // to 0.
        override fun setPageNum(pageNum: Int) {
            seekbarPages.progress = if (pageNum > 0) pageNum-1 else 0
        }

        override fun setScroll(position: Float) {
        }

        override fun show() {
        }

        // Reports the handle as shown exactly when the toolbar is visible, tying it to the
        // tap-toggled controls.
        override fun shown(): Boolean {
           return isVisible(toolbarPdf)
        }

        override fun hide() {

        }

        override fun setupLayout(pdfView: PDFView?) {
            if (pdfView != null) {
                // Sizes the seek bar to the page range: a 12-page document gets max 11, and an
                // empty one gets max 0.
                seekbarPages.max = if (pdfView.pageCount> 0) pdfView.pageCount-1 else 0
                seekbarPages.progress = if (pdfView.currentPage >= 0) pdfView.currentPage else 0
            }
        }

        override fun hideDelayed() {
        }
    }

    private fun isVisible(toolbarPdf: Toolbar): Boolean {
        return toolbarPdf.visibility == View.VISIBLE
    }

    private fun hide(toolbarPdf: Toolbar) {
        toolbarPdf.visibility = View.GONE
    }

    private fun show(toolbarPdf: Toolbar) {
        toolbarPdf.visibility = View.VISIBLE
    }


    private fun  isVisible(seekbarPages: SeekBar): Boolean{
        return seekbarPages.visibility == View.VISIBLE
    }




    /**
     * Called from the viewer's tap listener; the toolbar's visibility stands for the state of all
     * controls.
     */
    fun toggleControls(){
        if(isVisible(toolbarPdf)){
            hideControls()
        }else{
            showControls()
        }
    }

    /**
     * Slides the toolbar up over 250 ms and the page label, seek bar and its background down;
     * fillAfter keeps each at its end position until the listeners set them GONE.
     */
    fun hideControls(){
        val context = this

        val animToolbar = AnimationUtils.loadAnimation(context, R.anim.slide_out_top)
        animToolbar.duration = 250
        animToolbar.fillAfter = true
        animToolbar.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                hide(toolbarPdf)
            }

            override fun onAnimationStart(p0: Animation?) {
            }
        })
        toolbarPdf.startAnimation(animToolbar)

        val animTvpages = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom2)
        animTvpages.duration = 250
        animTvpages.fillAfter = true
        animTvpages.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                hideSeekbarControls()
            }

            override fun onAnimationStart(p0: Animation?) {
            }
        })
        tvPages.startAnimation(animTvpages)
        // The seek bar and its background are animated only for multi-page books, since they are
        // hidden for a single page.
        if (viewModel.getTotalPages()!! > 1) {
            seekbarPages.startAnimation(animTvpages)
            viewSeekbarBg.startAnimation(animTvpages)
        }
    }

    /**
     * The reverse of hideControls over 200 ms; views become VISIBLE only when their slide-in
     * animation ends.
     */
    private fun showControls() {
        val context = this

        val animToolbar = AnimationUtils.loadAnimation(context, R.anim.slide_in_top)
        animToolbar.duration = 200
        animToolbar.fillAfter = true
        animToolbar.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                show(toolbarPdf)
            }

            override fun onAnimationStart(p0: Animation?) {
            }
        })
        toolbarPdf.startAnimation(animToolbar)

        val animTvpages = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom2)
        animTvpages.duration = 200
        animTvpages.fillAfter = true
        animTvpages.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                showSeekbarControls()
            }

            override fun onAnimationStart(p0: Animation?) {
            }
        })
        tvPages.startAnimation(animTvpages)
        if (viewModel.getTotalPages()!! > 1) {
            seekbarPages.startAnimation(animTvpages)
            viewSeekbarBg.startAnimation(animTvpages)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    /**
     * Leaves the seek bar alone for a one-page book, so the GONE set when loading is never undone
     * by showSeekbarControls.
     */
    private fun hideSeekbarControls(){
        if (viewModel.getTotalPages()!! > 1)
            seekbarPages.visibility = View.GONE
        tvPages.visibility = View.GONE
        viewSeekbarBg.visibility = View.GONE
    }

    private fun showSeekbarControls(){
        if (viewModel.getTotalPages()!! > 1)
            seekbarPages.visibility = View.VISIBLE
        tvPages.visibility = View.VISIBLE
        viewSeekbarBg.visibility = View.VISIBLE
    }

    /**
     * Asks for the PDF password in a dialog that cannot be dismissed by back or outside taps: OK
     * passes the entry to the view model, and Cancel closes the reader.
     */
    fun showPasswordDialog(){
        val builder = AlertDialog.Builder(this)

        val container = LinearLayout(this)
        val passwordEditText = EditText(this)
        val containerParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        containerParams.gravity= Gravity.CENTER
        containerParams.setMargins(12,5,12,5)
        container.layoutParams = containerParams
        container.setPadding(12,5,12,5)

        val etParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        etParams.gravity= Gravity.CENTER
        etParams.setMargins(12,5,12,5)
        passwordEditText.layoutParams = etParams
        passwordEditText.setPadding(12,5,12,5)
        passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        container.addView(passwordEditText)

        builder.setCancelable(false)
        builder.setTitle(getString(R.string.enter_password))
        builder.setView(container)
        builder.setPositiveButton(getString(R.string.button_ok), object: DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface?, which: Int) {
               // A blank entry is still sent, as an empty string, so the reader gets another load
               // attempt rather than being stuck.
               if (passwordEditText.text.toString().isNotEmpty()){
                   viewModel.setPassword(passwordEditText.text.toString())
               }else{
                   viewModel.setPassword("")
               }
            }
        })
        builder.setNegativeButton(getString(R.string.btn_cancel), object : DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface?, which: Int) {
                this@PdfActivity.finish()
            }
        })
        builder.show()
    }

    private fun showAddBookmarksDialog(){
        val builder = AlertDialog.Builder(this)

        val container = LinearLayout(this)
        val bookmarkTitleEditText = EditText(this)
        val containerParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        containerParams.gravity= Gravity.CENTER
        containerParams.setMargins(12,5,12,5)
        container.layoutParams = containerParams
        container.setPadding(12,5,12,5)

        val etParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        etParams.gravity= Gravity.CENTER
        etParams.setMargins(12,5,12,5)
        bookmarkTitleEditText.layoutParams = etParams
        bookmarkTitleEditText.setPadding(12,5,12,5)
        bookmarkTitleEditText.maxLines = 1
        bookmarkTitleEditText.inputType=InputType.TYPE_CLASS_TEXT


        container.addView(bookmarkTitleEditText)

        builder.setTitle(getString(R.string.add_bookmark))
        builder.setView(container)
        builder.setPositiveButton(getString(R.string.button_add), object: DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface?, which: Int) {
                // The bookmark is stored for the page the view model currently holds, with
                // whatever single-line title was entered, empty included.
                viewModel.addBookmark(bookmarkTitleEditText.text.toString(), viewModel.getCurrentPage()!!)
            }
        })
        builder.setNegativeButton(getString(R.string.btn_cancel), object : DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface?, which: Int) {
            }
        })
        builder.show()
    }


    /**
     * Confirms removal of the current page's bookmark; the view model decides which bookmark that
     * is.
     */
    private fun showDeleteBookmarksDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.add_bookmark))
        builder.setMessage(getString(R.string.msg_remove_bookmark))

        builder.setPositiveButton(getString(R.string.button_yes), object: DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface?, which: Int) {
                viewModel.deleteBookmark()
            }
        })
        builder.setNegativeButton(getString(R.string.button_no), object : DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface?, which: Int) {

            }
        })
        builder.show()
    }

    /**
     * Keys for the intent extras that initViews reads; callers must use these names when starting
     * this activity.
     */
    companion object {
        const val INTENT_FILENAME: String = "FILENAME"
        const val INTENT_FILE_PATH: String = "PATH"
        const val INTENT_BOOKNAME: String = "BOOKNAME"
        const val INTENT_PASSWORD: String = "PASSWORD"
        const val INTENT_USERNAME: String = "USERNAME"
    }
}

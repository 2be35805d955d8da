/*
 * Shows the user's book shelf as a pull-to-refresh grid and, when the school code setting is "vs",
 * a category list that leads into it. onViewCreated runs setupData, setupViews and loadAllBooks in
 * that order: setupData picks online or offline mode and builds the ShelfManager, setupViews wires
 * the search bar, filter dialog, grid and category list, and loadAllBooks starts the first load.
 * Loading runs in tasks started with execute; their listeners call back through onPre, updateList
 * and onPost to show or hide a message banner and push new lists into the shelf adapter.
 * ShelfManager holds the shared state: the categories, the current category, shelf or category
 * mode, and a fetching or idle flag that most user actions check before starting more work. The
 * host activity's download handler holds the shelf adapter only while the fragment is resumed.
 */
package org.velvalio.vsmart.module.shelf

import android.app.Dialog
import android.content.Intent
import android.database.DataSetObserver
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import java.util.ArrayList

import org.velvalio.vibereader.activity.VSmartHomeActivity
import org.velvalio.vibereader.activity.VibeFileChooserActivity
import org.velvalio.vibereader.api.VSmartDownloadAPI
import org.velvalio.vibereader.data.VibeConstants
import org.velvalio.vibereader.data.VibeGlobalData
import org.velvalio.vibereader.data.VibeVSmartProfile
import org.velvalio.vibereader.model.VibeDialog
import org.velvalio.vibereader.model.VibeDownloadItem
import org.velvalio.vibereader.model.VibeLruCache
import org.velvalio.vibereader.model.VibeShelfBook
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshGridView
import org.velvalio.vibereader.util.VibeGUIUtility
import org.velvalio.vsmart.R
import org.velvalio.vsmart.module.VSmartModule
import org.velvalio.vsmart.module.shelf.adapter.CategoryAdapter
import org.velvalio.vsmart.module.shelf.adapter.CategoryAdapterListener
import org.velvalio.vsmart.module.shelf.adapter.FilterDialog
import org.velvalio.vsmart.module.shelf.adapter.FilterDialogListener
import org.velvalio.vsmart.module.shelf.adapter.ShelfAdapter
import org.velvalio.vsmart.module.shelf.api.AsyncTaskListener
import org.velvalio.vsmart.module.shelf.api.FetchBooksByCategory
import org.velvalio.vsmart.module.shelf.api.FetchBooksByCategoryListener
import org.velvalio.vsmart.module.shelf.api.FetchCategoriesListener
import org.velvalio.vsmart.module.shelf.api.FetchDRMVersion
import org.velvalio.vsmart.module.shelf.api.FetchServerBooks
import org.velvalio.vsmart.module.shelf.api.FilterAllBooks
import org.velvalio.vsmart.module.shelf.api.ParsingCategories
import org.velvalio.vsmart.module.shelf.api.RefreshCategoryBooks
import org.velvalio.vsmart.module.shelf.api.RefreshCategoryBooksListener
import org.velvalio.vsmart.module.shelf.api.RequestBookDownload
import org.velvalio.vsmart.module.shelf.api.RequestBookDownloadListener
import org.velvalio.vsmart.module.shelf.model.Category
import org.velvalio.vsmart.module.shelf.model.FilterState
import org.velvalio.vsmart.module.shelf.util.ShelfManager

class ShelfModule: VSmartModule() {
    val TAG: String = "ShelfModule"

    /**
     * List passed to both adapters when the shelf is built; nothing in this class adds to it, so
     * books reach the grid later through adapterBooks.setBooks.
     */
    var bookList: ArrayList<VibeDownloadItem> = ArrayList()

    /**
     * Stays null in an offline session; getDRMVersion, FetchServerBooks and fetchBooksByCategory
     * all pass it with !! and are each reached only when isOfflineMode is false.
     */
    var apiDownload: VSmartDownloadAPI? = null
    /**
     * Taken from the host activity in setupData; setShelfView gives it the shelf adapter and the
     * grid view, and onResume and onPause attach and detach the adapter.
     */
    var handler: DownloadHandler? = null
    var adapterGridBooks: BookShelfAdapter? = null
    /**
     * The adapter actually set on the grid. Most callbacks compare its category name with the
     * current category before replacing its books, so a result that arrives for a category no
     * longer shown leaves the grid alone.
     */
    var adapterBooks: ShelfAdapter? = null
    /**
     * Built only in setCategoryView, which runs only when isCategorySupported is true.
     */
    var adapterCategory: CategoryAdapter? = null
    /**
     * True only when the school code setting equals "vs"; then the screen opens on the category
     * list, otherwise it shows a single shelf for the first category.
     */
    var isCategorySupported: Boolean = false
    var shelfManager: ShelfManager? = null
    var lruCache: VibeLruCache? = null
    /**
     * Set once in setupData; when true no download API is built, no DRM version or server books
     * are fetched, and category fetches stop after the local reload.
     */
    var isOfflineMode: Boolean = false
    var filterDialog: FilterDialog? = null
    /**
     * Shared by the deleting and fetching dialogs. Its message text is set only when the dialog is
     * built, and hideProgDialog clears the field so the next show call builds a new one with its
     * own text.
     */
    var progDialog: Dialog? = null
    var errorDialog: VibeDialog? = null

    /**
     * Stores the inflated layout in view. An inflation error is printed and null is returned, and
     * with no view the fragment does not call onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        Log.d("TEST", "ShelfModule onCreateView ***")
        return try {
            view = inflater.inflate(R.layout.shelf_frag, container, false)
            view
        } catch (e:Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * setupData must come first: setupViews reads shelfManager, handler and isCategorySupported,
     * and loadAllBooks needs shelfManager and, online, apiDownload.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupData(savedInstanceState)
        setupViews()
        loadAllBooks()
    }

    override fun onResume() {
        super.onResume()
        // Reattaches the shelf adapter that onPause removed, so the handler holds it only while
        // this fragment is resumed.
        handler?.adapterBooks = adapterBooks
    }

    override fun onPause() {
        super.onPause()
        // While paused the handler keeps no reference to the shelf adapter.
        handler?.adapterBooks = null
    }

    /**
     * isOnlineModuleFlag returns false unconditionally, so this module never reports itself as
     * online, whatever isOfflineMode holds.
     */
    override fun isOnlineModule(): Boolean? {
        return isOnlineModuleFlag()
    }

    fun isOnlineModuleFlag(): Boolean {
        return false
    }

    /**
     * Starts the DRM version fetch with no listener, so nothing here waits on its result;
     * setupData calls it only online because apiDownload is null offline.
     */
    private fun getDRMVersion() {
        FetchDRMVersion(context!!, null, apiDownload!!, mProfilePreference).execute(context)
    }

    /**
     * Hides the loading spinner, then either opens the category browser or shows the grid alone.
     * setShelfView runs before setCategoryView; that order is enough here because
     * displayCategories, called from setShelfView, touches only shelfManager and views, not
     * adapterCategory.
     */
    override fun setupViews() {
        setMenuBar()
        setShelfView()
        setErrorDialog()
        getView()!!.findViewById<ProgressBar>(R.id.progressLoading).visibility = View.GONE
        if (isCategorySupported) {
            getView()!!.findViewById<ConstraintLayout>(R.id.layoutBookCategory).visibility = View.VISIBLE
            getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeCategories).visibility = View.VISIBLE
            setCategoryView()
            displayCategoryView()
        } else {
            showOnlyShelfView()
        }
    }

    /**
     * The steps depend on each other: the offline check decides whether setupDownloadApi runs, the
     * handler must be set before setupShelfManager uses handler!!, and ShelfManager must exist
     * before its state and categories are touched.
     */
    override fun setupData(savedInstanceState: Bundle?) {
        // The comparison is null-safe: a null or any other setting gives false, and only "vs"
        // turns category browsing on.
        isCategorySupported = VibeConstants.getSchoolCodeSettings(context) == "vs"
        // The host must be a VSmartHomeActivity; any other activity makes this cast throw.
        handler = (activity as VSmartHomeActivity).downloadHandler
        checkIfOfflineMode()
        setScreenDimensions()
        if (!isOfflineMode) {
            setupDownloadApi()
        }
        setupShelfManager()
        shelfManager!!.setFetchingState()
        lruCache = VibeLruCache(context, R.drawable.book_blank)
        if (!isCategorySupported) {
            shelfManager!!.setShelfMode()
            // Without categories the shelf starts on the first entry of bookCategories, so
            // initData must have produced at least one; an empty list throws here. The same first
            // entry is what setCategoryToAllBooks and the ALL filter switch to.
            shelfManager!!.currentCategory = shelfManager!!.bookCategories!![0]
        } else {
            // stopBack stays true while browsing categories; onBackButtonPressed sets it back to
            // false only when it hands the press to the superclass.
            stopBack = true
        }
        if (!isOfflineMode) {
            getDRMVersion()
        }
    }

    /**
     * Builds a transparent, untitled, non-cancelable dialog with the deleting message on first use
     * and shows it. A failure in show is printed and ignored rather than thrown to the caller.
     */
    fun showDeletingProgDialog() {
        if(progDialog == null){
            val inflater = layoutInflater
            val vi = inflater.inflate(R.layout.progress_dialog, null)
            progDialog = Dialog(context!!)
            progDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progDialog?.window?.setBackgroundDrawable(
                ColorDrawable(android.graphics.Color.TRANSPARENT)
            )
            progDialog?.setContentView(vi)
            val dialogWindow = progDialog!!.findViewById<TextView>(R.id.dialog_message)
            dialogWindow.text = resources.getString(R.string.deleting)
            progDialog?.setCancelable(false)
        }
        try {
            progDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same dialog pattern as showDeletingProgDialog but with the fetching message; when a dialog
     * is already held, it is shown again with the text it was built with.
     */
    private fun showFetchingDialog() {
        if(progDialog == null){
            val inflater = layoutInflater
            val vi = inflater.inflate(R.layout.progress_dialog, null)
            progDialog = Dialog(context!!)
            progDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progDialog?.window?.setBackgroundDrawable(
                ColorDrawable(android.graphics.Color.TRANSPARENT)
            )
            progDialog?.setContentView(vi)
            val dialogWindow = progDialog!!.findViewById<TextView>(R.id.dialog_message)
            dialogWindow.text = resources.getString(R.string.status_fetching)
            progDialog?.setCancelable(false)
        }
        try {
            progDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when no dialog is held; otherwise dismisses it and drops the reference.
     */
    fun hideProgDialog() {
        progDialog?.let {
            progDialog!!.dismiss()
            progDialog = null
        }
    }

    /**
     * Every path ends in syncLocalBooks, whose onPost sets the idle state. Online with categories,
     * fetchCategories goes on to it; online without categories, FetchServerBooks does; offline,
     * only the local sync runs.
     */
    private fun loadAllBooks() {
        if (!isOfflineMode) {
            if (isCategorySupported) {
                fetchCategories(false)
            } else {
                val listener = object : AsyncTaskListener {
                    override fun onPre() {
                        displayModuleMessage(getString(R.string.fetching_books))
                        shelfManager!!.setFetchingState()
                    }

                    override fun onPost() {
                        // The local sync follows the server fetch, so books just fetched are
                        // included before the shelf is refreshed.
                        syncLocalBooks()
                    }
                }
                FetchServerBooks(
                    context!!,
                    listener, apiDownload!!, mProfilePreference
                ).execute(context)
            }
        } else {
            shelfManager!!.setFetchingState()
            syncLocalBooks()
        }
    }

    /**
     * Reloads local books into ShelfManager with the banner showing. onPost sets idle before
     * checking for a view, so the fetching state is cleared even when the view is gone. In
     * category mode the grid is not refreshed here; books load when a category is picked.
     */
    private fun syncLocalBooks() {
        shelfManager?.syncLocalBooks(object : AsyncTaskListener {
            override fun onPre() {
                displayModuleMessage(getString(R.string.syncing_local_books))
            }

            override fun onPost() {
                shelfManager!!.setIdleState()
                if (getView() == null) return
                hideModuleMessage()
                if (!isCategorySupported) {
                    // Safe only without categories, where setupData has already set the current
                    // category to the first entry.
                    refreshBooks(shelfManager!!.currentCategory!!.name)
                }
            }
        })
    }

    /**
     * Like syncLocalBooks but with isAdded guards, and it refreshes the grid only if the shelf
     * adapter still shows categoryName when the sync ends.
     */
    private fun syncLocalBooksPerCategory(categoryName: String) {
        shelfManager?.syncLocalBooks(object : AsyncTaskListener {
            override fun onPre() {
                if (isAdded() ) {
                    displayModuleMessage(getString(R.string.syncing_local_books))
                }
            }

            override fun onPost() {
                if (isAdded()) {
                    if (adapterBooks!!.category.name == categoryName) {
                        refreshBooksHideModMessage(categoryName)
                    }
                }
            }
        })
    }

    /**
     * Both adapters are built on the same bookList. adapterBooks receives the current category and
     * a listener wrapping this fragment, and is the one set on the grid.
     */
    private fun setShelfView() {
        adapterGridBooks = BookShelfAdapter(context, activity, bookList, VibeLruCache(context, R.drawable.book_blank), handler)
        adapterBooks = ShelfAdapter(
            context,
            bookList,
            lruCache,
            handler,
            ShelfModuleListener(this),
            shelfManager!!.currentCategory
        )
        handler?.adapterBooks = adapterBooks
        // Keeps the "no books" label in step with every notifyDataSetChanged on the shelf adapter.
        adapterBooks?.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                showNoBooksWarning()
            }
        })
        handler?.gridView = getView()!!.findViewById(R.id.gvShelf)

        getView()!!.findViewById<PullToRefreshGridView>(R.id.gvShelf).setAdapter(adapterBooks)
        // When idle, a pull reloads the current category with reboot true. onRefreshComplete is
        // called right away in both branches, so the pull spinner stops at once and progress is
        // shown by the module message banner instead.
        getView()!!.findViewById<PullToRefreshGridView>(R.id.gvShelf).setOnRefreshListener(object: PullToRefreshBase.OnRefreshListener<GridView> {
            override fun onRefresh(refreshView: PullToRefreshBase<GridView>) {
                getView()!!.findViewById<TextView>(R.id.tvRemoveFilter).visibility = View.GONE
                if (shelfManager!!.isIdle) {
                    getBooksPerCategory(shelfManager!!.currentCategory!!.name, true)
                    getView()!!.findViewById<PullToRefreshGridView>(R.id.gvShelf).onRefreshComplete()
                } else {
                    getView()!!.findViewById<PullToRefreshGridView>(R.id.gvShelf).onRefreshComplete()
                }
            }
        })
        showNoBooksWarning()
        showDeviceBindedWarning()
        if (isCategorySupported) {
            displayCategories()
        }
    }

    /**
     * Online only: the warning shows when the profile reports the device as not bound. Offline the
     * warning keeps whatever visibility the layout gives it.
     */
    private fun showDeviceBindedWarning() {
        if (!isOfflineMode) {
            getView()!!.findViewById<TextView>(R.id.warning).visibility = if (VibeVSmartProfile(context).isDeviceBinded) View.GONE else View.VISIBLE
        }
    }

    private fun showNoBooksWarning() {
        // This is evaluated when the shelf is built and again whenever the shelf adapter's data changes.
        getView()?.findViewById<TextView>(R.id.tvNoBooks)?.visibility = if ((adapterBooks?.count ?: 0) > 0) View.GONE else View.VISIBLE
    }

    /**
     * The OK button handler checks the clicked view's id, so only the neutral button dismisses the
     * dialog.
     */
    private fun setErrorDialog() {
        errorDialog = VibeDialog(context)
        errorDialog?.let {
            errorDialog?.setNeutralBtn(
                getString(R.string.button_ok), object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (view.id == R.id.dialog_btn_neutral) {
                            errorDialog?.dismiss()
                        }
                    }
                }
            )
        }
    }

    private fun setMenuBar() {
        // The chooser result comes back to onActivityResult under REQUEST_CODE_IMPORT, which syncs
        // local books and refreshes the shelf.
        getView()!!.findViewById<Button>(R.id.btnImport).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent =
                    Intent(context, VibeFileChooserActivity::class.java)
                startActivityForResult(intent, VibeConstants.REQUEST_CODE_IMPORT)
            }
        })

        // The text is cleared before the watcher is added, so this reset fires no filtering.
        getView()!!.findViewById<EditText>(R.id.etSearchBooks).setText("")
        if (shelfManager!!.isCategoryMode()) {
            getView()!!.findViewById<EditText>(R.id.etSearchBooks).setHint(R.string.search_a_category)
        } else {
            getView()!!.findViewById<EditText>(R.id.etSearchBooks).setHint(R.string.search_a_book)
        }

        // The clear icon and blue search icon follow any non-empty text, but filtering starts at
        // two characters. Example: typing "a" shows the clear icon yet removes any filter; typing
        // "ab" filters by "ab". Category mode filters the category list, shelf mode filters books.
        getView()!!.findViewById<EditText>(R.id.etSearchBooks).addTextChangedListener(object: TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()) {
                    getView()!!.findViewById<ImageView>(R.id.ivDeleteSearch).visibility = View.VISIBLE
                    getView()!!.findViewById<ImageView>(R.id.ivSearchIcon).setImageResource(R.drawable.ic_search_blue)
                } else {
                    getView()!!.findViewById<ImageView>(R.id.ivDeleteSearch).visibility = View.GONE
                    getView()!!.findViewById<ImageView>(R.id.ivSearchIcon).setImageResource(R.drawable.ic_search_gray)
                }

                if (s != null && s.length > 1) {
                    if (shelfManager!!.isCategoryMode()) {
                        adapterCategory!!.filter(s.toString())
                    } else {
                        adapterBooks!!.setFilter(s.toString())
                        adapterBooks!!.notifyDataSetChanged()
                    }
                } else {
                    if (shelfManager!!.isCategoryMode()) {
                        adapterCategory!!.deleteFilter()
                        getView()!!.findViewById<EditText>(R.id.etSearchBooks).setHint(R.string.search_a_category)
                    } else {
                        adapterBooks!!.deleteFilter()
                        adapterBooks!!.notifyDataSetChanged()
                        getView()!!.findViewById<EditText>(R.id.etSearchBooks).setHint(R.string.search_a_book)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        // resetSearch empties the field, which also runs the watcher's empty branch; the filter of
        // the current mode is then removed and the hint reset.
        getView()!!.findViewById<ImageView>(R.id.ivDeleteSearch).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                resetSearch()
                if (shelfManager!!.isCategoryMode()) {
                    adapterCategory!!.deleteFilter()
                    getView()!!.findViewById<EditText>(R.id.etSearchBooks).setHint(R.string.search_a_category)
                } else {
                    adapterBooks!!.deleteFilter()
                    adapterBooks!!.notifyDataSetChanged()
                    getView()!!.findViewById<EditText>(R.id.etSearchBooks).setHint(R.string.search_a_book)
                }
            }
        })

        // The dialog must exist before the filter button can call filterDialog!!; the button opens
        // it only while ShelfManager is idle.
        setupFilterDialog()
        getView()!!.findViewById<Button>(R.id.btnFilter).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                if (shelfManager!!.isIdle) {
                    filterDialog!!.showDialog()
                } else {
                    Toast.makeText(context, getString(R.string.syncing_to_finish), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Every choice shows the remove-filter label and first switches the shelf to the first
     * category. ALL then reloads that category, locally and online from the server, only if idle;
     * the other states run filterBooks for that state. The shelf label changes only when
     * categories are supported.
     */
    private fun setupFilterDialog() {
        val listener = object : FilterDialogListener {
            override fun filter(state: FilterState) {
                getView()!!.findViewById<TextView>(R.id.tvRemoveFilter).visibility = View.VISIBLE
                when (state) {
                    FilterState.ALL -> {
                        // Read before setCategoryToAllBooks, which sets the same first entry as
                        // current, so both refer to one category.
                        val categoryToDisplay = shelfManager!!.bookCategories!![0]
                        setCategoryToAllBooks()
                        // When busy, ALL shows only the stored book list that
                        // setCategoryToAllBooks put into the adapter.
                        if (shelfManager!!.isIdle) {
                            getBooksPerCategory(categoryToDisplay.name, false)
                        }
                        if (isCategorySupported) {
                            displayShelfCategory(categoryToDisplay.name)
                        }
                        displayShelf()
                    }
                    FilterState.RECENTLY_ADD -> {
                        setCategoryToAllBooks()
                        filterBooks(state)
                        if (isCategorySupported) {
                            displayShelfCategory("RECENTLY ADDED")
                        }
                        displayShelf()
                    }
                    FilterState.RECENTLY_READ -> {
                        setCategoryToAllBooks()
                        filterBooks(state)
                        if (isCategorySupported) {
                            displayShelfCategory("RECENTLY READ")
                        }
                        displayShelf()
                    }
                    FilterState.UNREAD -> {
                        setCategoryToAllBooks()
                        filterBooks(state)
                        if (isCategorySupported) {
                            displayShelfCategory("UNREAD")
                        }
                        displayShelf()
                    }
                }
            }
        }
        filterDialog = FilterDialog(context!!, listener)
    }

    /**
     * Makes the first category current in shelf mode and clears the search. The category's stored
     * bookList goes into the adapter at once, so books show before any reload finishes.
     */
    private fun setCategoryToAllBooks() {
        val categoryToDisplay = shelfManager!!.bookCategories!![0]
        shelfManager!!.currentCategory = categoryToDisplay
        shelfManager!!.setShelfMode()
        resetSearch()
        getView()!!.findViewById<EditText>(R.id.etSearchBooks).setHint(R.string.search_a_book)
        adapterBooks?.category = categoryToDisplay
        adapterBooks?.setBooks(categoryToDisplay.bookList)
        adapterBooks?.notifyDataSetChanged()
    }

    /**
     * Picking a category does the same switch as setCategoryToAllBooks for the picked item, then,
     * when idle, reloads it with reboot true, shows its name and swaps to the grid.
     */
    private fun setCategoryView() {
        adapterCategory = CategoryAdapter(shelfManager!!.bookCategories!!, object: CategoryAdapterListener {
            override fun itemClicked(item: Category) {
                shelfManager!!.currentCategory = item
                shelfManager!!.setShelfMode()
                resetSearch()
                getView()!!.findViewById<EditText>(R.id.etSearchBooks).setHint(R.string.search_a_book)
                adapterBooks?.category = item
                adapterBooks?.setBooks(item.bookList)
                adapterBooks?.notifyDataSetChanged()
                if (shelfManager!!.isIdle) {
                    getBooksPerCategory(item.name, true)
                }
                displayShelfCategory(item.name)
                displayShelf()
            }
        })

        // Goes back to the category list only when idle, clearing the search field and the filters
        // of both adapters.
        getView()!!.findViewById<TextView>(R.id.tvCategoryLabel).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (shelfManager!!.isIdle) {
                    resetSearch()
                    getView()!!.findViewById<TextView>(R.id.tvRemoveFilter).visibility = View.GONE
                    adapterCategory!!.deleteFilter()
                    adapterBooks!!.deleteFilter()
                    displayCategories()
                } else {
                    Toast.makeText(context, getString(R.string.syncing_to_finish), Toast.LENGTH_SHORT).show()
                }
            }
        })

        // Does nothing while busy. Unlike the ALL filter, this reloads only locally through
        // RefreshCategoryBooks under the name "All Books", with no server fetch.
        getView()!!.findViewById<TextView>(R.id.tvRemoveFilter).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                if (shelfManager!!.isIdle) {
                    getView()!!.findViewById<TextView>(R.id.tvBooksCategory).text = "All Books"
                    setCategoryToAllBooks()
                    getView()!!.findViewById<TextView>(R.id.tvRemoveFilter).visibility = View.GONE
                    refreshBooks("All Books")
                }
            }
        })

        // Online and idle, refetches categories, which then syncs local books. The swipe spinner
        // is stopped at once in every branch.
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeCategories).setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (shelfManager != null) {
                    if (shelfManager!!.isIdle) {
                        if (!isOfflineMode) {
                            fetchCategories(false)
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.syncing_to_finish), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(context, getString(R.string.syncing_to_finish), Toast.LENGTH_SHORT).show()
                }
                getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeCategories).setRefreshing(false)
            }
        })
    }

    /**
     * The banner is the progress indicator for all loading callbacks; hideModuleMessage removes
     * it.
     */
    private fun displayModuleMessage(message: String) {
        getView()!!.findViewById<ConstraintLayout>(R.id.layoutModuleMessage).visibility = View.VISIBLE
        getView()!!.findViewById<TextView>(R.id.tvModuleMessage).setText(message)
    }

    private fun hideModuleMessage() {
        getView()!!.findViewById<ConstraintLayout>(R.id.layoutModuleMessage).visibility = View.GONE
    }

    private fun displayShelfCategory(categoryName: String) {
        getView()!!.findViewById<TextView>(R.id.tvBooksCategory).text = categoryName
        getView()!!.findViewById<TextView>(R.id.tvCategoryDivider).visibility = View.VISIBLE
        getView()!!.findViewById<TextView>(R.id.tvBooksCategory).visibility = View.VISIBLE
    }

    private fun hideShelfCategory() {
        getView()!!.findViewById<TextView>(R.id.tvBooksCategory).text = ""
        getView()!!.findViewById<TextView>(R.id.tvCategoryDivider).visibility = View.GONE
        getView()!!.findViewById<TextView>(R.id.tvBooksCategory).visibility = View.GONE
    }

    /**
     * Loads ShelfManager's categories into the category adapter and attaches it to the list with a
     * vertical LinearLayoutManager.
     */
    private fun displayCategoryView() {
        adapterCategory?.setData(shelfManager!!.bookCategories!!)
        adapterCategory?.notifyDataSetChanged()
        getView()!!.findViewById<RecyclerView>(R.id.rvCategories).adapter = adapterCategory
        getView()!!.findViewById<RecyclerView>(R.id.rvCategories).layoutManager = LinearLayoutManager(context)
    }

    /**
     * Fills the shared screen sizes only when they are still 0, so a value already set elsewhere
     * is kept.
     */
    private fun setScreenDimensions() {
        if (VibeGlobalData.mScreenHeight == 0) {
            VibeGlobalData.mScreenHeight = VibeGUIUtility.getScreenHeight(context)
        }
        if (VibeGlobalData.mScreenWidth == 0) {
            VibeGlobalData.mScreenWidth = VibeGUIUtility.getScreenWidth(context)
        }
    }

    private fun checkIfOfflineMode(){
        // a user ID of "-2" marks an offline session
        isOfflineMode = VibeVSmartProfile(context).userID.equals("-2", true)
        Log.d(TAG, "Offline Mode: " + isOfflineMode)
    }

    private fun setupDownloadApi() {
        apiDownload = VSmartDownloadAPI(context, mProfilePreference)
    }

    private fun setupShelfManager() {
        // This needs a non-null activity, context and handler; the download API is null offline.
        // setupData sets the handler before calling this.
        shelfManager = ShelfManager(activity!!, context!!, apiDownload, mProfilePreference, handler!!)
        // setupData reads bookCategories and sets states right after this, so it relies on
        // initData having filled them.
        shelfManager!!.initData()
    }

    /**
     * onPre does nothing; once parsing ends, onPost rebuilds ShelfManager's category data and
     * reloads the category adapter if it exists.
     */
    private fun parseCategories() {
        val listener = object : AsyncTaskListener {
            override fun onPre() {

            }

            override fun onPost() {
                shelfManager!!.resetCategoriesData()
                adapterCategory?.setData(shelfManager!!.bookCategories!!)
                adapterCategory?.notifyDataSetChanged()
            }
        }
        ParsingCategories(listener, mProfilePreference).execute(context)
    }

    /**
     * Second step of getBooksPerCategory. updateList stores each list in ShelfManager under its
     * category name but shows it only if that category is still current; onPost ends the fetching
     * state that getBooksPerCategory set.
     */
    private fun fetchBooksByCategory(item: String, reboot: Boolean) {
        val listener = object : FetchBooksByCategoryListener{
            override fun onPre() {
                displayModuleMessage(getString(R.string.syncing_books))
            }

            override fun updateList(list: ArrayList<VibeDownloadItem>, category: String) {
                if (shelfManager!!.currentCategory!!.name == category) {
                    adapterBooks?.category = shelfManager!!.currentCategory
                    adapterBooks?.setBooks(list)
                    adapterBooks?.notifyDataSetChanged()
                }
                shelfManager!!.updateBooksOfCategory(category, list)
            }

            override fun onPost() {
                shelfManager!!.setIdleState()
                hideModuleMessage()
            }
        }

        FetchBooksByCategory(
            context!!,
            listener,
            apiDownload!!,
            mProfilePreference,
            item, reboot
        ).execute(context)
    }

    /**
     * Online only, because apiDownload is passed with !!. RequestBookDownload prepares a link, and
     * donePreparing hands the book and that link to ShelfManager.downloadBook; onPost does
     * nothing.
     */
    fun requestBookDownload(item: VibeShelfBook) {
        val listener = object : RequestBookDownloadListener{
            override fun onPre() {
                shelfManager!!.isFetching
            }

            override fun donePreparing(link: String) {
                shelfManager!!.downloadBook(item, link)
            }

            override fun onPost() {

            }
        }

        RequestBookDownload(
            context!!,
            listener,
            apiDownload!!,
            mProfilePreference!!,
            item
        ).execute(context)
    }

    private fun displayShelf() {
        getView()!!.findViewById<PullToRefreshGridView>(R.id.gvShelf).visibility = View.VISIBLE
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeCategories).visibility = View.GONE
    }

    /**
     * Entering category mode also switches what the search box filters, since the watcher checks
     * isCategoryMode on every change.
     */
    private fun displayCategories() {
        shelfManager!!.setCategoryMode()
        getView()!!.findViewById<EditText>(R.id.etSearchBooks).setHint(R.string.search_a_category)
        hideShelfCategory()
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeCategories).visibility = View.VISIBLE
        getView()!!.findViewById<PullToRefreshGridView>(R.id.gvShelf).visibility = View.GONE
    }

    /**
     * Local-only reload of categoryName through RefreshCategoryBooks. It shows no banner and
     * leaves the fetching state alone, so it can run while another load is busy; the list is
     * applied only if the adapter shows the current category.
     */
    fun refreshBooks(categoryName: String) {
        val listener = object : RefreshCategoryBooksListener {
            override fun onPre() {

            }

            override fun updateList(list: ArrayList<VibeDownloadItem>) {
                if (adapterBooks != null) {
                    if (adapterBooks!!.category.name == shelfManager!!.currentCategory!!.name) {
                        adapterBooks?.setBooks(list)
                        adapterBooks?.notifyDataSetChanged()
                    }
                }
            }

            override fun onPost() {

            }
        }

        RefreshCategoryBooks(listener, mProfilePreference, categoryName).execute(context)
    }

    /**
     * In onPre it hides the banner, sets idle and, when the adapter still shows categoryName,
     * starts refreshBooks for it; its own updateList applies results only for the current
     * category.
     */
    private fun refreshBooksHideModMessage(categoryName: String) {
        val listener = object : RefreshCategoryBooksListener {
            override fun onPre() {
                if (isAdded()) {
                    hideModuleMessage()
                    shelfManager!!.setIdleState()
                    if (adapterBooks!!.category.name == categoryName) {
                        refreshBooks(categoryName)
                    }
                }
            }

            override fun updateList(list: ArrayList<VibeDownloadItem>) {
                if (adapterBooks != null) {
                    if (adapterBooks!!.category.name == shelfManager!!.currentCategory!!.name) {
                        adapterBooks?.setBooks(list)
                        adapterBooks?.notifyDataSetChanged()
                    }
                }
            }

            override fun onPost() {
                hideModuleMessage()
            }
        }

        RefreshCategoryBooks(listener, mProfilePreference, categoryName).execute(context)
    }

    /**
     * Holds the fetching state and banner for the whole filter run. updateList applies the list
     * without a category check, since every caller has already switched the adapter to the first
     * category.
     */
    private fun filterBooks(filterState: FilterState) {
        val listener = object : RefreshCategoryBooksListener {
            override fun onPre() {
                shelfManager!!.setFetchingState()
                displayModuleMessage(getString(R.string.status_syncing))
            }

            override fun updateList(list: ArrayList<VibeDownloadItem>) {
                adapterBooks?.setBooks(list)
                adapterBooks?.notifyDataSetChanged()
            }

            override fun onPost() {
                shelfManager!!.setIdleState()
                hideModuleMessage()
            }
        }

        FilterAllBooks(listener, mProfilePreference, filterState).execute(context)
    }

    /**
     * The fetching state is set before anything else runs, so every isIdle() check blocks a second
     * fetch until this chain ends. The chain first reloads the local list. Its onPost then asks
     * the server for the category, except "My Books" and in an offline session, which are treated
     * as local only.
     */
    private fun getBooksPerCategory(categoryName: String, reboot: Boolean) {
        // Set before the task starts, so a second pull, category click or filter sees a busy state
        // until the chain ends.
        shelfManager!!.setFetchingState()
        val listener = object : RefreshCategoryBooksListener {
            override fun onPre() {
                getView()!!.findViewById<TextView>(R.id.tvBooksCategory).text = categoryName
                displayModuleMessage(getString(R.string.syncing_books))
            }

            override fun updateList(list: ArrayList<VibeDownloadItem>) {
                if (adapterBooks != null) {
                    if (adapterBooks!!.category.name == shelfManager!!.currentCategory!!.name) {
                        adapterBooks?.setBooks(list)
                        adapterBooks?.notifyDataSetChanged()
                    }
                }
            }

            override fun onPost() {
                if (categoryName != "My Books" && !isOfflineMode) {
                    fetchBooksByCategory(categoryName, reboot)
                } else {
                    shelfManager!!.setIdleState()
                    hideModuleMessage()
                }
            }
        }

        RefreshCategoryBooks(listener, mProfilePreference, categoryName).execute(context)
    }

    /**
     * Setting empty text fires the watcher's empty branch, which removes the filter of the mode
     * current at that moment. Example: itemClicked sets shelf mode and then calls this, so the
     * book filter, not the category filter, is removed.
     */
    private fun resetSearch() {
        getView()!!.findViewById<EditText>(R.id.etSearchBooks).setText("")
        getView()!!.findViewById<ImageView>(R.id.ivDeleteSearch).visibility = View.GONE
        getView()!!.findViewById<ImageView>(R.id.ivSearchIcon).setImageResource(R.drawable.ic_search_gray)
    }

    /**
     * Leaves only the grid visible and hides the category browser.
     */
    private fun showOnlyShelfView() {
        getView()!!.findViewById<ConstraintLayout>(R.id.layoutBookCategory).visibility = View.GONE
        getView()!!.findViewById<ConstraintLayout>(R.id.layoutBookCategory).visibility = View.GONE
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeCategories).visibility = View.GONE
        getView()!!.findViewById<PullToRefreshGridView>(R.id.gvShelf).visibility = View.VISIBLE
    }

    /**
     * All callbacks check isAdded before touching the fragment. onPre sets fetching, updateList
     * rebuilds categories and reloads the category adapter, and onPost moves on to syncLocalBooks,
     * which sets idle.
     */
    private fun fetchCategories(reboot: Boolean) {
        shelfManager!!.fetchCategories(object : FetchCategoriesListener {
            override fun onPre() {
                if (isAdded()) {
                    displayModuleMessage(getString(R.string.fetching_categories))
                    shelfManager!!.setFetchingState()
                }
            }

            override fun onPost() {
                if(isAdded()) {
                    syncLocalBooks()
                }
            }

            override fun updateList(list: ArrayList<Category>) {
                if (isAdded()) {
                    shelfManager!!.resetCategoriesData()
                    adapterCategory!!.setData(shelfManager!!.bookCategories!!)
                    adapterCategory!!.notifyDataSetChanged()
                }
            }
        }, reboot)
    }

    /**
     * Only online with categories and while the grid is shown is the press kept here: when idle it
     * clears the search and filters and returns to the category list, when busy it shows a toast.
     * Example: a press on the grid goes to categories; a later press there clears stopBack and
     * reaches the superclass.
     */
    override fun onBackButtonPressed() {
        if (isCategorySupported && !isOfflineMode) {
            if (shelfManager != null) {
                if (shelfManager!!.isShelfMode()) {
                    Log.d("TEST", "back Button Pressed: " + stopBack)
                    if (shelfManager!!.isIdle) {
                        resetSearch()
                        getView()!!.findViewById<TextView>(R.id.tvRemoveFilter).visibility = View.GONE
                        adapterCategory!!.deleteFilter()
                        adapterBooks!!.deleteFilter()
                        displayCategories()
                    } else {
                        Toast.makeText(context, getString(R.string.syncing_to_finish), Toast.LENGTH_SHORT).show()
                        return
                    }

                    return
                }
            }
        }

        stopBack = false
        super.onBackButtonPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The import request code comes from the btnImport action. After the local sync, the shelf
        // is reloaded only when it is in shelf mode with a current category.
        if (requestCode == VibeConstants.REQUEST_CODE_IMPORT) {
            Log.d("TEST", "===== REQUEST_CODE_IMPORT =====")
            shelfManager?.syncLocalBooks(object : AsyncTaskListener {
                override fun onPre() {
                    displayModuleMessage(getString(R.string.syncing_local_books))
                }

                override fun onPost() {
                    hideModuleMessage()
                    shelfManager!!.setIdleState()
                    if (shelfManager!!.isShelfMode()) {
                        if (shelfManager!!.currentCategory != null) {
                            refreshBooks(shelfManager!!.currentCategory!!.name)
                        }
                    }
                }
            })
        }
    }
}

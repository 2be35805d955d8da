/*
 * Shows the signed-in user's books as a category list and a book grid, built from the local shelf
 * database merged with the server book list when the device is online. onCreate first decides
 * offline mode from the stored user id. It then runs either InitialSetup, which fetches the DRM
 * version, merges server books, scans local files and builds categories, or a local-only sync.
 * Background tasks fill mShelfBooks, mBooks and bookCategories, and their onPostExecute pushes
 * these into the two adapters. bookListMode records whether the category list, one category's
 * books or a sorted list is on screen, and decides which adapter receives search text. Download
 * progress arrives as local broadcasts that are queued to mProgressHandler, which updates the grid
 * adapter and records finished downloads in the shelf and DRM databases.
 */
package org.velvalio.vibereader.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;
import org.velvalio.vibereader.api.VSmartDownloadAPI;
import org.velvalio.vibereader.api.VibeVSmartAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeGlobalData;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VibeDRMInfoDB;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.db.VibeShelfBookDB;
import org.velvalio.vibereader.logic.VibeFileManager;
import org.velvalio.vibereader.model.VibeServerBook;
import org.velvalio.vibereader.model.VibeDRMInfo;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeDownloadItem;
import org.velvalio.vibereader.model.VibeLruCache;
import org.velvalio.vibereader.model.VibeShelfBook;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshGridView;
import org.velvalio.vibereader.service.VibeNotificationService;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VSmartShortcutsView;
import org.velvalio.vibereader.view.VibeVSmartProfileView;
import org.velvalio.vibereader.view.adapter.VibeBookshelfAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.notification_v2_5.Notification;
import org.velvalio.vsmart.module.notification_v2_5.NotificationDB;
import org.velvalio.vsmart.module.notification_v2_5.NotificationListener;
import org.velvalio.vsmart.module.notification_v2_5.NotificationSocket;
import org.velvalio.vsmart.module.shelf.model.Category;
import org.velvalio.vsmart.module.shelf.adapter.CategoryAdapter;
import org.velvalio.vsmart.module.shelf.adapter.CategoryAdapterListener;
import org.velvalio.vsmart.utility.CheckConnectionTask;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Besides being the screen, the activity is its own listener in four roles: click listener for the
 * sort dialog's rows, HTTP callback target for the notification fetch, notification listener, and
 * click listener for category rows.
 */
public class VibeBookshelfActivity extends Activity implements OnClickListener, HttpClientInterface, NotificationListener, CategoryAdapterListener {
	private VibeVSmartProfileView mVSmartProfileView;

	private static final String TAG = "VibeBookshelfActivity";

	private TextView tvNoImportedBook;

	private PullToRefreshGridView gridView;
	/**
	 * Raw shelf rows for the current user, loaded from VibeShelfBookDB. Syncs replace this list
	 * wholesale, and so do the sort choices in onClick. The profile view receives the list object
	 * that exists at setup, so later reassignments of this field do not reach it.
	 */
	private ArrayList<VibeShelfBook> mShelfBooks = new ArrayList<VibeShelfBook>();

	private VibeBookshelfAdapter mVibeBookshelfAdapter;
	private ImageView ivSearchIcon, ivDeleteSearch;
	private VibeShelfBookListWrapper mShelfBookListWrapper;

	/**
	 * Holds one download-item wrapper per entry of mShelfBooks, in the same order. It is the grid
	 * adapter's default source, and its size decides whether the empty-shelf label shows.
	 */
	private ArrayList<VibeDownloadItem> mBooks = new ArrayList<VibeDownloadItem>();// all
	/**
	 * Receives the result of filterBooks. mProgressHandler resets it whenever it has to rebuild
	 * mBooks.
	 */
	private ArrayList<VibeDownloadItem> filteredBooks = new ArrayList<VibeDownloadItem>();

	private VibeVSmartProfile mProfilePreference;
	private NotificationSocket notifSocketHandler;

	/**
	 * Static, so every instance of the activity shares one dialog. setupErrorDialog replaces it
	 * each time the views are set up.
	 */
	private static VibeDialog mErrorDilaog;
	@SuppressWarnings("unused")
	private IntentFilter mIntentFilter;
	private BroadcastReceiver mMessageReceiver;

	//ProgressHandler
	private int pastProgVal = -1;
	/**
	 * Set true while a download reports progress, and false again on failure or completion.
	 * refreshShelf(boolean) returns early while it is true, so the shelf is not rebuilt under a
	 * running download.
	 */
	private boolean workerIsBusy = false;
	private String passKey ="";

	/**
	 * onPause cancels this task only while its status is RUNNING.
	 */
	private TryRefreshBooksTask refreshBookTask = null;
	/**
	 * Holds the latest pull or swipe refresh. refreshShelfBooks cancels it if it is still checking
	 * the connection before starting a new one.
	 */
	private TryRefreshBooks refreshShelfBooksTask = null;

	/**
	 * True when the stored user id is "-2". It hides the profile and shortcuts, skips server
	 * calls, the download receiver and notifications, and sends the back button to the login
	 * screen.
	 */
	private boolean isOfflineMode = false;

	/**
	 * In mode 1, typed search text filters the category adapter. In modes 2 and 3 it filters the
	 * book grid adapter.
	 */
	private int bookListMode = 1; // 1- Category Level | 2- Item Level | 3- Sorted Item Level

	/**
	 * After each rebuild, index 0 is the "All" category, which holds every book. The shared Others
	 * category is always the last entry. goToAllCategory and goToUnknownCategory depend on these
	 * two positions.
	 */
	private ArrayList<Category> bookCategories = null;
	/**
	 * One Category object reused across rebuilds. Its list is cleared and refilled, and the same
	 * object is appended last each time.
	 */
	private Category others = null;

	private RecyclerView listBookCategory;
	private CategoryAdapter adapterBookCategoryList;

	private TextView tvBooksCategory;
	private TextView tvCategoryDivider;
	private TextView tvCategoryLabel;

	private EditText etSearch;
	private SwipeRefreshLayout swipeBookCategory;

	private Category currentCategory = null;

	/**
	 * Set by onClick from the sort dialog. The DONE handler treats any value other than "All
	 * Books" as a sort to apply.
	 */
	private String sortedBy = "";

	private TextView tvRemoveSort;
	private Dialog mProgDialog;
	private NotificationDB dbNotif;
	private VibeVSmartAPI userLogAPI;

	/**
	 * Both are read from the launching intent's extras in setupData and are sent with the exit log
	 * in TryLogTask. They stay null if the intent had no extras.
	 */
	private String module_id, userId;

    private TextView tvDownloadCounter;
    /**
     * Counts active downloads, and tvDownloadCounter shows this count. While it is above zero, the
     * back button asks for confirmation before leaving.
     */
    private int downloadCounter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "----- VibeBookshelfActivity::onCreate()");
		super.onCreate(savedInstanceState);
		/* show the main view */
		setContentView(R.layout.bookshelf);
		// This must run before setupViews, because setupProfileViewBox, setupShortcuts and
		// setupShelfView all branch on isOfflineMode.
		checkIfOfflineMode();
		setupViews();
		// The online path does its network and database work on InitialSetup's background thread,
		// and shows the loading dialog while it runs.
		if(!isOfflineMode){
			InitialSetup setup = new InitialSetup();
			setup.execute("");
		} else {
			// Offline start skips the connectivity check. syncShelfBooks runs RefreshBooks with
			// false, so only local files are synced while the syncing dialog shows.
			syncShelfBooks(new RefreshBookTaskListener() {
				@Override
				public void onPre() {
					showSyncingDialog();
				}

				@Override
				public void onPost(boolean result) {
					hideLoadingDialog();
				}
			});
		}
	}

	private void checkIfOfflineMode() {
		// A stored user id of "-2" marks an offline session. Any other id, including an empty one,
		// counts as online.
		isOfflineMode = new VibeVSmartProfile(this).getUserID().equalsIgnoreCase("-2");
		Log.d(TAG, "Offline Mode: " + isOfflineMode);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is created and registered only online, since downloads come only from the
		// server. onStop unregisters it.
		if(!isOfflineMode) {
			mMessageReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Each DL_SERVICE_ACTION_UPDATE intent's "dls_msg" bundle is copied into a
					// Message and sent to mProgressHandler through a Messenger. The handler
					// therefore processes it as a queued message instead of inline in onReceive. A
					// send failure is only logged.
					if (intent.getAction() != null) {
						if (intent.getAction().equals("DL_SERVICE_ACTION_UPDATE")) {
							Messenger messenger = new Messenger(mProgressHandler);
							Message msg = Message.obtain();
							msg.setData(intent.getBundleExtra("dls_msg"));

							try {
								messenger.send(msg);
							} catch (Exception e) {
								Log.d(TAG, "********** ERROR @ VibeBookshelfActivity.BroadcastReceiver() **********");
								e.printStackTrace();
							}
						}
					}
				}
			};
			// A new receiver and filter are built on every onStart, matching the unregister in
			// each onStop.
			mIntentFilter = new IntentFilter("DL_SERVICE_ACTION_UPDATE");
			LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
					mIntentFilter);
		}
	}

	/**
	 * Runs on InitialSetup's background thread and returns whether the device was connected.
	 * InitialSetup ignores the returned value.
	 */
	private boolean setupData() {
		// Initialize data
		mProfilePreference = new VibeVSmartProfile(this);
		userLogAPI = new VibeVSmartAPI(this, mProfilePreference, this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getString("user_id");
			module_id = bundle.getString("module_type_id");
		}

		// Screen sizes are cached globally and measured only while still 0. setupViews already
		// does the same on the UI thread, so here they are normally set already.
		if (VibeGlobalData.mScreenHeight == 0) {
			VibeGlobalData.mScreenHeight = VibeGUIUtility.getScreenHeight(this);
		}
		if (VibeGlobalData.mScreenWidth == 0) {
			VibeGlobalData.mScreenWidth = VibeGUIUtility.getScreenWidth(this);
		}

		boolean connected = VibeConnectionUtility.checkConnectivity(this);
		if (connected) {
			// The DRM version is fetched before setupBooks so the server-version preference is
			// stored before server books are merged.
			getDRMVersion();
		}
		// setupBooks swallows its own exceptions, so setupData always returns the connectivity
		// result.
		setupBooks(connected);

		return connected;
	}

	/**
	 * Called only online, after the initial data load. Profiles that are not version 2.1 fetch
	 * notifications over HTTP and use the socket, which onResume starts. Version 2.1 profiles hand
	 * notifications to VibeNotificationService instead.
	 */
	private void startNotificationService() {
		//For bindings
		if (!mProfilePreference.isVersion2_1()) {
			// dbNotif must exist before getNotifications, because the response is saved through it
			// in onHttpClientResponse and read back in broadcastNotification.
			dbNotif = new NotificationDB();
			userLogAPI.getNotifications();

			//Start thread for Socket.IO
			notifSocketHandler = NotificationSocket.getInstance(this);
		} else {
			notifSocketHandler = null;
			startService(new Intent(this, VibeNotificationService.class));
		}
	}

	/**
	 * The order matters. setupUpperMenuBar assigns etSearch, and setupBookCategoryViews sets its
	 * hint. setupBookCategoryViews also assigns tvRemoveSort, which the grid's refresh listener
	 * uses later.
	 */
	private void setupViews() {
		if (VibeGlobalData.mScreenHeight == 0) {
			VibeGlobalData.mScreenHeight = VibeGUIUtility.getScreenHeight(this);
		}
		if (VibeGlobalData.mScreenWidth == 0) {
			VibeGlobalData.mScreenWidth = VibeGUIUtility.getScreenWidth(this);
		}
		setupProfileViewBox();
		setupUpperMenuBar();
		setupBookCategoryViews();
		setupShelfView();
		setupErrorDialog();
		setupShortcuts();
	}

	private void setupProfileViewBox() {
		// The view gets the activity's current shelf list object, which is still empty on a fresh
		// create.
		mVSmartProfileView = new VibeVSmartProfileView(this, (RelativeLayout) findViewById(R.id.vsmart_profile_view), mShelfBooks);
		mVSmartProfileView.setupViews();
		if(isOfflineMode){
			mVSmartProfileView.hideProfileOffline();
			mVSmartProfileView.setVisibility(View.GONE);
		}
	}

	private void setupUpperMenuBar() {
		Button buttonImport, buttonSort;
		buttonImport = (Button) findViewById(R.id.upper_menu_import);
		buttonSort = (Button) findViewById(R.id.upper_menu_sort);

		buttonImport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VibeBookshelfActivity.this, VibeFileChooserActivity.class);
				// The result arrives in onActivityResult under REQUEST_CODE_IMPORT.
				startActivityForResult(intent, VibeConstants.REQUEST_CODE_IMPORT);
			}
		});

		buttonSort.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setupSortDialog();
			}
		});

		ivSearchIcon = (ImageView) findViewById(R.id.ivSearchIcon);
		etSearch = (EditText) findViewById(R.id.etSearch);
		ivDeleteSearch = (ImageView) findViewById(R.id.ivDeleteSearch);
		// The watcher runs on typing and also on every setText, including the setText("") in
		// deleteSearch. Because of that, clearing the box always resets the filter for the current
		// bookListMode.
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any text at all shows the clear icon and the blue search icon. Empty text
				// restores the gray icon.
				if(s.length() > 0){
					ivDeleteSearch.setVisibility(View.VISIBLE);
					ivSearchIcon.setImageResource(R.drawable.ic_search_blue);
				} else {
					ivDeleteSearch.setVisibility(View.GONE);
					ivSearchIcon.setImageResource(R.drawable.ic_search_gray);
				}
				// Filtering starts at two characters. For example, "a" clears any filter and
				// restores the hint, while "ab" filters categories in mode 1 or books in modes 2
				// and 3.
				if(s.length() > 1){
					if(bookListMode == 1)
						adapterBookCategoryList.filter(s.toString());
					else {
						mVibeBookshelfAdapter.setFilter(s.toString());
						mVibeBookshelfAdapter.notifyDataSetChanged();
					}
				}else{
					if(bookListMode == 1) {
						adapterBookCategoryList.deleteFilter();
						etSearch.setHint(R.string.search_a_category);
					}
					else {
						mVibeBookshelfAdapter.deleteFilter();
						mVibeBookshelfAdapter.notifyDataSetChanged();
						etSearch.setHint(R.string.search_a_book);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Clearing the text already fires the watcher's empty-text branch. The lines after setText
		// apply the same reset explicitly.
		ivDeleteSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setText("");
				ivDeleteSearch.setVisibility(View.GONE);
				ivSearchIcon.setImageResource(R.drawable.ic_search_gray);
				if(bookListMode == 1) {
					adapterBookCategoryList.deleteFilter();
					etSearch.setHint(R.string.search_a_category);
				}
				else{
					mVibeBookshelfAdapter.deleteFilter();
					mVibeBookshelfAdapter.notifyDataSetChanged();
					etSearch.setHint(R.string.search_a_book);
				}

			}
		});

		// The counter starts at zero and stays hidden until incrementDownload first raises it.
		downloadCounter = 0;
		tvDownloadCounter = (TextView) findViewById(R.id.tvDownloadCounter);
		tvDownloadCounter.setVisibility(View.GONE);
	}


	/**
	 * A pull on the grid reruns the full refresh. While it runs, the screen switches to the "All"
	 * category in book mode with the search cleared.
	 */
	private OnRefreshListener<GridView> onGridPulled = new OnRefreshListener<GridView>() {
		@Override
		public void onRefresh(PullToRefreshBase<GridView> grid) {
			refreshShelfBooks(new RefreshBookTaskListener() {
				@Override
				public void onPre() {
					tvRemoveSort.setVisibility(View.GONE);
					deleteSearch();
					// bookCategories was already non-null after setupBookCategoryViews, so this
					// branch runs. It shows the current "All" list until the rebuild finishes.
					if(bookCategories != null){
						currentCategory = bookCategories.get(0);
						tvCategoryDivider.setVisibility(View.VISIBLE);
						tvBooksCategory.setVisibility(View.VISIBLE);
						swipeBookCategory.setVisibility(View.GONE);
						tvBooksCategory.setText(bookCategories.get(0).getName());
						mVibeBookshelfAdapter.setBooks(bookCategories.get(0).getBookList());
						mVibeBookshelfAdapter.notifyDataSetChanged();
						adapterBookCategoryList.deleteFilter();
					}
					bookListMode = 2;
					etSearch.setHint(R.string.search_a_book);
				}

				@Override
				public void onPost(boolean result) {
					// The rebuild put a new "All" Category at index 0, so the adapter is rebound
					// to that new object's list. The list shown in onPre was the old one.
					currentCategory = bookCategories.get(0);
					tvCategoryDivider.setVisibility(View.VISIBLE);
					tvBooksCategory.setVisibility(View.VISIBLE);
					swipeBookCategory.setVisibility(View.GONE);
					tvBooksCategory.setText(currentCategory.getName());
					mVibeBookshelfAdapter.setBooks(currentCategory.getBookList());
					mVibeBookshelfAdapter.notifyDataSetChanged();
					bookListMode = 2;
					etSearch.setHint(R.string.search_a_book);
					deleteSearch();
				}
			});

		}
	};

	/**
	 * A category row click from CategoryAdapter. It hides the category list, titles the grid with
	 * the category name, shows its books in mode 2 and clears the search.
	 */
	@Override
	public void itemClicked(@NotNull  Category category) {
		currentCategory = category;
		tvCategoryDivider.setVisibility(View.VISIBLE);
		tvBooksCategory.setVisibility(View.VISIBLE);
		swipeBookCategory.setVisibility(View.GONE);
		tvBooksCategory.setText(category.getName());
		mVibeBookshelfAdapter.setBooks(category.getBookList());
		mVibeBookshelfAdapter.notifyDataSetChanged();
		bookListMode = 2;
		etSearch.setHint(R.string.search_a_book);
		deleteSearch();
	}

	/**
	 * Message 0 refreshes the empty label, register prompt and grid from mBooks. Message 1 only
	 * closes the progress dialog and the pull indicator. setupBooks and refreshShelf(boolean) send
	 * 1 when they catch an exception.
	 */
	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0: { // success

					if(isOfflineMode) {
						if(mBooks.size() <= 0)
							tvNoImportedBook.setVisibility(View.VISIBLE);
						else
							tvNoImportedBook.setVisibility(View.GONE);
					}else {
						if(mBooks.size() <= 0)
							tvNoImportedBook.setVisibility(View.VISIBLE);
						else
							tvNoImportedBook.setVisibility(View.GONE);

						// The register prompt is shown only while the device is not bound.
						boolean binded = new VibeVSmartProfile(VibeBookshelfActivity.this).isDeviceBinded();
						findViewById(R.id.bookshelf_register).setVisibility(!binded ? View.VISIBLE : View.GONE);
					}

					mVibeBookshelfAdapter.setBooks(mBooks);
					mVibeBookshelfAdapter.notifyDataSetChanged();

					VibeGUIUtility.hideProgressDialog(VibeBookshelfActivity.this);
					gridView.onRefreshComplete();

					break;
				}
				case 1: { // error
					VibeGUIUtility.hideProgressDialog(VibeBookshelfActivity.this);
					gridView.onRefreshComplete();
					break;
				}
			}
		}
	};

	/**
	 * Builds a new sort dialog each time. setupDialogViews makes this activity's onClick record
	 * the chosen row in sortedBy and load the matching list into mShelfBooks before DONE is
	 * pressed.
	 */
	public void setupSortDialog(){
		final VibeDialog mDialog = new VibeDialog(this);
		// get body of dialog
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View body = layoutInflater.inflate(R.layout.dialog_body_page_sortin, null);
		setupDialogViews(body);
		mDialog.setTitleText(getString(R.string.title_page_sort));
		mDialog.setBody(body);

		mDialog.setNeutralBtn("DONE", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// DONE always starts from the "All" category in mode 2. A real sort then upgrades
				// it to mode 3.
				currentCategory = bookCategories.get(0);
				tvCategoryDivider.setVisibility(View.VISIBLE);
				tvBooksCategory.setVisibility(View.VISIBLE);
				swipeBookCategory.setVisibility(View.GONE);
				tvBooksCategory.setText(currentCategory.getName());
				mVibeBookshelfAdapter.setBooks(currentCategory.getBookList());
				mVibeBookshelfAdapter.notifyDataSetChanged();
				bookListMode = 2;
				etSearch.setHint(R.string.search_a_book);
				if(!sortedBy.equalsIgnoreCase("All Books")) {
					// For example, choosing "Unread" titles the grid "All (Unread)", shows the
					// remove-sort link and rebuilds the grid from the sorted mShelfBooks.
					tvBooksCategory.setText(currentCategory.getName() + " (" + sortedBy + ")");
					tvRemoveSort.setVisibility(View.VISIBLE);
					bookListMode = 3;
					etSearch.setHint(R.string.search_a_book);
					updateShelf(mShelfBooks);
				} else {
					tvRemoveSort.setVisibility(View.GONE);
				}
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	/**
	 * Rebuilds mBooks from the given list in its order and installs a fresh adapter, so any filter
	 * set on the old adapter is dropped. Later code that calls mVibeBookshelfAdapter reaches this
	 * new adapter.
	 */
	public void updateShelf(ArrayList<VibeShelfBook> updatedList){
		mBooks = new ArrayList<VibeDownloadItem>();
		for (VibeShelfBook book : updatedList) {
			VibeDownloadItem item = new VibeDownloadItem(book);
			mBooks.add(item);
		}
		Log.d(TAG, "--->> setupShelfView()::mBooks = " + mBooks.size());
		mVibeBookshelfAdapter = new VibeBookshelfAdapter(this, mBooks, new VibeLruCache(this, R.drawable.book_blank), mProgressHandler);
		gridView.setAdapter(mVibeBookshelfAdapter);
	}

	/**
	 * These fields are reassigned each time a sort dialog is built and are read in onClick.
	 */
	private RadioButton rAllBooks, rReadBooks, rAddedBooks, rUnReadBooks;
	private LinearLayout lAllBooks, lReadBooks, lAddedBooks, lUnReadBooks;

	/**
	 * Wires the four rows, rather than the radio buttons, to onClick, which then sets the checked
	 * state itself.
	 */
	public void setupDialogViews(View layout) {
		rAllBooks = (RadioButton) layout.findViewById(R.id.radioAllbooks);
		rReadBooks = (RadioButton) layout.findViewById(R.id.radioRecentlyReadBooks);
		rAddedBooks = (RadioButton) layout.findViewById(R.id.radioRecenltyAdded);
		rUnReadBooks = (RadioButton) layout.findViewById(R.id.radioUnreadBooks);

		lAllBooks = (LinearLayout) layout.findViewById(R.id.linearAllbooks);
		lReadBooks = (LinearLayout) layout.findViewById(R.id.linearRecentlyReadBooks);
		lAddedBooks = (LinearLayout) layout.findViewById(R.id.linearRecenltyAdded);
		lUnReadBooks = (LinearLayout) layout.findViewById(R.id.linearUnreadBooks);

		lAllBooks.setOnClickListener(this);
		lReadBooks.setOnClickListener(this);
		lAddedBooks.setOnClickListener(this);
		lUnReadBooks.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		// All four radios are unchecked first, so exactly one is checked after a row is tapped.
		rAllBooks.setChecked(false);
		rReadBooks.setChecked(false);
		rAddedBooks.setChecked(false);
		rUnReadBooks.setChecked(false);

		if(view == lAllBooks){
			Log.d(TAG, "[VIBEBOOKSHELF : lAllBooks]");
			// "All Books" only logs a count and leaves mShelfBooks as last loaded. The other three
			// replace it with their query result. parseInt throws if the stored user id is not
			// numeric.
			Log.d(TAG,"VibeShelfBookDB.getAllShelfBooks() : "+VibeShelfBookDB.getAllShelfBooks(Integer.parseInt(mProfilePreference.getUserID())).size());
			rAllBooks.setChecked(true);
			sortedBy = "All Books";

		}

		if(view == lReadBooks){
			Log.d(TAG, "[VIBEBOOKSHELF : lReadBooks]");
			Log.d(TAG,"VibeShelfBookDB.getShelfBooksByRecentlyReadBooks() : "+VibeShelfBookDB.getShelfBooksByRecentlyReadBooks(Integer.parseInt(mProfilePreference.getUserID())).size());
			// The query runs twice, once for the log line and once for the value kept.
			mShelfBooks = VibeShelfBookDB.getShelfBooksByRecentlyReadBooks(Integer.parseInt(mProfilePreference.getUserID()));
			rReadBooks.setChecked(true);
			sortedBy = "Recently Read";

		}
		if(view == lAddedBooks){
			Log.d(TAG, "[VIBEBOOKSHELF : lAddedBooks]");
			Log.d(TAG,"VibeShelfBookDB.getShelfBooksByRecentlyAddedBooks() : "+VibeShelfBookDB.getShelfBooksByRecentlyAddedBooks(Integer.parseInt(mProfilePreference.getUserID())).size());
			mShelfBooks = VibeShelfBookDB.getShelfBooksByRecentlyAddedBooks(Integer.parseInt(mProfilePreference.getUserID()));
			rAddedBooks.setChecked(true);
			sortedBy = "Recently Added";

		}
		if(view == lUnReadBooks){
			Log.d(TAG,"[VIBEBOOKSHELF : lUnReadBooks]");
			Log.d(TAG,"VibeShelfBookDB.getShelfBooksByUnreadBooks() : "+VibeShelfBookDB.getShelfBooksByUnreadBooks(Integer.parseInt(mProfilePreference.getUserID())).size());
			mShelfBooks = VibeShelfBookDB.getShelfBooksByUnreadBooks(Integer.parseInt(mProfilePreference.getUserID()));
			rUnReadBooks.setChecked(true);
			sortedBy = "Unread";
		}
	}

	/**
	 * The listener dismisses only for the neutral button id. showErrorDialog later fills in the
	 * title and text.
	 */
	private void setupErrorDialog() {
		mErrorDilaog = new VibeDialog(this);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.dialog_btn_neutral) {
					mErrorDilaog.dismiss();
				}
			}
		};
		mErrorDilaog.setNeutralBtn(getString(R.string.button_ok), listener);
	}

	private void setupBookCategoryViews(){
		// Seeds an empty "All" category so that bookCategories.get(0) is valid before the first
		// data load.
		if(bookCategories == null){
			bookCategories = new ArrayList<Category>();
			bookCategories.add(new Category("All", new ArrayList<VibeDownloadItem>()));
		}

		// Others is created once and then reused by every rebuild.
		if(others == null)
			others = new Category("Others", new ArrayList<VibeDownloadItem>());

		tvBooksCategory = (TextView) findViewById(R.id.tvBooksCategory);
		tvCategoryDivider = (TextView) findViewById(R.id.tvCategoryDivider);
		tvCategoryLabel = (TextView) findViewById(R.id.tvCategoryLabel);
		swipeBookCategory  = (SwipeRefreshLayout) findViewById(R.id.swipeFolders);
		listBookCategory = (RecyclerView) findViewById(R.id.rvFolders);
		// The category adapter starts empty. setData fills it after a load.
		adapterBookCategoryList = new CategoryAdapter(new ArrayList<Category>(), this);
		listBookCategory.setAdapter(adapterBookCategoryList);
		listBookCategory.setLayoutManager(new LinearLayoutManager(this));

		// Tapping the label returns to the category list in mode 1. The grid goes back to the
		// "All" list and any sort is dropped.
		tvCategoryLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentCategory = null;
				tvBooksCategory.setText("");
				tvBooksCategory.setVisibility(View.GONE);
				tvCategoryDivider.setVisibility(View.GONE);
				swipeBookCategory.setVisibility(View.VISIBLE);
				if(bookCategories != null) {
					mVibeBookshelfAdapter.setBooks(bookCategories.get(0).getBookList());
					mVibeBookshelfAdapter.notifyDataSetChanged();
					adapterBookCategoryList.deleteFilter();
				}
				bookListMode = 1;
				etSearch.setHint(R.string.search_a_category);
				deleteSearch();
				tvRemoveSort.setVisibility(View.GONE);
			}
		});

		// A swipe on the category list clears the search and reruns the full refresh. onPost only
		// stops the swipe spinner.
		swipeBookCategory.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				deleteSearch();
				refreshShelfBooks(new RefreshBookTaskListener() {
					@Override
					public void onPre() {
					}

					@Override
					public void onPost(boolean result) {
						swipeBookCategory.setRefreshing(false);
					}
				});
				tvRemoveSort.setVisibility(View.GONE);
			}
		});

		// The screen starts in category mode. This line needs etSearch, which setupUpperMenuBar
		// has already assigned.
		bookListMode = 1;
		etSearch.setHint(R.string.search_a_category);
		tvRemoveSort = (TextView) findViewById(R.id.tvRemoveSort);
		// Removing a sort shows the unsorted "All" category in mode 2 and clears any category
		// filter and search text.
		tvRemoveSort.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tvRemoveSort.setVisibility(View.GONE);
				currentCategory = bookCategories.get(0);
				if(bookCategories != null) {
					tvBooksCategory.setText(currentCategory.getName());
					mVibeBookshelfAdapter.setBooks(currentCategory.getBookList());
					mVibeBookshelfAdapter.notifyDataSetChanged();
					adapterBookCategoryList.deleteFilter();
				}
				bookListMode = 2;
				etSearch.setHint(R.string.search_a_book);
				deleteSearch();
			}
		});
	}

	/**
	 * Called from setupViews, when mBooks is still empty on a fresh create, so the empty label
	 * shows until data arrives. The online branch also shows the register prompt only for unbound
	 * devices.
	 */
	private void setupShelfView() {
		tvNoImportedBook = (TextView) findViewById(R.id.bookshelf_no_data);
		gridView = (PullToRefreshGridView) findViewById(R.id.bookshelf_book_list);
		gridView.setOnRefreshListener(onGridPulled);

		Log.d(TAG, "--->> setupShelfView()::mBooks = " + mBooks.size());
		mVibeBookshelfAdapter = new VibeBookshelfAdapter(this, mBooks, new VibeLruCache(this, R.drawable.book_blank), mProgressHandler);
		gridView.setAdapter(mVibeBookshelfAdapter);

		if(isOfflineMode){
			if(mBooks.size() <= 0)
				tvNoImportedBook.setVisibility(View.VISIBLE);
			else{
				tvNoImportedBook.setVisibility(View.GONE);
			}
		} else {
			if (mBooks.size() <= 0)
				tvNoImportedBook.setVisibility(View.VISIBLE);
			else
				tvNoImportedBook.setVisibility(View.GONE);
			boolean binded = new VibeVSmartProfile(VibeBookshelfActivity.this).isDeviceBinded();
			findViewById(R.id.bookshelf_register).setVisibility(!binded ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * Finds any view or adapter that is still missing, then pushes mBooks into the grid. Unlike
	 * setupShelfView, it hides the empty label whether or not there are books.
	 */
	private void updateShelfView() {
		if(tvNoImportedBook == null)
			tvNoImportedBook = (TextView) findViewById(R.id.bookshelf_no_data);
		if(gridView == null) {
			gridView = (PullToRefreshGridView) findViewById(R.id.bookshelf_book_list);
			gridView.setOnRefreshListener(onGridPulled);
		}
		Log.d(TAG, "--->> setupShelfView()::mBooks = " + mBooks.size());
		if(mVibeBookshelfAdapter == null) {
			mVibeBookshelfAdapter = new VibeBookshelfAdapter(this, mBooks, new VibeLruCache(this, R.drawable.book_blank), mProgressHandler);
			gridView.setAdapter(mVibeBookshelfAdapter);
		}
		mVibeBookshelfAdapter.setBooks(mBooks);
		mVibeBookshelfAdapter.notifyDataSetChanged();

		if(isOfflineMode){
			tvNoImportedBook.setVisibility(View.GONE);
		} else {
			tvNoImportedBook.setVisibility(View.GONE);
			boolean binded = new VibeVSmartProfile(VibeBookshelfActivity.this).isDeviceBinded();
			findViewById(R.id.bookshelf_register).setVisibility(!binded ? View.VISIBLE : View.GONE);

		}

	}

	private void setupShortcuts() {

		VSmartShortcutsView vSmartShortcutsView = (VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts);

		if(isOfflineMode){
			vSmartShortcutsView.setVisibility(View.GONE);
		} else {
			// mShelfBookListWrapper is passed as it stands at setup time.
			vSmartShortcutsView.setup(this, mShelfBookListWrapper);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "===== RESULT_CODE : " + resultCode + " =====");
		Log.d(TAG, "===== REQUEST_CODE: " + requestCode + " =====");

		switch (requestCode) {
			// Returning from the file chooser puts the grid into its refreshing state, whatever
			// the result code.
			case VibeConstants.REQUEST_CODE_IMPORT: {
				Log.d(TAG, "===== REQUEST_CODE_IMPORT =====");
				gridView.setRefreshing();
				break;
			}
			case VibeConstants.PICK_FROM_CAMERA: {
				Log.d(TAG, "===== PICK_FROM_CAMERA =====");
				mVSmartProfileView.pickFromCamera();
				break;
			}
			// After cropping, the profile view shows its avatar update options with argument 0.
			case VibeConstants.CROP_FROM_CAMERA: {
				Log.d(TAG, "===== CROP_FROM_CAMERA =====");
				mVSmartProfileView.cropFromCamera(data);
				mVSmartProfileView.showAvatarUpdateOptions(0);
				break;
			}
			case VibeConstants.PICK_FROM_FILE: {
				Log.d(TAG, "===== PICK_FROM_FILE =====");
				mVSmartProfileView.pickFromFile(data);
				break;
			}
		}
	}

	/**
	 * Puts the grid into its refreshing state, the same call an import result makes.
	 */
	public void refreshShelf() {
		gridView.setRefreshing();
	}

	/**
	 * Cancelling only while the connectivity check is RUNNING stops that check before its
	 * onPostExecute, so no RefreshBooks starts from it. A RefreshBooks already started is not
	 * cancelled here.
	 */
	public void refreshShelfBooks(RefreshBookTaskListener listener){
		if(refreshShelfBooksTask != null){
			if(refreshShelfBooksTask.getStatus() == Status.RUNNING)
				refreshShelfBooksTask.cancel(true);
		}
		refreshShelfBooksTask = new TryRefreshBooks(listener);
		refreshShelfBooksTask.execute(this);
	}

	/**
	 * Skips the connectivity check and passes false, so RefreshBooks syncs only local files.
	 */
	private void syncShelfBooks(RefreshBookTaskListener listener){
		RefreshBooks tTask = new RefreshBooks(listener);
		tTask.execute(false);
	}

	/**
	 * Runs on the background thread. The server list is merged only when the device is bound and
	 * online. Local files are scanned and categories rebuilt in every case. Any exception sends
	 * message 1 to refreshHandler.
	 */
	private void setupBooks(boolean isOnline) {
		try {
			if(mProfilePreference == null)
				mProfilePreference = new VibeVSmartProfile(this);

			if (mProfilePreference.isDeviceBinded()) {
				if(isOnline) {
					setupServerBooks();
				}
			} else {
				Log.d(TAG, "--- device not binded");
			}

			syncLocalBooks();
			setupCategories();

		} catch (Exception e) {
			refreshHandler.sendEmptyMessage(1);
			Log.d(TAG, "***** ERROR on refreshShelf() *****");
			e.printStackTrace();
		}
	}

	/**
	 * Server rows for this user are deleted first, so only local rows remain to compare against.
	 * Each server book with no matching local book is then inserted as a new shelf row.
	 * mShelfBooks afterwards still lacks the new rows until syncLocalBooks reloads it.
	 */
	private void setupServerBooks() {
		Log.d("TEST", "Call SetupServerBooks");
		VibeVSmartProfile mPrefs = new VibeVSmartProfile(this);
		VSmartDownloadAPI api = new VSmartDownloadAPI(this, mPrefs);
		ArrayList<VibeServerBook> serverBooks = api.getBookList(); // fetch server books
		if (serverBooks != null) {
			Log.d(TAG, "***** server books: " + serverBooks.size());
			Log.d(TAG, "***** 1shelf books: " + mShelfBooks.size());
			VibeShelfBookDB.openDatabase();
			VibeShelfBookDB.deleteAllServerBooks(Integer.parseInt(mProfilePreference.getUserID()));

			mShelfBooks = VibeShelfBookDB.getAllShelfBooks(Integer.parseInt(mProfilePreference.getUserID())); // fetch shelf books

			Log.d(TAG, "***** 2shelf books: " + mShelfBooks.size());
			int serverDirCount = 0;
			for (int x = 0; x < serverBooks.size(); x++) {
				VibeServerBook sBook = serverBooks.get(x);
				boolean foundSimilar = false;
				for (VibeShelfBook lBook : mShelfBooks) {
					// A local PDF matches on the PDF form of the server file name or on the
					// formatted title. Other books can also match on UUID. For example, a server
					// book whose UUID equals a local EPUB's UUID is marked DOWNLOADED and not
					// inserted.
					if (lBook.isPDF()) { // handle PDF book
						if (sBook.getFileName(this, true).equalsIgnoreCase(lBook.getFileName())
								|| sBook.getFormattedTitle().equalsIgnoreCase(lBook.getFormattedTitle())) {
							foundSimilar = true;
							sBook.setStatus(VibeServerBook.Status.DOWNLOADED);
							break;
						}
					} else { // handle EPUB book
						if (sBook.getFileName(this, false).equalsIgnoreCase(lBook.getFileName()) ||
								sBook.getBookUUID().equalsIgnoreCase(lBook.getBookUUID()) ||
								sBook.getFormattedTitle().equalsIgnoreCase(lBook.getFormattedTitle())) {
							foundSimilar = true;
							sBook.setStatus(VibeServerBook.Status.DOWNLOADED);
							break;
						}
					}
				}

				if (!foundSimilar) {
					// The content-type flag is 1 when the server type is "pdf" in any case and 0
					// otherwise. The same flag picks the PDF form of the file name.
					VibeShelfBook newBook = new VibeShelfBook(
							sBook.getBookId(),
							sBook.getFileName(this, sBook.getContentType().equalsIgnoreCase("pdf")),
							sBook.getTitle(),
							sBook.getAuthor(),
							sBook.getPublisher(),
							sBook.getFileSize(),
							null,
							null,
							-1,
							-1,
							-1,
							-1,
							1,
							(sBook.getContentType().equalsIgnoreCase("pdf") ? 1 : 0),
							sBook.getBookUUID(),
							sBook.getSKU(),
							sBook.getRevision(),
							sBook.getCover(),
							0,
							"",
							0
					);
					VibeShelfBookDB.insertShelfBook(this, newBook, Integer.parseInt(mProfilePreference.getUserID()));
					serverDirCount++;
				}
			}
			VibeShelfBookDB.closeDatabase();

			Log.d("TEST", "USer Name "+mProfilePreference.getUName());
			Log.d("TEST", "USer ID "+mProfilePreference.getUserID());
			Log.d("TEST", "Shelf Books "+mShelfBooks.size());
			Log.d(TAG, "***** added books: " + serverDirCount);
		} else {
			// A null list from the API leaves the shelf untouched and shows an error toast.
			VibeGUIUtility.showToast(this, getString(R.string.error_fetching_server_books));
		}

	}

	/**
	 * Scans the shared reader directory, then the user's hidden subfolder "/.<user name>/", then
	 * lets updateDatabase reconcile both. Finally it reloads mShelfBooks for this user.
	 */
	private void syncLocalBooks() {
		// Sync books from local storage
		VibeShelfBookDB.openDatabase();
		VibeFileManager.syncFilesToDatabase(this, VibeConstants.VIBE_READER_DIRECTORY, false, 0);
		Log.d(TAG, "---------- sync user's directory ---------");
		VibeFileManager.syncUserFilesToDatabase(this, VibeConstants.VIBE_READER_DIRECTORY + "/." + mProfilePreference.getUName() + "/", false);
		VibeFileManager.updateDatabase(this, VibeConstants.VIBE_READER_DIRECTORY, VibeConstants.VIBE_READER_DIRECTORY + "/." + mProfilePreference.getUName() + "/");
		mShelfBooks = VibeShelfBookDB.getAllShelfBooks(Integer.parseInt(mProfilePreference.getUserID())); // fetch shelf books
		VibeShelfBookDB.closeDatabase();
	}

	/**
	 * Runs on the background thread and rebuilds mBooks and bookCategories from mShelfBooks. A
	 * title with text after a "]" is filed under the text before it, with "[" removed. For
	 * example, "[Math] Algebra" splits into "[Math" and " Algebra" and goes to Math.
	 */
	private void setupCategories(){
		mBooks = new ArrayList<VibeDownloadItem>();

		bookCategories.clear();
		bookCategories.add(new Category("All", new ArrayList<VibeDownloadItem>()));

		others.getBookList().clear();


		for (VibeShelfBook book : mShelfBooks) {
			VibeDownloadItem item = new VibeDownloadItem(book);
			mBooks.add(item);

			Log.d("ROMMER", "TITLE: " + book.getTitle());
			// a title of the form "[Category] Name" puts the book into that category
			String[] temps = book.getTitle().split("\\]");
			Log.d("ROMMER", Arrays.toString(temps));

			// A title with no "]", or with nothing after it, goes to Others. For example, "[Math]"
			// splits into the single piece "[Math", since split drops trailing empty strings.
			if(temps.length > 1){
				String category = temps[0].replace("[", "");
				int foundIndex = -1;

				// Categories are matched case-insensitively, so "[math]" and "[Math]" share one
				// category. The first spelling seen names it.
				for (int i = 0; i < bookCategories.size(); i++) {
					if(bookCategories.get(i).getName().equalsIgnoreCase(category)){
						foundIndex = i;
						break;
					}
				}

				if (foundIndex == -1) {
					ArrayList<VibeDownloadItem> downloads = new ArrayList<VibeDownloadItem>();
					downloads.add(item);
					bookCategories.add(new Category(category, downloads));
				} else {
					if(bookCategories.get(foundIndex).getBookList() == null) {
						bookCategories.get(foundIndex).setBookList(new ArrayList<VibeDownloadItem>());
					}
					bookCategories.get(foundIndex).getBookList().add(item);
				}
			} else {
				others.getBookList().add(item);
			}

			// Every book also goes into "All", whichever branch filed it.
			bookCategories.get(0).getBookList().add(item);

		}

		// Others is appended last, after every titled category, even when it is empty.
		bookCategories.add(others);
	}

	/**
	 * Runs on the UI thread from InitialSetup and RefreshBooks. It hands bookCategories to the
	 * category adapter, updates the empty label and register prompt, and shows all books in the
	 * grid.
	 */
	private void setDataToAdapters(){
		adapterBookCategoryList.setData(bookCategories);

		if(isOfflineMode){
			if(mBooks.size() <= 0)
				tvNoImportedBook.setVisibility(View.VISIBLE);
			else{
				tvNoImportedBook.setVisibility(View.GONE);
			}
		} else {
			if(mBooks.size() <= 0)
				tvNoImportedBook.setVisibility(View.VISIBLE);
			else
				tvNoImportedBook.setVisibility(View.GONE);

			boolean binded = new VibeVSmartProfile(VibeBookshelfActivity.this).isDeviceBinded();
			findViewById(R.id.bookshelf_register).setVisibility(!binded ? View.VISIBLE : View.GONE);

		}
		mVibeBookshelfAdapter.setBooks(mBooks);
		mVibeBookshelfAdapter.notifyDataSetChanged();

		if(gridView != null){
			gridView.onRefreshComplete();
		}

		// Stops the swipe spinner here as well, so callers do not have to stop it themselves.
		swipeBookCategory.setRefreshing(false);

	}

	/**
	 * Does the whole refresh inline on the calling thread and also updates views, so it belongs on
	 * the UI thread. While a download is busy, it only ends the pull indicator and returns.
	 */
	public void refreshShelf(boolean isOnline) {
		Log.d(TAG, "workerIsBusy : " + workerIsBusy);
		Log.d(TAG, "workerIsBusy : " + workerIsBusy);
		Log.d(TAG, "workerIsBusy : " + workerIsBusy);

		if (workerIsBusy) {
			gridView.onRefreshComplete();
			return;
		}

		try {
			if(mProfilePreference == null)
				mProfilePreference = new VibeVSmartProfile(this);


			if (mProfilePreference.isDeviceBinded()) {
				Log.d(TAG, "---------- setupVSmartServerBooks ---------");
				// The server merge needs a bound device, a live connection and an online session.
				if (isOnline) {
					if(!isOfflineMode)
						setupVSmartServerBooks();
				}
			} else {
				Log.d(TAG, "---------- setupVSmartServerBooks: FALSE ---------");
				Log.d(TAG, "--- device not binded");
			}

			VibeReaderDB.openDatabase();
			Log.d(TAG, "---------- sync vibereader directory ---------");
			VibeFileManager.syncFilesToDatabase(this, VibeConstants.VIBE_READER_DIRECTORY, false, 0);
			Log.d(TAG, "---------- sync user's directory ---------");
			VibeFileManager.syncUserFilesToDatabase(this, VibeConstants.VIBE_READER_DIRECTORY + "/." + mProfilePreference.getUName() + "/", false);
			VibeFileManager.updateDatabase(this, VibeConstants.VIBE_READER_DIRECTORY, VibeConstants.VIBE_READER_DIRECTORY + "/." + mProfilePreference.getUName() + "/");
			mShelfBooks = VibeShelfBookDB.getAllShelfBooks(Integer.parseInt(mProfilePreference.getUserID())); // fetch shelf books
			Log.d("TEST", "USer Name "+mProfilePreference.getUName());
			Log.d("TEST", "USer ID "+mProfilePreference.getUserID());
			Log.d("TEST", "Shelf Books "+mShelfBooks.size());

			mBooks = new ArrayList<VibeDownloadItem>();

			// This rebuild follows the same "[Category] Title" rules as setupCategories.
			bookCategories.clear();
			bookCategories.add(new Category("All", new ArrayList<VibeDownloadItem>()));

			others.getBookList().clear();

			for (VibeShelfBook book : mShelfBooks) {
				VibeDownloadItem item = new VibeDownloadItem(book);
				mBooks.add(item);

				Log.d("ROMMER", "TITLE: " + book.getTitle());
				String[] temps = book.getTitle().split("\\]");
				Log.d("ROMMER", Arrays.toString(temps));

				if (temps.length > 1) {
					String category = temps[0].replace("[", "");
					int foundIndex = -1;

					for (int i = 0; i < bookCategories.size(); i++) {
						if (bookCategories.get(i).getName().equalsIgnoreCase(category)) {
							foundIndex = i;
							break;
						}
					}

					if (foundIndex == -1) {
						ArrayList<VibeDownloadItem> downloads = new ArrayList<VibeDownloadItem>();
						downloads.add(item);
						bookCategories.add(new Category(category, downloads));
					} else {
						if (bookCategories.get(foundIndex).getBookList() == null) {
							bookCategories.get(foundIndex).setBookList(new ArrayList<VibeDownloadItem>());
						}
						bookCategories.get(foundIndex).getBookList().add(item);
					}
				} else {
					others.getBookList().add(item);
				}

				bookCategories.get(0).getBookList().add(item);
			}

			bookCategories.add(others);
            // The category adapter receives the list right after the rebuild. The loop below only
            // logs each category's size.
            adapterBookCategoryList.setData(bookCategories);
            for(Category c : bookCategories){
                Log.d("ROMMER", "Category: " + c.getName());
                Log.d("ROMMER", "BookList size: " + c.getBookList().size());
            }

            Log.d("ROMMER", "Others: " + others.getBookList().size());


			VibeReaderDB.closeDatabase();

			if(isOfflineMode){
				if(mBooks.size() <= 0)
					tvNoImportedBook.setVisibility(View.VISIBLE);
				else{
					tvNoImportedBook.setVisibility(View.GONE);
				}
			} else {
				if(mBooks.size() <= 0)
					tvNoImportedBook.setVisibility(View.VISIBLE);
				else
					tvNoImportedBook.setVisibility(View.GONE);

				boolean binded = new VibeVSmartProfile(VibeBookshelfActivity.this).isDeviceBinded();
				findViewById(R.id.bookshelf_register).setVisibility(!binded ? View.VISIBLE : View.GONE);

			}



            mVibeBookshelfAdapter.setBooks(mBooks);
            mVibeBookshelfAdapter.notifyDataSetChanged();

            gridView.onRefreshComplete();

            swipeBookCategory.setRefreshing(false);

        } catch (Exception e) {
            refreshHandler.sendEmptyMessage(1);
            Log.d(TAG, "***** ERROR on refreshShelf() *****");
            e.printStackTrace();
        }
    }

	/**
	 * Lets other classes toggle the empty-shelf label directly.
	 */
	public void setBookShelfEmpty(boolean isEmpty) {
		if (isEmpty)
			tvNoImportedBook.setVisibility(View.VISIBLE);
		else
			tvNoImportedBook.setVisibility(View.GONE);
	}

	/**
	 * Does the same merge as setupServerBooks. Here the database is closed after reading the shelf
	 * and is reopened and closed around each insert.
	 */
	private void setupVSmartServerBooks() {
		VibeVSmartProfile mPrefs = new VibeVSmartProfile(this);
		VSmartDownloadAPI api = new VSmartDownloadAPI(this, mPrefs);
		ArrayList<VibeServerBook> serverBooks = api.getBookList(); // fetch server books
		if (serverBooks != null) {
			Log.d(TAG, "***** server books: " + serverBooks.size());
			Log.d(TAG, "***** 1shelf books: " + mShelfBooks.size());
			VibeShelfBookDB.openDatabase();
			VibeShelfBookDB.deleteAllServerBooks(Integer.parseInt(mProfilePreference.getUserID()));

			mShelfBooks = VibeShelfBookDB.getAllShelfBooks(Integer.parseInt(mProfilePreference.getUserID())); // fetch shelf books
			VibeShelfBookDB.closeDatabase();
			Log.d(TAG, "***** 2shelf books: " + mShelfBooks.size());
			int serverDirCount = 0;
			for (int x = 0; x < serverBooks.size(); x++) {
				VibeServerBook sBook = serverBooks.get(x);
				boolean foundSimilar = false;
				for (VibeShelfBook lBook : mShelfBooks) {
					if (lBook.isPDF()) { // handle PDF book
						if (sBook.getFileName(this, true).equalsIgnoreCase(lBook.getFileName())
								|| sBook.getFormattedTitle().equalsIgnoreCase(lBook.getFormattedTitle())) {
							foundSimilar = true;
							sBook.setStatus(VibeServerBook.Status.DOWNLOADED);
							break;
						}
					} else { // handle EPUB book
						if (sBook.getFileName(this, false).equalsIgnoreCase(lBook.getFileName()) ||
								sBook.getBookUUID().equalsIgnoreCase(lBook.getBookUUID()) ||
								sBook.getFormattedTitle().equalsIgnoreCase(lBook.getFormattedTitle())) {
							foundSimilar = true;
							sBook.setStatus(VibeServerBook.Status.DOWNLOADED);
							break;
						}
					}
				}

				if (!foundSimilar) {
					VibeShelfBook newBook = new VibeShelfBook(
							sBook.getBookId(),
							sBook.getFileName(this, sBook.getContentType().equalsIgnoreCase("pdf")),
							sBook.getTitle(),
							sBook.getAuthor(),
							sBook.getPublisher(),
							sBook.getFileSize(),
							null,
							null,
							-1,
							-1,
							-1,
							-1,
							1,
							(sBook.getContentType().equalsIgnoreCase("pdf") ? 1 : 0),
							sBook.getBookUUID(),
							sBook.getSKU(),
							sBook.getRevision(),
							sBook.getCover(),
							0,
							"",
							0
					);
					VibeShelfBookDB.openDatabase();
					VibeShelfBookDB.insertShelfBook(this, newBook, Integer.parseInt(mProfilePreference.getUserID()));
					VibeShelfBookDB.closeDatabase();
					serverDirCount++;
				}
			}

			Log.d(TAG, "***** added books: " + serverDirCount);
		} else {
			VibeGUIUtility.showToast(this, getString(R.string.error_fetching_server_books));
		}


	}

	/**
	 * Offline sessions go back to the login screen. Online sessions log the exit and go home.
	 * Active downloads first require confirmation.
	 */
	@Override
	public void onBackPressed() {
		if(isOfflineMode) {
			Intent intent = new Intent(this, VibeLoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			finish();
		} else {
            if (downloadCounter > 0) {
                /* show confirmation dialog */
                downloadConfirmationDialog(new ExitListener() {
                    @Override
                    public void exit() {
                        // TryLogTask posts the exit log only if its connectivity check succeeds.
                        // Navigation does not wait for it.
                        new TryLogTask().execute(VibeBookshelfActivity.this);
                        Intent intent = new Intent(VibeBookshelfActivity.this, VSmartHomeActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        finish();
                    }
                });
            } else {
                new TryLogTask().execute(this);
                Intent intent = new Intent(this, VSmartHomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
		}
	}

	/**
	 * Callback that runs the actual exit after the user confirms in downloadConfirmationDialog.
	 */
	private interface ExitListener {
		public void exit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runtime storage permission is checked on Android 6 and later, on every resume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {

				// Should we show an explanation?
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

					// The rationale dialog can only go to settings or close the activity. The
					// return skips starting the notification socket.
					final VibeDialog dialog = new VibeDialog(this);
					dialog.setCancelable(false);
					dialog.setTitleText(getString(R.string.set_permissions));
					dialog.setMessageText(getString(R.string.set_permissions_message_storage));
					dialog.setNegativeBtn(getString(R.string.goto_settings), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setAction(
									Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							startActivity(intent);
						}
					});
					dialog.setPositiveBtn(getString(R.string.btn_cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							finish();
						}
					});
					dialog.show();
					return;

				} else {

					// No explanation needed, we can request the permission.
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							VibeConstants.WRITE_STORAGE);
				}
			}
		}

		if(notifSocketHandler != null){
			notifSocketHandler.startSocket();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case VibeConstants.WRITE_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length <= 0
						|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {

					final VibeDialog dialog = new VibeDialog(this);
					dialog.setTitleText(getString(R.string.set_permissions));
					dialog.setCancelable(false);
					dialog.setMessageText(getString(R.string.set_permissions_message_storage));
					dialog.setNegativeBtn(getString(R.string.goto_settings), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setAction(
									Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							startActivity(intent);
						}
					});
					dialog.setPositiveBtn(getString(R.string.btn_cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							finish();
						}
					});
					dialog.show();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The socket is disconnected on pause and started again in onResume.
		if(!isOfflineMode){
			if (notifSocketHandler != null) {
				notifSocketHandler.disconnect();
			}
		}

		// refreshBookTask is cancelled only while its status is RUNNING.
		if (refreshBookTask != null)
			if (refreshBookTask.getStatus() == Status.RUNNING)
				refreshBookTask.cancel(true);

	}

	@Override
	protected void onStop() {
		// Any exception here is only logged, so super.onStop still runs.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
			((VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts)).unregisterNotifHandler();
		} catch (Exception e) {
			Log.d(TAG, "***** ERROR @ VibeBookshelfActivity.onStop() *****");
		}
		super.onStop();
	}

	/**
	 * Checks the connection, then posts a "left module" activity log with the ids taken from the
	 * launching intent.
	 */
	private class TryLogTask extends CheckConnectionTask {
		private TryLogTask() {
		}

		@Override
		protected void onPostExecute(Boolean connectionIsAlive) {
			super.onPostExecute(connectionIsAlive);
			if (connectionIsAlive) {
				VibeVSmartAPI userLogAPI = new VibeVSmartAPI(VibeBookshelfActivity.this);
				userLogAPI.postLogActivities(userId, module_id,
						"Left Textbook module via Android Device");
			}
		}
	}

	/**
	 * Shows the loading dialog, runs setupData off the UI thread, then fills the adapters.
	 * Notifications start only after the data load, and only online.
	 */
	private class InitialSetup extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... str) {
			return setupData();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			setDataToAdapters();
			hideLoadingDialog();
			if(!isOfflineMode) {
				startNotificationService();
			}
		}
	}

	/**
	 * onPre runs on the UI thread before the background work. onPost runs after setDataToAdapters
	 * has filled the adapters.
	 */
	interface RefreshBookTaskListener {
		void onPre();
		void onPost(boolean result);
	}

	/**
	 * Executed with one Boolean that says whether the server list may be fetched. doInBackground
	 * returns false if anything throws, but onPostExecute still pushes whatever data exists into
	 * the adapters.
	 */
	private class RefreshBooks extends AsyncTask<Boolean, Integer, Boolean> {

		RefreshBookTaskListener listener = null;

		public RefreshBooks(RefreshBookTaskListener listener){
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(listener!=null) listener.onPre();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			setDataToAdapters();
			if(listener!=null) listener.onPost(result);
		}

		@Override
		protected Boolean doInBackground(Boolean... hasConnection) {

			try {
				if(mProfilePreference == null)
					mProfilePreference = new VibeVSmartProfile(VibeBookshelfActivity.this);

				if (mProfilePreference.isDeviceBinded() && !isOfflineMode) {
					Log.d(TAG, "---------- setupVSmartServerBooks ---------");
					// hasConnection[0] is read only for a bound online session. An empty argument
					// array there throws and is caught, so the task returns false.
					if (hasConnection[0]) {
						setupServerBooks();
					}
				} else {
					Log.d(TAG, "---------- setupVSmartServerBooks: FALSE ---------");
					Log.d(TAG, "--- device not binded");
				}

				syncLocalBooks();
				setupCategories();

			} catch (Exception e) {
				Log.d(TAG, "***** ERROR on refreshShelf() *****");
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}

	/**
	 * Connectivity check whose result is passed into a new RefreshBooks that carries the same
	 * listener.
	 */
	private class TryRefreshBooks extends CheckConnectionTask {

		RefreshBookTaskListener listener = null;

		TryRefreshBooks(RefreshBookTaskListener listener){
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Boolean hasConnection) {
			super.onPostExecute(hasConnection);

			RefreshBooks tTask = new RefreshBooks(listener);
			tTask.execute(hasConnection);
		}
	}

	/**
	 * Connectivity check that starts a RefreshBooksTask with the result.
	 */
	private class TryRefreshBooksTask extends CheckConnectionTask {

		TryRefreshBooksTask(){ }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Boolean hasConnection) {
			super.onPostExecute(hasConnection);

			RefreshBooksTask tTask = new RefreshBooksTask();
			tTask.execute(hasConnection);
		}
	}

	/**
	 * Refreshes the shelf in doInBackground, including handing the categories to the adapter.
	 * onPostExecute then shows the "All" category in mode 2 and ends the spinner, dialog and pull
	 * indicator.
	 */
	private class RefreshBooksTask extends AsyncTask<Boolean, Integer, Boolean> {

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if(isOfflineMode){
				if(mBooks.size() <= 0)
					tvNoImportedBook.setVisibility(View.VISIBLE);
				else
					tvNoImportedBook.setVisibility(View.GONE);
			} else {
				if(mBooks.size() <= 0)
					tvNoImportedBook.setVisibility(View.VISIBLE);
				else
					tvNoImportedBook.setVisibility(View.GONE);

				boolean binded = new VibeVSmartProfile(VibeBookshelfActivity.this).isDeviceBinded();
				findViewById(R.id.bookshelf_register).setVisibility(!binded ? View.VISIBLE : View.GONE);

			}

			currentCategory = bookCategories.get(0);
			tvCategoryDivider.setVisibility(View.VISIBLE);
			tvBooksCategory.setVisibility(View.VISIBLE);
			swipeBookCategory.setVisibility(View.GONE);
			tvBooksCategory.setText(currentCategory.getName());
			mVibeBookshelfAdapter.setBooks(currentCategory.getBookList());
			mVibeBookshelfAdapter.notifyDataSetChanged();
			bookListMode = 2;
			etSearch.setHint(R.string.search_a_book);
			deleteSearch();

			swipeBookCategory.setRefreshing(false);
			hideLoadingDialog();
			// onRefreshComplete runs in both branches, and only while the grid is still
			// refreshing.
			if (gridView != null && gridView.isRefreshing()) {
				if(result){
					gridView.onRefreshComplete();
				}else {
					gridView.onRefreshComplete();
				}
			}

		}

		@Override
		protected Boolean doInBackground(Boolean... hasConnection) {

			try {
				if(mProfilePreference == null)
					mProfilePreference = new VibeVSmartProfile(VibeBookshelfActivity.this);

				// The server merge here uses setupVSmartServerBooks, which opens the database for
				// each insert.
				if (mProfilePreference.isDeviceBinded() && !isOfflineMode) {
					Log.d(TAG, "---------- setupVSmartServerBooks ---------");
					if (hasConnection[0]) {
						setupVSmartServerBooks();
					}
				} else {
					Log.d(TAG, "---------- setupVSmartServerBooks: FALSE ---------");
					Log.d(TAG, "--- device not binded");
				}

				VibeReaderDB.openDatabase();
				Log.d(TAG, "---------- sync vibereader directory ---------");
				VibeFileManager.syncFilesToDatabase(VibeBookshelfActivity.this, VibeConstants.VIBE_READER_DIRECTORY, false, 0);
				Log.d(TAG, "---------- sync user's directory ---------");
				VibeFileManager.syncUserFilesToDatabase(VibeBookshelfActivity.this, VibeConstants.VIBE_READER_DIRECTORY + "/." + mProfilePreference.getUName() + "/", false);
				VibeFileManager.updateDatabase(VibeBookshelfActivity.this, VibeConstants.VIBE_READER_DIRECTORY, VibeConstants.VIBE_READER_DIRECTORY + "/." + mProfilePreference.getUName() + "/");
				mShelfBooks = VibeShelfBookDB.getAllShelfBooks(Integer.parseInt(mProfilePreference.getUserID())); // fetch shelf books
				Log.d("TEST", "ShelfBooks: "+mShelfBooks.size());

				mBooks = new ArrayList<VibeDownloadItem>();

	    		bookCategories.clear();
	    		bookCategories.add(new Category("All", new ArrayList<VibeDownloadItem>()));

	    		others.getBookList().clear();


	    		for (VibeShelfBook book : mShelfBooks) {
                    VibeDownloadItem item = new VibeDownloadItem(book);
                    mBooks.add(item);

	    			Log.d("ROMMER", "TITLE: " + book.getTitle());
                    String[] temps = book.getTitle().split("\\]");
                    Log.d("ROMMER", Arrays.toString(temps));

	    			if(temps.length > 1){
	    				String category = temps[0].replace("[", "");
	    				int foundIndex = -1;

	    				for (int i = 0; i < bookCategories.size(); i++) {
	    					if(bookCategories.get(i).getName().equalsIgnoreCase(category)){
	    						foundIndex = i;
	    						break;
	    					}
	    				}

	    				if (foundIndex == -1) {
	    					ArrayList<VibeDownloadItem> downloads = new ArrayList<VibeDownloadItem>();
	    					downloads.add(item);
	    					bookCategories.add(new Category(category, downloads));
	    				} else {
	    					if(bookCategories.get(foundIndex).getBookList() == null) {
	    						bookCategories.get(foundIndex).setBookList(new ArrayList<VibeDownloadItem>());
	    					}
	    					bookCategories.get(foundIndex).getBookList().add(item);
	    				}
	    			} else {
	    				others.getBookList().add(item);
	    			}

	    			bookCategories.get(0).getBookList().add(item);
	    		}

	    		bookCategories.add(others);
	    		adapterBookCategoryList.setData(bookCategories);
				VibeReaderDB.closeDatabase();

			} catch (Exception e) {
				Log.d(TAG, "***** ERROR on refreshShelf() *****");
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}

	/**
	 * Runs on the background thread. A reported version of 0 is stored as server version 1, while
	 * any other value, for example 3, is stored as is. A failure keeps the previous setting and
	 * shows a download-failed toast.
	 */
	private void getDRMVersion() {
		int version;
		VSmartDownloadAPI vs = new VSmartDownloadAPI(this, mProfilePreference);
		try {
			version = vs.getDRMVersion();
			Log.d(TAG, "***** preparing... " + version);
			if (version == 0) {
				Log.d(TAG, "*****  DRM Version Not Found ");
				mProfilePreference.setServerVersion(1);
			} else {
				Log.d(TAG, "***** DRM Version from Server " + version);
				mProfilePreference.setServerVersion(version);
			}
		} catch (Exception e) {
			Log.d(TAG, "***** Error in getDRMVersion thread *****");
			e.printStackTrace();
			VibeGUIUtility.showToast(this, getString(R.string.status_download_failed));
		}
	}

	/**
	 * Callbacks arrive in this order: the response is saved into the notification database, then
	 * onAfterExecute broadcasts what is stored.
	 */
	@Override
	public void onHttpClientResponse(int requestCode, JSONObject json) {
		switch (requestCode) {
			case VibeVSmartAPI.GET_NOTIFICATIONS:
				dbNotif.saveNotification(getApplicationContext(), json, false);
                break;
		}
	}

	@Override
	public void onHttpClientErrorException(int requestCode, Exception e) {
		Log.d(TAG, String.valueOf(e.getMessage()));
		ToastHandler.ShowToast(this, e.getMessage());
	}

	@Override
	public void onAfterExecute(int requestCode) {
		switch (requestCode) {
			case VibeVSmartAPI.GET_NOTIFICATIONS:
				broadcastNotification();
				break;
		}
	}

	@Override
	public void onBeforeExecute(int requestCode) {

	}

	/**
	 * Reads the stored notifications for the numeric user id, sets the launcher badge to the
	 * unseen count, then broadcasts both. An empty id is only logged. A non-numeric id returns
	 * without doing anything.
	 */
	@Override
	public void broadcastNotification() {
		if (!mProfilePreference.getUserID().equalsIgnoreCase("")) {
			int profileId = 0;
			try {
				profileId = Integer.parseInt(mProfilePreference.getUserID());
			} catch (NumberFormatException n) {
				return;
			}

			ArrayList<Notification> notifArray = dbNotif.getNotification(profileId);
			setBadge(getApplicationContext(), mProfilePreference.getUnseenNotificationCount());

			publishResults(notifArray, mProfilePreference.getUnseenNotificationCount());
		} else {
			Log.d(TAG, "***** NOTIFICATION PREFERENCES is NULL ******");
		}
	}

	/**
	 * Sends the badge-count broadcast that some launchers listen for. Nothing is sent when this
	 * package has no launcher activity.
	 */
	private void setBadge(Context context, int count) {
		String launcherClassName = getLauncherClassName(context);
		if (launcherClassName == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcherClassName);
		context.sendBroadcast(intent);
	}
	/**
	 * Returns the first launcher activity that belongs to this package, or null if there is none.
	 */
	private String getLauncherClassName(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);for (ResolveInfo resolveInfo : resolveInfos) {
			String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
			if (pkgName.equalsIgnoreCase(context.getPackageName())) {
				return resolveInfo.activityInfo.name;
			}
		}
		return null;
	}

	/**
	 * Broadcast to this app's own package carrying the unseen count and the notification list.
	 */
	private void publishResults(ArrayList<Notification> notifArray, int unseenNotification) {
		Intent intent = new Intent("org.velvalio.vsmart");
		intent.setPackage(getPackageName());
		intent.putExtra("notif_count", unseenNotification);
		intent.putParcelableArrayListExtra("notif_list", notifArray);
		sendBroadcast(intent);
	}

	/**
	 * Single-button message dialog. The neutral button dismisses it.
	 */
	private void showMessageDialog(String title, String message) {
		final VibeDialog dialog = new VibeDialog(this);
		dialog.setTitleText(title);
		dialog.setMessageText(message);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.dialog_btn_neutral) {
					dialog.dismiss();
				}
			}
		};
		dialog.setNeutralBtn(getString(R.string.button_dismiss), listener);
		dialog.show();
	}

	/**
	 * Reuses an existing dialog without changing its text. Calling it while the syncing dialog is
	 * up still shows "syncing". hideLoadingDialog clears the field, so the next call builds a
	 * fresh dialog. Any exception from show is printed and ignored.
	 */
	private void showLoadingDialog() {
		if (mProgDialog == null) {
			View v = this.getLayoutInflater().inflate(R.layout.progress_dialog, null);
			mProgDialog = new Dialog(this);
			mProgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			mProgDialog.setContentView(v);
			TextView tv = (TextView) mProgDialog.findViewById(R.id.dialog_message);
			tv.setText(this.getResources().getString(R.string.status_loading));
			mProgDialog.setCancelable(false);
		}
		try {
			mProgDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same as showLoadingDialog but with the syncing text. This text applies only when no dialog
	 * is currently held.
	 */
	private void showSyncingDialog() {
		if (mProgDialog == null) {
			View v = this.getLayoutInflater().inflate(R.layout.progress_dialog, null);
			mProgDialog = new Dialog(this);
			mProgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			mProgDialog.setContentView(v);
			TextView tv = (TextView) mProgDialog.findViewById(R.id.dialog_message);
			tv.setText(this.getResources().getString(R.string.status_syncing));
			mProgDialog.setCancelable(false);
		}
		try {
			mProgDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Safe to call when nothing is showing. Clearing the field forces the next show call to
	 * rebuild the dialog.
	 */
	private void hideLoadingDialog() {
		if (mProgDialog != null) {
			mProgDialog.dismiss();
			mProgDialog = null;
		}
	}
	/**
	 * The negative button only closes the dialog. The positive button closes it and then runs
	 * listener.exit.
	 */
	private void downloadConfirmationDialog(final ExitListener listener) {
		final VibeDialog mDialog = new VibeDialog(this);
		mDialog.setCancelable(false);
		mDialog.setTitleText("Warning"); // TODO: use resources!
		mDialog.setMessageText("You are currently downloading " + downloadCounter +
				                       " books. Exiting might cause problems to the download. Do you still wish to continue?"); // TODO: use resources!
		View.OnClickListener cancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		};
		mDialog.setNegativeBtn(getString(R.string.btn_cancel), cancelListener);
		View.OnClickListener positiveListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if (listener != null)
					listener.exit();
			}
		};
		mDialog.setPositiveBtn("Yes", positiveListener); // TODO: use resources!
		mDialog.show();
	}

	/**
	 * setText("") fires the search watcher, which resets the filter of whichever adapter the
	 * current bookListMode selects. Callers therefore set the mode before calling this.
	 */
	public void deleteSearch() {
		etSearch.setText("");
		ivDeleteSearch.setVisibility(View.GONE);
		ivSearchIcon.setImageResource(R.drawable.ic_search_gray);
	}

	/**
	 * Shows the last category, which is Others after a rebuild, in mode 2.
	 */
	public void goToUnknownCategory() {
		currentCategory = bookCategories.get(bookCategories.size()-1);
		tvCategoryDivider.setVisibility(View.VISIBLE);
		tvBooksCategory.setVisibility(View.VISIBLE);
		swipeBookCategory.setVisibility(View.GONE);
		tvBooksCategory.setText(currentCategory.getName());
		mVibeBookshelfAdapter.setBooks(currentCategory.getBookList());
		etSearch.setHint(R.string.search_a_book);
		bookListMode = 2;
	}

    /**
     * Posts to the UI thread, so any thread may call it. The counter and its label change only on
     * the UI thread.
     */
    public void incrementDownload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ++downloadCounter;
                if (tvDownloadCounter != null) {
                    tvDownloadCounter.setVisibility(View.VISIBLE);
                    tvDownloadCounter.setText("Downloading " + downloadCounter + " items...");
                }
            }
        });
    }

    /**
     * The label hides once the count reaches zero or lower. Otherwise it shows the new count.
     */
    public void decrementDownload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                --downloadCounter;
                if (tvDownloadCounter != null) {
                    if (downloadCounter <= 0) {
                        tvDownloadCounter.setVisibility(View.GONE);
                    } else {
                        tvDownloadCounter.setVisibility(View.VISIBLE);
                        tvDownloadCounter.setText("Downloading " + downloadCounter + " items...");
                    }
                }
            }
        });
    }

	/**
	 * Shows the "All" category, index 0, in the grid.
	 */
	public void goToAllCategory() {
		currentCategory = bookCategories.get(0);
		tvCategoryDivider.setVisibility(View.VISIBLE);
		tvBooksCategory.setVisibility(View.VISIBLE);
		swipeBookCategory.setVisibility(View.GONE);
		tvBooksCategory.setText(currentCategory.getName());
		mVibeBookshelfAdapter.setBooks(currentCategory.getBookList());
	}

	/**
	 * Receives the download service's bundles from the broadcast receiver. Status 1 is progress, 2
	 * is failure and 3 is completion. Any exception is logged and the message dropped.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
            try {
                Bundle b = msg.getData();
                int action = b.getInt("status");
				int position = b.getInt("index");
                // Progress arrives as a float and is truncated, for example 42.9 becomes 42.
                int fileProgress = (int) b.getFloat("progress");
                String eCode = b.getString("error_code");
                String eMsg = b.getString("error_message");
                String filename = b.getString("filename");
                String title = b.getString("title");

                Log.d("TEST", "ProgressHandler filename" + filename);
                Log.d("TEST", "ProgressHandler title" + title);

                // An empty mBooks, as before the first load finishes, is rebuilt from the database
                // so the update has items to match.
                if(mBooks == null || mBooks.size() <= 0) {
					mShelfBooks = VibeShelfBookDB.getAllShelfBooks(Integer.parseInt(mProfilePreference.getUserID()));
					mBooks = new ArrayList<VibeDownloadItem>();
					filteredBooks = new ArrayList<VibeDownloadItem>();
					for (VibeShelfBook book : mShelfBooks) {
						mBooks.add(new VibeDownloadItem(book));
					}
				}

                int booksDownloading;

                switch (action) {
					case 1: { // handle download progress percentage
						Log.d("TEST", "DOWNLOAD UPDATE " + fileProgress);
						// Marks the handler busy, so refreshShelf(boolean) returns early while
						// downloads report progress.
						workerIsBusy = true; // set Handler to busy
						mVibeBookshelfAdapter.updateDownloadItem(filename, title, pastProgVal, fileProgress);
						break;
					}
					case 2: { // handle failure
						Log.d(TAG, "********** ERROR @ DownloadCoverTask **********");

						/* update download item (failed) */
						mVibeBookshelfAdapter.updateDownloadItemFailed(title, eCode, eMsg);

						if (eMsg != null) {
							showErrorDialog("Download Failed", eCode, eMsg); // TODO: use resources!
						}

						workerIsBusy = false; // set Handler to idle
						break;
					}
					case 3: { // handle completion
						// Completion lowers the visible download count before the database work.
						decrementDownload();

						VibeShelfBook shelfBook = mVibeBookshelfAdapter.getBookData(title);
						// The pass key is copied from the adapter's item at the index the service
						// reported.
						shelfBook.setPassKey(mVibeBookshelfAdapter.getBooks().get(position).getShelfBook().getPassKey());

						Log.d(TAG, "----> book getTitle: " + shelfBook.getTitle());
						Log.d(TAG, "----> book getFileSize: " + shelfBook.getFileSize());
						Log.d(TAG, "----> filename: " + filename);
						Log.d(TAG, "----> title: " + title);

						VibeReaderDB.openDatabase();
						ArrayList<VibeShelfBook> checker = VibeShelfBookDB.getShelfBooksByFilename(filename);
						// If a shelf row with the downloaded file name exists, that row is
						// updated. Otherwise the adapter's copy of the book is used. Both paths
						// insert the same DRM record.
						if (checker.size() > 0) {
							Log.d(TAG, "ShelfBOOK Title is " + checker.get(0).getTitle());
							// parseLong throws if the stored DRM user id is not numeric. The outer
							// catch then skips the success update below.
							VibeDRMInfo vibeDRMInfo = new VibeDRMInfo(Long.parseLong(mProfilePreference.getDRMUserID()), mProfilePreference.getUName(), shelfBook.getBookUUID(), shelfBook.getTitle(), mProfilePreference.getDRMVersion());
							// update information on database
							VibeFileManager.updateServerBookOnDB(mProfilePreference.getEmail(), checker.get(0));
							VibeDRMInfoDB.insert(vibeDRMInfo);
						} else {
							VibeDRMInfo vibeDRMInfo = new VibeDRMInfo(Long.parseLong(mProfilePreference.getDRMUserID()), mProfilePreference.getUName(), shelfBook.getBookUUID(), shelfBook.getTitle(), mProfilePreference.getDRMVersion());
							// update information on database
							VibeFileManager.updateServerBookOnDB(mProfilePreference.getEmail(), shelfBook);
							VibeDRMInfoDB.insert(vibeDRMInfo);
						}
						VibeReaderDB.closeDatabase();

						/* update download item (successful) */
						try {
							mVibeBookshelfAdapter.updateDownloadItemSuccess(title);
							hideLoadingDialog();
							workerIsBusy = false; // set Handler to idle
						} catch (Exception ex) {
							Log.d(TAG, "***** ERROR ON COMPLETING DOWNLOAD *****");
							ex.printStackTrace();
						}

						Log.d(TAG, ">>>>> DOWNLOAD COMPLETE <<<<<");

						// The count of books still downloading or preparing is only logged.
						booksDownloading = 0;
						for (VibeDownloadItem book : mBooks) {
							if (book.getShelfBook().getDownloadStatus() == VibeShelfBook.Status.DOWNLOADING || book.getShelfBook().getDownloadStatus() == VibeShelfBook.Status.PREPARING) {
								booksDownloading++;
							}
						}
						Log.d(TAG, "--- books downloading: " + booksDownloading);
						break;
					}
				}
			} catch (Exception ex) {
				Log.d(TAG, "***** ERROR ON mProgressHandler.handleMessage() *****");
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Keeps books whose title contains the filter, ignoring case. For example, "alg" keeps
	 * "Algebra". With books present, a null or empty filter yields an empty list. With no books,
	 * the result is the empty mBooks copied.
	 */
	private void filterBooks(String filter) {

		filteredBooks = new ArrayList<VibeDownloadItem>();

		if (mBooks.size() > 0) {
			filteredBooks.clear();
			for (int j = 0; j < mBooks.size(); j++) {
				if (filter != null && !filter.isEmpty()) {
					if (mBooks.get(j).getShelfBook().getTitle().toLowerCase().contains(filter.toLowerCase())){
						Log.d("ROMMER", "EQUAL " + mBooks.get(j).getShelfBook().getFileName().toLowerCase());
						filteredBooks.add(mBooks.get(j));
					}

				}
			}
		} else {
			filteredBooks.clear();
			filteredBooks.addAll(mBooks);
		}
		mVibeBookshelfAdapter.setBooks(filteredBooks);
		mVibeBookshelfAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the full mBooks list in the grid again.
	 */
	private void clearFilter() {
		mVibeBookshelfAdapter.setBooks(mBooks);
		mVibeBookshelfAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends the code to the message. For example, "Timeout" with code 408 shows "Timeout (Error
	 * 408)".
	 */
	private void showErrorDialog(String title, String code, String message) {
		mErrorDilaog.setTitleText(title);
		mErrorDilaog.setMessageText(message + " (Error " + code + ")");
		mErrorDilaog.show();
	}
}

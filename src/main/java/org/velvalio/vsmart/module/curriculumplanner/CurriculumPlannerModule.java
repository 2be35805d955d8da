/*
 * Shows one category's curriculums as a list that can be searched, sorted and refreshed by
 * pulling, and lets the user download any curriculum as a PDF. setupData builds the API client,
 * the adapter and the header, then requests the list. The HTTP callbacks store the parsed list in
 * curriculums. After that, onAfterExecute builds the list views through setupViews and filters
 * them through searchList. What the user sees depends on three things: the full list, the search
 * text and the isSorted flag. A download takes one of two routes, chosen by the profile version: a
 * direct file download, or a PDF generation request that the socket handler finishes.
 */
package org.velvalio.vsmart.module.curriculumplanner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.filedownloadr.IFileDownloader;
import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Receives both the HTTP callbacks of its CurriculumPlannerAPI and the download clicks of its
 * adapter, so both kinds of event report back into the same fields.
 */
public class CurriculumPlannerModule extends VSmartModule implements HttpClientInterface, CurriculumPlannerAdapter.CurriculumPlannerAdapterListener {

    private String TAG = "CurriculumPlannerModule";
    private EditText etSearch;
    private PullToRefreshListView ptrListView;
    private CurriculumPlannerAPI curriculumAPI;
    /**
     * Full, unfiltered list from the last list response or from saved state. When the search box
     * is empty, the adapter is handed this same list object, so sorting reorders both.
     */
    private ArrayList<CurriculumPlannerModel> curriculums;
    private CurriculumPlannerAdapter mAdapter;
    /**
     * Stays null on version 2.1 profiles.
     */
    private SocketHandler socketHandler;

    private ImageButton btnSort;
    /**
     * True means titles ascending and false means descending. The sort button flips it, and it is
     * saved with the list so a restored screen keeps the same order.
     */
    private boolean isSorted = true;


    private String categoryName;
    /**
     * Read from the fragment arguments, and stays 0 when there are none. It is sent with every
     * list request and with the PDF generation request.
     */
    private int categoryID = 0;
    /**
     * Set by showDownloadDialog to the curriculum chosen most recently for download. It is read
     * when the PDF generation reply arrives, to build the socket parameters.
     */
    private int curriculumId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout must be inflated before setupData runs, because setupData looks up the header
        // views inside it.
        view = inflater.inflate(R.layout.curriculumplanner_fragment_main, container, false);

        setupData(savedInstanceState);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (socketHandler != null) {
            socketHandler.startSocket();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (socketHandler != null) {
            socketHandler.disconnectSocket();
        }
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // Passing this as the listener routes every response of the API back through the
        // HttpClientInterface methods of this class.
        curriculumAPI = new CurriculumPlannerAPI(mContext, this);
        curriculums = new ArrayList<>();
        // The adapter starts with this empty list. Later lists reach it only through
        // setCurriculums, because curriculums is replaced by each response rather than filled in
        // place.
        mAdapter = new CurriculumPlannerAdapter(mContext, curriculums, mProfilePreference.getUName(), this);

        // get category info from arguments
        if (getArguments() != null) {
            categoryID = getArguments().getInt("categoryID");
            categoryName = getArguments().getString("categoryName");
        }

        // header
        LinearLayout lHeader = (LinearLayout) view.findViewById(R.id.header_parent);
        lHeader.setBackgroundColor(mContext.getResources().getColor(R.color.blue_curriculum_planner));
        // header title
        TextView tvTitle = (TextView) view.findViewById(R.id.header_title);
        tvTitle.setText(categoryName);
        tvTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        // back button
        TextView btnBack = (TextView) view.findViewById(R.id.header_back);
        btnBack.setText("");
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeCallback.goBack();
            }
        });

        // The request is sent before saved state is restored below. Its response later overwrites
        // curriculums in onHttpClientResponse, so the restored list is shown only until fresh data
        // arrives.
        curriculumAPI.getCurriculumList2(categoryID);

        // restore saved instance states
        if (savedInstanceState != null) {
            // Restoring a non-empty list shows it at once.
            curriculums = savedInstanceState.getParcelableArrayList("key");
            // The sort direction is restored together with the list, so searchList below sorts in
            // the direction that was saved.
            isSorted = savedInstanceState.getBoolean("key_sort");
            if (curriculums != null && curriculums.size() > 0) {
                setupViews();
                searchList(etSearch.getText().toString());
                refreshData();
            }
        }

        // A socket handler is created only for profiles that are not version 2.1. Its listener
        // opens a finished PDF and redraws the list rows.
        if( !mProfilePreference.isVersion2_1() ) {
            socketHandler = new SocketHandler(mContext, new SocketHandler.SocketHandlerListener() {
                @Override
                public void openFile(File pdfFile) {
                    CurriculumPlannerModule.this.openFile(pdfFile);
                }

                @Override
                public void refreshList() {
                    mAdapter.notifyDataSetChanged();
                }

            });
        } else {
            socketHandler = null;
        }
    }

    @Override
    protected void setupViews() {
        // The list body is made visible only here, so it stays hidden until a list response or
        // saved state has delivered at least one curriculum.
        LinearLayout lLayoutBody = (LinearLayout) view.findViewById(R.id.curriculumListBody);
        lLayoutBody.setVisibility(View.VISIBLE);
        ptrListView = (PullToRefreshListView) view.findViewById(R.id.ptrListView);
        ptrListView.setOnRefreshListener(onListViewPulled);
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bundle bundle = new Bundle();
                // The model is read through parent rather than from curriculums, so the id comes
                // from the adapter's filtered and sorted list, which matches what the user tapped.
                bundle.putInt("curriculumID", ((CurriculumPlannerModel) parent.getItemAtPosition(position )).getCurriculum_id());

                CurriculumPlannerViewer fragment = new CurriculumPlannerViewer();
                startNewFragment(fragment, bundle);

            }
        });
        // The adapter is attached to the pull-to-refresh list here, so rows appear only after
        // setupViews has run.
        ptrListView.setAdapter(mAdapter);


        // search
        etSearch = (EditText) view.findViewById(R.id.eTxt_search);
        // Any change to the search text refilters at once, through onSearchListener.
        etSearch.addTextChangedListener(onSearchListener);

        // sort buttons
        btnSort = (ImageButton) view.findViewById(R.id.btnSort);
        btnSort.setOnClickListener(onSortClickListener);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the full list and the sort flag are saved. The search text is not put in the
        // bundle, and the filtered view is rebuilt from the full list on restore.
        outState.putParcelableArrayList("key", curriculums);
        outState.putBoolean("key_sort", isSorted);
    }

    /**
     * Keeps the curriculums whose title, grade level name or description contains the keyword,
     * ignoring case, then sorts the result by isSorted. For example, "sci" matches the title
     * "Earth Science". An empty keyword skips filtering and sorts the full list in place.
     */
    private void searchList(String keyword) {
        if (keyword.length() > 0) {
            // A new list is built on each non-empty search, so filtering never removes items from
            // curriculums itself.
            temp = new ArrayList<>();
            for (int i = 0; i < curriculums.size(); i++) {
                final CurriculumPlannerModel data = curriculums.get(i);
                // All three text fields are lowercased, so each must be non-null for the match to
                // run.
                final String curriGrade = data.getGrade_level_name().toLowerCase();
                final String curriTitle = data.getCurriculum_title().toLowerCase();
                final String curriDescription = data.getCurriculum_description().toLowerCase();
                final String key = keyword.toLowerCase();

                if (curriTitle.contains(key) || curriGrade.contains(key) || curriDescription.contains(key)) {
                    temp.add(data);
                }
            }
            mAdapter.setCurriculums(sortList(temp));
        } else {
            // With no keyword the adapter gets curriculums itself, not a copy.
            mAdapter.setCurriculums(sortList(curriculums));
        }
    }

    protected TextWatcher onSearchListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every keystroke. Each run filters the full list again, so deleting
            // characters brings back items that had been hidden.
            searchList(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    View.OnClickListener onSortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //change on_sort flag, true for ascending, false for descending
            isSorted = !isSorted;

            //adapter set sorted list
            mAdapter.setCurriculums(sortList(mAdapter.getCurriculums()));
        }
    };

    /**
     * Sorts the given list in place by title, ignoring case, and returns the same object.
     * Ascending order puts "apple" before "Banana". Descending order swaps the comparator's
     * arguments. Collections.sort is stable, so titles that are equal ignoring case keep their
     * previous relative order.
     */
    private ArrayList<CurriculumPlannerModel> sortList(ArrayList<CurriculumPlannerModel> ctList) {
        // ascending order
        if (isSorted) {
            Collections.sort(ctList, new Comparator<CurriculumPlannerModel>() {
                @Override
                public int compare(CurriculumPlannerModel o1, CurriculumPlannerModel o2) {
                    return o1.getCurriculum_title().compareToIgnoreCase(o2.getCurriculum_title());
                }
            });
            // descending order
        } else {
            Collections.sort(ctList, new Comparator<CurriculumPlannerModel>() {
                @Override
                public int compare(CurriculumPlannerModel o1, CurriculumPlannerModel o2) {
                    return o2.getCurriculum_title().compareToIgnoreCase(o1.getCurriculum_title());
                }
            });
        }
        return ctList;
    }

    /**
     * Holds the most recent filtered subset built by searchList.
     */
    ArrayList<CurriculumPlannerModel> temp;

    /**
     * Stops the pull-to-refresh spinner once the list views exist, and shows the no-data label
     * when the list is null or empty.
     */
    private void refreshData() {
        if (ptrListView != null) {
            ptrListView.onRefreshComplete();
        }

        if (curriculums == null || curriculums.size() <= 0) {
            TextView tvNoData = (TextView) view.findViewById(R.id.tvNoData);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAfterExecute(int requestCode) {
        switch (requestCode) {
            // curriculum list request
            case CurriculumPlannerAPI.GET_CURRICULUM_LIST:
                // Hides the screen's loading indicator first, whatever the result of the request.
                mHomeCallback.onLoadingFinished();
                // Views are built and filtered with the current search text only when the list has
                // items. refreshData runs in every case, so an empty result still stops the
                // spinner and shows the no-data label.
                if (curriculums != null && curriculums.size() > 0) {
                    setupViews();
                    searchList(etSearch.getText().toString());
                }
                refreshData();
                break;
        }
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        switch (requestCode) {
            // curriculum list request
            case CurriculumPlannerAPI.GET_CURRICULUM_LIST:
                mHomeCallback.onLoadingStart();
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        e.printStackTrace();
        // Besides showing the exception message as a toast, it clears the loading state and stops
        // the spinner, so the screen does not stay in a loading state after a failure.
        ToastHandler.ShowToast(mContext, e.getMessage());
        mHomeCallback.onLoadingFinished();
        refreshData();
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject json) {
        switch (requestCode) {
            // curriculum list request
            case CurriculumPlannerAPI.GET_CURRICULUM_LIST:
                // Only stores the parsed list. The views are updated in onAfterExecute, which
                // reads this field.
                curriculums = curriculumAPI.parseCurriculumList(json);
                break;

            // PDF generation request
            case CurriculumPlannerAPI.GET_DOWNLOAD_PDF:
                Log.d("TEST", "sample data," + json.toString());
                try {

                    // A missing "_meta" object makes getJSONObject throw, which the catch below
                    // handles. A missing or null "status" leaves the result as "fail".
                    JSONObject _metaObj = json.getJSONObject("_meta");
                    String result = "fail";

                    if (!_metaObj.isNull("status")) {
                        result = _metaObj.getString("status");
                    }

                    if (result.equalsIgnoreCase("SUCCESS")) {
                        Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [SUCCESS]" + json.toString());
                        // Uses curriculumId, which showDownloadDialog stored, so the socket
                        // message names the curriculum the user chose most recently.
                        JSONObject sendObj = socketHandler.getParams(curriculumId, mProfilePreference.getUserID(),
                                mProfilePreference.getDeviceID());

                        if (sendObj != null) {
                            socketHandler.emitDownloadPdf(sendObj);
                        } else {
                            // When no parameters can be built, the progress dialog is hidden here,
                            // since no socket download will follow to close it.
                            VibeGUIUtility.hideProgressDialog(mContext);
                            Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [FAIL] Invalid JSON data");
                        }
                    } else {
                        Log.d("TEST", "[TestListModule] POST_GENERATE_PDF: [FAIL]" + json.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onBackButtonPressed() {
        super.onBackButtonPressed();
        mHomeCallback.logActivities("Left Curriculum module via Android Device", 22);
    }

    private PullToRefreshBase.OnRefreshListener<ListView> onListViewPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pulling repeats the same list request for the same category. The spinner stops in
            // refreshData, which is reached after the response or an error.
            curriculumAPI.getCurriculumList2(categoryID);
        }
    };

    public void startWebViewer() {
    }


    @Override
    public void onDownloadClicked(final CurriculumPlannerModel curriculum) {
        showDownloadDialog(curriculum);
    }

    /**
     * Checks for a connection, then builds a per-user path under external storage. A file already
     * at that path opens at once. Otherwise the user is asked to confirm, and a yes starts either
     * a direct download or PDF generation.
     */
    protected void showDownloadDialog(final CurriculumPlannerModel c) {


        // Stored before the connection check, so a later PDF generation reply uses this curriculum
        // even when this call goes no further.
        curriculumId = c.getCurriculum_id();



        if (VibeConnectionUtility.isOnline(mContext)) {
            // The name joins the title and the modified value, then removes spaces, hyphens and
            // colons. For example, "Unit A" and "1-2 3:4" give "UnitA1234.pdf". Because the
            // modified value is part of the name, a changed curriculum gets a new file instead of
            // reusing the old one.
            String fileName = (c.getCurriculum_title() + c.getDate_modified() + ".pdf").replace(" ", "").replace("-", "").replace(":", "");

            String dirPath = Environment.getExternalStorageDirectory() + "/VSmart-Curriculums/";
            final File parentDir = new File(dirPath);
            if (!parentDir.exists()) {
                // If a directory cannot be created, the failure is only logged and the method goes
                // on.
                if (parentDir.mkdirs()) {
                    Log.d(TAG, "Successfully created the parent dir:" + parentDir.getName());
                } else {
                    Log.d(TAG, "Failed to create the parent dir:" + parentDir.getName());
                }
            }

            // Each user name gets its own subfolder, so users on the same device keep separate
            // files.
            dirPath += mProfilePreference.getUName() + "/";
            File userDir = new File(dirPath);
            if (!userDir.exists()) {
                if (userDir.mkdirs()) {
                    Log.d(TAG, "Successfully created the user dir:" + userDir.getName());
                } else {
                    Log.d(TAG, "Failed to create the user dir:" + userDir.getName());
                }
            }

            String PATH = dirPath + "/" + fileName;
            final File file = new File(PATH);
            // An existing file skips the dialog and the network entirely.
            if (file.exists()) {
                openFile(file); // Open file directly if already exist
            } else {
                final VibeDialog dialog = new VibeDialog(mContext);
                dialog.setTitleText(mContext.getResources().getString(R.string.button_download));
                dialog.setMessageText(mContext.getResources().getString(R.string.label_do_you_want_to_download));
                dialog.setCancelable(false);
                dialog.setPositiveBtn(mContext.getResources().getString(R.string.button_yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // check connection
                        if (VibeConnectionUtility.isOnline(mContext)) {
                            // The connection is checked again when the user taps yes, because it
                            // may have dropped while the dialog was open.
                            dialog.dismiss();

                            // download directly on 2.1, otherwise generate the PDF first
                            if( mProfilePreference.isVersion2_1() ){
                                // Profiles on version 2.1 download straight to PATH. The callbacks
                                // show progress and then offer to open the file.
                                curriculumAPI.downloadPDF( c.getCurriculum_id(), PATH ,new IFileDownloader() {

                                    // Starts as true and is set to false by onErrorDownload.
                                    // onAfterDownload reads it to choose between the open prompt
                                    // and the failure toast.
                                    boolean success = true;

                                            @Override
                                            public void onErrorDownload(Exception error) {
                                                error.printStackTrace();
                                                VibeGUIUtility.hideProgressDialog(mContext);
                                                success = false;
                                                error.printStackTrace();
                                            }

                                            @Override
                                            public void onDownloadProgress(int percentage) {
                                                // Called again on each progress update with new
                                                // text, so the dialog shows the latest percentage,
                                                // for example "40%" after the downloading label.
                                                VibeGUIUtility.showProgressDialog(mContext, mContext.getResources().getString(R.string.status_downloading) + percentage + "%");

                                            }

                                            @Override
                                            public void onBeforeDownload() {
                                                VibeGUIUtility.showProgressDialog(mContext, mContext.getResources().getString(R.string.label_starting_download_please_wait));

                                            }

                                            @Override
                                            public void onAfterDownload(String fileName) {
                                                if (success) {
                                                    VibeGUIUtility.hideProgressDialog(mContext);
                                                    VibeGUIUtility.showToast(mContext, "File downloaded");
                                                    // Redraws the list rows after the file has been
                                                    // written.
                                                    mAdapter.notifyDataSetChanged();
                                                    showOpenPDFDialog();
                                                }else{
                                                    VibeGUIUtility.showToast(mContext, "Download failed");
                                                }
                                            }

                                            private void showOpenPDFDialog() {
                                                final VibeDialog dialog = new VibeDialog(mContext);
                                                dialog.setTitleText(mContext.getResources().getString(R.string.label_open));
                                                dialog.setMessageText(mContext.getResources().getString(R.string.label_do_you_want_to_open_file));
                                                dialog.setCancelable(true);
                                                dialog.setPositiveBtn(mContext.getResources().getString(R.string.button_yes), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                        // Opens the same File object built from PATH, the
                                                        // path the download wrote to.
                                                        openFile(file);
                                                    }
                                                });

                                                dialog.setNegativeBtn(mContext.getResources().getString(R.string.button_no), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                dialog.show();
                                            }
                                        });
                            }else {
                                // The target path is given to the socket handler before the
                                // request is sent, so the handler already holds it when the reply
                                // leads to emitDownloadPdf.
                                socketHandler.setDirPath(PATH);
                                // The curriculum id and category id are sent as strings, together
                                // with the device id.
                                curriculumAPI.getGeneratePdf(String.valueOf(c.getCurriculum_id()), mProfilePreference.getDeviceID(), String.valueOf(categoryID));
                            }



                        } else {
                            VibeGUIUtility.showDialog(mContext, mContext.getResources().getString(R.string.error_no_connection_title),
                                    mContext.getString(R.string.label_pls_check_internet_connection));
                        }
                    }
                });
                dialog.setNegativeBtn(mContext.getResources().getString(R.string.button_no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } else {
            // When offline from the start, no directories are created and no confirmation dialog
            // appears.
            VibeGUIUtility.showDialog(mContext, mContext.getResources().getString(R.string.error_no_connection_title),
                    mContext.getString(R.string.label_pls_check_internet_connection));
        }
    }

    /**
     * Asks the system to open the file as application/pdf through a file Uri. startActivity throws
     * ActivityNotFoundException when no installed app handles that type.
     */
    private void openFile(File file) {
        Uri path = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }


}

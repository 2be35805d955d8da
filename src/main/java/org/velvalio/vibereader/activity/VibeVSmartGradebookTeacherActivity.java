/*
 * Shows a teacher's gradebook: it loads the signed-in user's classes, lets the teacher pick one
 * from a spinner, fetches that class's grades and draws them as a table. The table has frozen name
 * and average columns, and its grade columns scroll horizontally under a header that follows them.
 * Parsed data is kept in fields by onHttpClientResponse and drawn later in onAfterExecute, so
 * rendering depends on the response callback having stored the lists first. Search and the sort
 * button both work on mTableContentsFilter. Saving a grade from the long-press dialog sends a
 * create or update request, and its completion fetches the grades for selClass again.
 */
package org.velvalio.vibereader.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.api.VsmartGradebookTeacherAPI;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VSmartTGClasses;
import org.velvalio.vibereader.model.VSmartTGGradeBody;
import org.velvalio.vibereader.model.VSmartTGGradeDetails;
import org.velvalio.vibereader.model.VSmartTGGradeHeader;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VSmartShortcutsView;
import org.velvalio.vibereader.view.VibeVSmartProfileView;
import org.velvalio.vibereader.view.adapter.VSmartTGClassAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.notification_v2_5.NotificationDB;
import org.velvalio.vsmart.module.notification_v2_5.NotificationListener;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Teacher's VSmartGradebook
 */
public class VibeVSmartGradebookTeacherActivity extends Activity implements HttpClientInterface, NotificationListener {

    /**
     * Built in setupProfileViewBox; showProfileState and hideProfileInfo call it, so it must exist
     * before either runs.
     */
    private VibeVSmartProfileView mProfileView;
    private VibeVSmartProfile mProfile;
    /**
     * Comes from the launching intent in setData; setupProfileViewBox and setupShortcuts read it,
     * so setData has to run before setupViews.
     */
    private VibeShelfBookListWrapper mShelfBookListWrapper;
    private ImageView mLoadingBar;
    private ImageButton mBtnSortAlphabetically;
    private EditText mEtx_Search;
    /**
     * Kept in a field so the Save handler can dismiss the dialog that is open; each long press
     * replaces it with a new dialog.
     */
    private VibeDialog mGradeDialog;

    private VsmartGradebookTeacherAPI mTeacherAPI;
    private ArrayList<VSmartTGClasses> mClasses = new ArrayList<VSmartTGClasses>();
    private ArrayList<VSmartTGGradeHeader> mTableHeaders = new ArrayList<VSmartTGGradeHeader>();
    /**
     * The full student list from the last grades response; search filters from this list and never
     * changes it.
     */
    private ArrayList<VSmartTGGradeBody> mTableContents = new ArrayList<VSmartTGGradeBody>();
    /**
     * The rows currently shown, which sorting reorders. When no search text is active, or right
     * after a grades response, this is the same list object as mTableContents, so sorting then
     * reorders both.
     */
    private ArrayList<VSmartTGGradeBody> mTableContentsFilter = new ArrayList<VSmartTGGradeBody>();

    /**
     * true means the next sort click sorts A to Z, and false means Z to A; each click flips it.
     */
    private boolean isSortClicked = true;
    /**
     * Class id used to fetch grades again after a save; 0 skips the fetch. It starts as the first
     * class's section id and becomes the spinner item's id once a class is selected.
     */
    private int selClass = 0;

    /**
     * Refers to the last cell made by makeTableRowWithText; every call replaces it with a new
     * TextView.
     */
    private TextView recyclableTextView;
    /**
     * Stays null until the first render, so only one listener is ever added to the content scroll
     * view, however many times the table is redrawn.
     */
    private ViewTreeObserver.OnScrollChangedListener mScrollSyncListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gradebook_teacher_main);
        // setData starts the loading animation and the class request before any views are wired,
        // and it also sets mShelfBookListWrapper, which setupViews needs.
        setData();
        setupViews();
    }

    public void setData(){
        this.mLoadingBar = (ImageView) findViewById(R.id.gradebook_loading_bar);
        animateNow(mLoadingBar, R.anim.animation_loading_bar);

        this.mShelfBookListWrapper = (VibeShelfBookListWrapper) getIntent().getSerializableExtra(
                "shelf_booklist_wrapper");

        this.mProfile = new VibeVSmartProfile(this);
        this.mTeacherAPI = new VsmartGradebookTeacherAPI(this, this);
        // getUserID is parsed as an int, so a non-numeric id throws NumberFormatException here and
        // onCreate fails.
        this.mTeacherAPI.getClasses(Integer.parseInt(mProfile.getUserID()));
    }
    private void setupViews() {
        setupProfileViewBox();
        setupShortcuts();
        setupSearch();
        
        // In portrait the stored profile flag decides whether the profile box shows; in landscape
        // it is always hidden.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            showProfileState();
        } else {
           hideProfileInfo();
        }

        mBtnSortAlphabetically = (ImageButton) findViewById(R.id.btnSort);
        mBtnSortAlphabetically.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sortAlphabetically();
            }
        });
    }

    /**
     * isShown is false if the bar or any of its ancestors is hidden, so show and hide each act
     * only when the visible state really changes.
     */
    private boolean isLoading() {
        return this.mLoadingBar.isShown();
    }

    private void showLoading() {
        if (!isLoading()) {
            this.mLoadingBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (isLoading()) {
            this.mLoadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * The bitmap is cleared so only the animation-list background draws.
     */
    private void animateNow(ImageView imageView, int background) {
        imageView.setImageBitmap(null);
        imageView.setBackgroundResource(background);
        animateLoadingBar(imageView);
    }

    private void animateLoadingBar(ImageView imageView) {
        // The cast assumes the background resource is an animation-list, and it throws
        // ClassCastException for any other drawable.
        final AnimationDrawable mAnimation = (AnimationDrawable) imageView.getBackground();

        // start is posted to the view's message queue so it runs after the current UI work, when
        // the view is attached and can animate.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                if (mAnimation != null) {
                    mAnimation.start();
                }
            }
        });
    }

    
    public void hideProfileInfo(){
        // Stores false through a new VibeVSmartProfile before the box is hidden.
        new VibeVSmartProfile(this).setProfileVisibility(false);
        this.mProfileView.hideProfile();
    }
    public void showProfileState(){
        // The stored flag is read and written back, so the visibility setting carries whatever was
        // last saved.
        new VibeVSmartProfile(this).setProfileVisibility(new VibeVSmartProfile(this).getProfileFlag());
        this.mProfileView.showProfile();
    }
    private void setupProfileViewBox() {
        this.mProfileView = new VibeVSmartProfileView(this,
                (RelativeLayout) findViewById(R.id.vsmart_profile_view), mShelfBookListWrapper.getBookList());
        this.mProfileView.setupViews();
    }

    private void setupShortcuts() {
        ((VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts)).setup(this, mShelfBookListWrapper);
    }

    /**
     * Redraws the whole table from the given lists. Four TableLayouts are used: the NAME/AVE
     * heading, the scrolling column headings, the frozen name/average column and the scrolling
     * grade cells. Widths are given as percentages of the screen width, for example NAME 30%, AVE
     * 10% and each grade column 15%.
     */
    private void renderDataInTable(ArrayList<VSmartTGGradeHeader> tableHeaders,
            ArrayList<VSmartTGGradeBody> tableContents) {
        TableRow.LayoutParams cellParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        cellParams.setMargins(1, 1, 1, 1);

        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(45, 45);
        rowParams.setMargins(1, 1, 1, 1);

        // Tables
        final HorizontalScrollView headScroll = (HorizontalScrollView) findViewById(R.id.head_scroll);
        final HorizontalScrollView contentScroll = (HorizontalScrollView) findViewById(R.id.content_scroll);
        final TableLayout table_header = (TableLayout) findViewById(R.id.table_header);
        final TableLayout scrollable_part_head = (TableLayout) findViewById(R.id.scrollable_part_head);

        final TableLayout fixed_column = (TableLayout) findViewById(R.id.fixed_column);
        final TableLayout scrollable_part = (TableLayout) findViewById(R.id.scrollable_part);

        // content scroll listener to sync the tables
        if (mScrollSyncListener == null) {
            // Only the content scroll view is watched, so dragging the grade cells moves the
            // heading strip to the same X offset, but not the other way round.
            mScrollSyncListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int scrollX = contentScroll.getScrollX();
                    headScroll.scrollTo(scrollX, 0);
                }
            };
            contentScroll.getViewTreeObserver().addOnScrollChangedListener(mScrollSyncListener);
        }

        // All four tables are emptied first, so each call replaces the previous table instead of
        // adding to it; search and sort rely on this.
        fixed_column.removeAllViews();
        scrollable_part.removeAllViews();
        table_header.removeAllViews();
        scrollable_part_head.removeAllViews();

        // for table_header
        int tblRowWidth = 50;
        // The NAME/AVE heading is added only when there is at least one student, while the grade
        // column headings below are always drawn.
        if (tableContents.size() > 0) {
            TableRow tableRow = new TableRow(this);

            TextView tv = makeTableRowWithText("NAME", 30, 50);
            tv.setTextColor(Color.parseColor("#ffffff"));
            tv.setBackgroundColor(Color.parseColor("#0089cf"));
            tv.setLayoutParams(cellParams);
            tv.setGravity(Gravity.CENTER);
            tableRow.addView(tv);

            tv = makeTableRowWithText("AVE", 10, 50);
            tv.setTextColor(Color.parseColor("#ffffff"));
            tv.setBackgroundColor(Color.parseColor("#0089cf"));
            tv.setLayoutParams(cellParams);
            tv.setGravity(Gravity.CENTER);
            tableRow.addView(tv);

            table_header.addView(tableRow);
        }

        TableRow columnHead = new TableRow(this);
        columnHead = new TableRow(this);
        // One heading cell per header, clipped to a single line with an ellipsis so that long
        // column names keep the 15% width.
        for (VSmartTGGradeHeader header : tableHeaders) {
            TextView tv = makeTableRowWithText(header.getColumnName(), 15, tblRowWidth);
            tv.setTextColor(Color.parseColor("#ffffff"));
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setLayoutParams(cellParams);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundColor(Color.parseColor("#0089cf"));

            columnHead.addView(tv);
        }

        scrollable_part_head.addView(columnHead);

        // for content
        for (VSmartTGGradeBody body : tableContents) {
            TableRow tableRowLeft = new TableRow(this);
            TextView tv = makeTableRowWithText(body.getName().trim(), 30, 50);
            tv.setBackgroundColor(Color.parseColor("#e1f4fd"));
            tv.setLayoutParams(cellParams);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(5, 0, 0, 0);
            
            tableRowLeft.addView(tv);

            // The average is recomputed from the grade details each time the table is drawn, and
            // it is shown as, for example, "77.5%".
            tv = makeTableRowWithText(computeAverage(body.getDetails()) + "%", 10, 50);
            tv.setBackgroundColor(Color.parseColor("#00b49c"));
            tv.setLayoutParams(cellParams);
            tv.setGravity(Gravity.CENTER);
            tableRowLeft.addView(tv);

            fixed_column.addView(tableRowLeft);

            TableRow tableRowRight = new TableRow(this);

            // Grade cells follow the order of getDetails, so they line up under the headings only
            // when that order matches tableHeaders.
            for (final VSmartTGGradeDetails grade : body.getDetails()) {
                // The literal string "null" marks a missing score and is shown as "n/a".
                tv = makeTableRowWithText("null".equals(grade.getScore()) ? "n/a" : grade.getScore(), 15, 50);
                tv.setLayoutParams(cellParams);
                tv.setBackgroundColor(Color.WHITE);
                tv.setGravity(Gravity.CENTER);

                tableRowRight.addView(tv);
                // grade is final so the long-press handler opens the dialog for the exact detail
                // in this cell.
                tv.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        showEditGradeDialog(grade);
                        return true;
                    }
                });
            }

            scrollable_part.addView(tableRowRight);
        }

    }

    /**
     * widthOfScreen is a percentage of the display width: 30 on a 1080-pixel-wide screen gives 30
     * * 1080 / 100 = 324 pixels. The height is raw pixels, and setTextSize(20) is in sp.
     */
    private TextView makeTableRowWithText(String text, int widthOfScreen, int height) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int widthOfScreenInPixels = displayMetrics.widthPixels;

        recyclableTextView = new TextView(this);
        recyclableTextView.setText(text);
        recyclableTextView.setTextColor(Color.BLACK);
        recyclableTextView.setTextSize(20);
        recyclableTextView.setWidth(widthOfScreen * widthOfScreenInPixels / 100);
        recyclableTextView.setHeight(height);
        return recyclableTextView;
    }

    /**
     * Averages each item's score/total ratio and skips items whose score or total is the string
     * "null". Example: 8 of 10 and 15 of 20 gives (0.8 + 0.75) / 2 = 0.775, which becomes 77.5.
     */
    private float computeAverage(ArrayList<VSmartTGGradeDetails> details) {
        float ave = 0;
        float temp = 0;
        int no_items = 0;
        for (VSmartTGGradeDetails detail : details) {
            if (!"null".equals(detail.getScore()) && !"null".equals(detail.getTotalItem())) {
                temp = temp + Float.parseFloat(detail.getScore()) / Float.parseFloat(detail.getTotalItem());
                no_items++;
            }
        }

        // If no item counts, this is 0/0 = NaN. A total of "0" makes that ratio infinite or NaN.
        // Both cases are turned into 0 below.
        ave = temp / no_items;

        ave = ave * 100;
        if(Float.isInfinite(ave) || Float.isNaN(ave)) ave = 0;
        
        // The value is rounded to at most two decimals with US symbols so the formatted text
        // always uses a dot, which Float.valueOf can parse. For example, 66.6666 becomes "66.67".
        return Float.valueOf(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(ave));
    }

    /**
     * A missing score (the string "null") opens the dialog in create mode, with the expected-score
     * field shown; otherwise it opens in update mode, which only edits score and remarks.
     */
    private void showEditGradeDialog(final VSmartTGGradeDetails grade) {

        mGradeDialog = new VibeDialog(this);
        mGradeDialog.setCancelable(true);
        mGradeDialog.setTitleText(grade.getName());

        View dialogBody = LayoutInflater.from(this).inflate(R.layout.edit_grade_dialog, null);
        mGradeDialog.setBody(dialogBody);

        final EditText edt_grade = (EditText) dialogBody.findViewById(R.id.dialog_grade_grade);
        final EditText edt_remarks = (EditText) dialogBody.findViewById(R.id.dialog_grade_remarks);
        TextView tv_expScore = (TextView) dialogBody.findViewById(R.id.tv_grade_expected_score);
        final EditText edt_expScore = (EditText) dialogBody.findViewById(R.id.dialog_grade_expected_score);

        // Missing values are prefilled as "n/a", and the field text is sent exactly as it stands
        // when saved.
        edt_grade.setText(!"null".equals(grade.getScore()) ? grade.getScore() : "n/a");
        edt_remarks.setText(!"null".equals(grade.getRemarks()) ? grade.getRemarks() : "n/a");
        edt_expScore.setText(!"null".equals(grade.getTotalItem()) ? grade.getTotalItem() : "n/a");
        edt_expScore.setVisibility("null".equals(grade.getScore()) ? View.VISIBLE : View.GONE);
        tv_expScore.setVisibility("null".equals(grade.getScore()) ? View.VISIBLE : View.GONE);

        mGradeDialog.setNeutralBtn("Save", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saves or update grades
                try {
                    // The dialog closes before the request is built, so the progress dialog from
                    // onBeforeExecute is the only feedback during the save.
                    mGradeDialog.dismiss();
                    // Create sends the deploy and participant ids and the expected score in the
                    // body; update passes the ids as arguments and sends only score and remarks.
                    if ("null".equals(grade.getScore())) {
                        JSONObject params = new JSONObject();
                        params.put("score", edt_grade.getText().toString());
                        params.put("remarks", edt_remarks.getText().toString());
                        params.put("deploy_id", grade.getDeployId());
                        params.put("participant_id", grade.getParticipantId());
                        params.put("expected_score", edt_expScore.getText().toString());
                        Log.d("TEST", params.toString());
                        mTeacherAPI.setGrade(params);

                    } else {
                        JSONObject params = new JSONObject();
                        params.put("score", edt_grade.getText().toString());
                        params.put("remarks", edt_remarks.getText().toString());

                        mTeacherAPI.updateGrade(params, grade.getDeployId(), grade.getParticipantId());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // mGradeDialog was just created, so this check only stops a second show call on this same
        // instance.
        if (!mGradeDialog.isShowing()) {
            mGradeDialog.show();
        }

    }

    private void setupSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.gradebook_class_spinner);
        spinner.setAdapter(new VSmartTGClassAdapter(this, this.mClasses));
        // Each selection, including the initial one Android reports after the adapter is set,
        // requests that class's grades and remembers its id for refetches after saving.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VSmartTGClasses t = (VSmartTGClasses) parent.getItemAtPosition(position);
                mTeacherAPI.getGrades(t.getId());
                selClass = t.getId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupSearch() {
        this.mEtx_Search = (EditText) findViewById(R.id.eTxt_search);
        this.mEtx_Search.addTextChangedListener(onSearchListener);
    }

    private TextWatcher onSearchListener = new TextWatcher() {

        // Matching is a case-insensitive prefix test on the full name, for example "an" matches
        // "Anna" but not "Joan". An empty box restores the full list. Any exception from drawing
        // is caught here and only logged.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                ArrayList<VSmartTGGradeBody> filterList = new ArrayList<VSmartTGGradeBody>();
                if (mEtx_Search.length() > 0) {
                    for (int i = 0; i < mTableContents.size(); i++) {
                        if (mTableContents.get(i).getName().toLowerCase(Locale.ENGLISH)
                                .startsWith(s.toString().toLowerCase(Locale.ENGLISH))) {
                            filterList.add(mTableContents.get(i));
                        }
                    }
                    // The filtered copy becomes the sort target, so sorting while searching
                    // reorders only the shown rows.
                    mTableContentsFilter = filterList;
                    renderDataInTable(mTableHeaders, filterList);
                } else {
                    // Both fields now refer to one list, so a later sort also reorders
                    // mTableContents.
                    mTableContentsFilter = mTableContents;
                    renderDataInTable(mTableHeaders, mTableContents);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Compares trimmed, lower-cased names using the default locale, flips direction on each call
     * and redraws the current filtered rows.
     */
    private void sortAlphabetically() {

        if (isSortClicked) {

            Collections.sort(mTableContentsFilter, new Comparator<VSmartTGGradeBody>() {

                @Override
                public int compare(VSmartTGGradeBody o1, VSmartTGGradeBody o2) {
                    // ascending
                    return o1.getName().trim().toLowerCase().compareTo(o2.getName().trim().toLowerCase());
                }
            });

            isSortClicked = false;

        } else {

            Collections.sort(mTableContentsFilter, new Comparator<VSmartTGGradeBody>() {

                @Override
                public int compare(VSmartTGGradeBody o1, VSmartTGGradeBody o2) {
                    // descending
                    return o2.getName().trim().toLowerCase().compareTo(o1.getName().trim().toLowerCase());
                }

            });

            isSortClicked = true;

        }
        renderDataInTable(mTableHeaders, mTableContentsFilter);
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        // Fetches show the inline loading bar, while grade writes show a blocking progress dialog;
        // onAfterExecute hides whichever one was shown.
        switch (requestCode) {
            case VsmartGradebookTeacherAPI.GET_CLASSES:
                showLoading();
                break;
            case VsmartGradebookTeacherAPI.GET_GRADES:
                showLoading();
                break;
            case VsmartGradebookTeacherAPI.UPDATE_GRADE:
                VibeGUIUtility.showProgressDialog(this, "Updating Grade, please wait...");
                break;
            case VsmartGradebookTeacherAPI.SET_GRADE:
                VibeGUIUtility.showProgressDialog(this, "Saving Grade, please wait...");
                break;
        }

    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception error) {
        switch (requestCode) {
            case VsmartGradebookTeacherAPI.GET_CLASSES:
                ToastHandler.ShowToast(this, error.getMessage());
                Log.d("TEST", String.valueOf(error.getMessage()));
                break;
            case VsmartGradebookTeacherAPI.GET_GRADES:
                ToastHandler.ShowToast(this, error.getMessage());
                Log.d("TEST", String.valueOf(error.getMessage()));
                // A failed grade fetch clears the lists so the next render draws an empty table
                // instead of the previous class's grades.
                this.mTableHeaders = new ArrayList<VSmartTGGradeHeader>();
                this.mTableContents = new ArrayList<VSmartTGGradeBody>();
                this.mTableContentsFilter = mTableContents;
                break;
            case VsmartGradebookTeacherAPI.UPDATE_GRADE:
                ToastHandler.ShowToast(this, error.getMessage());
                Log.d("TEST", String.valueOf(error.getMessage()));

                break;
            case VsmartGradebookTeacherAPI.SET_GRADE:
                ToastHandler.ShowToast(this, error.getMessage());
                Log.d("TEST", String.valueOf(error.getMessage()));
                
                break;
        }

    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject response) {
        switch (requestCode) {
            case VsmartGradebookTeacherAPI.GET_CLASSES:
                try {
                    // The class list is only stored here; the spinner is built in onAfterExecute.
                    this.mClasses = mTeacherAPI.parseClasses(response);

                } catch (JSONException e) {
                    Log.d("TEST", "PARSER ERROR GET_CLASSES: " + e.toString());
                    e.printStackTrace();
                }
                break;
            case VsmartGradebookTeacherAPI.GET_GRADES:
                try {
                    this.mTableHeaders = mTeacherAPI.parseTableHeader(response);
                    this.mTableContents = mTeacherAPI.parseTableContent(response);
                    // The filter starts as the whole list, so sorting before any search affects
                    // every row.
                    this.mTableContentsFilter = mTableContents;

                } catch (JSONException e) {
                    Log.d("TEST", "PARSER ERROR GET_GRADES: " + e.toString());
                    // After a parse error the render in onAfterExecute draws empty headers and no
                    // rows.
                    this.mTableHeaders = new ArrayList<VSmartTGGradeHeader>();
                    this.mTableContents = new ArrayList<VSmartTGGradeBody>();
                    e.printStackTrace();
                }
                break;

        }

    }

    @Override
    public void onAfterExecute(int requestCode) {
        switch (requestCode) {
            case VsmartGradebookTeacherAPI.GET_CLASSES:
                hideLoading();
                try {
                    // An empty class list throws here, which skips the spinner. The catch then
                    // closes any progress dialog and fetches grades only if selClass is already
                    // non-zero.
                    selClass = mClasses.get(0).getSectionID();
                    setupSpinner();
                } catch (Exception e) {
                    Log.d("TEST", "[VibeVSmartGradebookTeacherActivity] onAfterExecute ");
                    e.printStackTrace();
                    VibeGUIUtility.hideProgressDialog(this);
                    if (selClass != 0) {
                        mTeacherAPI.getGrades(selClass);
                    }
                }
                break;
            case VsmartGradebookTeacherAPI.GET_GRADES:
                hideLoading();
                // Always draws the full list, so a search filter that was active is not reapplied
                // until the search text changes.
                renderDataInTable(this.mTableHeaders, this.mTableContents);
                break;
            case VsmartGradebookTeacherAPI.UPDATE_GRADE:
                VibeGUIUtility.hideProgressDialog(this);
                // After a create or update, the grades of the remembered class are fetched again
                // so the table shows the saved value.
                if (selClass != 0) {
                    mTeacherAPI.getGrades(selClass);
                }
                break;
            case VsmartGradebookTeacherAPI.SET_GRADE:
                VibeGUIUtility.hideProgressDialog(this);
                if (selClass != 0) {
                    mTeacherAPI.getGrades(selClass);
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shortcuts view registered a notification handler during setup, and it is released
        // here when the screen is destroyed.
        VSmartShortcutsView shortcuts = (VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts);
        shortcuts.unregisterNotifHandler();
    }

    /**
     * The shortcut bar's notification list (2.5) calls this when its stored notifications change;
     * the broadcast carries them to its receiver, as the other hosting screens do.
     */
    @Override
    public void broadcastNotification() {
        VibeVSmartProfile profile = new VibeVSmartProfile(this);
        Intent intent = new Intent("org.velvalio.vsmart");
        // Setting the package limits delivery of the broadcast to receivers in this app.
        intent.setPackage(getPackageName());
        intent.putExtra("notif_count", profile.getUnseenNotificationCount());
        // The list comes from the local notification store for the current user id, which is
        // parsed as an int as in setData.
        intent.putParcelableArrayListExtra("notif_list",
                new NotificationDB().getNotification(Integer.parseInt(profile.getUserID())));
        sendBroadcast(intent);
    }
}

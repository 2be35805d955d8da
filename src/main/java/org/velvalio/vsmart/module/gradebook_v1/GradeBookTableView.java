/*
 * Builds a grade table in code from two parallel lists: activity headers and student rows with
 * per-activity score details. Four TableLayouts from the given view form a frozen name column and
 * a horizontally scrolling score area, each with its own header, and the header strip scrolls to
 * follow the score area. renderDataInTable clears and rebuilds every row. updateTableData rewrites
 * the texts of rows already built when it can, and otherwise rebuilds. Long-pressing a score cell
 * opens an edit dialog that sends a new or changed grade through the teacher API; the text "null"
 * marks a score, total or remark with no value.
 */
package org.velvalio.vsmart.module.gradebook_v1;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.api.VsmartGradebookTeacherAPI;
import org.velvalio.vibereader.model.VSmartTGGradeBody;
import org.velvalio.vibereader.model.VSmartTGGradeDetails;
import org.velvalio.vibereader.model.VSmartTGGradeHeader;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vsmart.R;

/**
 * Row i of the fixed name table and row i of the scrollable score table belong to the same
 * student, i, in mStudentScores. Hiding, showing and updating all depend on that index match.
 */
public class GradeBookTableView {

    private Context mContext;
    private View view;

    //scroll views; the header scroll view follows the content scroll view
    private HorizontalScrollView activityNumberScrollView;
    /**
     * The body scroll view. Its horizontal offset is copied onto activityNumberScrollView, so the
     * two move together in one direction only.
     */
    private HorizontalScrollView studentScoresScrollView;

    //table rows and columns


    private TableLayout fixedTableColumnHeader;
    /**
     * One TableRow per student, each holding a single name cell.
     */
    private TableLayout fixedTableRow;

    private TableLayout scrollableTableColumnHeader;
    /**
     * One TableRow of score cells per student. It is filled only when there are activity headers,
     * so it can be empty while fixedTableRow has rows.
     */
    private TableLayout scrollableTableRow;

    private VsmartGradebookTeacherAPI mTeacherAPI;

    private VibeDialog mGradeDialog;


    //data / arrays


    private ArrayList<VSmartTGGradeHeader> mActivityNames = new ArrayList<>();
    /**
     * Each body's details list is read by index in step with mActivityNames. Detail e is shown
     * under header e.
     */
    private ArrayList<VSmartTGGradeBody> mStudentScores = new ArrayList<>();


    /**
     * Starts with empty lists, so renderDataInTable draws nothing until updateData supplies
     * students.
     */
    public GradeBookTableView(Context mContext, View tableContentView, VsmartGradebookTeacherAPI mTeacherAPI) {

        this.mContext = mContext;
        this.view = tableContentView;
        this.mTeacherAPI = mTeacherAPI;

        setupTableViews();
    }


    /**
     * Keeps the given lists by reference, not as copies. Changes the caller makes to them show up
     * on the next render or update.
     */
    public GradeBookTableView(Context mContext, View tableContentView, VsmartGradebookTeacherAPI mTeacherAPI, ArrayList<VSmartTGGradeHeader> mActivityNames, ArrayList<VSmartTGGradeBody> mStudentScores) {

        this.mContext = mContext;
        this.view = tableContentView;
        this.mTeacherAPI = mTeacherAPI;
        this.mActivityNames = mActivityNames;
        this.mStudentScores = mStudentScores;

        setupTableViews();
    }

    /**
     * Must run before any render, because every other method uses the views looked up here.
     */
    private void setupTableViews() {

        activityNumberScrollView = view.findViewById(R.id.head_scroll);
        studentScoresScrollView = view.findViewById(R.id.content_scroll);


        fixedTableColumnHeader = view.findViewById(R.id.table_header);
        fixedTableRow = view.findViewById(R.id.fixed_column);

        scrollableTableColumnHeader = view.findViewById(R.id.scrollable_part_head);
        scrollableTableRow = view.findViewById(R.id.scrollable_part);

        // The listener sits on the view tree observer, so it fires for any scroll change in that
        // tree. Each call resets the header to the body's current x offset, with y fixed at 0.
        studentScoresScrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        activityNumberScrollView.scrollTo(studentScoresScrollView.getScrollX(), 0);
                    }
                });
    }


    /**
     * With no students this does nothing at all. The table is not even cleared, so rows from an
     * earlier render stay on screen.
     */
    public void renderDataInTable() {

        if (!mStudentScores.isEmpty()) {

            // Clearing first is required. Every create method appends rows, so rendering twice
            // without it would duplicate the whole table.
            clearTable();

            // One LayoutParams instance is shared by every cell. Its 1-pixel margins leave a gap
            // between neighbouring cells.
            TableRow.LayoutParams tableRowparams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
            tableRowparams.setMargins(1, 1, 1, 1);

            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;

            // TextView.setHeight takes pixels, so rows are 50 px tall on every screen density.
            int heightInPx = 50;

            createFixedColumnRow(screenWidth, heightInPx, tableRowparams);
            createNameAndScoreRows(screenWidth, heightInPx, tableRowparams);

            // Without activities the scroll header gets no row. The other methods treat the
            // scrollable table as empty in that case.
            if (mActivityNames.size() > 0) {
                createActivityNumberRow(screenWidth, heightInPx, tableRowparams);
            }
        }

    }

    /**
     * This is the method that creates the headers.
     *
     * @param parent      the text of the header.
     * @param fsc         is the width of the cell as a percentage of the screen width.
     * @param screenWidth is the width of the screen.
     * @param heightPx    is the height of the cell.
     * @param LP          is the layout parameters of the cell.
     */
    private TextView createHeaderCell(String parent, int fsc, int screenWidth, int heightPx, TableRow.LayoutParams LP) {

        TextView scoresHeader = new TextView(mContext);

        scoresHeader.setText(parent);
        scoresHeader.setTextSize(20);
        // Integer math rounds the width down. For example, 1080 px at 30 percent gives 1080 * 30 /
        // 100 = 324 px, and at 15 percent gives 162 px.
        scoresHeader.setWidth(screenWidth * fsc / 100);
        scoresHeader.setHeight(heightPx);
        scoresHeader.setTextColor(Color.parseColor("#ffffff"));
        scoresHeader.setBackgroundColor(Color.parseColor("#0089cf"));
        scoresHeader.setGravity(Gravity.CENTER);
        scoresHeader.setLayoutParams(LP);

        return scoresHeader;

    }

    /**
     * This is the method that creates the cells with the student names.
     *
     * @param parent      the text of the name.
     * @param fsc         is the width of the cell as a percentage of the screen width.
     * @param screenWidth is the width of the screen.
     * @param heightPx    is the height of the cell.
     * @param LP          is the layout parameters of the cell.
     */
    private TextView createNameCell(String parent, int fsc, int screenWidth, int heightPx, TableRow.LayoutParams LP) {

        TextView nameCell = new TextView(mContext);

        nameCell.setText(parent);
        nameCell.setTextSize(20);
        nameCell.setWidth(screenWidth * fsc / 100);
        nameCell.setHeight(heightPx);
        nameCell.setTextColor(Color.parseColor("#000000"));
        nameCell.setBackgroundColor(Color.parseColor("#e1f4fd"));
        nameCell.setGravity(Gravity.CENTER_VERTICAL);
        nameCell.setPadding(5,0,0,0);
        nameCell.setLayoutParams(LP);

        return nameCell;

    }

    /**
     * Builds a cell styled like the name and score cells but on a teal background, with centred
     * text.
     */
    private TextView createAveScoreCell(String parent, int fsc, int screenWidth, int heightPx, TableRow.LayoutParams LP) {

        TextView aveScoreHeadder = new TextView(mContext);

        aveScoreHeadder.setText(parent);
        aveScoreHeadder.setTextSize(20);
        aveScoreHeadder.setWidth(screenWidth * fsc / 100);
        aveScoreHeadder.setHeight(heightPx);
        aveScoreHeadder.setTextColor(Color.parseColor("#000000"));
        aveScoreHeadder.setBackgroundColor(Color.parseColor("#00b49c"));
        aveScoreHeadder.setGravity(Gravity.CENTER);
        aveScoreHeadder.setLayoutParams(LP);

        return aveScoreHeadder;

    }

    /**
     * Builds a white, centred score cell, 15 percent of the screen wide in the callers below, so
     * it lines up with the header cell above it.
     */
    private TextView createScoreCells(String parent, int fsc, int screenWidth, int heightPx, TableRow.LayoutParams LP) {

        TextView studentScores = new TextView(mContext);
        studentScores.setText(parent);
        studentScores.setTextSize(20);
        studentScores.setWidth(screenWidth * fsc / 100);
        studentScores.setHeight(heightPx);
        studentScores.setTextColor(Color.parseColor("#000000"));
        studentScores.setBackgroundColor(Color.parseColor("#ffffff"));
        studentScores.setGravity(Gravity.CENTER);
        studentScores.setLayoutParams(LP);

        return studentScores;
    }

    /**
     * This is the function that houses the first cell, the NAME.
     *
     * @param screenWidth is the width of the screen, used to get the width of the cell.
     * @param heightPx    is the height of the cell.
     * @param LP          is the layout parameters of the cell.
     */
    private void createFixedColumnRow(int screenWidth, int heightPx, TableRow.LayoutParams LP) {

        TableRow row = new TableRow(mContext);
        TextView namesHeader = createHeaderCell("NAME", 30, screenWidth, heightPx, LP);
        row.addView(namesHeader);

        fixedTableColumnHeader.addView(row);
    }

    /**
     * This is the function that houses the activity names at the top. These make up the scroll view.
     *
     * @param screenWidth is the total width of the screen. we get the percentage of this.
     * @param heightPx    the total height of the header
     * @param LP          the layout parameters of the header cells
     */
    private void createActivityNumberRow(int screenWidth, int heightPx, TableRow.LayoutParams LP) {

        TableRow row = new TableRow(mContext);

        for (VSmartTGGradeHeader actName : mActivityNames) {
            TextView acitvityNums = createHeaderCell(actName.getActivityName(), 15, screenWidth, heightPx, LP);
            acitvityNums.setEllipsize(TextUtils.TruncateAt.END);
            acitvityNums.setMaxLines(1);
            row.addView(acitvityNums);
        }

        scrollableTableColumnHeader.addView(row);
    }

    /**
     * This is the function that houses the student names and the student scores. The names are the first column.
     *
     * @param screenWidth is the total width of the screen.
     * @param heightPx    is the height of the rows.
     * @param LP          is the layout parameters of the cells.
     */
    private void createNameAndScoreRows(int screenWidth, int heightPx, TableRow.LayoutParams LP) {

        for (int r = 0; r < mStudentScores.size(); r++) {

            TableRow row = new TableRow(mContext);
            TextView studentName = createNameCell(mStudentScores.get(r).getName(), 30, screenWidth, heightPx, LP);
            studentName.setEllipsize(TextUtils.TruncateAt.END);
            studentName.setMaxLines(1);

            /**
             * student Scores
             */
             if (mActivityNames.size() > 0) {
                TableRow scoreRow = new TableRow(mContext);
                ArrayList<VSmartTGGradeDetails> details = mStudentScores.get(r).getDetails();

                // The cell count follows the student's details list, not mActivityNames, so a
                // student with fewer details gets a shorter row.
                for (int e = 0; e < details.size(); e++) {

                    // A score of "null" shows as "-". Otherwise the cell reads score then total,
                    // for example "8 / 10".
                    TextView scores = createScoreCells("null".equals(details.get(e).getScore()) ? "-" : details.get(e).getScore()+" / "+details.get(e).getTotalItem(), 15, screenWidth, heightPx, LP);
                    // The row and column indices go into view tags so the shared listener can tell
                    // which cell was pressed. They index mStudentScores as it stands when the
                    // press happens.
                    scores.setTag(R.id.table_row, r);
                    scores.setTag(R.id.table_column, e);
                    scores.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {

                            Log.d("TESTGRADEBOOK","Column Key: "+view.getTag(R.id.table_column));
                            Log.d("TESTGRADEBOOK","Row Key: "+view.getTag(R.id.table_row));

                            int table_row = (int) view.getTag(R.id.table_row);
                            int table_column = (int) view.getTag(R.id.table_column);

                            showEditGradeDialog(table_row,table_column);


                            // Returning true consumes the long press, so no click is also
                            // delivered to the cell.
                            return true;
                        }
                    });
                    scoreRow.addView(scores);

                }
                scrollableTableRow.addView(scoreRow);
            }

            row.addView(studentName);
            fixedTableRow.addView(row);

        }
    }

    /**
     * Averages each item's score over its total, skipping any entry whose score or total is
     * "null", and returns a percentage. For example, 8/10 and 3/4 give (0.8 + 0.75) / 2 * 100 =
     * 77.5.
     */
    private float computeAverage(ArrayList<VSmartTGGradeDetails> arrayList) {

        float sum = 0.0f;
        float outcome = 0.0f;
        int count = 0;

        for (int i = 0; i < arrayList.size(); i++) {

            if (!"null".equals(arrayList.get(i).getScore()) && !"null".equals(arrayList.get(i).getTotalItem())) {

                float score = Float.parseFloat(arrayList.get(i).getScore());
                float totalItem = Float.parseFloat(arrayList.get(i).getTotalItem());
                sum += (score / totalItem);
                count += 1;
            }
        }

        // With no usable entries count is 0, so 0/0 gives NaN. A zero total gives infinity or NaN.
        // The check below turns both into 0.
        outcome = (sum / count) * 100;

        if(Float.isInfinite(outcome) || Float.isNaN(outcome)){
            outcome = 0;
        }
        // US symbols force a dot as the decimal separator, so Float.valueOf can parse the
        // formatted text in any device locale. The "#.##" pattern keeps at most two decimals, so
        // 66.6666 becomes 66.67.
        final DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        float average = Float.valueOf(df.format(outcome));

        return average;

    }


    /**
     * Opens a dialog for the detail at the given row and column. Blank fields are filled with "0"
     * in place of "null".
     */
    private void showEditGradeDialog(final int table_row, final int table_column) {

        mGradeDialog = new VibeDialog(mContext);
        mGradeDialog.setCancelable(true);
        mGradeDialog.setTitleText(mStudentScores.get(table_row).getDetails().get(table_column).getName());

        View view = LayoutInflater.from(mContext).inflate(R.layout.edit_grade_dialog, null);
        mGradeDialog.setBody(view);

        EditText edt_grade = view.findViewById(R.id.dialog_grade_grade);
        EditText edt_remarks = view.findViewById(R.id.dialog_grade_remarks);

        TextView tv_expected_score = view.findViewById(R.id.tv_grade_expected_score);
        EditText edt_expected_score = view.findViewById(R.id.dialog_grade_expected_score);

        edt_grade.setText(!"null".equals(mStudentScores.get(table_row).getDetails().get(table_column).getScore())? mStudentScores.get(table_row).getDetails().get(table_column).getScore():"0");
        edt_remarks.setText(!"null".equals(mStudentScores.get(table_row).getDetails().get(table_column).getRemarks())? mStudentScores.get(table_row).getDetails().get(table_column).getRemarks():"0");
        edt_expected_score.setText(!"null".equals(mStudentScores.get(table_row).getDetails().get(table_column).getTotalItem())? mStudentScores.get(table_row).getDetails().get(table_column).getTotalItem():"0");

        // The expected-score input is shown only for an ungraded item, because only the new-grade
        // request below sends it.
        int visibility = "null".equals(mStudentScores.get(table_row).getDetails().get(table_column).getScore())? View.VISIBLE:View.GONE;
        edt_expected_score.setVisibility(visibility);
        tv_expected_score.setVisibility(visibility);

        mGradeDialog.setNeutralBtn("Save", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // The dialog closes before the request is built, so it is already gone when
                    // the API call starts.
                    mGradeDialog.dismiss();
                    // An ungraded item creates a grade through setGrade. The JSON carries score,
                    // remarks, deploy_id, participant_id and expected_score.
                    if("null".equals(mStudentScores.get(table_row).getDetails().get(table_column).getScore())){

                        JSONObject detail = new JSONObject();
                        detail.put("score",edt_grade.getText().toString());
                        detail.put("remarks",edt_remarks.getText().toString());
                        detail.put("deploy_id",mStudentScores.get(table_row).getDetails().get(table_column).getDeployId());
                        detail.put("participant_id",mStudentScores.get(table_row).getDetails().get(table_column).getParticipantId());
                        detail.put("expected_score",edt_expected_score.getText().toString());

                        Log.d("TEST",detail.toString());

                        mTeacherAPI.setGrade(detail);

                    }else{

                        // An existing grade is changed with just score and remarks. The deploy and
                        // participant ids go to updateGrade as separate arguments.
                        JSONObject detail = new JSONObject();
                        detail.put("score",edt_grade.getText().toString());
                        detail.put("remarks",edt_remarks.getText().toString());

                        mTeacherAPI.updateGrade(detail,
                                mStudentScores.get(table_row).getDetails().get(table_column).getDeployId(),
                                mStudentScores.get(table_row).getDetails().get(table_column).getParticipantId());

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        // Each call makes a new VibeDialog. This check only skips show() if that new dialog
        // already reports that it is showing.
        if(!mGradeDialog.isShowing()){
            mGradeDialog.show();
        }

    }

    /**
     * Removes every row from all four tables, headers included, so the next render starts empty.
     */
    public void clearTable(){

        fixedTableColumnHeader.removeAllViews();
        fixedTableRow.removeAllViews();
        scrollableTableColumnHeader.removeAllViews();
        scrollableTableRow.removeAllViews();

    }

    /**
     * Replaces the lists but does not redraw. Call renderDataInTable or updateTableData afterwards
     * to show the new data.
     */
    public void updateData(ArrayList<VSmartTGGradeHeader> mActivityNames, ArrayList<VSmartTGGradeBody> mStudentScores ){
        this.mActivityNames = mActivityNames;
        this.mStudentScores = mStudentScores;
    }

    /**
     * The position is a student index. The score row is hidden only when activities exist, because
     * otherwise the scrollable table has no rows to hide.
     */
    public void hideRow(int rowposition) {

        fixedTableRow.getChildAt(rowposition).setVisibility(View.GONE);

        if (mActivityNames.size() > 0) {
            scrollableTableRow.getChildAt(rowposition).setVisibility(View.GONE);
        }

    }

    /**
     * Mirror of hideRow. It shows the name row and, if activities exist, the matching score row.
     */
    public void showRow(int rowposition) {

        fixedTableRow.getChildAt(rowposition).setVisibility(View.VISIBLE);

        if (mActivityNames.size() > 0) {
            scrollableTableRow.getChildAt(rowposition).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Walks the current student count. This matches the built rows only if the list has not
     * changed size since the last render.
     */
    public void hideAllRows(){

        for (int rowPosition = 0; rowPosition < mStudentScores.size(); rowPosition++) {

            hideRow(rowPosition);
        }

    }

    public void showAllRows(){

        for (int rowPosition = 0; rowPosition < mStudentScores.size(); rowPosition++) {

            showRow(rowPosition);
        }

    }

    /**
     * Returns true only when both body tables have no rows. Header rows are not counted.
     */
    private Boolean isTableEmpty() {

        if (scrollableTableRow.getChildCount() > 0 || fixedTableRow.getChildCount() > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * getChildCount on the scroll header counts rows, not cells. It is 1 after a render with
     * activities and 0 without, so texts are rewritten in place only when the activity count
     * equals that row count. Any other case rebuilds the whole table.
     */
    public void updateTableData(int selectedMenu) {

        if (!isTableEmpty() && mActivityNames.size() == scrollableTableColumnHeader.getChildCount()) {

            if (mStudentScores != null && mStudentScores.size() > 0) {

                for (int rowPosition = 0; rowPosition < this.mStudentScores.size(); rowPosition++) {
                    // The in-place path assumes each student index already has a built row.
                    TableRow fixedRow = (TableRow) fixedTableRow.getChildAt(rowPosition);
                    TextView TVs = (TextView) fixedRow.getChildAt(0);
                    TVs.setText(mStudentScores.get(rowPosition).getName());

                    if (mActivityNames.size() > 0) {

                        TableRow row = (TableRow) scrollableTableRow.getChildAt(rowPosition);

                        // Unlike the first render, this loop follows mActivityNames, so it expects
                        // every student to have at least that many details and built cells.
                        for (int columnPosition = 0; columnPosition < mActivityNames.size(); columnPosition++) {

                            TVs = (TextView) row.getChildAt(columnPosition);
                            // A missing score shows as "-" and a score as "score / total", as in the first render.
                            String score = "null".equals(mStudentScores.get(rowPosition).getDetails().get(columnPosition).getScore()) ? "-" : mStudentScores.get(rowPosition).getDetails().get(columnPosition).getScore()+" / "+mStudentScores.get(rowPosition).getDetails().get(columnPosition).getTotalItem();
                            TVs.setText(score);

                            // The fixed row holds only the name cell, so there may be no average cell.
                            TVs = (TextView) fixedRow.getChildAt(1);
                            if (TVs != null) {
                                String average = computeAverage(mStudentScores.get(rowPosition).getDetails())+"%";
                                TVs.setText(average);
                            }

                        }
                    }

                }
            }

        } else {

            // Rebuilding covers an empty table and a change in the activity header count.
            renderDataInTable();

        }

    }



}

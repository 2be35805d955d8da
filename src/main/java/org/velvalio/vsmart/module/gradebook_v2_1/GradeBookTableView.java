package org.velvalio.vsmart.module.gradebook_v2_1;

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
 * GradeBookTableView class is responsible rendering the data from the back-end
 * into a table. It also handles data changes and manages how to display it on the UI.
 * */
public class GradeBookTableView {

    private HorizontalScrollView activityNumberScrollView;
    private TableLayout fixedTableColumnHeader, fixedTableRow, scrollableTableColumnHeader, scrollableTableRow;
    private HorizontalScrollView studentScoresScrollView;
    private Context mContext;
    private View view;
    private VsmartGradebookTeacherAPI mTeacherAPI;
    private ArrayList<VSmartTGGradeHeader> mActivityNames = new ArrayList<>();
    private ArrayList<VSmartTGGradeBody> mStudentScores = new ArrayList<>();
    private VibeDialog mGradeDialog;

    public GradeBookTableView(Context context, View view, VsmartGradebookTeacherAPI mTeacherAPI){
        this.mContext = context;
        this.view = view;
        this.mTeacherAPI = mTeacherAPI;
        // The view must already contain the head_scroll, content_scroll and four table IDs.
        // Otherwise setup fails on a null view.
        setupTableViews();
    }

    public GradeBookTableView(Context context, View view, VsmartGradebookTeacherAPI mTeacherAPI, ArrayList<VSmartTGGradeHeader> mGradeActivityNames, ArrayList<VSmartTGGradeBody> mStudentScores){
        this.mContext = context;
        this.view = view;
        this.mTeacherAPI = mTeacherAPI;
        this.mActivityNames = mGradeActivityNames;
        this.mStudentScores = mStudentScores;
        setupTableViews();
    }

    /**
     * Creates a table rows, columns, and row columns for the gradebook
     * */
    private void setupTableViews() {

        activityNumberScrollView = (HorizontalScrollView)  view.findViewById(R.id.head_scroll);
        studentScoresScrollView = (HorizontalScrollView) view.findViewById(R.id.content_scroll);
        
        fixedTableColumnHeader = (TableLayout) view.findViewById(R.id.table_header);
        fixedTableRow = (TableLayout) view.findViewById(R.id.fixed_column);

        scrollableTableColumnHeader = (TableLayout) view.findViewById(R.id.scrollable_part_head);
        scrollableTableRow = (TableLayout) view.findViewById(R.id.scrollable_part);

        // Only the score area drives the header. Scrolling the scores moves the activity headers
        // to the same X offset, so the columns stay lined up.
        studentScoresScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                activityNumberScrollView.scrollTo(studentScoresScrollView.getScrollX(), 0);
            }
        });

    }

    /**
     * Adds the student names and scores on the table rows and also adds the necessary behaviors and/or methods to the cell.
     * */
    public void renderDataInTable(){
        // An empty student list leaves the current table as it is, without clearing it.
        if(!mStudentScores.isEmpty()) {

            // Remove all cell in row before adding more to its previous data. This is to Prevent the duplication of cells in rows of the table.
            clearTable();

            // Layout parameter
            TableRow.LayoutParams TR_header_params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
            // All cells share these parameters. The 1 px margins leave gaps that act as grid
            // lines.
            TR_header_params.setMargins(1, 1, 1, 1);

            // Cell preferences
            int cellHeight = 50;
            // All cell widths are worked out from this pixel width, so the layout scales with the
            // screen.
            int displayWidth = mContext.getResources().getDisplayMetrics().widthPixels;

            // Main table 1st column Name
            createFixedColumnRow(displayWidth, cellHeight, TR_header_params);
            // Main table 1st/2nd row Name & Scores
            createNameAndScoreRows(displayWidth, cellHeight, TR_header_params);
            // Main table 2nd row Activity Numbers
            if(mActivityNames.size() > 0){
                // The header row is added only when there are activities, matching the score rows.
                createActivityNumberRow(displayWidth, cellHeight, TR_header_params);
            }
        }
    }

    /**
     * Creates a column header cell.
     * */
    private TextView createHeaderCell(String label, int scrollableCellWidth, int displayWidth, int cellHeight, TableRow.LayoutParams TR_header_params) {
        TextView tvHeader;
        tvHeader = new TextView(mContext);
        tvHeader.setText(label);
        tvHeader.setTextSize(20);
        // Width is a percentage of the screen width in pixels, using integer division. On a 1080
        // px screen, 30 gives 324 px and 15 gives 162 px.
        tvHeader.setWidth((displayWidth * scrollableCellWidth) / 100);
        tvHeader.setHeight(cellHeight);
        tvHeader.setTextColor(Color.parseColor("#ffffff"));
        tvHeader.setBackgroundColor(Color.parseColor("#0089cf"));
        tvHeader.setGravity(Gravity.CENTER);
        tvHeader.setLayoutParams(TR_header_params);
        return tvHeader;
    }

    /**
     * Creates a table row cell for the Student Names.
     * */
    private TextView createNameCell(String name, int scrollableCellWidth, int displayWidth, int cellHeight, TableRow.LayoutParams TR_header_params) {
        TextView tvHeader;
        tvHeader = new TextView(mContext);
        tvHeader.setText(name);
        tvHeader.setTextSize(20);
        tvHeader.setWidth((displayWidth * scrollableCellWidth) / 100);
        tvHeader.setHeight(cellHeight);
        tvHeader.setTextColor(Color.parseColor("#000000"));
        tvHeader.setBackgroundColor(Color.parseColor("#e1f4fd"));
        tvHeader.setGravity(Gravity.CENTER_VERTICAL);
        tvHeader.setPadding(5, 0, 0, 0);
        tvHeader.setLayoutParams(TR_header_params);
        return tvHeader;
    }

    /**
     * Creates a table column header cell for the Average Score.
     * */
    private TextView createAveScoreCell(String label, int scrollableCellWidth, int displayWidth, int cellHeight, TableRow.LayoutParams TR_header_params) {
        TextView tvHeader;
        tvHeader = new TextView(mContext);
        tvHeader.setText(label);
        tvHeader.setTextSize(20);
        tvHeader.setWidth((displayWidth * scrollableCellWidth) / 100);
        tvHeader.setHeight(cellHeight);
        tvHeader.setTextColor(Color.parseColor("#000000"));
        tvHeader.setBackgroundColor(Color.parseColor("#00b49c"));
        tvHeader.setGravity(Gravity.CENTER);
        tvHeader.setLayoutParams(TR_header_params);
        return tvHeader;
    }

    /**
     * Creates a table row cell for the Score Cell.
     * */
    private TextView createScoreCells(String label, int scrollableCellWidth, int displayWidth, int cellHeight, TableRow.LayoutParams TR_header_params) {
        TextView tvHeader;
        tvHeader = new TextView(mContext);
        tvHeader.setText(label);
        tvHeader.setTextSize(20);
        tvHeader.setWidth((displayWidth * scrollableCellWidth) / 100);
        tvHeader.setHeight(cellHeight);
        tvHeader.setTextColor(Color.parseColor("#000000"));
        tvHeader.setBackgroundColor(Color.parseColor("#ffffff"));
        tvHeader.setGravity(Gravity.CENTER);
        tvHeader.setLayoutParams(TR_header_params);
        return tvHeader;
    }

    /**
     * Adds the "NAME" column header of the fixed column.
     * */
    private void createFixedColumnRow(int displayWidth, int fixedCellHeight, TableRow.LayoutParams TR_header_params) {
        TableRow fixedRow = new TableRow(mContext);
        int fixedCellWidth = 30;

        fixedRow.addView(createHeaderCell("NAME", fixedCellWidth, displayWidth, fixedCellHeight, TR_header_params));
        fixedTableColumnHeader.addView(fixedRow);
    }

    /**
     * Adds the activity names as the column headers of the scrollable part.
     * */
    private void createActivityNumberRow(int displayWidth, int cellHeight, TableRow.LayoutParams TR_header_params) {
        TableRow tvRow = new TableRow(mContext);
        int columnWidth = 15;

        for (VSmartTGGradeHeader name:
             mActivityNames) {
            TextView tvCell = createHeaderCell(name.getActivityName(), columnWidth, displayWidth, cellHeight, TR_header_params);
            // Used to catch longer text
            tvCell.setEllipsize(TextUtils.TruncateAt.END);
            // One line with an end ellipsis keeps long names from growing the row height, so both
            // tables keep equal rows.
            tvCell.setMaxLines(1);
            tvRow.addView(tvCell);
        }

        scrollableTableColumnHeader.addView(tvRow);
    }

    /**
     * Adds the data from Student Name and Scores list into the 1st column row cell.
     * It will also truncate a name if the Student Name length exceeds the cell's length.
     * */
    private void createNameAndScoreRows(final int displayWidth, final int fixedCellHeight, TableRow.LayoutParams TR_header_params) {
        for (int x = 0; x < mStudentScores.size(); x++) {

            TableRow fixedRow = new TableRow(mContext);
            int fixedCellWidth = 30;
            TextView tvCell = createNameCell(mStudentScores.get(x).getName(), fixedCellWidth, displayWidth, fixedCellHeight, TR_header_params);

            // Used to catch longer text
            tvCell.setEllipsize(TextUtils.TruncateAt.END);
            tvCell.setMaxLines(1);
            if(mActivityNames.size() > 0){
                TableRow scoreRow = new TableRow(mContext);

                ArrayList<VSmartTGGradeDetails> studentScoreDetails = mStudentScores.get(x).getDetails();
                for(int i=0; i< studentScoreDetails.size(); i++){
                    // Ungraded cells show "-"; graded cells show "score / total".
                    String scores = "null".equals(studentScoreDetails.get(i).getScore()) ? "-" : studentScoreDetails.get(i).getScore() + " / " + studentScoreDetails.get(i).getTotalItem();
                    int scrollableCellWidth = 15;
                    TextView scoreCell = createScoreCells(scores, scrollableCellWidth, displayWidth, fixedCellHeight, TR_header_params);
                    // Row and column indexes are stored on the cell so the shared long-click code
                    // can find the matching student and detail entry.
                    scoreCell.setTag(R.id.table_row, x);
                    scoreCell.setTag(R.id.table_column, i);
                    scoreCell.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Log.d("TESTGRADEBOOK", "Column Key: " + v.getTag(R.id.table_column));
                            Log.d("TESTGRADEBOOK", "Row Key: " + v.getTag(R.id.table_row));

                            // Get the tag of cell
                            int table_row = (int) v.getTag(R.id.table_row);
                            int table_column = (int) v.getTag(R.id.table_column);
                            // Pass the tag of cell to the edit dialog
                            showEditGradeDialog(table_row, table_column);

                            return true;
                        }
                    });

                    scoreRow.addView(scoreCell);
                }

                // Score rows are added only when there are activity names. Otherwise the
                // scrollable table has no rows, which is why hideRow and showRow check
                // mActivityNames first.
                scrollableTableRow.addView(scoreRow);
            }
            fixedRow.addView(tvCell);
            // Row x of the fixed table and row x of the scrollable table belong to the same
            // student. Row show and hide and updateTableData depend on this shared index.
            fixedTableRow.addView(fixedRow);
        }

    }

    /**
     * Compute the Average Score
     * */
    private float computeAverage(ArrayList<VSmartTGGradeDetails> data){
        float tempResult = 0;
        float result = 0;
        int numberOfItems = 0;

        for (VSmartTGGradeDetails cell:
             data) {
            // Only cells with both a score and a total count towards the average, so ungraded
            // activities neither lower nor raise it.
            if(!"null".equals(cell.getScore()) && !"null".equals(cell.getTotalItem())){
                tempResult += Float.parseFloat(cell.getScore()) / Float.parseFloat(cell.getTotalItem());
                numberOfItems++;
            }
        }

        // With no gradable items numberOfItems is 0, so 0/0 gives NaN and the result stays 0
        // instead of NaN. Example: 8/10 and 15/20 give (0.8 + 0.75) / 2 × 100 = 77.5.
        if(!Float.isNaN(100 * (tempResult/numberOfItems)) && !Float.isInfinite(100 * (tempResult/numberOfItems))){
            result = 100 * (tempResult/numberOfItems);
        }

        // Rounds to at most two decimals before returning, so 66.666… comes back as 66.67.
        return Float.valueOf(new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)).format(result));
    }

    /**
     * When you long-press a cell, it will show a dialog box to edit or set score.
     * This will also handle the set or edit of score functionality.
     * */
    private void showEditGradeDialog(int table_row, int table_column) {
        mGradeDialog = new VibeDialog(mContext);
        mGradeDialog.setCancelable(true);
        mGradeDialog.setTitleText(mStudentScores.get(table_row).getDetails().get(table_column).getName());
        View body = LayoutInflater.from(mContext).inflate(R.layout.edit_grade_dialog, null);

        mGradeDialog.setBody(body);

        final EditText edt_grade = (EditText) body.findViewById(R.id.dialog_grade_grade);
        final EditText edt_remarks = (EditText) body.findViewById(R.id.dialog_grade_remarks);

        final TextView tvExpectedScore = (TextView) body.findViewById(R.id.tv_grade_expected_score);
        final EditText edt_expScore = (EditText) body.findViewById(R.id.dialog_grade_expected_score);

        // Missing score, remarks or total are shown as "0" in the dialog.
        edt_grade.setText(!"null".equals(mStudentScores.get(table_row).getDetails().get(table_column).getScore()) ? mStudentScores.get(table_row).getDetails().get(table_column).getScore() : "0");
        edt_remarks.setText(!"null".equals(mStudentScores.get(table_row).getDetails().get(table_column).getRemarks()) ? mStudentScores.get(table_row).getDetails().get(table_column).getRemarks() : "0");
        edt_expScore.setText(!"null".equals(mStudentScores.get(table_row).getDetails().get(table_column).getTotalItem()) ? mStudentScores.get(table_row).getDetails().get(table_column).getTotalItem() : "0");

        // The expected-score field appears only for an ungraded cell, because only a new grade
        // sends expected_score.
        int visibility = "null".equals(mStudentScores.get(table_row).getDetails().get(table_column).getScore()) ? View.VISIBLE : View.GONE;
        edt_expScore.setVisibility(visibility);
        tvExpectedScore.setVisibility(visibility);

        mGradeDialog
                .setNeutralBtn("Save", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The dialog closes before the request is built, so a JSONException
                            // leaves it closed and only logs the trace.
                            mGradeDialog.dismiss();

                            // An ungraded cell creates a grade with deploy, participant and
                            // expected score. A graded cell sends only score and remarks, with the
                            // IDs passed separately.
                            if("null".equals(mStudentScores.get(table_row).getDetails().get(table_column).getScore())) {
                                JSONObject dataToEdit = new JSONObject();
                                dataToEdit.put("score", edt_grade.getText().toString());
                                dataToEdit.put("remarks", edt_remarks.getText().toString());
                                dataToEdit.put("deploy_id", mStudentScores.get(table_row).getDetails().get(table_column).getDeployId());
                                dataToEdit.put("participant_id", mStudentScores.get(table_row).getDetails().get(table_column).getParticipantId());
                                dataToEdit.put("expected_score", edt_expScore.getText().toString());

                                Log.d("TEST", dataToEdit.toString());

                                mTeacherAPI.setGrade(dataToEdit);
                            }
                            else{
                                JSONObject dataToEdit = new JSONObject();
                                dataToEdit.put("score", edt_grade.getText().toString());
                                dataToEdit.put("remarks", edt_remarks.getText().toString());

                                mTeacherAPI.updateGrade(dataToEdit, mStudentScores.get(table_row).getDetails().get(table_column).getDeployId(), mStudentScores.get(table_row).getDetails().get(table_column).getParticipantId());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

        if(!mGradeDialog.isShowing()){
            mGradeDialog.show();
        }
    }

    /**
     * Used to empty the table's row, this will be used before updating or inserting data
     * */
    public void clearTable(){
        // Clears headers and rows in both halves, so the fixed and scrollable parts stay the same
        // length.
        fixedTableColumnHeader.removeAllViews();
        fixedTableRow.removeAllViews();

        scrollableTableColumnHeader.removeAllViews();
        scrollableTableRow.removeAllViews();
    }

    /**
     * Used to initialize table new data
     * */
    public void updateData(ArrayList<VSmartTGGradeHeader> gradeActivityNames, ArrayList<VSmartTGGradeBody> StudentScores){
        // This only swaps the lists. The table is redrawn only by renderDataInTable or
        // updateTableData.
        this.mActivityNames = gradeActivityNames;
        this.mStudentScores = StudentScores;
    }

    /**
     * Hides the specified row in the table
     * */
    public void hideRow(int rowPosition) {
        // A position with no row is ignored, so calling this for an index beyond the rendered rows
        // does nothing.
        if(fixedTableRow.getChildAt(rowPosition) != null) {
            fixedTableRow.getChildAt(rowPosition).setVisibility(View.GONE);
            if(mActivityNames.size() > 0) {
                scrollableTableRow.getChildAt(rowPosition).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows back the specified row in the table
     * */
    public void showRow(int rowPosition) {
        if(fixedTableRow.getChildAt(rowPosition) != null) {
            fixedTableRow.getChildAt(rowPosition).setVisibility(View.VISIBLE);
            if(mActivityNames.size() > 0) {
                scrollableTableRow.getChildAt(rowPosition).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides all row in the table
     * */
    public void hideAllRows(){
        // This loops over the student list size. Rows that were never rendered are skipped by
        // hideRow's null check.
        for(int x=0; x < mStudentScores.size(); x++){
            hideRow(x);
        }
    }

    /**
     * Shows all row in the table
     * */
    public void showAllRows(){
        for(int x=0; x < mStudentScores.size(); x++){
            showRow(x);
        }
    }

    /**
     * This is used to check if the table is empty.
     *
     * @return boolean true if its empty and false if not empty.
     * */
    private Boolean isTableEmpty(){
        // Returns true only when both the fixed and scrollable row tables have no children.
        return scrollableTableRow.getChildCount() > 0 || fixedTableRow.getChildCount() > 0 ? false : true;
    }

    /**
     * Only update the row data of the Table instead of adding/removing on the table
     * */
    public void updateTableData(int position){
        // Check if the table is empty of if no data is changed in the table. If meets either of the condition
        // it will perform render new data into the table rather than add data
        if(!isTableEmpty() && mActivityNames.size() == scrollableTableColumnHeader.getChildCount()) {
            if (mStudentScores != null && mStudentScores.size() > 0) {

                // Iterate each student on the current deployment
                for (int x = 0; x < mStudentScores.size(); x++) {

                    // Check if the following column has a row, if not returns a NULL and skip the following code in the if block
                    TableRow rowOnFixedTable = (TableRow) fixedTableRow.getChildAt(x);
                    if (rowOnFixedTable != null) {
                        // Get the cell column and set its text to new data.
                        TextView cellName = (TextView) rowOnFixedTable.getChildAt(0);
                        // This edits the existing cells instead of rebuilding them, so the row
                        // count and order must still match mStudentScores.
                        cellName.setText(mStudentScores.get(x).getName());

                        // If there are activity names, update the score cells of the row
                        if (mActivityNames.size() > 0) {
                            // Get the current row of the following column on the table and set their new data
                            TableRow rowOnScrollTable = (TableRow) scrollableTableRow.getChildAt(x);

                            for (int y = 0; y < mActivityNames.size(); y++) {
                                // Get the value of the current cell of the following row and column
                                String score = "null".equals(mStudentScores.get(x).getDetails().get(y).getScore()) ? "-" : mStudentScores.get(x).getDetails().get(y).getScore() + " / " + mStudentScores.get(x).getDetails().get(y).getTotalItem();

                                // Get the cell column and set its text to new data.
                                TextView cellScore = (TextView) rowOnScrollTable.getChildAt(y);
                                cellScore.setText(score);

                                // Get and manipulate the average score of the following student
                                String ScoreAve = computeAverage(mStudentScores.get(x).getDetails()) + "%";
                                // The average is written only when the name row has a second cell.
                                // Otherwise it is skipped.
                                cellName = (TextView) rowOnFixedTable.getChildAt(1);
                                if (cellName != null) {
                                    cellName.setText(ScoreAve);
                                }
                            }
                        }
                    }
                }
            }
        }
        else{
            // This runs when the table has no rows or the header count no longer matches the
            // activity list, so the whole table is rebuilt.
            renderDataInTable();
        }
    }
}

/*
 * Shows one grade component as a frozen header table over a scrollable student table. The header
 * has one column per test, then Total, PS and WS, plus a second row of the component's scores.
 * onCreateView inflates views and resolves cell sizes, colors and drawables. onViewCreated reads
 * the arguments and posts the table build until rlParent has been measured, so cell width can come
 * from its width. setTables fills the header and calls setStudentGrades; the sort methods later
 * call it again on the same list. The two horizontal scrollers mirror each other, and vertical
 * scrolls and cell taps go to the ComponentListener.
 */
package org.velvalio.vsmart.module.gradebook_v2_5;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.gradebook_v2_5.model.ComponentObj;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Grade;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Score;
import org.velvalio.vsmart.module.gradebook_v2_5.model.ScoreObj;
import org.velvalio.vsmart.module.gradebook_v2_5.model.StudentGrade;
import org.velvalio.vsmart.module.gradebook_v2_5.model.Test;
import org.velvalio.vsmart.module.gradebook_v2_5.view.HorizontalScrollViewListener;
import org.velvalio.vsmart.module.gradebook_v2_5.view.MyHorizontalScrollView;
import org.velvalio.vsmart.module.gradebook_v2_5.view.MyScrollView;
import org.velvalio.vsmart.module.gradebook_v2_5.view.ScrollViewListener;

public class ComponentFrag extends Fragment implements HorizontalScrollViewListener, ScrollViewListener {
    private static final String TAG = "ComponentFrag";
    private Context mContext;
    private RelativeLayout rlParent;
    private TextView tvName;
    private MyHorizontalScrollView hsvHead, hsvGrades;
    private MyScrollView svGrades;
    private TableLayout tlHead, tlGrades;
    private ComponentListener componentListener;
    /**
     * cellWidth is assigned once in the posted runnable, before any cell is built; every header
     * and grade cell uses it, so columns line up across both tables.
     */
    private int gradeLayoutWidth, cellWidth, cellHeight, cellHeaderColor, cellTextBlue, cellTextGrey;
    private Drawable cellHeaderBackGround, cellBackGround;
    private ImageButton imbAddTest;
    private boolean isForTestGuru;
    private boolean isTeaching;
    /**
     * Assigned in the posted runnable; getTotalScore iterates it, so grade rows can only be built
     * after that runnable has run.
     */
    private ArrayList<Test> tests;
    /**
     * Null until setTables runs, which is why both sort methods check for null; sorting reorders
     * this list in place.
     */
    ArrayList<StudentGrade> studentGrades;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup fragView = (ViewGroup) inflater.inflate(R.layout.gradebookv2_component, container, false);
        // 40 sp in pixels for the current display, so row height follows the user's font scale.
        cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics());
        cellHeaderColor = getResources().getColor(R.color.color_black);
        cellHeaderBackGround = ResourcesCompat.getDrawable(getResources(), R.drawable.cell_shape_head, null);
        cellTextBlue = getResources().getColor(R.color.gradebookv2_blue2);
        cellTextGrey = getResources().getColor(R.color.grey600);
        cellBackGround = ResourcesCompat.getDrawable(getResources(), R.drawable.cell_shape_white_gray_border, null);
        mContext = inflater.getContext();

        rlParent = (RelativeLayout) fragView.findViewById(R.id.rlParent);
        tvName = (TextView) fragView.findViewById(R.id.tvName);
        imbAddTest = (ImageButton) fragView.findViewById(R.id.imbAddTest);

        hsvHead = (MyHorizontalScrollView) fragView.findViewById(R.id.hsvHead);
        hsvHead.setScrollViewListener(this);

        hsvGrades = (MyHorizontalScrollView) fragView.findViewById(R.id.hsvGrades);
        hsvGrades.setScrollViewListener(this);

        svGrades = (MyScrollView) fragView.findViewById(R.id.svGrades);
        svGrades.setScrollViewListener(this);

        tlHead = (TableLayout) fragView.findViewById(R.id.tlHead);
        // Clears whatever the layout put in the header table, so only the two rows built by
        // setTables appear.
        tlHead.removeAllViews();
        tlGrades = (TableLayout) fragView.findViewById(R.id.tlGrades);
        fragView.setClickable(false);
        fragView.setEnabled(false);
        return fragView;
    }

    // At most four columns fit the visible width; falls back to a fixed width before layout is measured
    private int getCellWidth(int layoutWidth, int listSize) {
        if (layoutWidth != 0) {
            int total = (listSize >= 5 ? 4 : listSize);
            return layoutWidth / total;
        } else {
            return 128;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment must be given a "componentObj" argument; "isTeaching" reads as false when
        // absent.
        final ComponentObj componentObj = getArguments().getParcelable("componentObj");
        isTeaching = getArguments().getBoolean("isTeaching");
        tvName.setText(componentObj.getComponent().getName());
        isForTestGuru = componentObj.getComponent().isForTestguru();
        // The component id travels on the button's tag, so onAddTestClicked can read it from the
        // view it receives.
        imbAddTest.setTag(R.id.gradebook_component_id, componentObj.getComponent().getComponent_id());

        if (isTeaching) {
            // INVISIBLE keeps the button's space, so the name row's layout does not shift for
            // test-guru components.
            imbAddTest.setVisibility((componentObj.getComponent().isForTestguru() ? View.INVISIBLE : View.VISIBLE));
            imbAddTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No null check here, so setComponentListener must be called before this
                    // button can be tapped.
                    componentListener.onAddTestClicked(view);
                }
            });
        }

        // A posted Runnable runs after layout, when getMeasuredWidth reports a real width; if it
        // is still 0, getCellWidth falls back to 128.
        rlParent.post(new Runnable() {
            @Override
            public void run() {
                gradeLayoutWidth = rlParent.getMeasuredWidth();
                tests = componentObj.getTestList();
                // The extra 3 counts the Total, PS and WS columns; for example, 2 tests give 5
                // columns, so 4 fit at a time.
                cellWidth = getCellWidth(gradeLayoutWidth, tests.size() + 3);
                setTables(tests);
            }
        });
    }

    /**
     * Column order here (tests in list order, then Total, PS, WS) must match the order
     * setStudentGrades uses for each student row.
     */
    private void setTables(ArrayList<Test> tests) {
        //For table head
        TableRow trHead = new TableRow(mContext);

        for (Test test : tests) {
            addRowCellHeader(trHead, test.getName(), test.getQuiz_id(), isForTestGuru, test.getDeployment_id(), test.getTotal_score());
        }
        ArrayList<String> keyHeads = new ArrayList<>();
        keyHeads.add("Total");
        keyHeads.add("PS");
        keyHeads.add("WS");

        for (String keyHead : keyHeads) {
            // A quiz id of -1 marks a summary column, which gets no tags and no click handler.
            addRowCellHeader(trHead, keyHead, -1, false, -1, "");
        }
        tlHead.addView(trHead);

        //For Total PS WS
        ScoreObj totalScore = getArguments().getParcelable("scoreObj");
        // Each score fills the cell under a test column in list order, so the row lines up only
        // when scores follows the same order as tests.
        ArrayList<Score> scores = totalScore.getScores();
        TableRow trScore = new TableRow(mContext);

        for (Score score : scores) {
            addRowCellHeader(trScore, score.getScore(), -1, false, -1, "");
        }
        addRowCellHeader(trScore, String.valueOf(totalScore.getTotal()), -1, false, -1, "");
        // PS and WS are shown with a "%" suffix; Total is shown as is.
        addRowCellHeader(trScore, String.valueOf(totalScore.getPs()) + "%", -1, false, -1, "");
        addRowCellHeader(trScore, String.valueOf(totalScore.getWs()) + "%", -1, false, -1, "");
        tlHead.addView(trScore);

        //For table data
        studentGrades = getArguments().getParcelableArrayList("studentGrades");
        setStudentGrades(studentGrades);
    }

    /**
     * Rebuilds every student row from scratch; new rows start VISIBLE, so any earlier search
     * filter is dropped.
     */
    private void setStudentGrades(ArrayList<StudentGrade> studentGrades) {
        tlGrades.removeAllViews();

        for (StudentGrade studentGrade : studentGrades) {
            TableRow tableRow = new TableRow(mContext);
            // The plain tag holds the student name that searchStudentGrades matches against;
            // gender sits under its own key.
            tableRow.setTag(studentGrade.getName());
            tableRow.setTag(R.id.gradebook_gender, studentGrade.getGender());
            for (Grade grade : studentGrade.getGrades()) {
                // The test's total score is found by the grade's deployment id, so each grade cell
                // carries the maximum for its own test.
                addRowCell(tableRow, grade.getActualResult(), grade.getQuizId(), grade.getParticipantId(), grade.isForTestguru(), getTotalScore(grade.getDeploymentId()), grade.getUserId());
            }

            // Summary cells pass -1 ids, so they get no click handler and no tap reaches the
            // listener.
            addRowCell(tableRow, Util.roundOf(studentGrade.getTotal()), -1, -1, false, -1, -1);
            addRowCell(tableRow, Util.roundOf(studentGrade.getPs()) + "%", -1, -1, false, -1, -1);
            addRowCell(tableRow, Util.roundOf(studentGrade.getWs()) + "%", -1, -1, false, -1, -1);

            tlGrades.addView(tableRow);
        }
    }

    /**
     * Linear search of tests by deployment id. The total-score string is parsed with
     * Float.valueOf, which throws NumberFormatException on non-numeric text. Returns 0 when no
     * test matches.
     */
    private float getTotalScore(int deployment_id) {
        for (Test test : tests) {
            if (test.getDeployment_id() == deployment_id) {
                return Float.valueOf(test.getTotal_score());
            }
        }
        return 0;
    }

    /**
     * Sorts by String natural order, which is case-sensitive, so "Zed" comes before "amy"; the
     * rows are then rebuilt.
     */
    public void sortAlphabeticalComponents() {
        if (studentGrades != null) {
            Collections.sort(studentGrades, new Comparator<StudentGrade>() {
                @Override
                public int compare(StudentGrade s1, StudentGrade s2) {
                    return s1.getName().compareTo(s2.getName());
                }
            });
            setStudentGrades(studentGrades);
        }
    }

    public void sortByGenderComponents() {
        if (studentGrades != null) {
            Collections.sort(studentGrades, new Comparator<StudentGrade>() {
                @Override
                public int compare(StudentGrade s1, StudentGrade s2) {
                    // Arguments are swapped (s2 against s1), giving descending natural order of
                    // gender.
                    return s2.getGender().compareTo(s1.getGender());
                }
            });
            setStudentGrades(studentGrades);
        }
    }

    /**
     * Only the lowercased row name is compared; searchText is not lowercased, so an uppercase
     * query never matches, and an empty query shows every row.
     */
    public void searchStudentGrades(String searchText) {
        // Null before onCreateView has run, so an early call does nothing.
        if (tlGrades != null) {
            for (int i = 0; i < tlGrades.getChildCount(); i++) {
                View v = tlGrades.getChildAt(i);
                if (v instanceof TableRow) {
                    TableRow tableRow = (TableRow) v;
                    if (tableRow.getTag().toString().toLowerCase().contains(searchText)) {
                        tableRow.setVisibility(View.VISIBLE);
                    } else {
                        tableRow.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Header cells are bold, fixed to cellWidth by cellHeight, and ellipsized to one line, so long
     * test names are cut off instead of widening the column.
     */
    private void addRowCellHeader(TableRow trHead, String s, int quizId, final boolean isForTestGuru, int deployment_id, final String total_score) {
        TextView tvTitle = new TextView(mContext);
        tvTitle.setTypeface(null, Typeface.BOLD);
        tvTitle.setWidth(cellWidth);

        tvTitle.setHeight(cellHeight);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setMaxLines(1);
        tvTitle.setTextColor(cellHeaderColor);
        tvTitle.setBackground(cellHeaderBackGround);
        tvTitle.setPadding(1, 1, 1, 1);
        tvTitle.setText(s);
        tvTitle.setClickable(true);
        tvTitle.setEnabled(true);

        // Only real test columns get tags and a click handler, and only when teaching; the tags
        // let the listener read the text, quiz id, deployment id and total score from the tapped
        // view.
        if (isTeaching && quizId != -1) {
            tvTitle.setTag(R.id.gradebook_cell_text, s);
            tvTitle.setTag(R.id.gradebook_cell_quiz_id, quizId);
            tvTitle.setTag(R.id.gradebook_deployment_id, deployment_id);
            tvTitle.setTag(R.id.gradebook_total_score, total_score);
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked on each tap because the listener may be set after the cells are
                    // built.
                    if (componentListener != null) {
                        componentListener.onRowHeadClicked(view, isForTestGuru);
                    }
                }
            });
        }
        trHead.addView(tvTitle);
    }

    private void addRowCell(TableRow tableRow, String text, int quizId, int participantId, final boolean isForTestGuru, float total_score, int userId) {
        //Row Cell for results
        TextView tvCell = new TextView(mContext);
        tvCell.setTypeface(null, Typeface.BOLD);
        tvCell.setWidth(cellWidth);
        tvCell.setHeight(cellHeight);
        tvCell.setEllipsize(TextUtils.TruncateAt.END);
        tvCell.setGravity(Gravity.CENTER);
        tvCell.setMaxLines(1);
        // Test-guru grades are drawn in blue and all other grades in grey.
        tvCell.setTextColor((isForTestGuru ? cellTextBlue : cellTextGrey));
        tvCell.setBackground(cellBackGround);
        tvCell.setPadding(1, 1, 1, 1);
        tvCell.setText(text);
        // Set on every cell, so summary cells carry -1 here.
        tvCell.setTag(R.id.gradebook_cell_participant_id, participantId);
        if (isTeaching && quizId != -1) {
            tvCell.setTag(R.id.gradebook_cell_text, text);
            tvCell.setTag(R.id.gradebook_cell_quiz_id, quizId);
            tvCell.setTag(R.id.gradebook_cell_user_id, userId);
            // Only the -1 sentinel skips this tag; a 0 from getTotalScore when no test matched is
            // still stored.
            if (total_score != -1) {
                tvCell.setTag(R.id.gradebook_total_score, total_score);
            }
            tvCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (componentListener != null) {
                        componentListener.onRowGradeClicked(view, isForTestGuru);
                    }
                }
            });
        }
        tableRow.addView(tvCell);
    }

    public void setComponentListener(ComponentListener componentListener) {
        this.componentListener = componentListener;
    }

    /**
     * Scrolls only the vertical student table; does nothing before the view exists.
     */
    public void scrollTo(int x, int y) {
        if (svGrades != null) {
            svGrades.scrollTo(x, y);
        }
    }

    @Override
    public void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y,
                                int oldx, int oldy) {
        // Each scroller copies the other's position. Android's scrollTo does nothing when the
        // position is unchanged, so the mirrored call stops after one round.
        if (scrollView == hsvHead) {
            hsvGrades.scrollTo(x, y);
        } else if (scrollView == hsvGrades) {
            hsvHead.scrollTo(x, y);
        }
    }

    @Override
    public void onScrollChanged(MyScrollView scrollView, int x, int y,
                                int oldx, int oldy) {
        // Vertical offsets go to the host unchanged; they are dropped while no listener is set.
        if (componentListener != null) {
            componentListener.onScrollChange(x, y);
        }
    }

}

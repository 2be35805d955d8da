/*
 * Shows the outcome of a finished test: time taken, score and, when the test allows it, a button
 * leading to ViewResultModule for the detailed results. The test, course name, course id and
 * elapsed time arrive as fragment arguments. onCreateView inflates the layout, reads the arguments
 * in setupData and then builds the header and result panel in setupViews; any exception becomes a
 * toast and a step back. Both the finish button and the header back button just go back.
 */
package org.velvalio.vsmart.module.course_v2_1;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

public class PlayerResultModule extends VSmartModule {
    private StudentTest mStudentTest;

    private String mCourseName = "VSmart Course 1";
    private int mCSId = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        try {
            view = inflater.inflate(R.layout.coursev2_player_results_module, container, false);

            // setupData must run before setupViews because the header needs mCourseName and the
            // result panel needs mStudentTest.
            setupData(savedInstanceState);
            setupViews();

            Log.d("TEST", "--------------- PlayerResultModule.onCreateView().SUCCESS");
        } catch (Exception e) {
            Log.d("TEST", "--------------- PlayerResultModule.onCreateView().ERROR");
            e.printStackTrace();
            // Only the text after the last dot of the exception string is shown, so
            // "java.lang.IllegalStateException" gives "IllegalStateException".
            String[] error = e.toString().split("\\.");
            String errorMsg = error[error.length - 1];
            VibeGUIUtility.showToast(mContext, "Unable to open Player Result Module. \n[Error: " + errorMsg + "]");
            mHomeCallback.goBack();
        }

        return view;
    }

    @Override
    protected void setupData(Bundle bundle) {
        mStudentTest = (StudentTest) getArguments().getParcelable("test_item");
        // Here "cs_id" is read as an int, which matches what PlayerModule puts in the bundle;
        // getInt gives 0 when the key is absent.
        mCSId = getArguments().getInt("cs_id");
        // A missing "cs_name" replaces the default name with null.
        mCourseName = getArguments().getString("cs_name");
    }

    @Override
    protected void setupViews() {
        setupHeader();
        setupTestInfo();

        Button btnFinish = (Button) view.findViewById(R.id.test_finish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeCallback.goBack();
            }
        });
    }

    private void setupHeader() {
        RelativeLayout relHeaderLayout = (RelativeLayout) view.findViewById(R.id.header_parent);
        relHeaderLayout.setBackgroundColor(mContext.getResources().getColor(R.color.blue3));

        /** Get Controls from custom header layout */
        Button btnHeaderBack = (Button) relHeaderLayout.findViewById(R.id.header_back);
        ImageButton btnSort = (ImageButton) relHeaderLayout.findViewById(R.id.btnSort);
        SearchView etSearch = (SearchView) relHeaderLayout.findViewById(R.id.etSearch);
        TextView txtHeader = (TextView) relHeaderLayout.findViewById(R.id.header_title);
        txtHeader.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        txtHeader.setText(mCourseName);
        btnSort.setVisibility(View.INVISIBLE);
        btnHeaderBack.setText("");
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeCallback.goBack();
            }
        });

        etSearch.setVisibility(View.INVISIBLE);
    }

    private void setupTestInfo() {
        LinearLayout testInfo = (LinearLayout) view.findViewById(R.id.test_info);
        LinearLayout testDetails = (LinearLayout) view.findViewById(R.id.test_details);

        TextView label_score = (TextView) testDetails.findViewById(R.id.label_score);
        TextView test_score = (TextView) testDetails.findViewById(R.id.test_score);
        TextView txtTestItems = (TextView) testDetails.findViewById(R.id.txtTestItems);
        TextView txtTimeRemaining = (TextView) testDetails.findViewById(R.id.txtTimeRemaining);

        label_score.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        test_score.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        txtTestItems.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        txtTimeRemaining.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        int intRemaining = (mStudentTest.getTest().getAttempts()-mStudentTest.getCount());

        // The time limit must be in hh:mm:ss form; a malformed value fails here
        String timeLimit = mStudentTest.getTest().getTimeLimit();
        // Fewer than three colon-separated parts throw an index exception, and a non-numeric part
        // throws NumberFormatException; either one reaches onCreateView's catch.
        String[] timeLimitArr = timeLimit.split(":");
        Integer.parseInt(timeLimitArr[0]);
        Integer.parseInt(timeLimitArr[1]);
        Integer.parseInt(timeLimitArr[2]);

        // Elapsed time in milliseconds; getLong gives 0 for a missing key, which shows as
        // 00:00:00.
        long timeElapsed = getArguments().getLong("time_spent");
        // A negative value is replaced by the test's remaining-time value, which is then read as
        // milliseconds.
        if (timeElapsed < 0) {
            timeElapsed = (long) mStudentTest.getTimeRemaining();
        }

        Calendar calendar = Calendar.getInstance();
        // The calendar round trip gives back the same millisecond value it was given.
        calendar.setTimeInMillis(timeElapsed);
        long t = calendar.getTimeInMillis();
        // Each field is reduced modulo 60, so 3725000 ms gives 1 h, 2 min and 5 s; the hour field
        // starts again at 0 after 59.
        int hour = (int) (TimeUnit.MILLISECONDS.toHours(t) % 60);
        int mins = (int) (TimeUnit.MILLISECONDS.toMinutes(t) % 60);
        int secs = (int) (TimeUnit.MILLISECONDS.toSeconds(t) % 60);
        String hourString = "";
        String minuteString = "";
        String secondString = "";
        // Single-digit values get a leading zero, so 1, 2 and 5 become "01:02:05".
        if (String.valueOf(hour).length() > 1) {
            hourString = hourString + hour;
        } else {
            hourString = hourString + "0" + hour;
        }

        if (String.valueOf(mins).length() > 1) {
            minuteString = minuteString + mins;
        } else {
            minuteString = minuteString + "0" + mins;
        }

        if (String.valueOf(secs).length() > 1) {
            secondString = secondString + secs;
        } else {
            secondString = secondString + "0" + secs;
        }

        String test_time_info = "";

        test_time_info += mContext.getString(R.string.msg_you_took_one) + " <b>" + hourString + ":" + minuteString + ":" + secondString + "</b> ";
        test_time_info += mContext.getString(R.string.msg_finish_this_test);

        txtTimeRemaining.setText(Html.fromHtml(test_time_info));

        // The score row appears only when the test allows showing the score and a result exists;
        // otherwise both the label and the value are hidden.
        if (mStudentTest.getTest().isShowScore() && mStudentTest.getTestResult() != null) {
            float total = mStudentTest.getTestResult().getTotalScore();
            float score = mStudentTest.getTestResult().getGeneralScore();
            String scoreText;
            String totalStr = String.valueOf(total);
            String scoreStr = String.valueOf(score);
            // Whole-number floats drop the decimal part: 10.0 becomes "10", while 7.5 stays "7.5".
            if (Math.ceil(total) == total) {
                totalStr = String.valueOf(Math.round(total));
            }
            if (Math.ceil(score)==score) {
                scoreStr = String.valueOf(Math.round(score));
            }
            // The total comes first and the score second, e.g. "10 / 7.5".
            scoreText = totalStr+" / "+scoreStr;
            test_score.setText(Html.fromHtml("<b>" + scoreText + "</b>"));
        } else {
            label_score.setVisibility(View.GONE);
            test_score.setVisibility(View.GONE);
        }

        // The results button keeps its visibility from the layout unless the test allows showing
        // results.
        if (mStudentTest.getTest().isShowResult()) {
            Button viewResults = (Button) view.findViewById(R.id.test_view_results);
            viewResults.setVisibility(View.VISIBLE);
            viewResults.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    // Only ids are passed: ViewResultModule gets the test id and course id, not
                    // the result itself.
                    b.putInt("test_id", mStudentTest.getTest().getId());
                    b.putInt("cs_id", mCSId);
                    startNewFragment(new ViewResultModule(), b);
                }
            });
        }
    }
}

/*
 * Shows a list of test grades passed in through the fragment arguments, with a search box and a
 * sort button. Searching and sorting both start from the full grade collection and push the result
 * into the adapter. The collection itself is never changed. Nothing here fetches data, so the list
 * is only as fresh as the arguments the fragment was created with.
 */
package org.velvalio.vibereader.fragments.course;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.courseplayer.VibeTestPlayerGrade;
import org.velvalio.vibereader.view.adapter.VibeVsmartTestPlayerGradeAdapter;
import org.velvalio.vsmart.R;

public class GradesFragment extends Fragment {

    private ListView mGradeList;
    /**
     * The full grade list read from the arguments. Search and sort pass the adapter filtered or
     * sorted copies, or this list when the query is empty.
     */
    private ArrayList<VibeTestPlayerGrade> gradeCollection;
    private VibeVsmartTestPlayerGradeAdapter adapter;
    private Context mContext;

    private EditText eTxtQueary;
    private ImageButton btnSort;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("TEST", "[AvailableQuizzes onCreateView]");
        try {
            View rootView = inflater.inflate(R.layout.test_player_tab2, container, false);
            mContext = container.getContext();
            // Missing arguments or a missing list make this or the logging loop throw. The catch
            // then logs the message and returns a null view.
            gradeCollection = getArguments().getParcelableArrayList(VibeConstants.GRADELIST);

            for (VibeTestPlayerGrade grade : gradeCollection) {
                Log.d("TEST", "title \t----\t" + grade.getActivity_name());
                Log.d("TEST", "date \t----\t" + grade.getDate_created());
                Log.d("TEST", "time \t----\t" + grade.getTime());
                Log.d("TEST", "score \t----\t" + grade.getActual_result());
            }

            initializeView(rootView);
            return rootView;
        } catch (Exception e) {
            Log.d("TEST", "[AvailableQuizzes onCreateView] ERROR : " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    private void initializeView(View rootView) {
        Log.d("TEST", "[GradesFragment initializeView]");

        mGradeList = (ListView) rootView.findViewById(R.id.list_grades);
        btnSort = (ImageButton) rootView.findViewById(R.id.btnSort);
        btnSort.setOnClickListener(onClickedSort);
        eTxtQueary = (EditText) rootView.findViewById(R.id.eTxt_search);
        // The search listener is attached before the adapter exists, but it only runs after user
        // input, by which point the adapter has been set below.
        eTxtQueary.addTextChangedListener(searchWord);
        adapter = new VibeVsmartTestPlayerGradeAdapter(mContext, gradeCollection);
        mGradeList.setAdapter(adapter);
        mGradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * Filters on each keystroke. Emptiness is checked on the EditText itself, which holds the same
     * text as s.
     */
    private TextWatcher searchWord = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                ArrayList<VibeTestPlayerGrade> listSearch = new ArrayList<VibeTestPlayerGrade>();

                if (eTxtQueary.length() > 0) {
                    String query = s.toString().toLowerCase(Locale.US);
                    // Matches a case-insensitive prefix of the date, time, activity name or
                    // result. The four checks are chained, so a grade matching two fields is
                    // added once.
                    for (int ctr = 0; ctr < gradeCollection.size(); ctr++) {
                        if (gradeCollection.get(ctr).getDate_created().toLowerCase(Locale.US).startsWith(query)) {
                            listSearch.add(gradeCollection.get(ctr));
                        } else if (gradeCollection.get(ctr).getTime().toLowerCase(Locale.US).startsWith(query)) {
                            listSearch.add(gradeCollection.get(ctr));
                        } else if (gradeCollection.get(ctr).getActivity_name().toLowerCase(Locale.US).startsWith(query)) {
                            listSearch.add(gradeCollection.get(ctr));
                        } else if (gradeCollection.get(ctr).getActual_result().toLowerCase(Locale.US).startsWith(query)) {
                            listSearch.add(gradeCollection.get(ctr));
                        }
                    }

                    adapter.setGradelistItems(listSearch);

                } else {
                    // Clearing the query shows the complete collection again.
                    adapter.setGradelistItems(gradeCollection);
                }
            } catch (Exception e) {
                // An exception, such as a null field on a grade, aborts the filter, and the
                // adapter keeps whatever it showed before.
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
     * Sort direction toggle: the first click sorts A to Z, the next Z to A, and so on.
     */
    private boolean isClick = false;
    /**
     * Sorts by activity name, ignoring case. The result always comes from a copy of the full
     * collection, so sorting replaces any list currently narrowed by the search box.
     */
    private View.OnClickListener onClickedSort = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                Log.d("QUIZ", "onClickedSort------------------" + btnSort);
                ArrayList<VibeTestPlayerGrade> listMaterials = new ArrayList<VibeTestPlayerGrade>();
                // Copying keeps gradeCollection in its original order, so the search reset still
                // shows the unsorted list.
                listMaterials.addAll(gradeCollection);

                if (isClick == false) {
                    Collections.sort(listMaterials, new Comparator<VibeTestPlayerGrade>() {
                        @Override
                        public int compare(VibeTestPlayerGrade option1, VibeTestPlayerGrade option2) {
                            return option1.getActivity_name().compareToIgnoreCase(option2.getActivity_name());
                        }
                    });
                    isClick = true;
                } else {
                    Collections.sort(listMaterials, new Comparator<VibeTestPlayerGrade>() {
                        @Override
                        public int compare(VibeTestPlayerGrade option1, VibeTestPlayerGrade option2) {
                            return option2.getActivity_name().compareToIgnoreCase(option1.getActivity_name());
                        }
                    });
                    isClick = false;
                }

                for (VibeTestPlayerGrade model : listMaterials) {
                    Log.d("QUIZ", "onClickedSort------------------" + model.getActivity_name());
                }

                adapter.setGradelistItems(listMaterials);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}

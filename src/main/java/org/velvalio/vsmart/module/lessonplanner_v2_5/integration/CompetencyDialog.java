/*
 * Shows a dialog with no title and a transparent background that lists competency codes in a
 * RecyclerView backed by CompetencyDialogListAdapter. The constructor builds the list immediately.
 * showDialog sizes the window to half the screen width and 30 percent of its height before
 * showing, and setCompetencies swaps the adapter's data in place.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.integration;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

import org.velvalio.vsmart.R;

public class CompetencyDialog extends Dialog {

    private CompetencyDialogListAdapter competencyAdapter;
    private ArrayList<CurriculumCompetencyModel> competencies;
    private Context context;

    public CompetencyDialog(Context context, ArrayList<CurriculumCompetencyModel> competencies) {
        super(context);
        // requestWindowFeature must be called before content is set, which is why it comes before
        // setupViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.context = context;
        this.competencies = competencies;
        setupViews();
    }

    private void setupViews(){
        View view = this.getLayoutInflater().inflate(R.layout.lesson_planner_competency_dialog, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        RecyclerView rvCompetencies = view.findViewById(R.id.rvCompetency);
        competencyAdapter = new CompetencyDialogListAdapter(context, competencies);
        rvCompetencies.setLayoutManager(layoutManager);
        rvCompetencies.setAdapter(competencyAdapter);

        setContentView(view);
    }

    public void adjustDialogSize(){
        Window window = getWindow();
        // Example: on a 1280x800 display the window becomes 640 wide and 240 high, and the int
        // casts drop any fraction.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        window.setLayout((int) ((double) display.getWidth() * .5), (int) ((double) display.getHeight() * .3));
    }

    public void showDialog(){
        adjustDialogSize();
        // Resizes on every call but shows only when not already visible, so a repeat call
        // refreshes the size without a second show.
        if (!this.isShowing()){
            this.show();
        }
    }

    public void setCompetencies(ArrayList<CurriculumCompetencyModel> competencies) {
        this.competencies = competencies;
        this.competencyAdapter.setCompetencies(competencies);
    }
}

package org.velvalio.vsmart.module.lessonplanner_v2_1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

/**
 * Grid adapter for the template picker. Each cell shows the template name in bold.
 */
public class TemplateAdapter extends BaseAdapter {

    private LessonPlanTemplates fragment;
    private VibeVSmartProfile mProfile;
    private Context mContext;
    private ArrayList<Template> mTemplates;
    // LayoutInflater object
    private LayoutInflater inflater;

    public TemplateAdapter(LessonPlanTemplates fragment, Context context, ArrayList<Template> mTemplates) {
        this.fragment = fragment;
        this.mProfile =  new VibeVSmartProfile(context);
        this.mContext = context;
        this.mTemplates = mTemplates;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Called once the templates are loaded. The list passed in becomes the one getView reads from.
     */
    public void setTemplates(ArrayList<Template> mTemplates) {
        this.mTemplates = mTemplates;
        notifyDataSetChanged();
    }

    // How many items are in the data set represented by this Adapter
    @Override
    public int getCount() {
        return mTemplates.size();
    }

    // Get the data item associated with the specified position in the data set
    @Override
    public Template getItem(int position) {
        return mTemplates.get(position);
    }

    // Get the row id associated with the specified position in the list
    @Override
    public long getItemId(int position) {
        return position;
    }

    // Get a View that displays the data at the specified position in the data set
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // check if the view already exists
        // if so, no need to inflate it again
        if (convertView == null) {

            // inflate the layout
            convertView = inflater.inflate(R.layout.lesson_planner_templates_item, parent, false);
        }
        LinearLayout linearLayout = convertView.findViewById(R.id.linearLayout);
        ImageView imageView = convertView.findViewById(R.id.imageView);
        TextView textView = convertView.findViewById(R.id.textView);
        textView.setTypeface(VibeFont.getBoldTypeFace(mContext));
        Template template = mTemplates.get(position);
        // A name equal to "UBD", in any case, is shown as "UBD Template". Other names are shown
        // unchanged.
        textView.setText((template.getName().equalsIgnoreCase("UBD"))?"UBD Template":template.getName());
        return convertView;
    }
}

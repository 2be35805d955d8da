/*
 * Supplies the rows of a list of lesson plan templates, inflating one item layout per Template and
 * showing its name. setTemplates swaps the whole list and notifies the attached view to redraw.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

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

public class TemplateAdapter extends BaseAdapter {

    private LessonPlanTemplates fragment;
    private Context mContext;
    private LayoutInflater inflater;
    private VibeVSmartProfile mProfile;
    private ArrayList<Template> mTemplates;


    /**
     * templates must be non-null, because getCount reads its size directly.
     */
    public TemplateAdapter(LessonPlanTemplates fragment, Context context, ArrayList<Template> templates) {
        this.fragment = fragment;
        mProfile = new VibeVSmartProfile(context);
        mContext = context;
        mTemplates = templates;
        inflater = LayoutInflater.from(context);

    }


    public void setTemplates(ArrayList<Template> templates){
        mTemplates = templates;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mTemplates.size();
    }

    @Override
    public Template getItem(int position) {
        return mTemplates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different template after setTemplates
        // reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given; the view lookups and font setting below run
        // for every row, new or reused.
        if(convertView==null) {
            convertView= inflater.inflate(R.layout.lesson_planner_templates_item, parent, false);
        }

        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
        ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
        TextView textView = (TextView) convertView.findViewById(R.id.textView);
        textView.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        Template template    = mTemplates.get(position);

        // A name equal to "UBD" in any case is shown as "UBD Template", and every other name is
        // shown unchanged; getName() must not return null here.
        textView.setText( (template.getName().equalsIgnoreCase("UBD")) ? "UBD Template" : template.getName() );

        return convertView;
    }


}

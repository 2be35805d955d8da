/*
 * Feeds an adapter view with one row per question template. Each row shows an icon loaded through
 * Picasso, the template name in medium Roboto and its description in light Roboto. setItems
 * replaces the backing list and notifies the view. getItem returns the typed QuestionTemplate, so
 * callers need no cast, and row ids are the template ids rather than positions.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class QuestionTemplateAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<QuestionTemplate> mTemplates;

    public QuestionTemplateAdapter(Context context, ArrayList<QuestionTemplate> templates) {
        this.mContext = context;
        this.mTemplates = templates;
    }

    public void setItems(ArrayList<QuestionTemplate> templates)
    {
        this.mTemplates = templates;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTemplates.size();
    }

    @Override
    public QuestionTemplate getItem(int i) {
        return mTemplates.get(i);
    }

    @Override
    public long getItemId(int i) {
        return mTemplates.get(i).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        if(view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Passing the parent with attachToRoot false keeps the XML root's layout params
            // without adding the row to the parent here. The adapter view attaches the returned
            // row itself.
            view = inflater.inflate(R.layout.list_item_question_template, viewGroup, false);
        }

        QuestionTemplate questionTemplate = mTemplates.get(position);

        ImageView questionTypeIcon = (ImageView) view.findViewById(R.id.question_type_icon);

        TextView tvQuestionType = (TextView) view.findViewById(R.id.question_type);
        TextView tvQuestionDesc = (TextView) view.findViewById(R.id.question_desc);

        // The icon URL joins the base domain URL and the template's relative image path with a
        // slash. Picasso loads it asynchronously into an ImageView that may be a recycled one.
        Picasso.with(mContext)
                .load(VibeConstants.getDomainBaseURL(mContext) + "/" + mTemplates.get(position).getImageUrl())
                .into(questionTypeIcon);

        // The name and description are set on every call, so a recycled row never keeps text from
        // its previous template.
        tvQuestionType.setText(questionTemplate.getName());
        tvQuestionDesc.setText(questionTemplate.getDescription());

        tvQuestionType.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvQuestionDesc.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

        return view;
    }
}

/*
 * Binds question templates to rows that show an icon loaded from the server, the template name and
 * its description. It keeps the caller's list by reference, and setItems swaps that list and
 * redraws. getItem returns the typed template, so callers need no cast.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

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
        mContext = context;
        mTemplates = templates;
    }
    
    public void setItems(ArrayList<QuestionTemplate> items){
    	mTemplates = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTemplates.size();
    }

    @Override
    public QuestionTemplate getItem(int position) {
        return mTemplates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mTemplates.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A row is inflated only when no recycled one is offered. All three views are set on every
    	// call, so reused rows don't keep old content.
    	if(convertView == null){
    		convertView=LayoutInflater.from(mContext).inflate(
    				R.layout.list_item_question_template, parent, false);
    	}

    	QuestionTemplate template = mTemplates.get(position);
    	ImageView icon = (ImageView)convertView.findViewById(R.id.question_type_icon);
    	TextView name = (TextView)convertView.findViewById(R.id.question_type);
    	TextView desc = (TextView)convertView.findViewById(R.id.question_desc);
    	
    	// The icon path is relative to the domain base URL. Picasso's into() cancels any earlier
    	// request for the same ImageView, so a recycled row ends up with this row's icon.
    	Picasso.with(mContext).load(VibeConstants.getDomainBaseURL(mContext) + "/" + 
    			mTemplates.get(position).getImageUrl()).into(icon);
    	name.setText(template.getName());
    	desc.setText(template.getDescription());
    	
    	name.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
    	desc.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        return convertView;
    }
}

package org.velvalio.vsmart.module.schoolstream_v2_5;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Lists school announcements, one VsmartEventItemView per announcement.
 */
public class VsmartAnnouncementAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<VsmartAnnouncementsModel> mAnnouncements = new ArrayList<>();

    public VsmartAnnouncementAdapter(Context context) {
        mContext = context;
    }

    /**
     * Holds the caller's list as is and redraws the list.
     */
    public void setAnnouncementItems(ArrayList<VsmartAnnouncementsModel> announcements) {
        mAnnouncements = announcements;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAnnouncements.size();
    }

    @Override
    public VsmartAnnouncementsModel getItem(int position) {
        return mAnnouncements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mAnnouncements.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are only ever VsmartEventItemViews, so a recycled row is reused as one.
        VsmartEventItemView itemView = (VsmartEventItemView) convertView;
        if (itemView == null)
            itemView = new VsmartEventItemView(mContext);

        itemView.setUpAnnouncementItem(mAnnouncements.get(position));
        return itemView;
    }
}

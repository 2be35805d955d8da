/*
 * Feeds a list or grid that shows either stickers or emotions, never both at once: the isStickers
 * flag, set by whichever setter ran last, picks the list that getCount, getItem, getItemId and
 * getView read. Images load through Picasso, which falls back to the sticker icon when loading
 * fails.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.velvalio.vsmart.R;

public class StickersAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Stickers.Sticker> mStickers = new ArrayList<>();
    private ArrayList<Emotion> mEmotions = new ArrayList<>();
    /**
     * Starts as true, so before either setter runs the adapter reports the empty sticker list.
     */
    private boolean isStickers = true;

    public StickersAdapter(Context context){
        mContext = context;
    }

    @Override
    public int getCount() {
        return isStickers ? mStickers.size() : mEmotions.size();
    }

    @Override
    public Object getItem(int position) {
        return isStickers ? mStickers.get(position) : mEmotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return isStickers ? mStickers.get(position).getId() : mEmotions.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; every call inflates a fresh row for the current mode.
        View row = null;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (isStickers) {
            row = inflater.inflate(R.layout.list_item_img, null);
            Stickers.Sticker sticker = mStickers.get(position);

            ImageView view = (ImageView) row.findViewById(R.id.list_item_image);
            Picasso.with(mContext).load(sticker.getStickerURL()).error(R.drawable.ic_sticker).into(view);
        } else {
            row = inflater.inflate(R.layout.list_item_emotions, null);
            Emotion emotion = mEmotions.get(position);

            ImageView view = (ImageView) row.findViewById(R.id.list_item_image);
            TextView textView = (TextView) row.findViewById(R.id.tv_emotion_feeling);
            textView.setText(emotion.getIcon_text());
            Picasso.with(mContext).load(emotion.getIcon_url()).error(R.drawable.ic_sticker).into(view);
        }

        return row;
    }

    /**
     * Replaces the list reference and switches the mode without calling notifyDataSetChanged, so
     * the caller must call it for an attached view to refresh.
     */
    public void setStickers(ArrayList<Stickers.Sticker> items){
        this.isStickers = true;
        mStickers = items;
    }

    /**
     * Switches to emotion mode; getView then also fills the feeling text, and the caller must
     * still call notifyDataSetChanged.
     */
    public void setEmotions(ArrayList<Emotion> items) {
        this.isStickers = false;
        this.mEmotions = items;
    }
}

/*
 * Backs a picker grid that shows either stickers or emotions, never both: the last setter called
 * sets isStickers, and that flag picks the list used for count, items, ids and cells. Images are
 * loaded with Picasso, with the sticker icon shown if loading fails, and emotion cells also show
 * their icon text.
 */
package org.velvalio.vsmart.module.socialstream_v2_1;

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

    private ArrayList<Stickers.Sticker> mStickers = new ArrayList<>();
    private ArrayList<Emotion> mEmotions = new ArrayList<>();
    private Context mContext;
    /**
     * Starts in sticker mode with an empty list, so the count is 0 until a setter supplies data.
     */
    private boolean isStickers = true;

    public StickersAdapter(Context context){
        mContext = context;

    }

    @Override
    public int getCount() {
        if(isStickers){
            return mStickers.size();
        }else{
            return mEmotions.size();
        }
    }

    @Override
    public Object getItem(int i) {

        if(isStickers){
            return mStickers.get(i);
        }else{
            return mEmotions.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        if(isStickers){
            return mStickers.get(i).getId();
        }else{
            return mEmotions.get(i).getId();
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The passed-in view is not reused, so every call inflates a new cell for the current
        // mode.
        LayoutInflater inflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(isStickers){
            view = inflater.inflate(R.layout.list_item_img,null);

            Stickers.Sticker mItem = mStickers.get(i);

            ImageView mImage = (ImageView) view.findViewById(R.id.list_item_image);

            Picasso.with(mContext).load(mItem.getStickerURL())
                    .error(R.drawable.ic_sticker).into(mImage);

        }else{
            view = inflater.inflate(R.layout.list_item_emotions,null);

            Emotion emotion = mEmotions.get(i);

            ImageView mImage = (ImageView) view.findViewById(R.id.list_item_image);
            TextView mFeeling = (TextView) view.findViewById(R.id.tv_emotion_feeling);

            mFeeling.setText(emotion.getIcon_text());

            Picasso.with(mContext).load(emotion.getIcon_url())
                    .error(R.drawable.ic_sticker).into(mImage);


        }


        return view;
    }

    /**
     * Switches to sticker mode. Neither setter calls notifyDataSetChanged.
     */
    public void setStickers(ArrayList<Stickers.Sticker> stickers){
        isStickers = true;
        mStickers = stickers;
    }

    /**
     * Switches to emotion mode, storing the given list of Emotion objects despite the parameter's
     * name.
     */
    public void setEmotions(ArrayList<Emotion> stickers){
        isStickers = false;
        mEmotions = stickers;
    }
}

/*
 * Shows either stickers or emotions in one list; whichever setter ran last decides. isStickers
 * switches getCount, getItem, getItemId and getView between the two lists. An image comes from its
 * local file when that file exists and is decoded again on each bind; otherwise it is fetched
 * through the adapter's own VibeLruCache. Neither setter notifies the list.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.velvalio.vibereader.model.VSmartEmotions;
import org.velvalio.vibereader.model.VSmartStickers;
import org.velvalio.vibereader.model.VibeLruCache;
import org.velvalio.vsmart.R;

public class VSmartStickersAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<VSmartStickers.Sticker> mStickers = new ArrayList<VSmartStickers.Sticker>();
    /**
     * Both lists start empty, so the count is 0 before either setter runs.
     */
    private ArrayList<VSmartEmotions> mEmotions = new ArrayList<>();
    private VibeLruCache mLruCache;
    /**
     * Starts false, so before any setter the adapter reads the empty emotions list.
     */
    private boolean isStickers;

    public VSmartStickersAdapter(Context context) {
        this.mContext = context;
        // This cache belongs to this adapter alone and is built with ic_sticker as its
        // placeholder.
        mLruCache = new VibeLruCache(context, R.drawable.ic_sticker);
    }

    public void setStickers(ArrayList<VSmartStickers.Sticker> aStickers){
        // The flag and the list change together; calling setEmotions later switches the whole
        // adapter back to emotions.
        isStickers = true;
        mStickers = aStickers;
    }

    public void setEmotions(ArrayList<VSmartEmotions> aEmotions){
        isStickers = false;
        mEmotions = aEmotions;
    }

    @Override
    public int getCount() {
        if(isStickers) return mStickers.size();
        else return mEmotions.size();
    }

    @Override
    public Object getItem(int position) {
        if(isStickers) return mStickers.get(position);
        else return mEmotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        if(isStickers) return mStickers.get(position).getId();
        else return mEmotions.get(position).getId();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // a new view is always inflated since stickers and emotions use different layouts
        if(isStickers) {
            // convertView is ignored and a row is inflated on every bind.
            v = mInflater.inflate(R.layout.list_item_img, null);

            VSmartStickers.Sticker lSticker = mStickers.get(position);

            File lFile = new File(lSticker.getFilePath());

            ImageView ivIcon = (ImageView) v.findViewById(R.id.list_item_image);
            if (lFile.exists()) {
                // The file is decoded at full size on each bind, with no caching of the result.
                Bitmap lBitmap = BitmapFactory.decodeFile(lFile.getAbsolutePath());
                ivIcon.setImageBitmap(lBitmap);
            } else
                mLruCache.loadBitmap(lSticker.getName(), ivIcon, lSticker.getStickerURL());
        }else{
            v = mInflater.inflate(R.layout.list_item_emotions, null);

            VSmartEmotions lEmotion = mEmotions.get(position);

            File lFile = new File(lEmotion.getFilePath());

            ImageView ivIcon = (ImageView) v.findViewById(R.id.list_item_image);
            TextView tvEmotion = (TextView) v.findViewById(R.id.tv_emotion_feeling);

            // Emotion rows also show their text label, set before the image.
            tvEmotion.setText(lEmotion.getIcon_text());
            if (lFile.exists()) {
                Bitmap lBitmap = BitmapFactory.decodeFile(lFile.getAbsolutePath());

                ivIcon.setImageBitmap(lBitmap);
            } else
                mLruCache.loadBitmap(lEmotion.getName(), ivIcon, lEmotion.getIcon_url());
        }

        return v;
    }
}

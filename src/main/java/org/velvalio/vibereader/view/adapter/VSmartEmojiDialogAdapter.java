/*
 * Fills a grid with emoji images decoded from local file paths, one image per cell. Each cell's id
 * is the emoji's own id rather than its position.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.VSmartEmoji;
import org.velvalio.vsmart.R;

public class VSmartEmojiDialogAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<VSmartEmoji> emojis;

    public VSmartEmojiDialogAdapter(Context mContext, ArrayList<VSmartEmoji> emojis){
        context = mContext;
        this.emojis = emojis;
    }

    /**
     * Replaces the list without notifying observers, so the grid changes only on its next refresh.
     */
    public void setEmojis(ArrayList<VSmartEmoji> emojis){
        this.emojis = emojis;
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public VSmartEmoji getItem(int i) {
        return emojis.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the emoji's own id rather than its position.
        return emojis.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(view == null){
            view = inflater.inflate(R.layout.grid_item_img_only, null);
        }

        VSmartEmoji emoji = emojis.get(i);

        ImageView imgIcon = (ImageView) view.findViewById(R.id.grid_item_icon);
        // Decodes the whole file again on each bind; decodeFile returns null for a path it cannot
        // read, which leaves the cell blank.
        imgIcon.setImageBitmap(BitmapFactory.decodeFile(emoji.getFilePath()));

        return view;
    }
}

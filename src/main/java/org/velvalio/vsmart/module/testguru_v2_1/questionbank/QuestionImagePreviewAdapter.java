/*
 * Supplies rows for a collection of question images. Each TextAndID value is either a path to a
 * file on the device or a path relative to the domain base URL, and getView loads it with Picasso
 * into a square ImageView whose side comes from the screen width given at construction. The
 * adapter keeps the list it was given, not a copy.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.TextAndID;
import org.velvalio.vsmart.R;

public class QuestionImagePreviewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    ArrayList<TextAndID> imageList;
    /**
     * Side length in pixels of each square image, taken from the screen width passed to the
     * constructor.
     */
    int width;
    private Context mContext;


    public QuestionImagePreviewAdapter(Context context, ArrayList<TextAndID> images, int screenWidth) {
        inflater = LayoutInflater.from(context);
        imageList = images;
        mContext = context;
        width = screenWidth;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id 0, so rows can be told apart only by position.
        return 0;
    }


    @Override
    public View getView(int position, View view, ViewGroup container) {
        // A new view is inflated only when none is recycled; loading and sizing run for every
        // position.
        if (view == null) {
            view = inflater.inflate(R.layout.question_dialog_image_item, container, false);
        }

            ImageView photo = (ImageView) view.findViewById(R.id.photo);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);

            String imageURL = imageList.get(position).getValue();
            // Either test is true for any non-empty value. An empty value goes to the else branch,
            // which cancels any pending Picasso load on the recycled ImageView and clears it so an
            // earlier row's image does not stay visible.
            if (!imageURL.equals("") || !imageURL.isEmpty()) {
                File photoPath = new File(imageURL);

                // A local file is loaded directly, otherwise the value is a path on the server
                if (photoPath.exists()) {
                    Picasso.with(mContext)
                            .load(photoPath)
                            .error(R.drawable.ic_no_image)
                            .into(photo);

                } else {
                    // A value such as "img/q1.png" becomes the base URL plus "/img/q1.png".
                    // resize(0, 200) scales the image to 200 px high, and the width of 0 tells
                    // Picasso to keep the aspect ratio.
                    imageURL =  VibeConstants.getDomainBaseURL(mContext)+ "/" + imageURL;
                    Picasso.with(mContext)
                            .load(imageURL)
                            .resize(0, 200)
                            .error(R.drawable.ic_no_image)
                            .into(photo);

                }
                // Applied only when a value exists. For a width of 300, each image is laid out at
                // 300 by 300 px.
                photo.setLayoutParams(params);
            } else {
                Picasso.with(mContext).cancelRequest(photo);
                photo.setImageDrawable(null);
            }
        return view;
    }
}

/*
 * Shows question images in an adapter view, taking each image from the value of a TextAndID entry.
 * The value is either a local file path or a server-relative path. getView reuses or inflates an
 * item view and uses Picasso when the path names an existing file. Otherwise it uses Glide with
 * the app's domain base URL. Either way, each image gets square layout params of width by width.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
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
     * Side length of the square layout params given to every loaded image; a width of 120 gives a
     * 120 by 120 image view.
     */
    int width;
    private Context mContext;

    public QuestionImagePreviewAdapter(Context context,
                                       ArrayList<TextAndID> imageList,
                                       int width) {

        inflater = LayoutInflater.from(context);
        this.imageList = imageList;
        this.mContext = context;
        this.width = width;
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
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled item views are reused as they are, so only the image source and size below
        // change per position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.question_dialog_image_item, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.photo);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);

        String imageUrl = imageList.get(position).getValue();
        // Loading runs only for a non-empty value; for an empty value nothing is loaded and the
        // image view's params are not set here.
        if (!imageUrl.equals("") || !imageUrl.isEmpty()) {

            File questionImagePath = new File(imageUrl);
            // A path that exists on disk counts as a local image; any other value is treated as
            // relative to the server.
            if (questionImagePath.exists()) {

                Picasso.with(mContext)
                        .load(questionImagePath)
                        .error(R.drawable.ic_no_image)
                        .into(imageView);
            } else {
                // The base URL and value are joined with a slash, so a value of "img/q1.png"
                // becomes the base URL followed by "/img/q1.png".
                String token = VibeConstants.getDomainBaseURL(mContext) + "/" + imageUrl;
                Glide.with(mContext)
                        .load(token)
                        .fitCenter()
                        .error(R.drawable.ic_no_image)
                        .into(imageView);
            }
            // The square size is applied only in the non-empty branch, after the load request has
            // been queued.
            imageView.setLayoutParams(lp);
        }

        return convertView;
    }
}

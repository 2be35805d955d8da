/*
 * Binds user rows that show the full name and an avatar image. When the user has an avatar path,
 * the image loads through the shared VibeLruCache, keyed by the path's last segment. A path that
 * does not start with "http" is prefixed with the domain base URL. Without an avatar, a circular
 * bitmap of the user's initials is drawn instead. setUsers replaces the list without notifying, so
 * the caller must call notifyDataSetChanged.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VSmartUser;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeLruCache;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class VSmartPeopleDialogAdapter extends BaseAdapter {

    /**
     * The constructor overwrites this initial empty list; a null aUsers makes getCount return 0.
     */
    private ArrayList<VSmartUser> users = new ArrayList<VSmartUser>();
    private Context mContext;
    private VibeLruCache mLruCache;


    public VSmartPeopleDialogAdapter(Context context, ArrayList<VSmartUser> aUsers, VibeLruCache aLruCache) {
        this.mContext = context;
        this.users = aUsers;
        mLruCache = aLruCache;
    }


    public void setUsers(ArrayList<VSmartUser> aUsers) {
        users = aUsers;
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return users.get(position).getUserId();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_people, null);
        }

        VSmartUser lUser = users.get(position);

        TextView tvName = (TextView) v.findViewById(R.id.list_item_name);
        // String concatenation turns a null first or last name into the text "null".
        tvName.setText(lUser.getFirstName() + " " + lUser.getLastName());
        tvName.setTypeface(VibeFont.getNormalTypeFace(mContext));

        ImageView ivIcon = (ImageView) v.findViewById(R.id.list_item_icon);

        // Both null and empty avatar strings fall through to the initials image.
        if (lUser.getAvatar() != null && lUser.getAvatar().length() != 0) {
            String lAvatar = lUser.getAvatar();

            // For example, "uploads/avatars/ab12.png" gives the key "ab12.png"; users whose
            // avatars share a file name in different folders share one cache key.
            String[] arrName = lAvatar.split("/");
            String lAvatarName = arrName[arrName.length - 1];
            String lAvatarUrl = lAvatar;
            // relative avatar paths are resolved against the domain base URL
            if (!lAvatarUrl.startsWith("http"))
                lAvatarUrl = VibeConstants.getDomainBaseURL(mContext) + lAvatar;

            // The off-white colour resource is passed with the load; the flag's effect lies in
            // VibeLruCache.
            mLruCache.loadURLBitmap(lAvatarName, ivIcon, lAvatarUrl, true, R.color.color_off_white);
        } else {
            Log.d("TEST", "-- avatar = NULL");
            // This fallback is kept whenever either name is null or empty.
            String lInitials = "VB";

            if (lUser.getFirstName() != null && lUser.getLastName() != null) {
                if (lUser.getFirstName().length() != 0 && lUser.getLastName().length() != 0) {
                    // For example, "maria" and "santos" give "ms", which is uppercased to "MS"
                    // below.
                    lInitials = "" + lUser.getFirstName().charAt(0) + lUser.getLastName().charAt(0);
                }
            }

            Bitmap lTextAsBitmap = VibeGUIUtility.getBitmapWithText(mContext, lInitials.toUpperCase());
            // The initials bitmap is cropped to a circle filled with the note_6 colour.
            ivIcon.setImageBitmap(VibeGUIUtility.getCircularBitmap(lTextAsBitmap, mContext.getResources().getColor(R.color.note_6)));
        }

        return v;
    }
}

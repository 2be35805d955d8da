/*
 * Lists teachers as rows showing a name and a round avatar. When the teacher has an avatar path,
 * the image is loaded through the shared LRU cache. A path that does not start with "http" is
 * prefixed with the domain base URL first. Without an avatar, an initials image is drawn instead
 * and cropped into a circle.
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
import org.velvalio.vibereader.model.VSmartTeacher;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeLruCache;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class VSmartTeacherDialogAdapter extends BaseAdapter {

    /**
     * Shared bitmap cache that fetches avatar images and sets them on the row's icon view.
     */
    private VibeLruCache mLruCache;

    /**
     * Defines the context this adapter is working in.
     */
    private Context mContext;
    
    /**
     * Holds the existing People.
     */
    private ArrayList<VSmartTeacher> users;
  
    
    /**
     * Constructor
     * 
     * @param context
     */
    public VSmartTeacherDialogAdapter(Context context, ArrayList<VSmartTeacher> users, VibeLruCache mLruCache) {
    	
        
        mContext = context;
        this.users = users;   
        this.mLruCache = mLruCache;
        
    }
    
    /**
     * Replaces the users shown by the adapter.
     * @param users
     */
    public void setUsers(ArrayList<VSmartTeacher> users){
        // Only replaces the reference; no observer is notified here.
        this.users = users;
    }
    
    @Override
    public int getCount() {
        return users.size();
    }
    
    @Override
    public VSmartTeacher getItem(int arg0) {
        return users.get(arg0);
    }
    
    @Override
    public long getItemId(int arg0) {
        // Row ids come from the teacher id, not the position.
        return users.get(arg0).getId();
    }
    
    @Override
    public View getView(int position, View view, ViewGroup group)
    {
        View mView = view;
        
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated only when there is no recycled view, and both branches below
        // always overwrite the icon.
        if (view == null) {
            mView = mInflater.inflate(R.layout.list_item_people, null);
        }
        
        VSmartTeacher teacher =  users.get(position);
        TextView profileName = (TextView) mView.findViewById(R.id.list_item_name);
        profileName.setText(teacher.getName());
        profileName.setTypeface(VibeFont.getNormalTypeFace(mContext));
        
        ImageView profileIcon = (ImageView) mView.findViewById(R.id.list_item_icon);
        
        
        if(teacher.getAvatar() != null && teacher.getAvatar().length()!= 0){
           
            String fullPath = teacher.getAvatar();
            
            // The last path segment becomes the cache key, so "/files/avatars/p12.png" is cached
            // as "p12.png". Two different paths ending in the same file name share one cache
            // entry.
            String[] path = fullPath.split("/");
            String uniqueId = path[path.length - 1];
          
            
            // Relative paths are resolved against the domain base URL. Full http or https URLs are
            // used as given.
            String uri = ! fullPath.startsWith("http")? VibeConstants.getDomainBaseURL(mContext)+fullPath : fullPath;
            
            mLruCache.loadURLBitmap(uniqueId, profileIcon, uri, true, R.color.color_off_white);
        }else{
            Log.d("TEST", "-- avatar = NULL");
          
            // Fallback text used when the name is null or blank.
            String txtIcon = "VB";
            
            if(teacher.getName() != null && teacher.getName().trim().length()!=0){
                // Splitting on runs of spaces ignores repeated spaces. Because the name is trimmed
                // first, words[0] is never empty.
                String[] words = teacher.getName().trim().split(" +");
                txtIcon ="";
                // Takes the first letter of each of at most five words. For example, "ana  maria
                // de la cruz" gives "amdlc", which is uppercased below to "AMDLC". A sixth word
                // and later ones are dropped.
                txtIcon+=words[0].charAt(0);
                
                if(words.length > 1){
                    txtIcon +=words[1].charAt(0); 
                }
                if(words.length > 2){
                    txtIcon +=words[2].charAt(0); 
                }
                if(words.length > 3){
                    txtIcon +=words[3].charAt(0); 
                }
                if(words.length > 4){
                    txtIcon +=words[4].charAt(0); 
                }
            }
            
            Bitmap bmp ;
            bmp = VibeGUIUtility.getBitmapWithText(mContext, txtIcon.toUpperCase());
            // The text bitmap is replaced by a circular version using the note_6 colour.
            bmp = VibeGUIUtility.getCircularBitmap(bmp, mContext.getResources().getColor(R.color.note_6));
            
            profileIcon.setImageBitmap(bmp);
        }
        return mView;
    }
    
}

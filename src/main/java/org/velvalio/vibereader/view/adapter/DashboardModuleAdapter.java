/*
 * Supplies the tiles of a three-column dashboard grid, each showing a remote thumbnail and the
 * module name, with the module's local icon used when the load fails. Tile, icon and margin sizes
 * all come from one base dimension picked in the constructor: screen width in portrait, screen
 * height otherwise. Because base is read only once, a rotation takes effect only when a new
 * adapter is built.
 */
package org.velvalio.vibereader.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.velvalio.vibereader.dynamicGridview.BaseDynamicGridAdapter;
import org.velvalio.vibereader.model.DashboardModuleModel;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

public class DashboardModuleAdapter extends BaseDynamicGridAdapter {

    private static final String TAG = "DashboardModuleAdapter";
    private Context mContext;
    private ArrayList<DashboardModuleModel> moduleItems;
    private int mHeight;


    /**
     * Reference length in pixels for every size computed in getView.
     */
    int base;

    public DashboardModuleAdapter(Context context, ArrayList<DashboardModuleModel> items) {
        // Hands the items and a column count of 3 to BaseDynamicGridAdapter.
        super(context, items, 3);
        this.mContext = context;
        this.moduleItems = items;

        base = VibeGUIUtility.getScreenHeight(mContext);
        if (mContext.getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_PORTRAIT) {
            base = VibeGUIUtility.getScreenWidth(mContext);
        }
    }

    /**
     * getItem and getView read this list, so replacing it and notifying redraws the grid from the
     * new items.
     */
    public void setItems(ArrayList<DashboardModuleModel> moduleItems) {
        this.moduleItems = moduleItems;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return moduleItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        DashboardModuleModel item = moduleItems.get(position);
        String moduleTitle = item.getName();
        int moduleIcon = item.getResourceId();

        Modules holder;
        // A recycled view already carries its Modules holder in its tag, so the children are
        // looked up only when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dashboard_grid_module_item, null);
            holder = new Modules(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Modules) convertView.getTag();
        }

        // With base 1080: tile 324, vertical icon margin 33 (1080×0.03125), title bottom margin 20
        // (1080×0.01875), and the icon measures 226×194 (0.7 and 0.6 of the tile, truncated).
        int gWidth = base;
        int mTile = (int) (0.30 * gWidth);
        int imgHeight = (int) (gWidth * 0.03125);
        int mMargin = (int) (base * 0.01875);


        LinearLayout.LayoutParams rParam = new LinearLayout.LayoutParams((int) (mTile * .7), (int) (mTile * .6));
        rParam.setMargins(0, imgHeight, 0, imgHeight);
        LinearLayout.LayoutParams tParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tParam.setMargins(0, 0, 0, mMargin);


        // The thumbnail path is appended to a fixed host. Glide scales the image to fit, and if
        // the load fails it shows the resource icon instead.
        String moduleThumb = "http://vs.vsmartschool.com/" + item.getThumb_url();
        Glide.with(mContext)
                .load(moduleThumb)
                .error(moduleIcon)
                .fitCenter()
                .into(holder.getModelTile());
        holder.getModelTile().setLayoutParams(rParam);
        holder.getModuleTitle().setText(moduleTitle);
        holder.getModuleTitle().setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        holder.getModuleTitle().setLayoutParams(tParam);

        return convertView;
    }


    /**
     * Holds the icon and title views found once per inflated row; the setters only store the same
     * references again.
     */
    private class Modules {
        private ImageView modelTile;
        private TextView moduleTitle;

        private Modules(View view){
            modelTile = (ImageView) view.findViewById(R.id.dashboard_tile);
            moduleTitle = (TextView) view.findViewById(R.id.dashboard_tile_title);
            setModelTile(modelTile);
            setModuleTitle(moduleTitle);
        }

        public ImageView getModelTile() {
            return modelTile;
        }

        public void setModelTile(ImageView modelTile) {
            this.modelTile = modelTile;
        }

        public TextView getModuleTitle() {
            return moduleTitle;
        }

        public void setModuleTitle(TextView moduleTitle) {
            this.moduleTitle = moduleTitle;
        }
    }

}

/*
 * Shows a borderless section-picking dialog that serves two modes, deploying a test or generating
 * a PDF, chosen by isDeployment. Construction inflates the same layout SaveToPdfDialog uses, sets
 * the mode's icon and button label, wires cancel and confirm, and builds the section grid before
 * setting the content view. Sections arrive later through setSections and carry their own
 * selection flags, which the adapter flips as boxes are ticked. On confirm, the selected course
 * section ids go to onDeployTest or onSaveToPDF according to the mode at click time. setMode can
 * switch modes on a dialog that is already built.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testbank;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.ToastHandler;

public class SectionListDialog extends Dialog {

    private Context mContext;
    private SectionListItemAdapter mAdapter;
    private ArrayList<SectionModel> mSections;
    /**
     * Read both when labelling the button and at click time, so setMode changes where the next
     * confirm goes.
     */
    private boolean isDeployment = false;
    /**
     * Null with the first and third constructors. In that case confirm neither calls back nor
     * dismisses.
     */
    private SectionDialogListener mListener;
    private int mScreenWidth;
    /**
     * Confirm-button callback. SaveToPdfDialog also uses this interface for its playlist flag.
     */
    interface SectionDialogListener{
        /**
         * This dialog always passes false as the flag.
         */
        void onSaveToPDF(JSONObject courseSectionIds, boolean saveToPlaylist);
        void onDeployTest(JSONObject courseSectionIds);
    }

    private View view;

    /**
     * The four constructors differ only in which of listener, mode and screen width they set. An
     * unset mode means PDF mode, and an unset width means 0.
     */
    public SectionListDialog(Context context, ArrayList<SectionModel> sections) {
        super(context);
        // Must come before setContentView, which setupViews calls last.
        requestWindowFeature( Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mContext = context;
        mSections = sections;
        setupViews();
    }

    public SectionListDialog(Context context, ArrayList<SectionModel> sections, SectionDialogListener listener, int screenWidth) {
        super(context);
        requestWindowFeature( Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mContext = context;
        mSections = sections;
        mListener = listener;
        mScreenWidth = screenWidth;
        setupViews();
    }

    public SectionListDialog(Context context, ArrayList<SectionModel> sections, boolean isDeployment, int screenWidth) {
        super(context);
        requestWindowFeature( Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mContext = context;
        mSections = sections;
        this.isDeployment = isDeployment;
        mScreenWidth = screenWidth;
        setupViews();
    }

    public SectionListDialog(Context context, ArrayList<SectionModel> sections, boolean isDeployment, SectionDialogListener listener, int screenWidth) {
        super(context);
        requestWindowFeature( Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mContext = context;
        mSections = sections;
        this.isDeployment = isDeployment;
        mScreenWidth = screenWidth;
        mListener = listener;
        setupViews();
    }

    private void setupViews(){
        LayoutInflater inflater = getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_section_list_deploy, null);

        // setupMode runs first so the icon and label exist before the view becomes content. The
        // confirm handler reads mAdapter only when clicked, so wiring it before setupSectionList
        // works.
        setupMode(view);
        setupMainControls(view);
        setupSectionList(view);
        setContentView(view);
    }

    private void setupMainControls(View view){
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        TextView deploy = (TextView) view.findViewById(R.id.dialog_deploy_generate);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SectionListDialog.this.dismiss();
            }
        });

        deploy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a toast is shown and the dialog stays open so the user
                // can pick.
                if(mAdapter.getSelectedItems().length() > 0){
                    if(mListener != null) {
                        // The mode is read at click time, so a setMode call after construction
                        // decides which callback fires.
                        if (isDeployment)
                            mListener.onDeployTest(getSelectedItems());
                        else
                            mListener.onSaveToPDF(getSelectedItems(), false);
                        // Dismisses only after the callback returns, and only when a listener
                        // exists.
                        SectionListDialog.this.dismiss();
                    }
                }else{
                    ToastHandler.ShowToast(mContext, "Please select a Section");
                }
            }
        });
    }

    private void setupMode(View view){
        ImageView icon = (ImageView) view.findViewById(R.id.dialog_icon);
        TextView deploy = (TextView)view.findViewById(R.id.dialog_deploy_generate);

        // Both branches set the icon and the label, so a later setMode call fully overwrites the
        // previous mode's look.
        if(isDeployment){
            icon.setImageResource(R.drawable.test_guruv2_deploy_wh);
            deploy.setText(mContext.getResources().getString(R.string.button_deploy));
        }else{
            icon.setImageResource(R.drawable.test_guruv2_pdf_wh);
            deploy.setText(mContext.getResources().getString(R.string.generate));
        }
    }

    /**
     * Uses 60% of the display width and 30% of its height. For example, 1280x800 gives a 768x240
     * window, shorter than SaveToPdfDialog's because there is no checkbox row.
     */
    public void adjustDialogSize(){
        Window window = this.getWindow();
        Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int dw = (int)(display.getWidth()*0.6);
        int dh = (int)(display.getHeight()*0.3);
        window.setLayout(dw, dh);
    }

    private void setupSectionList(View view){

        // The adapter starts on an empty list, so rows appear only after setSections. The column
        // count rounds down: with 400dp equal to 800 px, a width of 1600 px gives 2 columns.
        mSections = new ArrayList<>();
        // one column per 400dp of screen width
        int numColumns = mScreenWidth / VibeGUIUtility.getPXfromDP(mContext, 400);
        // The two-argument adapter constructor leaves deploy locking on in both modes. Rows that
        // are selected or deployed show as checked and cannot be unticked.
        mAdapter = new SectionListItemAdapter(mContext, mSections);
        GridView gridView = (GridView)view.findViewById(R.id.option_text_gridview);
        gridView.setAdapter(mAdapter);
        gridView.setNumColumns(numColumns);
        TextView textView = (TextView)view.findViewById(R.id.option_text);
        textView.setVisibility(View.GONE);
    }

    /**
     * Resizes on every call and shows the dialog only if it is hidden, so a repeat call just
     * resizes it.
     */
    public void showDialog(){
        adjustDialogSize();
        if(!isShowing()) {
            show();
        }
    }

    /**
     * Hands the new list to the adapter and refreshes the grid. Selection is written onto these
     * same model objects.
     */
    public void setSections(ArrayList<SectionModel> sections){
        mSections = sections;
        mAdapter.setSections(mSections);
    }

    /**
     * Reapplies the icon and label on the stored root view. The confirm branch picks up the new
     * mode on the next click.
     */
    public void setMode(boolean isDeployment){
        this.isDeployment = isDeployment;
        setupMode(view);
    }

    /**
     * Wraps the adapter's ids as {"course_section_ids":[...]}. For example, selecting course ids 3
     * and 7 gives [3,7].
     */
    public JSONObject getSelectedItems(){
        JSONObject selectedItems = new JSONObject();
        try {
            selectedItems.put("course_section_ids", mAdapter.getSelectedItems());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return selectedItems;
    }
}

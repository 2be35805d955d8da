/*
 * Shows a borderless, transparent-backed dialog where the user ticks sections in a grid and
 * confirms PDF generation, with an optional save-to-playlist checkbox. The constructor inflates
 * one layout and wires it in a fixed order: the icon and button label, the cancel and generate
 * buttons, the section grid with its adapter, and then the checkbox. Only after that does it set
 * the layout as content. Section rows reach the grid later through setSections, and the selection
 * lives on the SectionModel objects themselves. On confirm, the selected course section ids and
 * the checkbox state go to the listener and the dialog closes.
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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.ToastHandler;

public class SaveToPdfDialog extends Dialog {

    private Context mContext;
    private CheckBox chkSaveToPlaylist;
    /**
     * Created in setupSectionList. Both the generate click handler and getSelectedItems read it.
     */
    private SectionListItemAdapter mAdapter;
    private ArrayList<SectionModel> mSections;
    /**
     * Uses SectionListDialog's listener type, whose onSaveToPDF has a slot for the checkbox state.
     * It stays null with the two-argument constructor.
     */
    private SectionListDialog.SectionDialogListener mListener;
    /**
     * Pixel width used only to work out the grid column count. It stays 0 with the two-argument
     * constructor.
     */
    private int mScreenWidth;
    private View view;

    interface SectionDialogListener{
        void onDeployTest(JSONObject courseSectionIds);
        void onSaveToPDF(JSONObject courseSectionIds);
    }

    public SaveToPdfDialog(Context context, ArrayList<SectionModel> sections) {
        super(context);
        // requestWindowFeature must run before setContentView, which setupViews calls last, so
        // both constructors do it first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mContext = context;
        mSections = sections;
        setupViews();
    }

    public SaveToPdfDialog(Context context, ArrayList<SectionModel> sections, SectionListDialog.SectionDialogListener listener, int screenWidth) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mContext = context;
        mSections = sections;
        mListener = listener;
        mScreenWidth = screenWidth;
        setupViews();
    }

    private void setupViews(){
        LayoutInflater inflater = getLayoutInflater();
        // Inflating with a null parent drops the root's layout params. The window size comes from
        // adjustDialogSize instead.
        view = inflater.inflate(R.layout.dialog_section_list_deploy, null);

        setupMode(view);
        setupMainControls(view);
        setupSectionList(view);
        setupOptionsList(view);
        setContentView(view);
    }

    private void setupMainControls(View view){
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        TextView deploy = (TextView) view.findViewById(R.id.dialog_deploy_generate);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        deploy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty selection, the dialog shows a toast and stays open. With a
                // selection but no listener, the click does nothing and the dialog also stays
                // open.
                if(mAdapter.getSelectedItems().length() > 0){
                    if(mListener != null) {
                        // Sends the wrapped ids and whether the playlist box is ticked, and
                        // dismisses only after the listener returns.
                        mListener.onSaveToPDF(getSelectedItems(), chkSaveToPlaylist.isChecked());
                        dismiss();
                    }
                }else{
                    ToastHandler.ShowToast(mContext, mContext.getString(R.string.msg_select_section));
                }
            }
        });
    }

    private void setupMode(View view){
        ImageView icon = (ImageView) view.findViewById(R.id.dialog_icon);
        TextView deploy = (TextView)view.findViewById(R.id.dialog_deploy_generate);

        // The icon and label are fixed to PDF mode here. SectionListDialog chooses them by mode
        // instead.
        icon.setImageResource(R.drawable.test_guruv2_pdf_wh);
        deploy.setText(mContext.getResources().getString(R.string.generate));

    }

    /**
     * Sizes the window to 60% of the display width and 45% of its height. For example, a 1280x800
     * display gives a 768x360 window.
     */
    public void adjustDialogSize(){
        Window window = getWindow();
        Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int dw = (int)(display.getWidth()*0.6);
        int dh = (int)(display.getHeight()*0.45);
        window.setLayout(dw, dh);
    }

    private void setupSectionList(View view){

        // The adapter starts on a fresh empty list, so the grid shows rows only after setSections.
        // The column count below is an integer division and rounds down. For example, if 400dp is
        // 800 px, a width of 1600 px gives 2 columns and 1500 px gives 1.
        mSections = new ArrayList<>();
        // one column per 400dp of screen width
        int numColumns = mScreenWidth / VibeGUIUtility.getPXfromDP(mContext, 400);
        // Passing false means the adapter never locks rows here, so each checkbox simply follows
        // isSelected.
        mAdapter = new SectionListItemAdapter(mContext, mSections, false);
        // The grid and its header text are looked up inside section_list_layout, and the header is
        // hidden.
        LinearLayout option = (LinearLayout) view.findViewById(R.id.section_list_layout);
        GridView gridView = (GridView)option.findViewById(R.id.option_text_gridview);
        gridView.setAdapter(mAdapter);
        gridView.setNumColumns(numColumns);
        TextView text = (TextView)option.findViewById(R.id.option_text);
        text.setVisibility(View.GONE);
    }

    private void setupOptionsList(View view){
        RelativeLayout option = (RelativeLayout) view.findViewById(R.id.options_list_layout);
        chkSaveToPlaylist = (CheckBox) option.findViewById(R.id.saveToPlaylist);
        // The checkbox starts unticked and visible each time the dialog is built.
        chkSaveToPlaylist.setChecked(false);
        chkSaveToPlaylist.setVisibility(View.VISIBLE);
    }

    /**
     * Resizes on every call but calls show only when the dialog is not already showing, so calling
     * it again just resizes an open dialog.
     */
    public void showDialog(){
        adjustDialogSize();
        if(!isShowing()) {
            show();
        }
    }

    /**
     * Swaps the list the adapter reads and refreshes the grid. Ticks made here land on these same
     * SectionModel objects.
     */
    public void setSections(ArrayList<SectionModel> sections){
        mSections = sections;
        mAdapter.setSections(mSections);
    }

    /**
     * Wraps the adapter's id array under one key. For example, ticking sections with course ids 12
     * and 15 gives {"course_section_ids":[12,15]}, and with nothing ticked the array is empty.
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

    /**
     * Returns true only when the playlist checkbox exists and is ticked.
     */
    public boolean isSaveToPdf(){
        if (chkSaveToPlaylist!=null && chkSaveToPlaylist.isChecked()) return true;
        return false;
    }
}

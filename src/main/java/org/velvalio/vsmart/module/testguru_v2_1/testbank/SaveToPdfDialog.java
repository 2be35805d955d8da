/*
 * Lets the user pick course sections in a grid and request a PDF, with a checkbox for also saving
 * to a playlist. The generate button passes {"course_section_ids": selection} and the checkbox
 * state to onSaveToPDF, then dismisses, but only when the adapter reports at least one selected
 * item and a listener is set. setupSectionList starts the adapter on an empty list, so sections
 * are shown only after setSections is called. The listener type is the interface nested in
 * SectionListDialog, whose onSaveToPDF takes the playlist flag.
 */
package org.velvalio.vsmart.module.testguru_v2_1.testbank;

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
    private View view;
    private Context mContext;
    private ArrayList<SectionModel> mSections;
    private SectionListItemAdapter mAdapter;
    private SectionListDialog.SectionDialogListener mListener;
    /**
     * Stays 0 when the two-argument constructor is used, which makes the column count computed
     * below 0.
     */
    private int mScreenWidth;
    private CheckBox chkSaveToPlaylist;

    public SaveToPdfDialog(Context context, ArrayList<SectionModel> sections) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ColorDrawable color = new ColorDrawable(0);
        this.getWindow().setBackgroundDrawable(color);

        mContext = context;
        mSections = sections;

        setupViews();
    }

    public SaveToPdfDialog(Context context, ArrayList<SectionModel> sections, SectionListDialog.SectionDialogListener listener, int screenWidth) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ColorDrawable color = new ColorDrawable(0);
        this.getWindow().setBackgroundDrawable(color);

        mContext = context;
        mSections = sections;
        mListener = listener;
        mScreenWidth = screenWidth;

        setupViews();
    }

    private void setupViews() {
        LayoutInflater inflater = this.getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_section_list_deploy, null);

        // The setup order matters: setupSectionList creates mAdapter and setupOptionsList assigns
        // chkSaveToPlaylist, and the generate click handler reads both of them.
        setupMode(view);
        setupMainControls(view);
        setupSectionList(view);
        setupOptionsList(view);

        this.setContentView(view);
    }

    private void setupMainControls(View view) {
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView deploy = (TextView) view.findViewById(R.id.dialog_deploy_generate);

        deploy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty selection a toast is shown and the dialog stays open; with no
                // listener the click does nothing and the dialog also stays open.
                if (mAdapter.getSelectedItems().length() > 0) {
                    if (mListener != null) {
                        mListener.onSaveToPDF(getSelectedItems(), chkSaveToPlaylist.isChecked());
                        dismiss();
                    }
                } else {
                    ToastHandler.ShowToast(mContext, mContext.getString(R.string.msg_select_section));
                }
            }
        });
    }

    private void setupMode(View view) {
        ImageView icon = (ImageView) view.findViewById(R.id.dialog_icon);
        TextView text = (TextView) view.findViewById(R.id.dialog_deploy_generate);

        icon.setImageResource(R.drawable.test_guruv2_pdf_wh);
        text.setText(mContext.getResources().getString(R.string.generate));
    }

    public void adjustDialogSize() {
        Window window = this.getWindow();

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        // Sizes the window to 60% of the display width and 45% of its height.
        window.setLayout((int) (display.getWidth() * 0.6), (int) (display.getHeight() * 0.45));
    }

    private void setupSectionList(View view) {
        // Replaces the list passed to the constructor with an empty one; rows appear only through
        // setSections.
        mSections = new ArrayList<>();

        // Used as the column count. For example, a 1600 px screen on a device where 400 dp is 800
        // px gives 2 columns.
        int rows = mScreenWidth / VibeGUIUtility.getPXfromDP(mContext, 400);

        mAdapter = new SectionListItemAdapter(mContext, mSections, false);

        LinearLayout lytSections = (LinearLayout) view.findViewById(R.id.section_list_layout);
        GridView gvItemList = (GridView) lytSections.findViewById(R.id.option_text_gridview);
        gvItemList.setAdapter(mAdapter);
        gvItemList.setNumColumns(rows);

        TextView text = (TextView) lytSections.findViewById(R.id.option_text);
        text.setVisibility(View.GONE);
    }

    private void setupOptionsList(View view) {
        RelativeLayout lytOptions = (RelativeLayout) view.findViewById(R.id.options_list_layout);
        chkSaveToPlaylist = (CheckBox) lytOptions.findViewById(R.id.saveToPlaylist);
        // The checkbox starts unchecked each time the dialog is built.
        chkSaveToPlaylist.setChecked(false);
        chkSaveToPlaylist.setVisibility(View.VISIBLE);
    }

    public void showDialog() {
        adjustDialogSize();
        if (!isShowing()) {
            // Show the dialog.
            show();
        }
    }

    /**
     * Replaces the list reference and hands it to the adapter, which renders the new rows.
     */
    public void setSections(ArrayList<SectionModel> sections) {
        mSections = sections;
        mAdapter.setSections(mSections);
    }

    /**
     * Wraps the adapter's selection under "course_section_ids"; if put throws, the error is
     * printed and the object is returned without that key.
     */
    public JSONObject getSelectedItems() {
        JSONObject data = new JSONObject();

        try {
            data.put("course_section_ids", mAdapter.getSelectedItems());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Returns false when the checkbox has not been assigned yet, and otherwise returns its checked
     * state.
     */
    public boolean isSaveToPdf() {
        return chkSaveToPlaylist != null && chkSaveToPlaylist.isChecked();
    }

    interface SectionDialogListener {
        void onSaveToPDF(JSONObject selectedIds);
        void onDeployTest(JSONObject selectedIds);
    }
}

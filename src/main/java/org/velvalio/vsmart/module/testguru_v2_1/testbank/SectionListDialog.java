/*
 * Shows the same section-picker layout in one of two modes. Deployment mode shows the deploy icon
 * and label and calls onDeployTest. PDF mode, the default, shows the PDF icon and "generate" label
 * and calls onSaveToPDF with the playlist flag false. The four constructors differ only in which
 * of mode, listener and screen width they set, and each calls setupViews last. setMode can switch
 * modes later; because the click handler reads isDeployment when clicked, a switch changes both
 * the look and the callback. The file also declares the listener interface used here and by
 * SaveToPdfDialog.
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
    private View view;
    private Context mContext;
    private ArrayList<SectionModel> mSections;
    private SectionListItemAdapter mAdapter;
    /**
     * False selects PDF mode, which is what the first two constructors leave in place.
     */
    private boolean isDeployment = false;
    private SectionDialogListener mListener;
    private int mScreenWidth;

    public SectionListDialog(Context context, ArrayList<SectionModel> sections) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ColorDrawable color = new ColorDrawable(0);
        this.getWindow().setBackgroundDrawable(color);

        mContext = context;
        mSections = sections;

        setupViews();
    }

    public SectionListDialog(Context context, ArrayList<SectionModel> sections, SectionDialogListener listener, int screenWidth) {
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

    /**
     * No listener is set here, so the action button with a selection neither calls back nor
     * dismisses.
     */
    public SectionListDialog(Context context, ArrayList<SectionModel> sections, boolean deployment, int screenWidth) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ColorDrawable color = new ColorDrawable(0);
        this.getWindow().setBackgroundDrawable(color);

        mContext = context;
        mSections = sections;
        isDeployment = deployment;
        mScreenWidth = screenWidth;

        setupViews();
    }

    public SectionListDialog(Context context, ArrayList<SectionModel> sections, boolean deployment, SectionDialogListener listener, int screenWidth) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ColorDrawable color = new ColorDrawable(0);
        this.getWindow().setBackgroundDrawable(color);

        mContext = context;
        mSections = sections;
        isDeployment = deployment;
        mScreenWidth = screenWidth;
        mListener = listener;

        // setupViews runs after isDeployment is stored because setupMode reads it to pick the icon
        // and label.
        setupViews();
    }

    private void setupViews() {
        LayoutInflater inflater = this.getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_section_list_deploy, null);

        setupMode(view);
        setupMainControls(view);
        setupSectionList(view);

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
                // An empty selection shows a toast and keeps the dialog open; the listener is
                // checked only after a selection exists.
                if (mAdapter.getSelectedItems().length() > 0) {
                    if (mListener != null) {
                        // The mode is read at click time, so a later setMode also changes which
                        // callback fires.
                        if (isDeployment)
                            mListener.onDeployTest(getSelectedItems());
                        else
                            mListener.onSaveToPDF(getSelectedItems(), false);
                        dismiss();
                    }
                } else {
                    ToastHandler.ShowToast(mContext, "Please select a Section");
                }
            }
        });
    }

    private void setupMode(View view) {
        ImageView icon = (ImageView) view.findViewById(R.id.dialog_icon);
        TextView text = (TextView) view.findViewById(R.id.dialog_deploy_generate);

        if (isDeployment) {
            icon.setImageResource(R.drawable.test_guruv2_deploy_wh);
            text.setText(mContext.getResources().getString(R.string.button_deploy));
        } else {
            icon.setImageResource(R.drawable.test_guruv2_pdf_wh);
            text.setText(mContext.getResources().getString(R.string.generate));
        }
    }

    public void adjustDialogSize() {
        Window window = this.getWindow();

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        // Sizes the window to 60% of the display width and 30% of its height, shorter than the PDF
        // dialog, which also has an options row.
        window.setLayout((int) (display.getWidth() * 0.6), (int) (display.getHeight() * 0.3));
    }

    private void setupSectionList(View view) {
        // Discards the constructor's list; rows appear only after setSections.
        mSections = new ArrayList<>();

        // Used as the column count. For example, a 1200 px screen where 400 dp is 600 px gives 2
        // columns, and a screen width of 0 gives 0.
        int rows = mScreenWidth / VibeGUIUtility.getPXfromDP(mContext, 400);

        mAdapter = new SectionListItemAdapter(mContext, mSections);
        GridView gvItemList = (GridView) view.findViewById(R.id.option_text_gridview);
        gvItemList.setAdapter(mAdapter);
        gvItemList.setNumColumns(rows);

        TextView text = (TextView) view.findViewById(R.id.option_text);
        text.setVisibility(View.GONE);
    }

    public void showDialog() {
        adjustDialogSize();
        if (!isShowing()) {
            // Show the dialog.
            show();
        }
    }

    public void setSections(ArrayList<SectionModel> sections) {
        mSections = sections;
        mAdapter.setSections(mSections);
    }

    /**
     * Reapplies the icon and label on the already inflated view; the section list and selection
     * are left unchanged.
     */
    public void setMode(boolean deployment) {
        isDeployment = deployment;
        setupMode(view);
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
     * Package-private callback. Both dialogs pass it the JSON object built by getSelectedItems,
     * and only onSaveToPDF also receives the playlist flag.
     */
    interface SectionDialogListener {
        void onSaveToPDF(JSONObject selectedIds, boolean saveToPlaylist);
        void onDeployTest(JSONObject selectedIds);
    }
}

/*
 * Builds a popup menu with Deploy, Save to PDF and Edit items, and turns clicks on it into
 * listener calls. The menu is built once, in the constructor. isApproved decides whether Deploy
 * and Save to PDF are added, while Edit is always added. Callers reach the popup through
 * mMenuQuickAction. onItemClick picks the listener method by the item's action id.
 */
package org.velvalio.vsmart.module.testguru_v2_5.testbank;

import android.content.Context;

import org.velvalio.vibereader.view.quickaction.ActionItem;
import org.velvalio.vibereader.view.quickaction.QuickAction;
import org.velvalio.vsmart.R;

public class TestQuestionModuleQuickActionHandler implements QuickAction.OnActionItemClickListener {

    public interface VSmartSocStreamQuickActionClickListener {
        void onItemMenuDeployClicked();
        void onItemMenuSaveToPDFClicked();
        void onItemMenuEditClicked();
    }

    /**
     * Created in the constructor and public so callers can show it.
     */
    public QuickAction mMenuQuickAction;

    private Context mContext;
    private VSmartSocStreamQuickActionClickListener mListener;
    /**
     * These ids are how onItemClick tells the items apart, so each must differ from the others.
     */
    private static final int ITEM_MENU_DEPLOY = 100;
    private static final int ITEM_MENU_SAVE_TO_PDF = 101;
    private static final int ITEM_MENU_EDIT = 102;
    private boolean isApproved = true;

    public TestQuestionModuleQuickActionHandler(Context context, VSmartSocStreamQuickActionClickListener listener, boolean isApproved) {
        mContext = context;
        mListener = listener;
        this.isApproved = isApproved;
        setupMenuQuickAction();
    }

    private void setupMenuQuickAction() {
        ActionItem deployItem = new ActionItem(ITEM_MENU_DEPLOY, mContext.getString(R.string.button_deploy));
        ActionItem saveToPDF = new ActionItem(ITEM_MENU_SAVE_TO_PDF, mContext.getString(R.string.save_to_pdf));
        ActionItem editItem = new ActionItem(ITEM_MENU_EDIT, mContext.getString(R.string.button_edit));

        deployItem.setSticky(false);
        saveToPDF.setSticky(false);
        editItem.setSticky(false);

        mMenuQuickAction = new QuickAction(mContext, 1, R.layout.popup_note_menu, true);

        // Deploy and PDF export are only offered for approved tests
        if(isApproved) {
            mMenuQuickAction.addActionItem(deployItem, R.layout.action_item_vertical_3);
            mMenuQuickAction.addActionItem(saveToPDF, R.layout.action_item_vertical_3);
        }
        mMenuQuickAction.addActionItem(editItem, R.layout.action_item_vertical_3);

        mMenuQuickAction.setOnActionItemClickListener(this);
    }

    @Override
    public void onItemClick(QuickAction source, int pos, int actionId) {
        // Dispatch uses actionId, which stays the same for each item whether or not the first two
        // items were added. Unknown ids fall to the default and do nothing.
        switch (actionId) {

            case ITEM_MENU_DEPLOY:
                mListener.onItemMenuDeployClicked();
                break;

            case ITEM_MENU_SAVE_TO_PDF:
                mListener.onItemMenuSaveToPDFClicked();
                break;

            case ITEM_MENU_EDIT:
                mListener.onItemMenuEditClicked();
                break;

            default: break;

        }
    }

}

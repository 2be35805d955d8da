package org.velvalio.vibereader.activity;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibePageSettings;
import org.velvalio.vibereader.model.VibePageStyle;
import org.velvalio.vibereader.view.VibeWebView;
import org.velvalio.vibereader.view.quickaction.ActionItem;
import org.velvalio.vibereader.view.quickaction.QuickAction;
import org.velvalio.vsmart.R;

/**
 * Reader screen with a page settings dialog. mTxtPage, mWebView, mPopUpView, mHeaderHandler and
 * mQuickActionHandler are static, so every instance of this activity shares them.
 */
public class VibeReaderActivity extends Activity {

    private static TextView mTxtPage;
    private static VibeWebView mWebView;
    private static View mPopUpView;

    private SeekBar sbBrightness;
    private SeekBar sbFontSize;

    private VibePageStyle mPageStyle;
    public VibePageSettings mPageSettings;
    private VibeBook mVibeBook;

    private int mPageColorId = R.color.color_white;
    private int mHeaderColor = R.color.color_white;

    private String mFontColor;
    private String mFontFamily;
    private String mFontBgColor;
    private String mFontWeight;

    private int mCurrFontSize;
    private int mFontSize;
    private int fontStyleChoose;
    private int brightnessValue;

    private static HeaderHandler mHeaderHandler;
    private static QuickActionHandler mQuickActionHandler;

    private void setupMarkerQuickAction() {
        ActionItem mActGreenMarker = new ActionItem(10, getResources().getDrawable(R.drawable.ic_marker_item_green));
        ActionItem mActYellowMarker = new ActionItem(11, getResources().getDrawable(R.drawable.ic_marker_item_yellow));
        ActionItem mActPinkMarker = new ActionItem(12, getResources().getDrawable(R.drawable.ic_marker_item_pink));

        mActGreenMarker.setSticky(false);
        mActYellowMarker.setSticky(false);
        mActPinkMarker.setSticky(false);

        // Both menus report to mQuickActionHandler. The ids 10–12 here and 4–6 in the pop-up menu
        // keep their items apart.
        mQuickActionHandler.mMarkerQuickAction = new QuickAction(this, 0, true);

        mQuickActionHandler.mMarkerQuickAction.addActionItem(mActGreenMarker, R.layout.action_item_horizontal);
        mQuickActionHandler.mMarkerQuickAction.addActionItem(mActYellowMarker, R.layout.action_item_horizontal);
        mQuickActionHandler.mMarkerQuickAction.addActionItem(mActPinkMarker, R.layout.action_item_horizontal);

        mQuickActionHandler.mMarkerQuickAction.setOnActionItemClickListener(mQuickActionHandler);
    }

    private void setupPopUpQuickAction() {
        Log.d("chin", "setupPopUpQuickAction()");
        mPopUpView = new View(this);

        ActionItem mActCopy = new ActionItem(4, "Copy");
        ActionItem mActMemo = new ActionItem(5, "Memo");
        ActionItem mActCancel = new ActionItem(6, "Cancel");

        // Unlike the marker items, these are sticky.
        mActCopy.setSticky(true);
        mActMemo.setSticky(true);
        mActCancel.setSticky(true);

        mQuickActionHandler.mPopUpQuickAction = new QuickAction(this, 0, false);

        mQuickActionHandler.mPopUpQuickAction.addActionItem(mActCopy, R.layout.action_item_horizontal);
        mQuickActionHandler.mPopUpQuickAction.addActionItem(mActMemo, R.layout.action_item_horizontal);
        mQuickActionHandler.mPopUpQuickAction.addActionItem(mActCancel, R.layout.action_item_horizontal);

        mQuickActionHandler.mPopUpQuickAction.setOnActionItemClickListener(mQuickActionHandler);

        // Any dismissal, whether from an item or an outside tap, clears the text highlight in the
        // page.
        mQuickActionHandler.mPopUpQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mWebView.loadUrl("javascript:clearHighlightedText()");
            }
        });

    }

    /**
     * A new dialog and view are built on each call. Each setup step reads mPageSettings and
     * previews on mWebView. Save persists the fields, and Cancel reloads the stored values through
     * onLoadPageSetting.
     */
    private void showPageSettingsDialog() {
        final VibeDialog mDialog = new VibeDialog(this);
        final View mPageSettingsView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_body_page_settings, null);

        setupFontStyle(mPageSettingsView);
        setupBrightness(mPageSettingsView);
        setupBookAppearance(mPageSettingsView);
        setupFontSize(mPageSettingsView);

        mDialog.setTitleText(getString(R.string.title_page_settings));
        mDialog.setBody(mPageSettingsView);
        mDialog.setPositiveBtn(getString(R.string.button_save), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSavePageSettings();
                mDialog.dismiss();
            }
        });
        mDialog.setNegativeBtn(getString(R.string.button_cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restore the saved settings
                onLoadPageSetting();

                if (!mVibeBook.isMagazine()) {
                    mWebView.setFontSize(mFontSize);
                }

                // The page label colour follows the background: white on black, gray on sepia or
                // white. Any other id leaves it unchanged.
                if (mPageColorId == R.color.color_black) {
                    mTxtPage.setTextColor(getResources().getColor(R.color.color_white));
                } else if (mPageColorId == R.color.color_sepia) {
                    mTxtPage.setTextColor(getResources().getColor(R.color.color_gray));
                } else if (mPageColorId == R.color.color_white) {
                    mTxtPage.setTextColor(getResources().getColor(R.color.color_gray));
                }
                mDialog.cancel();
            }
        });
        mDialog.show();
    }

    private void setupBookAppearance(View mPageSettingsView) {

        // Text view
        TextView lblAppearance = (TextView) mPageSettingsView.findViewById(R.id.lbl_background);
        lblAppearance.setTypeface(VibeFont.getBoldTypeFace(this));

        // Buttons
        final ToggleButton tbDefault = (ToggleButton) mPageSettingsView.findViewById(R.id.tb_default);
        final ToggleButton tbSepia = (ToggleButton) mPageSettingsView.findViewById(R.id.tb_sepia);
        final ToggleButton tbNight = (ToggleButton) mPageSettingsView.findViewById(R.id.tb_night);

        tbDefault.setChecked(false);
        tbSepia.setChecked(false);
        tbNight.setChecked(false);

        tbDefault.setTypeface(VibeFont.getBoldTypeFace(this));
        tbSepia.setTypeface(VibeFont.getBoldTypeFace(this));
        tbNight.setTypeface(VibeFont.getBoldTypeFace(this));

        // 1 = default, 2 = sepia, 3 = night, matching the values saved by the listeners below. Any
        // other value leaves all three unchecked.
        switch (mPageSettings.getToggleBackground()) {
        case 1:
            tbDefault.setChecked(true);
            break;
        case 2:
            tbSepia.setChecked(true);
            break;
        case 3:
            tbNight.setChecked(true);
            break;
        default:
            break;
        }
        // A ToggleButton flips its own state before onClick runs. Forcing it back to checked keeps
        // a tap on the active button from clearing it, so the three act as a single choice.
        tbDefault.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tbDefault.setChecked(true);
                tbSepia.setChecked(false);
                tbNight.setChecked(false);

                mPageColorId = R.color.color_white;
                mFontColor = "black";
                mFontBgColor = "white";
                mHeaderColor = R.color.color_white;

                // The toggle index is stored at once, so Cancel keeps it. The colours set above
                // are stored only by onSavePageSettings.
                mPageSettings.saveToggleBackground(1);
            }
        });

        tbSepia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tbDefault.setChecked(false);
                tbSepia.setChecked(true);
                tbNight.setChecked(false);

                mPageColorId = R.color.color_sepia;
                mFontColor = "black";
                mFontBgColor = "#E8C782";
                mHeaderColor = R.color.textbook_sepia;

                mPageSettings.saveToggleBackground(2);

            }
        });

        tbNight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tbDefault.setChecked(false);
                tbSepia.setChecked(false);
                tbNight.setChecked(true);

                mPageColorId = R.color.color_black;
                mFontColor = "white";
                mFontBgColor = "black";
                mHeaderColor = R.color.color_black;

                mPageSettings.saveToggleBackground(3);
            }
        });

        // These apply the field values as they stand when the dialog opens. A later tap only
        // changes the fields until Save or Cancel.
        mPageStyle.setFontColor(mFontColor);
        mPageStyle.setFontBackgroundColor(mFontBgColor);
        mWebView.setColor(getResources().getColor(mPageColorId));
    }

    private void setupFontSize(View rootView) {

        TextView lblFontSize = (TextView) rootView.findViewById(R.id.lbl_font_size);
        lblFontSize.setTypeface(VibeFont.getBoldTypeFace(this));

        sbFontSize = (SeekBar) rootView.findViewById(R.id.sb_font_size);
        // Progress is used directly as the value passed to setFontSize, so sizes range from 0 to
        // 150.
        sbFontSize.setMax(150);
        mWebView.setFontSize(mFontSize);
        sbFontSize.setProgress(mFontSize);
        // Records the size in effect when the dialog opened.
        mCurrFontSize = mFontSize;

        sbFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                Log.d("TEST", "-- font: " + progress);
                // Each change is shown at once but is stored only when Save is pressed. Cancel
                // restores the stored size.
                mFontSize = progress;
                mWebView.setFontSize(mFontSize);
            }
        });
    }

    private void setupFontStyle(View rootView) {
        fontStyleChoose = mPageSettings.getFontCheck();
        Log.d("TEST", "fontStyleChoose : " + fontStyleChoose);
        // Text view
        TextView lblFontStyle = (TextView) rootView.findViewById(R.id.lbl_font_style);
        final TextView lblFontStyleRaleway = (TextView) rootView.findViewById(R.id.lbl_font_style_raleway);
        final TextView lblFontStyleVarela = (TextView) rootView.findViewById(R.id.lbl_font_style_varela);
        final TextView lblFontStyleSans = (TextView) rootView.findViewById(R.id.lbl_font_style_sans);
        final TextView lblFontStyleSerif = (TextView) rootView.findViewById(R.id.lbl_font_style_serif);

        lblFontStyle.setTypeface(VibeFont.getBoldTypeFace(this));
        lblFontStyleRaleway.setTypeface(VibeFont.getRaleway(this));
        lblFontStyleVarela.setTypeface(VibeFont.getVarela(this));

        lblFontStyleRaleway.setTextColor(getResources().getColor(R.color.color_dark_gray));
        lblFontStyleVarela.setTextColor(getResources().getColor(R.color.color_dark_gray));
        lblFontStyleSans.setTextColor(getResources().getColor(R.color.color_dark_gray));
        lblFontStyleSerif.setTextColor(getResources().getColor(R.color.color_dark_gray));

        final CheckBox cbRaleway = (CheckBox) rootView.findViewById(R.id.cb_font_style_raleway);
        final CheckBox cbVarela = (CheckBox) rootView.findViewById(R.id.cb_font_style_varela);
        final CheckBox cbSans = (CheckBox) rootView.findViewById(R.id.cb_font_style_sans);
        final CheckBox cbSerif = (CheckBox) rootView.findViewById(R.id.cb_font_style_serif);

        cbRaleway.setChecked(false);
        cbVarela.setChecked(false);
        cbSans.setChecked(false);
        cbSerif.setChecked(false);

        // 1 = Raleway, 2 = Varela, 3 = sans, 4 = serif, matching the values the click listeners
        // assign. Any other value leaves all boxes unchecked and all labels gray.
        switch (fontStyleChoose) {
        case 1:
            lblFontStyleRaleway.setTextColor(getResources().getColor(R.color.color_black));
            cbRaleway.setChecked(true);
            break;
        case 2:
            lblFontStyleVarela.setTextColor(getResources().getColor(R.color.color_black));
            cbVarela.setChecked(true);
            break;
        case 3:
            lblFontStyleSans.setTextColor(getResources().getColor(R.color.color_black));
            cbSans.setChecked(true);
            break;
        case 4:
            lblFontStyleSerif.setTextColor(getResources().getColor(R.color.color_black));
            cbSerif.setChecked(true);
            break;
        default:
            break;
        }

        // Buttons
        final LinearLayout layoutRaleway = (LinearLayout) rootView.findViewById(R.id.btn_font_style_raleway);
        final LinearLayout layoutVarela = (LinearLayout) rootView.findViewById(R.id.btn_font_style_varela);
        final LinearLayout layoutSans = (LinearLayout) rootView.findViewById(R.id.btn_font_style_sans);
        final LinearLayout layoutSerif = (LinearLayout) rootView.findViewById(R.id.btn_font_style_serif);

        layoutRaleway.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check boxes are kept mutually exclusive by hand. Each listener checks its
                // own box and clears the other three.
                cbRaleway.setChecked(true);
                lblFontStyleRaleway.setTextColor(getResources().getColor(R.color.color_black));
                lblFontStyleVarela.setTextColor(getResources().getColor(R.color.color_dark_gray));
                lblFontStyleSans.setTextColor(getResources().getColor(R.color.color_dark_gray));
                lblFontStyleSerif.setTextColor(getResources().getColor(R.color.color_dark_gray));

                cbSerif.setChecked(false);
                cbVarela.setChecked(false);
                cbSans.setChecked(false);
                // The trailing semicolon is part of the value. It is stored as is and handed back
                // by onLoadPageSetting.
                mFontFamily = "raleway light;";
                mFontWeight = "normal";
                fontStyleChoose = 1;

            }
        });

        layoutVarela.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cbVarela.setChecked(true);
                lblFontStyleVarela.setTextColor(getResources().getColor(R.color.color_black));
                lblFontStyleRaleway.setTextColor(getResources().getColor(R.color.color_dark_gray));
                lblFontStyleSans.setTextColor(getResources().getColor(R.color.color_dark_gray));
                lblFontStyleSerif.setTextColor(getResources().getColor(R.color.color_dark_gray));

                cbRaleway.setChecked(false);
                cbSerif.setChecked(false);
                cbSans.setChecked(false);
                mFontFamily = "varela round;";
                mFontWeight = "normal";
                fontStyleChoose = 2;
            }
        });

        layoutSans.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cbSans.setChecked(true);
                lblFontStyleSans.setTextColor(getResources().getColor(R.color.color_black));
                lblFontStyleRaleway.setTextColor(getResources().getColor(R.color.color_dark_gray));
                lblFontStyleVarela.setTextColor(getResources().getColor(R.color.color_dark_gray));
                lblFontStyleSerif.setTextColor(getResources().getColor(R.color.color_dark_gray));

                cbRaleway.setChecked(false);
                cbVarela.setChecked(false);
                cbSerif.setChecked(false);

                mFontFamily = "sans-serif;";
                mFontWeight = "normal";
                fontStyleChoose = 3;
            }
        });

        layoutSerif.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cbSerif.setChecked(true);
                lblFontStyleSerif.setTextColor(getResources().getColor(R.color.color_black));
                lblFontStyleRaleway.setTextColor(getResources().getColor(R.color.color_dark_gray));
                lblFontStyleVarela.setTextColor(getResources().getColor(R.color.color_dark_gray));
                lblFontStyleSans.setTextColor(getResources().getColor(R.color.color_dark_gray));

                cbRaleway.setChecked(false);
                cbVarela.setChecked(false);
                cbSans.setChecked(false);

                mFontFamily = "serif;";
                mFontWeight = "normal";
                fontStyleChoose = 4;
            }
        });

        // This runs before any tap, so it pushes the family loaded earlier, not a new choice.
        mPageStyle.setFontFamily(mFontFamily);
        mPageStyle.setCurrentStyleChoose(fontStyleChoose);
    }

    private void setupBrightness(View rootView) {
        // Uses the 0–255 scale of Settings.System.SCREEN_BRIGHTNESS, which matches the seek bar's
        // max below.
        brightnessValue = mPageSettings.retriveBrightness();

        TextView lblBrightness = (TextView) rootView.findViewById(R.id.lbl_brightness);
        lblBrightness.setTypeface(VibeFont.getBoldTypeFace(this));

        sbBrightness = (SeekBar) rootView.findViewById(R.id.sb_brightness);
        sbBrightness.setMax(255);
        sbBrightness.setProgress(brightnessValue);
        // Applies the stored brightness as soon as the dialog opens.
        setWindowBrightness(brightnessValue);

        sbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress of 10 or below is ignored. The window keeps the last brightness above
                // 10, and brightnessValue keeps that value too.
                if (progress > 10) {
                    setWindowBrightness(progress);
                    brightnessValue = progress;
                }

            }
        });

    }

    private void setWindowBrightness(int brightness) {
        try {
            Window mWindow = getWindow();

            // This writes the system-wide brightness, not just this window's. If the write throws,
            // the window attributes below are skipped too, because the write comes first.
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);

            WindowManager.LayoutParams lp = mWindow.getAttributes();
            // The cast makes this float division. For example, 128 / 255f ≈ 0.50. Integer division
            // would give 0 for every value below 255.
            lp.screenBrightness = brightness / (float) 255;

            mWindow.setAttributes(lp);

        } catch (Exception e) {
            Log.d("TEST", "setWindowBrightness ERROR : " + e.getMessage());
            // After a failed write the field is reset to 10, and onSavePageSettings stores that
            // value if Save is pressed.
            brightnessValue = 10;
        }
    }

    /**
     * Copies every stored setting back into the fields. It then reapplies brightness, style, font
     * size and colours, undoing any preview made in the dialog.
     */
    private void onLoadPageSetting() {

        mFontFamily = mPageSettings.getFontFamily();
        mFontSize = mPageSettings.getFontSize();
        mFontWeight = mPageSettings.getFontWeight();
        mFontBgColor = mPageSettings.getFontBackgroundColor();
        mFontColor = mPageSettings.getFontColor();
        brightnessValue = mPageSettings.retriveBrightness();
        fontStyleChoose = mPageSettings.getFontCheck();
        mPageColorId = mPageSettings.getPageColorId();
        mHeaderColor = mPageSettings.getHeaderBackgroundColor();

        setWindowBrightness(brightnessValue);

        mPageStyle.setFontWeight(mFontWeight);
        mPageStyle.setFontFamily(mFontFamily);
        mPageStyle.setFontColor(mFontColor);
        mPageStyle.setFontBackgroundColor(mFontBgColor);

        mVibeBook.onRefresh();
        mVibeBook.setPageStyle(mPageStyle);
        mWebView.setFontSize(mFontSize);

        mWebView.setColor(getResources().getColor(mPageColorId));
        // mHeaderHandler.mHeaderLayout must already be set before this runs.
        mHeaderHandler.mHeaderLayout.setBackgroundColor(getResources().getColor(mHeaderColor));
    }

    /**
     * Persists the dialog's fields first, then applies them to the style, book, web view, page
     * label and header.
     */
    private void onSavePageSettings() {

        // This may be 10 after a failed brightness write.
        mPageSettings.saveBrightness(brightnessValue);
        mPageSettings.saveFontCheck(fontStyleChoose);
        mPageSettings.saveFontFamily(mFontFamily);
        mPageSettings.saveFontSize(mFontSize);
        mPageSettings.saveFontWeight(mFontWeight);
        mPageSettings.saveFontBackgroundColor(mFontBgColor);
        mPageSettings.savePageColorId(mPageColorId);
        mPageSettings.saveFontColor(mFontColor);
        mPageSettings.saveHeaderBackgroundColor(mHeaderColor);

        mPageStyle.setFontFamily(mFontFamily);
        mPageStyle.setFontWeight(mFontWeight);
        mPageStyle.setFontColor(mFontColor);
        mPageStyle.setFontBackgroundColor(mFontBgColor);

        mVibeBook.setPageStyle(mPageStyle);
        mVibeBook.onRefresh();
        mWebView.setFontSize(mFontSize);
        mWebView.setColor(getResources().getColor(mPageColorId));

        if (!mVibeBook.isMagazine()) {
            mWebView.setFontSize(mFontSize);
        }

        if (mPageColorId == R.color.color_black) {
            mTxtPage.setTextColor(getResources().getColor(R.color.color_white));
        } else if (mPageColorId == R.color.color_sepia) {
            mTxtPage.setTextColor(getResources().getColor(R.color.color_gray));
        } else if (mPageColorId == R.color.color_white) {
            mTxtPage.setTextColor(getResources().getColor(R.color.color_gray));
        }
        mHeaderHandler.mHeaderLayout.setBackgroundColor(getResources().getColor(mHeaderColor));

        setWindowBrightness(brightnessValue);
    }
}

/*
 * Renders one event announcement into the announcement_item layout, opens a dialog with the full
 * text when the details are long, and sends an add-to-calendar request. Call setUpAnnouncementItem
 * before any click, because the click listeners and the HTTP callbacks all read mAnnouncement. The
 * view is also its own HTTP callback: clicking the calendar label builds JSON params and passes
 * them to VsmartSchoolStreamAPI. The callbacks that match REQUEST_ADD_TO_CALENDAR show and hide a
 * progress dialog, then show a dialog with the result message.
 */
package org.velvalio.vibereader.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.api.VsmartSchoolStreamAPI;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VsmartAnnouncementsModel;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.util.VibeTimeAgo;
import org.velvalio.vsmart.R;

import symevia.helper.datehelper.DateHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class VsmartEventItemView extends LinearLayout implements HttpClientInterface {

    private Context mContext;
    private View view;
    private TextView mTv_Month;
    private TextView mTv_Year;
    private TextView mTv_day;
    private TextView mTv_AddToCalendar;
    private TextView mTv_Name;
    private TextView mTv_daysAgo;
    private TextView mTv_title;
    private TextView mTv_content;
    private TextView mTv_readMore;
    private VsmartAnnouncementsModel mAnnouncement;
    /**
     * Built once in the constructor and read by the add-to-calendar click for user_id;
     * renderDataOnView uses its own local profile for the owner check instead.
     */
    private VibeVSmartProfile profile;
    private VsmartSchoolStreamAPI mAPI;

    public VsmartEventItemView(Context context) {
        super(context);
        this.mContext = context;
        // Passing this as the HttpClientInterface sends every request outcome from mAPI back to
        // the four callback methods at the end of the class.
        mAPI = new VsmartSchoolStreamAPI(mContext, this);
        profile = new VibeVSmartProfile(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Because this is given as the root, the layout is attached directly to this LinearLayout,
        // and view is that root, so findViewById below searches these children.
        view = inflater.inflate(R.layout.announcement_item, this);
    }

    /**
     * Can be called again with another model: renderView looks up the children again and blanks
     * them before filling, so no text from the previous announcement stays behind.
     */
    public void setUpAnnouncementItem(VsmartAnnouncementsModel m) {
        mAnnouncement = m;
        renderView();
    }

    private void renderView() {
        mTv_Month = (TextView) view.findViewById(R.id.tv_Month);
        mTv_Year = (TextView) view.findViewById(R.id.tv_year);
        mTv_day = (TextView) view.findViewById(R.id.tv_Day);
        mTv_AddToCalendar = (TextView) view.findViewById(R.id.tv_addToCalendar);
        mTv_AddToCalendar.setOnClickListener(onAddToCalendarClicked);
        mTv_Name = (TextView) view.findViewById(R.id.tv_Name);
        mTv_daysAgo = (TextView) view.findViewById(R.id.tv_daysAgo);
        mTv_title = (TextView) view.findViewById(R.id.tv_title);
        mTv_content = (TextView) view.findViewById(R.id.tv_content);
        mTv_readMore = (TextView) view.findViewById(R.id.tv_readmore);
        // Clearing first matters when parsing fails: renderDataOnView parses both dates before it
        // sets any text, so a ParseException leaves every field blank instead of stale.
        clearView();

        try {
            renderDataOnView();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void clearView() {
        mTv_Month.setText("");
        mTv_Year.setText("");
        mTv_day.setText("");
        mTv_AddToCalendar.setText("");
        mTv_Name.setText("");
        mTv_daysAgo.setText("");
        mTv_title.setText("");
        mTv_content.setText("");
        mTv_readMore.setText("");
    }

    private void renderDataOnView() throws ParseException {
        // The pattern gives month abbreviation, two-digit day and four-digit year, separated by
        // spaces in the default locale, so after the split index 0 is the month, 1 is the day and
        // 2 is the year.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy");
        String dateTimeCreated = mAnnouncement.getDateCreated();
        // Only the creation time is converted to local time before parsing; the event start below
        // is parsed as received.
        dateTimeCreated = VibeGUIUtility.convertToLocalTime(dateTimeCreated);
        Date date = DateHelper.dF_default_TIME_24hr.parse(mAnnouncement.getEventStart());
        Date timeAgo = DateHelper.dF_default_TIME_24hr.parse(dateTimeCreated);
        String str = sdf.format(date);
        String[] strSplit = str.split(" ");
        mTv_Month.setText(strSplit[0]);
        mTv_Year.setText(strSplit[2]);
        mTv_day.setText(strSplit[1]);
        mTv_AddToCalendar.setText("Add To Calendar");
        mTv_Name.setText(mAnnouncement.getFirstName().trim() + " " + mAnnouncement.getLastName().trim());
        mTv_daysAgo.setText(VibeTimeAgo.getTimeAgo(timeAgo, mContext));
        mTv_title.setText(mAnnouncement.getTitle());
        mTv_content.setText(mAnnouncement.getDetails());

        //SHOW/HIDE ADD TO CALENDAR BUTTON
        VibeVSmartProfile profile = new VibeVSmartProfile(mContext);
        // The calendar label is hidden when the announcement's user ID equals the stored user ID
        // parsed as a long. A stored ID that is not numeric throws NumberFormatException, which
        // the ParseException handler in renderView does not catch.
        int addToCalendarVis = mAnnouncement.getUserId() == Long.parseLong(profile.getUserID()) ? GONE : VISIBLE;


        //remove add to calendar button if current user is the announcement owner
        mTv_AddToCalendar.setVisibility(addToCalendarVis);

        //SHOW/HIDE ELLIPSIS
        int ellipsisVis = hasEllipsis(mAnnouncement.getDetails()) ? VISIBLE : GONE;
        mTv_readMore.setText("Read more...");
        mTv_readMore.setOnClickListener(onReadMoreClicked);

        mTv_readMore.setVisibility(ellipsisVis);
    }

    private View.OnClickListener onReadMoreClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                showReadMoreDialog();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Builds a second copy of announcement_item inside a ScrollView, fills the same fields, and
     * removes line limits so the whole details text shows. It hides the calendar and read-more
     * labels, then sizes the dialog window. mContext must be an Activity because of the cast
     * below, which the window size depends on.
     */
    private void showReadMoreDialog() throws ParseException {
        final VibeDialog dialog = new VibeDialog(mContext);
        dialog.hideButtons();

        //INFLATE BODY LAYOUT
        ScrollView sv = new ScrollView(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View body = inflater.inflate(R.layout.announcement_item, null);
        sv.addView(body);

        dialog.setCancelable(true);
        dialog.setTitleText(mAnnouncement.getTitle());
        dialog.setBody(sv);

        //ANNOUNCEMENT ITEMS
        TextView tv_Month = (TextView) body.findViewById(R.id.tv_Month);
        TextView tv_year = (TextView) body.findViewById(R.id.tv_year);
        TextView tv_Day = (TextView) body.findViewById(R.id.tv_Day);
        TextView tv_addToCalendar = (TextView) body.findViewById(R.id.tv_addToCalendar);
        TextView tv_Name = (TextView) body.findViewById(R.id.tv_Name);
        TextView tv_daysAgo = (TextView) body.findViewById(R.id.tv_daysAgo);
        TextView tv_title = (TextView) body.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) body.findViewById(R.id.tv_content);
        TextView tv_readmore = (TextView) body.findViewById(R.id.tv_readmore);

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy");
        Date date = DateHelper.dF_default_TIME_24hr.parse(mAnnouncement.getEventStart());
        String str = sdf.format(date);
        String[] strSplit = str.split(" ");
        tv_Month.setText(strSplit[0]);
        tv_year.setText(strSplit[2]);
        tv_Day.setText(strSplit[1]);
        tv_Name.setText(mAnnouncement.getFirstName().trim() + " " + mAnnouncement.getLastName().trim());
        tv_daysAgo.setText(VibeTimeAgo.getTimeAgo(DateHelper.dF_default_TIME_24hr.parse(VibeGUIUtility.convertToLocalTime(mAnnouncement.getDateCreated())), mContext));
        tv_title.setText(mAnnouncement.getTitle());
        tv_content.setText(mAnnouncement.getDetails());
        // Adds 25 pixels below the content so the last line is not flush with the bottom of the
        // scroll area.
        tv_content.setPadding(0, 0, 0, 25);
        tv_addToCalendar.setVisibility(GONE);
        tv_readmore.setVisibility(GONE);
        // Clearing the ellipsize setting and allowing unlimited lines undoes any truncation the
        // shared layout applies to tv_content.
        tv_content.setEllipsize(null);
        tv_content.setMaxLines(Integer.MAX_VALUE);


        // The window size is set only after the dialog has been shown.
        if (!dialog.isShowing()) dialog.show();

        Activity activity = (Activity) mContext;

        Display display = activity.getWindowManager().getDefaultDisplay();
        // For example, a 1080×1920 display gives a window 864 wide (0.8×1080) and 768 high
        // (0.4×1920).
        double screenHeight = 0.4 * display.getHeight();
        double screenWidth = 0.8 * display.getWidth();
        dialog.getWindow().setLayout((int) screenWidth, (int) screenHeight);

    }

    /**
     * Counts characters, not rendered lines, so whether the read-more label shows does not depend
     * on text size or screen width; a null content string throws.
     */
    private boolean hasEllipsis(String mContent) {
        int chars = mContent.length();
        Log.d("TEST", "CONTENT TEXT COUNT: " + chars);
        return chars >= 150;
    }


    /**
     * Sends the stored user ID string, a fixed type_id of 1 and the announcement's ID as event_id.
     * A JSONException stops the request before it is sent.
     */
    private View.OnClickListener onAddToCalendarClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                JSONObject params = new JSONObject();
                params.put("user_id", profile.getUserID());
                params.put("type_id", 1);
                params.put("event_id", mAnnouncement.getId());
                mAPI.addToCalendar(params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * The three status callbacks act only on this request code and ignore every other code.
     */
    private static final int REQUEST_ADD_TO_CALENDAR = 5;

    @Override
    public void onAfterExecute(int requestCode) {
        switch (requestCode) {
            case REQUEST_ADD_TO_CALENDAR:
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
        }
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        // Shows the progress dialog before the request runs; both onAfterExecute and the error
        // callback hide it, so it closes on success and on failure.
        switch (requestCode) {
            case REQUEST_ADD_TO_CALENDAR:
                VibeGUIUtility.showProgressDialog(mContext, "Adding " + mAnnouncement.getTitle() + " to Calendar, please wait...");
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int i, Exception e) {
        switch (i) {
            case REQUEST_ADD_TO_CALENDAR:
                VibeGUIUtility.hideProgressDialog(mContext);
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject json) {
        switch (requestCode) {
            case REQUEST_ADD_TO_CALENDAR:
                Log.d("TEST", json.toString());
                try {
                    String msg = "";
                    // The response must contain _meta.status. A status of "success" in any letter
                    // case gives a fixed success message; any other status uses
                    // records.user_message. A missing key throws and is caught below, so no dialog
                    // appears.
                    String requestStatus = json.getJSONObject("_meta").getString("status");
                    if (requestStatus.equalsIgnoreCase("success")) {
                        msg = mAnnouncement.getTitle()
                                + " has been successfully saved to your Calendar";
                    } else {
                        msg = json.getJSONObject("records").getString("user_message");
                    }

                    //GENERATE DIALOG AND SHOW
                    VibeDialog dialog = new VibeDialog(mContext);
                    dialog.hideButtons();
                    dialog.setTitleText(mAnnouncement.getTitle());
                    dialog.setMessageText(msg);
                    dialog.setCancelable(true);
                    if (!dialog.isShowing()) dialog.show();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }
}

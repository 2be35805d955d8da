/*
 * Shows one announcement event as a list row inflated from announcement_item and handles the row's
 * two actions. setUpAnnouncementItem must be called after construction: it binds the child views,
 * blanks them and fills them from the model, splitting the event start date into month, day and
 * year boxes. Tapping Read more builds a second copy of the same layout inside a scrollable dialog
 * that shows the full text. Tapping Add To Calendar posts a JSON request through mAPI, and this
 * view, passed as that API's listener, shows a progress dialog and then a result dialog for the
 * ADDTOCALENDAR request code.
 */
package org.velvalio.vsmart.module.schoolstream_v2_5;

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
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.util.VibeTimeAgo;
import org.velvalio.vsmart.R;

import symevia.helper.datehelper.DateHelper;
import symevia.helper.httpclienthelper.HttpClientInterface;

public class VsmartEventItemView extends LinearLayout implements HttpClientInterface{
    private Context mContext;
    private View view;
    private TextView mTv_Month;
    private TextView mTv_day;
    private TextView mTv_Year;
    private TextView mTv_Name;
    private TextView mTv_daysAgo;
    private TextView mTv_title;
    private TextView mTv_content;
    private TextView mTv_AddToCalendar;
    private TextView mTv_readMore;
    /**
     * Null until setUpAnnouncementItem runs; the click listeners and HTTP callbacks all read it,
     * so they must not fire before a model is set.
     */
    private VsmartAnnouncementsModel mAnnouncement;
    private org.velvalio.vibereader.api.VsmartSchoolStreamAPI mAPI;
    private VibeVSmartProfile profile;

    public VsmartEventItemView(Context context) {
        super(context);
        mContext = context;
        // Passes this view as the listener, so the HTTP callbacks below receive every request made
        // through mAPI.
        mAPI = new org.velvalio.vibereader.api.VsmartSchoolStreamAPI(mContext, this);
        profile = new VibeVSmartProfile(mContext);
        // With a non-null root the inflated children are attached to this LinearLayout and the
        // root is returned, so view is this row itself.
        view = LayoutInflater.from(mContext).inflate(R.layout.announcement_item,this);
    }

    public void setUpAnnouncementItem(VsmartAnnouncementsModel announcementModel){
        mAnnouncement = announcementModel;
        renderView();
    }

    /**
     * Looks the child views up again on every call, so calling setUpAnnouncementItem a second time
     * simply rebinds and refills the same row.
     */
    private void renderView() {
        mTv_Month = (TextView)view.findViewById(R.id.tv_Month);
        mTv_Year = (TextView)view.findViewById(R.id.tv_year);
        mTv_day = (TextView)view.findViewById(R.id.tv_Day);
        mTv_AddToCalendar = (TextView)view.findViewById(R.id.tv_addToCalendar);
        mTv_AddToCalendar.setOnClickListener(onAddToCalendarClicked);
        mTv_Name = (TextView)view.findViewById(R.id.tv_Name);
        mTv_daysAgo = (TextView)view.findViewById(R.id.tv_daysAgo);
        mTv_title = (TextView)view.findViewById(R.id.tv_title);
        mTv_content = (TextView)view.findViewById(R.id.tv_content);
        mTv_readMore = (TextView)view.findViewById(R.id.tv_readmore);

        // Blanking first means that if date parsing fails, the row shows empty fields instead of
        // text left over from a previous model.
        clearView();

        try {
            renderDataOnView();
        } catch (ParseException e){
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
        // The split below cuts only at the last two spaces, e.g. "Mar 05 2021" gives
        // month "Mar", day "05", year "2021".
        SimpleDateFormat sdf_disp = new SimpleDateFormat("MMM dd yyyy");
        // The creation date is converted to local time as a string and then parsed back with the
        // 24-hour format, while the event start is parsed as stored, with no conversion.
        String dateFormatted = VibeGUIUtility.convertToLocalTime(mAnnouncement.getDateCreated());
        Date dateStarted = DateHelper.dF_default_TIME_24hr.parse(mAnnouncement.getEventStart());
        Date dateCreated = DateHelper.dF_default_TIME_24hr.parse(dateFormatted);
        String dateEvent = sdf_disp.format(dateStarted);
        String[] dateloop = dateEvent.split(" (?=\\S+ \\S+$)| (?=\\S+$)");

        mTv_Month.setText(dateloop[0]);
        mTv_Year.setText(dateloop[2]);
        mTv_day.setText(dateloop[1]);

        mTv_AddToCalendar.setText("Add To Calendar");

        mTv_Name.setText(mAnnouncement.getFirstName().trim() + " " + mAnnouncement.getLastName().trim());
        // The relative label is measured from the creation date, not from the event start shown in
        // the date boxes.
        mTv_daysAgo.setText(VibeTimeAgo.getTimeAgo(dateCreated, mContext));

        mTv_title.setText(mAnnouncement.getTitle());
        mTv_content.setText(mAnnouncement.getDetails());

        //hide add to calendar button if announcement event is created by the user
        int addToCalendarVisibility = mAnnouncement.getUserId() == Long.parseLong(new VibeVSmartProfile(mContext).getUserID()) ? View.GONE : View.VISIBLE;
        // The model's user id is compared with the profile id parsed as a long; a non-numeric
        // stored id throws NumberFormatException, which the ParseException handler in renderView
        // does not catch.
        mTv_AddToCalendar.setVisibility(addToCalendarVisibility);

        // The decision uses the character count only, not how many lines the text actually takes
        // on screen.
        int readMoreVisibility = hasEllipsis(mAnnouncement.getDetails()) ? View.VISIBLE : View.GONE;
        mTv_readMore.setText("Read more...");
        mTv_readMore.setOnClickListener(onReadMoreClicked);
        mTv_readMore.setVisibility(readMoreVisibility);

    }

    //show read more dialog
    private void showReadMoreDialog() throws ParseException {
        // A new dialog is built on every tap, so nothing is kept between openings.
        VibeDialog dialog = new VibeDialog(mContext);
        dialog.hideButtons();

        ScrollView sv = new ScrollView(mContext);
        // Inflated with a null root so this copy stays separate from the row and can be placed
        // inside the ScrollView.
        View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.announcement_item,null);
        sv.addView(viewDialog);
        dialog.setCancelable(true);
        dialog.setTitleText(mAnnouncement.getTitle());
        dialog.setBody(sv);

        //init view

        TextView mTv_MonthDialog = (TextView)viewDialog.findViewById(R.id.tv_Month);
        TextView mTv_YearDialog = (TextView)viewDialog.findViewById(R.id.tv_year);
        TextView mTv_dayDialog = (TextView)viewDialog.findViewById(R.id.tv_Day);
        TextView mTv_AddToCalendarDialog = (TextView)viewDialog.findViewById(R.id.tv_addToCalendar);
        TextView mTv_NameDialog = (TextView)viewDialog.findViewById(R.id.tv_Name);
        TextView mTv_daysAgoDialog = (TextView)viewDialog.findViewById(R.id.tv_daysAgo);
        TextView mTv_titleDialog = (TextView)viewDialog.findViewById(R.id.tv_title);
        TextView mTv_contentDialog = (TextView)viewDialog.findViewById(R.id.tv_content);
        TextView mTv_readMoreDialog = (TextView)viewDialog.findViewById(R.id.tv_readmore);

        SimpleDateFormat sdf_disp = new SimpleDateFormat("MMM dd yyyy");
        String dateFormatted = VibeGUIUtility.convertToLocalTime(mAnnouncement.getDateCreated());
        Date dateCreated = DateHelper.dF_default_TIME_24hr.parse(dateFormatted);
        Date dateStarted = DateHelper.dF_default_TIME_24hr.parse(mAnnouncement.getEventStart());

        String dateEvent = sdf_disp.format(dateStarted);
        // Splits at every space; "MMM dd yyyy" yields exactly three tokens, month, day and year,
        // as long as the month text contains no space.
        String[] dateloop = dateEvent.split(" ");

        mTv_MonthDialog.setText(dateloop[0]);
        mTv_YearDialog.setText(dateloop[2]);
        mTv_dayDialog.setText(dateloop[1]);

        mTv_NameDialog.setText(mAnnouncement.getFirstName().trim() + " " + mAnnouncement.getLastName().trim());
        mTv_daysAgoDialog.setText(VibeTimeAgo.getTimeAgo(dateCreated, mContext));

        mTv_titleDialog.setText(mAnnouncement.getTitle());
        mTv_contentDialog.setText(mAnnouncement.getDetails());

        mTv_contentDialog.setPadding(0,0,0,25);
        //hide unneccesary views
        mTv_AddToCalendarDialog.setVisibility(View.GONE);
        mTv_readMoreDialog.setVisibility(View.GONE);

        //remove content ellipsize
        mTv_contentDialog.setEllipsize(null);
        // Together with the null ellipsize, an unlimited line count lets the full details text
        // show, with the ScrollView handling overflow.
        mTv_contentDialog.setMaxLines(Integer.MAX_VALUE);

        if(!dialog.isShowing()) dialog.show();

        // Requires mContext to be an Activity; any other Context throws ClassCastException here.
        Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        // The dialog is sized to 80% of the display width and 40% of its height, e.g. 1080x1920
        // gives 864x768, and this size is applied after show().
        Double frame_width = width * 0.8d;
        Double frame_height = height * 0.4d;

        dialog.getWindow().setLayout(frame_width.intValue(),frame_height.intValue());

    }

    /**
     * Returns true for 150 or more characters, e.g. 149 characters gives false and the Read more
     * link stays hidden.
     */
    private boolean hasEllipsis(String str) {
        int textCount = str.length();
        Log.d("TEST", "CONTENT TEXT COUNT: " + textCount);
        return textCount >= 150;
    }

    /**
     * Sends the profile user id, the fixed type_id 1 and the announcement id; only the JSON
     * building is guarded, and the result arrives later through the callbacks below.
     */
    private OnClickListener onAddToCalendarClicked = new OnClickListener(){

        @Override
        public void onClick(View v) {
                    //do api call
                    try {
                        JSONObject mRequest = new JSONObject();
                        mRequest.put("user_id", profile.getUserID());
                        mRequest.put("type_id", 1);
                        mRequest.put("event_id", mAnnouncement.getId());
                        mAPI.addToCalendar(mRequest);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
        }
    };

    private OnClickListener onReadMoreClicked = new OnClickListener(){
        @Override
        public void onClick(View v) {
            try {
                showReadMoreDialog();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Every callback acts only on the ADDTOCALENDAR code; this one closes the progress dialog
     * opened in onBeforeExecute.
     */
    @Override
    public void onAfterExecute(int reqCode) {
        if (reqCode == VsmartSchoolStreamAPI.ADDTOCALENDAR){
            VibeGUIUtility.hideProgressDialog(mContext);
        }
    }

    @Override
    public void onBeforeExecute(int reqCode) {
        if (reqCode == VsmartSchoolStreamAPI.ADDTOCALENDAR){
            VibeGUIUtility.showProgressDialog(mContext,"Adding " + mAnnouncement.getTitle() + " to Calendar, please wait...");
        }
    }

    /**
     * On failure the progress dialog is hidden and nothing else is shown to the user.
     */
    @Override
    public void onHttpClientErrorException(int reqCode, Exception ex) {
        if (reqCode == VsmartSchoolStreamAPI.ADDTOCALENDAR){
            VibeGUIUtility.hideProgressDialog(mContext);
        }
    }

    /**
     * A "success" status in _meta gives a fixed confirmation, any other status shows
     * records.user_message; a missing key or other exception is only printed and no dialog
     * appears.
     */
    @Override
    public void onHttpClientResponse(int reqCode, JSONObject response) {
        if (reqCode == VsmartSchoolStreamAPI.ADDTOCALENDAR){
            Log.d("TEST", response.toString());
            try {
                String responseStatus = response.getJSONObject("_meta").getString("status");
                String messageToShow = "";
                if (responseStatus.equalsIgnoreCase("success")){
                    messageToShow = mAnnouncement.getTitle() + " has been successfully saved to your Calendar";
                } else{
                    messageToShow = response.getJSONObject("records").getString("user_message");
                }
                VibeDialog dialog = new VibeDialog(mContext);
                dialog.hideButtons();
                dialog.setTitleText(mAnnouncement.getTitle());
                dialog.setMessageText(messageToShow);
                dialog.setCancelable(true);
                if (!dialog.isShowing()) dialog.show();


            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }



}

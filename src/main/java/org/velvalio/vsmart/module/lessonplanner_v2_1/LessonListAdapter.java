/*
 * Adapter that binds lesson plans from a VsmartLessonplanAll to list rows showing title, status
 * text, date range and school name. Tapping a row hands the lesson to the callback for preview.
 * Tapping the row's dot button stores the row position in selectedLesson, rebuilds the QuickAction
 * menu for that lesson's status and shows it. Menu actions call back for edit, confirm and send a
 * submit or delete through LessonPlanAPI using the lesson at selectedLesson, download the lesson
 * PDF into the reader directory, or open an already downloaded copy in an external viewer. Every
 * PDF path goes through resolveInReaderDirectory first.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_1;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.quickaction.ActionItem;
import org.velvalio.vibereader.view.quickaction.QuickAction;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.lessonplanner_v2_1.VsmartLessonplanAll.Lessonplans;

import symevia.helper.filedownloadr.IFileDownloader;

public class LessonListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Replaced by the constructor argument and again by updateList; the list inside it may be
     * null, which getCount treats as empty.
     */
    private VsmartLessonplanAll mLessons = new VsmartLessonplanAll();
    private Lessonplans mLesson;
    /**
     * Rebuilt on every dot tap, so it always holds the menu for the most recently tapped lesson.
     */
    private QuickAction lessonActions;
    /**
     * Position of the row whose menu was opened last; the confirm dialogs and getLessonId read
     * this instead of any passed position.
     */
    private int selectedLesson;
    private LessonPlanAPI mLesPlannerAPI;
    private LessonListAdapterInterface mCallback;

    /**
     * Action ids given to each ActionItem and matched in the menu's switch; as constant ints they
     * can serve as case labels.
     */
    public final int EDIT = 0;
    public final int SUBMIT = 1;
    public final int DOWNLOAD = 2;
    public final int DELETE = 3;
    public final int OPEN = 4;

    /**
     * Implemented by the host to react to row taps for preview and to the Edit menu action.
     */
    public interface LessonListAdapterInterface {
        void onPreviewClicked (Lessonplans lesson);

        void onEditClicked (Lessonplans lesson);
    }

    public LessonListAdapter(Context context, VsmartLessonplanAll lessons, LessonPlanAPI lesPlannerAPI,LessonListAdapterInterface callback) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        mLessons = lessons;
        mLesPlannerAPI = lesPlannerAPI;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so the list never asks getItem or getView for a row.
        if (mLessons.getLessonPlans() == null) {
            return 0;
        }

        return mLessons.getLessonPlans().size();
    }

    @Override
    public Lessonplans getItem(int position) {
        return mLessons.getLessonPlans().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, not lesson ids, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and every text and both listeners are set again below so no
        // data from a previous row survives.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lesson_planner_lesson_list_item, parent, false);
        }

        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linearItem);

        final Lessonplans lesson = mLessons.getLessonPlans().get(position);
        String title = lesson.getName();
        String stat = lesson.getStatus();
        // Dates stored as "yyyy-MM-dd HH:mm:ss" are shown as full month name, day and year.
        String startDate = VibeGUIUtility.changeDateFormat(lesson.getStartDate(), "yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy");
        String endDate = VibeGUIUtility.changeDateFormat(lesson.getEndDate(), "yyyy-MM-dd HH:mm:ss", "MMMM dd, yyyy");
        String schoolName = lesson.getSchoolName();

        TextView title_tv    = (TextView) convertView.findViewById(R.id.lesson_title);
        TextView status_tv   = (TextView) convertView.findViewById(R.id.lesson_status);
        TextView timeFrame_tv   = (TextView) convertView.findViewById(R.id.lesson_time_frame);
        TextView schoolName_tv   = (TextView) convertView.findViewById(R.id.lesson_school_name);

        title_tv.setTypeface(VibeFont.getBoldTypeFace(context));
        status_tv.setTypeface(VibeFont.getBoldTypeFace(context));
        schoolName_tv.setTypeface(VibeFont.getBoldTypeFace(context));
        timeFrame_tv.setTypeface(VibeFont.getBoldTypeFace(context));

        String statusString = "";

        // Status codes map as "0" to Draft and "1" to For Approval; any other value, including
        // "2", shows Approved.
        if (stat.equals("0")) //Draft
            statusString = "Draft";
        else if (stat.equals("1")) //For approval
            statusString = "For Approval";
        else //Approved
            statusString = "Approved";

        status_tv.setText(statusString);
        title_tv.setText(title);
        timeFrame_tv.setText("TimeFrame: " + startDate + " to " + endDate);
        schoolName_tv.setText("School Name: " + schoolName);

        // Set again on each bind so the listener captures this row's lesson, not the one the
        // recycled view held before.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onPreviewClicked(lesson);
            }
        });

        final ImageButton lDot = (ImageButton) convertView.findViewById(R.id.img_dot);
        lDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is recorded before the menu is built so the dialogs started from it
                // act on this row.
                selectedLesson = position;
                setupActionButton(lesson, true);
                lessonActions.show(lDot);
            }
        });


        return convertView;
    }

    /**
     * Swaps in a whole new data set and redraws the list.
     */
    public void updateList(VsmartLessonplanAll data){
        mLessons = data;
        notifyDataSetChanged();
    }

   

    /**
     * Menu items come from the status, e.g. status "0" gives Submit, Edit, Delete; "1" gives Edit,
     * Delete; "2" gives Download or Open, then Edit, Delete. Submit appears only when the status
     * is neither "1" nor "2".
     */
    public void setupActionButton (final Lessonplans lesson, boolean isOnShareEnabled) {
        boolean showDownload = lesson.getStatus().equalsIgnoreCase("2");
        boolean showSubmit = lesson.getStatus().equalsIgnoreCase("1") || lesson.getStatus().equalsIgnoreCase("2");
        lessonActions = new QuickAction(context, 1, R.layout.popup_note_menu, true);

        if (!showSubmit) {
            ActionItem submit = new ActionItem(SUBMIT, "Submit", context.getResources().getDrawable(R.drawable.submit_blk_icn_small_selected));
            submit.setSticky(false);
            lessonActions.addActionItem(submit, R.layout.action_item_vertical_3);
        }

        if (showDownload) {
            // The PDF name is the lesson name followed by its modified date and ".pdf"; the OPEN
            // case and downloadPDF build the same name, so all three must stay in step for Open to
            // find a downloaded file.
            String fileToDownload = lesson.getName()+lesson.getDateModified() + ".pdf";
            // Open replaces Download once a file with that name exists inside the reader
            // directory.
            if (!isDownloaded(fileToDownload)) {
                ActionItem download = new ActionItem(DOWNLOAD, "Download", context.getResources().getDrawable(R.drawable.download_blk_icn_small_selected));
                download.setSticky(false);
                lessonActions.addActionItem(download, R.layout.action_item_vertical_3);
            } else {
                ActionItem open = new ActionItem(OPEN, "Open", context.getResources().getDrawable(R.drawable.download_blk_icn_small_selected));
                open.setSticky(false);
                lessonActions.addActionItem(open, R.layout.action_item_vertical_3);
            }
        }

        ActionItem edit = new ActionItem(EDIT, "Edit", context.getResources().getDrawable(R.drawable.edit_blk_icn_small_selected));
        edit.setSticky(false);
        lessonActions.addActionItem(edit, R.layout.action_item_vertical_3);

        ActionItem delete = new ActionItem(DELETE, "Delete", context.getResources().getDrawable(R.drawable.delete_blk_icn_selected));
        delete.setSticky(false);
        lessonActions.addActionItem(delete, R.layout.action_item_vertical_3);

        // Each action id starts its own flow; Submit and Delete only open a confirm dialog here.
        lessonActions.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                switch(actionId) {
                    case EDIT:
                        mCallback.onEditClicked(lesson);
                        Log.d("TEST", "ADAPTER LESSON + source + pos + actionId: " + source + pos +actionId );
                        break;
                    case SUBMIT:
                        Log.d("test", "=-----SUBMIT--------=");
                        showApprovalDialog();
                        break;

                    case DOWNLOAD:
                        Log.d("test", "=-----DOWNLOAD--------=");
                        downloadPDF(lesson);
                        break;

                    case OPEN:
                        Log.d("test", "=-----OPEN--------=");
                        String file = lesson.getName()+lesson.getDateModified() + ".pdf";
                        // A name that resolves outside the reader directory gives null and the
                        // action quietly does nothing.
                        File pdfFile = resolveInReaderDirectory(file);
                        if (pdfFile == null) {
                            break;
                        }
                        Uri path2 = Uri.fromFile(pdfFile);
                        // Asks another app to show the file by its file Uri and PDF MIME type;
                        // with no such app installed, a dialog says so.
                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pdfIntent.setDataAndType(path2, "application/pdf");
                        try{
                            context.startActivity(pdfIntent);
                        }catch(ActivityNotFoundException e){
                            VibeGUIUtility.showDialog(context, "Open",
                                    "No application available to view PDF files.");
                        }
                        break;

                    case DELETE:
                        Log.d("test", "=-----DELETE--------=");
                        showDeleteDialog();
                        break;
                }
            }
        });
    }

    private boolean isDownloaded (String fileToDownload) {
        // Returns false both when the file is absent and when its name resolves outside the reader
        // directory.
        File downloadedFile = resolveInReaderDirectory(fileToDownload);
        return downloadedFile != null && downloadedFile.exists();
    }

    /**
     * Returns the file only when its canonical path lies inside VIBE_READER_DIRECTORY. It returns
     * null for names that climb out through ".." or links, and on IOException.
     */
    private File resolveInReaderDirectory (String fileName) {
        File file = new File(VibeConstants.VIBE_READER_DIRECTORY, fileName);
        try {
            String basePath = new File(VibeConstants.VIBE_READER_DIRECTORY).getCanonicalPath();
            // The trailing separator stops a sibling folder sharing the prefix from passing, e.g.
            // base "/x/reader/" rejects "/x/reader2/a.pdf".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Reads the lesson at selectedLesson whatever pos holds; a non-numeric id throws
     * NumberFormatException.
     */
    public int getLessonId (int pos) {
        return Integer.parseInt(getItem(selectedLesson).getId());
    }

    /**
     * Like getLessonId, reads the user id of the lesson at selectedLesson and parses it as an int.
     */
    public int getUserID (int pos) {return Integer.parseInt(getItem(selectedLesson).getUserId());}

    /**
     * Yes sends a delete for the selected lesson's id and closes the dialog; the adapter's own
     * list is left as it is.
     */
    public void showDeleteDialog () {
        final VibeDialog deleteDialog = new VibeDialog(context);
        deleteDialog.setTitleText("Delete Lesson?");
        deleteDialog.setMessageText(context.getResources().getString(R.string.label_lesson_delete));
        deleteDialog.setPositiveBtn(context.getResources().getString(R.string.button_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mLesPlannerAPI.deletePlan(getLessonId(selectedLesson));
                deleteDialog.dismiss();
            }
        });

        deleteDialog.setNegativeBtn(context.getResources().getString(R.string.button_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * Single-button notice that a lesson was deleted.
     */
    public void showDeleteStatusDialog () {
        final VibeDialog deleteDialog = new VibeDialog(context);
        deleteDialog.setTitleText("Deleted");
        deleteDialog.setMessageText(context.getResources().getString(R.string.label_lesson_success_delete));
        deleteDialog.setNeutralBtn(context.getResources().getString(R.string.button_dismiss), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();

    }

    /**
     * Yes sends a status update of "1", the code this adapter shows as For Approval, for the
     * selected lesson. A JSONException is printed, and the dialog closes either way.
     */
    public void showApprovalDialog () {
        final VibeDialog approvalDialog = new VibeDialog(context);
        approvalDialog.setTitleText(context.getResources().getString(R.string.label_lesson_plan_approval));
        approvalDialog.setMessageText(context.getResources().getString(R.string.label_submit_lesson_for_testing));
        approvalDialog.setPositiveBtn(context.getResources().getString(R.string.button_yes), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject requestBody = new JSONObject();
                    requestBody.put("status", "1");
                    mLesPlannerAPI.updateStatus(getLessonId(selectedLesson), requestBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                approvalDialog.dismiss();
            }
        });

        approvalDialog.setNegativeBtn(context.getResources().getString(R.string.button_no), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                approvalDialog.dismiss();
            }
        });

        approvalDialog.show();
    }

    /**
     * Single-button notice that the approval update succeeded.
     */
    public void showApprovalStatusDialog () {
        final VibeDialog approvalDialog = new VibeDialog(context);
        approvalDialog.setTitleText(context.getResources().getString(R.string.label_approval));
        approvalDialog.setMessageText(context.getResources().getString(R.string.label_success_update_approval));
        approvalDialog.setNeutralBtn(context.getResources().getString(R.string.button_dismiss), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                approvalDialog.dismiss();
            }
        });
        approvalDialog.show();
    }

    /**
     * Runs only when online; otherwise a no-connection dialog is shown and nothing is requested.
     */
    protected void downloadPDF (Lessonplans myLessonPlan) {
        if (VibeConnectionUtility.isOnline(context)) {
            File targetFile = resolveInReaderDirectory(myLessonPlan.getName()+myLessonPlan.getDateModified()+".pdf");
            // A target outside the reader directory shows the error dialog and sends no request.
            if (targetFile == null) {
                VibeGUIUtility.showDialog(context, context.getResources().getString(R.string.label_download), context.getResources().getString(R.string.label_error));
                return;
            }
            // User and lesson ids are parsed with Integer.valueOf, so a non-numeric id throws
            // before the download starts.
            mLesPlannerAPI.downloadPDF( Integer.valueOf(myLessonPlan.getUserId())
                    , Integer.valueOf(myLessonPlan.getId())
                    , targetFile.getPath()
                    , new IFileDownloader() {
                        @Override
                        public void onBeforeDownload() {

                        }

                        @Override
                        public void onDownloadProgress(int progress) {
                            Log.d("TEST", "[LessonListAdapter] downloadPDF progress: " + progress);
                            // Called for each progress update, showing the percentage, e.g. 40
                            // becomes the downloading label followed by "40%".
                            VibeGUIUtility.showProgressDialog(context, context.getResources().getString(R.string.status_downloading) +progress +"%");

                        }

                        @Override
                        public void onAfterDownload(String result) {
                            Log.d("TEST", "[LessonListAdapter] downloadPDF result: " + result);
                            // Hides the progress dialog and then shows the download success
                            // message.
                            VibeGUIUtility.hideProgressDialog(context);
                            if (result == null) {
                                VibeGUIUtility.showDialog(context, context.getResources().getString(R.string.label_download), context.getResources().getString(R.string.label_success) );
                            } else {
                                VibeGUIUtility.showDialog(context, context.getResources().getString(R.string.label_download), context.getResources().getString(R.string.label_success) );
                            }

                        }

                        @Override
                        public void onErrorDownload(Exception e) {
                            e.printStackTrace();
                            // Hides the progress dialog and shows the download error message.
                            VibeGUIUtility.hideProgressDialog(context);
                            VibeGUIUtility.showDialog(context, context.getResources().getString(R.string.label_download), context.getResources().getString(R.string.label_error));
                        }

                    });
        } else {
            VibeGUIUtility.showDialog(context, context.getResources().getString(R.string.error_no_connection_title), context.getString(R.string.label_pls_check_internet_connection));
        }
    }

}

/*
 * Shows lesson plans as list rows and runs the per-lesson actions chosen from a popup menu.
 * getView binds each row, sends row taps to the host callback, and wires the overflow button. That
 * button stores the row position in selectedLesson, then builds and shows a QuickAction menu whose
 * items depend on the lesson's status and on whether its PDF already exists in the reader
 * directory. Menu choices run the delete and submit confirmation dialogs, a PDF download through
 * LessonPlanAPI, opening the local PDF, or the edit callback. The delete and submit dialogs read
 * the lesson id through selectedLesson, so they act on whichever row's button was pressed last.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5;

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
import org.velvalio.vsmart.module.lessonplanner_v2_5.VsmartLessonplanAll.Lessonplans;

import symevia.helper.filedownloadr.IFileDownloader;

/**
 * List adapter whose rows come from the lesson list inside a VsmartLessonplanAll, which can be
 * swapped with updateList.
 */
public class LessonListAdapter extends BaseAdapter{

    /**
     * Callback implemented by the host so it can handle editing and previewing; the adapter only
     * forwards the tapped lesson.
     */
    public interface LessonListAdapterInterface {
        void onEditClicked(Lessonplans lesson);

        void onPreviewClicked(Lessonplans lesson);
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * Action ids given to each ActionItem and matched in the menu's click switch. Each menu item
     * needs a distinct value.
     */
    public final int EDIT = 0;
    public final int SUBMIT = 1;
    public final int DOWNLOAD = 2;
    public final int DELETE = 3;
    public final int OPEN = 4;

    /**
     * Receives row taps as previews and the Update menu item as edits; the listeners call it
     * without a null check.
     */
    private LessonListAdapterInterface mCallback;
    /**
     * The initial empty instance is replaced by the constructor argument, so a null argument would
     * make getCount throw.
     */
    private VsmartLessonplanAll mLessons = new VsmartLessonplanAll();
    private LessonPlanAPI mLesPlannerAPI;

    private Lessonplans mLesson;
    /**
     * Rebuilt on every setupActionButton call; the overflow click builds it immediately before
     * showing it.
     */
    private QuickAction lessonActions;
    /**
     * Position of the row whose overflow button was pressed last; read by getLessonId and
     * getUserID.
     */
    private int selectedLesson;

    /**
     * Builds the inflater once from the given context; the same context is later used for fonts,
     * resources, dialogs and starting the PDF viewer.
     */
    public LessonListAdapter(Context context, VsmartLessonplanAll lessons, LessonPlanAPI lesPlannerAPI, LessonListAdapterInterface callback) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mLessons = lessons;
        mLesPlannerAPI = lesPlannerAPI;
        this.mCallback = callback;
    }

    /**
     * A null lesson list counts as zero rows rather than throwing.
     */
    @Override
    public int getCount() {
        if (mLessons.getLessonPlans() == null) {
            return 0;
        }
        return mLessons.getLessonPlans().size();
    }

    /**
     * Indexes the current list directly; an out-of-range position throws from the list's get.
     */
    @Override
    public Lessonplans getItem(int i) {
        return mLessons.getLessonPlans().get(i);
    }

    /**
     * The row position doubles as the id, so ids are not stable across updateList calls.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * Recycled views are rebound in full, including both click listeners, so each listener
     * captures the lesson and position of the current row.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // Inflates only when there is no view to recycle, attaching to the parent's layout params
        // without adding to it.
        if (view == null) {
            view = inflater.inflate(R.layout.lesson_planner_lesson_list_item, viewGroup, false);
        }

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.linearItem);
        // Reads from the list directly rather than through getItem; the same lesson object is
        // captured by the listeners below.
        final Lessonplans lesson = mLessons.getLessonPlans().get(position);

        String title = lesson.getName();
        String status = lesson.getStatus();

        // Turns the stored timestamp pattern into a month-name, day and year form for display;
        // start and end are joined with " to ".
        String startDate = VibeGUIUtility.changeDateFormat(lesson.getStartDate(),"yyyy-MM-dd HH:mm:ss","MMMM dd, yyyy");
        String endDate = VibeGUIUtility.changeDateFormat(lesson.getEndDate(),"yyyy-MM-dd HH:mm:ss","MMMM dd, yyyy");
        String schoolName = lesson.getSchoolName();
        String timeFrame = startDate + " to " + endDate;

        TextView lTitle = (TextView) view.findViewById(R.id.lesson_title);
        TextView lStatus = (TextView) view.findViewById(R.id.lesson_status);
        TextView lTimeFrame = (TextView) view.findViewById(R.id.lesson_time_frame);
        TextView lSchoolName = (TextView) view.findViewById(R.id.lesson_school_name);

        lTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(context));
        lStatus.setTypeface(VibeFont.getRobotoMediumTypeFace(context));
        lSchoolName.setTypeface(VibeFont.getRobotoMediumTypeFace(context));
        lTimeFrame.setTypeface(VibeFont.getRobotoMediumTypeFace(context));

        // Status "0" shows Draft and "1" For Approval; any other value, including "2", shows
        // Approved. A null status throws here.
        lStatus.setText(status.equals("0") ? "Draft" : status.equals("1") ? "For Approval" : "Approved");
        lTitle.setText(title);
        lTimeFrame.setText("TimeFrame: " + timeFrame);
        lSchoolName.setText("School Name: " + schoolName);

        // A tap anywhere on the row body is treated as a preview request.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onPreviewClicked(lesson);
            }
        });

        // The overflow button opens the action menu anchored to itself.
        final ImageButton lDot = (ImageButton) view.findViewById(R.id.img_dot);
        lDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Recorded before the menu is shown, because the delete and submit dialogs later
                // find their lesson through this position.
                selectedLesson = position;

                // Must run before show, since it replaces lessonActions with a menu built for this
                // lesson.
                setupActionButton(lesson, true);
                // show the popup menu
                lessonActions.show(lDot);

            }
        });

        return view;
    }

    /**
     * Replaces the whole data set and asks the list to rebind; positions stored in selectedLesson
     * may then point to a different lesson.
     */
    public void updateList(VsmartLessonplanAll lessons) {
        mLessons = lessons;
        notifyDataSetChanged();
    }

    /**
     * Builds the popup menu for one lesson in a fixed order: Submit, then Download or Open, then
     * Update and Delete.
     */
    public void setupActionButton(final Lessonplans mLesson, boolean sticky) {
        // Status "2" counts as approved.
        boolean isApproved = mLesson.getStatus().equalsIgnoreCase("2");
        // True for "1" and "2", so only lessons in any other status, such as "0", get a Submit
        // item.
        boolean isForApproval = mLesson.getStatus().equalsIgnoreCase("1") || mLesson.getStatus().equalsIgnoreCase("2");
        // setup the action items to use in the popup menu
        lessonActions = new QuickAction(context, 1, R.layout.popup_note_menu, true);

        ActionItem delete;

        if(!isForApproval){
            ActionItem submit = new ActionItem(SUBMIT, "Submit", context.getResources().getDrawable(R.drawable.submit_blk_icn_small_selected));
            submit.setSticky(false);
            lessonActions.addActionItem(submit,R.layout.action_item_vertical_3);
        }

        // Approved lessons offer exactly one PDF item: Download when the file is absent, Open when
        // it already exists.
        if(isApproved) {
            // The local file name is the lesson name followed by the modification value and
            // ".pdf"; Download and Open build the same name, so both refer to the same file.
            if(!isDownloaded(mLesson.getName() + mLesson.getDateModified() + ".pdf")) {
                ActionItem download = new ActionItem(DOWNLOAD, "Download", context.getResources().getDrawable(R.drawable.download_blk_icn_small_selected));
                download.setSticky(false);
                lessonActions.addActionItem(download,R.layout.action_item_vertical_3);
            }else {
                ActionItem open = new ActionItem(OPEN, "Open", context.getResources().getDrawable(R.drawable.download_blk_icn_small_selected));
                open.setSticky(false);
                lessonActions.addActionItem(open,R.layout.action_item_vertical_3);
            }
        }

        // Update and Delete are added for every status.
        ActionItem edit = new ActionItem(EDIT, "Update", context.getResources().getDrawable(R.drawable.edit_blk_icn_small_selected));
        edit.setSticky(false);
        lessonActions.addActionItem(edit,R.layout.action_item_vertical_3);

        delete = new ActionItem(DELETE, "Delete", context.getResources().getDrawable(R.drawable.delete_blk_icn_selected));
        delete.setSticky(false);
        lessonActions.addActionItem(delete,R.layout.action_item_vertical_3);

        // The listener uses the lesson passed to this method for Download, Open and Edit, while
        // Submit and Delete go through selectedLesson.
        lessonActions.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                switch (actionId) {
                    case DOWNLOAD:
                        Log.d("test", "=-----DOWNLOAD--------=");
                        downloadPDF(mLesson);
                        break;
                    case SUBMIT:
                        Log.d("test", "=-----SUBMIT--------=");
                        showApprovalDialog();
                        break;
                    case DELETE:
                        Log.d("test", "=-----DELETE--------=");
                        showDeleteDialog();
                        break;
                    case OPEN:
                        Log.d("test", "=-----OPEN--------=");
                        // Rebuilds the name used by isDownloaded, so it opens the file that made
                        // Open appear.
                        String title = mLesson.getName() + mLesson.getDateModified() + ".pdf";
                        // A null result means the name resolves outside the reader directory; the
                        // click then does nothing.
                        File pdfFile = resolveReaderFile(title);
                        if (pdfFile == null) {
                            break;
                        }
                        Uri path = Uri.fromFile(pdfFile);
                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                        // Passes a file URI typed as PDF to any viewer registered for ACTION_VIEW.
                        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pdfIntent.setDataAndType(path, "application/pdf");
                        try{
                            context.startActivity(pdfIntent);
                        }catch(ActivityNotFoundException e){
                            VibeGUIUtility.showDialog(context, "Open",
                                    "No application available to view PDF files.");
                        }
                        break;
                    // Hands the lesson to the host; the adapter does no editing itself.
                    case EDIT:
                        mCallback.onEditClicked(mLesson);
                        Log.d("TEST", "ADAPTER LESSON + source + pos + actionId: " + source + pos + actionId);
                        break;
                }

            }
        });

    }

    /**
     * A name that resolves outside the reader directory counts as not downloaded.
     */
    private boolean isDownloaded(String fileName) {
        File file = resolveReaderFile(fileName);
        return file != null && file.exists();
    }

    /**
     * Returns the file under the reader directory only when its canonical path stays inside that
     * directory; otherwise, or when canonicalisation throws IOException, returns null.
     */
    private File resolveReaderFile(String fileName) {
        File file = new File(VibeConstants.VIBE_READER_DIRECTORY, fileName);
        try {
            String basePath = new File(VibeConstants.VIBE_READER_DIRECTORY).getCanonicalPath();
            // The trailing separator stops a sibling with the same prefix from matching; without
            // it a file in "/x/reader2" would pass a check against "/x/reader".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            // Canonical paths collapse ".." segments and resolve symlinks, so a name like
            // "../a.pdf" resolves above the directory and is rejected.
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the row stored in the selectedLesson field and parses its id as an int; a
     * non-numeric id throws NumberFormatException.
     */
    public int getLessonId(int selectedLesson) {
        return Integer.parseInt(getItem(this.selectedLesson).getId());
    }

    /**
     * Parses the user id of the row in selectedLesson the same way as getLessonId.
     */
    public int getUserID(int selectedLesson) {
        return Integer.parseInt(getItem(this.selectedLesson).getUserId());
    }

    /**
     * Asks for confirmation before deleting. Yes calls the API with the selected lesson's id; this
     * method neither shows a result nor refreshes the list.
     */
    public void showDeleteDialog() {
        final VibeDialog deleteDialog = new VibeDialog(context);
        deleteDialog.setTitleText("Delete Lesson?");
        deleteDialog.setMessageText(context.getResources().getString(R.string.label_lesson_delete));
        deleteDialog.setPositiveBtn(context.getResources().getString(R.string.button_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes from selectedLesson when Yes is pressed, so it reflects the last
                // overflow click at that moment.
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
     * Shows a dismiss-only message for a completed delete; this class never calls it.
     */
    public void showDeleteStatusDialog() {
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
     * Confirms submission, then sends the selected lesson a status update moving it to "1", which
     * the rows show as For Approval.
     */
    public void showApprovalDialog() {
        final VibeDialog approvalDialog = new VibeDialog(context);
        approvalDialog.setTitleText(context.getResources().getString(R.string.label_lesson_plan_approval));
        approvalDialog.setMessageText(context.getResources().getString(R.string.label_submit_lesson_for_testing));
        approvalDialog.setPositiveBtn(context.getResources().getString(R.string.button_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The request body is a JSON object whose only key, "status", holds "1"; if
                    // building it fails, the trace is printed and no request is sent.
                    JSONObject status = new JSONObject();
                    status.put("status", "1");
                    mLesPlannerAPI.updateStatus(getLessonId(selectedLesson), status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                approvalDialog.dismiss();
            }
        });
        approvalDialog.setNegativeBtn(context.getResources().getString(R.string.button_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approvalDialog.dismiss();

            }
        });
        approvalDialog.show();
    }

    /**
     * Shows a dismiss-only message for a completed approval update; this class never calls it.
     */
    public void showApprovalStatusDialog() {
        final VibeDialog approvalDialog = new VibeDialog(context);
        approvalDialog.setTitleText(context.getResources().getString(R.string.label_approval));
        approvalDialog.setMessageText(context.getResources().getString(R.string.label_success_update_approval));
        approvalDialog.setNeutralBtn(context.getResources().getString(R.string.button_dismiss), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approvalDialog.dismiss();

            }
        });
        approvalDialog.show();
    }
    /**
     * Downloads the lesson's PDF into the reader directory when the device is online, reporting
     * progress, errors and the result through dialogs.
     */
    protected void downloadPDF(final Lessonplans lesPlan){
        if(VibeConnectionUtility.isOnline(context)) {
            // Uses the same name that setupActionButton checks, so after a successful download the
            // menu offers Open instead of Download.
            String fileName = lesPlan.getName() + lesPlan.getDateModified() + ".pdf";
            // A name that resolves outside the reader directory stops here with the error dialog,
            // and no request is made.
            if (resolveReaderFile(fileName) == null) {
                VibeGUIUtility.showDialog(context,
                        context.getResources().getString(R.string.label_download),
                        context.getResources().getString(R.string.label_error));
                return;
            }
            // The user and lesson ids are parsed from strings; a non-numeric value throws
            // NumberFormatException before the download starts.
            mLesPlannerAPI.downloadPDF(
                    Integer.valueOf(lesPlan.getUserId()),
                    Integer.valueOf(lesPlan.getId()),
                    resolveReaderFile(fileName).getPath(),
                    new IFileDownloader() {

                        // Hides any progress dialog before showing the error so the two do not
                        // stack.
                        @Override
                        public void onErrorDownload(Exception e) {
                            e.printStackTrace();
                            VibeGUIUtility.hideProgressDialog(context);
                            VibeGUIUtility.showDialog(context,
                                    context.getResources().getString(R.string.label_download),
                                    context.getResources().getString(R.string.label_error));
                        }

                        // Shows the progress dialog again on each update with the new percentage
                        // appended, so a value of 40 shows the downloading label followed by
                        // "40%".
                        @Override
                        public void onDownloadProgress(int progress) {
                            Log.d("TEST", "[LessonListAdapter] downloadPDF progress: " + progress);
                            VibeGUIUtility.showProgressDialog(context, context.getResources().getString(R.string.status_downloading) + progress + "%");
                        }

                        // A null result is treated as success; any non-null string is shown to the
                        // user as the dialog message.
                        @Override
                        public void onAfterDownload(String s) {
                            Log.d("TEST", "[LessonListAdapter] downloadPDF result: " + s);
                            VibeGUIUtility.hideProgressDialog(context);
                            if (s == null) {
                                VibeGUIUtility.showDialog(context,
                                        context.getResources().getString(R.string.label_download),
                                        context.getResources().getString(R.string.label_success));
                            } else {
                                VibeGUIUtility.showDialog(context,
                                        context.getResources().getString(R.string.label_download),
                                        s);

                            }
                        }

                        @Override
                        public void onBeforeDownload() {

                        }
                    });
        }
        else
        {
            // Offline devices get a connection error dialog and nothing is requested.
            VibeGUIUtility.showDialog(context,
                    context.getResources().getString(R.string.error_no_connection_title),
                    context.getString(R.string.label_pls_check_internet_connection));

        }
    }
}

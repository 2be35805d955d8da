/*
 * Builds and runs three popup panels: a calendar list of events, a people directory with tabs or
 * class sections and a profile card, and an idea pad that stores ideas in a local database. Each
 * setup method inflates its layout, keeps the views it needs in fields, wires listeners and wraps
 * the layout in a QuickAction held in a public field. Most buttons route to the shared onClick,
 * which switches on the view id, so a setup method must run before its buttons are used. Idea pad
 * callbacks share state through fields: the idea picked in the list, the editor's character count
 * and the user id.
 */
package org.velvalio.vibereader.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.activity.VibeVSmartNoteActivity;
import org.velvalio.vibereader.db.VSmartIdeaPadDB;
import org.velvalio.vibereader.model.VSmartIdeaPadItem;
import org.velvalio.vibereader.model.VSmartSection;
import org.velvalio.vibereader.model.VSmartUser;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeLruCache;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VibeSlidingDrawer;
import org.velvalio.vibereader.view.adapter.VSmartCalendarDialogAdapter;
import org.velvalio.vibereader.view.adapter.VSmartIdeaPadDialogAdapter;
import org.velvalio.vibereader.view.adapter.VSmartPeopleDialogAdapter;
import org.velvalio.vibereader.view.adapter.VSmartSectionsDialogAdapter;
import org.velvalio.vibereader.view.quickaction.QuickAction;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.calendar.Event;

/**
 * Acts as the click listener for the idea pad buttons and the people tabs. One instance holds the
 * views of all three popups, so calling a setup method again replaces the fields set by its
 * earlier call.
 */
public class VSmartShortcutsQuickActionHandler implements OnClickListener {
    /**
     * Each popup is null until its setup method runs. This class never shows them; it only
     * dismisses the people and idea pad popups.
     */
    public QuickAction mCalendarQuickAction;
    public QuickAction mPeopleQuickAction;
    public QuickAction mIdeaPadQuickAction;
    /**
     * Events handed to the calendar setup; they are read only there, for the adapter and the
     * empty-list check.
     */
    private ArrayList<Event> mEvents;
    /**
     * user_id selects whose ideas are loaded, inserted and reloaded. mCharCount is the editor's
     * current length, kept by the text watcher and checked against 5000 before an idea is added to
     * notes.
     */
    private int user_id, mCharCount;
    private Context mContext;

    // people shortcut
    private ArrayList<VSmartUser> mUsers, mUserTeachers, mUserClassmates, mUsersBySection;
    /**
     * Sections listed for teachers. Each section click filters mUsers by that section's id into
     * mUsersBySection, which is rebuilt on every click.
     */
    private ArrayList<VSmartSection> mSections;
    private LinearLayout mHeaderButtonParent;
    private Button mAllPeople, mClassmates, mTeachers;
    /**
     * One adapter backs the people list in every view. The tabs and the section filter each swap
     * its list with setUsers, so the list on screen is whichever was set last.
     */
    private VSmartPeopleDialogAdapter mPeopleAdapter;
    private VSmartSectionsDialogAdapter mSectionsAdapter;
    private ListView mPeopleListView, mSectionListView;
    private TextView mPeopleProfilePos, mPeopleProfileName,
            mPeopleProfilePostedTopics, mPeopleProfileRepliedTopics,
            mPeopleProfileLikedByMe, mPeopleProfileReceivedLikes;
    /**
     * Profile card shown in place of the lists after a person is tapped. The neutral button checks
     * whether it is visible to decide where Back leads.
     */
    private LinearLayout mPeopleProfile;
    private ImageView mPeopleProfileImg;

    // idea pad
    private TextView mWords, mChars, mFontLabel;
    /**
     * Scales the editor text between 15 and 50 sp.
     */
    private SeekBar mFontSeekBar;
    /**
     * Idea and Recent act as tabs. Clear and Save belong to the new-idea view, Action and Back to
     * the edit view, and Dismiss to the list view, as the three show methods set them.
     */
    private Button mIdea, mRecent, mClear, mSave, mAction, mBack;
    private Button mDismiss;
    private EditText mIdeaEditText;
    private ListView mIdeaList;
    private LinearLayout mIdeaButtonsParent;
    private VSmartIdeaPadDialogAdapter mIdeaListAdapter;
    /**
     * Drawer holding the add-to-notes, email, delete and cancel buttons. Action toggles it, and
     * every view switch closes it if it is open.
     */
    private VibeSlidingDrawer mIdeaDrawer;
    /**
     * Idea last picked in the recent list. Back, add-to-notes, email and delete all act on it, so
     * it is null until an item has been tapped.
     */
    private VSmartIdeaPadItem mIdeaToSave;

    /**
     * The context inflates layouts, reads resources, shows toasts and starts activities.
     * addToNotes casts it to Activity, so it must be one for that path to work.
     */
    public VSmartShortcutsQuickActionHandler(Context context) {
        this.mContext = context;
    }

    /**
     * Serves both the idea pad and the people tabs, told apart by id. Ids not listed, such as the
     * people neutral button, which has its own listener, fall through to default. Clear only
     * empties the editor and leaves the database alone. Back in the edit view saves the picked
     * idea rather than just leaving.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.idea_pad_idea:
                showNewIdeaView();
                break;
            case R.id.idea_pad_recent:
                showIdeaListView();
                break;
            case R.id.idea_pad_clear:
                mIdeaEditText.setText("");
                VibeGUIUtility.showToast(mContext, mContext.getResources().getString(R.string.msg_save_idea_cleared));
                break;
            case R.id.idea_pad_save:
                saveNewIdea();
                break;
            case R.id.idea_pad_action:
                // Action opens or closes the drawer that holds the edit view's options.
                mIdeaDrawer.animateToggle();
                break;
            case R.id.idea_pad_back:
                saveIdea();
                break;
            case R.id.idea_pad_add_to_notes:
                addIdeaToNotes(mIdeaToSave);
                break;
            case R.id.idea_pad_email:
                emailIdea(mIdeaToSave);
                break;
            case R.id.idea_pad_delete:
                deleteIdea(mIdeaToSave);
                break;
            case R.id.idea_pad_cancel:
                if (mIdeaDrawer.isOpened()) {
                    mIdeaDrawer.close();
                }
                break;
            case R.id.idea_pad_dismiss:
                mIdeaPadQuickAction.dismiss();
                break;
            case R.id.dialog_tab_all:
                showAllPeople();
                break;
            case R.id.dialog_tab_classmates:
                showClassmates();
                break;
            case R.id.dialog_tab_teachers:
                showTeachers();
                break;
            default:
                break;
        }
    }

    // calendar
    public void setupCalendarQuickAction(ArrayList<Event> events) {
        // Sizes the popup from the screen, fills the list from the events and hides the no-events
        // text when at least one event exists. events must be non-null because its size is read.
        // Calling this again builds a new popup and replaces mCalendarQuickAction.
        this.mEvents = events;

        LayoutInflater inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vsmartCalendarDialog = inflater.inflate(R.layout.vsmart_calendar_pop_up, null);
        int screen = VibeGUIUtility.getScreenHeight(this.mContext);
        // Orientation value 1 is portrait, where the screen width is used; any other orientation
        // uses the screen height. Casting to int truncates: from 800 px the container is 560 px
        // wide and the body 480 px tall, and from 801 px the container is still 560 px (560.7
        // truncated).
        int width = (this.mContext.getResources().getConfiguration().orientation == 1) ? VibeGUIUtility
                .getScreenWidth(this.mContext) : screen;
        LinearLayout mNoteQuickActionLL = (LinearLayout) vsmartCalendarDialog
                .findViewById(R.id.calendar_parent);
        mNoteQuickActionLL.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (width * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 1 dp to pixels, so the padding is one density-independent pixel on every
        // screen.
        int scaledPixels = VibeGUIUtility.getPXfromDP(this.mContext, 1);
        mNoteQuickActionLL.setPadding(scaledPixels, scaledPixels, scaledPixels, scaledPixels);
        RelativeLayout bodyRl = (RelativeLayout) vsmartCalendarDialog.findViewById(R.id.calendar_body);
        bodyRl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                (int) (width * 0.6)));

        TextView titleTv = (TextView) vsmartCalendarDialog.findViewById(R.id.calendar_pop_up_title);
        titleTv.setTypeface(VibeFont.getBoldTypeFace(this.mContext));

        // The pattern gives the full month name, a two-digit day and a four-digit year, using the
        // device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy");
        TextView todayTv = (TextView) vsmartCalendarDialog.findViewById(R.id.calendar_pop_up_today);
        todayTv.setText("Today is: " + format.format(new Date()));

        ListView mDialogList = (ListView) vsmartCalendarDialog
                .findViewById(R.id.calendar_pop_up_list_view);
        mDialogList.setAdapter(new VSmartCalendarDialogAdapter(this.mContext, mEvents));

        TextView text = (TextView) vsmartCalendarDialog.findViewById(R.id.calendar_pop_up_text_view);
        text.setTypeface(VibeFont.getBoldTypeFace(this.mContext));
        if (this.mEvents.size() > 0)
            text.setVisibility(View.GONE);

        this.mCalendarQuickAction = new QuickAction(this.mContext, 1,
                R.layout.popup_note_menu, true);
        this.mCalendarQuickAction.setQuickActionBgColor(this.mContext.getResources().getColor(
                R.color.color_transparent));
        this.mCalendarQuickAction.addQuickDialog(vsmartCalendarDialog);
    }

    // people
    public void setupPeopleQuickAction(final String user_type, ArrayList<VSmartUser> users,
                                       ArrayList<VSmartUser> userTeachers, ArrayList<VSmartUser> userClassmates,
                                       ArrayList<VSmartSection> sections) {
        // Keeps the four lists in fields for the tabs and the section filter, then builds the
        // profile card and both lists. The profile card and section list start hidden. The user
        // type chooses the starting view: teachers see sections, and everyone else sees the tabbed
        // people list, which starts on mUsers. users must be non-null, because its size is read
        // and it is filtered on section clicks.
        this.mUsers = users;
        this.mUserTeachers = userTeachers;
        this.mUserClassmates = userClassmates;
        this.mSections = sections;

        LayoutInflater inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vsmartPeopleDialog = inflater.inflate(R.layout.vsmart_people_pop_up, null);
        int screen = VibeGUIUtility.getScreenHeight(this.mContext);
        int width = (this.mContext.getResources().getConfiguration().orientation == 1) ? VibeGUIUtility
                .getScreenWidth(this.mContext) : screen;

        LinearLayout mNoteQuickActionLL = (LinearLayout) vsmartPeopleDialog
                .findViewById(R.id.people_root);
        // Uses the same 70% width as the calendar popup, and also centres the container
        // horizontally.
        LinearLayout.LayoutParams lL = new LinearLayout.LayoutParams((int) (width * 0.7),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lL.gravity = Gravity.CENTER_HORIZONTAL;
        mNoteQuickActionLL.setLayoutParams(lL);

        RelativeLayout bodyRl = (RelativeLayout) vsmartPeopleDialog.findViewById(R.id.people_body);
        bodyRl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                (int) (width * 0.6)));

        TextView title = (TextView) vsmartPeopleDialog.findViewById(R.id.people_pop_up_title);
        title.setTypeface(VibeFont.getBoldTypeFace(this.mContext));

        mHeaderButtonParent = (LinearLayout) vsmartPeopleDialog.findViewById(R.id.dialog_tab_parent);
        mAllPeople = (Button) vsmartPeopleDialog.findViewById(R.id.dialog_tab_all);
        mClassmates = (Button) vsmartPeopleDialog.findViewById(R.id.dialog_tab_classmates);
        mTeachers = (Button) vsmartPeopleDialog.findViewById(R.id.dialog_tab_teachers);

        mClassmates.setOnClickListener(this);
        mAllPeople.setOnClickListener(this);
        mTeachers.setOnClickListener(this);

        mPeopleProfile = (LinearLayout) vsmartPeopleDialog.findViewById(R.id.dialog_profile);
        mPeopleProfileImg = (ImageView) vsmartPeopleDialog.findViewById(R.id.dialog_profile_img);
        mPeopleProfileName = (TextView) vsmartPeopleDialog.findViewById(R.id.dialog_profile_name);
        mPeopleProfilePos = (TextView) vsmartPeopleDialog.findViewById(R.id.dialog_profile_position);
        mPeopleProfilePostedTopics = (TextView) vsmartPeopleDialog
                .findViewById(R.id.dialog_profile_posted_topics_count);
        mPeopleProfileRepliedTopics = (TextView) vsmartPeopleDialog
                .findViewById(R.id.dialog_profile_replied_topics_count);
        mPeopleProfileLikedByMe = (TextView) vsmartPeopleDialog
                .findViewById(R.id.dialog_profile_liked_by_me_count);
        mPeopleProfileReceivedLikes = (TextView) vsmartPeopleDialog
                .findViewById(R.id.dialog_profile_received_likes_count);
        mPeopleProfile.setVisibility(View.GONE);

        mPeopleListView = (ListView) vsmartPeopleDialog.findViewById(R.id.dialog_people_list_view);
        // A new cache is made on each setup call and is shared only with this adapter for the
        // list's images.
        VibeLruCache mImageCache = new VibeLruCache(this.mContext, R.drawable.profile_pic);
        mPeopleAdapter = new VSmartPeopleDialogAdapter(this.mContext, mUsers, mImageCache);
        mPeopleListView.setAdapter(mPeopleAdapter);

        mSectionsAdapter = new VSmartSectionsDialogAdapter(this.mContext, mSections);
        mSectionListView = (ListView) vsmartPeopleDialog
                .findViewById(R.id.dialog_section_list_view);
        mSectionListView.setAdapter(mSectionsAdapter);
        mSectionListView.setVisibility(View.GONE);

        // The match ignores case, so "Teacher" or "TEACHER" also gets the section view. The
        // neutral button repeats the same test to choose its behaviour.
        if (user_type.equalsIgnoreCase("teacher")) {
            // show the sections if user is teacher
            mHeaderButtonParent.setVisibility(View.GONE);
            mClassmates.setVisibility(View.GONE);
            mAllPeople.setVisibility(View.GONE);
            mTeachers.setVisibility(View.GONE);
            mPeopleListView.setVisibility(View.GONE);
            mSectionListView.setVisibility(View.VISIBLE);
        }

        // empty-list message, hidden when there are users
        TextView text = (TextView) vsmartPeopleDialog.findViewById(R.id.dialog_text_view);
        text.setTypeface(VibeFont.getBoldTypeFace(this.mContext));
        // The empty text depends only on mUsers, even when the section view is shown or a tab
        // later switches the list.
        if (this.mUsers.size() > 0) {
            text.setVisibility(View.GONE);
        }

        // setup main button
        final Button btn_neutral = (Button) vsmartPeopleDialog.findViewById(R.id.dialog_btn_neutral);
        btn_neutral.setTypeface(VibeFont.getBoldTypeFace(this.mContext));
        btn_neutral.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Teachers step back one level per press: from the profile to the section's people
                // list, from that list to the sections, and from the sections the popup closes.
                // The label stays Back when leaving the profile because one more level remains,
                // and becomes Dismiss when the sections reappear. Others go from the profile back
                // to the tabbed list, with the label reset to Dismiss, or close the popup from the
                // list.
                if (user_type.equalsIgnoreCase("teacher")) {
                    if (mPeopleProfile.isShown()) {
                        mPeopleProfile.setVisibility(View.GONE);
                        mPeopleListView.setVisibility(View.VISIBLE);
                        mSectionListView.setVisibility(View.GONE);
                    } else {
                        if (mPeopleListView.isShown()) {
                            mPeopleProfile.setVisibility(View.GONE);
                            mPeopleListView.setVisibility(View.GONE);
                            mSectionListView.setVisibility(View.VISIBLE);
                            btn_neutral.setText(mContext.getResources().getString(R.string.button_dismiss));
                        } else {
                            mPeopleQuickAction.dismiss();
                        }

                    }
                } else {
                    if (mPeopleProfile.isShown()) {
                        mHeaderButtonParent.setVisibility(View.VISIBLE);
                        mPeopleProfile.setVisibility(View.GONE);
                        mPeopleListView.setVisibility(View.VISIBLE);
                        mSectionListView.setVisibility(View.GONE);
                        btn_neutral.setText(mContext.getResources().getString(R.string.button_dismiss));
                    } else {
                        mPeopleQuickAction.dismiss();
                    }
                }
            }
        });

        // section item click listener
        mSectionListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rebuilds the section's users from all of mUsers, not from the tab lists, by
                // comparing section ids. It then shows them through the shared adapter and labels
                // the neutral button Back. A section with no users shows an empty list.
                VSmartSection section = (VSmartSection) parent.getItemAtPosition(position);
                Log.d("TEST", "---> [" + section.getId() + "] " + section.getName());

                // collect the users of the selected section
                mUsersBySection = new ArrayList<VSmartUser>();
                for (VSmartUser user : mUsers) {
                    if (user.getSectionId() == section.getId())
                        mUsersBySection.add(user);
                }
                Log.d("TEST", "---> users: " + mUsersBySection.size());
                btn_neutral.setText(mContext.getResources().getString(R.string.button_back));
                mPeopleAdapter.setUsers(mUsersBySection);
                mPeopleAdapter.notifyDataSetChanged();

                // show people list, hide section
                mPeopleListView.setVisibility(View.VISIBLE);
                mSectionListView.setVisibility(View.GONE);
            }
        });

        // list item click listener
        mPeopleListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fills the profile card from the tapped user and hides the lists and tabs. The
                // neutral button later checks whether the card is visible to step back.
                btn_neutral.setText(mContext.getResources().getString(R.string.button_back));
                VSmartUser user = (VSmartUser) parent.getItemAtPosition(position);
                Bitmap iconBmp;
                // A user with no avatar gets an image drawn from their initials; an empty first or
                // last name adds no letter.
                if (user.getAvatar() == null || user.getAvatar().length() == 0) {
                    // First and last names must be non-null, since isEmpty is called on them. For
                    // example, first name "ana" with an empty last name gives "a", drawn as "A".
                    String fn = user.getFirstName(), ln = user.getLastName();
                    String username = "" + (fn.isEmpty() ? "" : fn.substring(0, 1)) + (ln.isEmpty() ? "" : ln.substring(0, 1));
                    iconBmp = VibeGUIUtility
                            .getBitmapWithText(mContext, username.toUpperCase());
                } else {
                    String path = user.getAvatarPath();
                    // decodeFile reads the image stored at the avatar path and returns null when
                    // the file cannot be decoded.
                    iconBmp = BitmapFactory.decodeFile(path);
                }

                mPeopleProfileImg.setImageBitmap(VibeGUIUtility.getCircularBitmap(
                        iconBmp,
                        mContext.getResources().getColor(R.color.note_1)));
                String type = user.getType();
                // Only the first letter is capitalised, so "student" becomes "Student". The type
                // must have at least one character for substring to succeed.
                type = type.substring(0, 1).toUpperCase() + type.substring(1);
                mPeopleProfileName.setText(user.getFirstName() + " "
                        + user.getLastName());
                mPeopleProfilePos.setText(type);

                mPeopleListView.setVisibility(View.GONE);
                mSectionListView.setVisibility(View.GONE);
                mPeopleProfile.setVisibility(View.VISIBLE);
                mHeaderButtonParent.setVisibility(View.GONE);
            }
        });

        this.mPeopleQuickAction = new QuickAction(this.mContext, 1,
                R.layout.popup_note_menu, true);
        this.mPeopleQuickAction.setQuickActionBgColor(this.mContext.getResources().getColor(
                R.color.color_transparent));
        this.mPeopleQuickAction.addQuickDialog(vsmartPeopleDialog);
    }

    /**
     * Each tab method swaps the adapter's list and restyles the three tabs. The chosen tab gets
     * the normal background with blue text, and the other two get the pressed background with
     * white text.
     */
    private void showAllPeople() {
        mPeopleAdapter.setUsers(mUsers);
        mPeopleAdapter.notifyDataSetChanged();
        mAllPeople.setBackgroundResource(R.drawable.btn_white_bg_normal);
        mClassmates.setBackgroundResource(R.drawable.btn_white_bg_pressed);
        mTeachers.setBackgroundResource(R.drawable.btn_white_bg_pressed);
        mAllPeople.setTextColor(mContext.getResources().getColor(R.color.color_blue));
        mClassmates.setTextColor(mContext.getResources().getColor(R.color.color_white));
        mTeachers.setTextColor(mContext.getResources().getColor(R.color.color_white));
    }

    private void showClassmates() {
        mPeopleAdapter.setUsers(mUserClassmates);
        mPeopleAdapter.notifyDataSetChanged();
        mAllPeople.setBackgroundResource(R.drawable.btn_white_bg_pressed);
        mClassmates.setBackgroundResource(R.drawable.btn_white_bg_normal);
        mTeachers.setBackgroundResource(R.drawable.btn_white_bg_pressed);
        mAllPeople.setTextColor(mContext.getResources().getColor(R.color.color_white));
        mClassmates.setTextColor(mContext.getResources().getColor(R.color.color_blue));
        mTeachers.setTextColor(mContext.getResources().getColor(R.color.color_white));
    }

    private void showTeachers() {
        mPeopleAdapter.setUsers(mUserTeachers);
        mPeopleAdapter.notifyDataSetChanged();
        mAllPeople.setBackgroundResource(R.drawable.btn_white_bg_pressed);
        mClassmates.setBackgroundResource(R.drawable.btn_white_bg_pressed);
        mTeachers.setBackgroundResource(R.drawable.btn_white_bg_normal);
        mAllPeople.setTextColor(mContext.getResources().getColor(R.color.color_white));
        mClassmates.setTextColor(mContext.getResources().getColor(R.color.color_white));
        mTeachers.setTextColor(mContext.getResources().getColor(R.color.color_blue));
    }

    // idea pad
    public void setupIdeaPadQuickAction(int user_id) {
        // Records the user id for later database calls, then wires the counters, the idea list,
        // the font slider and every button. It reads the user's ideas from the database once here;
        // saves and deletes reload them the same way. No show method runs here, so the layout
        // decides which view appears first.
        this.user_id = user_id;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vsmartIdeaPadDialog = inflater.inflate(R.layout.vsmart_idea_pad_dialog, null);

        TextView titleTv = (TextView) vsmartIdeaPadDialog.findViewById(R.id.vsmart_idea_pad_title);
        titleTv.setTypeface(VibeFont.getBoldTypeFace(mContext));

        mWords = (TextView) vsmartIdeaPadDialog.findViewById(R.id.idea_pad_word_counter);
        mChars = (TextView) vsmartIdeaPadDialog.findViewById(R.id.idea_pad_character_counter);
        // The counters start at zero out of 5000. The limit is only displayed, and checked when
        // adding to notes; the editor is not capped here.
        mWords.setText("0");
        mChars.setText("0/5000");
        TextWatcher mTextWatcher = new TextWatcher() {

            // Runs on every change, including setText calls, so loading or clearing the editor
            // also refreshes both counters. Words are counted by trimming, turning newlines into
            // spaces, collapsing runs of spaces and splitting: "  hi\nthere  you " becomes "hi
            // there you", which counts as 3 words. Tabs are not turned into spaces, so "a\tb"
            // counts as one word.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mChars.setText("" + s.length() + "/5000");
                mCharCount = s.length();
                String intro = s.toString().trim();
                intro = intro.replaceAll("\n", " ");
                intro = intro.replaceAll(" +", " ");

                String[] sd = intro.toString().split(" ");
                int words = sd.length;

                // Splitting an empty string still yields one element, so text that is empty after
                // trimming is checked first and shows 0.
                if (intro.length() == 0)
                    mWords.setText("0");
                else
                    mWords.setText("" + words);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        };

        mIdeaEditText = (EditText) vsmartIdeaPadDialog.findViewById(R.id.idea_pad_edit_text);
        mIdeaEditText.addTextChangedListener(mTextWatcher);

        mIdeaListAdapter = new VSmartIdeaPadDialogAdapter(mContext,
                VSmartIdeaPadDB.getAllIdeaPadItems(user_id));
        mIdeaList = (ListView) vsmartIdeaPadDialog.findViewById(R.id.idea_pad_list);
        mIdeaList.setAdapter(mIdeaListAdapter);

        mIdeaList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked item is kept in a field because the edit view's Back button and
                // drawer buttons act on it later.
                mIdeaToSave = (VSmartIdeaPadItem) parent.getItemAtPosition(position);
                showEditIdeaView();
            }
        });

        // setup font size SeekBar settings
        mFontLabel = (TextView) vsmartIdeaPadDialog.findViewById(R.id.idea_pad_font_label);
        mFontSeekBar = (SeekBar) vsmartIdeaPadDialog.findViewById(R.id.idea_pad_font_seekbar);
        mFontSeekBar.setMax(35);
        mFontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("TEST", "--- font: " + progress);
                // Text size is 15 sp plus the progress, so progress 10 gives 25 sp and the maximum
                // of 35 gives 50 sp. The size changes only when the slider moves.
                mIdeaEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15 + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mIdeaButtonsParent = (LinearLayout) vsmartIdeaPadDialog
                .findViewById(R.id.idea_pad_buttons_parent);

        mIdea = (Button) vsmartIdeaPadDialog.findViewById(R.id.idea_pad_idea);
        mRecent = (Button) vsmartIdeaPadDialog.findViewById(R.id.idea_pad_recent);
        mClear = (Button) vsmartIdeaPadDialog.findViewById(R.id.idea_pad_clear);
        mSave = (Button) vsmartIdeaPadDialog.findViewById(R.id.idea_pad_save);
        mAction = (Button) vsmartIdeaPadDialog.findViewById(R.id.idea_pad_action);
        mBack = (Button) vsmartIdeaPadDialog.findViewById(R.id.idea_pad_back);
        mDismiss = (Button) vsmartIdeaPadDialog.findViewById(R.id.idea_pad_dismiss);

        // All seven buttons share this class's onClick, which tells them apart by id.
        mIdea.setOnClickListener(this);
        mRecent.setOnClickListener(this);
        mClear.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mAction.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mDismiss.setOnClickListener(this);

        mIdeaDrawer = (VibeSlidingDrawer) vsmartIdeaPadDialog.findViewById(R.id.idea_pad_drawer);
        View btnAddToNotes = vsmartIdeaPadDialog.findViewById(R.id.idea_pad_add_to_notes);
        View btnEmail = vsmartIdeaPadDialog.findViewById(R.id.idea_pad_email);
        View btnDelete = vsmartIdeaPadDialog.findViewById(R.id.idea_pad_delete);
        View btnCancel = vsmartIdeaPadDialog.findViewById(R.id.idea_pad_cancel);

        // The drawer actions also go through onClick and act on mIdeaToSave, which the list click
        // sets.
        btnAddToNotes.setOnClickListener(this);
        btnEmail.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        mIdea.requestFocus();

        this.mIdeaPadQuickAction = new QuickAction(mContext, 1,
                R.layout.popup_note_menu, true);
        this.mIdeaPadQuickAction.setQuickActionBgColor(mContext.getResources().getColor(
                R.color.color_transparent));
        this.mIdeaPadQuickAction.addQuickDialog(vsmartIdeaPadDialog);
    }

    /**
     * Inserts the editor text as a new item with -1 as its first argument, the current user, the
     * current time for both dates and false last. A row id of 0 or more counts as success: the
     * list is reloaded and the editor cleared. On failure the text is kept. After any non-empty
     * attempt the list view is shown. Text made only of spaces has length above zero and is saved;
     * empty text only shows a toast and stays in the editor.
     */
    private void saveNewIdea() {
        String idea = mIdeaEditText.getText().toString();
        if (idea.length() > 0) {
            VSmartIdeaPadItem item = new VSmartIdeaPadItem(-1, user_id, idea, new Date(), new Date(),
                    false);
            long row_id = VSmartIdeaPadDB.insertIdeaPadItem(item);
            Log.d("TEST", "-- idea saved with row id: " + row_id);
            if (row_id > -1) {
                mIdeaListAdapter.setIdeas(VSmartIdeaPadDB.getAllIdeaPadItems(user_id));
                mIdeaListAdapter.notifyDataSetChanged();
                mIdeaEditText.setText("");
                VibeGUIUtility.showToast(mContext,
                        mContext.getResources().getString(R.string.msg_save_idea_success));
            } else {
                VibeGUIUtility.showToast(mContext,
                        mContext.getResources().getString(R.string.msg_save_idea_failed));
            }
            showIdeaListView();
        } else {
            VibeGUIUtility.showToast(mContext,
                    mContext.getResources().getString(R.string.msg_no_idea));
        }
    }

    /**
     * Called by Back in the edit view. It writes the editor text and a new modified date into the
     * picked item before updating it, so the item in memory holds the new text even if the update
     * fails. Only on success is the list reloaded, the editor cleared and the list view shown. A
     * failure or empty text keeps the user in the editor. mIdeaToSave must already be set by
     * tapping an idea.
     */
    private void saveIdea() {
        String idea = mIdeaEditText.getText().toString();
        Log.d("TEST", "-- idea updated: " + idea);
        if (idea.length() > 0) {
            mIdeaToSave.setIdea(idea);
            mIdeaToSave.setDate_modified(new Date());
            boolean saved = VSmartIdeaPadDB.updateIdeaPadItem(mIdeaToSave);
            Log.d("TEST", "-- idea updated: " + saved);
            Log.d("TEST", "-- idea updated: " + mIdeaToSave.getIdea());
            if (saved) {
                mIdeaListAdapter.setIdeas(VSmartIdeaPadDB.getAllIdeaPadItems(user_id));
                mIdeaListAdapter.notifyDataSetChanged();
                mIdeaEditText.setText("");
                showIdeaListView();
                VibeGUIUtility.showToast(mContext,
                        mContext.getResources().getString(R.string.msg_save_idea_success));
            } else {
                VibeGUIUtility.showToast(mContext,
                        mContext.getResources().getString(R.string.msg_save_idea_failed));
            }
        } else {
            VibeGUIUtility.showToast(mContext,
                    mContext.getResources().getString(R.string.msg_no_idea));
        }
    }

    /**
     * Highlights Idea, shows the editor with Clear and Save, and hides the list and Dismiss. The
     * editor text is left unchanged, so text loaded by the edit view stays, and Save would insert
     * it as a new idea.
     */
    private void showNewIdeaView() {
        mIdea.setBackgroundResource(R.drawable.btn_white_bg_normal);
        mIdea.setTextColor(mContext.getResources().getColor(R.color.color_blue));
        mRecent.setBackgroundResource(R.drawable.btn_white_bg_pressed);
        mRecent.setTextColor(mContext.getResources().getColor(R.color.color_white));

        mClear.setVisibility(View.VISIBLE);
        mSave.setVisibility(View.VISIBLE);
        mAction.setVisibility(View.GONE);
        mBack.setVisibility(View.GONE);

        mIdeaEditText.setVisibility(View.VISIBLE);
        mIdeaList.setVisibility(View.GONE);
        mWords.setVisibility(View.VISIBLE);
        mChars.setVisibility(View.VISIBLE);
        mFontLabel.setVisibility(View.VISIBLE);
        mFontSeekBar.setVisibility(View.VISIBLE);
        mIdeaButtonsParent.setVisibility(View.VISIBLE);
        mDismiss.setVisibility(View.GONE);

        if (mIdeaDrawer.isOpened()) {
            mIdeaDrawer.close();
        }
    }

    private void showEditIdeaView() {
        // Both calls fire the text watcher, so the counters end up matching the loaded idea.
        mIdeaEditText.setText("");
        mIdeaEditText.setText(mIdeaToSave.getIdea());
        // Recent stays highlighted while editing, the same as in the list view. Action and Back
        // take the place of Clear and Save.
        mIdea.setBackgroundResource(R.drawable.btn_white_bg_pressed);
        mIdea.setTextColor(mContext.getResources().getColor(R.color.color_white));
        mRecent.setBackgroundResource(R.drawable.btn_white_bg_normal);
        mRecent.setTextColor(mContext.getResources().getColor(R.color.color_blue));

        mClear.setVisibility(View.GONE);
        mSave.setVisibility(View.GONE);
        mAction.setVisibility(View.VISIBLE);
        mBack.setVisibility(View.VISIBLE);

        mIdeaEditText.setVisibility(View.VISIBLE);
        mIdeaList.setVisibility(View.GONE);
        mWords.setVisibility(View.VISIBLE);
        mChars.setVisibility(View.VISIBLE);
        mFontLabel.setVisibility(View.VISIBLE);
        mFontSeekBar.setVisibility(View.VISIBLE);
        mIdeaButtonsParent.setVisibility(View.VISIBLE);
        mDismiss.setVisibility(View.GONE);

        if (mIdeaDrawer.isOpened()) {
            mIdeaDrawer.close();
        }
    }

    /**
     * Hides the editor, counters, font slider and button row, and shows the list with Dismiss.
     * Saves and deletes call this after a success.
     */
    private void showIdeaListView() {
        mIdea.setBackgroundResource(R.drawable.btn_white_bg_pressed);
        mIdea.setTextColor(mContext.getResources().getColor(R.color.color_white));
        mRecent.setBackgroundResource(R.drawable.btn_white_bg_normal);
        mRecent.setTextColor(mContext.getResources().getColor(R.color.color_blue));

        mClear.setVisibility(View.GONE);
        mSave.setVisibility(View.GONE);
        mAction.setVisibility(View.GONE);
        mBack.setVisibility(View.GONE);

        mIdeaEditText.setVisibility(View.GONE);
        mIdeaList.setVisibility(View.VISIBLE);
        mWords.setVisibility(View.GONE);
        mChars.setVisibility(View.GONE);
        mFontLabel.setVisibility(View.GONE);
        mFontSeekBar.setVisibility(View.GONE);
        mIdeaButtonsParent.setVisibility(View.GONE);
        mDismiss.setVisibility(View.VISIBLE);

        if (mIdeaDrawer.isOpened()) {
            mIdeaDrawer.close();
        }
    }

    /**
     * Asks for confirmation when the editor holds more than 5000 characters: 5001 shows the
     * dialog, while 5000 goes straight through. The count comes from the editor, but addToNotes
     * sends the item's stored text, so unsaved edits are not added.
     */
    private void addIdeaToNotes(final VSmartIdeaPadItem idea) {
        if (mIdeaDrawer.isOpened()) {
            mIdeaDrawer.close();
        }
        if (mCharCount > 5000) {
            final VibeDialog dialog = new VibeDialog(mContext);
            dialog.setTitleText(mContext.getResources().getString(
                    R.string.title_vsmart_shortcut_char_limit_reach));
            dialog.setMessageText(mContext.getResources().getString(
                    R.string.msg_idea_char_limit_reach));
            dialog.setPositiveBtn(mContext.getResources().getString(R.string.button_yes),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addToNotes(idea);
                            dialog.dismiss();
                        }
                    });
            dialog.setNegativeBtn(mContext.getResources().getString(R.string.button_cancel),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
            dialog.show();
        } else {
            addToNotes(idea);
        }
    }

    private void addToNotes(VSmartIdeaPadItem idea) {
        // Closes the popup, then opens the note activity with a true flag and the idea text as
        // extras.
        mIdeaPadQuickAction.dismiss();
        Intent intent = new Intent(mContext,
                VibeVSmartNoteActivity.class);
        intent.putExtra("add_idea_to_note", true);
        intent.putExtra("idea_to_add", idea.getIdea());
        // After starting the activity, the context is cast to Activity to set the fade transition,
        // so it must be an Activity.
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Sends the item's stored text, not the editor's, to any app that handles mailto links,
     * offered through a chooser.
     */
    private void emailIdea(VSmartIdeaPadItem idea) {
        if (mIdeaDrawer.isOpened()) {
            mIdeaDrawer.close();
        }
        Intent i = new Intent(Intent.ACTION_SENDTO);
        String strUri = "mailto:\"\"?subject\"\"=&body="
                + Uri.encode(idea.getIdea(), ":/?@,;=+$");
        // The idea text is percent-encoded, so spaces become %20 and characters such as # or &
        // stay part of the body; characters a URI query allows as they are, such as ':', stay as typed.
        // For example "buy milk" becomes body=buy%20milk.
        strUri = strUri.replace(" ", "%20");
        // Uri.parse keeps the already-encoded string as it is, so the body reaches the mail app
        // with the encoding built above.
        i.setData(Uri.parse(strUri));
        mContext.startActivity(Intent.createChooser(i, "Send email..."));
    }

    /**
     * Deletes only after the user confirms. On success the list is reloaded and shown; on failure
     * a toast appears and the view stays. The dialog closes in both cases. mIdeaToSave still
     * refers to the deleted item until another one is picked.
     */
    private void deleteIdea(final VSmartIdeaPadItem idea) {
        if (mIdeaDrawer.isOpened()) {
            mIdeaDrawer.close();
        }
        final VibeDialog dialog = new VibeDialog(mContext);
        dialog.setTitleText(mContext.getResources().getString(
                R.string.title_vsmart_shortcut_delete_idea));
        dialog.setMessageText(mContext.getResources().getString(R.string.msg_delete_idea));
        dialog.setPositiveBtn(mContext.getResources().getString(R.string.button_yes),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes by the item's id; the boolean result decides which of the two
                        // toasts appears.
                        if (VSmartIdeaPadDB.deleteIdeaPadItem(idea.getId())) {
                            mIdeaListAdapter.setIdeas(VSmartIdeaPadDB
                                    .getAllIdeaPadItems(user_id));
                            mIdeaListAdapter.notifyDataSetChanged();
                            showIdeaListView();
                            VibeGUIUtility.showToast(mContext,
                                    mContext.getResources().getString(R.string.msg_delete_idea_success));
                        } else {
                            VibeGUIUtility.showToast(mContext,
                                    mContext.getResources().getString(R.string.msg_delete_idea_failed));
                        }
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeBtn(mContext.getResources().getString(R.string.button_no),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
        dialog.show();
    }
}

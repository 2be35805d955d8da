/*
 * Builds and runs the dashboard's profile panel inside a host RelativeLayout given by the caller.
 * It sizes the name, medal and connection boxes from one screen dimension and loads the profile
 * picture. It also opens dialogs for the full profile, profile editing, password change, medal
 * lists, avatar choice and the about box. Network work runs on plain background threads, which
 * leave their results in shared fields such as mUserProfile, TOAST_MSG, mDefAvatars and
 * mAvatarImageFile and then post a message code to mHandler. handleMessage then opens the matching
 * dialog or refreshes the views. Camera, gallery and crop intents are started on the activity with
 * request codes from VibeConstants, and the public pickFromCamera, pickFromFile and cropFromCamera
 * methods carry that chain on when given the results.
 */
package org.velvalio.vibereader.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.velvalio.vibereader.api.VSmartShortcutsAPI;
import org.velvalio.vibereader.api.VSmartUsersAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VibeExerciseDB;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.handlers.VibeDashboardQuickActionHandler;
import org.velvalio.vibereader.logic.VibeDownloader;
import org.velvalio.vibereader.logic.client.VibeClientHelper;
import org.velvalio.vibereader.model.VSmartDefaultAvatar;
import org.velvalio.vibereader.model.VSmartUserProfile;
import org.velvalio.vibereader.model.VSmartUserProfile.Profile;
import org.velvalio.vibereader.model.VSmartUserProfile.Statistics;
import org.velvalio.vibereader.model.VibeAvatarFile;
import org.velvalio.vibereader.model.VibeCropOption;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeExerBook;
import org.velvalio.vibereader.model.VibeExercise;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeLruCache;
import org.velvalio.vibereader.model.VibeMedal;
import org.velvalio.vibereader.model.VibeMedal.MedalType;
import org.velvalio.vibereader.model.VibeShelfBook;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeFileUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.util.VibeGUIUtility.RoundedTransformation;
import org.velvalio.vibereader.view.adapter.VibeCropOptionAdapter;
import org.velvalio.vibereader.view.adapter.VibeMedalCountAdapter;
import org.velvalio.vibereader.view.adapter.VibeProfilePicsAdapter;
import org.velvalio.vibereader.view.adapter.VibeProfilePicsAdapterURL;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.ToastHandler;

/**
 * Although it extends RelativeLayout, the class draws nothing into itself: every view it
 * configures is found in mVSmartProfileView, in the activity, or in layouts it inflates for
 * dialogs. It also acts as the shared click listener that onClick dispatches by view id, for the
 * medals, edit link, avatar tabs, profile tabs and social buttons that register it.
 */
public class VibeVSmartProfileView extends RelativeLayout implements View.OnClickListener {
	private static final String TAG = "VibeVSmartProfileView";
	private Context mContext;
	private RelativeLayout mVSmartProfileView;
	/**
	 * Holds the same object as mContext, cast to Activity. It is used to start activities for
	 * results, to get the layout inflater and to run password results on the UI thread.
	 */
	private Activity mActivity;
	/**
	 * Holds the signed-in user's locally stored profile. It is read for the name, position,
	 * picture path and user id, and written back after profile edits and avatar uploads.
	 */
	private VibeVSmartProfile mVSmartProfile;
	private VSmartUsersAPI mVSmartApi;
	private VSmartShortcutsAPI mVSmartShorcutApi;
	/**
	 * Holds the two quick-action menus shown from the header icon and the dashboard picture, built
	 * against this view and the same stored profile.
	 */
	private VibeDashboardQuickActionHandler mProfileQuickAction;
	/**
	 * A new instance is created on every setupProfilePicView call. setDisplayPicture loads the new
	 * avatar into the picture view this field holds, so the panel has to be set up before an
	 * upload finishes.
	 */
	private ProfilePicButton mProfilePicButton;
	/**
	 * Lives in the activity's header, not in the host layout. hideProfile and showProfile keep it
	 * visible exactly when the panel itself is hidden.
	 */
	private ImageView mProfilePicHeaderImage;

	/**
	 * Shared between launching an intent and handling its result. The camera buttons set it to a
	 * fresh cache file, pickFromFile sets it from the gallery result, doCrop feeds it to the crop
	 * intent, and cancelling the crop chooser clears it.
	 */
	private Uri mImageCaptureUri;
	/**
	 * Worker threads in showFullProfile and showEditProfile assign this before posting their show
	 * message, so the handler always reads a fetched profile or the empty fallback built with
	 * zeroed statistics.
	 */
	private VSmartUserProfile mUserProfile;
	/**
	 * Workers write the text first and then post MSG_SHOW_TOAST. The handler reads the field only
	 * when it runs, so a second write before the message is handled changes the text that appears.
	 */
	private String TOAST_MSG = "Unknown Error";

	private ProgressWheel mProfileCompProgress;
	/**
	 * Rebuilt by initProgress for each animation, because a Java Thread can be started only once.
	 */
	private Thread mProfileCompProgThread;
	private int mProfileCompPercent;
	/**
	 * Acts as the loop condition of the progress animation thread. initProgress and
	 * resetProfileDialogState clear it, and animateProgress sets it just before starting the
	 * thread.
	 */
	private boolean runProgThread = false;
	private TextView mProfileCompPercentView;
	/**
	 * Holds the server's default avatars, filled by showAvatarUpdateOptions. It can still be null
	 * when showAvatarUpdateDialog runs, which then swaps in an empty list.
	 */
	private ArrayList<VSmartDefaultAvatar> mDefAvatars;
	/**
	 * Carries the argument of showAvatarUpdateOptions across the background fetch until the
	 * handler opens the avatar dialog with it.
	 */
	private int mValue = 0;

	/**
	 * VSMart New Profile Tabs
	 */
	private LinearLayout mProfileViewBasic, mProfileViewOthers, mProfileViewSchools, mProfileViewStats;
	/**
	 * Reassigned every time showFullProfileDialog inflates its layout, so the tab handling in
	 * onClick always acts on the most recently built full-profile dialog.
	 */
	private Button mProfileButtonBasic, mProfileButtonOthers, mProfileButtonSchools, mProfileButtonStats;

	/**
	 * VSMart Edit Profile Tabs
	 */
	private LinearLayout mEditProfileViewBasic, mEditProfileViewOthers, mEditProfileViewSchools;
	/**
	 * Reassigned by showEditProfileDialog. resetEditProfileDialogState and the edit tab cases in
	 * onClick use whichever edit dialog was built last.
	 */
	private Button mEditProfileButtonBasic, mEditProfileButtonOthers, mEditProfileButtonSchools;

	/**
	 * Date Picker
	 */
	private DatePicker mDatePicker;
	/**
	 * Built by setupDatePickerDialog for each edit dialog. Its save button writes the chosen date
	 * back into mBdayBox.
	 */
	private VibeDialog mDateDialog;
	private EditText mBdayBox;

	/**
	 * Medal
	 */
	private ArrayList<VibeShelfBook> mBooks;
	/**
	 * Built by setupMedalList with one entry per shelf book. Each entry holds one medal per
	 * exercise, including exercises that earned MedalType.NONE.
	 */
	private ArrayList<VibeExerBook> mExerBooks;

	/**
	 * Dialog Avatar
	 */
	private GridView mAvatarGrid, mAvatarGridURL;
	private VibeProfilePicsAdapter mAvatarAdapter;
	/**
	 * Adapters for the two avatar grids. The URL one lists server avatars and the other lists
	 * files already in the profile picture directory.
	 */
	private VibeProfilePicsAdapterURL mAvatarAdapterURL;
	private Button mAvatarTabRecent, mAvatarTabAvatars;
	/**
	 * Holds the current local avatar choice. setAndUploadAvatar uploads this file and keeps it as
	 * the old file to restore when an upload fails.
	 */
	private File mAvatarImageFile;
	/**
	 * Holds the server avatar the user picked. When it is non-null, setAndUploadAvatar downloads
	 * it and uploads the download in place of mAvatarImageFile. Picking a local file clears it.
	 */
	private VSmartDefaultAvatar mAvatarImageFileURL;
	/**
	 * Reset to false each time an avatar dialog opens and set by the upload thread. The dismiss
	 * listener of showAvatarUpdateDialog1 reads it to decide whether to delete the preselected
	 * file.
	 */
	private boolean picUploaded;

	/**
	 * The context has to be an Activity, because it is cast at once. This form leaves mBooks null:
	 * setupMedalCount then fills no counts, and setupMedalList ends with an empty book list.
	 */
	public VibeVSmartProfileView(Context context, RelativeLayout view) {
		super(context);
		mContext = context;
		mActivity = (Activity) mContext;
		mVSmartProfileView = view;
		mVSmartProfile = new VibeVSmartProfile(mContext);
		mVSmartApi = new VSmartUsersAPI(mContext);
		mVSmartShorcutApi = new VSmartShortcutsAPI(mContext);
		mProfileQuickAction = new VibeDashboardQuickActionHandler(mActivity, this, mVSmartProfile);

		// Prepares the shared toast helper before any method here shows a toast.
		VibeGUIUtility.initToast(mContext);
	}

	/**
	 * Same as the first constructor, but also keeps the shelf books that the medal counts and
	 * medal lists are computed from.
	 */
	public VibeVSmartProfileView(Context context, RelativeLayout view, ArrayList<VibeShelfBook> books) {
		super(context);
		mContext = context;
		mActivity = (Activity) mContext;
		mVSmartProfileView = view;
		mBooks = books;
		mVSmartProfile = new VibeVSmartProfile(mContext);
		mVSmartApi = new VSmartUsersAPI(mContext);
		mVSmartShorcutApi = new VSmartShortcutsAPI(mContext);
		mProfileQuickAction = new VibeDashboardQuickActionHandler(mActivity, this, mVSmartProfile);

		VibeGUIUtility.initToast(mContext);
	}

	/**
	 * Re-runs only the text, medal and connection setup, leaving the picture untouched, and then
	 * reapplies the panel's visibility.
	 */
	public void refreshProfileInfo() {
		int width = 0;

		// Uses the screen width in portrait and the screen height in any other orientation. All
		// sizes in setupProfileView are fractions of this one number.
		final int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = VibeGUIUtility.getScreenWidth(mContext);

		} else {
			width = VibeGUIUtility.getScreenHeight(mContext);

		}

		setupProfileView(width);

		// Visibility depends on the stored profile flag. When hidden, only the header icon shows;
		// when visible, the full panel replaces the icon.
		if (!mVSmartProfile.isProfileVisible()) {
			hideProfile();

		} else {
			showProfile();
		}
	}

	/**
	 * Counterpart of refreshProfileInfo that re-runs only the picture setup before reapplying
	 * visibility.
	 */
	public void refreshProfilePic() {
		int width = 0;

		final int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = VibeGUIUtility.getScreenWidth(mContext);

		} else {
			width = VibeGUIUtility.getScreenHeight(mContext);

		}

		// Must run before hideProfile or showProfile on a fresh view, since both of them use
		// mProfilePicHeaderImage, which this call assigns.
		setupProfilePicView(width);

		if (!mVSmartProfile.isProfileVisible()) {
			hideProfile();

		} else {
			showProfile();
		}
	}

	/**
	 * Full setup of the panel. The handler also calls it through updateProfile after a successful
	 * profile edit.
	 */
	public void setupViews() {
		int width = 0;

		final int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = VibeGUIUtility.getScreenWidth(mContext);

		} else {
			width = VibeGUIUtility.getScreenHeight(mContext);

		}

		setupProfileView(width);
		// The picture setup comes second, and the visibility calls after it need the header image
		// that it finds.
		setupProfilePicView(width);

		if (!mVSmartProfile.isProfileVisible()) {
			hideProfile();

		} else {
			showProfile();
		}
	}

	/**
	 * Every size here is a fixed fraction of deviceWidth. For example, 800 gives icon 30, subject
	 * text 15, small margin 16, connection box 264, icon height 40, label text 12, label width 80
	 * and padding 32 pixels.
	 */
	private void setupProfileView(int deviceWidth) {
		int iconSize, subjectTextSize, marginSmall, layoutWidth, layoutPadding, iconHeight, connLabelTextSize, connLabelWidth;

		iconSize = (int) (deviceWidth * 0.0375); /** SET medal icon width and count text size */
		subjectTextSize = (int) (deviceWidth * 0.01875); /** SET subjects text size */
		marginSmall = (int) (deviceWidth * 0.02); /** SET layout top and left margin */
		layoutWidth = (int) (deviceWidth * 0.33); /** SET conn layout width */
		iconHeight = (int) (deviceWidth * 0.05); /** SET medal icon height */
		connLabelTextSize = (int) (deviceWidth * 0.015); /** SET conn label text size */
		connLabelWidth = (int) (deviceWidth * 0.1); /** SET conn label width */
		layoutPadding = (int) (deviceWidth * 0.04); /** SET box layout padding */

		/**
		 * Profile Box
		 */
		RelativeLayout.LayoutParams lpProfileLayout = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Centres the profile box in its RelativeLayout parent, with equal padding on all four
		// sides.
		lpProfileLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

		LinearLayout viewLayout = (LinearLayout) mVSmartProfileView.findViewById(R.id.dashboard_profile_box_parent);
		viewLayout.setLayoutParams(lpProfileLayout);
		viewLayout.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);

		LinearLayout.LayoutParams lpProfileTextView = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lpProfileTextView.setMargins(marginSmall, 0, 0, 0);

		TextView txtName = (TextView) mVSmartProfileView.findViewById(R.id.dashboard_profile_name);
		txtName.setLayoutParams(lpProfileTextView);
		txtName.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		// Shows the full name when present. Otherwise it shows the user name when that is
		// non-empty, and otherwise the literal "No Name".
		if (mVSmartProfile.getName() != null) {
			txtName.setText(mVSmartProfile.getName());

		} else if (mVSmartProfile.getUName().length() > 0) {
			txtName.setText(mVSmartProfile.getUName());

		} else {
			txtName.setText("No Name");

		}

		TextView txtSubject = (TextView) mVSmartProfileView.findViewById(R.id.dashboard_profile_subjects);
		txtSubject.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		txtSubject.setLayoutParams(lpProfileTextView);
		txtSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, subjectTextSize);
		if (mVSmartProfile.getSubjects() != null) {
			txtSubject.setText(mVSmartProfile.getSubjects());

		} else {
			txtSubject.setText("No subjects");

		}
		// The subject text is filled and styled but then set to GONE, so it takes no room in the
		// box.
		txtSubject.setVisibility(View.GONE);

		TextView txtPosition = (TextView) mVSmartProfileView.findViewById(R.id.dashboard_profile_position);
		txtPosition.setLayoutParams(lpProfileTextView);
		txtPosition.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		// Title-cases the stored position. When the position is null the line is hidden rather
		// than left empty.
		if (mVSmartProfile.getPosition() != null) {
			txtPosition.setText(VibeFileUtility.toTitleCase(mVSmartProfile.getPosition()));

		} else {
			txtPosition.setVisibility(View.GONE);

		}

		TextView txtProfileLink = (TextView) mVSmartProfileView.findViewById(R.id.dashboard_profile_link);
		txtProfileLink.setLayoutParams(lpProfileTextView);
		txtProfileLink.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		if (mVSmartProfile.getEmail() != null) {
			txtProfileLink.setText(mVSmartProfile.getEmail());

		} else {
			txtProfileLink.setVisibility(View.GONE);

		}

		/**
		 * Medal Box
		 */
		LinearLayout mLayoutMedal = (LinearLayout) mVSmartProfileView.findViewById(R.id.dashboard_medals_parent);
		// Reads the position from a freshly loaded profile object rather than mVSmartProfile. Only
		// a position other than "teacher", compared without regard to case, gets the medal box.
		VibeVSmartProfile currentProfile = new VibeVSmartProfile(mContext);

		if (!currentProfile.getPosition().equalsIgnoreCase("teacher")) { // FOR STUDENT

			mLayoutMedal.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams lpMedal = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lpMedal.setMargins(marginSmall, marginSmall, 0, 0);
			mLayoutMedal.setLayoutParams(lpMedal);

			ImageView mPlatinum = (ImageView) mVSmartProfileView.findViewById(R.id.imgPlatinum);
			ImageView mGold = (ImageView) mVSmartProfileView.findViewById(R.id.imgGold);
			ImageView mSliver = (ImageView) mVSmartProfileView.findViewById(R.id.imgSilver);
			ImageView mBronze = (ImageView) mVSmartProfileView.findViewById(R.id.imgBronze);

			// Each medal icon routes its tap through onClick to showMedalListDialog with that
			// icon's id.
			mPlatinum.setOnClickListener(this);
			mGold.setOnClickListener(this);
			mSliver.setOnClickListener(this);
			mBronze.setOnClickListener(this);

			VibeMedalAnimation.animateNow(mPlatinum, R.anim.animation_platinum);
			VibeMedalAnimation.animateNow(mGold, R.anim.animation_gold);
			VibeMedalAnimation.animateNow(mSliver, R.anim.animation_silver);
			VibeMedalAnimation.animateNow(mBronze, R.anim.animation_bronze);

			// One LayoutParams instance is shared by the four icons, giving each iconSize by
			// iconHeight, which is 30 by 40 at 800 pixels.
			LinearLayout.LayoutParams lpImgPlatinum = new LinearLayout.LayoutParams(iconSize, iconHeight);

			mPlatinum.setLayoutParams(lpImgPlatinum);
			mGold.setLayoutParams(lpImgPlatinum);
			mSliver.setLayoutParams(lpImgPlatinum);
			mBronze.setLayoutParams(lpImgPlatinum);

			VibeMedalAnimation.animateNow(mPlatinum, R.anim.animation_platinum);
			VibeMedalAnimation.animateNow(mGold, R.anim.animation_gold);
			VibeMedalAnimation.animateNow(mSliver, R.anim.animation_silver);
			VibeMedalAnimation.animateNow(mBronze, R.anim.animation_bronze);

			TextView tPlatinum = (TextView) mVSmartProfileView.findViewById(R.id.txtNumberofPlatinum);
			// The medal count text uses iconSize as its pixel size, so the numbers scale with the
			// icons beside them.
			tPlatinum.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
			TextView tGold = (TextView) mVSmartProfileView.findViewById(R.id.txtNumberofGold);
			tGold.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
			TextView tSi = (TextView) mVSmartProfileView.findViewById(R.id.txtNumberofSilver);
			tSi.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
			TextView tBronze = (TextView) mVSmartProfileView.findViewById(R.id.txtNumberofBronze);
			tBronze.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
			// Counts are filled first, and then the per-book medal list is built. A medal tap
			// later reads that list, which exists because both steps run in this same branch that
			// registers the taps.
			setupMedalCount(tPlatinum, tGold, tSi, tBronze);
			setupMedalList();

		}

		/**
		 * Connection Box
		 */
		LinearLayout mLayoutConn = (LinearLayout) mVSmartProfileView.findViewById(R.id.dashboard_conn_parent);
		LinearLayout.LayoutParams lpConn = new LinearLayout.LayoutParams(layoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpConn.setMargins(marginSmall, marginSmall, 0, 0);
		mLayoutConn.setLayoutParams(lpConn);

		TextView mNumStudents = (TextView) mVSmartProfileView.findViewById(R.id.dashboard_conn_student);
		mNumStudents.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
		// Concatenating with an empty string turns the numeric connection count into text.
		mNumStudents.setText(mVSmartProfile.getStudentConns() + "");

		TextView mNumTeacher = (TextView) mVSmartProfileView.findViewById(R.id.dashboard_conn_teacher);
		mNumTeacher.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
		mNumTeacher.setText(mVSmartProfile.getTeacherConns() + "");

		/**
		 * Connection Lable Box
		 */
		LinearLayout.LayoutParams lpConnIcon = new LinearLayout.LayoutParams(connLabelWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

		TextView mStudentLable = (TextView) mVSmartProfileView.findViewById(R.id.dashboard_conn_student_tv);
		mStudentLable.setLayoutParams(lpConnIcon);
		mStudentLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, connLabelTextSize);

		TextView mTeacherLable = (TextView) mVSmartProfileView.findViewById(R.id.dashboard_conn_teacher_tv);
		mTeacherLable.setLayoutParams(lpConnIcon);
		mTeacherLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, connLabelTextSize);

		TextView editButton = (TextView) mVSmartProfileView.findViewById(R.id.edit_link);
		// The edit link opens showEditProfileDialog through onClick. That dialog reads
		// mUserProfile, so a profile has to have been fetched by showFullProfile or
		// showEditProfile first.
		editButton.setOnClickListener(this);
	}

	/**
	 * Tallies medals over every exercise of every book in mBooks, keeping running totals across
	 * books rather than per book.
	 */
	private void setupMedalCount(TextView tPlatinum, TextView tGold, TextView tSilver, TextView tBronze) {

		int platinum = 0;
		int gold = 0;
		int sliver = 0;
		int bronze = 0;

		if (mBooks != null) {
			for (VibeShelfBook book : mBooks) {

				// Books with no exercises are skipped, so the database is opened only for books
				// that have some.
				if (book.getTotalExercises() > 0) {

					Log.d("TEST", "+++ Book: " + book.getTitle());
					// The reader database is opened before the exercise query for each book and
					// closed once that book's exercises are counted.
					VibeReaderDB.openDatabase();

					for (VibeExercise ex : VibeExerciseDB.getExercisesByFile(mContext, book)) {

						// Maps a score ratio onto a 50 to 100 scale: 24 of 25 gives 24*50/25+50 =
						// 98 (platinum), 23 gives 96 (gold), 20 gives 90 (silver), 18 gives 86
						// (bronze), and 17 gives 84 (no medal). The 50.0F makes the arithmetic
						// float, so a zero item count does not throw.
						float mMedalValue = ex.getScore() * 50.0F / ex.getTotalItem() + 50.0F;
						Log.d("TEST", "--- exer: " + ex.getScore() + "/" + ex.getTotalItem() + " = " + mMedalValue);

						// The bands are checked from the top down, so each exercise lands in only
						// the highest band it reaches. The cut-offs are 98, 95, 90 and 85.
						if (mMedalValue >= 98.0F) {
							platinum++;

						} else if (mMedalValue >= 95.0F) {
							gold++;

						} else if (mMedalValue >= 90.0F) {
							sliver++;

						} else if (mMedalValue >= 85.0F) {
							bronze++;

						}
					}

					VibeReaderDB.closeDatabase();
					// The labels are rewritten after each book that has exercises, so they end up
					// showing the totals after the last such book. With no such book they keep the
					// layout's own text.
					tPlatinum.setText(platinum + "");
					tGold.setText(gold + "");
					tSilver.setText(sliver + "");
					tBronze.setText(bronze + "");
				}
			}
		}
	}

	/**
	 * Builds mExerBooks for the medal dialogs using the same medal value and cut-offs as
	 * setupMedalCount, but it records a medal object per exercise instead of counting.
	 */
	private void setupMedalList() {
		try {
			// Assigned before the loop, so if mBooks is null the caught exception leaves an empty
			// list. The medal dialog then shows its no-items message.
			mExerBooks = new ArrayList<VibeExerBook>();

			for (VibeShelfBook book : mBooks) {
				ArrayList<VibeMedal> medals = new ArrayList<VibeMedal>();
				VibeReaderDB.openDatabase();

				for (VibeExercise ex : VibeExerciseDB.getExercisesByFile(mContext, book)) {
					MedalType medalType = MedalType.NONE;

					if (book != null) {

						float mMedalValue = ex.getScore() * 50.0F / ex.getTotalItem() + 50.0F;

						if (mMedalValue >= 98.0F) {
							Log.d("TEST", "+++ Book: " + book.getTitle() + " - PLATINUM");
							medalType = MedalType.PLATINUM;

						} else if (mMedalValue >= 95.0F) {
							Log.d("TEST", "+++ Book: " + book.getTitle() + " - GOLD");
							medalType = MedalType.GOLD;

						} else if (mMedalValue >= 90.0F) {
							Log.d("TEST", "+++ Book: " + book.getTitle() + " - SILVER");
							medalType = MedalType.SILVER;

						} else if (mMedalValue >= 85.0F) {
							Log.d("TEST", "+++ Book: " + book.getTitle() + " - BRONZE");
							medalType = MedalType.BRONZE;

						}
					}
					// Every exercise becomes a medal, including those with type NONE. Filtering by
					// type happens later in showMedalListDialog.
					VibeMedal mMedal = new VibeMedal(medalType, book.getTitle(), ex);
					medals.add(mMedal);
				}

				mExerBooks.add(new VibeExerBook(book, medals));

			}
			VibeReaderDB.closeDatabase();

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("TEST", "[SETUPMEDALIST] ==>" + e.getMessage());

		}
	}

	/**
	 * Takes the id of the tapped medal icon rather than a medal type. The switch maps that id to a
	 * type, and an id outside the four leaves NONE.
	 */
	private void showMedalListDialog(int medalType) {
		MedalType type = MedalType.NONE;

		switch (medalType) {
			case R.id.imgPlatinum :
				type = MedalType.PLATINUM;
				break;

			case R.id.imgGold :
				type = MedalType.GOLD;
				break;

			case R.id.imgSilver :
				type = MedalType.SILVER;
				break;

			case R.id.imgBronze :
				type = MedalType.BRONZE;
				break;

		}

		final VibeDialog medalDialog = new VibeDialog(mContext);
		// The title is the type's string form followed by " MEDALS".
		medalDialog.setTitleText(type + " MEDALS");

		ArrayList<VibeExerBook> mTempExerBooks = new ArrayList<VibeExerBook>();

		// Copies each book that has at least one medal of the chosen type into a temporary list,
		// keeping only the matching medals. mExerBooks itself stays unchanged.
		for (VibeExerBook exerBook : mExerBooks) {
			if (exerBook.getMedals().size() > 0) {
				ArrayList<VibeMedal> mTempMedals = new ArrayList<VibeMedal>();

				for (VibeMedal medal : exerBook.getMedals()) {
					if (medal.getType() == type) {
						mTempMedals.add(medal);
					}
				}

				if (mTempMedals.size() > 0) {
					mTempExerBooks.add(new VibeExerBook(exerBook.getShelfBook(), mTempMedals));
				}
			}
		}

		LayoutInflater mInflater = mActivity.getLayoutInflater();
		View layout = mInflater.inflate(R.layout.medal_list, null);

		ListView mMedalListView = (ListView) layout.findViewById(R.id.medal_listview);
		mMedalListView.setAdapter(new VibeMedalCountAdapter(mContext, mTempExerBooks));

		Log.d("TEST", "=== listview count: " + mMedalListView.getCount());

		// An empty filtered list gets a text message in place of the list layout, so the dialog
		// never shows an empty list body.
		if (mMedalListView.getCount() <= 0) {
			medalDialog.setMessageText("No items to display");

		} else {
			medalDialog.setBody(layout);

		}

		// The close listener acts only on the neutral button's id, which is the only button this
		// dialog sets.
		OnClickListener closeListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.dialog_btn_neutral :
						medalDialog.dismiss();
						break;

				}
			}
		};

		medalDialog.setNeutralBtn(mContext.getString(R.string.button_close), closeListener);
		medalDialog.show();

	}

	/**
	 * Looks up the dashboard picture and the header icon, then loads the stored picture into both.
	 * A picture tap opens one quick-action menu and a header tap opens another.
	 */
	private void setupProfilePicView(int deviceWidth) {
		// A fresh ProfilePicButton replaces the previous one, and its picture view is the one
		// setDisplayPicture will update later.
		mProfilePicButton = new ProfilePicButton();
		mProfilePicButton.mBtnDisplayPicture = (ImageView) mVSmartProfileView.findViewById(R.id.dashboard_profile_pic);
		mProfilePicButton.mBtnDisplayPicture.setOnTouchListener(mProfilePicButton);

		int picSize = (int) (deviceWidth * 0.25);
		// The square size is a quarter of deviceWidth, for example 200 pixels at 800.
		RelativeLayout.LayoutParams lpProfilePic = new RelativeLayout.LayoutParams(picSize, picSize);
		lpProfilePic.addRule(RelativeLayout.CENTER_VERTICAL);

		// The header icon is looked up in the activity, because it lives outside the host layout.
		mProfilePicHeaderImage = (ImageView) mActivity.findViewById(R.id.dashboard_header_profile_icon);

		// A null or empty path falls straight to the bundled default picture. A path whose file
		// cannot be loaded still shows that default through Picasso's error image.
		if (mVSmartProfile.getProfilePic() != null && !mVSmartProfile.getProfilePic().isEmpty()) {
			// Both loads use the same rounded transformation, so the panel picture and the header
			// icon look the same.
			Picasso.with(mContext).load(new File(mVSmartProfile.getProfilePic())).error(R.drawable.profile_pic)
					.transform(new RoundedTransformation(mContext, 80, 15, R.color.grey_dark)).into(mProfilePicButton.mBtnDisplayPicture);

			Picasso.with(mContext).load(new File(mVSmartProfile.getProfilePic())).error(R.drawable.profile_pic)
					.transform(new RoundedTransformation(mContext, 80, 15, R.color.grey_dark)).into(mProfilePicHeaderImage);

		} else {
			mProfilePicHeaderImage.setImageResource(R.drawable.profile_pic);
			mProfilePicButton.mBtnDisplayPicture.setImageResource(R.drawable.profile_pic);

		}

		/**
		 * Header Profile Image
		 */
		mProfilePicHeaderImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mProfileQuickAction.mProfileHeaderQuickAction.show(view);
			}
		});
	}

	/**
	 * ProfilePicButton
	 */
	private class ProfilePicButton implements OnTouchListener {
		ImageView mBtnDisplayPicture;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// An OnTouchListener is called for every touch event, so the menu's show is requested
			// on down, move and up alike, not only on a tap.
			mProfileQuickAction.mViewQuickAction.show(view);
			// Returning false leaves the event unconsumed, so the view's own touch handling still
			// runs.
			return false;
		}
	}

	/**
	 * True when the header icon is on screen, which after hideProfile means the panel is
	 * collapsed. isShown also needs every ancestor to be visible.
	 */
	public boolean isShowing() {
		return (mProfilePicHeaderImage.isShown());
	}

	/**
	 * Hides both the panel and the header icon, unlike hideProfile, which leaves the icon showing.
	 */
	public void hideProfileOffline() {
		getProfileLayout().setVisibility(View.GONE);

		mProfilePicHeaderImage.setVisibility(View.GONE);
	}

	public void hideProfile() {
		getProfileLayout().setVisibility(View.GONE);

		mProfilePicHeaderImage.setVisibility(View.VISIBLE);
	}

	public void showProfile() {
		getProfileLayout().setVisibility(View.VISIBLE);

		mProfilePicHeaderImage.setVisibility(View.GONE);
	}

	/**
	 * Fetches the user's full profile off the UI thread and hands it to showFullProfileDialog
	 * through the handler. A failed fetch or no connection shows a toast and still opens the
	 * dialog with an empty profile.
	 */
	public void showFullProfile() {
		VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.status_loading));

		new Thread() {
			public void run() {
				if (VibeConnectionUtility.isOnline(mContext)) {
					// The stored user id is parsed to an int and sent together with the stored
					// position.
					mUserProfile = mVSmartShorcutApi.getUserProfile(Integer.parseInt(mVSmartProfile.getUserID()), mVSmartProfile
							.getPosition());

					// mUserProfile is assigned before the message is sent, so the handler never
					// sees the value from before the fetch.
					if (mUserProfile != null) {
						mHandler.sendEmptyMessage(MSG_SHOW_FULL_PROFILE);

					} else {
						TOAST_MSG = mVSmartShorcutApi.getErrorMessage();
						mHandler.sendEmptyMessage(MSG_SHOW_TOAST);

						// The fallback profile has an empty Profile and six "0" statistics, so the
						// dialog's statistics fields get "0" text.
						mUserProfile = new VSmartUserProfile();
						mUserProfile.setProfile(new Profile());
						mUserProfile.setStatistics(new Statistics("0", "0", "0", "0", "0", "0"));

						mHandler.sendEmptyMessage(MSG_SHOW_FULL_PROFILE);

					}

				} else {
					TOAST_MSG = mContext.getResources().getString(R.string.error_no_connection_title);
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);

					mUserProfile = new VSmartUserProfile();
					mUserProfile.setProfile(new Profile());
					mUserProfile.setStatistics(new Statistics("0", "0", "0", "0", "0", "0"));

					mHandler.sendEmptyMessage(MSG_SHOW_FULL_PROFILE);

				}

				// The loading dialog is dismissed after the messages are queued, from the worker
				// thread.
				VibeGUIUtility.hideProgressDialog(mContext);

			}
		}.start();
	}

	/**
	 * Builds the tabbed full-profile dialog from mUserProfile on the handler thread. Any exception
	 * while filling it is logged and no dialog appears.
	 */
	private void showFullProfileDialog() {
		try {
			int width = 0;

			int padding = 0;

			// Starts from the screen height and switches to the width only in portrait, which is
			// the same choice refreshProfileInfo makes.
			width = VibeGUIUtility.getScreenHeight(mContext);

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				width = VibeGUIUtility.getScreenWidth(mContext);

			}

			final Dialog mFullProfileDialog = new Dialog(mContext);

			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mFullProfileLayout = li.inflate(R.layout.vsmart_full_profile_dialog, null);

			LinearLayout mFullProfileRoot = (LinearLayout) mFullProfileLayout.findViewById(R.id.full_profile_root);
			// The dialog is three quarters of the chosen dimension, for example 600 pixels at 800.
			// The scroll body below is a square of that size.
			int regWidth = (int) (width * 0.75);
			LinearLayout.LayoutParams llRoot = new LinearLayout.LayoutParams(regWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			llRoot.gravity = Gravity.CENTER_HORIZONTAL;
			mFullProfileRoot.setLayoutParams(llRoot);
			// One density-independent pixel of padding, converted to pixels for this screen.
			padding = VibeGUIUtility.getPXfromDP(mContext, 1);
			mFullProfileRoot.setPadding(padding, padding, padding, padding);

			ScrollView llBody = (ScrollView) mFullProfileLayout.findViewById(R.id.full_profile_body);
			llBody.setLayoutParams(new LinearLayout.LayoutParams(regWidth, regWidth));

			TextView txtTitle = (TextView) mFullProfileLayout.findViewById(R.id.full_profile_title);
			txtTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));

			ImageView imgProfile = (ImageView) mFullProfileLayout.findViewById(R.id.dialog_profile_img);

			// The stored picture is loaded into the dialog and, again, into the header icon.
			// Without a stored path, only the dialog falls back to the default image.
			if (mVSmartProfile.getProfilePic() != null && !mVSmartProfile.getProfilePic().isEmpty()) {
				Picasso.with(mContext).load(new File(mVSmartProfile.getProfilePic())).error(R.drawable.profile_pic)
						.transform(new RoundedTransformation(mContext, 80, 15, R.color.grey_dark)).into(imgProfile);

				Picasso.with(mContext).load(new File(mVSmartProfile.getProfilePic())).error(R.drawable.profile_pic)
						.transform(new RoundedTransformation(mContext, 80, 15, R.color.grey_dark)).into(mProfilePicHeaderImage);

			} else {
				imgProfile.setImageResource(R.drawable.profile_pic);

			}

			TextView txtName = (TextView) mFullProfileLayout.findViewById(R.id.dialog_profile_name);
			txtName.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtName.setText(mUserProfile.getProfile().getFullName());

			TextView txtNickName = (TextView) mFullProfileLayout.findViewById(R.id.dialog_profile_nick_name);
			txtNickName.setTypeface(VibeFont.getBoldTypeFace(mContext));
			txtNickName.setText(mUserProfile.getProfile().getNickname());

			mProfileButtonBasic = (Button) mFullProfileLayout.findViewById(R.id.tab_btn_basic);
			mProfileButtonOthers = (Button) mFullProfileLayout.findViewById(R.id.tab_btn_others);
			mProfileButtonSchools = (Button) mFullProfileLayout.findViewById(R.id.tab_btn_school);
			mProfileButtonStats = (Button) mFullProfileLayout.findViewById(R.id.tab_btn_stats);

			// The four tab buttons share onClick, where each one resets the tabs and reveals its
			// own content.
			mProfileButtonBasic.setOnClickListener(this);
			mProfileButtonOthers.setOnClickListener(this);
			mProfileButtonSchools.setOnClickListener(this);
			mProfileButtonStats.setOnClickListener(this);

			mProfileButtonBasic.setTypeface(VibeFont.getNormalTypeFace(mContext));
			mProfileButtonOthers.setTypeface(VibeFont.getNormalTypeFace(mContext));
			mProfileButtonSchools.setTypeface(VibeFont.getNormalTypeFace(mContext));
			mProfileButtonStats.setTypeface(VibeFont.getNormalTypeFace(mContext));

			mProfileViewBasic = (LinearLayout) mFullProfileLayout.findViewById(R.id.tab_content_profile_basic);
			mProfileViewOthers = (LinearLayout) mFullProfileLayout.findViewById(R.id.tab_content_profile_others);
			mProfileViewSchools = (LinearLayout) mFullProfileLayout.findViewById(R.id.tab_content_profile_schools);
			mProfileViewStats = (LinearLayout) mFullProfileLayout.findViewById(R.id.tab_content_profile_statistics);

			/**
			 * Labels
			 */
			TextView txtGrSecLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_gr_sec_lbl);
			TextView txtContactLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_contact_lbl);
			TextView txtBdayLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_birthday_lbl);
			TextView txtBplaceLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_birthplace_lbl);
			TextView txtAddLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_address_lbl);
			TextView txtFbLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_social_lbl);
			txtGrSecLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtContactLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtBdayLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtBplaceLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtAddLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtFbLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));

			/**
			 * TextViews
			 */
			TextView txtContactPersonName = (TextView) mFullProfileLayout.findViewById(R.id.profile_contact_person_name);
			txtContactPersonName.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtContactPersonName.setText(mUserProfile.getProfile().getContact_person());
			TextView txtContactPersonNumber = (TextView) mFullProfileLayout.findViewById(R.id.profile_contact_person_number);
			txtContactPersonNumber.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtContactPersonNumber.setText(mUserProfile.getProfile().getContact());
			TextView txtBday = (TextView) mFullProfileLayout.findViewById(R.id.profile_birthday);
			txtBday.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtBday.setText(mUserProfile.getProfile().getBirth_date());
			TextView txtBplace = (TextView) mFullProfileLayout.findViewById(R.id.profile_birthplace);
			txtBplace.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtBplace.setText(mUserProfile.getProfile().getBirth_place());
			TextView txtAdd = (TextView) mFullProfileLayout.findViewById(R.id.profile_address);
			txtAdd.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtAdd.setText(mUserProfile.getProfile().getAddress());

			Button btnFacebook = (Button) mFullProfileLayout.findViewById(R.id.profile_facebook);
			// A social button gets its icon and click handling only when the matching handle is
			// non-empty, so an empty handle leaves it inactive.
			if (mUserProfile.getProfile().getFacebook().length() > 0) {
				btnFacebook.setBackgroundResource(R.drawable.btn_facebook);
				btnFacebook.setOnClickListener(this);
			}

			Button btnTwitter = (Button) mFullProfileLayout.findViewById(R.id.profile_twitter);
			if (mUserProfile.getProfile().getTwitter().length() > 0) {
				btnTwitter.setBackgroundResource(R.drawable.btn_twitter);
				btnTwitter.setOnClickListener(this);
			}

			Button btnInstagram = (Button) mFullProfileLayout.findViewById(R.id.profile_instagram);
			if (mUserProfile.getProfile().getInstagram().length() > 0) {
				btnInstagram.setBackgroundResource(R.drawable.btn_instagram);
				btnInstagram.setOnClickListener(this);
			}

			TextView txtNatLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_nat_lbl);
			txtNatLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
			TextView txtNat = (TextView) mFullProfileLayout.findViewById(R.id.profile_nat);
			txtNat.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtNat.setText(mUserProfile.getProfile().getNationality());

			TextView txtSpokenLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_spoken_lang_lbl);
			txtSpokenLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
			TextView txtSpoken = (TextView) mFullProfileLayout.findViewById(R.id.profile_spoken_lang);
			txtSpoken.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtSpoken.setText(mUserProfile.getProfile().getSpoken_language());

			TextView txtHobbiesLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_hobbies_lbl);
			txtHobbiesLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
			TextView txtHobbies = (TextView) mFullProfileLayout.findViewById(R.id.profile_hobbies);
			txtHobbies.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtHobbies.setText(mUserProfile.getProfile().getHobbies());

			TextView txtSportsLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_sports_lbl);
			txtSportsLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
			TextView txtSports = (TextView) mFullProfileLayout.findViewById(R.id.profile_sports);
			txtSports.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtSports.setText(mUserProfile.getProfile().getSports());

			TextView txtAboutLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_about_me_lbl);
			txtAboutLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
			TextView txtAbout = (TextView) mFullProfileLayout.findViewById(R.id.profile_about_me);
			txtAbout.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtAbout.setText(mUserProfile.getProfile().getAbout_me());

			TextView txtPS_NameLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_ps_name_lbl);
			txtPS_NameLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
			TextView txtPS_Name = (TextView) mFullProfileLayout.findViewById(R.id.profile_ps_name);
			txtPS_Name.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtPS_Name.setText(mUserProfile.getProfile().getPre_school_name());

			TextView txtPS_YearLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_ps_year_lbl);
			txtPS_YearLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
			TextView txtPS_Year = (TextView) mFullProfileLayout.findViewById(R.id.profile_ps_year);
			txtPS_Year.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtPS_Year.setText(mUserProfile.getProfile().getPre_school_year());

			TextView txtPS_AddressLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_ps_address_lbl);
			txtPS_AddressLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
			TextView txtPS_Address = (TextView) mFullProfileLayout.findViewById(R.id.profile_ps_address);
			txtPS_Address.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtPS_Address.setText(mUserProfile.getProfile().getPre_school_address());

			TextView txtES_NameLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_es_name_lbl);
			txtES_NameLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
			TextView txtES_Name = (TextView) mFullProfileLayout.findViewById(R.id.profile_es_name);
			txtES_Name.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtES_Name.setText(mUserProfile.getProfile().getElem_school_name());

			TextView txtES_YearLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_es_year_lbl);
			txtES_YearLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
			TextView txtES_Year = (TextView) mFullProfileLayout.findViewById(R.id.profile_es_year);
			txtES_Year.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtES_Year.setText(mUserProfile.getProfile().getElem_school_year());

			TextView txtES_AddressLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_es_address_lbl);
			txtES_AddressLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
			TextView txtES_Address = (TextView) mFullProfileLayout.findViewById(R.id.profile_es_address);
			txtES_Address.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtES_Address.setText(mUserProfile.getProfile().getElem_school_address());

			TextView txtHS_NameLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_hs_name_lbl);
			txtHS_NameLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
			TextView txtHS_Name = (TextView) mFullProfileLayout.findViewById(R.id.profile_hs_name);
			txtHS_Name.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtHS_Name.setText(mUserProfile.getProfile().getHigh_school_name());

			TextView txtHS_YearLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_hs_year_lbl);
			txtHS_YearLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
			TextView txtHS_Year = (TextView) mFullProfileLayout.findViewById(R.id.profile_hs_year);
			txtHS_Year.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtHS_Year.setText(mUserProfile.getProfile().getHigh_school_year());

			TextView txtHS_AddressLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_hs_address_lbl);
			txtHS_AddressLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
			TextView txtHS_Address = (TextView) mFullProfileLayout.findViewById(R.id.profile_hs_address);
			txtHS_Address.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtHS_Address.setText(mUserProfile.getProfile().getHigh_school_address());

			mProfileCompProgress = (ProgressWheel) mFullProfileLayout.findViewById(R.id.profile_comp_progress);
			// Builds the animation thread now, without starting it. The stats tab later calls
			// animateProgress, which builds a fresh thread and starts that one.
			initProgress();

			mProfileCompPercentView = (TextView) mFullProfileLayout.findViewById(R.id.profile_comp_percent);
			mProfileCompPercentView.setTypeface(VibeFont.getNormalTypeFace(mContext));

			// Shows the server's percentage text at first. The animation then overwrites it with
			// counted-up whole percents through MSG_UPDATE_COMP_PERCENTAGE.
			mProfileCompPercentView.setText(mUserProfile.getProfile().getInfo_percentage());

			TextView txtSocialProgTitle = (TextView) mFullProfileLayout.findViewById(R.id.profile_comp_title);
			txtSocialProgTitle.setTypeface(VibeFont.getNormalTypeFace(mContext));

			TextView txtSocialActTitle = (TextView) mFullProfileLayout.findViewById(R.id.profile_social_act_title);
			txtSocialActTitle.setTypeface(VibeFont.getNormalTypeFace(mContext));

			TextView txtPostedTopicsLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_posted_topics_label);
			txtPostedTopicsLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));

			TextView txtPostedTopicsNum = (TextView) mFullProfileLayout.findViewById(R.id.profile_posted_topics_count);
			txtPostedTopicsNum.setTypeface(VibeFont.getNormalTypeFace(mContext));
			// The statistics getters return strings, which the fallback profile fills with "0".
			txtPostedTopicsNum.setText(mUserProfile.getStatistics().getCountPosted());

			TextView txtRepliedTopicsLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_replied_topics_label);
			txtRepliedTopicsLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));

			TextView txtRepliedTopicsNum = (TextView) mFullProfileLayout.findViewById(R.id.profile_replied_topics_count);
			txtRepliedTopicsNum.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtRepliedTopicsNum.setText(mUserProfile.getStatistics().getCountReplied());

			TextView txtLikedByMeLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_liked_by_me_label);
			txtLikedByMeLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));

			TextView txtLikedByMeNum = (TextView) mFullProfileLayout.findViewById(R.id.profile_liked_by_me_count);
			txtLikedByMeNum.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtLikedByMeNum.setText(mUserProfile.getStatistics().getCountLiked());

			TextView txtReceivedLikesLabel = (TextView) mFullProfileLayout.findViewById(R.id.profile_received_likes_label);
			txtReceivedLikesLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));

			TextView txtReceivedLikesNum = (TextView) mFullProfileLayout.findViewById(R.id.profile_received_likes_count);
			txtReceivedLikesNum.setTypeface(VibeFont.getNormalTypeFace(mContext));
			txtReceivedLikesNum.setText(mUserProfile.getStatistics().getCountReceivedLikes());

			// Teachers get grade and section from their first advisory class, when they have any,
			// and the schools tab is hidden. Everyone else gets the grade and section of their own
			// section, and the schools tab is visible.
			if (mVSmartProfile.getPosition().equalsIgnoreCase("teacher")) {
				if (mUserProfile.getAdvisoryClasses() != null && mUserProfile.getAdvisoryClasses().size() > 0) {
					TextView txtGrSec = (TextView) mFullProfileLayout.findViewById(R.id.profile_gr_sec);
					txtGrSec.setTypeface(VibeFont.getNormalTypeFace(mContext));
					txtGrSec.setText(mUserProfile.getAdvisoryClasses().get(0).getGrade() + " - "
							+ mUserProfile.getAdvisoryClasses().get(0).getSection());

				}

				mProfileButtonSchools.setVisibility(View.GONE);

			} else {
				if (mUserProfile.getSection() != null) {
					TextView txtGrSec = (TextView) mFullProfileLayout.findViewById(R.id.profile_gr_sec);
					txtGrSec.setTypeface(VibeFont.getNormalTypeFace(mContext));
					txtGrSec.setText(mUserProfile.getSection().getGrade() + " - "
							+ mUserProfile.getSection().getSection());

				}

				mProfileButtonSchools.setVisibility(View.VISIBLE);

			}

			Button btnOkay = (Button) mFullProfileLayout.findViewById(R.id.full_profile_btn);
			btnOkay.setTypeface(VibeFont.getBoldTypeFace(mContext));
			btnOkay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mFullProfileDialog.dismiss();

				}
			});

			// The no-title feature has to be requested before setContentView adds content to the
			// dialog window.
			mFullProfileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mFullProfileDialog.setContentView(mFullProfileLayout);
			// A transparent window background lets the inflated layout's own background and edges
			// show.
			mFullProfileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mFullProfileDialog.show();

		} catch (Exception e) {
			Log.d("TEST", "********** ERROR at showFullProfileDialog() **********");
			e.printStackTrace();

		}
	}

	/**
	 * Shared reset used before a full-profile tab is shown. It hides all four contents, restores
	 * every tab colour, and stops and zeroes the completion animation.
	 */
	private void resetProfileDialogState() {
		mProfileViewBasic.setVisibility(View.GONE);
		mProfileViewOthers.setVisibility(View.GONE);
		mProfileViewSchools.setVisibility(View.GONE);
		mProfileViewStats.setVisibility(View.GONE);

		mProfileButtonBasic.setBackgroundColor(mContext.getResources().getColor(R.color.header));
		mProfileButtonOthers.setBackgroundColor(mContext.getResources().getColor(R.color.header));
		mProfileButtonSchools.setBackgroundColor(mContext.getResources().getColor(R.color.header));
		mProfileButtonStats.setBackgroundColor(mContext.getResources().getColor(R.color.header));

		// Clearing the flag ends a running animation loop at its next check, so leaving the stats
		// tab stops the count-up.
		runProgThread = false;
		mProfileCompProgress.setProgress(0);
	}

	/**
	 * Edit-dialog counterpart of the reset above. It has three tabs and no animation.
	 */
	private void resetEditProfileDialogState() {
		mEditProfileViewBasic.setVisibility(View.GONE);
		mEditProfileViewOthers.setVisibility(View.GONE);
		mEditProfileViewSchools.setVisibility(View.GONE);

		mEditProfileButtonBasic.setBackgroundColor(mContext.getResources().getColor(R.color.header));
		mEditProfileButtonOthers.setBackgroundColor(mContext.getResources().getColor(R.color.header));
		mEditProfileButtonSchools.setBackgroundColor(mContext.getResources().getColor(R.color.header));

	}

	/**
	 * Turns the profile's percentage text into the degrees of a full circle and prepares a thread
	 * that sweeps the wheel up to that angle, one degree at a time.
	 */
	private void initProgress() {
		String info = mUserProfile.getProfile().getInfo_percentage();
		// A missing percentage counts as zero, so the thread's loop never runs.
		if (info == null) {
			info = "0";

		}

		// Percent becomes degrees: "75" gives 75/100*360 = 270. Text that is not a number throws
		// here.
		float prog = (Float.parseFloat(info) / 100) * 360;
		Log.d("TEST", ">>>>> prog: " + prog);
		// Cleared here so that the thread just built does not run until animateProgress sets the
		// flag after this call.
		runProgThread = false;

		mProfileCompProgThread = new Thread(new Runnable() {
			int progValue = 0;

			@Override
			public void run() {
				// Stops when the flag is cleared or when the angle reaches the target. With a
				// target of 270 the last step drawn is 270.
				while (runProgThread && progValue < prog) {
					progValue++;
					// Integer percent of the current angle: 270*100/360 = 75, and 100*100/360 =
					// 27, since the division drops the remainder.
					mProfileCompPercent = progValue * 100 / 360;

					// The percentage label is updated through the handler, while the wheel colour
					// and progress are set directly from this thread.
					mHandler.sendEmptyMessage(MSG_UPDATE_COMP_PERCENTAGE);

					// The colour depends on the angle: up to 144 degrees (40%) is red, up to 270
					// (75%) is blue, up to 356 is green, and above that the header colour.
					if (progValue <= 144) {
						mProfileCompProgress.setBarColor(mContext.getResources().getColor(R.color.profile_red));
						mProfileCompProgress.refreshView();

					} else if (progValue > 144 && progValue <= 270) {
						mProfileCompProgress.setBarColor(mContext.getResources().getColor(R.color.profile_blue));
						mProfileCompProgress.refreshView();

					} else if (progValue > 270 && progValue <= 356) {
						mProfileCompProgress.setBarColor(mContext.getResources().getColor(R.color.profile_green));
						mProfileCompProgress.refreshView();

					} else {
						mProfileCompProgress.setBarColor(mContext.getResources().getColor(R.color.header));
						mProfileCompProgress.refreshView();

					}

					mProfileCompProgress.setProgress(progValue);

					try {
						// A 15 ms pause per degree makes a full 360-degree sweep last about 5.4
						// seconds, and a 270-degree one about 4 seconds.
						Thread.sleep(15);

					} catch (InterruptedException e) {
						Log.d("TEST", "********** ERROR @ animateProgress() **********");
						e.printStackTrace();

					}
				}
			}
		});
	}

	/**
	 * Always starts a newly built thread, because the previous one cannot be restarted. The flag
	 * is set after initProgress, which clears it.
	 */
	private void animateProgress() {
		initProgress();

		runProgThread = true;
		mProfileCompProgress.setProgress(0);

		mProfileCompProgThread.start();

	}

	/**
	 * Shows a loading dialog and fetches the server's default avatars on a worker thread. The
	 * handler then opens showAvatarUpdateDialog with the stored value.
	 */
	public void showAvatarUpdateOptions(int value) {
		mValue = value;

		VibeGUIUtility.showProgressDialog(mContext, getResources().getString(R.string.status_loading));
		new Thread() {
			public void run() {
				if (VibeConnectionUtility.isOnline(mContext)) {
					VSmartUsersAPI uAPI = new VSmartUsersAPI(mContext);
					mDefAvatars = uAPI.getDefaultAvatars();

					mHandler.sendEmptyMessage(MSG_SHOW_UPDATE_AVATAR);

				} else {
					// When offline, the loading dialog is closed here, because no
					// MSG_SHOW_UPDATE_AVATAR will arrive to close it.
					VibeGUIUtility.hideProgressDialog(mContext);
					TOAST_MSG = mContext.getResources().getString(R.string.error_no_connection_title);
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
				}
			}
		}.start();
	}

	/**
	 * Opens the two-tab avatar dialog. One grid holds server avatars and the other holds local
	 * files in the profile picture directory, newest first. The dialog can also start the camera
	 * or gallery, or upload the current choice.
	 */
	public void showAvatarUpdateDialog(int value) {
		final VibeDialog updateDialog = new VibeDialog(mContext);
		updateDialog.setTitleText(mContext.getResources().getString(R.string.title_avatar_update));

		// Starts from the width and switches to the height in landscape, so it chooses the same
		// dimension as the profile panel.
		int width = VibeGUIUtility.getScreenWidth(mContext);
		final int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = VibeGUIUtility.getScreenHeight(mContext);

		}

		// The column count does not depend on width: width/(width*0.3) is about 3.33 and truncates
		// to 3.
		int numColumns = (int) (width / (width * 0.3));

		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = mInflater.inflate(R.layout.avatar_update_body, null);

		mAvatarTabRecent = (Button) layout.findViewById(R.id.tab_btn_recent);
		mAvatarTabRecent.setTypeface(VibeFont.getBoldTypeFace(mContext));
		mAvatarTabRecent.setOnClickListener(this);

		mAvatarTabAvatars = (Button) layout.findViewById(R.id.tab_btn_avatars);
		mAvatarTabAvatars.setTypeface(VibeFont.getBoldTypeFace(mContext));
		mAvatarTabAvatars.setOnClickListener(this);

		// All tabs are reset first, and then only the recent tab is highlighted with the
		// transparent colour.
		resetAvatarTabsBtn();
		mAvatarTabRecent.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));

		mAvatarGridURL = (GridView) layout.findViewById(R.id.avatar_photo_grid_url);
		mAvatarGridURL.setNumColumns(numColumns);

		// The grid always gets a list object, even when the server fetch returned none.
		if (mDefAvatars == null) {
			mDefAvatars = new ArrayList<VSmartDefaultAvatar>();

		}

		mAvatarAdapterURL = new VibeProfilePicsAdapterURL(mContext, mDefAvatars, new VibeLruCache(mContext, R.drawable.profile_pic));
		mAvatarGridURL.setAdapter(mAvatarAdapterURL);
		mAvatarGridURL.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				int count = 0;
				// Clears every selection flag and then marks the tapped one, so at most one server
				// avatar is selected.
				for (count = 0; count < mDefAvatars.size(); count++) {
					mDefAvatars.get(count).setSelected(false);

				}

				mDefAvatars.get(position).setSelected(true);
				// A server pick is kept in mAvatarImageFileURL and takes precedence at upload.
				// mAvatarImageFile keeps the local file, which upload treats as the old file.
				mAvatarImageFileURL = mDefAvatars.get(position);

				mAvatarAdapterURL.setImageFiles(mDefAvatars);
				mAvatarAdapterURL.notifyDataSetChanged();
				mAvatarGridURL.invalidate();

				Log.d("TEST", "position: " + position);
				Log.d("TEST", "Avatar Image URL Path: " + mAvatarImageFileURL);

			}
		});

		// listFiles returns null when the directory does not exist, so the profile picture
		// directory must exist before this dialog opens. A missing profile picture path becomes
		// an empty path, which matches no file.
		File[] list = (new File(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY)).listFiles();
		mAvatarImageFile = new File(mVSmartProfile.getProfilePic() != null ? mVSmartProfile.getProfilePic() : "");
		final ArrayList<VibeAvatarFile> avatarFiles = new ArrayList<VibeAvatarFile>();

		// Marks as selected the local file whose absolute path matches the current profile
		// picture, ignoring case, so the grid opens with that picture highlighted.
		for (File file : list) {
			boolean selected = false;

			if (file.getAbsolutePath().equalsIgnoreCase(mAvatarImageFile.getAbsolutePath())) {
				selected = true;

			}
			avatarFiles.add(new VibeAvatarFile(file, selected));
		}

		// Sorts newest first: with modification times 200 and 100, compare returns -1, so the 200
		// file comes first. Equal times compare as 0.
		Collections.sort(avatarFiles, new Comparator<VibeAvatarFile>() {
			@Override
			public int compare(VibeAvatarFile file1, VibeAvatarFile file2) {
				long time1 = file1.getFile().lastModified();
				long time2 = file2.getFile().lastModified();
				return time1 > time2 ? -1 : (time1 < time2 ? 1 : 0);
			}
		});

		mAvatarGrid = (GridView) layout.findViewById(R.id.avatar_photo_grid);
		mAvatarGrid.setNumColumns(numColumns);

		mAvatarAdapter = new VibeProfilePicsAdapter(mContext, avatarFiles, new VibeLruCache(mContext, R.drawable.profile_pic));
		mAvatarGrid.setAdapter(mAvatarAdapter);
		mAvatarGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				int count = 0;
				// Same single-selection rule as the server grid, applied to the local list.
				for (count = 0; count < avatarFiles.size(); count++) {
					avatarFiles.get(count).setSelected(false);

				}

				avatarFiles.get(position).setSelected(true);

				mAvatarAdapter.setImageFiles(avatarFiles);
				mAvatarAdapter.notifyDataSetChanged();
				mAvatarGrid.invalidate();

				mAvatarImageFile = avatarFiles.get(position).getFile();
				// Picking a local file clears the server pick, so the next upload sends this file
				// instead of a download.
				mAvatarImageFileURL = null;

				Log.d("TEST", "position: " + position);
				Log.d("TEST", "Avatar Path: " + mAvatarImageFile.getAbsolutePath());
				Log.d("TEST", "Avatar Name: " + mAvatarImageFile.getName());

			}
		});

		// An empty directory shows the layout's no-photos text in place of an empty grid.
		if (avatarFiles.size() <= 0) {
			TextView noPhotos = (TextView) layout.findViewById(R.id.avatar_photo_grid_tv);
			noPhotos.setVisibility(View.VISIBLE);
			noPhotos.setTypeface(VibeFont.getBoldTypeFace(mContext));
		}

		TextView mTextRecent = (TextView) layout.findViewById(R.id.avatar_recently_used);
		TextView mTextImageChoices = (TextView) layout.findViewById(R.id.avatar_choose_from);
		Button mButtonUpload = (Button) layout.findViewById(R.id.avatar_upload);
		Button mButtonCamera = (Button) layout.findViewById(R.id.avatar_camera);
		Button mButtonGallery = (Button) layout.findViewById(R.id.avatar_gallery);

		mTextRecent.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mTextImageChoices.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mButtonUpload.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mButtonCamera.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mButtonGallery.setTypeface(VibeFont.getNormalTypeFace(mContext));

		mButtonCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to the recent tab before leaving, so the dialog is on that tab if it is
				// reopened.
				showRecentAvatars();

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The capture goes to a new file in the reader cache named tmp_avatar_ plus the
				// current milliseconds. cropFromCamera and the crop chooser's cancel handler look
				// for that prefix before deleting.
				mImageCaptureUri = Uri.fromFile(new File(VibeConstants.VIBE_READER_CACHE_DIRECTORY, "tmp_avatar_"
						+ String.valueOf(System.currentTimeMillis()) + ".jpg"));

				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				try {
					intent.putExtra("return-data", true);
					// The result arrives at the activity under PICK_FROM_CAMERA. pickFromCamera is
					// the step that continues to cropping with mImageCaptureUri.
					mActivity.startActivityForResult(intent, VibeConstants.PICK_FROM_CAMERA);

				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					updateDialog.dismiss();

				}

				// The dialog is dismissed whether or not a camera app was found.
				updateDialog.dismiss();
			}
		});

		mButtonGallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRecentAvatars();

				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				// Picks any content type through a chooser. The result comes back under
				// PICK_FROM_FILE, and pickFromFile reads its URI.
				photoPickerIntent.setType("*/*");
				photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				mActivity.startActivityForResult(Intent.createChooser(photoPickerIntent, "Complete action using"), VibeConstants.PICK_FROM_FILE);

				updateDialog.dismiss();

			}
		});

		// Resets the upload flag when the dialog opens, so an earlier session's upload does not
		// count.
		picUploaded = false;
		mButtonUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRecentAvatars();

				// Uploads the current selection, with a server pick taking precedence, and passes
				// the dialog so the worker can dismiss it.
				setAndUploadAvatar(updateDialog);
			}
		});

		updateDialog.setBody(layout);
		updateDialog.setNeutralBtn(mContext.getResources().getString(R.string.button_close), new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
			}
		});
		updateDialog.show();

	}

	/**
	 * Puts both avatar tabs back to the header colour. Callers then highlight the active one.
	 */
	private void resetAvatarTabsBtn() {
		mAvatarTabRecent.setBackgroundColor(mContext.getResources().getColor(R.color.header));
		mAvatarTabAvatars.setBackgroundColor(mContext.getResources().getColor(R.color.header));
	}

	/**
	 * Local-only avatar dialog: it lists files in the profile picture directory, preselects the
	 * newest one, and may delete it on close when value is 0 and nothing was uploaded.
	 */
	public void showAvatarUpdateDialog1(final int value) {
		int width = VibeGUIUtility.getScreenWidth(mContext);
		final int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = VibeGUIUtility.getScreenHeight(mContext);

		}

		// As in showAvatarUpdateDialog, this always comes to 3 columns.
		int numColumns = (int) (width / (width * 0.3));

		final VibeDialog updateDialog = new VibeDialog(mContext);
		updateDialog.setTitleText(mContext.getResources().getString(R.string.title_avatar_update));

		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = mInflater.inflate(R.layout.avatar_update_body, null);

		File[] list = (new File(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY)).listFiles();
		final ArrayList<VibeAvatarFile> avatarFiles = new ArrayList<VibeAvatarFile>();

		// Every file starts unselected, and the step below then marks only the newest.
		for (File file : list) {
			avatarFiles.add(new VibeAvatarFile(file, false));
		}

		Collections.sort(avatarFiles, new Comparator<VibeAvatarFile>() {
			@Override
			public int compare(VibeAvatarFile file1, VibeAvatarFile file2) {
				long time1 = file1.getFile().lastModified();
				long time2 = file2.getFile().lastModified();
				return time1 > time2 ? -1 : (time1 < time2 ? 1 : 0);
			}
		});

		// newest file is preselected
		if (!avatarFiles.isEmpty()) {
			mAvatarImageFile = avatarFiles.get(0).getFile();
			avatarFiles.get(0).setSelected(true);

		}

		final GridView photoGrid = (GridView) layout.findViewById(R.id.avatar_photo_grid);
		photoGrid.setNumColumns(numColumns);

		final VibeProfilePicsAdapter picsAdapter = new VibeProfilePicsAdapter(mContext, avatarFiles, new VibeLruCache(mContext,
				R.drawable.profile_pic));
		photoGrid.setAdapter(picsAdapter);
		photoGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				int count = 0;
				for (count = 0; count < avatarFiles.size(); count++) {
					avatarFiles.get(count).setSelected(false);

				}

				avatarFiles.get(position).setSelected(true);

				picsAdapter.setImageFiles(avatarFiles);
				picsAdapter.notifyDataSetChanged();
				photoGrid.invalidate();

				// Only the local choice is updated here. This dialog has no server grid, so
				// mAvatarImageFileURL keeps whatever value it last had.
				mAvatarImageFile = avatarFiles.get(position).getFile();

			}
		});

		if (avatarFiles.size() <= 0) {
			TextView noPhotos = (TextView) layout.findViewById(R.id.avatar_photo_grid_tv);
			noPhotos.setVisibility(View.VISIBLE);
			noPhotos.setTypeface(VibeFont.getBoldTypeFace(mContext));
		}

		TextView mTextRecent = (TextView) layout.findViewById(R.id.avatar_recently_used);
		TextView mTextImageChoices = (TextView) layout.findViewById(R.id.avatar_choose_from);
		Button mButtonUpload = (Button) layout.findViewById(R.id.avatar_upload);
		Button mButtonCamera = (Button) layout.findViewById(R.id.avatar_camera);
		Button mButtonGallery = (Button) layout.findViewById(R.id.avatar_gallery);

		mTextRecent.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mTextImageChoices.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mButtonUpload.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mButtonCamera.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mButtonGallery.setTypeface(VibeFont.getNormalTypeFace(mContext));

		mButtonCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				mImageCaptureUri = Uri.fromFile(new File(VibeConstants.VIBE_READER_CACHE_DIRECTORY, "tmp_avatar_"
						+ String.valueOf(System.currentTimeMillis()) + ".jpg"));

				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				try {
					intent.putExtra("return-data", true);
					mActivity.startActivityForResult(intent, VibeConstants.PICK_FROM_CAMERA);

				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					updateDialog.dismiss();

				}

				updateDialog.dismiss();
			}
		});

		mButtonGallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Asks for image content through ACTION_GET_CONTENT, unlike the other dialog's
				// ACTION_PICK of any type.
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				mActivity.startActivityForResult(Intent.createChooser(intent, "Complete action using"), VibeConstants.PICK_FROM_FILE);

				updateDialog.dismiss();

			}
		});

		picUploaded = false;
		mButtonUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAndUploadAvatar(updateDialog);
			}
		});

		updateDialog.setBody(layout);
		updateDialog.setNeutralBtn(mContext.getResources().getString(R.string.button_close), new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
			}
		});
		updateDialog.show();

		// The listener is attached after show. It runs for every kind of dismissal, including the
		// upload thread's own dismiss.
		updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.d("TEST", "--- value: " + value);
				Log.d("TEST", "--- picUploaded: " + picUploaded);

				// on first setup, drop the preselected picture if nothing was uploaded
				if (value == 0 && !picUploaded && !avatarFiles.isEmpty()) {
					Log.d("TEST", "--- Deleting: " + avatarFiles.get(0).getFile().getName());
					avatarFiles.get(0).getFile().delete();
				}

			}
		});

	}

	/**
	 * Uploads the chosen avatar on a worker thread. A server pick is first downloaded into the
	 * profile picture directory unless the current file already has the download's name. On
	 * success the handler updates the displayed picture, and on failure the previous choice is
	 * restored.
	 */
	private void setAndUploadAvatar(final VibeDialog dialog) {
		VibeGUIUtility.showProgressDialog(mContext, mContext.getResources().getString(R.string.status_uploading_avatar));

		new Thread() {
			@Override
			public void run() {
				try {
					// Remembers the choice from before this upload. It is the file restored after
					// a failure and the candidate for deletion after a success.
					final File oldFile = mAvatarImageFile;

					SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
					Date now = new Date();

					// A name made of the fourteen-digit yyyyMMddHHmmss time and ".png", used only
					// when the chosen file does not exist.
					String localFileName = df.format(now) + ".png";

					if (mAvatarImageFileURL != null) {
						String avatarURL = mAvatarImageFileURL.getAvatar_url();
						Log.d("TEST", "--- url: " + avatarURL);

						// Makes a relative path absolute: "img/a.png" becomes "/img/a.png". Values
						// that start with "/" or "http" are left unchanged.
						if (!avatarURL.startsWith("/") && !avatarURL.startsWith("http")) {
							avatarURL = "/" + avatarURL;

						}

						// A full URL is downloaded as it is; a path is joined to the domain base URL.
						{
							String mFullURL = avatarURL.startsWith("http") ? avatarURL : VibeConstants.getDomainBaseURL(mContext) + avatarURL;

							String[] mURL = mFullURL.split("/");
							String mPrefixName = "download_";
							// The download name is "download_" plus the last path segment, so
							// ".../avatars/cat.png" becomes "download_cat.png".
							String downloadName = mPrefixName + mURL[mURL.length - 1];

							String[] mAvatarPath = oldFile.getAbsoluteFile().toString().split("/");

							// When the current file already has that name, the download is skipped
							// and the existing file is uploaded as it is.
							if (mAvatarPath[mAvatarPath.length - 1].equalsIgnoreCase(downloadName)) {
								Log.d("TEST", "------TRUE");
								Log.d("TEST", "------TRUE");
								Log.d("TEST", "------TRUE");

							} else {

								// A false result ends this attempt with a toast and returns early.
								// The dialog stays open and picUploaded is not changed.
								boolean success = VibeDownloader.downloadAndWriteFile(mFullURL, downloadName,
										VibeConstants.VSMART_PROFILE_PIC_DIRECTORY);
								Log.d("TEST", "--- download success: " + success);

								if (!success) {
									TOAST_MSG = "Unable to fetch avatar";
									mHandler.sendEmptyMessage(MSG_SHOW_TOAST);

									VibeGUIUtility.hideProgressDialog(mContext);

									return;

								}

								// The path is built by plain concatenation, so the directory
								// string is expected to end with a separator.
								mAvatarImageFile = new File(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY + downloadName);
							}
						}
					}

					Log.d("TEST", "--- file: " + mAvatarImageFile.exists());
					Log.d("TEST", "--- path: " + mAvatarImageFile.getAbsolutePath());

					// Replaces a missing file with a timestamped path in the profile picture
					// directory before uploading.
					if (!mAvatarImageFile.exists()) {
						mAvatarImageFile = new File(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY + localFileName);

					}

					boolean uploaded = mVSmartApi.updateUserPhoto(mAvatarImageFile, mContext);

					VibeGUIUtility.hideProgressDialog(mContext);

					if (uploaded) {
						// The handler calls setDisplayPicture, which stores mAvatarImageFile's
						// path in the profile and loads it into both picture views.
						mHandler.sendEmptyMessage(MSG_UPDATE_AVATAR);

						// After a success, the old file is deleted only if its path contains
						// "download__", with two underscores. Other old files stay on disk.
						if (oldFile.getAbsoluteFile().toString().contains("download__")) {
							oldFile.delete();

						}

						// Set before the dismiss below, so the dismiss listener of
						// showAvatarUpdateDialog1 sees the successful upload.
						picUploaded = true;

					} else {
						// Compares references, so a reused old file is kept, while a file built
						// for this attempt, whether downloaded or timestamped, is deleted before
						// the old choice is restored.
						if (mAvatarImageFile != oldFile) {
							mAvatarImageFile.delete();
						}
						mAvatarImageFile = oldFile;

						VibeGUIUtility.showDialog(mContext, mContext.getResources().getString(R.string.title_upload_failed),
								mContext.getResources().getString(R.string.msg_upload_failed));

						VibeGUIUtility.hideProgressDialog(mContext);

						picUploaded = false;
					}

					dialog.dismiss();

				} catch (Exception e) {
					Log.d("TEST", "***** ERROR @ setAndUploadAvatar() *****");
					e.printStackTrace();

					picUploaded = false;
					dialog.dismiss();

					VibeGUIUtility.showDialog(mContext, mContext.getResources().getString(R.string.title_upload_failed),
							mContext.getResources().getString(R.string.msg_upload_failed));

					VibeGUIUtility.hideProgressDialog(mContext);
				}
			}
		}.start();
	}

	/**
	 * Alternative upload that always targets a new timestamped file in the profile picture
	 * directory, chosen before the worker starts. It deletes the previous file on success and
	 * restores it on failure.
	 */
	private void setAndUploadAvatar1(final VibeDialog dialog) {
		try {
			final File oldFile = mAvatarImageFile;

			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			Date now = new Date();

			mAvatarImageFile = new File(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY + df.format(now) + ".png");

			VibeGUIUtility.showProgressDialog(mContext, mContext.getResources().getString(R.string.status_uploading_avatar));

			new Thread() {
				public void run() {
					// Uploads the file assigned above, not the user's earlier selection.
					boolean uploaded = mVSmartApi.updateUserPhoto(mAvatarImageFile, mContext);

					VibeGUIUtility.hideProgressDialog(mContext);

					if (uploaded) {
						mHandler.sendEmptyMessage(MSG_UPDATE_AVATAR);

						oldFile.delete();

					} else {
						mAvatarImageFile.delete();
						mAvatarImageFile = oldFile;

						VibeGUIUtility.showDialog(mContext, mContext.getResources().getString(R.string.title_upload_failed),
								mContext.getResources().getString(R.string.msg_upload_failed));

					}

					// Set to true whether or not the upload succeeded, before the dialog is
					// dismissed.
					picUploaded = true;
					dialog.dismiss();
				}
			}.start();

		} catch (Exception e) {
			Log.d("TEST", "***** ERROR @ setAndUploadAvatar() *****");
			e.printStackTrace();

			picUploaded = false;
			dialog.dismiss();
		}
	}

	/**
	 * Single click entry point for views that registered this object, dispatched by view id. Ids
	 * not listed are ignored.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.imgPlatinum :
				showMedalListDialog(R.id.imgPlatinum);
				break;

			case R.id.imgGold :
				showMedalListDialog(R.id.imgGold);
				break;

			case R.id.imgSilver :
				showMedalListDialog(R.id.imgSilver);
				break;

			case R.id.imgBronze :
				showMedalListDialog(R.id.imgBronze);
				break;

			case R.id.edit_link :
				showEditProfileDialog();

				break;

			case R.id.tab_btn_recent :
				showRecentAvatars();

				break;

			case R.id.tab_btn_avatars :
				showServerAvatars();

				break;

			// Each tab case first resets every tab, then reveals its own content and marks its
			// button with the transparent colour.
			case R.id.tab_btn_basic : // FOR FULL PROFILE VIEWS
				resetProfileDialogState();
				mProfileViewBasic.setVisibility(View.VISIBLE);
				mProfileButtonBasic.setBackgroundColor(mContext.getResources().getColor(
						R.color.color_transparent));

				break;

			case R.id.tab_btn_others :
				resetProfileDialogState();
				mProfileViewOthers.setVisibility(View.VISIBLE);
				mProfileButtonOthers.setBackgroundColor(mContext.getResources().getColor(
						R.color.color_transparent));

				break;

			case R.id.tab_btn_school :
				resetProfileDialogState();
				mProfileViewSchools.setVisibility(View.VISIBLE);
				mProfileButtonSchools.setBackgroundColor(mContext.getResources().getColor(
						R.color.color_transparent));

				break;

			case R.id.tab_btn_stats :
				// Acts only when the stats content is not already showing, so repeated taps do not
				// restart the completion animation.
				if (!mProfileViewStats.isShown()) {
					resetProfileDialogState();
					mProfileViewStats.setVisibility(View.VISIBLE);
					mProfileButtonStats.setBackgroundColor(mContext.getResources().getColor(
							R.color.color_transparent));

					animateProgress();

				}

				break;

			case R.id.tab_btn_edit_basic : // FOR EDIT PROFILE VIEWS
				resetEditProfileDialogState();
				mEditProfileViewBasic.setVisibility(View.VISIBLE);
				mEditProfileButtonBasic.setBackgroundColor(mContext.getResources().getColor(
						R.color.color_transparent));

				break;

			case R.id.tab_btn_edit_others :
				resetEditProfileDialogState();
				mEditProfileViewOthers.setVisibility(View.VISIBLE);
				mEditProfileButtonOthers.setBackgroundColor(mContext.getResources().getColor(
						R.color.color_transparent));

				break;

			case R.id.tab_btn_edit_school :
				resetEditProfileDialogState();
				mEditProfileViewSchools.setVisibility(View.VISIBLE);
				mEditProfileButtonSchools.setBackgroundColor(mContext.getResources().getColor(
						R.color.color_transparent));

				break;

			case R.id.profile_facebook :
				String mFacebook = mUserProfile.getProfile().getFacebook();
				// Keeps only the text after the last slash, so both a full profile address and a
				// bare handle reduce to a handle. For example "x/y/handle" gives "handle", which
				// is appended to the site's base address.
				String[] mFBpaths = mFacebook.split("/");
				mFacebook = "https://www.facebook.com/" + mFBpaths[mFBpaths.length - 1];

				gotoSNSWebsite(mFacebook);

				break;

			case R.id.profile_twitter :
				// These handles are appended exactly as stored, without the slash stripping
				// applied to the first social link.
				String mTwitter = "https://twitter.com/" + mUserProfile.getProfile().getTwitter();
				gotoSNSWebsite(mTwitter);

				break;

			case R.id.profile_instagram :
				String mInstagram = "http://instagram.com/" + mUserProfile.getProfile().getInstagram();
				gotoSNSWebsite(mInstagram);

				break;

		}
	}

	/**
	 * Same fetch and fallback as showFullProfile, but the handler opens the edit dialog instead of
	 * the read-only one.
	 */
	public void showEditProfile() {

		VibeGUIUtility.showProgressDialog(mContext, mContext.getString(R.string.status_loading));

		new Thread() {
			public void run() {
				if (VibeConnectionUtility.isOnline(mContext)) {
					mUserProfile = mVSmartShorcutApi.getUserProfile(Integer.parseInt(mVSmartProfile.getUserID()), mVSmartProfile
							.getPosition());

					if (mUserProfile != null) {
						mHandler.sendEmptyMessage(MSG_SHOW_EDIT_PROFILE);

					} else {
						TOAST_MSG = mVSmartShorcutApi.getErrorMessage();
						mHandler.sendEmptyMessage(MSG_SHOW_TOAST);

						mUserProfile = new VSmartUserProfile();
						mUserProfile.setProfile(new Profile());
						mUserProfile.setStatistics(new Statistics("0", "0", "0", "0", "0", "0"));

						mHandler.sendEmptyMessage(MSG_SHOW_EDIT_PROFILE);

					}

				} else {
					TOAST_MSG = mContext.getResources().getString(R.string.error_no_connection_title);
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);

					mUserProfile = new VSmartUserProfile();
					mUserProfile.setProfile(new Profile());
					mUserProfile.setStatistics(new Statistics("0", "0", "0", "0", "0", "0"));

					mHandler.sendEmptyMessage(MSG_SHOW_EDIT_PROFILE);

				}

				VibeGUIUtility.hideProgressDialog(mContext);

			}
		}.start();
	}

	/**
	 * Builds the three-tab edit dialog from mUserProfile and wires up password change, birthday
	 * picking, save and cancel. Saving uploads a new Profile built from every field.
	 */
	private void showEditProfileDialog() {
		// Starts from the height and switches to the width only in portrait, and the dialog is
		// three quarters of that.
		int width = VibeGUIUtility.getScreenHeight(mContext);
		final int orientation = mContext.getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = VibeGUIUtility.getScreenWidth(mContext);

		}

		final Dialog mEditProfileDialog = new Dialog(mContext);

		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mFullProfileLayout = li.inflate(R.layout.vsmart_edit_profile_dialog, null);

		LinearLayout mFullProfileRoot = (LinearLayout) mFullProfileLayout.findViewById(R.id.edit_profile_root);
		int regWidth = (int) (width * 0.75);
		LinearLayout.LayoutParams llRoot = new LinearLayout.LayoutParams(regWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		llRoot.gravity = Gravity.CENTER_HORIZONTAL;
		mFullProfileRoot.setLayoutParams(llRoot);
		int padding = VibeGUIUtility.getPXfromDP(mContext, 1);
		mFullProfileRoot.setPadding(padding, padding, padding, padding);

		ScrollView llBody = (ScrollView) mFullProfileLayout.findViewById(R.id.edit_profile_body);
		llBody.setLayoutParams(new LinearLayout.LayoutParams(regWidth, regWidth));

		TextView txtTitle = (TextView) mFullProfileLayout.findViewById(R.id.edit_profile_title);
		txtTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));

		ImageView imgProfile = (ImageView) mFullProfileLayout.findViewById(R.id.dialog_profile_img);

		if (mVSmartProfile.getProfilePic() != null && !mVSmartProfile.getProfilePic().isEmpty()) {
			// Uses a different rounding, 100 and 10, from the 80 and 15 used for the other picture
			// views.
			Picasso.with(mContext).load(new File(mVSmartProfile.getProfilePic())).error(R.drawable.profile_pic)
					.transform(new RoundedTransformation(mContext, 100, 10, R.color.grey_dark)).into(imgProfile);

		} else {
			imgProfile.setImageResource(R.drawable.profile_pic);

		}

		TextView txtName = (TextView) mFullProfileLayout.findViewById(R.id.dialog_profile_name);
		txtName.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtName.setText(mUserProfile.getProfile().getFullName());

		mEditProfileButtonBasic = (Button) mFullProfileLayout.findViewById(R.id.tab_btn_edit_basic);
		mEditProfileButtonOthers = (Button) mFullProfileLayout.findViewById(R.id.tab_btn_edit_others);
		mEditProfileButtonSchools = (Button) mFullProfileLayout.findViewById(R.id.tab_btn_edit_school);

		mEditProfileButtonBasic.setOnClickListener(this);
		mEditProfileButtonOthers.setOnClickListener(this);
		mEditProfileButtonSchools.setOnClickListener(this);

		mEditProfileButtonBasic.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mEditProfileButtonOthers.setTypeface(VibeFont.getNormalTypeFace(mContext));
		mEditProfileButtonSchools.setTypeface(VibeFont.getNormalTypeFace(mContext));

		mEditProfileViewBasic = (LinearLayout) mFullProfileLayout.findViewById(R.id.tab_content_edit_profile_basic);
		mEditProfileViewOthers = (LinearLayout) mFullProfileLayout.findViewById(R.id.tab_content_edit_profile_others);
		mEditProfileViewSchools = (LinearLayout) mFullProfileLayout.findViewById(R.id.tab_content_edit_profile_schools);

		/**
		 * Labels
		 */
		TextView txtFnLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_fn_lbl);
		TextView txtMnLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_mn_lbl);
		TextView txtLnLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_ln_lbl);
		TextView txtBdayLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_bday_lbl);
		TextView txtGenderLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_gender_lbl);
		TextView txtSuffixLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_suffix_lbl);
		TextView txtAddLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_address_lbl);
		TextView txtFbLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_fb_lbl);
		TextView txtTwLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_tw_lbl);
		TextView txtIgLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_ig_lbl);
		TextView txtCpNameLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_cpname_lbl);
		TextView txtCpNumberLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_cpnumber_lbl);
		TextView txtBplaceLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_bplace_lbl);
		txtFnLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtMnLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtLnLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtBdayLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtGenderLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtSuffixLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtAddLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtFbLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtTwLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtIgLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtCpNameLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtCpNumberLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtBplaceLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));

		TextView txtLangLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_lang_lbl);
		TextView txtNatLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_nat_lbl);
		TextView txtHobLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_hob_lbl);
		TextView txtSpoLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_spo_lbl);
		TextView txtAboutLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_about_lbl);
		txtLangLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtNatLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtHobLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtSpoLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtAboutLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));

		TextView txtPreLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_pre_lbl);
		TextView txtAdd_pLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_add_p_lbl);
		TextView txtElemLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_elem_lbl);
		TextView txtAdd_eLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_add_e_lbl);
		TextView txtHighLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_high_lbl);
		TextView txtAdd_hLabel = (TextView) mFullProfileLayout.findViewById(R.id.edit_add_h_lbl);
		txtPreLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtAdd_pLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtElemLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtAdd_eLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtHighLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));
		txtAdd_hLabel.setTypeface(VibeFont.getNormalTypeFace(mContext));

		/**
		 * EditTexts
		 */
		final EditText editNickName = (EditText) mFullProfileLayout.findViewById(R.id.dialog_profile_nick_name);
		final EditText editFirstName = (EditText) mFullProfileLayout.findViewById(R.id.edit_fn_box);
		final EditText editMiddleName = (EditText) mFullProfileLayout.findViewById(R.id.edit_mn_box);
		final EditText editLastName = (EditText) mFullProfileLayout.findViewById(R.id.edit_ln_box);
		final EditText editGender = (EditText) mFullProfileLayout.findViewById(R.id.edit_gender_box);
		final EditText editSuffix = (EditText) mFullProfileLayout.findViewById(R.id.edit_suffix_box);
		final EditText editAddress = (EditText) mFullProfileLayout.findViewById(R.id.edit_address_box);
		final EditText editFacebook = (EditText) mFullProfileLayout.findViewById(R.id.edit_fb_box);
		final EditText editTwitter = (EditText) mFullProfileLayout.findViewById(R.id.edit_tw_box);
		final EditText editInstagram = (EditText) mFullProfileLayout.findViewById(R.id.edit_ig_box);
		final EditText editCPName = (EditText) mFullProfileLayout.findViewById(R.id.edit_cpname_box);
		final EditText editCPNumber = (EditText) mFullProfileLayout.findViewById(R.id.edit_cpnumber_box);
		final EditText editBirthPlace = (EditText) mFullProfileLayout.findViewById(R.id.edit_bplace_box);

		// Each box starts with the fetched value. With the fallback profile these are whatever an
		// empty Profile returns.
		editNickName.setText(mUserProfile.getProfile().getNickname());
		editFirstName.setText(mUserProfile.getProfile().getFirst_name());
		editMiddleName.setText(mUserProfile.getProfile().getMid_name());
		editLastName.setText(mUserProfile.getProfile().getLast_name());
		editGender.setText(mUserProfile.getProfile().getGender());
		editSuffix.setText(mUserProfile.getProfile().getSuffix_name());
		editAddress.setText(mUserProfile.getProfile().getAddress());
		editFacebook.setText(mUserProfile.getProfile().getFacebook());
		editTwitter.setText(mUserProfile.getProfile().getTwitter());
		editInstagram.setText(mUserProfile.getProfile().getInstagram());
		editCPName.setText(mUserProfile.getProfile().getContact_person());
		editCPNumber.setText(mUserProfile.getProfile().getContact());
		editBirthPlace.setText(mUserProfile.getProfile().getBirth_place());

		editNickName.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editFirstName.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editMiddleName.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editLastName.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editGender.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editSuffix.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editAddress.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editFacebook.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editTwitter.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editInstagram.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editCPName.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editCPNumber.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editBirthPlace.setTypeface(VibeFont.getNormalTypeFace(mContext));

		final EditText editSpokenLang = (EditText) mFullProfileLayout.findViewById(R.id.edit_lang_box);
		final EditText editNationality = (EditText) mFullProfileLayout.findViewById(R.id.edit_nat_box);
		final EditText editHobbies = (EditText) mFullProfileLayout.findViewById(R.id.edit_hob_box);
		final EditText editSports = (EditText) mFullProfileLayout.findViewById(R.id.edit_spo_box);
		final EditText editAboutMe = (EditText) mFullProfileLayout.findViewById(R.id.edit_about_box);

		editSpokenLang.setText(mUserProfile.getProfile().getSpoken_language());
		editNationality.setText(mUserProfile.getProfile().getNationality());
		editHobbies.setText(mUserProfile.getProfile().getHobbies());
		editSports.setText(mUserProfile.getProfile().getSports());
		editAboutMe.setText(mUserProfile.getProfile().getAbout_me());

		editSpokenLang.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editNationality.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editHobbies.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editSports.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editAboutMe.setTypeface(VibeFont.getNormalTypeFace(mContext));

		Button button_change_password = (Button) mFullProfileLayout.findViewById(R.id.change_password);
		button_change_password.setTypeface(VibeFont.getBoldTypeFace(mContext));
		// Opens a nested dialog that checks the two new entries locally before any network call.
		button_change_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				final VibeDialog mChangePass = new VibeDialog(mContext);

				mChangePass.setTitleText(mContext.getResources().getString(R.string.title_edit_password));

				LayoutInflater mInflater = mActivity.getLayoutInflater();
				View vInflate = mInflater.inflate(R.layout.edit_profile_cpass_dialog, null);

				TextView mLabelCurPass = (TextView) vInflate.findViewById(R.id.tvCurrentPass);
				TextView mLabelNewPass = (TextView) vInflate.findViewById(R.id.tvNewPass);
				TextView mLabelNewPass2 = (TextView) vInflate.findViewById(R.id.tvNewPass2);

				final EditText mCurrentPass = (EditText) vInflate.findViewById(R.id.etCurrentPass);
				final EditText mNewPass = (EditText) vInflate.findViewById(R.id.etNewPass);
				final EditText mNewPass2 = (EditText) vInflate.findViewById(R.id.etNewPass2);

				mLabelCurPass.setTypeface(VibeFont.getNormalTypeFace(mContext));
				mLabelNewPass.setTypeface(VibeFont.getNormalTypeFace(mContext));
				mLabelNewPass2.setTypeface(VibeFont.getNormalTypeFace(mContext));

				mCurrentPass.setTypeface(VibeFont.getNormalTypeFace(mContext));
				mNewPass.setTypeface(VibeFont.getNormalTypeFace(mContext));
				mNewPass2.setTypeface(VibeFont.getNormalTypeFace(mContext));

				OnClickListener saveListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rejects the change when the two new entries differ. When they match, it
						// rejects a current password equal to the new one. Only after both checks
						// does it call the server.
						if (!mNewPass.getText().toString().equals(mNewPass2.getText().toString())) { // IF NEW PASSWORD ENTRIES DO NOT MATCH
							VibeGUIUtility.showToast(mContext,
									mContext.getString(R.string.label_passwords_do_not_match));

						} else if (mCurrentPass.getText().toString().equals(mNewPass.getText().toString())
								|| mCurrentPass.getText().toString().equals(mNewPass2.getText().toString())) { // IF CURRENTPASS AND NEWPASS ARE THE SAME

							VibeGUIUtility.showToast(mContext,
									mContext.getString(R.string.label_pls_change_password));

						} else {
							final String mCurPass = mCurrentPass.getText().toString();
							final String mNewPass1 = mNewPass.getText().toString();
							final String mNewPass12 = mNewPass2.getText().toString();

							// The password update runs on a worker thread, and its result is
							// applied on the UI thread through runOnUiThread.
							new Thread() {
								public void run() {
									final boolean updated = mVSmartApi.updateUserPassword(mContext, mCurPass, mNewPass1, mNewPass12);

									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Log.d("TEST", "--- updated profile: " + updated);

											if (updated) {
												VibeGUIUtility.showToast(mContext,
														mContext.getString(R.string.msg_password_successfully_updated));

												mChangePass.dismiss();

												// A successful password change logs the user out
												// right away. A failure shows the API's error
												// details.
												VibeClientHelper mClientHelper = new VibeClientHelper();
												mClientHelper.logout(mContext, mActivity);

											} else {
												VibeGUIUtility.showToast(mContext, mVSmartApi.getErrorDetails());

											}
										}
									});
								}
							}.start();
						}
					}
				};

				OnClickListener cancelListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						mChangePass.dismiss();
					}
				};

				mChangePass.setPositiveBtn(mContext.getString(R.string.button_save), saveListener);
				mChangePass.setNegativeBtn(mContext.getString(R.string.button_cancel), cancelListener);
				mChangePass.setBody(vInflate);
				mChangePass.show();

			}
		});

		final EditText editPreName = (EditText) mFullProfileLayout.findViewById(R.id.edit_pre_box);
		final EditText editPreYear = (EditText) mFullProfileLayout.findViewById(R.id.edit_pre_sy_box);
		final EditText editPreAdd = (EditText) mFullProfileLayout.findViewById(R.id.edit_add_p_box);

		final EditText editEleName = (EditText) mFullProfileLayout.findViewById(R.id.edit_elem_box);
		final EditText editEleYear = (EditText) mFullProfileLayout.findViewById(R.id.edit_elem_sy_box);
		final EditText editEleAdd = (EditText) mFullProfileLayout.findViewById(R.id.edit_add_e_box);

		final EditText editHighName = (EditText) mFullProfileLayout.findViewById(R.id.edit_high_box);
		final EditText editHighYear = (EditText) mFullProfileLayout.findViewById(R.id.edit_hs_sy_box);
		final EditText editHighAdd = (EditText) mFullProfileLayout.findViewById(R.id.edit_add_h_box);

		editPreName.setText(mUserProfile.getProfile().getPre_school_name());
		editPreYear.setText(mUserProfile.getProfile().getPre_school_year());
		editPreAdd.setText(mUserProfile.getProfile().getPre_school_address());

		editEleName.setText(mUserProfile.getProfile().getElem_school_name());
		editEleYear.setText(mUserProfile.getProfile().getElem_school_year());
		editEleAdd.setText(mUserProfile.getProfile().getElem_school_address());

		editHighName.setText(mUserProfile.getProfile().getHigh_school_name());
		editHighYear.setText(mUserProfile.getProfile().getHigh_school_year());
		editHighAdd.setText(mUserProfile.getProfile().getHigh_school_address());

		editPreName.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editPreYear.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editPreAdd.setTypeface(VibeFont.getNormalTypeFace(mContext));

		editEleName.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editEleYear.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editEleAdd.setTypeface(VibeFont.getNormalTypeFace(mContext));

		editHighName.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editHighYear.setTypeface(VibeFont.getNormalTypeFace(mContext));
		editHighAdd.setTypeface(VibeFont.getNormalTypeFace(mContext));

		// The schools tab is hidden for the "teacher" position, ignoring case, to match the
		// read-only dialog.
		if (mVSmartProfile.getPosition().equalsIgnoreCase("teacher")) {
			mEditProfileButtonSchools.setVisibility(View.GONE);

		} else {
			mEditProfileButtonSchools.setVisibility(View.VISIBLE);

		}

		mBdayBox = (EditText) mFullProfileLayout.findViewById(R.id.edit_bday_box);
		mBdayBox.setTypeface(VibeFont.getNormalTypeFace(mContext));
		// The birthday box has to hold the fetched date before setupDatePickerDialog runs, because
		// that method parses this text to set the picker's start date.
		mBdayBox.setText(mUserProfile.getProfile().getBirth_date());

		setupDatePickerDialog();
		mBdayBox.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Opens the shared date dialog only if it is not already showing, since touches on
				// the box arrive as several events.
				if (!mDateDialog.isShowing()) {
					mDateDialog.show();
				}
				return false;
			}
		});

		Button btnSave = (Button) mFullProfileLayout.findViewById(R.id.edit_profile_save);
		btnSave.setTypeface(VibeFont.getBoldTypeFace(mContext));
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// An empty first or last name shows an error and closes the edit dialog
					// without sending anything, so the other edits are dropped.
					if (editFirstName.getText().toString().isEmpty() || editLastName.getText().toString().isEmpty()) {
						VibeGUIUtility.showDialog(mContext, "Update Error", "First and Last name cannot be empty.");
						mEditProfileDialog.dismiss();

					} else {

						new Thread() {
							public void run() {
								// Builds a fresh Profile from every box, so fields left blank are
								// sent as empty strings rather than left unchanged.
								VSmartUserProfile.Profile profile = new VSmartUserProfile.Profile();
								profile.setNickname(editNickName.getText().toString());
								profile.setFirst_name(editFirstName.getText().toString());
								profile.setMid_name(editMiddleName.getText().toString());
								profile.setLast_name(editLastName.getText().toString());
								profile.setGender(editGender.getText().toString());
								profile.setSuffix_name(editSuffix.getText().toString());
								profile.setAddress(editAddress.getText().toString());
								profile.setFacebook(editFacebook.getText().toString());
								profile.setTwitter(editTwitter.getText().toString());
								profile.setInstagram(editInstagram.getText().toString());
								profile.setContact_person(editCPName.getText().toString());
								profile.setContact(editCPNumber.getText().toString());
								profile.setBirth_place(editBirthPlace.getText().toString());
								profile.setBirth_date(mBdayBox.getText().toString());

								profile.setSpoken_language(editSpokenLang.getText().toString());
								profile.setNationality(editNationality.getText().toString());
								profile.setHobbies(editHobbies.getText().toString());
								profile.setSports(editSports.getText().toString());
								profile.setAbout_me(editAboutMe.getText().toString());

								profile.setPre_school_name(editPreName.getText().toString());
								profile.setPre_school_year(editPreYear.getText().toString());
								profile.setPre_school_address(editPreAdd.getText().toString());

								profile.setElem_school_name(editEleName.getText().toString());
								profile.setElem_school_year(editEleYear.getText().toString());
								profile.setElem_school_address(editEleAdd.getText().toString());

								profile.setHigh_school_name(editHighName.getText().toString());
								profile.setHigh_school_year(editHighYear.getText().toString());
								profile.setHigh_school_address(editHighAdd.getText().toString());

								boolean updated = mVSmartApi.updateUserProfile(mContext, profile);
								Log.d("TEST", "--- updated profile: " + updated);

								if (updated) {
									VibeGUIUtility.showToast(mContext,
											mContext.getString(R.string.msg_profile_updated_successfully));
									// On success the name parts are also saved locally, and
									// MSG_UPDATE_PROFILE rebuilds the panel through setupViews.
									mVSmartProfile.saveFName("" + editFirstName.getText());
									mVSmartProfile.saveMName("" + editMiddleName.getText());
									mVSmartProfile.saveLName("" + editLastName.getText());
									mVSmartProfile.saveSuffix("" + editSuffix.getText());
									mHandler.sendEmptyMessage(MSG_UPDATE_PROFILE);

								} else {
									VibeGUIUtility.showToast(mContext, "Update error occured.");

								}

								// The edit dialog closes after the request whether the update
								// succeeded or not.
								mEditProfileDialog.dismiss();

							}
						}.start();
					}

				} catch (Exception e) {
					VibeGUIUtility.showToast(mContext, "Update error occured.");
					e.printStackTrace();
					mEditProfileDialog.dismiss();

				}
			}
		});

		Button btnCancel = (Button) mFullProfileLayout.findViewById(R.id.edit_profile_cancel);
		btnCancel.setTypeface(VibeFont.getBoldTypeFace(mContext));
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditProfileDialog.dismiss();

			}
		});

		mEditProfileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mEditProfileDialog.setContentView(mFullProfileLayout);
		mEditProfileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mEditProfileDialog.show();

	}

	/**
	 * Creates the birthday dialog once per edit dialog. It starts the picker at the date in
	 * mBdayBox and, on save, writes the chosen date back as year-month-day.
	 */
	private void setupDatePickerDialog() {
		mDateDialog = new VibeDialog(mContext);
		mDateDialog.setTitleText("Birthday");

		LayoutInflater mInflater = mActivity.getLayoutInflater();
		View vInflate = mInflater.inflate(R.layout.date_picker, null);

		mDatePicker = (DatePicker) vInflate.findViewById(R.id.dp_view);

		// Walks the picker's own child views to its three number pickers and their text fields.
		// The casts depend on that child order.
		LinearLayout llView = (LinearLayout) ((LinearLayout) mDatePicker.getChildAt(0)).getChildAt(0);

		NumberPicker firstPicker = (NumberPicker) llView.getChildAt(0);
		NumberPicker secondPicker = (NumberPicker) llView.getChildAt(1);
		NumberPicker thirdPicker = (NumberPicker) llView.getChildAt(2);

		EditText editFirst = (EditText) firstPicker.getChildAt(1);
		EditText editSecond = (EditText) secondPicker.getChildAt(1);
		EditText editThird = (EditText) thirdPicker.getChildAt(1);

		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-mm-dd", Locale.getDefault());
			// Text that fails to parse leaves the picker at its default date, since the exception
			// is only logged.
			Date mBirthDate = format.parse(mBdayBox.getText().toString());
			int mYear = Integer.parseInt(DateFormat.format("yyyy", mBirthDate).toString());
			int mMonth = Integer.parseInt(DateFormat.format("mm", mBirthDate).toString());
			int mDay = Integer.parseInt(DateFormat.format("dd", mBirthDate).toString());

			Log.d("TEST", "--- date: " + mYear + "/" + mMonth + "/" + mDay);

			mDatePicker.init(mYear, mMonth - 1, mDay, null); // DATEPICKER MONTH STARTS AT 0, SO -1

		} catch (Exception e) {
			Log.d("TEST", "********** ERROR @ setupDatePickerDialog() **********");
			e.printStackTrace();

		}

		OnClickListener bdayListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The picker's month is zero-based, so one is added before formatting.
					int mThisMonth = mDatePicker.getMonth() + 1;
					int mThisDay = mDatePicker.getDayOfMonth();

					// Month and day are zero-padded to two digits: month index 0 and day 7 give
					// "<year>-01-07".
					String mBday = "" + mDatePicker.getYear() + "-" + String.format("%02d", mThisMonth) + "-"
							+ String.format("%02d", mThisDay);
					mBdayBox.setText(mBday);

				} catch (Exception e) {
					Log.d("TEST", "********** ERROR @ setBday() **********");
					e.printStackTrace();

				}

				mDateDialog.dismiss();

			}
		};

		OnClickListener cancelListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDateDialog.dismiss();

			}
		};

		mDateDialog.setBody(vInflate);
		mDateDialog.setPositiveBtn(mContext.getString(R.string.button_save), bdayListener);
		mDateDialog.setNegativeBtn(mContext.getString(R.string.button_cancel), cancelListener);

	}

	/**
	 * Simpler editor for the four locally stored name parts. It saves them locally first and then
	 * asks the API to update the profile.
	 */
	public void showEditProfileDialog1() {
		final VibeDialog mEditProfileDialog = new VibeDialog(mContext);
		mEditProfileDialog.setTitleText(mContext.getResources().getString(R.string.title_edit_profile));

		LayoutInflater mInflater = mActivity.getLayoutInflater();
		View vInflate = mInflater.inflate(R.layout.edit_profile_dialog, null);

		final EditText mEditTxtFName = (EditText) vInflate.findViewById(R.id.pf_first_name);
		mEditTxtFName.setText(mVSmartProfile.getFName());
		final EditText mEditTxtMName = (EditText) vInflate.findViewById(R.id.pf_middle_name);
		mEditTxtMName.setText(mVSmartProfile.getMName());
		final EditText mEditTxtLName = (EditText) vInflate.findViewById(R.id.pf_last_name);
		mEditTxtLName.setText(mVSmartProfile.getLName());
		final EditText mEditTxtSuffix = (EditText) vInflate.findViewById(R.id.pf_suffix);
		mEditTxtSuffix.setText(mVSmartProfile.getSuffix());

		mEditProfileDialog.setBody(vInflate);
		mEditProfileDialog.setPositiveBtn(mContext.getResources().getString(R.string.button_save),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// An empty first or last name calls showProfileUpdateError, which
							// shows an error and opens the full edit dialog.
							if (mEditTxtFName.getText().toString().isEmpty()
									|| mEditTxtLName.getText().toString().isEmpty()) {
								showProfileUpdateError(mContext.getString(R.string.error_empty_field_message2));

							} else {
								// The names are stored locally before the upload starts, so they
								// stay changed even if the server update fails.
								mVSmartProfile.saveFName("" + mEditTxtFName.getText());
								mVSmartProfile.saveMName("" + mEditTxtMName.getText());
								mVSmartProfile.saveLName("" + mEditTxtLName.getText());
								mVSmartProfile.saveSuffix("" + mEditTxtSuffix.getText());

								mEditProfileDialog.dismiss();

								new Thread() {
									public void run() {
										boolean updated = mVSmartApi.updateUserProfile(mContext);

										// Only a successful update refreshes the panel, and a
										// failure is silent.
										if (updated) {
											mHandler.sendEmptyMessage(MSG_UPDATE_PROFILE);

										}
									}
								}.start();

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						mEditProfileDialog.dismiss();

					}
				});

		mEditProfileDialog.setNegativeBtn(mContext.getResources().getString(R.string.button_cancel),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditProfileDialog.dismiss();

					}
				});

		mEditProfileDialog.show();

	}

	/**
	 * Message codes for mHandler. Workers post these so that dialogs and view updates run on the
	 * handler's thread. Each value is distinct, and MSG_UPDATE_AVATAR uses 0.
	 */
	private static final int MSG_UPDATE_PROFILE = 1;
	private static final int MSG_SHOW_FULL_PROFILE = 2;
	private static final int MSG_SHOW_TOAST = 3;
	private static final int MSG_UPDATE_AVATAR = 0;
	private static final int MSG_SHOW_UPDATE_AVATAR = 4;
	private static final int MSG_UPDATE_COMP_PERCENTAGE = 5;
	private static final int MSG_SHOW_EDIT_PROFILE = 6;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this view.
	 * Messages posted from worker threads are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case MSG_UPDATE_PROFILE :
					updateProfile();

					break;

				case MSG_UPDATE_AVATAR :
					setDisplayPicture();

					break;

				case MSG_SHOW_FULL_PROFILE :
					showFullProfileDialog();

					break;

				case MSG_SHOW_EDIT_PROFILE :
					showEditProfileDialog();

					break;

				case MSG_SHOW_TOAST :
					VibeGUIUtility.showToast(mContext, TOAST_MSG);

					break;

				case MSG_SHOW_UPDATE_AVATAR :
					// Closes the loading dialog and checks the connection again before opening the
					// avatar dialog with the stored mValue.
					VibeGUIUtility.hideProgressDialog(mContext);

					if (VibeConnectionUtility.isOnline(mContext)) {
						showAvatarUpdateDialog(mValue);

					} else {
						ToastHandler.ShowToast(mContext,
								mContext.getString(R.string.label_pls_check_internet_connection));

					}

					break;

				case MSG_UPDATE_COMP_PERCENTAGE :
					// Shows the integer percent computed by the animation thread, without a
					// percent sign.
					mProfileCompPercentView.setText("" + mProfileCompPercent);

					break;

			}
		}
	};

	/**
	 * After a profile edit the whole panel is rebuilt, picture included, rather than just the
	 * name.
	 */
	private void updateProfile() {
		setupViews();

	}

	/**
	 * Called after a successful upload. It stores mAvatarImageFile's path in the profile and loads
	 * that file into the dashboard picture and the header icon, with the usual rounding and
	 * fallback.
	 */
	private void setDisplayPicture() {
		try {
			mVSmartProfile.setProfilePic(mAvatarImageFile.getAbsolutePath());

			Picasso.with(mContext).load(mAvatarImageFile).error(R.drawable.profile_pic)
					.transform(new RoundedTransformation(mContext, 80, 15, R.color.grey_dark))
					.into(mProfilePicButton.mBtnDisplayPicture);

			Picasso.with(mContext).load(mAvatarImageFile).error(R.drawable.profile_pic)
					.transform(new RoundedTransformation(mContext, 80, 15, R.color.grey_dark))
					.into(mProfilePicHeaderImage);

		} catch (Exception e) {
			e.printStackTrace();

			// An exception here, for example when the panel picture has not been set up, shows a
			// picture error dialog in place of the update.
			VibeGUIUtility.showDialog(mContext, mContext.getString(R.string.error_profile_pic_title),
					mContext.getString(R.string.error_profile_pic_message));

		}
	}

	/**
	 * Two-item chooser: index 0 starts the camera into a tmp_avatar_ cache file, and any other
	 * index starts an image picker.
	 */
	public void showCropOptionDialog1() {
		final CharSequence[] items = {"Take from camera", "Select from gallery"};

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(mContext,
				android.R.layout.select_dialog_item, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setTitle("Select Image");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) { // pick from camera
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					mImageCaptureUri = Uri.fromFile(new File(VibeConstants.VIBE_READER_CACHE_DIRECTORY,
							"tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));

					intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
					try {
						intent.putExtra("return-data", true);
						mActivity.startActivityForResult(intent, VibeConstants.PICK_FROM_CAMERA);

					} catch (ActivityNotFoundException e) {
						e.printStackTrace();

					}
				} else { // pick from file

					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					mActivity.startActivityForResult(Intent.createChooser(intent, "Complete action using"), VibeConstants.PICK_FROM_FILE);
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Sends mImageCaptureUri to a crop activity asking for a square 256 by 256 result returned as
	 * a bitmap. With no crop app it shows a toast, with one it starts that app directly, and with
	 * several it lets the user choose.
	 */
	private void doCrop() {
		final ArrayList<VibeCropOption> cropOptions = new ArrayList<VibeCropOption>();
		final Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setType("image/*");
		List<ResolveInfo> list = mActivity.getPackageManager().queryIntentActivities(intent, 0);

		int size = list.size();
		// No activity answers the crop action, so the flow stops here and the capture is left as
		// it is.
		if (size == 0) {
			Toast.makeText(mContext, "Can not find image crop app", Toast.LENGTH_SHORT).show();
			return;

		} else {
			intent.setData(mImageCaptureUri);
			intent.putExtra("outputX", 256);
			intent.putExtra("outputY", 256);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			// Asks for the cropped bitmap in the result's extras, which cropFromCamera reads under
			// the "data" key.
			intent.putExtra("return-data", true);

			if (size == 1) {
				// Copies the prepared intent and pins it to the single matching activity. The
				// result comes back under CROP_FROM_CAMERA.
				Intent i = new Intent(intent);
				ResolveInfo res = list.get(0);

				i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
				mActivity.startActivityForResult(i, VibeConstants.CROP_FROM_CAMERA);

			} else {
				for (ResolveInfo res : list) {
					final VibeCropOption co = new VibeCropOption();

					co.title = mActivity.getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
					co.icon = mActivity.getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
					// Each option carries its own copy of the intent, pinned to one app, so
					// picking an item starts that exact app.
					co.appIntent = new Intent(intent);
					co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
					cropOptions.add(co);
				}

				VibeCropOptionAdapter adapter = new VibeCropOptionAdapter(mContext, cropOptions);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setTitle("Choose Crop App");
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						mActivity.startActivityForResult(cropOptions.get(item).appIntent, VibeConstants.CROP_FROM_CAMERA);
					}
				});

				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the chooser deletes a temporary camera capture and clears
						// mImageCaptureUri.
						if (mImageCaptureUri != null) {
							if ("file".equals(mImageCaptureUri.getScheme())
									&& new File(mImageCaptureUri.getPath()).getName().startsWith("tmp_avatar_")) {
								new File(mImageCaptureUri.getPath()).delete();
							}
							mImageCaptureUri = null;

						}
					}
				});

				AlertDialog alert = builder.create();
				alert.show();

			}
		}
	}

	/**
	 * Continues the camera flow by cropping the capture already named in mImageCaptureUri.
	 */
	public void pickFromCamera() {
		doCrop();

	}

	public void pickFromFile(Intent data) {
		// Takes the picked image's URI from the result, so later steps crop the gallery item
		// instead of a capture.
		mImageCaptureUri = data.getData();
		doCrop();

	}

	/**
	 * Writes the cropped bitmap into the profile picture directory under a yyyyMMddHHmmss ".png"
	 * name, then deletes the capture named in mImageCaptureUri if it is a tmp_avatar_ file.
	 * Exceptions, including a missing capture URI, are only logged.
	 */
	public void cropFromCamera(Intent data) {
		try {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");

				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
				Date now = new Date();

				FileOutputStream out = new FileOutputStream(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY + df.format(now) + ".png");
				try {
					// PNG is lossless, so the quality argument of 100 has no effect on the output.
					// The stream is closed in the finally block even if compress fails.
					photo.compress(CompressFormat.PNG, 100, out);
				} finally {
					out.close();
				}

				File file = new File(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY + df.format(now) + ".png");

			}

			File f = new File(mImageCaptureUri.getPath());
			// Only files named with the tmp_avatar_ prefix are removed, so a gallery item passed
			// through pickFromFile is kept.
			if (f.exists() && f.getName().startsWith("tmp_avatar_")) {
				f.delete();

			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Returns the host layout given to the constructor, which the show and hide methods toggle as
	 * the panel.
	 */
	public RelativeLayout getProfileLayout() {
		return mVSmartProfileView;
	}

	/**
	 * Shows a cancellable dialog without buttons, holding the app's version name and build date
	 * from VibeConstants.
	 */
	public void showAboutDialog() throws Exception {

		VibeDialog mAboutDialog = new VibeDialog(mContext);
		mAboutDialog.hideButtons();
		mAboutDialog.setCancelable(true);
		mAboutDialog.setTitleText(mContext.getString(R.string.menu_about));

		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View vInflate = mInflater.inflate(R.layout.about, null);

		TextView mAppName = (TextView) vInflate.findViewById(R.id.txtAppName);
		TextView mAppVersion = (TextView) vInflate.findViewById(R.id.txtAppVersion);
		TextView mAppBuild = (TextView) vInflate.findViewById(R.id.txtAppBuild);
		TextView mAppCopyright1 = (TextView) vInflate.findViewById(R.id.txtAppCopyright1);
		TextView mAppCopyright2 = (TextView) vInflate.findViewById(R.id.txtAppCopyright2);

		mAppName.setTypeface(VibeFont.getBoldTypeFace(mContext));
		mAppVersion.setTypeface(VibeFont.getBoldTypeFace(mContext));
		mAppBuild.setTypeface(VibeFont.getBoldTypeFace(mContext));
		mAppCopyright1.setTypeface(VibeFont.getBoldTypeFace(mContext));
		mAppCopyright2.setTypeface(VibeFont.getBoldTypeFace(mContext));

		mAppVersion.setText("Version - " + VibeConstants.getVersionName(mContext));
		mAppBuild.setText("Build Date - " + VibeConstants.getBuildDate(mContext));

		mAboutDialog.setBody(vInflate);

		if (!mAboutDialog.isShowing()) {
			mAboutDialog.show();

		}
	}

	/**
	 * Shows an empty-field error and then opens the full edit dialog, which reads mUserProfile.
	 */
	private void showProfileUpdateError(String message) {
		VibeGUIUtility.showDialog(mContext, mContext.getString(R.string.error_empty_field_title), message);

		showEditProfileDialog();

	}

	/**
	 * Uses the grids and tab buttons that showAvatarUpdateDialog assigns, so it works only after
	 * that dialog has been built.
	 */
	private void showRecentAvatars() {
		resetAvatarTabsBtn();

		mAvatarGridURL.setVisibility(View.GONE);
		mAvatarGrid.setVisibility(View.VISIBLE);

		mAvatarTabRecent.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
	}

	private void showServerAvatars() {
		resetAvatarTabsBtn();

		mAvatarGridURL.setVisibility(View.VISIBLE);
		mAvatarGrid.setVisibility(View.GONE);

		mAvatarTabAvatars.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
	}

	/**
	 * Opens the given address with any app that handles ACTION_VIEW, started from the view's
	 * context.
	 */
	private void gotoSNSWebsite(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		mContext.startActivity(intent);

	}

}

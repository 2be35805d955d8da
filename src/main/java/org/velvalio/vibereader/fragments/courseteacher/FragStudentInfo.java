/*
 * Shows a teacher the profile of one course student, which is fetched from the server.
 * onCreateView takes the selected student from the host activity and sends the student-info
 * request. It then styles and binds the views and starts a loading animation. The fragment is its
 * own HTTP callback. onHttpClientResponse stores the parsed record in mStudentInfo. onAfterExecute
 * then copies that record into the views, loads the rounded avatar through Picasso and hides the
 * loading bar.
 */
package org.velvalio.vibereader.fragments.courseteacher;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.velvalio.vibereader.activity.VSmartCourseTeacherActivity;
import org.velvalio.vibereader.api.VSmartCourseAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VSmartCourseStudent;
import org.velvalio.vibereader.model.VSmartCourseStudentInfo;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class FragStudentInfo extends Fragment implements View.OnClickListener, HttpClientInterface{
	public static final String KEY = "FragStudentInfo_key";
	public static final String Tag = "FragStudentInfo_tag";
	
	private Context mContext;
	private ImageView mLoadingBar;
	
	private VibeVSmartProfile mProfile;
	private VSmartCourseAPI mAPI;
	/**
	 * Set from the response in onHttpClientResponse and read in onAfterExecute, so it stays null
	 * until a student-info response has been parsed.
	 */
	private VSmartCourseStudentInfo mStudentInfo;
	/**
	 * Student chosen in the host activity; it supplies both the id sent with the request and the
	 * name shown in the header.
	 */
	private VSmartCourseStudent mStudent;
	private String userID;
	
	private ImageView imv;
	private TextView tvNickname;
	private TextView tvEmail;
	private TextView tvBirthDate;
	private TextView tvBirthPlace;
	private TextView tvAddress;
	private TextView tvNationality;
	private TextView tvSpokenLanguages;
	private TextView tvHobbies;
	private TextView tvSports;
	private TextView tvPreSch;
	private TextView tvEleSch;
	private TextView tvHighSch;
	private TextView tvTwitter;
	private TextView tvFacebook;
	private TextView tvInstagram;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			View root = inflater.inflate(R.layout.courseteacher_student_info, container, false);
			// The context is cast to VSmartCourseTeacherActivity below, so the fragment must be
			// hosted by that activity; any other host throws ClassCastException, which the catch
			// turns into a null view.
			mContext = container.getContext();
			
			mStudent = ((VSmartCourseTeacherActivity) mContext).getmStudent();
			userID = mStudent.getId();

			// setupData sends the student-info request and setupView binds the text view fields;
			// inflateData writes to those fields when that request completes.
			setupData();
			setupView(root);
			return root;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when a step above threw; the fragment then has no view.
		return null;
	}

	@Override
	public void onClick(View v) {
		
	}

	private void setupData() {
		mProfile = new VibeVSmartProfile(getActivity().getApplicationContext());
		// Passing this as the HttpClientInterface routes results back through onBeforeExecute,
		// onHttpClientResponse, onAfterExecute and onHttpClientErrorException, each keyed by
		// request code.
		mAPI = new VSmartCourseAPI(mContext, this);
		
		mAPI.getStudentInfo(userID);
		
	}
	private void setupView(View v) {
		
		mLoadingBar = (ImageView) v.findViewById(R.id.loading_bar);
		// The inflated root has no parent yet, so isShown() reads false and showLoading always
		// makes the bar visible and starts its animation here.
		showLoading();
		
		TextView tvName = (TextView) v.findViewById(R.id.tvName);
		tvName.setTypeface(VibeFont.getBoldTypeFace(mContext));
		// Each part is trimmed before joining with one space, e.g. ' Al ' and 'Bo ' give 'Al Bo'.
		tvName.setText(mStudent.getFirst_name().trim()+" "+mStudent.getLast_name().trim());

		((TextView) v.findViewById(R.id.tvHeader)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView) v.findViewById(R.id.tvStudent)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		((TextView) v.findViewById(R.id.tvBasicInfo_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView) v.findViewById(R.id.tvNickname_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView) v.findViewById(R.id.tvEmail_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView) v.findViewById(R.id.tvBirthDate_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView) v.findViewById(R.id.tvBirthPlace_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView) v.findViewById(R.id.tvAddress_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView) v.findViewById(R.id.tvNationality_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView) v.findViewById(R.id.tvSpokenLanguages_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView) v.findViewById(R.id.tvHobbies_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView) v.findViewById(R.id.tvSports_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		((TextView) v.findViewById(R.id.tvEducation_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView) v.findViewById(R.id.tvPreSch_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView) v.findViewById(R.id.tvEleSch_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView) v.findViewById(R.id.tvHighSch_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		((TextView) v.findViewById(R.id.tvSocialMedia_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView) v.findViewById(R.id.tvTwitter_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView) v.findViewById(R.id.tvFacebook_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		((TextView) v.findViewById(R.id.tvInstagram_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		// Fields keep only the views that inflateData fills later; the views with ids ending in an
		// underscore above only get the bold typeface and are not kept.
		tvNickname =  (TextView) v.findViewById(R.id.tvNickname);
		tvEmail =  (TextView) v.findViewById(R.id.tvEmail);
		tvBirthDate =  (TextView) v.findViewById(R.id.tvBirthDate);
		tvBirthPlace =  (TextView) v.findViewById(R.id.tvBirthPlace);
		tvAddress =  (TextView) v.findViewById(R.id.tvAddress);
		tvNationality =  (TextView) v.findViewById(R.id.tvNationality);
		tvSpokenLanguages =  (TextView) v.findViewById(R.id.tvSpokenLanguages);
		tvHobbies =  (TextView) v.findViewById(R.id.tvHobbies);
		tvSports =  (TextView) v.findViewById(R.id.tvSports);
		tvPreSch =  (TextView) v.findViewById(R.id.tvPreSch);
		tvEleSch =  (TextView) v.findViewById(R.id.tvEleSch);
		tvHighSch =  (TextView) v.findViewById(R.id.tvHighSch);
		tvTwitter =  (TextView) v.findViewById(R.id.tvTwitter);
		tvFacebook =  (TextView) v.findViewById(R.id.tvFacebook);
		tvInstagram =  (TextView) v.findViewById(R.id.tvInstagram);
		imv = (ImageView) v.findViewById(R.id.imv);
		
		
		tvNickname.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvEmail.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvBirthDate.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvBirthPlace.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvAddress.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvNationality.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvSpokenLanguages.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvHobbies.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvSports.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvPreSch.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvEleSch.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvHighSch.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvTwitter.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvFacebook.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvInstagram.setTypeface(VibeFont.getBoldTypeFace(mContext));
	}

	private boolean isLoading() {
		// isShown() is true only when the bar and every ancestor are visible and the parent chain
		// reaches the window root, so it also reads false before the view is attached.
		return mLoadingBar.isShown();
	}

	private void showLoading() {
		if (!isLoading()) {
			mLoadingBar.setVisibility(ImageView.VISIBLE);
			// Only this path starts the animation; hideLoading just sets the bar to GONE.
			animateNow(mLoadingBar, R.anim.animation_loading_bar);
		}
	}

	private void hideLoading() {
		if (isLoading()) {
			mLoadingBar.setVisibility(ImageView.GONE);
		}
	}

	private void animateNow(ImageView v, int anim) {
		// Clearing the bitmap leaves the background animation as the only image drawn.
		v.setImageBitmap(null);
		// The resource must be an animation-list, because animateLoadingBar casts the resulting
		// background to AnimationDrawable.
		v.setBackgroundResource(anim);
		animateLoadingBar(v);
	}

	private void animateLoadingBar(ImageView v) {
		final AnimationDrawable mAnimation = (AnimationDrawable) v
				.getBackground();
		// Starting the animation is posted to the view's message queue instead of being called
		// directly, so it runs after the current pass. The null check covers a view with no
		// background.
		v.post(new Runnable() {
			@Override
			public void run() {
				if (mAnimation != null) {
					mAnimation.start();
				}
			}
		});
	}
	/**
	 * Every view field used here must already have been bound by setupView.
	 */
	private void inflateData(VSmartCourseStudentInfo vSmartCourseStudentInfo) {
		
		tvNickname.setText(vSmartCourseStudentInfo.getNickname());
		tvEmail.setText(vSmartCourseStudentInfo.getEmail());
		tvBirthDate.setText(vSmartCourseStudentInfo.getBirth_date());
		tvBirthPlace.setText(vSmartCourseStudentInfo.getBirth_place());
		tvAddress.setText(vSmartCourseStudentInfo.getAddress());
		tvNationality.setText(vSmartCourseStudentInfo.getNationality());
		tvSpokenLanguages.setText(vSmartCourseStudentInfo.getSpoken_language());
		tvHobbies.setText(vSmartCourseStudentInfo.getHobbies());
		tvSports.setText(vSmartCourseStudentInfo.getSports());
		tvPreSch.setText(vSmartCourseStudentInfo.getPre_school_name());
		tvEleSch.setText(vSmartCourseStudentInfo.getElem_school_name());
		tvHighSch.setText(vSmartCourseStudentInfo.getHigh_school_name());
		tvTwitter.setText(vSmartCourseStudentInfo.getTwitter());
		tvFacebook.setText(vSmartCourseStudentInfo.getFacebook());
		tvInstagram.setText(vSmartCourseStudentInfo.getInstagram());
		// The avatar value is appended to the domain base URL with no separator, so any needed
		// slash has to be part of one of the two strings.
		String imageURL = VibeConstants.getDomainBaseURL(mContext)
				+ vSmartCourseStudentInfo.getAvatar();
		// Radius and margin go to VibeGUIUtility.RoundedTransformation with the blue colour
		// resource. That transformation reshapes the bitmap before Picasso sets it on imv.
		int radius = 100;
		int margin = 15;
		Picasso.with(mContext).load(imageURL)
				.transform(new VibeGUIUtility.RoundedTransformation(mContext, radius, margin, R.color.color_blue))
				.into(imv);
	}
	@Override
	public void onBeforeExecute(int reqCode) {
	}

	@Override
	public void onAfterExecute(int reqCode) {
		// 16: student info request
		if (reqCode == VSmartCourseAPI.COURSE_GET_STUDENT_INFO) {
			// Relies on onHttpClientResponse having stored mStudentInfo for this request code. The
			// loading bar is hidden only after the views are filled.
			inflateData(mStudentInfo);
			hideLoading();
		}
	}

	@Override
	public void onHttpClientErrorException(int reqCode, Exception e) {
		// Failures are only logged; no field is filled and the loading bar is left as it was.
		e.printStackTrace();
	}

	@Override
	public void onHttpClientResponse(int reqCode, JSONObject response) {
		// parseStudentInfo must return a non-empty list here, since get(0) throws on an empty one.
		if (reqCode == VSmartCourseAPI.COURSE_GET_STUDENT_INFO) {

			// Only the first parsed element is kept.
			mStudentInfo = mAPI.parseStudentInfo(response).get(0);

		}
	}


}

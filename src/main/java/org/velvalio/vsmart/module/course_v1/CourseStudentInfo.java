/*
 * Shows the profile of one student chosen in CoursePreview. The student arrives in the arguments
 * under CoursePreview.KEY; its id drives a student-info request, and its first and last names fill
 * the header at once. The other fields and the avatar wait for that request: the response callback
 * keeps the first parsed info record, and the after-execute callback copies it into the text views
 * and loads the avatar through Picasso before hiding the loading indicator.
 */
package org.velvalio.vsmart.module.course_v1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.velvalio.vibereader.api.VSmartCourseAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VSmartCourseStudent;
import org.velvalio.vibereader.model.VSmartCourseStudentInfo;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class CourseStudentInfo extends VSmartModule implements HttpClientInterface{

    public static final String Tag = "CourseStudentInfo_tag";
    public static final String KEY = "CourseStudentInfo_key";

    /**
     * Student tapped in the list; supplies the id for the request and the name shown at once.
     */
    private VSmartCourseStudent mStudent;
    /**
     * First record parsed from the info response; stays null if the response held none.
     */
    private VSmartCourseStudentInfo mStudentInfo;
    private String userID;
    private VSmartCourseAPI mAPI;

    /**
     * Value views that inflateData fills; the label views, whose ids end in an underscore, are
     * only styled and not kept.
     */
    private TextView tvNickname, tvEmail, tvBirthDate, tvBirthPlace, tvAddress, tvNationality,
            tvSpokenLanguages, tvHobbies, tvSports, tvPreSch, tvEleSch, tvHighSch, tvTwitter,
            tvFacebook, tvInstagram;
    private ImageView imv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.courseteacher_student_info, container, false);

            // Unlike CoursePreview, setupData runs before setupViews here: it needs only the
            // arguments, and the views it fills are written later from the callbacks.
            setupData(savedInstanceState);
            setupViews();

            return view;

        } catch (Exception e) {
            // Any failure, including a missing student in the arguments, which makes setupData
            // throw on mStudent, is printed and no view is returned.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void setupData(Bundle savedInstancesState) {
        Bundle b = getArguments();
        if (b != null) {
            // Read with the same key that CoursePreview uses to store the tapped student.
            mStudent = b.getParcelable(CoursePreview.KEY);
        }
        userID = mStudent.getId();

        // The loading indicator started here is hidden in onAfterExecute.
        mHomeCallback.onLoadingStart();
        mAPI = new VSmartCourseAPI(mContext, this);
        mAPI.getStudentInfo(userID);
    }

    @Override
    protected void setupViews() {
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        tvName.setTypeface(VibeFont.getBoldTypeFace(mContext));
        // Names come from the list item and are trimmed, so a first name with a trailing space and
        // a last name with a leading space are joined by exactly one space.
        tvName.setText(mStudent.getFirst_name().trim() + " " + mStudent.getLast_name().trim());

        ((TextView) view.findViewById(R.id.tvHeader)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvStudent)).setTypeface(VibeFont.getBoldTypeFace(mContext));

        ((TextView) view.findViewById(R.id.tvBasicInfo_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvNickname_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvEmail_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvBirthDate_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvBirthPlace_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvAddress_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvNationality_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvSpokenLanguages_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvHobbies_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvSports_)).setTypeface(VibeFont.getBoldTypeFace(mContext));

        ((TextView) view.findViewById(R.id.tvEducation_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvPreSch_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvEleSch_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvHighSch_)).setTypeface(VibeFont.getBoldTypeFace(mContext));

        ((TextView) view.findViewById(R.id.tvSocialMedia_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvTwitter_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvFacebook_)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((TextView) view.findViewById(R.id.tvInstagram_)).setTypeface(VibeFont.getBoldTypeFace(mContext));


        // Only these value views and the avatar are kept in fields, because inflateData writes to
        // them after the request completes; the labels above are styled and then left alone.
        tvNickname = (TextView) view.findViewById(R.id.tvNickname);
        tvEmail = (TextView) view.findViewById(R.id.tvEmail);
        tvBirthDate = (TextView) view.findViewById(R.id.tvBirthDate);
        tvBirthPlace = (TextView) view.findViewById(R.id.tvBirthPlace);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvNationality = (TextView) view.findViewById(R.id.tvNationality);
        tvSpokenLanguages = (TextView) view.findViewById(R.id.tvSpokenLanguages);
        tvHobbies = (TextView) view.findViewById(R.id.tvHobbies);
        tvSports = (TextView) view.findViewById(R.id.tvSports);
        tvPreSch = (TextView) view.findViewById(R.id.tvPreSch);
        tvEleSch = (TextView) view.findViewById(R.id.tvEleSch);
        tvHighSch = (TextView) view.findViewById(R.id.tvHighSch);
        tvTwitter = (TextView) view.findViewById(R.id.tvTwitter);
        tvFacebook = (TextView) view.findViewById(R.id.tvFacebook);
        tvInstagram = (TextView) view.findViewById(R.id.tvInstagram);
        imv = (ImageView) view.findViewById(R.id.imv);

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

    /**
     * Copies each text field of the info record to its view, then loads the avatar. The avatar
     * path is appended to the domain base URL from VibeConstants, and Picasso draws it through the
     * GUI utility's rounded transformation with the blue color resource before setting it into
     * imv.
     */
    private void inflateData(VSmartCourseStudentInfo info){
        tvNickname.setText(info.getNickname());
        tvEmail.setText(info.getEmail());
        tvBirthDate.setText(info.getBirth_date());
        tvBirthPlace.setText(info.getBirth_place());
        tvAddress.setText(info.getAddress());
        tvNationality.setText(info.getNationality());
        tvSpokenLanguages.setText(info.getSpoken_language());
        tvHobbies.setText(info.getHobbies());
        tvSports.setText(info.getSports());
        tvPreSch.setText(info.getPre_school_name());
        tvEleSch.setText(info.getElem_school_name());
        tvHighSch.setText(info.getHigh_school_name());
        tvTwitter.setText(info.getTwitter());
        tvFacebook.setText(info.getFacebook());
        tvInstagram.setText(info.getInstagram());

        // No separator is added between the base URL and the avatar path, so any slash must
        // already be part of one of them.
        String url = VibeConstants.getDomainBaseURL(mContext) + info.getAvatar();
        Picasso.with(mContext)
                .load(url)
                .transform(new VibeGUIUtility.RoundedTransformation(mContext,100,15, R.color.color_blue))
                .into(imv);
    }

    /**
     * Binds data only for the student-info request; the loading indicator is hidden after binding
     * whether or not a record was parsed.
     */
    @Override
    public void onAfterExecute(int requestID) {
        if (requestID == VSmartCourseAPI.COURSE_GET_STUDENT_INFO){
            // mStudentInfo was set by onHttpClientResponse for the same request. If that response
            // was never parsed, the fields are left empty.
            if (mStudentInfo != null) {
                inflateData(mStudentInfo);
            }
            mHomeCallback.onLoadingFinished();

        }
    }

    /**
     * Nothing is done here because setupData already started the loading indicator before sending
     * the request.
     */
    @Override
    public void onBeforeExecute(int requestId) {

    }

    @Override
    public void onHttpClientErrorException(int requestId, Exception e) {
        // Errors are only printed. onAfterExecute, which always follows, finishes the loading
        // indicator started in setupData.
        e.printStackTrace();
    }

    /**
     * Only parses the response; the views are written later by onAfterExecute.
     */
    @Override
    public void onHttpClientResponse(int requestId, JSONObject jObj) {
        if (requestId == VSmartCourseAPI.COURSE_GET_STUDENT_INFO) {
            // The parser returns a list and only its first element is used; an empty list leaves
            // mStudentInfo as it was.
            java.util.List<?> parsed = mAPI.parseStudentInfo(jObj);
            if (!parsed.isEmpty()) {
                // The cast expects the parser's list to hold VSmartCourseStudentInfo records.
                mStudentInfo = (VSmartCourseStudentInfo) parsed.get(0);
            }
        }
    }
}

/*
 * Holds one curriculum record as plain fields: ids and names for the record, its template, course,
 * grade level, school profile and sy, plus status, remarks, creator and created/modified strings.
 * Android can pass it between components through a Parcel. writeToParcel writes the eighteen
 * fields in a fixed order of ints and strings. The Parcel constructor reads them back through the
 * setters in that same order, and CREATOR is the hook the framework calls to rebuild single
 * instances and arrays. The remaining methods are getters and setters with no checks.
 */
package org.velvalio.vsmart.module.curriculumplanner;

import android.os.Parcel;
import android.os.Parcelable;

public class CurriculumPlannerApprovedModel implements Parcelable {
	/**
	 * Until set, int fields hold 0 and String fields hold null, whether the instance comes from
	 * the no-arg constructor or is still being filled in.
	 */
	private int curriculumId;
	private int curriculumTemplateId;
	private String curriculumTemplateName;
	private String curriculumTitle;
	private String curriculumDescription;
	/**
	 * The status is kept as a raw int, and this class gives its values no meaning.
	 */
	private int curriculumStatus;
	private String curriculumStatusRemarks;
	private int courseId;
	private String courseName;
	private int gradeLevelId;
	private String gradeLevelName;
	private int schoolProfileId;
	private String schoolProfileName;
	private int syId;
	private String syName;
	private String createdBy;
	/**
	 * Both dates are kept as strings exactly as given, with no parsing or format check.
	 */
	private String dateCreated;
	private String dateModified;
	
	/**
	 * Lets callers build an instance field by field through the setters.
	 */
	public CurriculumPlannerApprovedModel() {
		
	}
	
	/**
	 * Reads values in exactly the order writeToParcel writes them. A Parcel carries no field
	 * names, so adding, removing or reordering a field on only one side shifts every later value
	 * into the wrong field. Strings come back null if null was written.
	 */
	protected CurriculumPlannerApprovedModel(Parcel in) {
		setCurriculumId(in.readInt());
		setCurriculumTemplateId(in.readInt());
		setCurriculumTemplateName(in.readString());
		setCurriculumTitle(in.readString());
		setCurriculumDescription(in.readString());
		setCurriculumStatus(in.readInt());
		setCurriculumStatusRemarks(in.readString());
		setCourseId(in.readInt());
		setCourseName(in.readString());
		setGradeLevelId(in.readInt());
		setGradeLevelName(in.readString());
		setSchoolProfileId(in.readInt());
		setSchoolProfileName(in.readString());
		setSyId(in.readInt());
		setSyName(in.readString());
		setCreatedBy(in.readString());
		setDateCreated(in.readString());
		setDateModified(in.readString());
	}
	
	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getCurriculumId());
		dest.writeInt(getCurriculumTemplateId());
		dest.writeString(getCurriculumTemplateName());
		dest.writeString(getCurriculumTitle());
		dest.writeString(getCurriculumDescription());
		dest.writeInt(getCurriculumStatus());
		dest.writeString(getCurriculumStatusRemarks());
		dest.writeInt(getCourseId());
		dest.writeString(getCourseName());
		dest.writeInt(getGradeLevelId());
		dest.writeString(getGradeLevelName());
		dest.writeInt(getSchoolProfileId());
		dest.writeString(getSchoolProfileName());
		dest.writeInt(getSyId());
		dest.writeString(getSyName());
		dest.writeString(getCreatedBy());
		dest.writeString(getDateCreated());
		dest.writeString(getDateModified());
	}
	
	/**
	 * Android finds this public static field by the name CREATOR when unparcelling, so it must
	 * keep that name and stay static.
	 */
	public static final Parcelable.Creator<CurriculumPlannerApprovedModel> CREATOR = new Parcelable.Creator<CurriculumPlannerApprovedModel>() {
		public CurriculumPlannerApprovedModel createFromParcel(Parcel in) {
			return new CurriculumPlannerApprovedModel(in);
		}

		// Returns an array of the requested size with every slot null. The framework fills it when
		// unparcelling arrays of this type.
		public CurriculumPlannerApprovedModel[] newArray(int size) {
			return new CurriculumPlannerApprovedModel[size];
		}
	};

	public String getDateModified() {
		return dateModified;
	}

	/**
	 * The Parcel constructor also fills fields through these setters, so any logic added to a
	 * setter runs during unparcelling too.
	 */
	public void setDateModified(String dateModified) {
		this.dateModified = dateModified;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getSyName() {
		return syName;
	}

	public void setSyName(String syName) {
		this.syName = syName;
	}

	public int getSyId() {
		return syId;
	}

	public void setSyId(int syId) {
		this.syId = syId;
	}

	public String getSchoolProfileName() {
		return schoolProfileName;
	}

	public void setSchoolProfileName(String schoolProfileName) {
		this.schoolProfileName = schoolProfileName;
	}

	public int getSchoolProfileId() {
		return schoolProfileId;
	}

	public void setSchoolProfileId(int schoolProfileId) {
		this.schoolProfileId = schoolProfileId;
	}

	public String getGradeLevelName() {
		return gradeLevelName;
	}

	public void setGradeLevelName(String gradeLevelName) {
		this.gradeLevelName = gradeLevelName;
	}

	public int getGradeLevelId() {
		return gradeLevelId;
	}

	public void setGradeLevelId(int gradeLevelId) {
		this.gradeLevelId = gradeLevelId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getCurriculumStatusRemarks() {
		return curriculumStatusRemarks;
	}

	public void setCurriculumStatusRemarks(String curriculumStatusRemarks) {
		this.curriculumStatusRemarks = curriculumStatusRemarks;
	}

	public int getCurriculumStatus() {
		return curriculumStatus;
	}

	public void setCurriculumStatus(int curriculumStatus) {
		this.curriculumStatus = curriculumStatus;
	}

	public String getCurriculumDescription() {
		return curriculumDescription;
	}

	public void setCurriculumDescription(String curriculumDescription) {
		this.curriculumDescription = curriculumDescription;
	}

	public String getCurriculumTitle() {
		return curriculumTitle;
	}

	public void setCurriculumTitle(String curriculumTitle) {
		this.curriculumTitle = curriculumTitle;
	}

	public String getCurriculumTemplateName() {
		return curriculumTemplateName;
	}

	public void setCurriculumTemplateName(String curriculumTemplateName) {
		this.curriculumTemplateName = curriculumTemplateName;
	}

	public int getCurriculumTemplateId() {
		return curriculumTemplateId;
	}

	public void setCurriculumTemplateId(int curriculumTemplateId) {
		this.curriculumTemplateId = curriculumTemplateId;
	}

	public int getCurriculumId() {
		return curriculumId;
	}

	/**
	 * Stores any int as given, including 0 or negative values, with no check.
	 */
	public void setCurriculumId(int curriculumId) {
		this.curriculumId = curriculumId;
	}
}

/*
 * Binds curriculum records to list rows, showing each record's title, author, effectivity, grade
 * level and description. Each row is marked Open or Download depending on whether a matching PDF
 * already exists under the user's folder on external storage. The file check runs on every getView
 * call, so the label follows what is on disk each time a row is drawn. Taps on a row's download
 * area go to the listener given at construction, together with that row's model. The adapter
 * itself neither downloads nor opens anything.
 */
package org.velvalio.vsmart.module.curriculumplanner;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;

public class CurriculumPlannerAdapter extends BaseAdapter {
	private String TAG = "CurriculumPlannerAdapter";
	private LayoutInflater mInflater;
	private Context mContext;
	private ProgressDialog pd;
	/**
	 * Becomes the per-user folder in the path that getView checks for a saved PDF.
	 */
	private String userName = "";

	private ArrayList<CurriculumPlannerModel> mCurriculums;

	/**
	 * Implemented by the hosting screen, which decides what a tap on the download area does for
	 * the given model.
	 */
	public interface CurriculumPlannerAdapterListener {
		public void onDownloadClicked(CurriculumPlannerModel curricullum);
	}

	private CurriculumPlannerAdapterListener curriculumPlannerAdapterListener;

	public CurriculumPlannerAdapter(Context context,
			ArrayList<CurriculumPlannerModel> curriculumList, String userName,
			CurriculumPlannerAdapterListener adapterListener) {
		mContext = context;
		mCurriculums = curriculumList;
		this.userName = userName;
		mInflater = LayoutInflater.from(mContext);
		curriculumPlannerAdapterListener = adapterListener;

	}

	/**
	 * The new list is stored by reference and the view redraws at once. getCount then reads its
	 * size, so it must not be null.
	 */
	public void setCurriculums(ArrayList<CurriculumPlannerModel> c) {
		mCurriculums = c;
		notifyDataSetChanged();
	}

	public ArrayList<CurriculumPlannerModel> getCurriculums() {
		return mCurriculums;
	}

	@Override
	public int getCount() {
		return mCurriculums.size();
	}

	@Override
	public CurriculumPlannerModel getItem(int position) {
		return mCurriculums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.curriculumplanner_adapter_item, parent, false);
		}

		final CurriculumPlannerModel curriculum = mCurriculums.get(position);
		TextView txtCurriculumTitle, txtCurriculumAuthor, txtCurriculumEffectivityYear, txtCurriculumDesc, txtGradeLevel, tv_download;
		LinearLayout llayoutCurriculumDownload;
		ImageView imv_download;

		txtCurriculumTitle = (TextView) convertView
				.findViewById(R.id.txt_curriculum_title);
		txtCurriculumAuthor = (TextView) convertView
				.findViewById(R.id.txt_curriculum_author);
		txtCurriculumEffectivityYear = (TextView) convertView
				.findViewById(R.id.txt_curriculum_effectivity_year);
		txtCurriculumDesc = (TextView) convertView
				.findViewById(R.id.txt_curriculum_description);
		txtGradeLevel = (TextView) convertView
				.findViewById(R.id.txt_curriculum_grade_level);
		llayoutCurriculumDownload = (LinearLayout) convertView
				.findViewById(R.id.llayout_curriculum_download);
		imv_download = (ImageView) convertView.findViewById(R.id.imv_download);
		tv_download = (TextView) convertView.findViewById(R.id.tv_download);

		// The local file name is the title plus the modified date, with spaces, hyphens and colons
		// stripped. For example, title "Intro Plan" and modified "1-2 3:4" give
		// "IntroPlan1234.pdf". The check below only finds a file stored under exactly this name.
		String fileName = curriculum.getCurriculum_title()
				+ curriculum.getDate_modified() + ".pdf";
		fileName = fileName.replace(" ", "");
		fileName = fileName.replace("-", "");
		fileName = fileName.replace(":", "");

		// The path is the external storage root, then VSmart-Curriculums, then userName, then the
		// file name.
		String filePath = Environment.getExternalStorageDirectory()
				+ "/VSmart-Curriculums/" + userName + "/" + fileName;
		File file = new File(filePath);

		// Both branches set the icon, the label and its color, because a recycled row keeps
		// whatever the previous item left there. An existing file gets Open in blue, and a missing
		// one gets Download in green with the selected icon.
		if (file.exists()) {
			imv_download.setBackground(mContext.getResources().getDrawable(
					R.drawable.download_blk_icn_small));
			tv_download
					.setText(mContext.getResources().getString(R.string.label_open));
			tv_download.setTextColor(mContext.getResources().getColor(R.color.blue));
		} else {
			imv_download.setBackground(mContext.getResources().getDrawable(
					R.drawable.download_blk_icn_small_selected));
			tv_download.setText(mContext.getResources().getString(R.string.button_download));
			tv_download.setTextColor(mContext.getResources().getColor(
					R.color.green));
		}
		// Title, effectivity year and grade level use the medium face. Author and description use
		// the light face.
		txtCurriculumTitle.setTypeface(VibeFont
				.getRobotoMediumTypeFace(mContext));
		txtCurriculumAuthor
				.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		txtCurriculumEffectivityYear.setTypeface(VibeFont
				.getRobotoMediumTypeFace(mContext));
		txtGradeLevel.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
		txtCurriculumDesc
				.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));

		txtCurriculumTitle.setText(curriculum.getCurriculum_title());
		txtCurriculumAuthor.setText(curriculum.getCreated_by());
		txtCurriculumEffectivityYear.setText(curriculum.getEffectivity());
		txtGradeLevel.setText(curriculum.getGrade_level_name());
		txtCurriculumDesc.setText(curriculum.getCurriculum_description());

		// A new listener is attached on each bind, so a recycled row reports the model for its
		// current position. That model is captured through the final local curriculum.
		llayoutCurriculumDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				curriculumPlannerAdapterListener.onDownloadClicked(curriculum);

			}
		});
		return convertView;
	}
}

/*
 * Lists the exercises for a table of contents. Each row shows an exercise number taken from the
 * href fragment, the chapter name, a bold-labelled password and an item count. The chapter line is
 * hidden when its name is "n/a". The password is hidden when it is empty or when the profile's
 * position is student. The profile is created once in the constructor and queried on every bind,
 * and item ids come from the exercise models.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.ExerciseModel;
import org.velvalio.vsmart.R;

public class VibeTOCExercisesAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private VibeVSmartProfile mProfile;
	
	private ArrayList<ExerciseModel> arrExercises = new ArrayList<ExerciseModel>();
	

	public VibeTOCExercisesAdapter(Context context, ArrayList<ExerciseModel> data) {
		this.mContext = context;
		// The profile is built once and reused for the student check on every row.
		this.mProfile = new VibeVSmartProfile(this.mContext);
		this.arrExercises = data;
		this.mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return arrExercises.size();
	}

	@Override
	public Object getItem(int position) {
		return arrExercises.get(position);
	}

	@Override
	public long getItemId(int position) {
		return arrExercises.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = mInflater.inflate(R.layout.toc_exercise_item, parent, false);
		}
		
		ExerciseModel exercise = arrExercises.get(position);
		
		TextView tvExercise = (TextView) vi.findViewById(R.id.tv_exercise);	
		TextView tvChapter = (TextView) vi.findViewById(R.id.tv_chaptername);
		TextView tvPassword = (TextView) vi.findViewById(R.id.tv_password);
		TextView txtItemCount  = (TextView) vi.findViewById(R.id.txtItemCount);
		
		int valueChapterVisibility = View.VISIBLE;
		int valuePasswordVisibility = View.GONE;
		
		tvExercise.setText("");
		tvPassword.setText("");
		tvChapter.setText("");
		txtItemCount.setText("");
		
		// The "Password:" label is bolded with inline HTML, which Html.fromHtml renders below.
		String passwordText = "<b>Password: </b>" + exercise.getPassword();
		
		// The href "ch1.html#exer3" splits on "#" into ["ch1.html", "exer3"], and removing "exer"
		// from element 1 gives "Exercise 3". The href must contain "#"; without one, index 1 does
		// not exist and binding throws.
		tvExercise.setText("Exercise " + exercise.getHref().split("#")[1].replace("exer", ""));
		tvChapter.setText(exercise.getChapterName());
		tvPassword.setText(Html.fromHtml(passwordText));
		txtItemCount.setText("Items : " + exercise.getTotal_items());
		
		// the password is hidden when empty or when the user is a student
		valueChapterVisibility =  (exercise.getChapterName().equalsIgnoreCase("n/a")) ? View.GONE : View.VISIBLE ;
		// The position check ignores case, so "Student" also hides the password. The chapter check
		// likewise treats "N/A" the same as "n/a".
		valuePasswordVisibility =  ((exercise.getPassword().equalsIgnoreCase("")) || mProfile.getPosition().equalsIgnoreCase("student")) ? View.GONE : View.VISIBLE ;				
		// Visibility is set on every bind in both directions, so a recycled row always matches the
		// exercise it now shows.
		tvChapter.setVisibility(valueChapterVisibility);
		tvPassword.setVisibility(valuePasswordVisibility);
		
		return vi;
	}
	


}

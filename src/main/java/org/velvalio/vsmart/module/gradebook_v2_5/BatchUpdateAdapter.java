/*
 * Lists one row per BatchUpdate with the student's name and an editable score, for entering scores
 * in bulk. Each score edit is written back into the BatchUpdate objects of the list handed in, so
 * the caller's list holds the entered values. Any score above totalScore is replaced by
 * totalScore.
 */
package org.velvalio.vsmart.module.gradebook_v2_5;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.gradebook_v2_5.model.BatchUpdate;

public class BatchUpdateAdapter extends RecyclerView.Adapter<BatchUpdateAdapter.ViewHolder>  {
    private static final String TAG = "BatchUpdateAdapter";


    private ArrayList<BatchUpdate> batchUpdateData;
    /**
     * Highest score a row may hold; entries above it are clamped in the score watcher.
     */
    private float totalScore;

    public BatchUpdateAdapter(ArrayList<BatchUpdate> batchUpdateData, float totalScore) {
        this.batchUpdateData = batchUpdateData;
        this.totalScore = totalScore;

    }

    @Override
    public BatchUpdateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gradebookv2_batch_adapter_item, parent, false);
        return new BatchUpdateAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BatchUpdateAdapter.ViewHolder holder, final int position) {

        BatchUpdate model = batchUpdateData.get(position);

        holder.tvName.setText(model.getName());
        // setText fires the holder's watcher, so a stored score above totalScore is clamped as
        // soon as the row is shown.
        holder.etScore.setText(model.getScore());
        // The score field carries the participant id as its tag, linking the view to its student.
        holder.etScore.setTag(model.getParticipant_id());

        Log.d(TAG, "onBindViewHolder getParticipant_id: " + model.getParticipant_id());

    }

    @Override
    public int getItemCount() {
        return batchUpdateData.size();
    }

    /**
     * Keeps the given list itself rather than a copy, and redraws every row.
     */
    public void setData(ArrayList<BatchUpdate> data) {
        this.batchUpdateData = data;
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private EditText etScore;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            etScore = (EditText) itemView.findViewById(R.id.etScore);
            // One watcher per holder, added once here rather than in onBindViewHolder, so recycled
            // rows do not stack watchers; it finds its row by adapter position at each change.
            etScore.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keep the entry in the row's model, so the row is bound with it again after
                    // it is recycled.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        batchUpdateData.get(getAdapterPosition()).setScore(s.toString());
                    // Clamp the entered score to the total score
                    if (s.length() > 0) {
                        try {
                            // Example with totalScore 50: typing "75" exceeds it, so the text
                            // becomes "50.0". That setText runs this watcher again, which stores
                            // "50.0" in the model and stops there because 50.0 is not above 50.
                            if (Float.valueOf(s.toString().trim()) > totalScore)
                                etScore.setText(String.valueOf(totalScore));
                        } catch (NumberFormatException e) {
                            // Incomplete entry such as "-" or "."; nothing to clamp yet.
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

}

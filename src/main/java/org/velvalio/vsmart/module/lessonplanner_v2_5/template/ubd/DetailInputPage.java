/*
 * Edits one stage of a UBD template passed in the arguments; the stage is picked by "stageIndex".
 * Each resume rebuilds one row per process: text rows get an EditText tagged with the process id,
 * and file rows get a button that saves the typed text and opens a file picker. saveInput copies
 * the typed text back into the template's ContentProcess objects, and getDetailJSON calls it
 * before building the per-process JSON. The picker result is resolved to a path, stored on the
 * file process, and the rows are rebuilt; the host reads the picked file and rubric id through the
 * getters.
 */
package org.velvalio.vsmart.module.lessonplanner_v2_5.template.ubd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.velvalio.vsmart.R;

public class DetailInputPage extends Fragment {

    private View view;
    private Context context;
    private UBDTemplate template;
    private LinearLayout detailsList;
    /**
     * Position of the edited stage in the template's content list.
     */
    private int index = 0;
    /**
     * Last path resolved from a picked file.
     */
    private String filePath = "";

    /**
     * Set only when a picked file exists on disk; the host reads it through getImportFile.
     */
    private File importFile = null;
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int PICKFILE_RESULT_CODE = 1134;
    /**
     * Stays -1 until a file row is built; after that it holds that process's lcId, or its process
     * id when lcId is -1.
     */
    private int rubricfile_id = -1;
    /**
     * Path label of the file row built last; when a stage has several file rows, this field and
     * fileContentProcessId track only the last one.
     */
    private TextView tvpath;
    private int fileContentProcessId = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.lesson_planner_ubd_details, null);
        // setupData runs here, before onResume, so detailsList has been found by the time the rows
        // are built.
        setupData();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    private void setupData() {
        // getArguments() must be non-null; without a "template" entry the no-data label stays
        // visible and no rows are built.
        template = getArguments().getParcelable("template");

        if (template != null) {
            ((TextView) view.findViewById(R.id.no_available_data)).setVisibility(View.GONE);
            // Defaults to the first stage when "stageIndex" is missing, and it must be within the
            // template's content list.
            index = getArguments().getInt("stageIndex", 0);
            setupViews();
        }
    }

    private void setupViews() {
        detailsList = (LinearLayout) view.findViewById(R.id.linearContentList);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (template != null) {
            // Rows are rebuilt from the processes' stored content every time the fragment resumes.
            setupContentList();
        }
    }

    private void setupContentList() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        UBDContent content = this.template.getContents().get(index);
        ArrayList<ContentProcess> contents = content.getProcess();

        TextView tvStageName = (TextView) view.findViewById(R.id.tvStageName);

        tvStageName.setText(content.getStageName());

        // Clearing first keeps repeated calls, from onResume and after a file pick, from stacking
        // duplicate rows.
        detailsList.removeAllViews();

        for (int i = 0; i < contents.size(); i++) {
            View childView = inflater.inflate(R.layout.lesson_planner_ubd_content_list_item, null);

            final ContentProcess process = contents.get(i);

            final EditText et1;
            // File processes hide the text row (linear1) and show the picker row (linear2); text
            // processes keep the layout's default visibility.
            if(process.isFile()){

                LinearLayout ll1 = (LinearLayout) childView.findViewById(R.id.linear1);
                LinearLayout ll2 = (LinearLayout) childView.findViewById(R.id.linear2);
                ll1.setVisibility(View.GONE);
                ll2.setVisibility(View.VISIBLE);


                final TextView isFile = (TextView) childView.findViewById(R.id.tvIsFile);
                tvpath = (TextView) childView.findViewById(R.id.tvPath);
                fileContentProcessId = process.getProcessId();
                Button btnNavFile = (Button) childView.findViewById(R.id.buttonNav);
                // The button's view id is replaced by the stage id, and text fields get the same
                // id, so rows are found by tag rather than by id.
                btnNavFile.setId(content.getStageId());

                // With lcId -1 and process id 7 the rubric id is 7; with lcId 12 it is 12.
                if(process.getLcId()==-1){
                    rubricfile_id = process.getProcessId();
                }else{
                    rubricfile_id = process.getLcId();
                }

                isFile.setText(process.getProcessName());

                btnNavFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Typed text is saved first because the pick result rebuilds every row
                        // from the stored content data.
                        saveInput();
                        openFile();
                    }
                });
                detailsList.addView(childView);

                // The path label is filled only when an original file name is present.
                if(process.getOriginalFileName()!=null && !process.getOriginalFileName().isEmpty()){
                    tvpath.setText(context.getString(R.string.label_file_path) + " "+process.getOriginalFileName());
                }

            }else{
                TextView tv1 = (TextView) childView.findViewById(R.id.tv1);
                et1 = (EditText) childView.findViewById(R.id.et1);
                et1.setId(content.getStageId());
                et1.setHorizontallyScrolling(false);
                et1.setMaxLines(Integer.MAX_VALUE);
                et1.setMinLines(3);
                // The process id tag is how saveInput finds this field again; file rows get no
                // tag, so saveInput skips them.
                et1.setTag(process.getProcessId());
                if (!process.getContentData().isEmpty()) {
                    et1.setText(process.getContentData());
                }

                tv1.setText(process.getProcessName().toUpperCase());

            // The fields labelled "STANDARD" and "Day 5", matched in any case, get a Done action
            // on the keyboard; other fields keep the layout's default.
            if(tv1.getText().toString().equalsIgnoreCase("STANDARD")) {
                et1.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }else if(tv1.getText().toString().equalsIgnoreCase("Day 5")) {
                et1.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }

                detailsList.addView(childView);
            }
        }
    }

    public void saveInput() {
        if (template == null) {
            return;
        }

        // Guards against an empty content list; for a non-empty one, index must still be in range.
        if (template.getContents().size() > 0) {
            ArrayList<ContentProcess> detailProcesses = template.getContents().get(index).getProcess();

            for (int i = 0; i < detailProcesses.size(); i++) {
                EditText detailField = (EditText) detailsList.findViewWithTag(detailProcesses.get(i).getProcessId());

                if (detailField != null) {
                    // Text is trimmed before it is stored, so "  notes " is saved as "notes".
                    detailProcesses.get(i).setContentData(detailField.getText().toString().trim());
                }
            }
        }
    }

    public ArrayList<JSONObject> getDetailJSON() {
        // Saves the on-screen text first so that the JSON reflects what is currently typed.
        saveInput();

        ArrayList<JSONObject> details = new ArrayList<>();

        try {
            for (int i = 0; i < template.getContents().get(index).getProcess().size(); i++) {
                ContentProcess singleContent = template.getContents().get(index).getProcess().get(i);
                JSONObject details_object = new JSONObject();

                // Each process becomes one object; for example, process 4 with text "Intro" gives
                // {"lps_id":4,"content":"Intro"}.
                details_object.put("lps_id", singleContent.getProcessId());
                details_object.put("content", singleContent.getContentData());
                details.add(details_object);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return details;
    }

    private void openFile(){
        Intent intent;

        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, PICKFILE_RESULT_CODE);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        Log.d("TEST", "[LessonPlanAdd] onActivityResult" + requestCode + resultCode + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, and cancelled picks, are ignored apart from the super
        // call.
        if (resultCode == Activity.RESULT_OK && requestCode == PICKFILE_RESULT_CODE) {
            Uri uri = data.getData();
            filePath = getPath(uri);

            // A null or empty path from getPath, or a path not found on disk, leaves the label,
            // the import file and the processes unchanged.
            if (isFileExist(filePath)) {
                tvpath.setText(context.getString(R.string.label_file_path) +" "+filePath);
                importFile = new File(filePath);
                Log.d("TEST", "mImportFile: " + importFile);

                for (int i = 0; i < template.getContents().get(index).getProcess().size(); i++) {
                    ContentProcess singleContent = template.getContents().get(index).getProcess().get(i);
                    // Only the process recorded for the file row is marked: its path is stored as
                    // both file path and original file name, and its content text is set to a
                    // fixed marker.
                    if (fileContentProcessId == singleContent.getProcessId()) {
                        singleContent.setFilePath(filePath);
                        singleContent.setOriginalFileName(filePath);
                        singleContent.setContentData("Rubric has file");
                        break;
                    }
                }
                // Rebuilding the rows shows the new path label taken from the updated original
                // file name.
                setupContentList();
            }

        }
    }
    private String getPath(Uri contentUri){
        try {
            // Asks the content resolver for the MediaStore DATA column, which holds a file-system
            // path for the URI.
            String[] contentQry = {
                    MediaStore.Images.Media.DATA
            };

            Cursor cursor = getActivity().getContentResolver().query(
                    contentUri, contentQry,
                    null, null, null
            );

            // A missing cursor gives null and any exception gives ""; isFileExist rejects both.
            if (cursor == null) return null;

            try {
                int column_index =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();

                String filePath = cursor.getString(column_index);
                return filePath;
            } finally {
                // The cursor is closed whether reading the column succeeds or throws.
                cursor.close();
            }
        }catch (Exception e){
            return "";
        }
    }

    private boolean isFileExist(String filepath) {
        if (filepath == null || filepath.isEmpty()) {
            return false;
        }
        File test = new File(filepath);

        // Returns true only for a non-empty path that names an existing file or directory.
        return test.exists();
    }

    public int getRubricfileId(){
        return rubricfile_id;
    }

    public File getImportFile(){
        return importFile;
    }

}

/*
 * Shows a teacher's tests in a list that can be searched, sorted by name, added to, edited,
 * deleted and deployed to course sections. When first created it sends three requests through one
 * VsmartTestGuruAPI, with itself as the callback, and handles each reply in onBeforeExecute,
 * onHttpClientResponse and onAfterExecute according to its request code. mTestList keeps every
 * parsed test, and mTestListFilter is the list that search and sort act on. The section and
 * deployed lists are read only by the deploy dialog. A successful delete reloads the tests, and a
 * successful deploy reloads the deployed records.
 */
package org.velvalio.vsmart.module.testguru_v1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.api.VsmartTestGuruAPI;
import org.velvalio.vibereader.model.VSmartTestGuruTestDeployed;
import org.velvalio.vibereader.model.VSmartTestGuruTestList;
import org.velvalio.vibereader.model.VSmartTestGuruTestSectionList;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

/**
 * The adapter calls back into this fragment through showDelete, showDeployDialog and
 * startTestEdit, and every network reply returns here through the HttpClientInterface methods.
 */
public class TestGuruTestList  extends VSmartModule implements HttpClientInterface {

    private VsmartTestGuruAPI mTestGuruAPI;
    /**
     * Null until the first GET_TEST_LIST reply arrives. If it is non-empty when setupData runs
     * again, it is rebound to the adapter without refetching.
     */
    private ArrayList<VSmartTestGuruTestList> mTestList;
    /**
     * Filled by GET_TEST_SECTION_LIST. While it is null, the deploy dialog shows no checkboxes.
     */
    private ArrayList<VSmartTestGuruTestSectionList> mTestSectionList;
    /**
     * Pairs of section id and test id that are already deployed, used to pre-tick checkboxes in
     * the deploy dialog.
     */
    private ArrayList<VSmartTestGuruTestDeployed> mTestDeployed;
    private TestGuruTestListAdapter mTestAdapter;
    private ListView mListView;

    private TextView mEtx_Search;
    /**
     * Either the search matches or the very same object as mTestList. In the second case, sorting
     * it also reorders mTestList.
     */
    private ArrayList<VSmartTestGuruTestList> mTestListFilter;

    private VibeDialog deleteDialog;
    private Dialog deployDialog;

    private TextView tvNoData;
    /**
     * Parsed from the profile user id. A non-numeric id throws NumberFormatException, which
     * onCreateView catches before returning null.
     */
    private int mTeacherID;


    private ImageButton mBtnSort;
    /**
     * True means the next sort click sorts ascending. Each click flips it.
     */
    private boolean isSortClicked=true;

    private ImageButton btnAdd;

    /**
     * Ids of the sections ticked in the open deploy dialog. It is replaced with a new list every
     * time the dialog opens.
     */
    private ArrayList<Integer> selectedCourseIDs = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try{
            view = inflater.inflate(R.layout.test_guru_frag_test_list, container, false);
            // setupViews must run first, because setupData uses the adapter it creates.
            setupViews();
            setupData(savedInstanceState);

        }catch (Exception e){
            e.printStackTrace();
            // Any failure while building the view leaves the fragment with no view at all.
            return null;
        }
        return view;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        if(mTestList != null && mTestList.size()>0){
            // The adapter is recreated in setupViews, so a list that is already loaded must be
            // bound to it again.
            mTestAdapter.setTestList(mTestList);
        }else{
            mTeacherID = Integer.parseInt(mProfilePreference.getUserID());


            // This branch is the only place the API object is created, and the delete and deploy
            // handlers reuse it later.
            mTestGuruAPI = new VsmartTestGuruAPI(mContext, this);
            mTestGuruAPI.getTestList(mTeacherID);
            mTestGuruAPI.getTestSectionList(mTeacherID);
            mTestGuruAPI.getTestDeployed();
        }
    }

    @Override
    protected void setupViews() {
        ((TextView)view.findViewById(R.id.tvHeader)).setTypeface(VibeFont.getBoldTypeFace(mContext));
        ((EditText)view.findViewById(R.id.eTxt_search)).setTypeface(VibeFont.getBoldTypeFace(mContext));

        tvNoData = (TextView)view.findViewById(R.id.tvNoData);

        mListView = (ListView) view.findViewById(R.id.testGuruListView);
        // Starts empty. onAfterExecute fills it once GET_TEST_LIST completes.
        mTestAdapter = new TestGuruTestListAdapter(TestGuruTestList.this,mContext,new ArrayList<VSmartTestGuruTestList>());
        mListView.setAdapter(mTestAdapter);


        mEtx_Search = (TextView) view.findViewById(R.id.eTxt_search);
        mEtx_Search.addTextChangedListener(onSearchListener);
        mBtnSort = (ImageButton) view.findViewById(R.id.btnSort);
        mBtnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortAlphabetically();
            }
        });

        btnAdd = (ImageButton) view.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestGuruTestCreate create =
                        new TestGuruTestCreate();
                startNewFragment(create, null);

            }
        });


        // Hides the add button once the first row scrolls out of view. onScroll can fire many
        // times, and each call made while the first row is visible loads the shake animation and
        // starts it again.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
                if(firstVisibleItem>0){
                    btnAdd.setVisibility(View.GONE);
                }else{
                    btnAdd.setVisibility(View.VISIBLE);
                    btnAdd.startAnimation(shake);
                }
            }
        });

    }

    private TextWatcher onSearchListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                ArrayList<VSmartTestGuruTestList> nTestList = new ArrayList<>();


                // The test uses the field's length rather than s. Names are trimmed and
                // lowercased, but the query is only lowercased, so the name " Quiz A " matches
                // "quiz" and does not match "quiz a ".
                if (mEtx_Search.length() > 0) {

                    // If mTestList is still null, size() throws here. The catch below then leaves
                    // the displayed list unchanged.
                    for (int i = 0; i < mTestList.size(); i++) {
                        if (mTestList.get(i).getName().trim().toLowerCase(Locale.ENGLISH).contains(s.toString().toLowerCase(Locale.ENGLISH))) {
                                nTestList.add(mTestList.get(i));
                            }
                        }
                    mTestListFilter =  nTestList;
                    mTestAdapter.setTestList(mTestListFilter);

                     } else {
                        // Clearing the query shows the full list object itself, so any later sort
                        // reorders mTestList as well.
                        mTestListFilter =  mTestList;
                        mTestAdapter.setTestList(mTestList);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Only these three codes start the loading indicator. A successful POST_TEST_DEPLOY has no
     * case in onAfterExecute, so its indicator is cleared when the follow-up GET_TEST_DEPLOYED
     * finishes.
     */
    @Override
    public void onBeforeExecute(int requestCode) {
        switch(requestCode){
            case VsmartTestGuruAPI.GET_TEST_LIST:
                mHomeCallback.onLoadingStart();
                break;
            case VsmartTestGuruAPI.POST_TEST_DEPLOY:
                mHomeCallback.onLoadingStart();
                break;
            case VsmartTestGuruAPI.POST_TEST_DELETE:
                mHomeCallback.onLoadingStart();
                break;

        }
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception exception) {
        switch(requestCode){
            case VsmartTestGuruAPI.GET_TEST_LIST:
                // Replaces the list with an empty one, so code that reads mTestList afterwards
                // sees an empty list rather than null.
                mTestList = new ArrayList<>();
                ToastHandler.ShowToast(mContext, exception.getMessage());
                Log.d("TEST", "[FragTestGuruTestList] onHttpClientErrorException GET_TEST_LIST: " + exception.getMessage());
                break;
            case VsmartTestGuruAPI.GET_TEST_DEPLOYED:
                ToastHandler.ShowToast(mContext, exception.getMessage());
                Log.d("TEST", "[FragTestGuruTestList] onHttpClientErrorException GET_TEST_DEPLOYED: " + exception.getMessage());
                break;
            case VsmartTestGuruAPI.POST_TEST_DEPLOY:
                // POST_TEST_DEPLOY is absent from onAfterExecute, so its indicator must be cleared
                // on this error path.
                mHomeCallback.onLoadingFinished();
                ToastHandler.ShowToast(mContext, exception.getMessage());
                Log.d("TEST", "[FragTestGuruTestList] onHttpClientErrorException POST_TEST_DEPLOY: " + exception.getMessage());
                break;
            case VsmartTestGuruAPI.POST_TEST_DELETE:
                ToastHandler.ShowToast(mContext, exception.getMessage());
                Log.d("TEST", "[FragTestGuruTestList] onHttpClientErrorException POST_TEST_DELETE: " + exception.getMessage());
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject response) {

        switch(requestCode){
            case VsmartTestGuruAPI.GET_TEST_LIST:
                try {
                    // If parsing throws, mTestList keeps its previous value (or an empty list if it
                    // had none), and the size check below runs on that value.
                    mTestList = mTestGuruAPI.parseTestList(response);
                    mTestListFilter = mTestList;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("TEST", "[FragTestGuruTestList] onHttpClientResponse GET_TEST_LIST: " + e.getMessage());
                    if (mTestList == null) {
                        mTestList = new ArrayList<>();
                    }
                }
                // mTestList cannot be null here, because both the success path and the catch leave
                // it non-null.
                if(mTestList.size()==0){
                    tvNoData.setVisibility(View.VISIBLE);
                }else{
                    tvNoData.setVisibility(View.GONE);
                }
                break;
            case VsmartTestGuruAPI.GET_TEST_SECTION_LIST: // GET_TEST_SECTIONS
                try {
                    // On a parse failure the previous section list, or null, stays in place.
                    mTestSectionList = mTestGuruAPI.parseTestSectionList(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.GET_TEST_DEPLOYED:
                try {
                    mTestDeployed = mTestGuruAPI.parseTestDeployed(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case VsmartTestGuruAPI.POST_TEST_DEPLOY:
                // Success means the text "SUCCESS" appears anywhere in the serialized reply.
                // Refreshing the deployed records lets the next deploy dialog pre-tick the new
                // sections.
                if(response.toString().contains("SUCCESS")){
                    VibeGUIUtility.showToast(mContext, getString(R.string.label_success_in_deploying));
                    mTestGuruAPI.getTestDeployed();
                }else{
                    mHomeCallback.onLoadingFinished();
                    VibeGUIUtility.showToast(mContext, getString(R.string.label_failed_in_deploying));
                }
                break;
            case VsmartTestGuruAPI.POST_TEST_DELETE:
                if(response.toString().contains("SUCCESS")){
                    VibeGUIUtility.showToast(mContext, getString(R.string.label_success_in_deleting));
                    // Reloads the list after a delete. onBeforeExecute then starts the indicator
                    // again, and onAfterExecute rebinds the list.
                    mTestGuruAPI.getTestList(mTeacherID);
                }else{
                    VibeGUIUtility.showToast(mContext, getString(R.string.label_failed_in_deleting));
                }
                break;

        }

    }

    @Override
    public void onAfterExecute(int requestCode) {
        switch(requestCode){
            case VsmartTestGuruAPI.GET_TEST_LIST:
                // Binds the full list, whatever text is in the search field.
                mTestAdapter.setTestList(mTestList);
                mHomeCallback.onLoadingFinished();
                break;
            case VsmartTestGuruAPI.GET_TEST_DEPLOYED:
                mHomeCallback.onLoadingFinished();
                break;
            case VsmartTestGuruAPI.POST_TEST_DELETE:
                mHomeCallback.onLoadingFinished();
                break;
        }

    }

    /**
     * The first click sorts ascending and the next sorts descending, alternating after that. For
     * names "beta" and "Alpha", the first click gives Alpha, beta and the second gives beta,
     * Alpha. The sort is done in place on mTestListFilter.
     */
    private void sortAlphabetically(){
        if(mTestListFilter == null){
            return;
        }
        if(isSortClicked){
            Collections.sort(mTestListFilter, new Comparator<VSmartTestGuruTestList>() {
                public int compare(VSmartTestGuruTestList lhs, VSmartTestGuruTestList rhs) {
                    return lhs.getName().trim().toLowerCase().compareTo(rhs.getName().trim().toLowerCase());
                }
            });
            isSortClicked = false;
        }else{
            Collections.sort(mTestListFilter, new Comparator<VSmartTestGuruTestList>() {
                public int compare(VSmartTestGuruTestList lhs, VSmartTestGuruTestList rhs) {
                    return rhs.getName().trim().toLowerCase().compareTo(lhs.getName().trim().toLowerCase());
                }
            });
            isSortClicked = true;
        }


        mTestAdapter.setTestList(mTestListFilter);


    }

    /**
     * Asks for confirmation before deleting. Only Yes sends the request, using the test's user id
     * and id with an empty JSON body, and the reply is handled under POST_TEST_DELETE.
     */
    public void showDelete(final VSmartTestGuruTestList test){
        deleteDialog = new VibeDialog(mContext);
        deleteDialog.setTitleText(getResources().getString(R.string.button_delete));
        deleteDialog.setMessageText(getResources().getString(R.string.msg_delete_note) +" \"" + test.getName()+ "\"?");
        deleteDialog.setNegativeBtn(getResources().getString(R.string.button_no), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.setPositiveBtn(getResources().getString(R.string.button_yes), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTestGuruAPI.postTestDelete(test.getUserID(), new JSONObject(), test.getId());
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * Builds a new dialog every time it is called, with one checkbox per known section. Sections
     * that already hold this test start ticked.
     */
    public void showDeployDialog(final VSmartTestGuruTestList test){
        selectedCourseIDs = new ArrayList<Integer>();
        deployDialog = new Dialog(mContext);

        LayoutInflater factory = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        final View view = factory.inflate(R.layout.test_guru_deploy_dialog, null);

        deployDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deployDialog.setContentView(view);
        deployDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView headertxt = (TextView) view.findViewById(R.id.dialog_header);
        Button btnDeploy = (Button) view.findViewById(R.id.deploy);
        Button btnCancel = (Button) view.findViewById(R.id.cancel);

        headertxt.setText(getString(R.string.label_select_section));
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearCourseSection);
        // Removes any children from the inflated layout so that only the checkboxes added below
        // remain.
        linearLayout.removeAllViews();

        if (mTestSectionList != null){
            for (final VSmartTestGuruTestSectionList section : mTestSectionList) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(20, 0, 0, 3);
                CheckBox checkbox = new CheckBox(mContext);
                // The checkbox id is set to the section id.
                checkbox.setId(section.getId());
                checkbox.setText(section.getCourse_name() + " - " + section.getSection_name());
                checkbox.setTextColor(Color.BLACK);
                checkbox.setLayoutParams(params);
                // The listener is attached before setChecked(true) below, so pre-ticked sections
                // also go into selectedCourseIDs. A second match for the same section does not add
                // it twice, because a checkbox that is already checked does not fire again.
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked){
                        if(isChecked){
                            selectedCourseIDs.add(Integer.valueOf(section.getId()));
                            Log.d("TEST","************** selectedCourseIDs.size() "+selectedCourseIDs.size());
                            Log.d("TEST","************** section.getId() "+section.getId());
                        }else{
                            // remove by value, not by index
                            selectedCourseIDs.remove(Integer.valueOf(section.getId()));
                            Log.d("TEST","************** selectedCourseIDs.size() "+selectedCourseIDs.size());
                            Log.d("TEST","************** section.getId() "+section.getId());
                        }
                    }
                });
                linearLayout.addView(checkbox);
                if(mTestDeployed!=null){
                    for ( VSmartTestGuruTestDeployed deployed : mTestDeployed) {
                        // A checkbox is ticked only when a deployed record matches both this
                        // section and this test.
                        if(section.getId()==deployed.getCs_id()&&test.getId()==deployed.getActivity_id()){
                            checkbox.setChecked(true);
                        }
                    }
                }

            }
        }

        btnDeploy.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // For test 12 with sections 3 and 7 ticked in that order, this builds
                // {"qid":"12","cs_ids":[{"id":"3"},{"id":"7"}]}. The ids are sent as strings. With
                // nothing ticked, cs_ids is an empty array.
                JSONObject object = new JSONObject();
                try{
                    object.put("qid", String.valueOf(test.getId()));
                    JSONArray arr = new JSONArray();
                    if(selectedCourseIDs.size()>0){
                        for(int i = 0; i < selectedCourseIDs.size(); i++){
                            JSONObject obj = new JSONObject();
                            obj.put("id", String.valueOf(selectedCourseIDs.get(i)));
                            Log.d("TEST", "************** obj: " + obj);
                            arr.put(obj);
                        }
                        Log.d("TEST","************** arr.toString() "+arr.toString());
                    }
                    object.put("cs_ids",arr);
                    Log.d("TEST", "[jObj] --------->: " + object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The request is sent only when the device is online. The dialog closes whether or
                // not it was sent.
                if(VibeConnectionUtility.isOnline(mContext)){
                    mTestGuruAPI.postTestDeploy(object);
                }else{
                    VibeGUIUtility.showToast(mContext,getString(R.string.label_pls_check_internet_connection));
                }
                deployDialog.dismiss();
            }
        });
        deployDialog.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deployDialog.dismiss();
            }
        });
    }

    @Override
    public void onPause(){
        // Closes any open dialog on pause. Each show method creates a fresh dialog, so nothing is
        // lost.
        if(deployDialog !=null&& deployDialog.isShowing())
            deployDialog.dismiss();
        if(deleteDialog !=null&& deleteDialog.isShowing())
            deleteDialog.dismiss();
        super.onPause();

    }

    public void startTestEdit(VSmartTestGuruTestList item) {
            Bundle bundle = new Bundle();
            // The edit fragment receives the test as a Parcelable under the key "test_item".
            bundle.putParcelable("test_item", item);
            startNewFragment(new TestGuruTestEdit(), bundle);

    }
}

/*
 * Shows a teacher's tests from a remote API in a list, with name search, an ascending/descending
 * sort toggle, delete, and deploy to course sections. setupData issues three requests (tests,
 * sections, deployed records) through VsmartTestGuruAPI. The API answers through the
 * HttpClientInterface callbacks, keyed by request code, which fill mTestList, mTestSectionList and
 * mTestDeployed and push the list into the adapter. mTestListFilter is the list currently shown,
 * shared by the search watcher and the sort. The deploy dialog pre-checks boxes from the section
 * and deployed data, and both delete and deploy call setupData again to re-request all three
 * lists.
 */
package org.velvalio.vibereader.fragments.test_guru;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.ImageView;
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
import org.velvalio.vibereader.activity.VSmartTestGuruActivity;
import org.velvalio.vibereader.api.VsmartTestGuruAPI;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VSmartTestGuruTestDeployed;
import org.velvalio.vibereader.model.VSmartTestGuruTestList;
import org.velvalio.vibereader.model.VSmartTestGuruTestSectionList;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.adapter.VSmartTestGuruTestListAdapter;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class FragTestGuruTestList extends Fragment implements HttpClientInterface{
    public static String Tag = "fragTestGuruTestList_tag";
    private Context mContext;
    private ImageButton btnAdd;
    private ImageButton mBtnSort;
    private TextView mEtx_Search;
    /**
     * Full parsed test list. mTestListFilter below either points to this same list or to a
     * separate search-result list, so sorting while no search is active reorders this list in
     * place.
     */
    private ArrayList<VSmartTestGuruTestList> mTestList;
    private ArrayList<VSmartTestGuruTestList> mTestListFilter;
    private ArrayList<VSmartTestGuruTestSectionList> mTestSectionList;
    private ArrayList<VSmartTestGuruTestDeployed> mTestDeployed;
    private ListView mListView;
    private VSmartTestGuruTestListAdapter mTestAdapter;
    private ImageView mLoadingBar;
    private VibeVSmartProfile mProfile;
    private VsmartTestGuruAPI mTestGuruAPI;
    private int mTeacherID;
    /**
     * True means the next sort click sorts A to Z. Each sort flips it, so clicks alternate
     * ascending and descending.
     */
    private boolean isSortClicked = true;
    private TextView tvNoData;
    public static final String KEY = "fragTestGuruTestList_key";
    /**
     * Filters by case-insensitive substring match on the test name. The name is trimmed before
     * matching but the query is not, so "alg" matches "  Algebra Quiz" while "alg " with a
     * trailing space does not.
     */
    private TextWatcher onSearchListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // If text is typed before the test list has loaded, mTestList is null and size()
            // throws. The catch then leaves the adapter showing what it had.
            try {
                ArrayList<VSmartTestGuruTestList> filteredList = new ArrayList<>();
                if (mEtx_Search.length() > 0) {
                    for (int i = 0; i < mTestList.size(); i++) {
                        if (mTestList
                                .get(i)
                                .getName()
                                .toString()
                                .trim()
                                .toLowerCase(Locale.ENGLISH)
                                .contains(s.toString().toLowerCase(Locale.ENGLISH))) {
                            filteredList.add(mTestList.get(i));
                        }
                    }
                    // filteredList is a fresh list, so a sort during a search reorders only this
                    // subset and leaves mTestList untouched.
                    mTestListFilter = filteredList;
                    mTestAdapter.setTestList(filteredList);
                } else {
                    // With the box empty, the filter points at the full list again, so later sorts
                    // reorder mTestList itself.
                    mTestListFilter = mTestList;
                    mTestAdapter.setTestList(mTestList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        try {
            View root = inflater.inflate(R.layout.test_guru_frag_test_list, parent, false);
            // mContext comes from the parent container. It is set before setupViews because fonts,
            // the adapter and the scroll animation all use it.
            mContext = parent.getContext();
            // The requests go out before setupViews assigns tvNoData and mTestAdapter. The
            // response callbacks use both, so they depend on arriving after setupViews has
            // returned.
            setupData();
            setupViews(root);

            return root;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Called on view creation and again after each delete or deploy. Every call builds a new
     * profile and a new API object with this fragment as the callback target, then re-requests the
     * three lists.
     */
    private void setupData() {
        mProfile = new VibeVSmartProfile(getActivity().getApplicationContext());
        mTestGuruAPI = new VsmartTestGuruAPI(
                getActivity().getApplicationContext(),
                FragTestGuruTestList.this);
        // The stored user ID must be numeric. Otherwise parseInt throws NumberFormatException,
        // which the catch in onCreateView turns into a null view.
        mTeacherID = Integer.parseInt(mProfile.getUserID());
        mTestGuruAPI.getTestList(mTeacherID);
        mTestGuruAPI.getTestSectionList(mTeacherID);
        mTestGuruAPI.getTestDeployed();
    }

    private void setupViews(View root) {
        mLoadingBar = root.findViewById(R.id.loading_bar);
        // The loading animation starts visible at once. Of the initial fetches, only the
        // completion of GET_TEST_DEPLOYED hides it.
        animateNow(mLoadingBar, R.anim.animation_loading_bar);

        TextView tvHeader = root.findViewById(R.id.tvHeader);
        tvHeader.setTypeface(VibeFont.getBoldTypeFace(mContext));

        // eTxt_search is looked up twice. etSearch and mEtx_Search refer to the same EditText, one
        // for the typeface and one for the search listener.
        EditText etSearch = root.findViewById(R.id.eTxt_search);
        etSearch.setTypeface(VibeFont.getBoldTypeFace(mContext));

        tvNoData = root.findViewById(R.id.tvNoData);

        mListView = root.findViewById(R.id.testGuruListView);
        // The adapter starts empty and receives the fragment itself. onAfterExecute fills it once
        // GET_TEST_LIST completes.
        mTestAdapter = new VSmartTestGuruTestListAdapter(
                FragTestGuruTestList.this, mContext, new ArrayList<VSmartTestGuruTestList>());
        mListView.setAdapter(mTestAdapter);

        mEtx_Search = root.findViewById(R.id.eTxt_search);
        mEtx_Search.addTextChangedListener(onSearchListener);

        mBtnSort = root.findViewById(R.id.btnSort);
        mBtnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortAlphabetically();
            }
        });

        btnAdd = root.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTestGuruTestCreate fragment = new FragTestGuruTestCreate();
                final String Tag = FragTestGuruTestCreate.Tag;
                FragmentManager fragMgr =
                        ((VSmartTestGuruActivity)mContext).getSupportFragmentManager();
                // Pops the top back-stack entry, then replaces the layout_renderer container with
                // the create fragment and records that transaction under the create fragment's
                // tag.
                fragMgr.popBackStack();
                fragMgr.beginTransaction()
                        .replace(R.id.layout_renderer, fragment, Tag)
                        .addToBackStack(Tag)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires repeatedly, so the shake is reloaded and restarted on every
                // callback while the first row is visible. For example, at firstVisibleItem 0 the
                // add button shows and shakes, and at firstVisibleItem 3 it is gone.
                Animation animaShake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
                if (firstVisibleItem > 0 ) {
                    btnAdd.setVisibility(View.GONE);
                } else {
                    btnAdd.setVisibility(View.VISIBLE);
                    btnAdd.startAnimation(animaShake);
                }
            }
        });
    }

    /**
     * isShown is true only when the view and all its ancestors are visible. showLoading and
     * hideLoading use it to skip calls that would change nothing.
     */
    private boolean isLoading() {
        return mLoadingBar.isShown();
    }

    private void showLoading() {
        if (isLoading()) {
            return;
        }

        mLoadingBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (!isLoading()) {
            return;
        }

        mLoadingBar.setVisibility(View.GONE);
    }

    /**
     * Clears any image bitmap and sets the resource as the background. animateLoadingBar then
     * casts that background to AnimationDrawable, so the resource must be an animation list or a
     * ClassCastException follows.
     */
    private void animateNow(ImageView imageView, int id) {
        imageView.setImageBitmap(null);
        imageView.setBackgroundResource(id);
        animateLoadingBar(imageView);
    }

    private void animateLoadingBar(final ImageView imageView) {
        final AnimationDrawable mAnimation =
                (AnimationDrawable) imageView.getBackground();
        // Starting is posted to the view's message queue so it runs once the view is attached. An
        // AnimationDrawable started before attachment may not animate.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                if (mAnimation != null) {
                    mAnimation.start();
                }
            }
        });
    }

    /**
     * Sorts the currently shown list in place, trimmed and lowercased with the default locale. For
     * example, ["beta", "Alpha"] becomes ["Alpha", "beta"] on the first click and ["beta",
     * "Alpha"] on the next.
     */
    private void sortAlphabetically() {
        // nothing to sort until the test list has been loaded
        if (mTestListFilter == null) {
            return;
        }
        if (isSortClicked) {
            Collections.sort(mTestListFilter, new Comparator<VSmartTestGuruTestList>() {
                @Override
                public int compare(VSmartTestGuruTestList obj1, VSmartTestGuruTestList obj2) {
                    return obj1.getName().trim().toLowerCase().compareTo(obj2.getName().trim().toLowerCase());
                }
            });
            isSortClicked = false;
        } else {
            Collections.sort(mTestListFilter, new Comparator<VSmartTestGuruTestList>() {
                @Override
                public int compare(VSmartTestGuruTestList obj1, VSmartTestGuruTestList obj2) {
                    return obj2.getName().trim().toLowerCase().compareTo(obj1.getName().trim().toLowerCase());
                }
            });
            isSortClicked = true;
        }
        // Re-sets the adapter with the same list object, now reordered.
        mTestAdapter.setTestList(mTestListFilter);
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        switch (requestCode) {
            case VsmartTestGuruAPI.GET_TEST_LIST: // get test list
                break;

            case VsmartTestGuruAPI.POST_TEST_DELETE: // post test delete
                showLoading();
                break;

            case VsmartTestGuruAPI.POST_TEST_DEPLOY: // post test deploy
                showLoading();
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        switch (requestCode) {
            case VsmartTestGuruAPI.GET_TEST_LIST: // get test list
                mTestList = new ArrayList<>();
                ToastHandler.ShowToast(mContext, e.getMessage());
                Log.d("TEST", "[FragTestGuruTestList] onHttpClientErrorException GET_TEST_LIST: " + e.getMessage());
                break;

            case VsmartTestGuruAPI.GET_TEST_DEPLOYED: // get test deployed
                ToastHandler.ShowToast(mContext, e.getMessage());
                Log.d("TEST", "[FragTestGuruTestList] onHttpClientErrorException GET_TEST_DEPLOYED: " + e.getMessage());
                break;

            case VsmartTestGuruAPI.POST_TEST_DELETE: // post test delete
                ToastHandler.ShowToast(mContext, e.getMessage());
                Log.d("TEST", "[FragTestGuruTestList] onHttpClientErrorException POST_TEST_DELETE: " + e.getMessage());
                break;

            case VsmartTestGuruAPI.POST_TEST_DEPLOY: // post test deploy
                ToastHandler.ShowToast(mContext, e.getMessage());
                Log.d("TEST", "[FragTestGuruTestList] onHttpClientErrorException POST_TEST_DEPLOY: " + e.getMessage());
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject response) {
        switch (requestCode) {
            case VsmartTestGuruAPI.GET_TEST_LIST: // get test list
                try {
                    mTestList = mTestGuruAPI.parseTestList(response);
                    // Filter and full list share one reference after each load, so any earlier
                    // search subset is discarded.
                    mTestListFilter = mTestList;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("TEST", "[FragTestGuruTestList] onHttpClientResponse GET_TEST_LIST: " + e.getMessage());
                }
                // The no-data label shows when parsing failed on first load (null) or the server
                // returned no tests.
                if (mTestList == null || mTestList.size() == 0) {
                    tvNoData.setVisibility(View.VISIBLE);
                } else {
                    tvNoData.setVisibility(View.GONE);
                }
                break;

            case VsmartTestGuruAPI.GET_TEST_SECTION_LIST: // get test section list
                try {
                    mTestSectionList = mTestGuruAPI.parseTestSectionList(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case VsmartTestGuruAPI.GET_TEST_DEPLOYED: // get test deployed
                try {
                    mTestDeployed = mTestGuruAPI.parseTestDeployed(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case VsmartTestGuruAPI.POST_TEST_DELETE: // post test delete
                // Success is decided by the substring "SUCCESS" anywhere in the serialized
                // response, not by a specific field. On success the activity is asked to start
                // fragment 3.
                if(response.toString().contains("SUCCESS")){
                    VibeGUIUtility.showToast(mContext,
                            getString(R.string.label_success_in_deleting));
                    ((VSmartTestGuruActivity)mContext).startFragment(3);
                } else{
                    VibeGUIUtility.showToast(mContext,
                            getString(R.string.label_failed_in_deleting));
                }
                break;

            case VsmartTestGuruAPI.POST_TEST_DEPLOY: // post test deploy
                if(response.toString().contains("SUCCESS")){
                    VibeGUIUtility.showToast(mContext,
                            getString(R.string.label_success_in_deploying));
                    ((VSmartTestGuruActivity)mContext).startFragment(3);
                } else{
                    VibeGUIUtility.showToast(mContext,
                            getString(R.string.label_failed_in_deploying));
                }
                break;
        }
    }

    @Override
    public void onAfterExecute(int requestCode) {
        switch (requestCode) {
            case VsmartTestGuruAPI.GET_TEST_LIST: // get test list
                if (mTestList != null) {
                    mTestAdapter.setTestList(mTestList);
                }
                break;

            case VsmartTestGuruAPI.GET_TEST_DEPLOYED: // get test deployed
                hideLoading();
                break;

            case VsmartTestGuruAPI.POST_TEST_DELETE: // post test delete
                hideLoading();
                break;
        }
    }

    /**
     * Asks for confirmation by name. On "yes" it posts the delete with the test's owning user ID
     * and an empty body, then reloads at once without waiting for the delete to finish.
     */
    public void showDelete(final VSmartTestGuruTestList test) {
        final VibeDialog deleteDialog = new VibeDialog(mContext);
        deleteDialog.setTitleText(getResources().getString(R.string.button_delete));
        deleteDialog.setMessageText(getResources().getString(R.string.msg_delete_note)+ " \"" + test.getName() + "\"?");
        deleteDialog.setNegativeBtn(getResources().getString(R.string.button_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.setPositiveBtn(getResources().getString(R.string.button_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTestGuruAPI.postTestDelete(test.getUserID(), new JSONObject(), test.getId());
                FragTestGuruTestList.this.setupData();
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * Section IDs checked in the open deploy dialog. It is replaced with a new empty list each
     * time the dialog opens, so choices never carry over.
     */
    private ArrayList<Integer> selectedCourseIDs = new ArrayList<>();

    public void showDeployDialog(final VSmartTestGuruTestList test) {
        selectedCourseIDs = new ArrayList<>();
        final Dialog deployDialog = new Dialog(mContext);
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View deployDialogView = li.inflate(R.layout.test_guru_deploy_dialog, null);
        deployDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deployDialog.setContentView(deployDialogView);
        deployDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView header = deployDialogView.findViewById(R.id.dialog_header);
        Button deployBtn = deployDialogView.findViewById(R.id.deploy);
        Button cancelBtn = deployDialogView.findViewById(R.id.cancel);
        header.setText(getString(R.string.label_select_section));
        LinearLayout checkboxLayout = deployDialogView.findViewById(R.id.linearCourseSection);
        // Builds one checkbox per loaded section. With no section data yet, the dialog opens with
        // no choices.
        checkboxLayout.removeAllViews();
        if (mTestSectionList != null) {
            for(final VSmartTestGuruTestSectionList section : mTestSectionList) {
                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llParams.setMargins(20, 0, 0, 3);
                CheckBox checkBox = new CheckBox(mContext);
                // The checkbox ID equals the section ID.
                checkBox.setId(section.getId());
                checkBox.setText(section.getCourse_name() + " - " +section.getSection_name());
                checkBox.setTextColor(Color.BLACK);
                checkBox.setLayoutParams(llParams);
                // The listener is attached before the deployed pre-check below, so
                // setChecked(true) fires it and adds the ID. For example, section 12 already
                // deployed for test 7 starts the dialog with selectedCourseIDs = [12]. A repeated
                // matching record does not add twice, because setChecked on an already checked box
                // fires no change.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            selectedCourseIDs.add(section.getId());
                            Log.d("TEST", "************** selectedCourseIDs.size() " + selectedCourseIDs.size());
                            Log.d("TEST", "************** section.getId() " + section.getId());
                        } else {
                            // The boxing cast selects remove(Object), removing the ID by value.
                            // The int argument would otherwise select remove(int) and remove by
                            // index.
                            selectedCourseIDs.remove((Integer)section.getId());
                            Log.d("TEST", "************** selectedCourseIDs.size() " + selectedCourseIDs.size());
                            Log.d("TEST", "************** section.getId() " + section.getId());
                        }
                    }
                });
                checkboxLayout.addView(checkBox);
                if (mTestDeployed != null) {
                    for (VSmartTestGuruTestDeployed tests : mTestDeployed) {
                        if (section.getId() == tests.getCs_id()
                                && test.getId() == tests.getActivity_id()) {
                            checkBox.setChecked(true);
                        }
                    }
                }
            }
        }
        deployBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a body like {"qid":"7","cs_ids":[{"id":"12"},{"id":"15"}]}, with all IDs
                // as strings. With nothing checked, cs_ids is sent as an empty array.
                JSONObject jObj = new JSONObject();
                try {
                    jObj.put("qid", String.valueOf(test.getId()));
                    JSONObject obj;
                    JSONArray arr = new JSONArray();
                    if (selectedCourseIDs.size() > 0) {
                        for (int i = 0; i < selectedCourseIDs.size(); i++) {
                            obj = new JSONObject();
                            obj.put("id", String.valueOf(selectedCourseIDs.get(i)));
                            Log.d("TEST", "************** obj: " +obj);
                            arr.put(obj);
                        }
                        Log.d("TEST", "************** arr.toString() " +arr.toString());
                    }
                    jObj.put("cs_ids", arr);
                    Log.d("TEST", "[jObj] --------->: " + jObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Offline, only a toast is shown and no request is made. The dialog is dismissed
                // in both cases, and an online deploy is followed immediately by a full reload.
                if (VibeConnectionUtility.isOnline(mContext)) {
                    mTestGuruAPI.postTestDeploy(jObj);
                    FragTestGuruTestList.this.setupData();
                } else {
                    VibeGUIUtility.showToast(mContext,
                            getString(R.string.label_pls_check_internet_connection));
                }
                deployDialog.dismiss();
            }
        });
        deployDialog.show();
        // The cancel listener is attached after show(). It only dismisses the dialog, so the
        // checked IDs are dropped unsent.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deployDialog.dismiss();
            }
        });
    }
}

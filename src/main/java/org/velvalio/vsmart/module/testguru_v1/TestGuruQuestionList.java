/*
 * Lists a teacher's test questions from the server and lets the user search, sort, preview, edit,
 * add and delete them. onResume starts a fetch through VsmartTestGuruAPI only when no non-empty
 * list is already held. The API reports back through the HttpClientInterface callbacks, keyed by
 * request code; the response fills mQuestionList and onAfterExecute hands it to
 * TestGuruQuestionListAdapter. Search text builds mQuestionListFilter, which the sort button
 * reorders in place. The adapter calls back into showDeleteQuestion and startNewFragment(item),
 * and each finished delete triggers a fresh fetch of the list.
 */
package org.velvalio.vsmart.module.testguru_v1;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.api.VsmartTestGuruAPI;
import org.velvalio.vibereader.model.VSmartTestGuruQuestionList;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class TestGuruQuestionList extends VSmartModule implements HttpClientInterface {

    /**
     * Returned by getModuleTag and written under "id" by saveBundle.
     */
    public static String Tag = "fragTestGuruQuestion_tag";
    public static final String KEY = "fragTestGuruQuestion_key";

    private TestGuruQuestionListAdapter mQueAdapter;

    /**
     * mQuestionList holds the last fetched list and mQuestionListFilter holds what search
     * produced. After a fetch, or when the search field is empty, both point to the same object,
     * so sorting then also reorders mQuestionList itself.
     */
    private ArrayList<VSmartTestGuruQuestionList> mQuestionList, mQuestionListFilter;

    private TextView mEtx_Search, tvNoData;
    private ImageButton mBtnSort;
    private ImageButton btnAddQuestion;

    private VibeDialog deleteDialog;
    private PullToRefreshListView mQueListView;

    private VsmartTestGuruAPI mTestGuruAPI;

    private int mTeacherID;

    /**
     * True means the next sort is ascending; each click flips it, so the first click sorts A to Z
     * and the second Z to A.
     */
    private boolean isSortClicked = true;

    /**
     * Cleared in onBeforeExecute and set in onHttpClientErrorException for a delete;
     * onAfterExecute reads it to decide whether to show the success dialog.
     */
    private boolean isDeleteFailed = false;

    @Override
    public void initSaveData(Bundle savedInstanceState) {
        Log.d("TEST", "initSaveData - " );
        Log.d("TEST", "initSaveData - " );
        Log.d("TEST", "initSaveData - " );
    }

    @Override
    public Bundle saveBundle(Bundle args) {
        args.putString("id", Tag);
        return args;
    }

    @Override
    public String getModuleTag() {
        return Tag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mHomeCallback.setVSmartModule(this);

        // Any exception while inflating or wiring views makes this return null instead of a
        // half-built view.
        try {
            // A retained instance keeps its fields across configuration changes, so onResume can
            // reuse an already loaded mQuestionList without a new request.
            setRetainInstance(true);
            view = inflater.inflate(R.layout.test_guru_frag_question,container, false);
            setupViews();
            setupData(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        try {
            // A held, non-empty list is shown again without a network call. Otherwise a new API
            // object is built and the list is fetched. mTestGuruAPI is only created in this
            // branch; the refresh and delete handlers reuse it.
            if(this.mQuestionList != null && this.mQuestionList.size() > 0) {
                this.mQueAdapter.setQueList(this.mQuestionList);
            }else{
                this.mQuestionList = new ArrayList<VSmartTestGuruQuestionList>();
                // The profile's user id must be numeric. If it is not, parseInt throws, the catch
                // below logs it, and no fetch is made.
                this.mTeacherID = Integer.parseInt(this.mProfilePreference.getUserID());

                this.mTestGuruAPI = new VsmartTestGuruAPI(mContext, this);
                this.mTestGuruAPI.getQuestionList(this.mTeacherID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void setupViews() {
        TextView header = (TextView) view.findViewById(R.id.tvHeader);
        header.setTypeface(VibeFont.getBoldTypeFace(mContext));

        this.tvNoData = (TextView) view.findViewById(R.id.tvNoData);

        this.mQueListView = (PullToRefreshListView) view.findViewById(R.id.testGuruListView);
        this.mQueListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mTestGuruAPI.getQuestionList(mTeacherID);
            }
        });
        this.mQueListView.setOnItemClickListener(onItemClicked);

        // The adapter starts with an empty list until the first fetch completes in onAfterExecute.
        this.mQueAdapter = new TestGuruQuestionListAdapter(this, mContext, new ArrayList<VSmartTestGuruQuestionList>());
        this.mQueListView.setAdapter(this.mQueAdapter);

        this.mEtx_Search = (TextView)view.findViewById(R.id.eTxt_search);
        this.mEtx_Search.setTypeface(VibeFont.getBoldTypeFace(mContext));
        this.mEtx_Search.addTextChangedListener(onSearchListener);

        this.mBtnSort = (ImageButton)view.findViewById(R.id.btnSort);
        this.mBtnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortAlphabetically();
            }
        });

        btnAddQuestion = view.findViewById(R.id.btnAddQuestion);
        btnAddQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TestGuruQuestionCreate fragQuestionCreate = new TestGuruQuestionCreate();
                startNewFragment(fragQuestionCreate, null);
            }
        });

        mQueListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            // i is the first visible row. The add button hides once the list is scrolled past the
            // top. At the top it is shown, and the shake animation restarts on every scroll
            // callback received there.
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                Animation animShow = AnimationUtils.loadAnimation( mContext, R.anim.shake);
                if(i > 0) {
                    btnAddQuestion.setVisibility(View.GONE);
                } else {
                    btnAddQuestion.setVisibility(View.VISIBLE);
                    btnAddQuestion.startAnimation(animShow);
                }
            }
        });

    }

    private AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            Log.d("TEST", "FragTestGuruQuestion onItemClicked");
            // The tapped item is parcelled under "question_item" for the preview fragment.
            VSmartTestGuruQuestionList item = (VSmartTestGuruQuestionList) parent.getItemAtPosition(position);

            Bundle questionBundle = new Bundle();
            questionBundle.putParcelable("question_item", item);

            TestGuruQuestionPreview fragQuestionPreview = new TestGuruQuestionPreview();
            startNewFragment(fragQuestionPreview, questionBundle);
        }
    };

    /**
     * Sorts the currently shown list by name, trimmed and lowercased, using String.compareTo. For
     * example, " beta" and "Alpha" become "beta" and "alpha", giving Alpha, beta ascending and
     * beta, Alpha on the next click.
     */
    private void sortAlphabetically(){
        // nothing loaded yet
        if (mQuestionListFilter == null) {
            return;
        }
        if (isSortClicked) {
            Collections.sort(mQuestionListFilter, new Comparator<VSmartTestGuruQuestionList>() {
                @Override
                public int compare(VSmartTestGuruQuestionList t1, VSmartTestGuruQuestionList t2) {
                    return (t1).getName().trim().toLowerCase().compareTo((t2).getName().trim().toLowerCase());
                }
            });
            isSortClicked = false;
        } else {
            Collections.sort(mQuestionListFilter, new Comparator<VSmartTestGuruQuestionList>() {
                @Override
                public int compare(VSmartTestGuruQuestionList t1, VSmartTestGuruQuestionList t2) {
                    return (t2).getName().trim().toLowerCase().compareTo((t1).getName().trim().toLowerCase());
                }
            });
            isSortClicked = true;
        }
        // The adapter receives the same list object; setQueList then calls notifyDataSetChanged to
        // redraw the rows.
        this.mQueAdapter.setQueList(mQuestionListFilter);
    }

    private TextWatcher onSearchListener = new TextWatcher() {

        // Filters mQuestionList by a case-insensitive substring match on the name. The name is
        // trimmed, the query is not, and both are lowercased with Locale.ENGLISH. For example,
        // "Ab" matches "  cAbin". A search made before the first fetch finds mQuestionList null;
        // the catch below absorbs the exception.
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            try {
                ArrayList<VSmartTestGuruQuestionList> results = new ArrayList<VSmartTestGuruQuestionList>();
                if(mEtx_Search.length() > 0){
                    for (int i = 0; i < mQuestionList.size(); i++) {
                        if (mQuestionList.get(i).getName().toString().trim().toLowerCase(Locale.ENGLISH)
                                .contains(arg0.toString().toLowerCase(Locale.ENGLISH))) {
                            results.add(mQuestionList.get(i));
                        }
                    }
                    mQuestionListFilter = results;
                    mQueAdapter.setQueList(results);
                }else{
                    mQuestionListFilter = mQuestionList;
                    mQueAdapter.setQueList(mQuestionList);
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    };

    @Override
    public void onBeforeExecute(int requestCode) {
        // A list fetch shows the home loading indicator. A delete resets the failure flag and
        // shows a progress dialog.
        switch (requestCode) {
            case VsmartTestGuruAPI.GET_QUESTION_LIST: // question list
                mHomeCallback.onLoadingStart();
                break;
            case VsmartTestGuruAPI.POST_QUESTION_DELETE: // question delete
                isDeleteFailed = false;
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.label_deleting_question));
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        switch (requestCode){
            case VsmartTestGuruAPI.GET_QUESTION_LIST: // question list
                // Leaving an empty list makes the next onResume fetch again.
                mQuestionList = new ArrayList<VSmartTestGuruQuestionList>();
                ToastHandler.ShowToast(mContext, e.getMessage());
                Log.d("TEST", "[FragTestGuruQuestion] onHttpClientErrorException GET_QUESTION_LIST: " + e.getMessage());
                break;
            case VsmartTestGuruAPI.POST_QUESTION_DELETE: // question delete
                // The flag only suppresses the success dialog; onAfterExecute still refetches the
                // list.
                isDeleteFailed = true;
                ToastHandler.ShowToast(mContext, e.getMessage());
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject response) {
        switch (requestCode){
            case VsmartTestGuruAPI.GET_QUESTION_LIST: // question list
                try {
                    // If parsing throws, mQuestionList and mQuestionListFilter keep their previous
                    // values. Responses to a delete are not handled here.
                    mQuestionList = mTestGuruAPI.parseQuestionList(response);
                    mQuestionListFilter = mQuestionList;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("TEST", "[FragTestGuruQuestion] onHttpClientResponse GET_QUESTION_LIST: " + e.getMessage());
                }
                // An empty result shows the no-data label.
                if(mQuestionList.size() == 0) {
                    tvNoData.setVisibility(View.VISIBLE);
                } else {
                    tvNoData.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onAfterExecute(int requestCode) {
        switch (requestCode) {
            case VsmartTestGuruAPI.GET_QUESTION_LIST: // question list
                // The adapter is given mQuestionList, not the filter, so a refresh shows the full
                // list even while search text is present. After a fetch error this is the new
                // empty list, which clears the rows.
                mHomeCallback.onLoadingFinished();
                mQueAdapter.setQueList(mQuestionList);
                mQueListView.onRefreshComplete();
                break;
            case VsmartTestGuruAPI.POST_QUESTION_DELETE: // question delete
                VibeGUIUtility.hideProgressDialog(mContext);
                if (!isDeleteFailed) {
                    VibeGUIUtility.showDialog(mContext,
                            getString(R.string.label_question_delete),
                            getString(R.string.label_question_success_delete));
                }
                // The list is refetched after every delete, whether it succeeded or failed.
                mTestGuruAPI.getQuestionList(mTeacherID);
                break;
        }
    }

    /**
     * Called from the adapter's delete button. Yes posts the delete with the item's user id, an
     * empty JSON body and the item id; the outcome returns through the POST_QUESTION_DELETE
     * callbacks. The dialog is kept in a field so that onPause can dismiss it.
     */
    public void showDeleteQuestion(final VSmartTestGuruQuestionList item) {

        deleteDialog = new VibeDialog(mContext);

        deleteDialog.setTitleText(getResources().getString(R.string.button_delete));
        deleteDialog.setMessageText(getResources().getString(R.string.msg_delete_note) + " \"" + item.getName() + "\"?");

        deleteDialog.setNegativeBtn(getResources().getString(R.string.button_no), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });

        deleteDialog.setPositiveBtn(getResources().getString(R.string.button_yes), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mTestGuruAPI.postQuestionDelete(item.getUserID(),new JSONObject(), item.getId());
                deleteDialog.dismiss();
            }
        });

        deleteDialog.show();

    }

    @Override
    public void onPause() {
        // An open delete dialog is dismissed so that it is not left showing over a paused screen.
        if(deleteDialog != null){
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        }
        super.onPause();
    }

    /**
     * Called from the adapter's edit button. It opens the edit fragment with the item under
     * "question_item", the same key the preview uses.
     */
    public void startNewFragment(VSmartTestGuruQuestionList item) {
        Bundle eventBundle = new Bundle();
        eventBundle.putParcelable("question_item", item);

        TestGuruQuestionEdit fragEdit = new TestGuruQuestionEdit();
        startNewFragment(fragEdit, eventBundle);
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
    }

}

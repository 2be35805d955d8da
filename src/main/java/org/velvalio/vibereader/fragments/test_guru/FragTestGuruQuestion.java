/*
 * Shows the signed-in teacher's test questions, fetched from the server, in a list with a name
 * search box, an ascending/descending name sort toggle, an add button and a delete dialog. Network
 * results come back through the HttpClientInterface callbacks: onBeforeExecute, then
 * onHttpClientResponse or onHttpClientErrorException, then onAfterExecute. mQuestionList holds the
 * full list and mQuestionListFilter the rows being shown. When the search box is empty both fields
 * point at the same list object. Search and sort each rebuild or reorder one of these lists and
 * push it into mQueAdapter. A finished delete triggers a fresh list request, so the screen reloads
 * itself.
 */
package org.velvalio.vibereader.fragments.test_guru;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.activity.VSmartTestGuruActivity;
import org.velvalio.vibereader.api.VsmartTestGuruAPI;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VSmartTestGuruQuestionList;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.adapter.TestGuruQueListAdapter;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.HttpClientInterface;
import symevia.helper.httpclienthelper.ToastHandler;

public class FragTestGuruQuestion extends Fragment implements HttpClientInterface {

    /**
     * Used as the back-stack entry name and fragment tag when this screen is pushed, as
     * FragTestGuruQuestionView does when returning here.
     */
    public static String Tag = "fragTestGuruQuestion_tag";
    public static final String KEY = "fragTestGuruQuestion_key";

    private ImageButton btnAddQuestion;
    /**
     * Direction of the next sort tap: true sorts A to Z, false sorts Z to A. It starts true, so
     * the first tap is ascending.
     */
    private boolean isSortClicked = true;
    private ImageButton mBtnSort;

    private Context mContext;
    private ListView mQueListView;
    private VibeVSmartProfile mProfile;
    private ImageView mLoadingBar;
    /**
     * mQuestionListFilter stays null until the first load succeeds or fails, which is what
     * sortAlphabetically checks before sorting.
     */
    private ArrayList<VSmartTestGuruQuestionList> mQuestionList, mQuestionListFilter;
    private TestGuruQueListAdapter mQueAdapter;
    private VsmartTestGuruAPI mTestGuruAPI;
    /**
     * Parsed once from the profile and reused to reload the list after a delete.
     */
    private int mTeacherID;
    private TextView tvNoData;

    public FragTestGuruQuestion() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private TextView mEtx_Search;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try
        {
            // Any exception below, including a null container or a non-numeric user id, is printed
            // and a null view is returned.
            View view = inflater.inflate(R.layout.test_guru_frag_question, container, false);
            // This context is later cast to VSmartTestGuruActivity to reach its fragment manager,
            // so the container must belong to that activity.
            mContext = container.getContext();
            // setupData runs first so the adapter exists. The request it starts is answered
            // through callbacks that use the views assigned in setupViews.
            setupData();
            setupViews(view);
            return view;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

    }

    private void setupData() {

        mProfile = new VibeVSmartProfile(getActivity().getApplicationContext());

        mTestGuruAPI = new VsmartTestGuruAPI(getActivity().getApplicationContext(), this);
        // Integer.parseInt throws NumberFormatException for a non-numeric id, and onCreateView
        // catches it.
        mTeacherID = Integer.parseInt(mProfile.getUserID());
        // The reply replaces mQuestionList in onHttpClientResponse; the list created next is only
        // a placeholder until then.
        mTestGuruAPI.getQuestionList(mTeacherID);
        mQuestionList = new ArrayList<VSmartTestGuruQuestionList>();
        // The adapter receives this fragment as well as the list. It is only attached to the
        // ListView in onAfterExecute.
        mQueAdapter = new TestGuruQueListAdapter(this,mContext,mQuestionList);
    }

    private void setupViews(View view) {

        mLoadingBar = (ImageView) view.findViewById(R.id.loading_bar);
        // The loading animation starts at once and stays until onAfterExecute hides it after the
        // first list load.
        animateNow(mLoadingBar,R.anim.animation_loading_bar);


        TextView tvHeader = (TextView) view.findViewById(R.id.tvHeader);
        tvHeader.setTypeface(VibeFont.getBoldTypeFace(mContext));

        tvNoData = (TextView) view.findViewById(R.id.tvNoData);

        mQueListView = (ListView) view.findViewById(R.id.testGuruListView);
        mQueListView.setOnItemClickListener(onItemClicked);
        mEtx_Search = (TextView) view.findViewById(R.id.eTxt_search);
        mEtx_Search.setTypeface(VibeFont.getBoldTypeFace(mContext));
        mEtx_Search.addTextChangedListener(onSearchListener);
        mBtnSort = (ImageButton) view.findViewById(R.id.btnSort);
        mBtnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sortAlphabetically();
            }
        });

        btnAddQuestion = (ImageButton) view.findViewById(R.id.btnAddQuestion);
        btnAddQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragmentQuestionCreate;
                fragmentQuestionCreate = new FragTestGuruQuestionCreate();
                String tag = FragTestGuruQuestionCreate.Tag;
                FragmentManager fragmentManager = ((VSmartTestGuruActivity)mContext).getSupportFragmentManager();

                // Pops the current top entry before pushing the create screen, so switching
                // screens swaps back-stack entries instead of growing the stack.
                fragmentManager.popBackStack();

                fragmentManager.beginTransaction()
                        .replace(R.id.layout_renderer, fragmentQuestionCreate, tag)
                        .addToBackStack(tag)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
            }
        });

        mQueListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {


                // onScroll fires repeatedly while the list moves, so at the top the shake
                // animation restarts on every callback.
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.shake);
                // Any first visible row past index 0 hides the add button; back at the top it
                // reappears.
                if(firstVisibleItem>0) //scrolling down
                {
                    btnAddQuestion.setVisibility(View.GONE);
                }
                else
                {
                    btnAddQuestion.setVisibility(View.VISIBLE);
                    btnAddQuestion.startAnimation(animation);
                }


            }
        });

    }

    private boolean isLoading() {
        // isShown is also false when an ancestor view is hidden, not only when the bar itself is
        // GONE.
        return mLoadingBar.isShown();
    }

    private void showLoading() {
        if(!isLoading())
            mLoadingBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {

        if(isLoading())
            mLoadingBar.setVisibility(View.GONE);
    }

    private void animateNow(ImageView loadingBar, int drawable) {
        // Clearing the bitmap lets the background animation show through.
        loadingBar.setImageBitmap(null);
        // The resource must be an animation-list drawable, or the cast to AnimationDrawable in
        // animateLoadingBar throws ClassCastException.
        loadingBar.setBackgroundResource(drawable);
        animateLoadingBar(loadingBar);
    }

    private void animateLoadingBar(ImageView loadingBar) {
        final AnimationDrawable animation = (AnimationDrawable) loadingBar.getBackground();
        // Starting through post defers the animation to the view's message queue instead of
        // starting it during view setup.
        loadingBar.post(new Runnable() {
            @Override
            public void run() {
                if (animation != null)
                    animation.start();
            }
        });
    }

    private AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

           Log.d("TEST","FragTestGuruQuestion onItemClicked");

            // The row comes from the adapter's current list, so the position matches the filtered
            // and sorted order on screen.
            VSmartTestGuruQuestionList note = (VSmartTestGuruQuestionList) parent.getItemAtPosition(position);

            Bundle args = new Bundle();
            // FragTestGuruQuestionView.setupData reads the question back under this same key.
            args.putParcelable("question_item", note);

            Fragment questionViewInfo = new FragTestGuruQuestionView();
            questionViewInfo.setArguments(args);
            String tag = FragTestGuruQuestionView.Tag;

            FragmentManager mFragmentManager = ((VSmartTestGuruActivity)mContext).getSupportFragmentManager();

            mFragmentManager.popBackStack();

            mFragmentManager.beginTransaction()
                    .replace(R.id.layout_renderer, questionViewInfo, tag)
                    .addToBackStack(tag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();


        }
    };

    private TextWatcher onSearchListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                ArrayList<VSmartTestGuruQuestionList> filteredList = new ArrayList<VSmartTestGuruQuestionList>();

                // The query length is read from the view, while the text compared is s. Example:
                // the query "ALG" becomes "alg" and matches "Algebra Basics". The query is not
                // trimmed, so "alg " with a trailing space does not match.
                if(mEtx_Search.length() > 0)
                {
                    for (int ii = 0; ii < mQuestionList.size(); ii++) {
                        if (mQuestionList.get(ii).getName().toString().trim().toLowerCase(Locale.ENGLISH)
                                .contains(s.toString().toLowerCase(Locale.ENGLISH))) {
                            filteredList.add(mQuestionList.get(ii));
                        }
                    }

                    // The filtered copy becomes the sort target, so sorting after a search
                    // reorders only the matches.
                    mQuestionListFilter = filteredList;
                    mQueAdapter.setQueList(filteredList);

                }
                else
                {
                    // With an empty query the filter aliases the full list, so a later sort
                    // reorders mQuestionList itself.
                    mQuestionListFilter = mQuestionList;
                    mQueAdapter.setQueList(mQuestionList);
                }

            } catch (Exception e) {
                // On any exception, such as a null name, the adapter keeps its previous rows.
                e.printStackTrace();
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void sortAlphabetically() {

        // nothing to sort before the question list has been loaded
        if(mQuestionListFilter == null)
            return;

        // Collections.sort is stable and sorts in place. Example: for "beta" and "Alpha", the
        // first tap gives Alpha, beta and the second gives beta, Alpha.
        if(isSortClicked)
        {
            Collections.sort(mQuestionListFilter, new Comparator<VSmartTestGuruQuestionList>() {
                @Override
                public int compare(VSmartTestGuruQuestionList lhs, VSmartTestGuruQuestionList rhs) {

                    return lhs.getName().trim().toLowerCase().compareTo(rhs.getName().trim().toLowerCase());
                }

            });
            isSortClicked = false;
        }
        else
        {
            Collections.sort(mQuestionListFilter, new Comparator<VSmartTestGuruQuestionList>() {
                @Override
                public int compare(VSmartTestGuruQuestionList lhs, VSmartTestGuruQuestionList rhs) {
                    return rhs.getName().trim().toLowerCase().compareTo(lhs.getName().trim().toLowerCase());
                }

            });
            isSortClicked = true;
        }


        // The same list object is handed back to the adapter after being reordered in place.
        mQueAdapter.setQueList(mQuestionListFilter);

    }


    // request code 4: question list, 11: question delete
    @Override
    public void onBeforeExecute(int requestCode) {

        // Only deletion shows a progress dialog; the list load relies on the loading bar instead.
        switch (requestCode)
        {
            case VsmartTestGuruAPI.POST_QUESTION_DELETE:
                VibeGUIUtility.showProgressDialog(mContext, getString(R.string.label_deleting_question));

                break;
        }

    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {

        switch (requestCode)
        {
            case VsmartTestGuruAPI.GET_QUESTION_LIST:
                // Both fields are reset to a fresh empty list so search and sort work on an empty
                // list rather than a stale or null one.
                mQuestionList = new ArrayList<VSmartTestGuruQuestionList>();
                mQuestionListFilter = mQuestionList;
                ToastHandler.ShowToast(mContext, e.getMessage());
                Log.d("TEST","[FragTestGuruQuestion] onHttpClientErrorException GET_QUESTION_LIST: "+e.getMessage());
                break;
        }
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject data) {

        switch (requestCode)
        {
            case VsmartTestGuruAPI.GET_QUESTION_LIST:

                try {
                    // If parsing throws, both fields keep their earlier values; on the first load
                    // that is the empty placeholder from setupData.
                    mQuestionList = mTestGuruAPI.parseQuestionList(data);
                    mQuestionListFilter = mQuestionList;
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHandler.ShowToast(mContext, e.getMessage());
                    Log.d("TEST","[FragTestGuruQuestion] onHttpClientResponse GET_QUESTION_LIST: "+e.getMessage());
                }

                // The empty-state label follows the size of the full list, not the filtered one.
                if(mQuestionList.size()==0)
                    tvNoData.setVisibility(View.VISIBLE);
                else
                    tvNoData.setVisibility(View.GONE);

                break;
        }
    }

    @Override
    public void onAfterExecute(int requestCode) {

        switch (requestCode)
        {
            case VsmartTestGuruAPI.GET_QUESTION_LIST:
                hideLoading();
                // Any search text is reapplied after a reload; a sort is not.
                mQueAdapter.setQueList(mQuestionList);
                // The adapter is re-attached on every load, including the reload after a delete.
                mQueListView.setAdapter(mQueAdapter);
                // Calls the search handler directly with the current box text; the three index
                // arguments are not read by it.
                onSearchListener.onTextChanged(mEtx_Search.getText(), 0, 0, 0);

                break;
            case VsmartTestGuruAPI.POST_QUESTION_DELETE:
                // Closes the dialog opened in onBeforeExecute before showing the success message.
                VibeGUIUtility.hideProgressDialog(mContext);
                VibeGUIUtility.showDialog(mContext, getString(R.string.label_question_delete),
                        getString(R.string.label_question_success_delete));
                // The reload comes back through GET_QUESTION_LIST, which refreshes rows, search
                // and the empty label.
                mTestGuruAPI.getQuestionList(mTeacherID);
                break;
        }
    }

    public void showDeleteQuestion(final VSmartTestGuruQuestionList ql) {

        //setup dialog
        final VibeDialog dialog = new VibeDialog(mContext);
        dialog.setTitleText(getResources().getString(R.string.button_delete));
        dialog.setMessageText(getResources().getString(R.string.msg_delete_note)+
                " \""+ql.getName()+"\"?");

        dialog.setNegativeBtn(getResources().getString(R.string.button_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveBtn(getResources().getString(R.string.button_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The delete uses the question's own user id and an empty JSON body. The dialog
                // closes right away without waiting for the reply.
                mTestGuruAPI.postQuestionDelete(ql.getUserID(),new JSONObject(),ql.getId());

                dialog.dismiss();
            }
        });


        dialog.show();
    }
}

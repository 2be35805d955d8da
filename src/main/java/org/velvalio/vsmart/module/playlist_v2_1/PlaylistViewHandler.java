/*
 * Runs a playlist screen inside a given root view. The screen has a pull-to-refresh list backed by
 * PlaylistAdapter, a search field, two sort buttons, a five-tab filter strip and an upload button.
 * Items live in a PlaylistModel. Search input, new data and sort clicks each sort the model's item
 * list in place, then call TabAdapter.loadPlaylistView. That call comes back through
 * playlistTabClickListener, which hands the current tab's subset of items to the adapter. Refresh
 * and upload requests are forwarded to the onPlaylistViewListener given to the constructor.
 */
package org.velvalio.vsmart.module.playlist_v2_1;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshBase;
import org.velvalio.vibereader.pulltorefresh.library.PullToRefreshListView;
import org.velvalio.vsmart.R;

public class PlaylistViewHandler  {

    private View mView;
    private PlaylistAdapter mPlayListAdapter;
    private PullToRefreshListView mPlayListView;
    private PlaylistModel mPlaylist;
    private Context mContext;
    private TabAdapter mTabAdapter;
    private ImageView mBtnSortAlphabetically,mBtnSortNumerically;

    private PlaylistItemView.onMenuItemListener mMenuItemListener;
    private onPlaylistViewListener mPlaylistViewListener;
    /**
     * Order used by sortByTitle. It is flipped before each sort, so false (the start value) gives
     * A–Z after two taps and true gives Z–A after the first tap.
     */
    private boolean sortedByTitle = false;
    /**
     * Order used by sortItems on getDateCreated: true is ascending, false is descending. Because
     * it starts false, the first showPlaylistData shows items in descending date order.
     */
    private boolean sortedByFileSize = false;

    /**
     * The listeners are stored before setupData so that PlaylistAdapter receives
     * mMenuItemListener. setupData must run before setupView, because setupView hands
     * mPlayListAdapter to the list.
     */
    public PlaylistViewHandler(Context context, View view, PlaylistItemView.onMenuItemListener itemlistener, onPlaylistViewListener viewListener)
    {
        mView = view;
        mContext = context;
        mMenuItemListener = itemlistener;
        mPlaylistViewListener = viewListener;
        setupData();
        setupView();
    }

    private void setupData()
    {
        mPlaylist = new PlaylistModel();
        mPlayListAdapter= new PlaylistAdapter(mContext,mMenuItemListener);
    }

    private void setupView()
    {
        TextView emptyTextView = (TextView) mView.findViewById(R.id.playlist_empty_text_view);
        Button uploadView=(Button)mView.findViewById(R.id.playlist_upload);
        mPlayListView=(PullToRefreshListView)mView.findViewById(R.id.playlist_listview);
        mPlayListView.setAdapter(mPlayListAdapter);
        mPlayListView.setOnRefreshListener(onListPulled);
        mPlayListView.setOnScrollListener(onListScroll);
        EditText editTextSearch = (EditText)mView.findViewById(R.id.playlist_search);
        editTextSearch.addTextChangedListener(onSearchListener);

        mBtnSortAlphabetically=(ImageView) mView.findViewById(R.id.playlist_sort_alphabet);
        mBtnSortAlphabetically.setOnClickListener(onSortClick);

        mBtnSortNumerically=(ImageView) mView.findViewById(R.id.playlist_sort_numerical);
        mBtnSortNumerically.setOnClickListener(onSortClick);

        LinearLayout filtertItems=(LinearLayout)mView.findViewById(R.id.playlist_filter_tab);
        // TabAdapter calls back into playlistTabClickListener, so that field must already be
        // initialised. Instance field initialisers run before the constructor body, so it is ready
        // here. Tab 0 ("All") starts selected.
        mTabAdapter = new TabAdapter(mContext, playlistTabClickListener);
        mTabAdapter.setView(filtertItems,  0);

        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlaylistViewListener.onShowUploadDialog();
            }
        });
    }

    /**
     * Hides the upload button whenever the list is scrolled past its first row. At the top it
     * shows the button again and restarts the shake animation on every scroll callback.
     */
    private AbsListView.OnScrollListener onListScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Button uploadButton=(Button) mView.findViewById(R.id.playlist_upload);
            Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);

            if(firstVisibleItem > 0){
                uploadButton.setVisibility(View.GONE);
            }else{
                uploadButton.setVisibility(View.VISIBLE);
                uploadButton.startAnimation(shake);
            }
        }
    };

    private TextWatcher onSearchListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            // The stored keyword is always lowercase. A cleared field stores an empty string
            // rather than leaving the previous keyword in place.
            if(!cs.toString().isEmpty() && cs.toString().length() > 0)
                mPlaylist.setKeyword(cs.toString().toLowerCase());
            else
                mPlaylist.setKeyword("");

            // Re-sorts by date and reloads the current tab, so the adapter picks up the keyword
            // change.
            showPlaylistData();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * The pull gesture is only forwarded. The spinner stops when showPlaylistData calls
     * onRefreshComplete, so the owner is expected to deliver results through setPlayListData or
     * setPlayListItems.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> onListPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            mPlaylistViewListener.onRefresh();
        }
    };

    /**
     * Each tap flips its flag, then sorts and reloads the current tab. Only the latest sort sets
     * the order. A later showPlaylistData always re-sorts by date, which replaces a title order.
     */
    View.OnClickListener onSortClick=new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.playlist_sort_alphabet:
                    sortedByTitle = !sortedByTitle;
                    sortByTitle();
                    break;
                case R.id.playlist_sort_numerical:
                    sortedByFileSize = !sortedByFileSize;
                    sortItems();

                    break;
            }
        }

    };

    /**
     * Called from TabAdapter.loadPlaylistView with tab indexes 0–4. Each callback replaces the
     * adapter's items with the matching model subset.
     */
    TabAdapter.OnPlaylistTabClickListener playlistTabClickListener = new TabAdapter.OnPlaylistTabClickListener() {
        @Override
        public void onAllClicked() {
            mPlayListAdapter.setPlaylistItems(mPlaylist.getAllItems());
        }

        @Override
        public void onDocumentClicked() {
            mPlayListAdapter.setPlaylistItems(mPlaylist.getAllDocuments());
        }

        @Override
        public void onMediaClicked() {
            mPlayListAdapter.setPlaylistItems(mPlaylist.getAllMedia());
        }

        @Override
        public void onImageClicked() {
            mPlayListAdapter.setPlaylistItems(mPlaylist.getAllImages());
        }

        @Override
        public void onOthersClicked() {
            mPlayListAdapter.setPlaylistItems(mPlaylist.getAllOthers());
        }
    };

    public void showPlaylist()
    {
        // The empty-text view and the list are shown in turn, never both.
        TextView emptyTextView = (TextView) mView.findViewById(R.id.playlist_empty_text_view);
        emptyTextView.setVisibility(View.GONE);
        mPlayListView.setVisibility(View.VISIBLE);
    }

    public void hidePlaylist()
    {
        TextView emptyTextView = (TextView) mView.findViewById(R.id.playlist_empty_text_view);
        emptyTextView.setVisibility(View.VISIBLE);
        mPlayListView.setVisibility(View.GONE);
    }
    public void showPlaylistData()
    {

        // Sorts by date using the current sortedByFileSize value, never by title. It then reloads
        // the selected tab before ending any pull-to-refresh animation.
        sortItems();
        mPlayListView.onRefreshComplete();
    }


    /**
     * Sorts the list returned by getPlaylistItems case-insensitively by lowercased title. Example:
     * "banana", "Apple" becomes "Apple", "banana" when false, and the reverse when true. The
     * button icon is switched to match the order.
     */
    private void sortByTitle()
    {

        if (sortedByTitle)
        {
            mBtnSortAlphabetically.setImageResource(R.drawable.playlist_sort_za);
            Collections.sort(mPlaylist.getPlaylistItems(), new Comparator<PlaylistItem>() {
                @Override
                public int compare(PlaylistItem  o1,  PlaylistItem  o2) {
                    // Comparing o2 against o1 reverses the natural order, which gives the
                    // descending Z–A sort.
                    return o2.getTitle().toLowerCase().compareTo(
                            o1.getTitle().toLowerCase());
                }
            });

        } else
        {
            mBtnSortAlphabetically.setImageResource(R.drawable.playlist_sort_az);

            Collections.sort(mPlaylist.getPlaylistItems(), new Comparator<PlaylistItem  >() {
                @Override
                public int compare(PlaylistItem  o1, PlaylistItem  o2) {
                    return
                            o1.getTitle().toLowerCase().compareTo(
                                    o2.getTitle().toLowerCase());
                }
            });
        }

        mTabAdapter.loadPlaylistView();
    }

    /**
     * Sorts by getDateCreated. If A is earlier than B, true gives A then B and false gives B then
     * A. The icon is updated to match, then the current tab is reloaded.
     */
    public void sortItems()
    {
        if (sortedByFileSize){
            mBtnSortNumerically.setImageResource(R.drawable.sort_date_down_32px);

            Collections.sort(mPlaylist.getPlaylistItems(), new Comparator<PlaylistItem>() {
                @Override
                public int compare(PlaylistItem  o1,  PlaylistItem  o2) {
                    return o1.getDateCreated().compareTo(
                            o2.getDateCreated());
                }
            });
        }else{
            mBtnSortNumerically.setImageResource(R.drawable.sort_date_up_32px);
            Collections.sort(mPlaylist.getPlaylistItems(), new Comparator<PlaylistItem>() {
                @Override
                public int compare(PlaylistItem  o1, PlaylistItem  o2) {
                    return o2.getDateCreated().compareTo(
                            o1.getDateCreated());
                }
            });
        }

        mTabAdapter.loadPlaylistView();
    }

    /**
     * Applies the same date orderings as sortItems but leaves the numeric sort icon unchanged.
     */
    private void sortByFileSize()
    {

        if (sortedByFileSize)
        {

            Collections.sort(mPlaylist.getPlaylistItems(), new Comparator<PlaylistItem>() {
                @Override
                public int compare(PlaylistItem  o1,  PlaylistItem  o2) {
                    return o1.getDateCreated().compareTo(
                            o2.getDateCreated());
                }
            });

        } else
        {

            Collections.sort(mPlaylist.getPlaylistItems(), new Comparator<PlaylistItem  >() {
                @Override
                public int compare(PlaylistItem  o1, PlaylistItem  o2) {
                    return o2.getDateCreated().compareTo(
                            o1.getDateCreated());
                }
            });
        }

        mTabAdapter.loadPlaylistView();
    }

    public PlaylistModel getPlayListData() {
        return mPlaylist;
    }

    /**
     * Replaces the held model, including its keyword. From then on the handler sorts and filters
     * the caller's object.
     */
    public void setPlayListData(PlaylistModel mPlaylist) {
        this.mPlaylist = mPlaylist;
        showPlaylistData();
    }

    /**
     * Keeps the current model and its keyword and swaps only its items. The new items are then
     * sorted and shown.
     */
    public void setPlayListItems(ArrayList<PlaylistItem> playlistItems) {
        this.mPlaylist.setPlaylistItems(playlistItems);
        showPlaylistData();
    }

    public PullToRefreshListView getmPlayListView()
    {
        return mPlayListView;
    }
    /**
     * Implemented by the owner. onRefresh comes from a pull gesture and onShowUploadDialog from
     * the upload button.
     */
    public interface onPlaylistViewListener
    {
        void onRefresh();
        void onShowUploadDialog();
    }
}

/*
 * Binds a playlist screen's views to a PlaylistModel: a pull-to-refresh list backed by a
 * PlaylistAdapter, a search field, two sort buttons, a five-tab category strip and an upload
 * button. New data arrives through setPlayListData or setPlayListItems. It is then sorted by
 * creation date on the list returned by getPlaylistItems, and the TabAdapter's current tab pushes
 * the matching subset into the adapter through playlistTabClickListener. Search keystrokes and
 * sort taps take the same path of sort then tab reload. Pull-to-refresh and the upload button are
 * handed to the host's onPlaylistViewListener.
 */
package org.velvalio.vsmart.module.playlist_v2_5;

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

public class PlaylistViewHandler {
    private View mView;
    private PlaylistModel mPlaylist;
    private PlaylistAdapter mPlayListAdapter;
    private Context mContext;

    private PullToRefreshListView mPlayListView;
    /**
     * Host callbacks for the upload button and for pull-to-refresh; they are called without a null
     * check, so the constructor needs a non-null listener.
     */
    private onPlaylistViewListener mPlaylistViewListener;
    private PlaylistItemView.onMenuItemListener mMenuItemListener;
    private TabAdapter mTabAdapter;

    private ImageView mBtnSortAlphabetically;
    private ImageView mBtnSortNumerically;


    /**
     * True means titles are sorted Z to A; false, the starting value, means A to Z.
     */
    private boolean sortedByTitle = false;
    /**
     * Despite the name, this flag picks the creation-date direction: true puts the oldest item
     * first, and false, the starting value, puts the newest first.
     */
    private boolean sortedByFileSize = false;

    private String mUsername = "";

    /**
     * Instance field initializers, including the anonymous listeners below, run before this body,
     * so they are ready when setupView registers them.
     */
    public PlaylistViewHandler(Context context, View view, PlaylistItemView.onMenuItemListener menuItemListener,
                               String username, onPlaylistViewListener listener) {
        this.mView = view;
        this.mContext = context;
        this.mUsername = username;
        this.mMenuItemListener = menuItemListener;
        this.mPlaylistViewListener = listener;


        // setupData must run first, because setupView hands mPlayListAdapter to the list view and
        // mTabAdapter's callbacks read mPlaylist.
        setupData();
        setupView();
    }

    private void setupData() {
        mPlaylist = new PlaylistModel();
        mPlayListAdapter = new PlaylistAdapter(mContext, mUsername, mMenuItemListener);
    }

    private void setupView() {
        TextView tvEmptyPlaylist = (TextView) mView.findViewById(R.id.playlist_empty_text_view);
        Button upload = (Button) mView.findViewById(R.id.playlist_upload);

        mPlayListView = (PullToRefreshListView) mView.findViewById(R.id.playlist_listview);
        mPlayListView.setAdapter(mPlayListAdapter);
        mPlayListView.setOnRefreshListener(onListPulled);
        mPlayListView.setOnScrollListener(onListScroll);

        EditText etSearch = (EditText) mView.findViewById(R.id.playlist_search);
        etSearch.addTextChangedListener(onSearchListener);

        mBtnSortAlphabetically = (ImageView) mView.findViewById(R.id.playlist_sort_alphabet);
        mBtnSortAlphabetically.setOnClickListener(onSortClick);

        mBtnSortNumerically = (ImageView) mView.findViewById(R.id.playlist_sort_numerical);
        mBtnSortNumerically.setOnClickListener(onSortClick);

        // Fill tab.
        LinearLayout linearLayoutTab = (LinearLayout) mView.findViewById(R.id.playlist_filter_tab);
        // The tab strip reports selections back to playlistTabClickListener, and index 0 ("All")
        // starts selected.
        mTabAdapter = new TabAdapter(mContext, playlistTabClickListener);
        mTabAdapter.setView(linearLayoutTab, 0);

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlaylistViewListener.onShowUploadDialog();
            }
        });
    }

    /**
     * Shows the list and hides the empty-playlist message; hidePlaylist does the reverse.
     */
    public void showPlaylist() {
        (mView.findViewById(R.id.playlist_empty_text_view)).setVisibility(View.GONE);
        mPlayListView.setVisibility(View.VISIBLE);
    }

    public void hidePlaylist() {
        (mView.findViewById(R.id.playlist_empty_text_view)).setVisibility(View.VISIBLE);
        mPlayListView.setVisibility(View.GONE);
    }

    /**
     * Every data change funnels through here: the date sort reloads the current tab, and then the
     * list's refreshing state is ended so a pull gesture stops spinning.
     */
    public void showPlaylistData() {
        sortItems();
        mPlayListView.onRefreshComplete();
    }

    /**
     * Compares lowercased titles, so the order ignores case. For example, "beta" and "Alpha"
     * become "Alpha", "beta" when ascending. The icon shows the direction just applied, and the
     * tab reload re-pushes the filtered subset in the new order.
     */
    private void sortByTitle() {
        if (sortedByTitle) {
            mBtnSortAlphabetically.setImageResource(R.drawable.playlist_sort_za);
            Collections.sort(mPlaylist.getPlaylistItems(), new Comparator<PlaylistItem>() {
                @Override
                public int compare(PlaylistItem playlistItem, PlaylistItem t1) {
                    return t1.getTitle().toLowerCase().compareTo(playlistItem.getTitle().toLowerCase());
                }
            });
        } else {
            mBtnSortAlphabetically.setImageResource(R.drawable.playlist_sort_az);
            Collections.sort(mPlaylist.getPlaylistItems(), new Comparator<PlaylistItem>() {
                @Override
                public int compare(PlaylistItem playlistItem, PlaylistItem t1) {
                    return playlistItem.getTitle().toLowerCase().compareTo(t1.getTitle().toLowerCase());
                }
            });
        }
        mTabAdapter.loadPlaylistView();
    }

    /**
     * Orders items by getDateCreated, newest first unless sortedByFileSize is set. Because
     * showPlaylistData always calls this, loading new data or typing in search replaces any title
     * order with date order.
     */
    public void sortItems() {
        if (sortedByFileSize) {
            mBtnSortNumerically.setImageResource(R.drawable.sort_date_down_32px);
            Collections.sort(mPlaylist.getPlaylistItems(), new Comparator<PlaylistItem>() {
                @Override
                public int compare(PlaylistItem playlistItem, PlaylistItem anotherPlaylistItem) {
                    return playlistItem.getDateCreated().compareTo(anotherPlaylistItem.getDateCreated());

                }
            });
        } else {
            mBtnSortNumerically.setImageResource(R.drawable.sort_date_up_32px);
            Collections.sort(mPlaylist.getPlaylistItems(), new Comparator<PlaylistItem>() {
                @Override
                public int compare(PlaylistItem playlistItem, PlaylistItem anotherPlaylistItem) {
                    return anotherPlaylistItem.getDateCreated().compareTo(playlistItem.getDateCreated());

                }
            });
        }
        mTabAdapter.loadPlaylistView();
    }

    /**
     * Uses the same two date directions as sortItems, but leaves the button icon unchanged before
     * reloading the current tab.
     */
    private void sortByFileSize() {
        if (sortedByFileSize) {
            Collections.sort(mPlaylist.getPlaylistItems(), new Comparator<PlaylistItem>() {
                @Override
                public int compare(PlaylistItem playlistItem, PlaylistItem anotherPlaylistItem) {
                    return playlistItem.getDateCreated().compareTo(anotherPlaylistItem.getDateCreated());
                }
            });
        } else {
            Collections.sort(mPlaylist.getPlaylistItems(), new Comparator<PlaylistItem>() {
                @Override
                public int compare(PlaylistItem playlistItem, PlaylistItem anotherPlaylistItem) {
                    return anotherPlaylistItem.getDateCreated().compareTo(playlistItem.getDateCreated());
                }
            });
        }
        mTabAdapter.loadPlaylistView();
    }

    public PlaylistModel getPlayListData() {
        return mPlaylist;
    }

    /**
     * Replaces the model reference; the tab callbacks read mPlaylist on every call, so they use
     * the new model at once.
     */
    public void setPlayListData(PlaylistModel playlistData) {
        mPlaylist = playlistData;
        showPlaylistData();
    }

    /**
     * Keeps the current model, including any keyword set by search, and swaps only its items.
     */
    public void setPlayListItems(ArrayList<PlaylistItem> items) {
        mPlaylist.setPlaylistItems(items);
        showPlaylistData();
    }

    public PullToRefreshListView getmPlayListView() {
        return mPlayListView;
    }

    private AbsListView.OnScrollListener onListScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            final Button upload = (Button) mView.findViewById(R.id.playlist_upload);
            Animation shakeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.shake);

            // The upload button is hidden once the first visible row is past index 0. At the top
            // of the list it is shown and the shake animation is started.
            if (firstVisibleItem > 0) {
                upload.setVisibility(View.GONE);
            } else {
                upload.setVisibility(View.VISIBLE);
                upload.startAnimation(shakeAnimation);
            }
        }
    };

    private TextWatcher onSearchListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // A non-empty query is stored lowercased as the model keyword, and a cleared field
            // stores "". In both cases the list is then re-sorted and the current tab reloaded.
            if (!charSequence.toString().isEmpty() && charSequence.toString().length() > 0) {
                mPlaylist.setKeyword(charSequence.toString().toLowerCase());
            } else {
                mPlaylist.setKeyword("");
            }
            showPlaylistData();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> onListPulled = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            mPlaylistViewListener.onRefresh();
        }
    };

    /**
     * The flag is flipped before sorting. So the first tap on the alphabet button goes from false
     * to true and sorts Z to A, and the first tap on the date button goes from false to true and
     * shows the oldest first.
     */
    View.OnClickListener onSortClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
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
     * Each callback replaces the adapter's items with the model's subset for the chosen tab.
     * TabAdapter.loadPlaylistView picks which one runs.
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

    /**
     * Host hooks for actions this handler does not perform itself.
     */
    public interface onPlaylistViewListener {
        void onShowUploadDialog();

        void onRefresh();
    }


}

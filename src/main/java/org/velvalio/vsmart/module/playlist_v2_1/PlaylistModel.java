/*
 * Holds a list of playlist items and a search keyword and hands out filtered copies of the list.
 * getAllItems keeps every item, while getAllDocuments, getAllMedia, getAllImages and getAllOthers
 * keep only items whose isDocument, isMedia, isImage or isNotSupported test passes. All five apply
 * the same keyword test, so setKeyword changes what later calls return without touching the stored
 * list.
 */
package org.velvalio.vsmart.module.playlist_v2_1;

import java.util.ArrayList;

public class PlaylistModel
{
    /**
     * Held by reference: the list-taking constructor, the setter and getPlaylistItems share the
     * caller's list, so outside changes show in later filter calls.
     */
    private ArrayList<PlaylistItem> mPlaylistItems;
    private String mKeyword;

    /**
     * Starts with an empty keyword and an empty list, so every getter returns an empty list until
     * items are set.
     */
    public PlaylistModel()
    {
        mKeyword = "";
        mPlaylistItems = new ArrayList<>();
    }

    /**
     * The list may be null; the getters then return empty lists.
     */
    public PlaylistModel(ArrayList<PlaylistItem> items)
    {
        mKeyword = "";
        mPlaylistItems = items;
    }

    public ArrayList<PlaylistItem> getPlaylistItems() {
        return mPlaylistItems;
    }

    public void setPlaylistItems(ArrayList<PlaylistItem> mPlaylistItems) {
        this.mPlaylistItems = mPlaylistItems;
    }

    /**
     * Returns a new list on each call, so callers may reorder or trim it without affecting the
     * model, though the items themselves are shared.
     */
    public ArrayList<PlaylistItem> getAllItems()
    {
        ArrayList<PlaylistItem> items = new ArrayList<>();

        // A null or empty stored list gives an empty result.
        if (mPlaylistItems != null && mPlaylistItems.size() > 0) {
            for (PlaylistItem item : mPlaylistItems) {
                // A null or empty keyword turns filtering off and every item is kept.
                if (mKeyword != null && !mKeyword.isEmpty()) {
                    // Title and description are lowercased but the keyword is used as given, so it
                    // must already be lowercase: "math" matches "Math notes", "Math" matches
                    // nothing.
                    if (item.getTitle().toLowerCase().contains(mKeyword) ||
                            item.getDescription().toLowerCase().contains(mKeyword)) {
                        //add the matching item
                        items.add(item);
                    }
                } else
                    items.add(item); //no keyword search

            }
        }

        return items;
    }

    /**
     * Same keyword rule as getAllItems, applied only to items whose isDocument returns true.
     */
    public ArrayList<PlaylistItem> getAllDocuments()
    {
        ArrayList<PlaylistItem> items = new ArrayList<>();

        if (mPlaylistItems != null && mPlaylistItems.size() > 0)
        {
            for (PlaylistItem item : mPlaylistItems)
            {
                if (item.isDocument())
                {
                    if (mKeyword != null && !mKeyword.isEmpty()) {
                        if (item.getTitle().toLowerCase().contains(mKeyword) ||
                                item.getDescription().toLowerCase().contains(mKeyword)) {
                            //add the matching item
                            items.add(item);
                        }
                    }
                    else
                        items.add(item);
                }
            }
        }

        return items;
    }

    //media
    public ArrayList<PlaylistItem> getAllMedia()
    {
        // Same as getAllDocuments with isMedia as the category test.
        ArrayList<PlaylistItem> items = new ArrayList<>();

        if (mPlaylistItems != null && mPlaylistItems.size() > 0)
        {
            for (PlaylistItem item : mPlaylistItems)
            {
                if (item.isMedia())
                {
                    if (mKeyword != null && !mKeyword.isEmpty()) {
                        if (item.getTitle().toLowerCase().contains(mKeyword) ||
                                item.getDescription().toLowerCase().contains(mKeyword)) {
                            //add the matching item
                            items.add(item);
                        }
                    }
                    else
                        items.add(item);
                }
            }
        }

        return items;
    }

    //photos
    public ArrayList<PlaylistItem> getAllImages()
    {
        // Same as getAllDocuments with isImage as the category test.
        ArrayList<PlaylistItem> items = new ArrayList<>();

        if (mPlaylistItems != null && mPlaylistItems.size() > 0)
        {
            for (PlaylistItem item : mPlaylistItems)
            {
                if (item.isImage())
                {
                    if (mKeyword != null && !mKeyword.isEmpty()) {
                        if (item.getTitle().toLowerCase().contains(mKeyword) ||
                                item.getDescription().toLowerCase().contains(mKeyword)) {
                            //add the matching item
                            items.add(item);
                        }
                    }
                    else
                        items.add(item);
                }
            }
        }

        return items;
    }

    //others
    public ArrayList<PlaylistItem> getAllOthers()
    {
        // Same as getAllDocuments with isNotSupported as the category test.
        ArrayList<PlaylistItem> items = new ArrayList<>();

        if (mPlaylistItems != null && mPlaylistItems.size() > 0)
        {
            for (PlaylistItem item : mPlaylistItems)
            {
                if (item.isNotSupported())
                {
                    if (mKeyword != null && !mKeyword.isEmpty()) {
                        if (item.getTitle().toLowerCase().contains(mKeyword) ||
                                item.getDescription().toLowerCase().contains(mKeyword)) {
                            //add the matching item
                            items.add(item);
                        }
                    }
                    else
                        items.add(item);
                }
            }
        }

        return items;
    }

    public void setKeyword(String key)
    {
        // Takes effect on the next getter call; pass lowercase text, since it is compared with
        // lowercased fields.
        mKeyword = key;
    }

    public String getKeyword(){
        return mKeyword;
    }

}

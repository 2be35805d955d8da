package org.velvalio.vsmart.module.playlist_v2_5;

import java.util.ArrayList;

/**
 * Holds the full playlist and a search keyword. Each getAll* call builds a new filtered list and
 * leaves the stored list unchanged.
 */
public class PlaylistModel
{
	private ArrayList<PlaylistItem> mPlaylistItems;
	private String mKeyword = "";

	/**
	 * Keeps the caller's list reference, not a copy, so later changes to that list show up here.
	 */
	public PlaylistModel(ArrayList<PlaylistItem> playlists)
	{
		mPlaylistItems = playlists;
	}
	
	public PlaylistModel(){
		mPlaylistItems = new ArrayList<PlaylistItem>();
	}


	public ArrayList<PlaylistItem> getPlaylistItems() {
		return mPlaylistItems;
	}


	public void setPlaylistItems(ArrayList<PlaylistItem> playlists) {
		this.mPlaylistItems = playlists;
	}	
	
	/**
	 * Returns every item, filtered by keyword. A null or empty stored list gives an empty list,
	 * never null.
	 */
	public ArrayList<PlaylistItem> getAllItems(){

		ArrayList<PlaylistItem> items = new ArrayList<PlaylistItem>();

		/**
		 * 1. Make sure the list is not empty
		 * */
		if (mPlaylistItems != null && mPlaylistItems.size() > 0)
		{
			/**
			 * 2. Loop through tham all
			 * */
			for (PlaylistItem item : mPlaylistItems)
			{				
				/**
				 * 3. Search file by keyword and add to list
				 * */				
				if (mKeyword != null && !mKeyword.isEmpty())
				{
					// The match is a case-insensitive substring test on title or description,
					// using the default locale.
					if (item.getTitle().toLowerCase().contains(mKeyword.toLowerCase()) ||
						item.getDescription().toLowerCase().contains(mKeyword.toLowerCase())
					)
					{
						items.add(item);
					}
				} else
				{
					items.add(item);
				}
			}			
		}
		
		return items;
	}
	
	/**
	 * Like getAllItems, but only items whose isDocument() is true.
	 */
	public ArrayList<PlaylistItem> getAllDocuments()
	{
		ArrayList<PlaylistItem> items = new ArrayList<PlaylistItem>();

		/**
		 * 1. Make sure the list is not empty
		 * */
		if (mPlaylistItems != null && mPlaylistItems.size() > 0)
		{
			/**
			 * 2. Loop through tham all
			 * */
			for (PlaylistItem item : mPlaylistItems)
			{					
				/**
				 * 3. Filter by type
				 * */
				if (item.isDocument())
				{
					/**
					 * 4. Search file by keyword and add to list
					 * */						
					if (mKeyword != null && !mKeyword.isEmpty())
					{
						if (item.getTitle().toLowerCase().contains(mKeyword.toLowerCase()) ||
							item.getDescription().toLowerCase().contains(mKeyword.toLowerCase())
						)
						{
							items.add(item);
						}
					} else
					{
						items.add(item);
					}
				}
			}			
		}
		
		return items;		
	}
	
	/**
	 * Like getAllItems, but only items whose isMedia() is true.
	 */
	public ArrayList<PlaylistItem> getAllMedia()
	{
		ArrayList<PlaylistItem> items = new ArrayList<PlaylistItem>();

		/**
		 * 1. Make sure the list is not empty
		 * */
		if (mPlaylistItems != null && mPlaylistItems.size() > 0)
		{
			/**
			 * 2. Loop through tham all
			 * */
			for (PlaylistItem item : mPlaylistItems)
			{					
				/**
				 * 3. Filter by type
				 * */
				if (item.isMedia())
				{
					/**
					 * 4. Search file by keyword and add to list
					 * */						
					if (mKeyword != null && !mKeyword.isEmpty())
					{
						if (item.getTitle().toLowerCase().contains(mKeyword.toLowerCase()) ||
							item.getDescription().toLowerCase().contains(mKeyword.toLowerCase())
						)
						{
							items.add(item);
						}
					} else
					{
						items.add(item);
					}
				}
			}			
		}
		
		return items;		
	}
	
	/**
	 * Like getAllItems, but only items whose isImage() is true.
	 */
	public ArrayList<PlaylistItem> getAllImages()
	{
		ArrayList<PlaylistItem> items = new ArrayList<PlaylistItem>();

		/**
		 * 1. Make sure the list is not empty
		 * */
		if (mPlaylistItems != null && mPlaylistItems.size() > 0)
		{
			/**
			 * 2. Loop through tham all
			 * */
			for (PlaylistItem item : mPlaylistItems)
			{					
				/**
				 * 3. Filter by type
				 * */
				if (item.isImage())
				{
					/**
					 * 4. Search file by keyword and add to list
					 * */						
					if (mKeyword != null && !mKeyword.isEmpty())
					{
						if (item.getTitle().toLowerCase().contains(mKeyword.toLowerCase()) ||
							item.getDescription().toLowerCase().contains(mKeyword.toLowerCase())
						)
						{
							items.add(item);
						}
					} else
					{
						items.add(item);
					}
				}
			}			
		}
		
		return items;		
	}
	
	/**
	 * Like getAllItems, but only items whose isNotSupported() is true.
	 */
	public ArrayList<PlaylistItem> getAllOthers()
	{
		ArrayList<PlaylistItem> items = new ArrayList<PlaylistItem>();

		/**
		 * 1. Make sure the list is not empty
		 * */
		if (mPlaylistItems != null && mPlaylistItems.size() > 0)
		{
			/**
			 * 2. Loop through tham all
			 * */
			for (PlaylistItem item : mPlaylistItems)
			{					
				/**
				 * 3. Filter by type
				 * */
				if (item.isNotSupported())
				{
					/**
					 * 4. Search file by keyword and add to list
					 * */						
					if (mKeyword != null && !mKeyword.isEmpty())
					{
						if (item.getTitle().toLowerCase().contains(mKeyword.toLowerCase()) ||
							item.getDescription().toLowerCase().contains(mKeyword.toLowerCase())
						)
						{
							items.add(item);
						}
					} else
					{
						items.add(item);
					}
				}
			}			
		}
		
		return items;		
	}
	
	/**
	 * Applies to every later getAll* call. A null or empty keyword turns filtering off.
	 */
	public void setKeyword(String keyword)
	{
		this.mKeyword = keyword;
	}
	
	public String getKeyword()
	{
		return this.mKeyword;
	}
}

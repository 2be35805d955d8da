package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sileria.android.view.HorzListView;

import java.util.ArrayList;

import org.velvalio.vibereader.activity.VibeNewsReaderActivity;
import org.velvalio.vibereader.model.VibeNewsChannel;
import org.velvalio.vibereader.model.VibeNewsItem;
import org.velvalio.vsmart.R;

/**
 * One row per news channel: its title above a horizontal list of that channel's items.
 */
public class VibeNewsChannelAdapter extends BaseAdapter{
	Context mContext;
	ArrayList<VibeNewsChannel> mVibeNewsChannels;
	
	public VibeNewsChannelAdapter(Context context, ArrayList<VibeNewsChannel> vibenewschannel){
		 this.mContext=context;
		 this.mVibeNewsChannels=vibenewschannel;
	}
	
	@Override
	public int getCount() {
		return mVibeNewsChannels.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		//get view of the adapter
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.vibe_news_channel, null);
		}
		
		//get the specific item of each posiition
		final VibeNewsChannel vibeNewsChannel = mVibeNewsChannels.get(position);
		
		//put the content of the news channel to the title text view
		TextView titleTxtView = (TextView)view.findViewById(R.id.titleTxtView);
		titleTxtView.setText(vibeNewsChannel.getTitle());
		
		//display the channel's news items in the horizontal list view
		HorzListView listView = (HorzListView)view.findViewById(R.id.horzListView);
		// Each channel supplies its own item adapter. It is reattached whenever a recycled row is
		// bound to a different channel.
		listView.setAdapter(vibeNewsChannel.getAdapter());
		vibeNewsChannel.getAdapter().notifyDataSetChanged();
		
		// The listener is replaced on every bind, so the captured position always matches the
		// channel this row currently shows.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position2,
					long id) {
				
				// This adapter must be created with a VibeNewsReaderActivity as its context, or
				// this cast fails on the first click.
				VibeNewsReaderActivity activity = (VibeNewsReaderActivity) mContext;
				VibeNewsItem item = mVibeNewsChannels.get(position).getNewsItem().get(position2);
				
				//check if the image url is null
				if(item.getImageUrl() == null){
					// Items with no image URL open their link in an outside viewer; all other
					// items open in the reader activity's web view.
					String link = item.getLink();
					
		    		/* Open news link in default browser */
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(link));
					activity.startActivity(i);	
					
				//otherwise open the item in the reader's web view
				} else {
					activity.openWebView(mVibeNewsChannels.get(position), position2);
				}		
				Log.i("TEST", "POSITION "+position2);
			}

		});
		
				return view;
	}

}

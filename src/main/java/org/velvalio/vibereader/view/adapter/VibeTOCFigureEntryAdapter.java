/*
 * Lists figures. Each row pairs a text label with an image decoded from the figure's base64
 * string, and item ids come from the figure models. Decoding happens inside getView, so an image
 * is decoded again every time its row is bound.
 */
package org.velvalio.vibereader.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.velvalio.vibereader.model.FigureModel;
import org.velvalio.vsmart.R;

import symevia.helper.imageconverter.ImageConverter;

public class VibeTOCFigureEntryAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<FigureModel> figures = new ArrayList<FigureModel>();
	
	public VibeTOCFigureEntryAdapter(Context context, ArrayList<FigureModel> figureEntry){
		this.mContext = context;
		this.figures = figureEntry;
		this.mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return figures.size();
	}

	@Override
	public Object getItem(int position) {
		return figures.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the model, so a click reports the figure's own id rather than the row
		// position.
		return figures.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.toc_figure_item, parent, false);
		}
		
		FigureModel model =  figures.get(position);
		
		TextView textview = (TextView) convertView.findViewById(R.id.txtTitle);	
		ImageView imageview = (ImageView) convertView.findViewById(R.id.imgIcon);
		
		// The base64 data is converted to a Bitmap synchronously on each bind before being set on
		// the image view.
		imageview.setImageBitmap(ImageConverter.convertBase64ToBitmap(model.getImageBase64()));
		textview.setText( model.getTextContent());
		
		
		return convertView;
	}

}

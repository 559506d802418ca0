/*
 * Renders the extraction list's rows from the manager's items and icon, and overlays progress from
 * its progressMap, which extractZip updates on a worker thread. Rows are inflated once and reused
 * through an ExtractViewHolder kept in the view's tag, so every call resets sizes, text and
 * visibility. A row with no progressMap entry hides its bar and percent text.
 */
package com.zalneren;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import app.draredor.R;

public class ExtractListAdapter extends SimpleAdapter
{		
	final ExtractDialogManager owner;
	ExtractViewHolder holder;
	/**
	 * Pixel sizes scaled by DisplayScale.widthScale and applied as px, the same values the
	 * download list uses.
	 */
	int iconSize = (int) (80 * DisplayScale.widthScale);
	int padding =(int) (16 * DisplayScale.widthScale);
	int smallPadding =(int) (6 * DisplayScale.widthScale);
	int marginTop =(int) (46 * DisplayScale.widthScale);
	float textSize =30 * DisplayScale.widthScale;
	float smallTextSize = 24 * DisplayScale.widthScale;
	int rowHeight = (int) (28 * DisplayScale.widthScale);
	
	public ExtractListAdapter(ExtractDialogManager owner,Context context, List data,
			int resource, String[] from, int[] to) 
	{
		super(context, data, resource, from, to );	
		this.owner=owner;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		
		 // The "app_name" value, the file name without its extension, is also the progressMap key.
		 String packageName = (String) ((Map)owner.items.get(position)).get("app_name");  
		 String packageType = (String) ((Map)owner.items.get(position)).get("app_type") ;    
		 // Child views are inflated and cached only when there is no row to recycle; otherwise the
		 // holder comes back from the tag.
		 if (convertView == null)
		 {
			 LayoutInflater layoutInflater =(LayoutInflater)owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		     convertView = layoutInflater.inflate(R.layout.extract_list, null);
		     holder = new ExtractViewHolder();
		     holder.iconView = (ImageView)convertView.findViewById(R.id.fileTypeIconImageView);
		     holder.nameView =(TextView)convertView.findViewById(R.id.fileNameTextView);
		     holder.typeView = (TextView)convertView.findViewById(R.id.appTypeTextView);
		     holder.progressBar = (ProgressBar)convertView.findViewById(R.id.extractFileProgressBar0);
		     holder.progressText = (TextView)convertView.findViewById(R.id.progressTextView);
		     convertView.setTag(holder);	     	
          }else{
        	 holder = (ExtractViewHolder) convertView.getTag();
          }
		
		holder.iconView.setImageDrawable(owner.icon);
		holder.iconView.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
		holder.nameView.setText(packageName);
		holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		holder.nameView.setPadding(padding, 0, 0, 0);
		holder.typeView.setText("");
		holder.typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
		holder.typeView.setPadding(smallPadding, smallPadding, 0, 0);
		holder.progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
		holder.progressText.setText("0%");
		    
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,rowHeight);
		params.setMargins(padding, marginTop, padding, -marginTop);
		holder.progressBar.setLayoutParams(params);
		    
		// No entry exists until extractZip stores its first rate, so the bar appears once the
		// first directory entry or buffer is done.
		if (owner.progressMap.containsKey(packageName)) 
		{
			 holder.progressBar.setVisibility(View.VISIBLE);
		     holder.progressText.setVisibility(View.VISIBLE);
			 holder.progressBar.setIndeterminate(false);
		     holder.progressBar.setMax(100);
		     int progress = (Integer) owner.progressMap.get(packageName); 
		     holder.progressBar.setProgress(progress);
		     // 0 and 100 show fixed texts, and any other value shows text such as "37%".
		     if (progress==0)
		     {
		        holder.progressText.setText("开始解压");
		     }else if (progress==100)
		     {
		        holder.progressText.setText("解压完成");
		     }else{
				holder.progressText.setText(progress+"%");
			}	    		    	    		    		
		}else{
				   holder.progressBar.setVisibility(View.INVISIBLE);
				   holder.progressText.setVisibility(View.INVISIBLE);
		};
		return convertView;
	 }		

}

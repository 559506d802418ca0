/*
 * Renders each row of the download list from the owner's items and overlays progress from the
 * owner's itemMap, which download threads update by app name. Rows are inflated once and then
 * reused through a DownloadViewHolder stored in the view's tag. Because a recycled row may still
 * show another item's state, every call resets sizes, text and visibility. A row with no itemMap
 * entry hides its progress widgets.
 */
package com.zalneren;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public  class DownloadListAdapter extends SimpleAdapter
{	
	final PackageDownloadDialog owner;	
	DownloadViewHolder holder;
	/**
	 * Sizes are pixel values scaled once per adapter by DisplayScale.widthScale and applied with
	 * COMPLEX_UNIT_PX, so the text size is not rescaled by density.
	 */
	int iconSize = (int) (80 * DisplayScale.widthScale);
	int padding =(int) (16 * DisplayScale.widthScale);
	int smallPadding =(int) (6 * DisplayScale.widthScale);
	int marginTop =(int) (46 * DisplayScale.widthScale);
	float textSize =30 * DisplayScale.widthScale;
	float smallTextSize = 24 * DisplayScale.widthScale;
	int rowHeight = (int) (28 * DisplayScale.widthScale);
	
	public DownloadListAdapter(PackageDownloadDialog owner, Context context, List data,
			int resource, String[] from, int[] to) 
	{
		super(context, data, resource, from, to );
		this.owner=owner;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		
		 // Name and icon come from owner.items by position, and the "app_name" value is also the
		 // key looked up in itemMap below.
		 String packageName = (String) ((Map)owner.items.get(position)).get("app_name");  
		 String packageType = (String) ((Map)owner.items.get(position)).get("app_type");
		 
	 	 // A null convertView means there is no row to recycle, so one is inflated and its
	 	 // children are cached in a holder; otherwise the holder comes back from the tag.
	 	 if (convertView == null)
		 {
	 		LayoutInflater layoutInflater = 
	     		(LayoutInflater)owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     	convertView = layoutInflater.inflate(R.layout.download_list, null);
	     	holder = new DownloadViewHolder();
	     	holder.iconView = (ImageView)convertView.findViewById(R.id.fileTypeIconImageView);
	     	holder.nameView = (TextView)convertView.findViewById(R.id.fileNameTextView);
	     	holder.typeView = (TextView)convertView.findViewById(R.id.appTypeTextView);
	     	holder.progressBar = (ProgressBar)convertView.findViewById(R.id.downloadFileProgressBar);
	     	holder.progressText = (TextView)convertView.findViewById(R.id.progressTextView);
			holder.buttonProgressBar = (ProgressBar)convertView.findViewById(R.id.DownloadImageButtonProgressBar);
	     	convertView.setTag(holder);	     	
		}else{
			holder = (DownloadViewHolder) convertView.getTag();
	    }
	    
	    Drawable icon =  (Drawable)((Map)owner.items.get(position)).get("icon");	    
	    holder.iconView.setImageDrawable(icon);
	    holder.iconView.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
	    holder.nameView.setText(packageName);
	    holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	    holder.nameView.setPadding(padding, 0, 0, 0);
	    holder.typeView.setText("");
	    holder.typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
	    holder.typeView.setPadding(smallPadding, smallPadding, 0, 0);
	    holder.progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
	    holder.progressText.setText("0%");
	    
	    LinearLayout.LayoutParams buttonParams=new LinearLayout.LayoutParams(iconSize, iconSize);
	    holder.buttonProgressBar.setLayoutParams(buttonParams);
	    
	    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,rowHeight);
	    // The bar spans the row width at rowHeight and sits marginTop below the row top, with an
	    // equal negative bottom margin.
	    params.setMargins(padding, marginTop, padding, -marginTop);
	    holder.progressBar.setLayoutParams(params);
	    
	   // itemMap holds an Integer percent for apps being downloaded. DownloadThread puts 0 at
	   // start and removes the entry when it stops, so only active downloads show a bar.
	   if (owner.itemMap.containsKey(packageName)) 
	   {
		    holder.progressBar.setVisibility(View.VISIBLE);
		    holder.progressText.setVisibility(View.VISIBLE);
	    	holder.progressBar.setIndeterminate(false);
	    	holder.progressBar.setMax(100);
	    	int progress = (Integer) owner.itemMap.get(packageName);    	
	    	holder.progressBar.setProgress(progress);	    	
	    	// At 0 the row shows a waiting text with the button spinner visible. At 100 it shows a
	    	// done text. Any other value shows text such as "42%" and hides the spinner.
	    	if (progress==0)
	    	{
	    		holder.progressText.setText("准备下载,请等待");
				 holder.buttonProgressBar.setVisibility(View.VISIBLE);
	    	}else if (progress==100)
	    	{
	    		holder.progressText.setText("下载完成");
	    	}else{
	    		holder.progressText.setText(progress+"%");
				 holder.buttonProgressBar.setVisibility(View.GONE);
	    	}	    		    	    		    		
	    }else{	
	    	    holder.buttonProgressBar.setVisibility(View.GONE);
	    		holder.progressBar.setVisibility(View.INVISIBLE);
	    		holder.progressText.setVisibility(View.INVISIBLE);
	    }
	    return convertView;
	 }		

}

/*
 * Caches one download row's child views so the adapter looks them up only when it inflates the
 * row.
 */
package com.zalneren;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class DownloadViewHolder 
{ 
	ImageView iconView; 
	TextView nameView; 
	ProgressBar buttonProgressBar;	
	TextView typeView; 
	ProgressBar progressBar;
	TextView progressText;
}

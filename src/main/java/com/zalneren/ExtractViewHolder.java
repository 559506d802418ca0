/*
 * Caches one extraction row's child views so the adapter looks them up only when it inflates the
 * row.
 */
package com.zalneren;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ExtractViewHolder 
{ 
	ImageView iconView; 
	TextView nameView; 
	TextView typeView; 
	ProgressBar progressBar;
	TextView progressText;
}

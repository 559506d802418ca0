/*
 * Builds a list of existing storage roots by probing a fixed set of common mount points, then the
 * system external storage directory. Each candidate that exists is resolved to its canonical path.
 * One that resolves to an already listed location is skipped, so aliases of one place appear once,
 * under the first name found.
 */
package com.zalneren;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class StoragePaths {

	String[] knownPaths = {
		"/mnt/sdcard",
		"/mnt/external_sd",
		"/mnt/sdcard2",
		"/storage/sdcard1",
		"/sdcard",
		"/mnt/extSdCard",
		"/mnt/sdcard/external_sd",
		"/mnt/external1",
		"/mnt/sdcard-ext",
		"/sdcard/_ExternalSD",
		"/sdcard2",
		"/mnt/ext_card",
		"/storage/extSdCard",
		"/emmc",
		"/sdcard/external_sd",
		"/mnt/emmc",
		"/storage/sdcard0",
		"/mnt/sdcard/external_storage/sdcard1",
		"/mnt/extsd"
	};

	public ArrayList paths = new ArrayList();

	private Context context;
	public StoragePaths (Context context) {
		this.context = context;
		paths.clear();
		loadPaths();
	}

	/**
	 * Scans only when the list is empty; the constructor clears it first.
	 */
	void loadPaths() {
		if (paths.size() == 0)
			scanPaths();
	}

	void scanPaths() {
		int i, j;
		for (i = 0; i < knownPaths.length; i++) {
			// A failing check, such as getCanonicalPath throwing, skips just that entry.
			try {
				File f = new File(knownPaths[i]);
			    if ( f.exists() ) {
		    		StoragePath p = new StoragePath(this);
		    		p.path = knownPaths[i];
		    		p.canonicalPath = f.getCanonicalPath();
		    		// skip paths that resolve to an already listed location
		    		for (j = 0; j < paths.size(); j++) {
		    			if ( p.canonicalPath.equals(((StoragePath)(paths.get(j))).canonicalPath))
		    				break;
		    		}
		    		// j reaching the size means no listed entry matched.
		    		if ( j == paths.size() )
		    			paths.add(p);
			    }
			} catch (Exception e) {
			}
		}
		// The system directory is checked last, so it is added only if no known path already
		// resolves to it.
		String envPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		try {
			File f = new File(envPath);
		    if ( f.exists() ) {
	    		StoragePath p = new StoragePath(this);
	    		p.path = envPath;
	    		p.canonicalPath = f.getCanonicalPath();
	    		for (j = 0; j < paths.size(); j++) {
	    			if ( p.canonicalPath.equals(((StoragePath)(paths.get(j))).canonicalPath))
	    				break;
	    		}
	    		if ( j == paths.size() )
	    			paths.add(p);
		    }
		} catch (Exception e) {
		}
	}
}

package com.zalneren;

/**
 * Told when a data package has been extracted, so the caller can find the new data files.
 */
public interface DataCallback {

	void locate();
}

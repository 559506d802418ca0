/*
 * Holds one storage location found by StoragePaths: the path as listed and its canonical form.
 */
package com.zalneren;

public class StoragePath {
	public StoragePath(StoragePaths owner) { this.owner = owner; }
	final StoragePaths owner;
	public String path;
	public String canonicalPath;
}

/*
 * Contract for one ZIP extra field: its header ID, parsing from local data, and its local and
 * central lengths and bytes.
 */
package app.zip.extra;

import java.util.zip.ZipException;

import org.apache.tools.zip.ZipShort;


public interface ZipExtraField {
	
	ZipShort getHeaderId();
	
	void parseFromLocalFileData(byte data[], int offset, int length) throws ZipException;
	
	ZipShort getLocalFileDataLength();
	
	ZipShort getCentralDirectoryLength();
	
	byte[] getLocalFileData();
	
	byte[] getCentralDirectoryData();	

}

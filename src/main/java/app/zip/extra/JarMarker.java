/*
 * Extra field with a fixed header ID and no data: parsing accepts only zero length, and both
 * lengths are zero and both data arrays empty.
 */
package app.zip.extra;

import java.util.zip.ZipException;

import org.apache.tools.zip.ZipShort;


public final class JarMarker implements ZipExtraField
{
    static final ZipShort HEADER_ID = new ZipShort(51966);
    private static final ZipShort zeroLength = new ZipShort(0);
    private static final byte emptyData[] = new byte[0];
    private static final JarMarker INSTANCE = new JarMarker();

    public JarMarker()
    {
    }

    public ZipShort getHeaderId()
    {
        return HEADER_ID;
    }

    public void parseFromLocalFileData(byte data[], int offset, int length)
        throws ZipException
    {
        // Any payload is rejected, so a field with this header ID must be zero-length.
        if(length != 0)
            throw new ZipException("JarMarker doesn't expect any data");
        else
            return;
    }

    public ZipShort getLocalFileDataLength()
    {
        return zeroLength;
    }

    public ZipShort getCentralDirectoryLength()
    {
        return zeroLength;
    }

    public byte[] getLocalFileData()
    {
        // The same zero-length array is returned on every call; it has no elements that could be
        // changed.
        return emptyData;
    }

    public byte[] getCentralDirectoryData()
    {
        return emptyData;
    }

}

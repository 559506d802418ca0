/*
 * Holds the raw bytes of an extra field for a given header ID without interpreting them. Central
 * directory data and length fall back to the local data when no separate central data is held.
 */
package app.zip.extra;

import org.apache.tools.zip.ZipShort;


public class UnparsedExtraField implements ZipExtraField	
{
    private ZipShort headerId;
    private byte localData[];
    private byte centralData[];

    public UnparsedExtraField()
    {
    }

    public ZipShort getHeaderId()
    {
        return headerId;
    }

    public void setHeaderId(ZipShort headerId)
    {
        this.headerId = headerId;
    }

    public void setLocalData(byte data[])
    {
        localData = data;
    }

    public void parseFromLocalFileData(byte data[], int offset, int length)
    {
        // Copies the slice so later changes to the caller's buffer do not alter this field.
        byte copy[] = new byte[length];
        System.arraycopy(data, offset, copy, 0, length);
        setLocalData(copy);
    }

    public ZipShort getLocalFileDataLength()
    {
        // localData must be set first, by setLocalData or by parsing.
        return new ZipShort(localData.length);
    }

    public ZipShort getCentralDirectoryLength()
    {
        return centralData != null ? new ZipShort(centralData.length) : getLocalFileDataLength();
    }

    public byte[] getLocalFileData()
    {
        return localData;
    }

    public byte[] getCentralDirectoryData()
    {
        return centralData != null ? centralData : getLocalFileData();
    }

}

/*
 * Reads and writes a ZIP extra field carrying the Unix mode, owner ids and an optional link
 * target, guarded by a CRC-32 of the payload. Parsing checks the CRC and the name length and then
 * fills the fields; getLocalFileData lays them out again and puts a fresh CRC in front. The stored
 * mode always carries file type bits chosen by modeWithType from the link and directory state, so
 * the link must be set before the mode is recomputed.
 */
package app.zip.extra;

import java.util.zip.CRC32;
import java.util.zip.ZipException;

import org.apache.tools.zip.UnixStat;
import org.apache.tools.zip.ZipLong;
import org.apache.tools.zip.ZipShort;

/**
 * The ASi Unix extra field.
 * Unix mode, uid, gid and a name whose presence marks a link. Layout: 4-byte CRC of the rest, then
 * 2-byte mode, 4-byte name length, 2-byte uid, 2-byte gid and the name bytes.
 */
public class AsiExtraField
    implements ZipExtraField, Cloneable
{
    /**
     * Identifies this field within an entry's extra data.
     */
    static final ZipShort HEADER_ID = new ZipShort(30062);
    private int mode;
    private int uid;
    private int gid;
    private String link;
    private boolean directory;
    /**
     * Shared by parsing and writing, and reset before each checksum.
     */
    private CRC32 crc;

    public AsiExtraField()
    {
        mode = 0;
        uid = 0;
        gid = 0;
        link = "";
        directory = false;
        crc = new CRC32();
    }

    public ZipShort getHeaderId()
    {
        return HEADER_ID;
    }

    public void setMode(int mode)
    {
        this.mode = modeWithType(mode);
    }

    public void setDirectory(boolean directory)
    {
        this.directory = directory;
        mode = modeWithType(mode);
    }

    public void parseFromLocalFileData(byte data[], int offset, int length)
        throws ZipException
    {
        // 14 bytes is the fixed part: 4 for the CRC, 2 for mode, 4 for name length, 2 for uid and
        // 2 for gid; any longer field carries the name.
        if(length < 14)
            throw new ZipException("extra field too short: " + length);
        long givenChecksum = ZipLong.getValue(data, offset);
        byte tmp[] = new byte[length - 4];
        System.arraycopy(data, offset + 4, tmp, 0, length - 4);
        crc.reset();
        crc.update(tmp);
        long realChecksum = crc.getValue();
        if(givenChecksum != realChecksum)
            throw new ZipException("bad CRC checksum " + Long.toHexString(givenChecksum) + " instead of " + Long.toHexString(realChecksum));
        int newMode = ZipShort.getValue(tmp, 0);
        long declaredNameLen = ZipLong.getValue(tmp, 2);
        // The name must fit after the 10 fixed payload bytes; with length 20, tmp holds 16 bytes,
        // so the name may be at most 6 bytes.
        if(declaredNameLen < 0 || declaredNameLen > tmp.length - 10)
            throw new ZipException("bad name length " + declaredNameLen);
        int nameLen = (int)declaredNameLen;
        byte name[] = new byte[nameLen];
        uid = ZipShort.getValue(tmp, 6);
        gid = ZipShort.getValue(tmp, 8);
        if(name.length == 0)
            link = "";
        else
            System.arraycopy(tmp, 10, name, 0, name.length);
        link = new String(name);
        // Order matters: the link is set above and the directory flag next, so setMode applies the
        // right type bits, and a link wins over the directory flag.
        setDirectory((newMode & UnixStat.DIR_FLAG) != 0);
        setMode(newMode);
    }

    // Unix file type bits: regular file, link when a name is set, or directory
    protected int modeWithType(int mode)
    {
        int ret = UnixStat.FILE_FLAG;
        if(isLink())
            ret = UnixStat.LINK_FLAG;
        else
        if(isDirectory())
            ret = UnixStat.DIR_FLAG;
        // Type bits in the argument are replaced and only permission bits are kept;
        // setMode(0100644) on a plain entry gives FILE_FLAG | 0644.
        return ret | mode & UnixStat.PERM_MASK;
    }

    public ZipShort getLocalFileDataLength()
    {
        // Total length including the CRC; a link name of 5 bytes gives 19.
        return new ZipShort(14 + getLinkedFile().getBytes().length);
    }

    public ZipShort getCentralDirectoryLength()
    {
        return getLocalFileDataLength();
    }

    public byte[] getLocalFileData()
    {
        // Payload without the CRC, which is computed over it and then placed in front.
        byte data[] = new byte[getLocalFileDataLength().getValue() - 4];
        System.arraycopy(ZipShort.getBytes(getMode()), 0, data, 0, 2);
        byte name[] = getLinkedFile().getBytes();
        System.arraycopy(ZipLong.getBytes(name.length), 0, data, 2, 4);
        System.arraycopy(ZipShort.getBytes(getUid()), 0, data, 6, 2);
        System.arraycopy(ZipShort.getBytes(getGid()), 0, data, 8, 2);
        System.arraycopy(name, 0, data, 10, name.length);
        crc.reset();
        crc.update(data);
        long checksum = crc.getValue();
        byte result[] = new byte[data.length + 4];
        System.arraycopy(ZipLong.getBytes(checksum), 0, result, 0, 4);
        System.arraycopy(data, 0, result, 4, data.length);
        return result;
    }

    public byte[] getCentralDirectoryData()
    {
        return getLocalFileData();
    }

    public int getUid()
    {
        return uid;
    }

    public int getGid()
    {
        return gid;
    }

    public String getLinkedFile()
    {
        return link;
    }

    public boolean isLink()
    {
        return getLinkedFile().length() != 0;
    }

    public int getMode()
    {
        return mode;
    }

    public boolean isDirectory()
    {
        return directory && !isLink();
    }
}

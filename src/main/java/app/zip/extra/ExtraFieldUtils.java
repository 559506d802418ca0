/*
 * Converts between a zip entry's raw extra bytes and ZipExtraField objects. parse walks the
 * records from front to back, chooses a class by header id and lets each field read its own data
 * bytes. merge asks each field for its local or central bytes and writes them back with the id and
 * a 2-byte length. The local and central forms differ only in which getter is called.
 */
package app.zip.extra;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;

import org.apache.tools.zip.ZipShort;

/**
 * Splits a zip entry's extra data into fields and joins fields back. Each record is a 2-byte
 * header id, a 2-byte data length and that many data bytes.
 */
public class ExtraFieldUtils
{
    /**
     * Id 0x756E gives an AsiExtraField, 0xCAFE a JarMarker and any other id an UnparsedExtraField.
     */
    public static ZipExtraField[] parse(byte data[])
        throws ZipException
    {
        List fields = new ArrayList();
        // Runs while a full 4-byte header still fits. For example, 10 bytes holding a record of
        // length 2 and then one of length 0 move start from 0 to 6 to 10, and the loop stops.
        for(int start = 0; start <= data.length - 4; )
        {
            ZipShort headerId = new ZipShort(data, start);
            int length = ZipShort.getValue(data, start + 2);
            // This check keeps every field's data inside the array before the field parses it.
            if(start + 4 + length > data.length)
                throw new ZipException("extra field at " + start + " runs past the end of the data");
            ZipExtraField field;
            if(headerId.equals(AsiExtraField.HEADER_ID))
                field = new AsiExtraField();
            else
            if(headerId.equals(JarMarker.HEADER_ID))
                field = new JarMarker();
            else
            {
                UnparsedExtraField unparsed = new UnparsedExtraField();
                // Unknown ids keep their id, so merge can write the record back unchanged.
                unparsed.setHeaderId(headerId);
                field = unparsed;
            }
            field.parseFromLocalFileData(data, start + 4, length);
            fields.add(field);
            start += 4 + length;
        }
        return (ZipExtraField[])fields.toArray(new ZipExtraField[fields.size()]);
    }

    public static byte[] mergeLocalData(ZipExtraField fields[])
    {
        return merge(fields, true);
    }

    public static byte[] mergeCentralData(ZipExtraField fields[])
    {
        return merge(fields, false);
    }

    private static byte[] merge(ZipExtraField fields[], boolean local)
    {
        // Each field's bytes are fetched once and used both for the size total and for the copy.
        byte data[][] = new byte[fields.length][];
        int size = 0;
        for(int i = 0; i < fields.length; i++)
        {
            data[i] = local ? fields[i].getLocalFileData() : fields[i].getCentralDirectoryData();
            size += 4 + data[i].length;
        }
        byte result[] = new byte[size];
        int start = 0;
        for(int i = 0; i < fields.length; i++)
        {
            System.arraycopy(fields[i].getHeaderId().getBytes(), 0, result, start, 2);
            System.arraycopy(ZipShort.getBytes(data[i].length), 0, result, start + 2, 2);
            System.arraycopy(data[i], 0, result, start + 4, data[i].length);
            start += 4 + data[i].length;
        }
        return result;
    }
}

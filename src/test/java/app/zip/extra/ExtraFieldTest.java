/*
 * Builds zip extra-field bytes by hand as little-endian id, length, data records. ExtendedZipEntry
 * must split them into typed fields and give back the same bytes for its local and central extra.
 * ExtraFieldUtils.parse must reject cut or inconsistent records with a ZipException.
 */
package app.zip.extra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

import org.junit.Test;

/** P2: an entry's extra bytes parsed into fields and merged back. */
public class ExtraFieldTest {

	/** A record: id, length, data (little-endian). */
	static byte[] record(int id, byte[] data) {
		return ByteBuffer.allocate(4 + data.length).order(ByteOrder.LITTLE_ENDIAN)
				.putShort((short) id).putShort((short) data.length).put(data).array();
	}

	/** A 0x756E record: CRC of the rest, mode, name length, uid, gid, name. */
	static byte[] nameField(int mode, String name, int uid, int gid) {
		// The fixed body is 10 bytes, mode (2), name length (4), uid (2) and gid (2), then the
		// name; the CRC covers only this body and is written in front of it.
		byte[] body = ByteBuffer.allocate(10 + name.length()).order(ByteOrder.LITTLE_ENDIAN)
				.putShort((short) mode).putInt(name.length()).putShort((short) uid).putShort((short) gid)
				.put(name.getBytes()).array();
		CRC32 crc = new CRC32();
		crc.update(body);
		return record(0x756E, ByteBuffer.allocate(4 + body.length).order(ByteOrder.LITTLE_ENDIAN)
				.putInt((int) crc.getValue()).put(body).array());
	}

	static byte[] cat(byte[]... parts) {
		ByteBuffer all = ByteBuffer.allocate(java.util.Arrays.stream(parts).mapToInt(p -> p.length).sum());
		for (byte[] p : parts) all.put(p);
		return all.array();
	}

	@Test
	public void extraBytesParseIntoFieldsAndMergeBack() {
		byte[] extra = cat(nameField(0xA1ED, "target", 1000, 100), record(0xCAFE, new byte[0]),
				record(0x7875, new byte[] {1, 4, -24, 3, 0, 0}));
		ExtendedZipEntry entry = new ExtendedZipEntry();
		entry.setExtra(extra);
		ZipExtraField[] fields = entry.getExtraFields();
		assertEquals(3, fields.length);
		AsiExtraField link = (AsiExtraField) fields[0];
		assertEquals("target", link.getLinkedFile());
		assertEquals(0xA1ED, link.getMode());
		assertEquals(1000, link.getUid());
		assertEquals(100, link.getGid());
		assertFalse(link.isDirectory());
		assertTrue(fields[1] instanceof JarMarker);
		assertEquals(0x7875, fields[2].getHeaderId().getValue());
		// Merging the three parsed fields back yields the input bytes exactly, for the local and
		// the central copy alike.
		assertArrayEquals(extra, entry.getExtra());
		assertArrayEquals(extra, entry.getCentralExtra());

		// A directory without a name keeps its type bits; a name is a link's even with them.
		entry.setExtra(nameField(0x41ED, "", 0, 0));
		AsiExtraField dir = (AsiExtraField) entry.getExtraFields()[0];
		assertTrue(dir.isDirectory());
		assertEquals(0x41ED, dir.getMode());
		entry.setExtra(nameField(0x41ED, "x", 0, 0));
		// With a non-empty name the high type bits turn into the link bits: 0x41ED becomes 0xA1ED,
		// and the permission bits 0x1ED stay. With an empty name 0x41ED is kept and read as a
		// directory.
		assertEquals(0xA1ED, ((AsiExtraField) entry.getExtraFields()[0]).getMode());
	}

	@Test
	public void truncatedOrMalformedRecordsAreRejected() {
		byte[] name = nameField(0x81A4, "a", 0, 0);
		byte[] badCrc = name.clone();
		// Flips the lowest bit of the stored CRC, which starts right after the 4-byte record
		// header.
		badCrc[4] ^= 1;
		// In order: a valid empty 0xCAFE record followed by a 0x7875 record that declares 8 data
		// bytes but is cut to 9 bytes in all; a 0xCAFE record carrying one byte; the wrong CRC;
		// and a 0x756E record of 10 zero bytes, fewer than the 14 nameField writes even for an
		// empty name.
		byte[][] bad = {
				cat(record(0xCAFE, new byte[0]), java.util.Arrays.copyOf(record(0x7875, new byte[8]), 9)),
				record(0xCAFE, new byte[] {1}),
				badCrc,
				record(0x756E, new byte[10]),
		};
		for (byte[] extra : bad) {
			try {
				ExtraFieldUtils.parse(extra);
				fail("parsed " + java.util.Arrays.toString(extra));
			} catch (ZipException expected) {
			}
		}
		try {
			new ExtendedZipEntry().setExtra(bad[0]);
			fail();
		} catch (RuntimeException e) {
			// setExtra reports the cut record as an unchecked exception whose message says the
			// length runs past the end.
			assertTrue(e.getMessage(), e.getMessage().contains("past the end"));
		}
	}
}

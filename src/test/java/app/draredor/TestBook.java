package app.draredor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes small .adr books in the layout of shared/FORMATS.md (the same layout as
 * shared/tools/make_test_adr.py): one page spread with two hotspots, a read-all list, an explain
 * list and an exercise area, and a directory built with item() and folder().
 */
class TestBook {
	static final int D = 336;

	/** Grows by 4-byte padded chunks; add returns the chunk's offset in the block. */
	static class Blob {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int add(byte[] data) {
			int off = b.size();
			b.write(data, 0, data.length);
			for (int i = data.length; i % 4 != 0; i++) b.write(0);
			return off;
		}
		int size() { return b.size(); }
		byte[] bytes() { return b.toByteArray(); }
	}

	static byte[] i32(int... v) {
		ByteBuffer bb = ByteBuffer.allocate(4 * v.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int x : v) bb.putInt(x);
		return bb.array();
	}

	static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) out.write(p, 0, p.length);
		return out.toByteArray();
	}

	/** The word rule of readInt/decryptBytes; its own inverse. */
	static byte[] xorWords(byte[] data, int key) {
		byte[] out = data.clone();
		ByteBuffer bb = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i + 4 <= out.length; i += 4) {
			int w = bb.getInt(i);
			if (w != 0 && w != -1 && w != key && w != ~key) bb.putInt(i, w ^ key);
		}
		return out;
	}

	static byte[] png(int w, int h, int rgb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); }
		}
		Deflater d = new Deflater(9);
		d.setInput(raw.toByteArray());
		d.finish();
		byte[] buf = new byte[raw.size() + 1024];
		byte[] z = java.util.Arrays.copyOf(buf, d.deflate(buf));
		ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
		return cat(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'},
				chunk("IHDR", ihdr.array()), chunk("IDAT", z), chunk("IEND", new byte[0]));
	}

	private static byte[] chunk(String type, byte[] data) {
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes(Charset.forName("US-ASCII"));
		crc.update(t);
		crc.update(data);
		return cat(ByteBuffer.allocate(4).putInt(data.length).array(), t, data,
				ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	final Blob text = new Blob(), sidx = new Blob(), sdat = new Blob(), fidx = new Blob(), idat = new Blob(),
			mono = new Blob(), pidx = new Blob(), pdat = new Blob(), ddat = new Blob(), spr = new Blob(),
			pgidx = new Blob(), pgdat = new Blob(), misc = new Blob();
	int pages;

	/** clips: the MP3 sounds 0..n-1 (at least 3: the page uses 0, 1 and 2). */
	TestBook(byte[]... clips) {
		for (byte[] clip : clips) sidx.add(i32(sdat.add(clip), 0, clip.length));
		// frame 0: 1-bpp bitmap (type 3): int unused, int rows, bits
		byte[] bits = new byte[16];
		for (int i = 0; i < bits.length; i++) bits[i] = (byte) (i % 2 == 0 ? 0xF0 : 0x0F);
		byte[] mb = cat(i32(0, 8), bits);
		fidx.add(i32(mono.add(mb), 3, mb.length));
		// frame 1: two-frame 1-bpp block (type 1): n, stride, width, height, frames
		byte[] blk = cat(i32(2, 16, 16, 8), fill(16, 0xAA), fill(16, 0x55));
		fidx.add(i32(idat.add(blk), 1, blk.length));
		// frame 2: a PNG picture (type 2)
		byte[] pic = png(32, 24, 0x3366CC);
		fidx.add(i32(idat.add(pic), 2, pic.length));
	}

	static byte[] fill(int n, int v) {
		byte[] b = new byte[n];
		java.util.Arrays.fill(b, (byte) v);
		return b;
	}

	/** A 12-byte text reference {offset, unused, length} to s in GBK. */
	byte[] T(String s) {
		byte[] g = s.getBytes(Charset.forName("GBK"));
		return i32(text.add(g), 0, g.length);
	}

	/**
	 * Page spread: rectangle hotspot 0 (20,20)-(120,100) with texts "apple"/"苹果" and sound 0
	 * (role 0) or 1 (role 1); polygon hotspot 1 (130,20)-(240,120) with sounds 1, 2; rectangle
	 * hotspot 2 (20,110)-(120,160) with "pear"/"梨" and sound 2; read-all = hotspot 2 then 0;
	 * explain = sound 2; exercise area 0 = hotspot 0's rectangle with question sound 0.
	 */
	void page() {
		byte[] p = png(1192, 818, 0xFFFFFF);
		pgidx.add(i32(pgdat.add(p), 2, p.length));
		byte[] hs0 = cat(i32(2, 20, 20, 120, 100), i32(0x736f70, 1, 1));
		int[][] poly = {{130, 20}, {240, 20}, {240, 120}, {130, 120}, {130, 20}};
		byte[] hs1 = i32(poly.length);
		for (int[] pt : poly) hs1 = cat(hs1, i32(pt[0], pt[1]));
		hs1 = cat(hs1, i32(0x33706d, 0, 0, 2, 1, 2));
		byte[] hs2 = cat(i32(2, 20, 110, 120, 160), i32(0x736f70, 1, 2));
		byte[][] parts = {i32(0, hs0.length, hs0.length + hs1.length), cat(hs0, hs1, hs2), i32(0, 32),
				cat(T("apple"), T("苹果"), i32(0, 1), T("pear"), T("梨"), i32(2, 2)),
				i32(2, 2, 1), i32(1, 2), cat(i32(2, 20, 20, 120, 100), i32(1, 0))};
		int[] offs = new int[parts.length];
		int pos = 48;
		for (int i = 0; i < parts.length; i++) { offs[i] = pos; pos += parts[i].length; }
		byte[] head = i32(0, 3, 1, 0, offs[2], offs[3], offs[0], offs[1], offs[4], offs[5], offs[6], 0);
		pidx.add(i32(pdat.add(cat(head, cat(parts)))));
		pages++;
	}

	/** A sprite table of records (each starting with its code); returns its offset in section17. */
	int sprites(byte[]... records) {
		int n = records.length, base = spr.size(), head = 4 * (n + 1), rel = base + head;
		int[] table = new int[n + 1];
		table[0] = n;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < n; i++) {
			table[i + 1] = rel - head;
			byte[] r = records[i];
			body.write(r, 0, r.length);
			for (int k = r.length; k % 4 != 0; k++) body.write(0);
			rel += (r.length + 3) / 4 * 4;
		}
		spr.add(cat(i32(table), body.toByteArray()));
		return base;
	}

	static byte[] list(int... v) {
		return v.length == 0 ? i32(0, 0) : cat(i32(v.length), i32(v));
	}

	/** A directory item with title sounds, opening the sprite table at spriteTable. */
	int item(String title, int[] sounds, int spriteTable) {
		return ddat.add(cat(i32(0, 0), T(title), list(sounds), i32(1, spriteTable)));
	}

	int folder(String title, int... children) {
		return ddat.add(cat(i32(1, 0), T(title), list(), list(children)));
	}

	/** The whole book: mode 0 opens the directory, others the reader. */
	byte[] build(String variant, int key, int mode, int subMode, int... root) {
		int boundsPos = misc.add(i32(60, 40, 1132, 778));
		Blob[] blocks = {text, sidx, sdat, fidx, idat, mono, pidx, pdat, ddat, spr, pgidx, pgdat, misc};
		int[] base = new int[blocks.length];
		int cur = 0;
		for (int i = 0; i < blocks.length; i++) { base[i] = cur; cur += blocks[i].size(); }
		int rootBase = cur;
		int[] sec = new int[25];
		sec[1] = mode; sec[2] = subMode;
		sec[8] = base[1]; sec[9] = base[3]; sec[10] = base[2]; sec[11] = base[4];
		sec[12] = base[0]; sec[13] = base[6]; sec[14] = base[7];
		sec[15] = rootBase; sec[16] = base[8]; sec[17] = base[9]; sec[18] = root.length;
		sec[21] = base[10]; sec[22] = base[11]; sec[23] = base[3]; sec[24] = base[5];
		int[] ints = new int[52];
		for (int k = 1; k < 20; k++) ints[k - 1] = sec[k];
		ints[19 + 1] = pages;
		ints[19 + 28] = base[12] + boundsPos - 16;
		for (int k = 21; k < 25; k++) ints[48 + k - 21] = sec[k];
		byte[] head = new byte[128];
		if (variant.equals("201107")) {
			System.arraycopy("xebk201107".getBytes(), 0, head, 0, 10);
			System.arraycopy(xorWords(java.util.Arrays.copyOf(head, 120), key), 0, head, 0, 120);
			head[122] = (byte) (key >>> 24); head[120] = (byte) (key >>> 16);
			head[123] = (byte) (key >>> 8); head[121] = (byte) key;
		} else {
			System.arraycopy("xebk201207".getBytes(), 0, head, 0, 10);
			int s0 = 0, s1 = 0, s3 = 0;
			for (int i = 16; i < 128; i++) {
				head[i] = (byte) (i * 37 + 11);
				int b = head[i] & 0xff;
				s0 += b; s1 += b >> 2; s3 += b >> 6;
			}
			key = (s0 & 255) | (s1 & 255) << 8 | (s3 & 255) << 24;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head, 0, 128);
		byte[] h = xorWords(i32(ints), key);
		out.write(h, 0, h.length);
		for (int i = 0; i < blocks.length; i++) {
			byte[] b = blocks[i].bytes();
			boolean plain = blocks[i] == sdat || blocks[i] == idat || blocks[i] == mono || blocks[i] == pgdat;
			b = plain ? b : xorWords(b, key);
			out.write(b, 0, b.length);
		}
		byte[] r = xorWords(i32(root), key);
		out.write(r, 0, r.length);
		return out.toByteArray();
	}

	static File write(File f, byte[] data) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) { o.write(data); }
		return f;
	}

	/** Placeholder MP3 clips of the app itself (res/raw), real MPEG audio. */
	static byte[] clip(String name) throws IOException {
		return Files.readAllBytes(new File("src/main/res/raw/" + name + ".mp3").toPath());
	}
}

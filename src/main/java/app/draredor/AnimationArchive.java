/*
 * Reads an encrypted book-style archive through one shared RandomAccessFile, turning its tables
 * into hotspot polygons, text strings, clip id lists, sprite records and bitmaps, and plays audio
 * clips through the native player. verifyHeader must run first, since it sets the XOR key that
 * readInt and decryptBytes apply. readHeaderFields comes next, because every later seek adds a
 * section word to TABLE_INFO_OFFSET. readSectionHeader sets baseOffset and tableHeader for the
 * section readers; readShapes or readStringList fill offsets, which the entry readers seek to;
 * readFrameType sets frameTablePos for readSprites, whose sprites feed getAnimation, loadFrame and
 * reloadFrames. Several methods work on the static instance rather than on this.
 */
package app.draredor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

public class AnimationArchive {
	static int readCount;
	static int loadCount;
	/**
	 * Absolute file position of the current directory level's 4-byte entry table; pushState sets
	 * it and popState restores it, and readStringList and readEntryType read from it.
	 */
	static int tableOffset;
	static int entryCount;
	static RandomAccessFile file;
	/**
	 * Together with savedEntryCounts, savedTableOffsets and stackSize, forms a stack of up to 255
	 * saved directory levels; stackSize is the current depth.
	 */
	static int[] savedIndices = new int[255];
	static int[] savedEntryCounts = new int[255];
	static int frameCounter;
	static int[] savedTableOffsets = new int[255];
	static int stackSize;
	
	/**
	 * XOR key applied by readInt and decryptBytes; it is 0 until verifyHeader sets it, and words
	 * equal to 0, -1, key or ~key are always left unchanged.
	 */
	int key = 0;
	
	// 加载本地解码库
	static {
		// Must stay above the player field: static initializers run in textual order, so the
		// native library is loaded before the AudioPlayer below is constructed.
		System.loadLibrary("mad");
	}
	
	public static com.teltanix.libmad.AudioPlayer player = new com.teltanix.libmad.AudioPlayer();
	
	HeaderInfo header = new HeaderInfo(this);
	/**
	 * Per-section table header filled by readSectionHeader; it is separate from header.tableInfo,
	 * which readHeaderFields fills from the file header.
	 */
	TableInfo tableHeader = new TableInfo(this);
	
	/**
	 * Held by playNext and releasePlayer so that a clip cannot be started while the queue is being
	 * cleared and the player stopped.
	 */
	public static Object lock = new Object();

	// 读取Header
	Boolean verifyHeader() throws IOException {
		file.seek(0);
		file.read(header.headerBytes, 0, header.headerBytes.length);
		
		// The decryption works on a copy so that headerBytes stays raw for the second magic test.
		byte[] newBytes = new byte[128];
		System.arraycopy(header.headerBytes, 0, newBytes, 0, newBytes.length);
		
		// 由第120-123字节组成解密密钥
		key = 
			(header.headerBytes[122] & 0xff) << 24 | 
			(header.headerBytes[120] & 0xff) << 16 | 
			(header.headerBytes[123] & 0xff) << 8 | 
			(header.headerBytes[121] & 0xff);
		
		decryptBytes(newBytes);
		String fileCode = null;
		try {
			fileCode = new String(newBytes, 0, 10, "GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// On a match the key from bytes 120-123 stays in force for all later reads.
		if (fileCode.equals("xebk201107"))
			return true;
		
		try {
			fileCode = new String(header.headerBytes, 0, 10, "GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (fileCode.equals("xebk201207")) {
			// Each key byte is a byte sum modulo 256 with a different right shift: e.g. if the
			// bytes from 16 on were just 0x80 and 0x40, the sums give 0xC0, 0x30, 0x0C and 0x03,
			// and after bits 16-23 are cleared the key is 0x030030C0.
			key = 0;
			for (int i = 16; i < header.headerBytes.length; i ++)
				key += header.headerBytes[i] & 0xff;
			key &= 0xff;
			int key2 = 0;
			for (int i = 16; i < header.headerBytes.length; i ++)
				key2 += (header.headerBytes[i] & 0xff) >> 2;
			key |= (key2 & 0xff) << 8;
			int key3 = 0;
			for (int i = 16; i < header.headerBytes.length; i ++)
				key3 += (header.headerBytes[i] & 0xff) >> 4;
			key |= (key3 & 0xff) << 16;
			int key4 = 0;
			for (int i = 16; i < header.headerBytes.length; i ++)
				key4 += (header.headerBytes[i] & 0xff) >> 6;
			key |= (key4 & 0xff) << 24;
			// Clears bits 16-23, so the key3 sum never reaches the final key.
			key = key & ~0xff0000;

			return true;
		}
		return false;
	}

	// 读取Header里的字段
	void readHeaderFields() throws IOException {
		file.seek(header.headerBytes.length);

		header.section1 = readInt();
		header.section2 = readInt();
		header.section3 = readInt();
		header.section4 = readInt();
		header.section5 = readInt();
		header.section6 = readInt();
		header.section7 = readInt();
		header.section8 = readInt();
		header.section9 = readInt();
		header.section10 = readInt();
		header.section11 = readInt();
		header.section12 = readInt();
		header.section13 = readInt();
		header.section14 = readInt();
		header.section15 = readInt();
		header.section16 = readInt();
		header.section17 = readInt();
		header.section18 = readInt();
		header.section19 = readInt();

		header.tableInfo.recordSize = readInt();
		header.tableInfo.entryCount = readInt();
		header.tableInfo.shapeCount = readInt();
		header.tableInfo.textCount = readInt();
		header.tableInfo.nameTableOffset = readInt();
		header.tableInfo.dataBase = readInt();
		header.tableInfo.offsetTableOffset = readInt();
		header.tableInfo.pointTableOffset = readInt();
		header.tableInfo.indexListOffset = readInt();
		header.tableInfo.idListOffset = readInt();
		header.tableInfo.polygonOffset = readInt();
		header.tableInfo.extraOffset = readInt();
		
		header.tableInfo.fieldM = readInt();
		header.tableInfo.fieldN = readInt();
		header.tableInfo.fieldO = readInt();
		header.tableInfo.fieldP = readInt();
		header.tableInfo.fieldQ = readInt();
		header.tableInfo.fieldR = readInt();
		header.tableInfo.fieldS = readInt();
		header.tableInfo.fieldT = readInt();
		header.tableInfo.fieldU = readInt();
		header.tableInfo.fieldV = readInt();
		header.tableInfo.fieldW = readInt();
		header.tableInfo.fieldX = readInt();
		header.tableInfo.fieldY = readInt();
		header.tableInfo.fieldZ = readInt();
		header.tableInfo.fieldA = readInt();
		header.tableInfo.fieldB = readInt();
		header.tableInfo.fieldC = readInt();
		
		header.section21 = readInt();
		header.section22 = readInt();
		header.section23 = readInt();
		header.section24 = readInt();

		// Derived aliases: mode and subMode copy section1 and section2, the directory fields copy
		// section15 and section18, and count mirrors entryCount.
		header.mode = header.section1;
		header.subMode = header.section2;
		header.directoryOffset = header.section15;
		header.directoryCount = header.section18;
		header.tableInfo.count = header.tableInfo.entryCount;
	}

	/**
	 * Seeks 16 bytes past the offset-table position given by the global table fields and reads
	 * left, top, right, bottom as raw file units; unlike polygon points, these are not scaled.
	 */
	void readBounds() throws IOException {
		// 读取动画边界
		file.seek(header.tableInfo.offsetTableOffset + header.tableInfo.fieldC + TABLE_INFO_OFFSET + 16);
		bounds.left = this.readInt();
		bounds.top = this.readInt();
		bounds.right = this.readInt();
		bounds.bottom = this.readInt();
	}

	/**
	 * Needs readSectionHeader first for baseOffset and tableHeader. For each shape it reads a
	 * point count, the points, then a list of clip ids (-1 dropped) kept as a ScanResult. areaList
	 * and sprites grow together, so a findPolygon result on areaList also indexes sprites.
	 */
	public void readPolygons() throws IOException {
		file.seek(baseOffset + header.section14 + tableHeader.polygonOffset + TABLE_INFO_OFFSET);
		areaList.clear();
		sprites.clear();
		currentIndex = 0;
		for (int i = 0; i < tableHeader.shapeCount; i++) {
			int count = readInt();
			// A shape with fewer than two points is skipped without reading any further words, so
			// the next shape's count is read from the word that follows.
			if (count < 2)
				continue;
			ArrayList<Point> nodes = new ArrayList<Point>();
			if (count == 2) {
				// File coordinates are scaled by 4.69 horizontally and 3.22 vertically and
				// truncated, e.g. (10, 10) becomes (46, 32); two points are later treated as
				// opposite rectangle corners.
				nodes.add(new Point((int)((float)this.readInt() * 4.69f), (int)((float)this.readInt() * 3.22f)));
				nodes.add(new Point((int)((float)this.readInt() * 4.69f), (int)((float)this.readInt() * 3.22f)));
			} else {
				for (int j = 0; j < count; j++)
					nodes.add(new Point((int)((float)this.readInt() * 4.69f), (int)((float)this.readInt() * 3.22f)));
			}
			areaList.add(nodes);

			ScanResult sprite = new ScanResult(this);
			int subCount = this.readInt();
			for (int j = 0; j < subCount; j++) {
				int index = this.readInt();
				if (index != -1) sprite.entries.add(index);
			}
			sprites.add(sprite);
		}
	}

	/**
	 * For each entry of the current section it reads a 4-byte offset from the offset table, then
	 * the point list at that offset in the point table, scaled as in readPolygons. Entries with
	 * fewer than two points are left out, so pList and offsets stay parallel to each other but not
	 * to the raw entry index.
	 */
	void readShapes() throws IOException {
		pList.clear();
		offsets.clear();
		for (int i = 0; i < tableHeader.entryCount; i++) {
			file.seek(baseOffset + header.section14 + tableHeader.offsetTableOffset + i * 4 + TABLE_INFO_OFFSET);
			int offset = this.readInt();

			file.seek(offset + (baseOffset + header.section14) + tableHeader.pointTableOffset + TABLE_INFO_OFFSET);
			int n = this.readInt();
			if (n < 2)
				continue;
			ArrayList<Point> nodes = new ArrayList<Point>();
			nodes.clear();
			if (n == 2) {
				nodes.add(new Point((int)((float)this.readInt() * 4.69f), (int)((float)this.readInt() * 3.22f)));
				nodes.add(new Point((int)((float)this.readInt() * 4.69f), (int)((float)this.readInt() * 3.22f)));
			} else {
				for (int j = 0; j < n; j++)
					nodes.add(new Point((int)((float)this.readInt() * 4.69f), (int)((float)this.readInt() * 3.22f)));
			}
			pList.add(nodes);
			// The position just after the points is where the entry's body starts; loadIndexList,
			// loadTextsAndFrames, readIndexes and readFrameType seek back to it.
			offsets.add(file.getFilePointer());
		}
	}

	ArrayList<ArrayList<Point>> pList = new ArrayList<ArrayList<Point>>();
	ArrayList<ArrayList<Point>> areaList = new ArrayList<ArrayList<Point>>();
	/**
	 * Clip ids still to play; playNext takes them from the front.
	 */
	ArrayList<Integer> frameIds = new ArrayList<Integer>();
	/**
	 * Copy of the full id list as it was when last loaded, so it survives playNext removing ids
	 * from frameIds.
	 */
	ArrayList<Integer> pendingIds = new ArrayList<Integer>();
	// 文字列表, 也用于存放条目编号
	ArrayList<Object> texts = new ArrayList<Object>();
	LinkedList<Integer> queue = new LinkedList<Integer>();

	/**
	 * Returns the first matching shape in list order, or -1 when none matches: two-point shapes
	 * use a strict rectangle test and longer ones the ray-crossing test.
	 */
	public static int findPolygon(Point pt, ArrayList<ArrayList<Point>> area) {
		int i;
		for (i = 0; i < area.size(); i ++) {
			if (area.get(i).size() == 2) {
				if (isInsideRect(pt, area.get(i).get(0), area.get(i).get(1)))
					return i;
				continue;
			}
			if (AnimationArchive.containsPoint(pt, area.get(i)))
				return i;
		}
		return -1;
	}

	/**
	 * Strict comparisons keep edges outside: with corners (0,0) and (10,10), point (9,5) is inside
	 * but (10,5) is not.
	 */
	public static boolean isInsideRect(Point pt, Point topLeft, Point bottomRight) {
		return pt.x > topLeft.x && pt.x < bottomRight.x && pt.y > topLeft.y && pt.y < bottomRight.y;
	}

	/**
	 * Builds a UUID whose high half is the ANDROID_ID hash and whose low half combines the hashes
	 * of the device id and SIM serial. String concatenation turns a null id into the text "null",
	 * so a missing value still hashes.
	 */
	public String getDeviceUuid(Context context)
	{
	    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    String deviceid =  ""+tm.getDeviceId();
	    String tmSerial =  ""+tm.getSimSerialNumber();
	    String androidId = ""+ Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)deviceid.hashCode() << 32) | tmSerial.hashCode()); 
	    deviceUuid.toString();
	    return deviceUuid.toString();
	} 

	/**
	 * Reads the type tag at offsets[index] and collects clip ids into two candidate lists. Under
	 * the first tag, each non-zero 1-based sub-index picks a name-table word, e.g. sub-index 3
	 * reads the word 8 bytes in, which points into the data area. Under the second tag, control
	 * words are skipped and the ids follow directly.
	 */
	void loadIndexList(int index, int conversationRole) throws IOException {
		file.seek(offsets.get(index));
		ArrayList<Integer> subIndexs = new ArrayList<Integer>();
		
		int type = readInt();
		ArrayList<Integer> list1	= new ArrayList<Integer>();
		ArrayList<Integer> list2	= new ArrayList<Integer>();
		if (type == 0x736f70) {
			int count = readInt();
			for (int i = 0; i < count; i++)
				subIndexs.add(this.readInt());
			for (int i = 0; i < count; i++) {
				int subIndex = subIndexs.get(i);
				if (subIndex != 0) {
					file.seek((subIndex - 1) * 4 + (baseOffset + header.section14 + tableHeader.nameTableOffset) + TABLE_INFO_OFFSET);
					int targetIndex = this.readInt();

					// The 24 skipped bytes are the two 12-byte text descriptors that
					// loadTextsAndFrames reads, so this lands on the two ids.
					file.seek(targetIndex + (baseOffset + header.section14) + tableHeader.dataBase + TABLE_INFO_OFFSET + 24);

					int firstId = this.readInt();
					int secondId = this.readInt();
					
					if (firstId != -1) list1.add(firstId);
					if (secondId != -1) list2.add(secondId);
				}
			}
		} else if (type == 0x33706d) {
			int controlPower = this.readInt();
			if (controlPower != 0) {
				// A control count of 0 still occupies one word, so at least 4 bytes are always
				// skipped.
				file.skipBytes(controlPower * 4);
			} else {
				file.skipBytes(4);
			}
			int count = readInt();
			for (int i = 0; i < count; i++) {
				subIndexs.add(this.readInt());
			}
			for (int i = 0; i < count; i++) {
				int frame = subIndexs.get(i);
				if (frame != -1) {
					list1.add(frame);
				}
			}
		}
		
		// With both lists filled, conversationRole 0 picks the first ids and any other value the
		// second; with both empty, frameIds keeps its previous contents.
		if (list1.size() != 0 && list2.size() != 0) {
			if (conversationRole == 0)
				frameIds	= list1;
			else
				frameIds	= list2;
		} else if (list1.size() != 0) {
			frameIds	= list1;
		} else if (list2.size() != 0) {
			frameIds	= list2;			
		}
		pendingIds = new ArrayList<Integer>(frameIds);
	}

	/**
	 * Same entry layout as loadIndexList, but it also decodes the two texts per sub-entry. Both
	 * ids of a sub-entry go into the single frameIds list. texts and frameIds are cleared first,
	 * so they hold only this entry's results.
	 */
	void loadTextsAndFrames(int index) throws IOException {
		file.seek(offsets.get(index));
		ArrayList<Integer> subIndexs = new ArrayList<Integer>();
		texts.clear();
		frameIds.clear();

		int type = readInt();
		if (type == 0x736f70) {
			int count = readInt();
			for (int i = 0; i < count; i++)
				subIndexs.add(this.readInt());
			for (int i = 0; i < count; i++) {
				int subIndex = subIndexs.get(i);
				if (subIndex != 0) {
					file.seek((subIndex - 1) * 4 + (baseOffset + header.section14 + tableHeader.nameTableOffset) + TABLE_INFO_OFFSET);
					int targetIndex = this.readInt();

					file.seek(targetIndex + (baseOffset + header.section14) + tableHeader.dataBase + TABLE_INFO_OFFSET);

					// 依次读取两段文字, 长度为0的跳过
					ItemState s = new ItemState(this);
					s.offset = readInt();
					s.type = readInt();
					s.length = readInt();
					if (s.length != 0) {
						// The position is saved and restored because the next descriptor and the
						// ids follow the current one.
						long position = file.getFilePointer();
						file.seek(header.section12 + s.offset + TABLE_INFO_OFFSET);
						byte[] bytes = new byte[blockLength(s.length)];
						file.read(bytes, 0, bytes.length);
						decryptBytes(bytes);
						// Trims trailing zero bytes but always keeps the first byte, e.g. length 5
						// with bytes "AB\0\0\0" is cut to 2.
						for (int j = s.length - 1; j > 0; j--) {
							if (bytes[j] != 0x00)
								break;
							s.length--;
						}
						texts.add(new String(bytes, 0, s.length, "GBK"));
						file.seek(position);
					}

					s.offset = readInt();
					s.type = readInt();
					s.length = readInt();
					if (s.length != 0) {
						long position = file.getFilePointer();
						file.seek(header.section12 + s.offset + TABLE_INFO_OFFSET);
						byte[] bytes = new byte[blockLength(s.length)];
						file.read(bytes, 0, bytes.length);
						decryptBytes(bytes);
						for (int j = s.length - 1; j > 0; j--) {
							if (bytes[j] != 0x00)
								break;
							s.length--;
						}
						texts.add(new String(bytes, 0, s.length, "GBK"));
						file.seek(position);
					}

					int firstId = this.readInt();
					if (firstId != -1) frameIds.add(firstId);
					int secondId = this.readInt();
					if (secondId != -1) frameIds.add(secondId);
				}
			}
		} else if (type == 0x33706d) {
			int controlPower = this.readInt();
			if (controlPower != 0) {
				file.skipBytes(controlPower * 4);
			} else {
				file.skipBytes(4);
			}
			int count = readInt();
			for (int i = 0; i < count; i++) {
				subIndexs.add(this.readInt());
			}
			for (int i = 0; i < count; i++) {
				int frame = subIndexs.get(i);
				if (frame != -1) {
					frameIds.add(frame);
				}
			}
		}
		pendingIds = new ArrayList<Integer>(frameIds);
	}

	int totalItems;
	int remaining;
	/**
	 * Index into sprites of the hotspot whose ids reloadFrames replays; readPolygons resets it to
	 * 0.
	 */
	int currentIndex;
	int chosenIndex;

	/**
	 * Draws each value 0..totalItems-1 once per round without repeats, using order as a shrinking
	 * pool. E.g. totalItems 3: the first call sees remaining drop to -1, refills order to [0,1,2]
	 * with remaining 3 and picks one; the next calls pick from the 2 and then 1 values left, and
	 * the fourth call refills.
	 */
	public int nextRandom() {
		remaining--;
		if (remaining <= 0) {
			remaining = totalItems;
			for (int i = 0; i < totalItems; i++)
				order[i] = i;
		}
		int index = (remaining == 0) ? 0 : (int) (Math.random() * remaining);

		int n = order[index];
		// Shifts the later pool entries left over the picked slot so the first remaining slots
		// hold only unpicked values.
		for (; index < remaining; index++)
			order[index] = order[index + 1];
		return n;
	}

	/**
	 * The shift reads order[index + 1] up to order[remaining], so totalItems must stay at 254 or
	 * below.
	 */
	int[] order = new int[255];
	int[][] frameGrid = new int[4][8];

	Integer yesSounds[] = { R.raw.yes0,  R.raw.yes1 };
	Integer noSounds[] = {  R.raw.no0, R.raw.no1, R.raw.no3 };
	
	/**
	 * At most one MediaPlayer is kept; playSound releases the previous one before creating the
	 * next.
	 */
	MediaPlayer soundPlayer = null;

	com.b.a_2 auxiliaryHandle;
	com.milelia.VoiceRecorder voiceRecorder;
	// Wrong answers of the current exercise (p001, p004, p006) and tries of the current quiz
	// question (p008).
	int wrongCount;
	int attemptCount;
	// Hotspot tapped last in the reader's listen mode.
	int lastSelected;
	
	/**
	 * Selects a section: the word at index*4 in the section13 table, e.g. index 2 reads 8 bytes
	 * in, becomes baseOffset. Twelve words at section14 + baseOffset then form tableHeader. Every
	 * section reader adds baseOffset, so this must come first.
	 */
	void readSectionHeader(int index) throws IOException {
		file.seek(header.section13 + index * 4 + TABLE_INFO_OFFSET);
		baseOffset = this.readInt();

		file.seek(header.section14 + baseOffset + TABLE_INFO_OFFSET);
		
		tableHeader.recordSize = this.readInt();
		tableHeader.entryCount = this.readInt();
		tableHeader.shapeCount = this.readInt();
		tableHeader.textCount = this.readInt();
		tableHeader.nameTableOffset = this.readInt();
		tableHeader.dataBase = this.readInt();
		tableHeader.offsetTableOffset = this.readInt();
		tableHeader.pointTableOffset = this.readInt();
		tableHeader.indexListOffset = this.readInt();
		tableHeader.idListOffset = this.readInt();
		tableHeader.polygonOffset = this.readInt();
		tableHeader.extraOffset = this.readInt();
	}

	ArrayList<ScanResult> sprites = new ArrayList<ScanResult>();

	/**
	 * Reads a bare count and id list at offsets[index], with no type tag, dropping -1; pendingIds
	 * is not refreshed.
	 */
	public void readIndexes(int index) throws IOException {
		file.seek(offsets.get(index));
		frameIds.clear();
		int count = this.readInt();
		for (int i = 0; i < count; i++) {
			int temp = this.readInt();
			if (temp != -1) frameIds.add(temp);
		}
	}

	/**
	 * tableOffset is already an absolute position from pushState, so no TABLE_INFO_OFFSET is added
	 * until the entry's own offset, which is relative to section16.
	 */
	public int readEntryType(int index) throws IOException {
		file.seek(tableOffset + index * 4);
		file.seek(header.section16 + this.readInt() + TABLE_INFO_OFFSET);
		return this.readInt();
	}
	
	/**
	 * Works on the shared instance whatever object it is called on: it copies the ids of the
	 * hotspot at currentIndex, resets pendingIds and starts the first clip.
	 */
	public void reloadFrames() {
		instance.frameIds = new ArrayList<Integer>(instance.sprites.get(instance.currentIndex).entries);
		instance.pendingIds = new ArrayList<Integer>(instance.frameIds);
		try {
			instance.playNext();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Plays the head of frameIds: id n has a 12-byte descriptor at section8 + n*12, e.g. id 5 at
	 * 60 bytes in, and its offset relative to section10 is handed to the native player as an
	 * absolute file position. An empty queue only resets pendingCount.
	 */
	void playNext() throws IOException {
		synchronized (lock) {
			if (frameIds.size() != 0) {
				ItemState s = new ItemState(this);

				file.seek(header.section8 + frameIds.get(0) * 12 + TABLE_INFO_OFFSET);
				frameIds.remove(0);

				s.offset = readInt();
				s.type = readInt();
				s.length = readInt();
				
				player.open(header.section10 + s.offset + TABLE_INFO_OFFSET, s.length);
				player.setListener(callback);
				player.play();
			} else {
				pendingCount = 0;
			}
		}
	}

	/**
	 * Absolute position of the sprite table located by readFrameType and walked by readSprites.
	 */
	static int frameTablePos;

	/**
	 * Skips the entry's control words (0 counts as 1), expects a directory count of 1 or 2 and
	 * exits the process on any other value. It then follows the frame offset into the section17
	 * table and returns the first record's code if it is in the accepted set, or -1 for an empty
	 * table or another code. The local frameOffset below hides the static field, which keeps the
	 * table's own offset.
	 */
	public int readFrameType(int index) throws IOException {
		int type;

		file.seek(offsets.get(index));

		int controlPower = this.readInt();
		if (controlPower == 0)
			controlPower = 1;

		file.skipBytes(controlPower * 4);
		type = this.readInt();
		if (type == 2) {
			file.skipBytes(4);
		} else if (type != 1) {
			Log.d("mb", String.format("目录个数错误:%x", type));
			System.exit(-1);
		}
		
		frameOffset = this.readInt();

		file.seek(header.section17 + frameOffset + TABLE_INFO_OFFSET);
		
		frameTablePos = (int) file.getFilePointer();
		int frameCount = this.readInt();
		if (frameCount != 0) {
			int frameOffset = this.readInt();
			// Record offsets count from section17 plus the table length of frameCount + 1 words,
			// e.g. 3 records start 16 bytes after section17.
			file.seek((frameCount + 1) * 4 + header.section17 + frameOffset + TABLE_INFO_OFFSET);

			type = this.readInt();
			
			switch (type) {
			case 0x41:
			case 0x42:
			case 0x43:
			case 0x44:
			case 0x45:
			case 0x46:
			case 0x47:
			case 0x48:
			case 0x49:
			case 0x4a:
			case 0x4b:
			case 0x4d:
			case 0x4f:
				break;
			default:
				type = -1;
				break;
			}
		} else {
			type = -1;
		}

		return type;
	}

	static int frameOffset;

	/**
	 * Walks the table at frameTablePos: for each table word it jumps to the record, parses it by
	 * its code and returns to the table so the next offset is read in order. Codes without a case
	 * add nothing, so sprites indices can fall behind table positions. Returns 0 whenever the
	 * table is non-empty, even if nothing was parsed.
	 */
	public int readSprites(int index) throws IOException {
		int result = -1;
		sprites.clear();

		file.seek(frameTablePos);
		int spriteCount = this.readInt();
		for (int i = 0; i < spriteCount; i++) {
			ScanResult sp = new ScanResult(this);

			int offset = this.readInt();
			long position = file.getFilePointer();

			file.seek(header.section17 + (spriteCount + 1) * 4 + offset + TABLE_INFO_OFFSET);
			int code = this.readInt();
			switch (code) {
			case 0x47: {
				sp.start = code;
				sp.end = readInt();
				sp.size = readInt();
				// Packs two words into size: e.g. words 0x43 and 2 give (0x43 - 0x41) | 2 << 8 =
				// 0x202.
				sp.size -= 0x41;
				sp.size |= readInt() << 8;
				readIntList(sp.entries);
				readIntList(sp.children);
				sp.path = readText();
				sp.label = readText();
				sprites.add(sp);
			}
				break;

			case 0x48: {
				sp.start = code;
				sp.end = readInt();
				readIntList(sp.entries);
				readIntList(sp.children);
				sp.label = readText();
				// This code stores the label before the path, the reverse of most other codes.
				sp.path = readText();
				sprites.add(sp);
			}
				break;

			case 0x41: {
				sp.start = code;
				sp.end = readInt();
				sp.size = readInt();
				// For codes 0x41 and 0x42 the frame list comes before the id list.
				readIntList(sp.children);
				readIntList(sp.entries);
				sp.path = readText();
				sprites.add(sp);
			}
				break;

			case 0x42: {
				sp.start = code;
				sp.end = readInt();
				readIntList(sp.children);
				readIntList(sp.entries);
				sp.path = readText();
				sp.label = readText();
				sprites.add(sp);
			}
				break;

			case 0x43: {
				sp.start = code;
				sp.end = readInt();
				readIntList(sp.entries);
				sp.path = readText();
				sp.label = readText();
				sprites.add(sp);
			}
				break;

			case 0x44: {
				sp.start = code;
				readInt();
				sp.path = readText();
				sprites.add(sp);
			}
				break;

			case 0x45: {
				sp.start = code;
				// This word is read only to advance the stream; end is not set for this code.
				readInt();
				readIntList(sp.entries);
				sp.size = readInt();
				sp.path = readText();
				sprites.add(sp);
			}
				break;

			case 0x49: {
				sp.start = code;
				sp.end = readInt();
				readIntList(sp.entries);
				readIntList(sp.children);
				sp.path = readText();
				sp.label = readText();
				sprites.add(sp);
			}
				break;

			case 0x4b: {
				sp.start = code;
				sp.end = readInt();
				sp.path = readText();
				sp.label = readText();
				readIntList(sp.entries);
				readIntList(sp.children);
				sprites.add(sp);
			}
				break;

			case 0x46: {
				sp.start = code;
				sp.end = readInt();
				readInt();
				sp.path = readText();
				sp.label = readText();
				int temp = readInt();
				if (temp != -1)
					sp.entries.add(temp);

				sprites.add(sp);
			}
				break;

			case 0x4d: {
				sp.start = code;
				sp.end = readInt();
				readIntList(sp.entries);
				sp.path = readText();
				sp.label = readText();
				sprites.add(sp);
			}
				break;

			case 0x4f: {
				sp.start = code;
				sp.end = readInt();
				sp.size = readInt();
				readIntList(sp.entries);
				readIntList(sp.children);
				sp.path = readText();
				sprites.add(sp);
			}
				break;

			case 0x4a: {
				// A wrapper record: two words are skipped, then an inner code of 0x47, 0x48 or
				// 0x49 is parsed with the same layout as at the top level and stored as the start
				// code.
				readInt();
				readInt();
				int subId = readInt();
				switch (subId) {
				case 0x47: {
					sp.start = 0x47;
					sp.end = readInt();
					sp.size = readInt();
					sp.size -= 0x41;
					sp.size |= readInt() << 8;
					readIntList(sp.entries);
					readIntList(sp.children);
					sp.path = readText();
					sp.label = readText();
					sprites.add(sp);
				}
					break;

				case 0x48: {
					sp.start = 0x48;
					sp.end = readInt();
					readIntList(sp.entries);
					readIntList(sp.children);
					sp.label = readText();
					sp.path = readText();
					sprites.add(sp);
				}
					break;

				case 0x49: {
					sp.start = 0x49;
					sp.end = readInt();
					readIntList(sp.entries);
					readIntList(sp.children);
					sp.path = readText();
					sp.label = readText();
					sprites.add(sp);
				}
					break;

				default:
					break;
				}
			}
				break;

			default:
				break;
			}

			file.seek(position);
		}
		if (spriteCount != 0)
			result = 0;
		return result;
	}

	/**
	 * Appends count ids and drops -1, e.g. words [2, 7, -1] add only 7. A count of 0 still
	 * consumes one padding word so the caller's next read stays aligned.
	 */
	public void readIntList(ArrayList<Integer> list) throws IOException {
		int count = readInt();
		if (count == 0) {
			readInt();
		}
		for (int i = 0; i < count; i++) {
			int temp = this.readInt();
			if (temp != -1) list.add(temp);
		}
	}

	int minX;
	int maxX;
	int avgY;

	/**
	 * Works on the shared instance's shape: minX and maxX are the horizontal extent and avgY the
	 * truncated mean y, e.g. (10,0), (30,5), (20,7) give 10, 30 and 12/3 = 4.
	 */
	public void computeBounds(int index) {
		ArrayList<Point> shape = instance.pList.get(index);

		minX = shape.get(0).x;
		maxX = shape.get(0).x;
		avgY = shape.get(0).y;
		for (int i = 1; i < shape.size(); i++) {
			if (shape.get(i).x < minX) minX = shape.get(i).x;
			if (shape.get(i).x > maxX) maxX = shape.get(i).x;
			avgY +=  shape.get(i).y;
		}
		avgY /= shape.size();
	}
	
	/**
	 * Returns 1 + the raw entry index whose body lists n under the first type tag, or 0 when none
	 * does. It skips count*8 bytes of points without dropping short shapes, so its index counts
	 * every offset-table entry, unlike pList.
	 */
	public int findFrameIndex(int n) throws IOException {
		for (int i = 0; i < tableHeader.entryCount; i++) {
			file.seek(header.section14 + tableHeader.offsetTableOffset + i * 4 + baseOffset + TABLE_INFO_OFFSET);
			int offset = this.readInt();
			file.seek(offset + (header.section14 + baseOffset) + tableHeader.pointTableOffset + TABLE_INFO_OFFSET);
			int count = this.readInt();
			file.skipBytes(count * 8);
			int temp = readInt();
			if (temp == 0x736f70) {
				int count2 = readInt();
				for (int j = 0; j < count2; j++) {
					int index2 = readInt();
					if (index2 == n)
						return i + 1;
				}
			}
		}
		return 0;
	}

	public void readIntegers() throws IOException {
		player.stopPlayback();
		frameIds.clear();
		texts.clear();
		file.seek(baseOffset + header.section14 + tableHeader.indexListOffset + TABLE_INFO_OFFSET);
		int count = readInt();
		// Only counts 0..255 pass, since any bit above the low byte sends the value to the log
		// instead.
		if ((count & 0xffffff00) == 0) {
			ArrayList<Integer> frames = new ArrayList<Integer>();
			// All ids are read before the lookups because findFrameIndex moves the file pointer.
			for (int i = 0; i < count; i++) {
				frames.add(this.readInt());
			}
			
			for (int i = 0; i < count; i++) {
				int frame = findFrameIndex(frames.get(i));
				if (frame != 0) {
					texts.add(frame - 1);
				}
			}
			
			// 去除重复项
			for (int i = 0; i < texts.size(); i++) {
				// Keeps the first occurrence of each index, e.g. [4, 2, 4, 4] becomes [4, 2]; j
				// steps back after a removal so the element shifted into place is checked too.
				int index = (Integer) texts.get(i);
				for (int j = i + 1; j < texts.size(); j++) {
					if (index == (Integer) texts.get(j)) {
						texts.remove(j);
						j--;
					}
				}
			}
		} else {
			Log.d("mb", String.format("整读个数 %x", count));
		}
	}
	
	/**
	 * Holds at most 8 frames; getAnimation and loadFrames cap the frame count at this length.
	 */
	Bitmap frameBitmaps[] = new Bitmap[8];
	Rect bounds = new Rect();
	int baseOffset;
	
	String name;

	/**
	 * Same 0..255 count guard as readIntegers; ids are read from the section's id list into
	 * frameIds with -1 dropped, and pendingIds is left alone.
	 */
	public void readTextIds() throws IOException {
		frameIds.clear();
		file.seek(baseOffset + header.section14 + tableHeader.idListOffset + TABLE_INFO_OFFSET);
		int count = readInt();
		if ((count & 0xffffff00) == 0) {
			for (int i = 0; i < count; i++) {
				int temp = this.readInt();
				if (temp != -1) frameIds.add(temp);
			}
		} else {
			Log.d("mb", String.format("讲解个数 %x", count));
		}
	}
	
	/**
	 * Descriptor index*12 in the section21 table; only type 2 is decoded from section22 data,
	 * otherwise null is returned. readSectionHeader(index) runs between reading and decoding, so
	 * the same index also switches the current section. Decoding reads instance.temp, which is
	 * this buffer only when called on instance.
	 */
	Bitmap loadFrameBitmap(int index) throws IOException {
		ItemState s = new ItemState(this);

		Bitmap bitmap = null;
		file.seek(header.section21 + index * 12 + TABLE_INFO_OFFSET);

		s.offset = readInt();
		s.type = readInt();
		s.length = readInt();

		if (s.type == 0x02) {
			file.seek(header.section22 + s.offset + TABLE_INFO_OFFSET);
			temp = new byte[blockLength(s.length)];
			file.read(temp, 0, temp.length);
			
			readSectionHeader(index);
			
			bitmap = BitmapFactory.decodeByteArray(
					instance.temp, 0, instance.temp.length);
			temp = null;
		}
		return bitmap;
	}

	/**
	 * Under the lock, so a concurrent playNext cannot start a clip; clearing frameIds makes later
	 * playNext calls find nothing to play.
	 */
	void releasePlayer() {
		synchronized (lock) {
			player.stopPlayback();
			if (soundPlayer != null) soundPlayer.release();
			frameIds.clear();
		}
	}
	
	/**
	 * Stops both players like releasePlayer, but without the lock and without clearing the queue.
	 */
	void release() {
		player.stopPlayback();
		if (soundPlayer != null) soundPlayer.release();
	}

	/**
	 * Uses the shared instance's player; if MediaPlayer.create returns null, nothing plays and the
	 * listener is never called.
	 */
	void playSound(Context context, int resId, MediaPlayer.OnCompletionListener listener) {
		if (instance.soundPlayer != null) instance.soundPlayer.release();
		instance.soundPlayer = MediaPlayer.create(context, resId);
		if (instance.soundPlayer != null) {
			if (listener != null) {
				instance.soundPlayer.setOnCompletionListener(listener);
			}
			instance.soundPlayer.start();
		}
	}
	
	/**
	 * Rounds up to whole 4-byte words because decryptBytes works a word at a time, e.g. 5 becomes
	 * 8 and 8 stays 8; negative lengths and lengths beyond the file size are refused.
	 */
	private int blockLength(int length) throws IOException {
		if (length < 0 || length > file.length())
			throw new IOException("Invalid block length: " + length);
		return (length + 3) / 4 * 4;
	}

	/**
	 * Little-endian 32-bit word XORed with key unless it equals 0, -1, key or ~key, e.g. key
	 * 0x01020304 and bytes 05 06 07 08 give 0x08070605 ^ 0x01020304 = 0x09050501.
	 */
	int readInt() throws IOException {
		int num = 
			file.readUnsignedByte() |
			file.readUnsignedByte() << 8 |
			file.readUnsignedByte() << 16 |
			file.readUnsignedByte() << 24;
		if (num != 0 && num != -1 && num != key && num != ~key) {
			num = num ^ key;
		}
		
		return num;
	}
	
	/**
	 * Little-endian with no key applied, for blocks already read into memory; start + 3 must be
	 * inside the array.
	 */
	public int readIntAt(byte[] array, int start) {
		return
			(array[start] & 0xff) | 
			(array[start + 1] & 0xff) << 8 | 
			(array[start + 2] & 0xff) << 16 | 
			(array[start + 3] & 0xff) << 24;
	}
	
	/**
	 * Looks up the descriptor of child frame index in the section9 table. Type 2 is an encoded
	 * image decoded by BitmapFactory; type 3 is a 1-bit raster in section24 with its height at
	 * bytes 4-7 and bits packed from byte 8, highest bit first, a set bit drawing black. Other
	 * types return null.
	 */
	public Bitmap loadFrame(int subframe, int frame) throws IOException {
		ItemState s = new ItemState(this);

		Bitmap bitmap = null;
		file.seek(header.section9 + sprites.get(subframe).children.get(frame) * 12 + TABLE_INFO_OFFSET);

		s.offset = readInt();
		s.type = readInt();
		s.length = readInt();

		if (s.type == 0x02) {
			file.seek(header.section11 + s.offset + TABLE_INFO_OFFSET);
			temp = new byte[blockLength(s.length)];
			file.read(temp, 0, temp.length);

			bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
		} else if (s.type == 0x03) {
			file.seek(header.section24 + s.offset + TABLE_INFO_OFFSET);
			temp = new byte[blockLength(s.length)];
			file.read(temp, 0, temp.length);

			int height = temp.length >= 8 ? readIntAt(temp, 4) : 0;
			// Width comes from the bit count of the payload, e.g. length 40 and height 16 give 32
			// bytes * 8 / 16 = 16; rows are not padded, so bits run on across row ends.
			int width = height > 0 ? (s.length - 8) * 8 / height : 0;
			if (width > 0) {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				int black = 0xff000000, white = 0xffffffff;
				for (int y = 0; y < height; y ++) {
					for (int x = 0; x < width; x ++) {
						int position = (y * width + x) / 8;
						if ((temp[8 + position] & (0x80 >> ((y * width + x) & 7))) != 0) {
							bitmap.setPixel(x, y, black);
						} else {
							bitmap.setPixel(x, y, white);
						}
					}
				}
			}
		}
		temp = null;
		return bitmap;
	}

	int frameCount;

	int frameId;

	/**
	 * Same decoding as loadFrame, but the descriptor table is at section23; getAnimation uses it
	 * for sprites whose end is 3.
	 */
	public Bitmap loadBitmapFrame(int subframe, int frameid) throws IOException {
		ItemState s = new ItemState(this);

		Bitmap bitmap = null;
		file.seek(header.section23 + sprites.get(subframe).children.get(frameid) * 12 + TABLE_INFO_OFFSET);

		s.offset = readInt();
		s.type = readInt();
		s.length = readInt();

		if (s.type == 0x02) {
			file.seek(header.section11 + s.offset + TABLE_INFO_OFFSET);
			temp = new byte[blockLength(s.length)];
			file.read(temp, 0, temp.length);

			bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
		} else if (s.type == 0x03) {
			file.seek(header.section24 + s.offset + TABLE_INFO_OFFSET);
			temp = new byte[blockLength(s.length)];
			file.read(temp, 0, temp.length);

			int height = temp.length >= 8 ? readIntAt(temp, 4) : 0;
			int width = height > 0 ? (s.length - 8) * 8 / height : 0;
			if (width > 0) {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				int black = 0xff000000, white = 0xffffffff;
				for (int y = 0; y < height; y ++) {
					for (int x = 0; x < width; x ++) {
						int position = (y * width + x) / 8;
						if ((temp[8 + position] & (0x80 >> ((y * width + x) & 7))) != 0) {
							bitmap.setPixel(x, y, black);
						} else {
							bitmap.setPixel(x, y, white);
						}
					}
				}
			}
		}
		temp = null;
		return bitmap;
	}

	/**
	 * Reads a 12-byte text descriptor at the current position, appends the decrypted, zero-trimmed
	 * GBK string to texts and returns the pointer to just after the descriptor.
	 */
	public void readString() throws IOException {
		ItemState s = new ItemState(this);

		s.offset = readInt();
		s.type = readInt();
		s.length = readInt();

		long position = file.getFilePointer();
		file.seek(header.section12 + s.offset + TABLE_INFO_OFFSET);

		byte[] temp = new byte[blockLength(s.length)];
		file.read(temp, 0, temp.length);
		decryptBytes(temp);

		for (int j = s.length - 1; j > 0; j--) {
			if (temp[j] != 0x00)
				break;
			s.length--;
		}
		texts.add(new String(temp, 0, s.length, "GBK"));
		file.seek(position);
	}
	
	/**
	 * Like readString but returns the text; the position is restored before trimming, since
	 * trimming needs no file access.
	 */
	String readText() throws IOException {
		ItemState s = new ItemState(this);

		s.offset = readInt();
		s.type = readInt();
		s.length = readInt();

		long position = file.getFilePointer();
		file.seek(header.section12 + s.offset + TABLE_INFO_OFFSET);

		byte[] temp = new byte[blockLength(s.length)];
		file.read(temp, 0, temp.length);
		decryptBytes(temp);
		file.seek(position);

		for (int j = s.length - 1; j > 0; j--) {
			if (temp[j] != 0x00)
				break;
			s.length--;
		}
		
		return new String(temp, 0, s.length, "GBK");
	}
	
	// 目录中各项目内容的文件位置
	ArrayList<Long> offsets = new ArrayList<Long>();

	/**
	 * Lists the current directory level set by pushState: each entry must have type 0 or 1, its
	 * title goes to texts and the position after it to offsets, so texts[i] and offsets[i] match.
	 * The first bad type is logged and ends the loop, leaving both lists short.
	 */
	public void readStringList() throws IOException {
		texts.clear();
		offsets.clear();
		for (int i = 0; i < entryCount; i++) {
			file.seek(tableOffset + i * 4);

			int offset = this.readInt();
			file.seek(header.section16 + offset + TABLE_INFO_OFFSET);

			int type = this.readInt();
			if (type == 0 || type == 1) {
				this.readInt();
				readString();	// 向字符列表中加入一项
				offsets.add(file.getFilePointer());
			} else {
				Log.d("mb", String.format("目录类型错误:%x", type));
				break;				
			}
		}
	}
	
	/**
	 * For sprites whose end is 0: the first child's section9 descriptor must be type 1. Its
	 * section11 block holds the frame count at byte 0 (capped at 8), the bytes per frame at 4,
	 * width at 8, height at 12 and frames from 16, each added for ANIMATION_CYCLE milliseconds.
	 * Other types add no frames.
	 */
	public void loadFrames(int ind, AnimationDrawable animation) throws IOException {
		ItemState s = new ItemState(this);

		file.seek(header.section9 + sprites.get(ind).children.get(0) * 12
				+ TABLE_INFO_OFFSET);

		s.offset = readInt();
		s.type = readInt();
		s.length = readInt();

		if (s.type == 0x01) {
			file.seek(header.section11 + s.offset + TABLE_INFO_OFFSET);
			temp = new byte[blockLength(s.length)];
			file.read(temp, 0, temp.length);

			int n = 0;
			n = readIntAt(temp, 0);
			if (n > frameBitmaps.length) n = frameBitmaps.length;

			for (int i = 0; i < n; i++) {
				if (frameBitmaps[i] != null && !frameBitmaps[i].isRecycled()) {
					frameBitmaps[i].isRecycled();
					frameBitmaps[i] = null;
				}
				frameBitmaps[i] = decodeMonoBitmap(temp, i);

				BitmapDrawable frame = new BitmapDrawable(frameBitmaps[i]);
				animation.addFrame(frame, ANIMATION_CYCLE);
			}
			temp = null;
		}
	}
	
	/**
	 * Per-frame display time in milliseconds passed to AnimationDrawable.addFrame.
	 */
	static final int ANIMATION_CYCLE		= 432;
	// 文件头（128字节及52个字段）之后数据区的起始位置
	static final int TABLE_INFO_OFFSET		= 336;
	
	/**
	 * Frame index starts at 16 + index * the stride at byte 4 and needs (width*height + 7)/8
	 * bytes, e.g. 10x3 needs 4. Returns null when the header is short, a size is not positive or
	 * the frame runs past the array.
	 */
	public Bitmap decodeMonoBitmap(byte[] array, int index) {
		Bitmap bitmap = null;
		if (array.length < 16) return bitmap;
		int width = readIntAt(array, 8);
		int height = readIntAt(array, 12);
		int offset = 16 + index * readIntAt(array, 4);
		int black = 0xff000000, white = 0xffffffff;
		if (offset > array.length) return bitmap;
		if (width <= 0 || height <= 0 || offset < 0
				|| offset + ((long) width * height + 7) / 8 > array.length) return bitmap;
		
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y ++) {
			for (int x = 0; x < width; x ++) {
				int position = (y * width + x) / 8;
				if ((array[offset + position] & (0x80 >> ((y * width + x) & 7))) != 0) {
					bitmap.setPixel(x, y, black);
				} else {
					bitmap.setPixel(x, y, white);
				}
			}
		}
		return bitmap;
	}
	
	AnimationDrawable animation = null;
	
	/**
	 * Shared object that many methods reach through instance instead of this; it is created after
	 * player and lock, since statics initialize in textual order.
	 */
	static AnimationArchive instance = new AnimationArchive();

	// 取两个长整数中较大的值
	public static long maxLong(long a, long b) {
		return a > b ? a : b;
	}
	
	// 向量的叉积
	public static long crossProduct(long x1, long y1, long x2, long y2, long x, long y) {
		long z1 = x1 - x , z2 = y1 - y;
		long w1 = x2 - x, w2 = y2 - y;
		return z1 * w2 - w1 * z2;
	}
	
	/**
	 * Replaces every '/' with a newline and keeps all other characters.
	 */
	public static String slashToNewline(String temp) {
		StringBuffer string = new StringBuffer();
		for (int i = 0; i < temp.length(); i++) {
			if (temp.charAt(i) == '/') {
				string.append('\n');
			}
			else string.append(temp.charAt(i));
		}
		return string.toString();
	}
	
	// 线段是否相交的判断算法. (线段端点坐标)
	public static boolean segmentsIntersect(long pointX1, long pointY1,
			long pointX2, long pointY2, long pointX3, long pointY3, long pointX4,
			long pointY4) {
		// 快速拒绝试验
		if (maxLong(pointX1, pointX2) < minLong(pointX3, pointX4) || 
				maxLong(pointX3, pointX4) < minLong(pointX1, pointX2) ||
				maxLong(pointY1, pointY2) < minLong(pointY3, pointY4) || 
				maxLong(pointY3, pointY4) < minLong(pointY1, pointY2))
			return false;
		
		// 跨立试验
		long temp1 = crossProduct(pointX3, pointY3, pointX2, pointY2, pointX1, pointY1);
		long temp2 = crossProduct(pointX2, pointY2, pointX4, pointY4, pointX1, pointY1);
		// A negative product means the two endpoints lie strictly on opposite sides, so touching
		// endpoints with a zero product still count as crossing.
		if (temp1 * temp2 < 0) return false;
		
		temp1 = crossProduct(pointX1, pointY1, pointX4, pointY4, pointX3, pointY3);
		temp2 = crossProduct(pointX4, pointY4, pointX2, pointY2, pointX3, pointY3);
		if (temp1 * temp2 < 0) return false;
		
		return true;
	}

	// 取两个长整数中较小的值
	public static long minLong(long a, long b) {
		return a >= b ? b : a;
	}
	
	/**
	 * Reset to 0 by playNext once the clip queue is empty.
	 */
	static volatile int pendingCount;
	
	// 自动换行: 遇'/'换行, 每行宽度到24或以上时换行（ASCII字符计1, 其他字符计2）
	public static String wrapText(String temp) {
		StringBuffer string = new StringBuffer();
		int lineLength = 0;
		for (int i = 0; i < temp.length(); i++) {
			if (temp.charAt(i) == '/') {
				string.append('\n');
				lineLength = 0;
			}
			else {
				// The check runs before a character is added, so 24 ASCII characters or 12 wider
				// ones fill a line and the next character starts a new one; a wide character added
				// at width 23 ends a line at 25.
				if (lineLength >= 0x18) {
					string.append('\n');
					lineLength = 0;
				}
				if (temp.charAt(i) < 0x80)
					lineLength ++;
				else
					lineLength += 2;
				string.append(temp.charAt(i));
			}
		}
		return string.toString();
	}
	
	public static String tabToNewline(String temp) {
		StringBuffer string = new StringBuffer();
		for (int i = 0; i < temp.length(); i++) {
			if (temp.charAt(i) == '\t') {
				string.append('\n');
			}
			else string.append(temp.charAt(i));
		}
		return string.toString();
	}

	/**
	 * Stops any previous animation and builds a looping one from the chosen sprite: end 0 uses the
	 * packed strip of loadFrames, 1 loads each child with loadFrame, 3 uses loadBitmapFrame, and
	 * any other value gives an animation with no frames.
	 */
	public AnimationDrawable getAnimation(int selected) throws IOException {
		if (animation != null) animation.stop();	// 停止播放动画
		
		animation = new AnimationDrawable();
		
		if (sprites.get(selected).end == 0) {
			loadFrames(selected, animation);
		} else if (sprites.get(selected).end == 1) {
			int n = Math.min(instance.sprites.get(selected).children.size(), frameBitmaps.length);
			for (int i = 0; i < n; i++) {
				if (frameBitmaps[i] != null && !frameBitmaps[i].isRecycled()) {
					frameBitmaps[i].isRecycled();
					frameBitmaps[i] = null;
				}
				frameBitmaps[i] = loadFrame(selected, i);
				BitmapDrawable frame = new BitmapDrawable(frameBitmaps[i]);
				animation.addFrame(frame, ANIMATION_CYCLE);		// 每帧的显示时长
			}
		} else if (sprites.get(selected).end == 3) {
			int n = Math.min(instance.sprites.get(selected).children.size(), frameBitmaps.length);
			for (int i = 0; i < n; i++) {
				if (frameBitmaps[i] != null && !frameBitmaps[i].isRecycled()) {
					frameBitmaps[i].isRecycled();
					frameBitmaps[i] = null;
				}
				frameBitmaps[i] = loadBitmapFrame(selected, i);
				BitmapDrawable frame = new BitmapDrawable(frameBitmaps[i]);
				animation.addFrame(frame, ANIMATION_CYCLE);		// 每帧的显示时长
			}
		}
		
		animation.setOneShot(false);
		return animation;
	}
	
	// 右射线法判断点是否在多边形内
	public static boolean containsPoint(Point pt, ArrayList<Point> polygon) {  
		int ncross = 0;  
		int i;
		Rect rt = new Rect();
		rt.left = polygon.get(0).x;
		rt.right = polygon.get(0).x;
		rt.top = polygon.get(0).y;
		rt.bottom = polygon.get(0).y;
		// 计算外接矩形
		for (i = 1; i < polygon.size() - 1; i++) {
			if (polygon.get(i).x < rt.left) rt.left = polygon.get(i).x;
			if (polygon.get(i).x > rt.right) rt.right = polygon.get(i).x;
			if (polygon.get(i).y < rt.top) rt.top = polygon.get(i).y;
			if (polygon.get(i).y > rt.bottom) rt.bottom = polygon.get(i).y;
		} 
		// 点坐标超出范围
		if (pt.x < rt.left || pt.x > rt.right || pt.y < rt.top || pt.y > rt.bottom) return false;
		for (i = 0; i < polygon.size() - 1; i++) {
			if( segmentsIntersect((long)pt.x, (long)pt.y, (long)rt.right, (long)pt.y,
								(long)polygon.get(i).x, (long)polygon.get(i).y, 
								(long)polygon.get(i + 1).x, (long)polygon.get(i + 1).y)) {
				ncross ++;
			}
		}  
		int y = ncross;
		y = y & 1; 
		if(1 == y) { 
			return true; 
		} 
		return false;  
	}  
	
	/**
	 * Listener handed to the native player each time playNext starts a clip.
	 */
	com.teltanix.libmad.PlaybackListener callback = new PlaybackListener2(this);
	
	/**
	 * Applies key to each little-endian 4-byte word in place, with the same skip rule as readInt;
	 * the buffer length must be a multiple of 4, which blockLength and the 128-byte header copy
	 * provide.
	 */
	public void decryptBytes(byte[] buffer) {
		for(int i = 0; i < buffer.length; i += 4) {
			int num;
			num = 
				(buffer[i + 3] & 0xff) << 24 |
				(buffer[i + 2] & 0xff) << 16 |
				(buffer[i + 1] & 0xff) << 8 | 
				buffer[i] & 0xff;

			if (num != 0 && num != -1 && num != key && num != ~key) {
				buffer[i] ^= key & 0xff;
				buffer[i + 1] ^= (key >> 8);
				buffer[i + 2] ^= (key >>16);
				buffer[i + 3] ^= (key >>24);
			}
		}
	}
    
    byte[] buffer = null;
    /**
     * Scratch buffer for image blocks, set to null after each decode.
     */
    byte[] temp = null;

	/**
	 * Saves the current level with id, then reads the new level from the current file pointer: 16
	 * bytes skipped, a skip count (0 counts as 1) of words skipped, then the entry count. The
	 * entry table starts right after that count. More than 255 nested levels raise an IOException.
	 */
	public void pushState(int id) throws IOException {
		if (stackSize < 0 || stackSize >= savedIndices.length)
			throw new IOException("Directory nesting too deep");
		savedEntryCounts[stackSize] = entryCount;
		savedTableOffsets[stackSize] = tableOffset;
		savedIndices[stackSize] = id;
		
		file.skipBytes(16);
		
		int skipCount = readInt();
		if (skipCount == 0)
			skipCount = 1;
		file.skipBytes(skipCount * 4);
		entryCount = readInt();
		tableOffset = (int) file.getFilePointer();
		stackSize++;
	}

	/**
	 * Must follow a matching pushState; it restores the parent level's entry count and table
	 * position.
	 */
	public void popState() throws IOException {
		stackSize--;
		entryCount = savedEntryCounts[stackSize];
		tableOffset = savedTableOffsets[stackSize];
	}
}

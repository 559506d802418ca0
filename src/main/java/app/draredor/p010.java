/*
 * Shows the dictionary entry for the static character field, read through a RandomAccessFile over
 * p000.xinhuaDictFile. onCreate reads the header, finds the entry, splits its text into headings,
 * loads the entry's 48x48 block of 16-bit pixel values, lays out the views and finally starts a
 * PixelScanner thread. findNearestCell picks a pixel whose 14-bit value lies just past
 * previous.row, and renderStrokes paints red on drawBitmap every pixel whose value falls in
 * (previous.row, current.row], then advances previous. playQueue copies the entry's audio indexes
 * into a queue that playOffset drains one clip per call; onDestroy joins the thread before
 * recycling the bitmaps.
 */
package app.draredor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltanix.libmad.PlaybackListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class p010 extends Activity implements MediaPlayer.OnCompletionListener {

	Bitmap previewBitmap, drawBitmap;
	ImageView previewView, drawView;
	Button bt_exit;
	private RandomAccessFile dataFile;

	/**
	 * Both are static: character must be set before onCreate passes it to lookupEntry, and
	 * entryIndex receives the found entry or 0.
	 */
	static String character;
	static int entryIndex = 0;

	private DictHeader header = new DictHeader(this);

	int maxLabels = 256;
	int labelCount;
	TextView[] labelViews = new TextView[maxLabels];
	int labelIndex = 0;
	private final String[] categoryLabels = new String[] { "字义", "形近字", "组词",
			"例句", "五笔", "字迷", "对联", "歇后语", "名言", "结构", "词性", "笔画数" };
	private GridView gridView;
	CategoryAdapter adapter;
	TextView detailView;
	/**
	 * readCategories fills these in text order; onCreate shows headings[0] on the label and
	 * headings[1] in the detail view.
	 */
	String[] headings = new String[13];

	/**
	 * pendingOffsets is the queue playOffset consumes from its head; offsetList keeps the entry's
	 * full audio index list from lookupEntry, and playQueue copies it so each replay starts full.
	 */
	private ArrayList<Integer> pendingOffsets = new ArrayList<Integer>();
	private ArrayList<Integer> offsetList = new ArrayList<Integer>();
	private Rect margins = new Rect();
	private Rect tmpRect = new Rect();
	private Rect bitmapRect = new Rect();

	// 48x48 cells, 2 bytes each
	byte[] glyphData = new byte[4608];
	Thread loader;

	/**
	 * previous marks the last painted value and current the target; both start at row -1 after
	 * resetState.
	 */
	private Cell previous;
	Cell current;

	/**
	 * Scales a point proportionally with integer truncation, e.g. (320,240) in 640x480 maps to
	 * (24,24) in 48x48.
	 */
	public static Point scalePoint(int currentWidth, int currentHeight,
			float x, float y, int targetWidth, int targetHeight) {

		Point p = new Point();

		p.x = (int) (targetWidth * x / currentWidth);
		p.y = (int) (targetHeight * y / currentHeight);

		return p;

	}

	/**
	 * The value splits into a group (bits 8 to 13) and a low byte. A candidate in a higher group
	 * is measured as 240 minus previous's low byte plus its own, so each group counts as 240
	 * steps; otherwise the plain difference is used. E.g. previous 0x01F0 and candidate 0x0205
	 * give 240-240+5 = 5. Zero, and anything not above previous, is rejected.
	 */
	private boolean isInRange(int row, int maxDistance) {
		if (row != 0) {

			if (row > previous.row) {

				if ((row & 0x3F00) > (previous.row & 0x3F00)) {

					int withinRowDistance = 240 - (previous.row & 0xFF)
							+ (row & 0xFF);

					if (withinRowDistance <= maxDistance) {
						return true;
					}

				} else {

					if (row - previous.row <= maxDistance) {
						return true;
					}

				}

			}
		}

		return false;
	}

	int running = 0;

	/**
	 * Row -1 lies below every masked pixel value, so the next paint starts from the lowest values;
	 * dirty is cleared with it.
	 */
	private void resetState() {
		previous = new Cell(this, -1, 0, 0);
		current = new Cell(this, -1, 0, 0);
		dirty = false;
	}

	final void clearBitmap() {

		drawBitmap.eraseColor(Color.TRANSPARENT);

		resetState();

	}

	// Little-endian 32-bit integer
	int readInt() throws IOException {
		// E.g. bytes 01 02 00 00 give 0x0201 = 513; readUnsignedByte throws EOFException at end of
		// file.
		return (dataFile.readUnsignedByte())
				| (dataFile.readUnsignedByte() << 8)
				| (dataFile.readUnsignedByte() << 16)
				| (dataFile.readUnsignedByte() << 24);
	}

	/**
	 * Reads ten consecutive ints from the current position; onCreate calls it right after opening,
	 * so it reads from the start of the file.
	 */
	void readHeader() throws IOException {
		header.word0 = readInt();
		header.word1 = readInt();
		header.word2 = readInt();
		header.word3 = readInt();
		header.word4 = readInt();
		header.entryCount = readInt();
		header.indexOffset = readInt();
		header.word7 = readInt();
		header.audioTableOffset = readInt();
		header.glyphOffset = readInt();
	}

	String readKey() throws IOException {
		dataFile.seek(header.keyOffset);
		readInt();
		byte[] data = new byte[2];
		dataFile.read(data, 0, data.length);
		return new String(data, 0, data.length, "GBK");
	}

	void lookupEntry(String character) throws IOException {

		byte[] data = character.getBytes("GB2312");

		// Position of the character in the GB2312 table, used as a search hint
		int index = (data[0] & 0xff) - 176;
		index *= 94;
		index += (data[1] & 0xff) - 161;

		// The guess opens a search window: for bytes 0xB1 0xA3, index = 1*94 + 2 = 96, so entries
		// 76 through 96 are checked, clamped to 0 and entryCount.
		int lower = index - 20;
		int upper = index + 1;

		if (lower < 0) {
			lower = 0;
		}

		if (upper > header.entryCount) {
			upper = header.entryCount;
		}

		for (index = lower; index < upper; index++) {

			dataFile.seek(header.indexOffset + index * 16);

			header.keyOffset = readInt();
			String key = readKey();

			if (character.equals(key)) {
				break;
			}

		}

		if (index >= upper) {

			entryIndex = 0;

			index = entryIndex;

		} else {

			entryIndex = index;

		}

		// Each 16-byte index record holds key, text and audio list offsets, then one more int; the
		// chosen record is reread in full.
		dataFile.seek(header.indexOffset + index * 16);

		header.keyOffset = readInt();
		header.textOffset = readInt();
		header.audioListOffset = readInt();
		header.entryWord3 = readInt();

		dataFile.seek(header.audioListOffset);

		offsetList.clear();

		// The audio list ends at -1 and is read for at most 255 entries.
		for (int i = 0; i < 255; i++) {
			int entry = readInt();
			if (entry == -1) {
				break;
			}
			offsetList.add(entry);
		}

	}

	void loadBlock(int index) throws IOException {
		// Blocks are 48*48*2 = 4608 bytes each, so block n starts n*4608 bytes past glyphOffset.
		dataFile.seek(header.glyphOffset + index * 48 * 48 * 2);
		dataFile.read(glyphData, 0, glyphData.length);
	}

	/**
	 * Centres a square on the view and maps it to 48x48: for w=300, h=200 x shifts by 50, so a
	 * touch at (150,100) becomes (100,100) in a 200 square, then (24,24).
	 */
	protected Point toBitmapPoint(int w, int h, float x, float y) {

		int size = Math.min(w, h);

		if (w > h) {
			x -= (w - h) / 2;
		} else {
			y -= (h - w) / 2;
		}

		return scalePoint(size, size, x, y, 48, 48);

	}

	protected Cell findNearestCell(Point pt, int cellSize, int maxDistance) {

		cellSize = Math.abs(cellSize);

		int xa = pt.x - cellSize;
		int xb = pt.x + cellSize;

		int ya = pt.y - cellSize;
		int yb = pt.y + cellSize;

		// Scans the (2*cellSize+1) square from bottom-right towards top-left, skipping row and
		// column 0 and anything from 48 on; the first pixel isInRange accepts wins, and null means
		// none qualified.
		for (int y = yb; y > ya - 1; y--) {

			for (int x = xb; x > xa - 1; x--) {

				if (x <= 0) {
					continue;
				}

				if (x >= 48) {
					continue;
				}

				if (y <= 0) {
					continue;
				}

				if (y >= 48) {
					continue;
				}

				// Pixel (x,y) is two bytes at x*2 + y*96, low byte first; only the low 14 bits are
				// compared.
				int arrayPos = x * 2 + y * 48 * 2;

				int a = glyphData[arrayPos] & 0xff;
				int b = (glyphData[arrayPos + 1] & 0xff) << 8;

				int row = (b | a) & 0x3FFF;

				if (isInRange(row, maxDistance)) {
					return new Cell(this, row, x, y);
				}

			}

		}

		return null;

	}

	protected void renderStrokes() {
		if (current != null) {
			for (int x = 0; x < 48; x++) {

				for (int y = 0; y < 48; y++) {

					int arrayPos = x * 2 + y * 48 * 2;

					int a = glyphData[arrayPos] & 0xff;
					int b = (glyphData[arrayPos + 1] & 0xff) << 8;

					int value = (b | a);
					int row = value & 0x3FFF;

					// Zero pixels are empty and never painted; the range (previous.row,
					// current.row] paints only values not drawn before.
					if (value != 0 && row <= current.row && row > previous.row) {
						drawBitmap.setPixel(x, y, Color.RED);
						dirty = true;
					}
				}

			}

			drawView.postInvalidate();

			previous = current;
		}

	}

	/**
	 * True when no nonzero pixel has a masked value above previous.row, meaning every value has
	 * been painted.
	 */
	protected boolean isEmpty() {

		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				int arrayPos = x * 2 + y * 48 * 2;
				int a = glyphData[arrayPos] & 0xff;
				int b = (glyphData[arrayPos + 1] & 0xff) << 8;
				int row = (b | a);

				if (row != 0 && (row & 0x3FFF) > previous.row) {
					return false;
				}
			}

		}

		return true;
	}

	/**
	 * dirty is set when renderStrokes paints a pixel and cleared by resetState; onCompletion sets
	 * playState to 2.
	 */
	boolean dirty = false;
	int playState = 0;
	int counter = 0;

	PlaybackListener playerListener = new DecodeCallback(this);

	void playOffset() throws IOException {

		if (pendingOffsets.size() == 0) {
			return;
		} else {

			RandomAccessFile raf = dataFile;
			int offset = header.audioTableOffset;

			// Each audio table entry is 8 bytes, a start and an end int; the head index is removed
			// even when its range is empty and nothing plays.
			raf.seek(pendingOffsets.get(0) * 8 + offset);

			pendingOffsets.remove(0);

			int start = readInt();
			int end = readInt();

			if (end > start) {
				AnimationArchive.player.open(start, end - start);
				AnimationArchive.player.setListener(playerListener);
				AnimationArchive.player.play();
			}

		}

	}

	synchronized void playQueue() {
		// The queue is rebuilt from offsetList on each call, and this method itself starts only
		// the first clip.
		pendingOffsets = new ArrayList<Integer>(offsetList);
		try {
			playOffset();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// Collects the text that follows each "}" marker up to the next "{"
	void readCategories() throws IOException {
		dataFile.seek(header.textOffset);
		// The block at textOffset is a length int followed by that many GBK bytes.
		byte[] data = new byte[readInt()];
		dataFile.read(data, 0, data.length);
		String str = new String(data, 0, data.length, "GBK");

		// State 0 waits for a closing brace, state 1 skips CR, LF and spaces and records where
		// text starts, state 2 waits for an opening brace. The slice ends at i-1, dropping the
		// character just before the brace, so text "abc;" followed by a brace yields "abc". Text
		// starting with '#' gives an empty heading.
		int i, state = 0, last = 0, outIndex = 0;
		char c;

		for (i = 0; i < str.length(); i++) {
			if (state == 0) {
				c = str.charAt(i);
				if (c == '}') {
					state = 1;
				}
			} else if (state == 1) {
				c = str.charAt(i);
				if (!(c == '\r' | c == '\n' | c == ' ')) {
					last = i;
					state = 2;
				}
			} else if (state == 2) {
				if (str.charAt(i) == '{') {
					if (str.charAt(last) == '#') {
						headings[outIndex] = new String("");
					} else {
						headings[outIndex] = (String) str.subSequence(last,
								i - 1);
					}
					outIndex++;
					state = 0;
				}
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {

		AnimationArchive.pendingCount = 0;

		playState = 2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.p010);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try {
			dataFile = new RandomAccessFile(p000.xinhuaDictFile.getPath(),"r");
			// The player is released and reopened on the dictionary file while dataFile serves the
			// index and text reads; if the file is missing the activity finishes and no later step
			// runs.
			AnimationArchive.player.release();
			AnimationArchive.player.openFile(p000.xinhuaDictFile.getAbsolutePath());
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			finish();	// 辞典文件打不开，不再往下读
			return;
		}

		// Each read step has its own try, so a failure is logged and the later steps still run on
		// whatever was read.
		try {
			readHeader();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			lookupEntry(character);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			readCategories();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			loadBlock(entryIndex);
		} catch (IOException e) {
			e.printStackTrace();
		}

		labelCount = 12;

		for (int i = 0; i < labelCount; i++) {

			labelViews[i] = new TextView(this);
			labelViews[i].setText(categoryLabels[i]);
			labelViews[i]
					.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			labelViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
					p000.screenHeight * 28 / 480);

		}

		gridView = (GridView) findViewById(R.id.gridView1);
		adapter = new CategoryAdapter(this, this);
		gridView.setAdapter(adapter);
		gridView.requestFocusFromTouch();
		gridView.setOnItemClickListener(
				new ItemSelectListener(this));

		margins.left = p000.screenWidth * 240 / 640;
		margins.right = p000.screenWidth * 48 / 640;
		margins.top = p000.screenHeight * 268 / 480;
		margins.bottom = p000.screenHeight * 96 / 480;

		((ViewGroup.MarginLayoutParams) gridView.getLayoutParams())
				.setMargins(margins.left, margins.top, margins.right,
						margins.bottom);

		TextView styleLabel = (TextView) findViewById(R.id.textView1);
		styleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				p000.screenHeight * 28 / 480);
		styleLabel.setText(headings[0]);
		styleLabel.setFocusable(true);
		styleLabel.setTextColor(getResources().getColorStateList(
				R.drawable.text));
		styleLabel.setOnClickListener(
				new RefreshClickListener2(this));

		margins.left = p000.screenWidth * 32 / 640;
		margins.right = p000.screenWidth * 408 / 640;
		margins.top = p000.screenHeight * 336 / 480;
		margins.bottom = p000.screenHeight * 96 / 480;

		((ViewGroup.MarginLayoutParams) styleLabel.getLayoutParams())
				.setMargins(margins.left, margins.top, margins.right,
						margins.bottom);

		detailView = (TextView) findViewById(R.id.textView2);
		detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				p000.screenHeight * 28 / 480);
		detailView.setText(headings[1]);

		margins.left = p000.screenWidth * 248 / 640;
		margins.right = p000.screenWidth * 56 / 640;
		margins.top = p000.screenHeight * 64 / 480;
		margins.bottom = p000.screenHeight * 224 / 480;

		((ViewGroup.MarginLayoutParams) detailView.getLayoutParams())
				.setMargins(margins.left, margins.top, margins.right,
						margins.bottom);

		detailView.setMovementMethod(ScrollingMovementMethod.getInstance());

		detailView.setFocusable(true);

		// The 48x48 bitmaps match the block size, so renderStrokes sets pixel (x,y) straight from
		// block cell (x,y).
		bitmapRect.left = 0;
		bitmapRect.right = 48;
		bitmapRect.top = 0;
		bitmapRect.bottom = 48;

		previewBitmap = Bitmap.createBitmap(bitmapRect.right,
				bitmapRect.bottom, Bitmap.Config.ARGB_8888);

		previewView = (ImageView) findViewById(R.id.imageView2);

		margins.left = p000.screenWidth * 16 / 640;
		margins.right = p000.screenWidth * 400 / 640;
		margins.top = p000.screenHeight * 80 / 480;
		margins.bottom = p000.screenHeight * 176 / 480;

		((ViewGroup.MarginLayoutParams) previewView.getLayoutParams())
				.setMargins(margins.left, margins.top, margins.right,
						margins.bottom);

		previewView.setImageBitmap(previewBitmap);

		previewView.setFocusable(false);

		resetState();

		drawBitmap = Bitmap.createBitmap(bitmapRect.right, bitmapRect.bottom,
				Bitmap.Config.ARGB_8888);

		drawView = (ImageView) findViewById(R.id.imageView1);

		// Same margins as previewView, so drawView lies exactly over the preview image.
		margins.left = p000.screenWidth * 16 / 640;
		margins.right = p000.screenWidth * 400 / 640;
		margins.top = p000.screenHeight * 80 / 480;
		margins.bottom = p000.screenHeight * 176 / 480;

		((ViewGroup.MarginLayoutParams) drawView.getLayoutParams())
				.setMargins(margins.left, margins.top, margins.right,
						margins.bottom);

		drawView.setImageBitmap(drawBitmap);

		drawView.setFocusable(false);

		ImageView trap = (ImageView) findViewById(R.id.imageView0);

		trap.setOnTouchListener(new CanvasTouchListener(this));

		bt_exit = (Button) findViewById(R.id.imageButton_exit);

		margins.left = p000.screenWidth * 576 / 640;
		margins.right = p000.screenWidth * -2 / 640;
		margins.top = p000.screenHeight * -4 / 480;
		margins.bottom = p000.screenHeight * 420 / 480;

		((ViewGroup.MarginLayoutParams) bt_exit.getLayoutParams())
				.setMargins(margins.left, margins.top, margins.right,
						margins.bottom);

		bt_exit.setOnTouchListener(
				new ExitTouchListener3(this));

		running = 1;

		loader = new Thread(new PixelScanner(this));
		loader.start();

	}

	@Override
	protected void onDestroy() {

		// running is cleared before the join; an interrupted join is ignored and cleanup
		// continues.
		running = 0;
		if (loader != null) {
			try {
				loader.join();	// 扫描线程画完这一遍后才回收位图
			} catch (InterruptedException e) {
			}
		}

		if (previewBitmap != null) {
			if (!previewBitmap.isRecycled()) {
				previewBitmap.recycle();
				previewBitmap = null;
			}
		}

		if (drawBitmap != null) {
			if (!drawBitmap.isRecycled()) {
				drawBitmap.recycle();
				drawBitmap = null;
			}
		}

		try {
			if (dataFile != null)
				dataFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ImageView iv = (ImageView) findViewById(R.id.imageView1);
		iv.setBackgroundDrawable(null);

		// WordDialog.clickable is set back to true as this screen closes.
		WordDialog.clickable = true;

		Log.d("mb", "p010退出");

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back releases the player, detaches this activity's listener and reopens
			// p000.selectedFile before finishing.
			AnimationArchive.player.release();
			AnimationArchive.player.setListener(null);
			AnimationArchive.player
					.openFile(p000.selectedFile.getAbsolutePath());

			finish();

			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}

		return super.onKeyDown(keyCode, event);
	}
}

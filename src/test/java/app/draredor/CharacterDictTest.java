package app.draredor;

import static app.draredor.TestBook.cat;
import static app.draredor.TestBook.clip;
import static app.draredor.TestBook.i32;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * C1: the character dictionary p010 on a small 新华辞典 file, started as p009 and the word dialog
 * start it. The display is the 640x480 design that p000 measures into screenWidth/screenHeight.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h480dp-mdpi")
public class CharacterDictTest {
	static final String CHARS = "啊阿埃";
	/** Audio lists per entry: indices into the audio table (clip 0 = a.mp3, clip 1 = b.mp3 + c.mp3). */
	static final int[][] LISTS = {{}, {1, 0}, {}};

	/** The stroke of entry e: order 1..40 along row 20 + 4e from x 4 to 43. */
	static int row(int e) {
		return 20 + 4 * e;
	}

	/**
	 * A 新华辞典 (shared/FORMATS.md) holding the first GB2312 characters CHARS, so that entry e is at
	 * its search hint e; section i of character c reads c + i.
	 */
	static File writeDict(File f) throws IOException {
		int n = CHARS.length(), table = 40 + 16 * n, glyphs = table + 16, base = glyphs + 4608 * n;
		byte[][] clips = {clip("a"), cat(clip("b"), clip("c"))};
		ByteArrayOutputStream tail = new ByteArrayOutputStream();
		byte[] audio = {}, index = {}, glyph = new byte[4608 * n];
		for (byte[] c : clips) {
			audio = cat(audio, i32(base + tail.size(), base + tail.size() + c.length));
			tail.writeBytes(c);
		}
		Charset gbk = Charset.forName("GBK");
		for (int e = 0; e < n; e++) {
			String c = CHARS.substring(e, e + 1), text = "";
			for (int i = 0; i < 13; i++) text += "{" + i + "}\n" + c + i + "\n";
			byte[] t = (text + "{").getBytes(gbk);
			int key = base + tail.size();
			tail.writeBytes(cat(i32(0), c.getBytes(gbk), i32(t.length), t));
			int list = base + tail.size();
			for (int k : LISTS[e]) tail.writeBytes(i32(k));
			tail.writeBytes(i32(-1));
			index = cat(index, i32(key, key + 6, list, 0));
			for (int x = 4; x < 44; x++) glyph[4608 * e + row(e) * 96 + x * 2] = (byte) (x - 3);
		}
		return TestBook.write(f, cat(i32(0, 0, 0, 0, 0, n, 40, 0, table, glyphs), index, audio, glyph, tail.toByteArray()));
	}

	final List<Integer> played = new ArrayList<>();
	ActivityController<p010> controller;

	@Before
	public void setUp() throws IOException {
		File root = Environment.getExternalStorageDirectory();
		p000.screenWidth = 640;
		p000.screenHeight = 480;
		p000.xinhuaDictFile = writeDict(new File(root, "教学软件/辞典大全/新华辞典/新华辞典"));
		p000.selectedFile = TestBook.write(new File(root, "教学软件/同步学习/点读教材/书.adr"),
				new TestBook(clip("a"), clip("b"), clip("c")).build("201207", 0, 0, 0));
		AnimationArchive.instance.soundPlayer = null;
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	/** Opens p010 as p009 and the word dialog do; records the end of each clip the player plays. */
	p010 open(String character) {
		p010.character = character;
		controller = Robolectric.buildActivity(p010.class,
				new Intent(RuntimeEnvironment.getApplication(), p010.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		p010 a = controller.get();
		com.teltanix.libmad.PlaybackListener real = a.playerListener;
		a.playerListener = pos -> {
			synchronized (played) { played.add(pos); }
			real.onFinished(pos);
		};
		controller.setup();
		return a;
	}

	static void await(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	static String text(p010 a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsSectionsAnimatesAndPlaysTheCharacter() {
		p010 a = open("阿");
		assertEquals("阿0", text(a, R.id.textView1));
		assertEquals("阿1", text(a, R.id.textView2));
		int y = row(1);
		await(() -> a.previewBitmap.getPixel(4, y) != 0);
		assertEquals(0, a.previewBitmap.getPixel(43, y));
		await(() -> a.previewBitmap.getPixel(43, y) != 0);
		// the clips of entry 1 in its order: clip 1 (22 frames), then clip 0 (11 frames)
		await(() -> played.size() == 2);
		int n = played.get(1);
		assertTrue(n > 0);
		assertEquals(Arrays.asList(2 * n, n), played);
		a.findViewById(R.id.textView1).performClick();
		await(() -> played.size() == 4);
		assertEquals(Arrays.asList(2 * n, n, 2 * n, n), played);

		GridView grid = a.findViewById(R.id.gridView1);
		assertEquals(12, grid.getAdapter().getCount());
		grid.performItemClick(a.labelViews[4], 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("阿5", text(a, R.id.textView2));
		assertEquals(Color.BLUE, ((ColorDrawable) a.labelViews[4].getBackground()).getColor());
		assertEquals(0, ((ColorDrawable) a.labelViews[0].getBackground()).getColor());

		View exit = a.findViewById(R.id.imageButton_exit);
		exit.dispatchTouchEvent(LauncherTest.touch(MotionEvent.ACTION_DOWN));
		exit.dispatchTouchEvent(LauncherTest.touch(MotionEvent.ACTION_UP));
		assertTrue(a.isFinishing());
	}

	@Test
	public void looksUpAPresentCharacterAndFallsBackToEntryZero() {
		p010 b = open("埃");
		assertEquals(2, p010.entryIndex);
		assertEquals("埃0", text(b, R.id.textView1));
		await(() -> b.previewBitmap.getPixel(4, row(2)) != 0);
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
		controller.destroy();

		p010 a = open("中");
		assertEquals(0, p010.entryIndex);
		assertEquals("啊0", text(a, R.id.textView1));
	}

	@Test
	public void aDictionaryPathThatCannotBeOpenedClosesTheScreen() {
		// The path exists, as the callers check, but is the folder (the data copied a level too deep).
		p000.xinhuaDictFile = p000.xinhuaDictFile.getParentFile();
		assertTrue(open("阿").isFinishing());
	}

	/** Drags a finger on imageView0 along the stroke of entry 0 from cell x0 to cell x1, 4 cells a step. */
	static void drag(p010 a, int x0, int x1) {
		View v = a.findViewById(R.id.imageView0);
		float cell = a.drawView.getWidth() / 48f;
		for (int x = x0, step = x1 > x0 ? 4 : -4; x != x1 + step; x += step) {
			int action = x == x0 ? MotionEvent.ACTION_DOWN : x == x1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, a.drawView.getLeft() + (x + 0.5f) * cell,
					a.drawView.getTop() + (row(0) + 0.5f) * cell, 0));
		}
	}

	@Test
	public void tracingInStrokeOrderPaintsTheGlyphAndEndsWithYes() {
		p010 a = open("啊");
		drag(a, 40, 12);
		for (int x = 0; x < 48; x++) assertEquals(0, a.drawBitmap.getPixel(x, row(0)));
		assertNull(AnimationArchive.instance.soundPlayer);

		drag(a, 4, 40);
		for (int x = 4; x < 44; x++) assertEquals(Color.RED, a.drawBitmap.getPixel(x, row(0)));
		assertEquals(R.raw.yes0, shadowOf(AnimationArchive.instance.soundPlayer).getSourceResId());
		assertTrue(AnimationArchive.instance.soundPlayer.isPlaying());
	}
}

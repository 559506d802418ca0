/*
 * Builds test books with TestBook and opens them through Books, then drives directory activity
 * p002, reader p001 and WordDialog in a landscape 1280x720 configuration. Sound and animation work
 * is seen through AnimationArchive's static fields. Tests set pendingCount before an action and
 * wait for it to reach zero, and read pendingIds, frameIds and texts for what was queued. The at()
 * helper turns page coordinates into screen points through the reader's density and matrix, so
 * taps and flings land on hotspots. tearDown closes every book a test opened.
 */
package app.draredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** D1, R1, R2, R3: the directory, the reader, its menu boxes and the word dialog on test books. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ReaderTest {
	@Before
	public void setUp() {
		Books.mediaInfo();
		p000.ready = true;
	}

	@After
	public void tearDown() {
		Books.closeAll();
	}

	static p002 directory() throws Exception {
		TestBook b = new TestBook(Books.clips());
		b.page();
		// The book's top level holds the folder and the anim item, so the directory lists two
		// rows, and the folder opens to one.
		int lesson = b.item("课文", new int[] {0}, b.sprites(TestBook.cat(TestBook.i32(0x44, 0), b.T("第一课"))));
		int unit = b.folder("单元一", lesson);
		int anim = b.item("动画", new int[] {1, 2}, b.sprites(
				TestBook.cat(TestBook.i32(0x41, 1, 1), TestBook.i32(1, 0), TestBook.i32(1, 0), b.T("mono frame"))));
		TestBook.write(new File(Books.shelf(), "dir.adr"), b.build("201107", 0, 0, 1, unit, anim));
		return (p002) Books.open(Books.shelfList(), 0);
	}

	static void tap(ListView list, int row) {
		// The tap is followed by idle, so the directory's posted reaction runs before the next
		// assertion.
		list.performItemClick(null, row, row);
		Books.idle();
	}

	@Test
	public void directoryPlaysTitlesOpensFoldersAndItemsAndGoesBack() throws Exception {
		p002 dir = directory();
		ListView list = dir.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("单元一", Books.row(list, 0));

		// pendingCount is set by hand so the await tracks the title sound to its end; a first tap
		// on a row only plays its title.
		AnimationArchive.pendingCount = 1;
		tap(list, 1);
		assertTrue("title sounds play to their end", Books.await(() -> AnimationArchive.pendingCount == 0));
		// A second tap on the same row opens it, and since anim is an item, p003 starts with it
		// loaded.
		tap(list, 1);
		Activity item = Books.startNext(dir);
		assertTrue(item instanceof p003);
		assertEquals("动画", AnimationArchive.instance.name);

		// The same two taps on the folder row replace the list with the folder's contents.
		tap(list, 0);
		tap(list, 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("课文", Books.row(list, 0));
		// Back inside a folder returns to the top level and reselects the folder's row, position
		// 0.
		dir.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Books.idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(0, dir.selectedPosition);

		// Back at the top level finishes the directory and starts p000.
		dir.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dir.isFinishing());
		assertEquals(p000.class.getName(), shadowOf(dir).getNextStartedActivity().getComponent().getClassName());
	}

	static p001 reader(int pages) throws Exception {
		TestBook.write(new File(Books.shelf(), "r.adr"), Books.reader(pages, 0));
		return (p001) Books.open(Books.shelfList(), 0);
	}

	static MotionEvent at(p001 r, int action, float px, float py) {
		// Page coordinates are scaled by density and then mapped through the reader's current
		// matrix, so the event lands where that page point is drawn at the present zoom and
		// scroll; with density 1 and an identity matrix, (300, 200) stays (300, 200).
		float[] p = {px * r.density, py * r.density};
		r.matrix.mapPoints(p);
		return MotionEvent.obtain(0, 0, action, p[0], p[1], 0);
	}

	/** Opens the side menu and taps box i (0-7). */
	static void box(p001 r, int i) throws Exception {
		r.findViewById(R.id.imageButton1).performClick();
		assertTrue(Books.await(() -> r.mode == 2));
		// Box ids are taken as consecutive from imageButton5, so box i is imageButton5 + i, and
		// its toggle must end checked.
		r.findViewById(R.id.imageButton5 + i).performClick();
		assertTrue(((ToggleButton) r.findViewById(R.id.imageButton5 + i)).isChecked());
	}

	static int lastRawSound() {
		// The raw resource the sound player was last created from.
		return shadowOf(AnimationArchive.instance.soundPlayer).getSourceResId();
	}

	@Test
	public void readerTurnsPagesZoomsAndSavesThePageOnExit() throws Exception {
		p001 reader = reader(2);
		EditText page = reader.findViewById(R.id.editText1);
		// The two-page book starts at 1/3.
		assertEquals("1/3", page.getText().toString());
		reader.findViewById(R.id.imageButton4).performClick();
		// One press of the forward button goes from 1/3 to 3/3 and plays the page sound.
		assertTrue(Books.await(() -> page.getText().toString().equals("3/3")));
		assertEquals(R.raw.page, lastRawSound());
		reader.findViewById(R.id.imageButton4).performClick();
		Books.idle();
		assertEquals("no turn past the last page", 1, AnimationArchive.readCount);

		// Drag the page right until its left edge shows, then swipe right: back one spread.
		reader.onScroll(null, null, -300, 0);
		reader.onTouch(reader.findViewById(R.id.imageView1), at(reader, MotionEvent.ACTION_DOWN, 100, 400));
		reader.onFling(at(reader, MotionEvent.ACTION_DOWN, 100, 400), at(reader, MotionEvent.ACTION_UP, 1100, 400), 1000, 0);
		assertTrue(Books.await(() -> page.getText().toString().equals("1/3")));
		reader.findViewById(R.id.imageButton3).performClick();
		Books.idle();
		assertEquals("no turn before the first page", 0, AnimationArchive.readCount);

		page.setText("3");
		page.onEditorAction(EditorInfo.IME_ACTION_DONE);        // Done comes with no key event: no turn
		assertEquals(0, AnimationArchive.readCount);
		// GO, unlike DONE, turns to the typed spread.
		page.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertTrue(Books.await(() -> page.getText().toString().equals("3/3")));

		float fit = reader.scale;
		reader.onOptionsItemSelected(new RoboMenuItem(0));
		// Zoom in multiplies the scale by 1.2, capped at maxScale, so a fit of 0.5 becomes 0.6;
		// two zoom outs can't go below the fit.
		assertEquals(Math.min(fit * 1.2f, reader.maxScale), reader.scale, 0.001f);
		reader.onOptionsItemSelected(new RoboMenuItem(1));
		reader.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals("no zoom out past the fit", fit, reader.scale, 0.001f);

		// The exit reacts to ACTION_UP alone.
		reader.findViewById(R.id.imageButton_exit).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(reader.isFinishing());
		// Closing every book and reopening r.adr must show the spread saved on exit.
		Books.closeAll();
		assertEquals("the saved spread is shown again", "3/3",
				((EditText) reader(2).findViewById(R.id.editText1)).getText().toString());
	}

	@Test
	public void backwardCurlKeepsItsOuterEdgeAlongTheFoldPastTheMiddle() throws Exception {
		p001 r = reader(2);
		EditText page = r.findViewById(R.id.editText1);
		r.findViewById(R.id.imageButton4).performClick();
		assertTrue(Books.await(() -> page.getText().toString().equals("3/3")));
		r.findViewById(R.id.imageButton3).performClick();      // back: the bottom-left corner turns
		PageWidget w = p001.pageView;
		int[] pinned = {0};
		assertTrue(Books.await(() -> {
			// The middle is cut to a whole pixel so the == test below matches the x the fold pins
			// to.
			float middle = (int) ((w.pageBounds.left + w.pageBounds.right) / 2);
			if (w.nextPage != null && w.startPoint.x == middle && w.controlPoint.x < middle) {
				// Pinned at the middle, startPoint and cornerPoint still lie the same part of the
				// corner's distance beyond controlPoint and pivotPoint (the corner is at pivotPoint.x,
				// controlPoint.y), so the outer edge runs along the fold, as for the right corner.
				pinned[0]++;
				float alongX = (w.startPoint.x - w.controlPoint.x) / (w.controlPoint.x - w.pivotPoint.x);
				float alongY = (w.cornerPoint.y - w.pivotPoint.y) / (w.pivotPoint.y - w.controlPoint.y);
				// The two ratios must agree within 1%. With controlPoint.x 400, pivotPoint.x 300
				// and startPoint.x 450, alongX is 0.5, so cornerPoint.y must lie half of pivot.y
				// minus control.y beyond pivot.y.
				assertEquals(alongX, alongY, alongX * 0.01);
			}
			return page.getText().toString().equals("1/3");
		}));
		// At least one frame must have hit the pinned case, or the check inside never ran.
		assertTrue(pinned[0] > 0);
	}

	/** Taps the page at page coordinates, as a single tap reaches the reader. */
	static void tapPage(p001 r, float px, float py) {
		r.onSingleTapUp(at(r, MotionEvent.ACTION_UP, px, py));
	}

	static boolean soundsDone() throws InterruptedException {
		return Books.await(() -> AnimationArchive.pendingCount == 0);
	}

	@Test
	public void listenBoxPlaysTheTappedHotspotAlternatingRoles() throws Exception {
		p001 r = reader(1);
		box(r, 0);
		// Waits until the box has taken effect on the reader's mode and state.
		assertTrue(Books.await(() -> r.mode == 0 && r.state == 0));
		assertEquals(R.raw.knock, lastRawSound());
		// The first tap on a hotspot queues sound id 0.
		AnimationArchive.pendingCount = 1;
		tapPage(r, 300, 200);                                   // rectangle hotspot 0
		assertEquals(java.util.Arrays.asList(0), AnimationArchive.instance.pendingIds);
		assertTrue(soundsDone());
		tapPage(r, 300, 200);                                   // the same hotspot: the other role
		assertEquals(java.util.Arrays.asList(1), AnimationArchive.instance.pendingIds);
		tapPage(r, 850, 200);                                   // polygon hotspot 1
		assertEquals(java.util.Arrays.asList(1, 2), AnimationArchive.instance.pendingIds);
		tapPage(r, 850, 500);                                   // no hotspot
		// A tap outside every hotspot queues nothing.
		assertEquals(java.util.Arrays.asList(1, 2), AnimationArchive.instance.pendingIds);

		box(r, 5);                                              // replay the last sounds
		AnimationArchive.pendingCount = 1;
		assertTrue(soundsDone());
		// Replay plays the sounds with no animation frames.
		assertTrue(AnimationArchive.instance.frameIds.isEmpty());
	}

	@Test
	public void wordBoxShowsTheDialogThatLooksWordsUp() throws Exception {
		p001 r = reader(1);
		box(r, 1);
		assertTrue(Books.await(() -> r.mode == 0 && r.state == 1));
		tapPage(r, 300, 200);
		// In word mode a page tap opens a WordDialog.
		WordDialog dialog = (WordDialog) ShadowDialog.getLatestDialog();
		Books.idle();
		assertEquals("apple\n苹果\n", dialog.contentView.getText().toString());
		MyTextView content = dialog.contentView;
		// Two pixels below the top of the second line, used later to touch its first character.
		int lineTwo = content.getLayout().getLineTop(1) + 2;
		// A touch 2 pixels into the first line's text selects the word there.
		content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, content.getTotalPaddingLeft() + 2, 2, 0));
		assertEquals("apple", dialog.wordView.getText().toString());

		// English word, no English dictionary: the package prompt, and the button stays usable.
		app.database.DictionaryDatabase.dbPrefix = null;
		dialog.findViewById(R.id.imageButton2).performClick();
		assertEquals("未发现数据包，是否下载？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// clickable stays true after the prompt, so the button can be pressed again.
		assertTrue(WordDialog.clickable);

		// A Chinese character with the 新华 dictionary present opens the character screen.
		p000.xinhuaDictFile = TestBook.write(new File(Books.ext(), "新华辞典"), new byte[1]);
		// On the second line the touch selects a single character, which p010 receives through its
		// static character field.
		content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, content.getTotalPaddingLeft() + 2, lineTwo, 0));
		assertEquals("苹", dialog.wordView.getText().toString());
		dialog.findViewById(R.id.imageButton2).performClick();
		assertEquals(p010.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		assertEquals("苹", p010.character);
		// Set back so the replay button below responds.
		WordDialog.clickable = true;

		AnimationArchive.pendingCount = 1;
		dialog.findViewById(R.id.imageButton1).performClick();  // replay
		assertTrue(soundsDone());
		dialog.findViewById(R.id.imageButton_exit).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Books.idle();
		// Exit closes the dialog and returns the reader's tapState to 0.
		assertTrue(!dialog.isShowing() && r.tapState == 0);
	}

	@Test
	public void readAllExplainAndExerciseBoxes() throws Exception {
		p001 r = reader(1);
		// The background is cleared so the check below sees the drawable that read-all sets.
		r.cursor.setBackground(null);
		box(r, 2);                                              // read all: hotspots 2 then 0, with the cursor
		assertEquals(java.util.Arrays.asList(2, 0), AnimationArchive.instance.texts);
		// Read-all ends with state back at 0 and the cursor hidden.
		assertTrue(Books.await(() -> r.state == 0 && r.cursor.getVisibility() != android.view.View.VISIBLE));
		assertEquals(R.drawable.k100_001, shadowOf(r.cursor.getBackground()).getCreatedFromResId());
		assertEquals(java.util.Arrays.asList(0), AnimationArchive.instance.pendingIds);

		box(r, 3);                                              // explanation: sound 2
		// Explanation sound 2 sits in frameIds while it plays, and the list empties once done.
		assertEquals(java.util.Arrays.asList(2), AnimationArchive.instance.frameIds);
		assertTrue(Books.await(() -> r.state == 0 && AnimationArchive.instance.frameIds.isEmpty()));

		// Reset so earlier misses do not carry into this exercise.
		AnimationArchive.instance.wrongCount = 0;
		box(r, 4);                                              // exercise: tap area 0
		assertTrue(Books.await(() -> r.state == 4 && r.mode == 0));
		// Point (850, 200) is polygon hotspot 1, a wrong answer, and (300, 200) is area 0, the
		// right one, after which the exercise ends.
		tapPage(r, 850, 200);
		assertEquals(R.raw.no0, lastRawSound());
		tapPage(r, 300, 200);
		assertEquals(R.raw.yes1, lastRawSound());
		assertTrue("the last question ends the exercise", Books.await(() -> r.state == 0));
	}

	@Test
	public void repeatAfterMePlaysRecordsAndPlaysTheRecordingBack() throws Exception {
		p001 r = reader(1);
		box(r, 0);
		assertTrue(Books.await(() -> r.mode == 0));
		tapPage(r, 300, 200);
		// Cleared so the await below sees the recorder this box creates.
		AnimationArchive.instance.voiceRecorder = null;
		box(r, 6);
		assertTrue(Books.await(() -> AnimationArchive.instance.voiceRecorder != null));  // prompt played, recording
		assertEquals(R.raw.s004_000, lastRawSound());
		// Both times are set once recording begins, startTime no earlier than lastTime.
		assertTrue(r.lastTime > 0 && r.startTime >= r.lastTime);
		// The host's part: the microphone's recorder reports its maximum duration reached.
		AnimationArchive.instance.voiceRecorder.onInfo(null, android.media.MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		assertTrue(Books.await(() -> r.mode == 2));            // recording played back, sequence over
	}

	@Test
	public void contentsBoxOpensTheDirectoryWhenTheBookHasOne() throws Exception {
		TestBook b = new TestBook(Books.clips());
		b.page();
		// This book carries an item as its contents, so box 7 leaves the reader for p002.
		TestBook.write(new File(Books.shelf(), "c.adr"), b.build("201107", 0, 1, 0,
				b.item("课文", new int[] {0}, b.sprites(TestBook.cat(TestBook.i32(0x44, 0), b.T("第一课"))))));
		p001 r = (p001) Books.open(Books.shelfList(), 0);
		box(r, 7);
		assertTrue(r.isFinishing());
		assertTrue(Books.startNext(r) instanceof p002);

		// reader(1)'s book has no contents, so box 7 keeps the reader open.
		r = reader(1);
		box(r, 7);
		assertTrue(!r.isFinishing());
	}
}

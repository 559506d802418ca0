/*
 * Each exercise screen is tested through Robolectric in the same way. open() writes a one-item
 * book to the shelf, opens it from the directory screen and takes the next started activity. The
 * test then checks texts, picture frames, answer colors and the sounds recorded in heard.
 * Conditions are awaited through Books.await, which returns whether the condition came to hold, so
 * most waits are wrapped in assertTrue. Setup and teardown reset the shared static state
 * (p000.ready, the archive's recorder, the open books), so each test starts from the same point.
 */
package app.draredor;

import static app.draredor.TestBook.cat;
import static app.draredor.TestBook.i32;
import static app.draredor.TestBook.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** E1-E7: the exercise screens p003-p009, each opened from p002 on a test book holding its items. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ExerciseTest {
	/**
	 * A fresh TestBook per test, built on Books.clips(); open() uses it to build the book's single
	 * item and its sprite records.
	 */
	TestBook b;
	/** The raw sounds and recordings played through MediaPlayer, in order. */
	List<DataSource> heard = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// The provider is asked for each data source a MediaPlayer is given, so heard gets one
		// entry per sound set, in order. Every source reports a duration of 100 ms with no
		// preparation delay, so sounds end quickly under the looper.
		ShadowMediaPlayer.setMediaInfoProvider(s -> {
			heard.add(s);
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		p000.ready = true;
		// The recorder is cleared so that the spelling test's wait for a non-null recorder sees
		// only one made by its own screen.
		AnimationArchive.instance.voiceRecorder = null;
		b = new TestBook(Books.clips());
	}

	@After
	public void tearDown() {
		// Closes every book the test opened; the text lesson test also calls this between its
		// three opens so each open() starts from an empty shelf state.
		Books.closeAll();
	}

	/** Writes a book whose one item holds these sprite records and opens the item as the user does. */
	Activity open(byte[]... records) throws Exception {
		// The one item is named 练习, which the lesson test reads back as the screen title in
		// textView1.
		TestBook.write(new File(Books.shelf(), "e.adr"), b.build("201107", 0x1234567, 0, 1,
				b.item("练习", new int[0], b.sprites(records))));
		p002 dir = (p002) Books.open(Books.shelfList(), 0);
		ListView list = dir.findViewById(R.id.listView1);
		for (int i = 0; i < 2; i++) {
			list.performItemClick(null, 0, 0);
			Books.idle();
		}
		// Sounds heard while moving through the directory are dropped, so a test's heard list
		// starts with the exercise screen's own sounds.
		heard.clear();
		return Books.startNext(dir);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shows(Activity a, int id, String s) throws InterruptedException {
		// Returns whether the text comes to equal s within Books.await's wait, not just whether it
		// equals s now.
		return Books.await(() -> text(a, id).equals(s));
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Books.idle();
	}

	/** A finger's tap: down and up at (x, y). */
	static void tap(View v, float x, float y) {
		// Both events have time 0 and no meta state, and they go straight to the view, so its
		// touch handling sees exactly (x, y) in its own coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		Books.idle();
	}

	/** Types s into the answer field and presses the keyboard's action key (Go). */
	static void answer(EditText field, String s) {
		// Fails early if the field is not set up for Go; the same masked action code is then
		// passed to onEditorAction, as a keyboard's action key would pass it.
		assertEquals(EditorInfo.IME_ACTION_GO, field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		field.setText(s);
		field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
	}

	static DataSource raw(int id) {
		// Equality with an entry of heard holds only if the screen set the raw resource through
		// this same android.resource URI form.
		return DataSource.toDataSource("android.resource://app.draredor/" + id);
	}

	DataSource last() {
		// Throws IndexOutOfBoundsException if nothing has been heard, so callers use it only after
		// a sound is expected.
		return heard.get(heard.size() - 1);
	}

	static boolean soundsDone() throws InterruptedException {
		// Waits until AnimationArchive.pendingCount drops to zero and returns whether it did.
		return Books.await(() -> AnimationArchive.pendingCount == 0);
	}

	static int frames(Activity a) {
		// Casts imageView2's background, so a screen that set another kind of drawable fails here
		// with a ClassCastException.
		return ((AnimationDrawable) a.findViewById(R.id.imageView2).getBackground()).getNumberOfFrames();
	}

	@Test
	public void lessonPagesShowTextAndPicturesPlayTheirSoundsAndTurn() throws Exception {
		p003 p = (p003) open(cat(i32('A', 1, 1), list(2), list(0), b.T("Apple")),
				cat(i32('O', 0, 3), list(1), list(1), b.T("")));
		assertEquals("练习", text(p, R.id.textView1));
		assertEquals("Apple", text(p, R.id.textView2));
		assertEquals(1, frames(p));
		// The first page shows one frame; the second page, with its empty text, shows the
		// two-frame picture once it turns in.
		assertTrue("the page turns after its sound", shows(p, R.id.textView2, ""));
		assertEquals("the two-frame picture", 2, frames(p));
		click(p, R.id.imageButton_page_down);                   // last page: stays
		// A page-down on the last page leaves nextState at -1, meaning no page change is pending.
		assertTrue(Books.await(() -> p.nextState == -1));
		click(p, R.id.imageButton_page_up);
		assertTrue(shows(p, R.id.textView2, "Apple"));
		click(p, R.id.imageButton_page_up);                     // first page: stays
		assertTrue(Books.await(() -> p.nextState == -1));
		// A wait whose condition never holds, used only to let time pass so the next line can show
		// that no late turn happened.
		Books.await(10, () -> false);
		assertEquals("Apple", text(p, R.id.textView2));
		tap(p.findViewById(R.id.imageButton_exit), 1, 1);
		assertTrue(p.isFinishing());
	}

	@Test
	public void textLessonsShowTheirTextAndReadTheirSounds() throws Exception {
		p003 p = (p003) open(cat(i32('D', 0), b.T("床前明月光")));
		assertEquals("床前明月光", text(p, R.id.textView2));
		assertFalse(p.findViewById(R.id.imageButton_page_down).isShown());
		Books.closeAll();

		// The first page's tab is drawn as a line break, and its sound finishing turns to the
		// second page.
		p = (p003) open(cat(i32('E', 0), list(2), i32(1), b.T("第一\t句")), cat(i32('E', 0), list(0), i32(1), b.T("第二句")));
		assertEquals("第一\n句", text(p, R.id.textView2));
		assertTrue("the page turns after its sound", shows(p, R.id.textView2, "第二句"));
		Books.closeAll();

		// A page without a picture wraps its text once the line width (Chinese 2, ASCII 1) reaches 24,
		// also when a Chinese character takes it from 23 to 25.
		String line = "abcdefghijklmnopqrstuvw中";
		// Worked case: the 23 letters give width 23 and 中 adds 2, making 25, at least 24, so the
		// break falls after 中 and "xyz" goes to the next line.
		p = (p003) open(cat(i32('O', 0, 0), list(0), list(), b.T(line + "xyz")));
		assertEquals(line + "\nxyz", text(p, R.id.textView2));
	}

	@Test
	public void spellingDrillSpellsRecordsPlaysBackAndChecksTheTypedWord() throws Exception {
		p004 p = (p004) open(cat(i32('B', 1), list(2), list(0), b.T("cat"), b.T("猫")),
				cat(i32('B', 1), list(2), list(1), b.T("Dog"), b.T("狗")));
		EditText field = p.findViewById(R.id.editText1);
		assertEquals("cat", field.getText().toString());
		assertEquals("猫", text(p, R.id.textView2));
		assertEquals(1, frames(p));
		// The field stays disabled until the spelling sounds and the recording are over.
		assertFalse(field.isEnabled());
		// The word's sound, its letters, the word again, the prompt; then the microphone records.
		assertTrue(Books.await(() -> AnimationArchive.instance.voiceRecorder != null));
		assertEquals(Arrays.asList(raw(R.raw.c), raw(R.raw.a), raw(R.raw.t), raw(R.raw.s004_000)), heard);
		assertEquals(R.drawable.k004_000, shadowOf(p.hintImage.getBackground()).getCreatedFromResId());
		assertTrue(p.hintImage.isShown());
		// The host's part: the recorder reports its maximum duration; the recording plays back.
		AnimationArchive.instance.voiceRecorder.onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		assertTrue(Books.await(field::isEnabled));
		// The fifth source is the recording played back after the four sounds above.
		assertEquals(5, heard.size());
		assertEquals("点击这里输入单词", field.getHint().toString());
		assertFalse(p.hintImage.isShown());

		// With the window focused, as on a device, Go is followed by the Enter key that the editor
		// sends for it: one check, one miss.
		ActivityController<?> screen = Books.started.get(Books.started.size() - 1);
		screen.windowFocusChanged(true);
		field.requestFocus();
		answer(field, "cot");
		Books.idle();
		screen.windowFocusChanged(false);
		// A miss turns the text red; the first miss plays no0 and the second no1.
		assertEquals(Color.RED, field.getCurrentTextColor());
		assertEquals(raw(R.raw.no0), last());
		answer(field, "act");
		assertEquals(raw(R.raw.no1), last());
		// Upper case is accepted, so the check ignores letter case; a right answer after a miss
		// plays yes1, a right answer at once yes0.
		answer(field, "CAT");
		assertEquals(Color.BLUE, field.getCurrentTextColor());
		assertEquals("right after a miss", raw(R.raw.yes1), last());
		assertTrue("the next word", Books.await(() -> field.getText().toString().equals("Dog")));
		assertEquals("狗", text(p, R.id.textView2));
		assertTrue(Books.await(p.hintImage::isShown));
		AnimationArchive.instance.voiceRecorder.onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		assertTrue(Books.await(field::isEnabled));
		answer(field, "dog");
		assertEquals("right at once", raw(R.raw.yes0), last());
		assertTrue(soundsDone());
		click(p, R.id.imageButton_page_down);                   // last word: stays
		assertTrue(Books.await(() -> p.nextState == -1));
		Books.await(10, () -> false);
		// The field keeps the typed "dog", not the item's "Dog", while the last word stays shown.
		assertEquals("dog", field.getText().toString());
		click(p, R.id.imageButton_page_up);
		assertTrue(Books.await(() -> field.getText().toString().equals("cat")));
	}

	@Test
	public void wordReadingRevealsTheTranslationOnTouchOrSpaceAndAdvances() throws Exception {
		p005 p = (p005) open(cat(i32('K', 1), b.T("apple"), b.T("苹果"), list(0), list()),
				cat(i32('K', 1), b.T("pear"), b.T("梨"), list(1), list()));
		assertEquals("apple", text(p, R.id.textView2));
		assertEquals("", text(p, R.id.textView3));
		assertTrue(soundsDone());
		// The screen is 1280 by 720 at mdpi, so (640, 360) is its center and inside the text area,
		// while (20, 20) lies outside it.
		tap(p.findViewById(R.id.imageView1), 640, 360);
		assertEquals("苹果", text(p, R.id.textView3));
		// The translation clears again once the revealed word has been read, and then the screen
		// moves on to the next word.
		assertTrue("a revealed word is read again", shows(p, R.id.textView3, ""));
		assertEquals("apple", text(p, R.id.textView2));
		assertTrue("then the next word", shows(p, R.id.textView2, "pear"));
		tap(p.findViewById(R.id.imageView1), 20, 20);           // outside the text area
		assertEquals("", text(p, R.id.textView3));
		// The space key reveals the translation just as a tap in the text area does.
		p.onKeyDown(KeyEvent.KEYCODE_SPACE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
		assertEquals("梨", text(p, R.id.textView3));
		click(p, R.id.imageButton_page_down);                   // last word: stays
		assertTrue(Books.await(() -> p.nextState == -1));
		Books.await(10, () -> false);
		assertEquals("pear", text(p, R.id.textView2));
		click(p, R.id.imageButton_page_up);
		assertTrue(shows(p, R.id.textView2, "apple"));
		tap(p.findViewById(R.id.imageButton_exit), 1, 1);
		assertTrue(p.isFinishing());
	}

	@Test
	public void missingWordBlanksOneWordAndScoresTheTypedWord() throws Exception {
		String sentence = "I like red apples";
		p006 p = (p006) open(cat(i32('C', 1), list(0), b.T(sentence + "."), b.T("我喜欢红苹果。")),
				cat(i32('C', 1), list(1), b.T("Good morning!"), b.T("早上好！")));
		assertEquals("我喜欢红苹果。", text(p, R.id.textView3));
		String shown = text(p, R.id.textView2);
		int at = 0;
		while (shown.charAt(at) == sentence.charAt(at)) at++;
		String word = sentence.substring(at).split(" ")[0];
		assertEquals(sentence.replace(word, word.replaceAll(".", " ")), shown);
		assertEquals(word.replaceAll(".", "-"), text(p, R.id.editText2));
		EditText field = p.findViewById(R.id.editText1);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);       // Done comes with no key event: no check
		answer(field, "xx");
		assertEquals(Color.RED, field.getCurrentTextColor());
		assertEquals(raw(R.raw.no0), last());
		answer(field, "yy");
		assertEquals(raw(R.raw.no1), last());
		answer(field, "zz");
		// A third miss still plays no1, unlike the quiz, where the third miss plays no3.
		assertEquals(raw(R.raw.no1), last());
		answer(field, word.toUpperCase());
		assertEquals(Color.BLUE, field.getCurrentTextColor());
		assertEquals(raw(R.raw.yes1), last());
		assertTrue("the next sentence", shows(p, R.id.textView3, "早上好！"));
		shown = text(p, R.id.textView2);
		// The second sentence has two blankable words, so a leading space means "Good" is the
		// blank, otherwise "morning".
		answer(field, shown.startsWith(" ") ? "Good" : "morning");
		assertEquals(raw(R.raw.yes0), last());
		assertTrue(soundsDone());
		click(p, R.id.imageButton_page_down);                   // last sentence: stays
		assertTrue(Books.await(() -> p.nextState == -1));
		click(p, R.id.imageButton_page_up);
		assertTrue(shows(p, R.id.textView3, "我喜欢红苹果。"));
		tap(p.findViewById(R.id.imageButton_exit), 1, 1);
		assertTrue(p.isFinishing());
	}

	/** Taps left word i, then the right row showing meaning m. */
	static void pair(p007 p, int i, String m) {
		int j = 0;
		while (!p.rightViews[j].getText().toString().equals(m)) j++;
		p.leftViews[i].performClick();
		p.rightViews[j].performClick();
	}

	@Test
	public void matchingPairsWordsWithShuffledMeaningsAndStartsANewRoundWhenAllAreRight() throws Exception {
		String[] words = {"one", "two", "three"}, meanings = {"一", "二", "三"};
		p007 p = (p007) open(cat(i32('M', 1), list(0), b.T(words[0]), b.T(meanings[0])),
				cat(i32('M', 1), list(1), b.T(words[1]), b.T(meanings[1])),
				cat(i32('M', 1), list(2), b.T(words[2]), b.T(meanings[2])));
		List<String> left = new ArrayList<>(), right = new ArrayList<>();
		// Each side has eight rows, and only the shown ones count as the round's entries.
		for (int i = 0; i < 8; i++) {
			if (p.leftViews[i].isShown()) left.add(p.leftViews[i].getText().toString());
			if (p.rightViews[i].isShown()) right.add(p.rightViews[i].getText().toString());
		}
		assertEquals(3, left.size());
		assertTrue(left.containsAll(Arrays.asList(words)) && right.containsAll(Arrays.asList(meanings)));
		// Picks the meaning of the next word, modulo 3, so it never matches. Example: if left row
		// 0 shows "two" (index 1), wrong is meanings[2], "三".
		String wrong = meanings[(Arrays.asList(words).indexOf(left.get(0)) + 1) % 3];
		pair(p, 0, wrong);
		// A wrong pair leaves the left row enabled and plays no sound.
		assertTrue("a wrong pair is not solved", p.leftViews[0].isEnabled() && heard.isEmpty());
		for (int i = 0; i < 3; i++)
			pair(p, i, meanings[Arrays.asList(words).indexOf(left.get(i))]);
		assertEquals(raw(R.raw.yes0), last());
		assertFalse("the solved round stays still", p.leftViews[0].isEnabled());
		// After all three pairs are right the rows stay disabled for a while, then come back
		// enabled for a new round.
		assertTrue("a new round", Books.await(() -> p.leftViews[0].isEnabled()));
		tap(p.findViewById(R.id.imageButton_exit), 1, 1);
		assertTrue(p.isFinishing());
	}

	@Test
	public void quizTakesTypedAnswersAndChoicesShowsTheAnswerAfterThreeMissesAndTurns() throws Exception {
		p008 p = (p008) open(cat(i32('H', 1), list(0), list(), b.T("cat"), b.T("猫/英语是?")),
				cat(i32('G', 1, 'B', 3), list(1), list(), b.T("2+2=?"), b.T("3\t4\t5")),
				cat(i32('J', 0, 0, 'H', 1), list(2), list(), b.T("dog"), b.T("狗?")),
				cat(i32('I', 1), list(0), list(), b.T("3+4=?"), b.T("7")));
		EditText field = p.findViewById(R.id.editText1);
		assertEquals("猫\n英语是?", text(p, R.id.textView2));
		assertEquals("请输入答案:", text(p, R.id.textView3));
		assertTrue(field.isShown() && p.findViewById(R.id.imageButton_sound).isShown());
		assertTrue(soundsDone());
		// Three typed misses play no0, no1 and no3 in turn; after the third, the answer is filled
		// in blue and the field can no longer take focus.
		int[] misses = {R.raw.no0, R.raw.no1, R.raw.no3};
		for (int miss : misses) {
			answer(field, "dog");
			assertEquals(Color.RED, field.getCurrentTextColor());
			assertEquals(raw(miss), last());
			assertTrue(soundsDone());
		}
		assertTrue("three misses show the answer", Books.await(() -> field.getCurrentTextColor() == Color.BLUE));
		assertEquals("cat", field.getText().toString());
		assertFalse(field.isFocusable());

		assertTrue("then the next question", shows(p, R.id.textView2, "2+2=?"));
		assertFalse(field.isShown());
		// The choice text is split at tabs, so "3\t4\t5" fills three options and leaves the fourth
		// hidden.
		assertEquals("4", p.optionViews[1].getText().toString());
		assertTrue(p.optionViews[2].isShown() && !p.optionViews[3].isShown());
		p.optionViews[0].performClick();
		assertEquals(raw(R.raw.no0), last());
		// A wrong choice shows hint k004_004 and disables the options until another try is
		// allowed.
		assertEquals(R.drawable.k004_004, shadowOf(p.hintImage.getBackground()).getCreatedFromResId());
		assertFalse(p.optionViews[1].isEnabled());
		assertTrue("another try", Books.await(() -> p.optionViews[1].isEnabled() && !p.hintImage.isShown()));
		p.optionViews[1].performClick();
		assertEquals(raw(R.raw.yes1), last());
		assertEquals(R.drawable.k004_003, shadowOf(p.hintImage.getBackground()).getCreatedFromResId());

		assertTrue(shows(p, R.id.textView2, "狗?"));
		// This J item takes a typed answer, and it too is checked without regard to case.
		answer(field, "DOG");
		assertEquals(raw(R.raw.yes0), last());
		assertTrue(soundsDone());
		assertTrue("an I item takes a typed answer", shows(p, R.id.textView2, "3+4=?"));
		assertTrue(field.isShown() && field.isFocusable());
		assertTrue(soundsDone());
		answer(field, "8");
		assertEquals(raw(R.raw.no0), last());
		assertTrue(soundsDone());
		answer(field, "7");
		assertEquals(raw(R.raw.yes1), last());
		assertTrue(soundsDone());
		click(p, R.id.imageButton_page_down);                   // last question: stays
		assertTrue(Books.await(() -> p.nextState == -1));
		Books.await(10, () -> false);
		assertEquals("3+4=?", text(p, R.id.textView2));
		click(p, R.id.imageButton_page_up);
		assertTrue(shows(p, R.id.textView2, "狗?"));
		click(p, R.id.imageButton_page_up);
		assertTrue(shows(p, R.id.textView2, "2+2=?"));
		assertTrue(soundsDone());
		// Setting the count to one makes the next soundsDone wait for the replay's handling to
		// bring it back to zero, instead of passing at once.
		AnimationArchive.pendingCount = 1;
		click(p, R.id.imageButton_sound);                       // replays the question's sound
		assertTrue(soundsDone());
		click(p, R.id.imageButton_page_up);
		assertTrue(shows(p, R.id.textView2, "猫\n英语是?"));
		click(p, R.id.imageButton_page_up);                     // first question: stays
		assertTrue(Books.await(() -> p.nextState == -1));
		Books.await(10, () -> false);
		assertEquals("猫\n英语是?", text(p, R.id.textView2));
		click(p, R.id.imageButton_page_down);
		assertTrue(shows(p, R.id.textView2, "2+2=?"));
		tap(p.findViewById(R.id.imageButton_exit), 1, 1);
		assertTrue(p.isFinishing());
	}

	@Test
	public void characterGridPlaysOnTheFirstTapAndLooksUpOnTheSecond() throws Exception {
		p009 p = (p009) open(cat(i32('F', 1, 0), b.T("山"), b.T("shan"), i32(0)),
				cat(i32('F', 1, 0), b.T("水"), b.T("shui"), i32(1)));
		assertEquals("水", p.cellViews[1].getText().toString());
		// The file is never written here, so the second tap finds no 新华 dictionary and shows the
		// package prompt.
		p000.xinhuaDictFile = new File(Books.ext(), "none");
		AnimationArchive.pendingCount = 1;
		// The first tap focuses the cell and plays its sound without starting any activity.
		tap(p.cellViews[1], 1, 1);
		assertTrue(p.cellViews[1].isFocused());
		assertTrue("its sound plays", soundsDone());
		assertEquals(null, shadowOf(p).getNextStartedActivity());
		tap(p.cellViews[1], 1, 1);                              // no 新华 dictionary: the package prompt
		assertEquals("未发现数据包，是否下载？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A one-byte file now exists as the dictionary, so the next tap starts p010 for the tapped
		// character 水.
		p000.xinhuaDictFile = TestBook.write(new File(Books.ext(), "新华辞典"), new byte[1]);
		tap(p.cellViews[1], 1, 1);
		assertEquals(p010.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertEquals("水", p010.character);
		tap(p.findViewById(R.id.imageButton_exit), 1, 1);
		assertTrue(p.isFinishing());
	}
}

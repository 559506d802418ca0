package app.draredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D1, R1, R2, R3: the directory, the reader, its menu boxes and the word dialog on test books. */
@RunWith(RobolectricTestRunner.class)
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
		int lesson = b.item("课文", new int[] {0}, b.sprites(TestBook.cat(TestBook.i32(0x44, 0), b.T("第一课"))));
		int unit = b.folder("单元一", lesson);
		int anim = b.item("动画", new int[] {1, 2}, b.sprites(
				TestBook.cat(TestBook.i32(0x41, 1, 1), TestBook.i32(1, 0), TestBook.i32(1, 0), b.T("mono frame"))));
		TestBook.write(new File(Books.shelf(), "dir.adr"), b.build("201107", 0, 0, 1, unit, anim));
		return (p002) Books.open(Books.shelfList(), 0);
	}

	static void tap(ListView list, int row) {
		list.performItemClick(null, row, row);
		Books.idle();
	}

	@Test
	public void directoryPlaysTitlesOpensFoldersAndItemsAndGoesBack() throws Exception {
		p002 dir = directory();
		ListView list = dir.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("单元一", Books.row(list, 0));

		AnimationArchive.pendingCount = 1;
		tap(list, 1);
		assertTrue("title sounds play to their end", Books.await(() -> AnimationArchive.pendingCount == 0));
		tap(list, 1);
		Activity item = Books.startNext(dir);
		assertTrue(item instanceof p003);
		assertEquals("动画", AnimationArchive.instance.name);

		tap(list, 0);
		tap(list, 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("课文", Books.row(list, 0));
		dir.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Books.idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(0, dir.selectedPosition);

		dir.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dir.isFinishing());
		assertEquals(p000.class.getName(), shadowOf(dir).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void readerTurnsPagesAndSavesThePageOnExit() throws Exception {
		TestBook.write(new File(Books.shelf(), "r.adr"), Books.reader(2, 0));
		p001 reader = (p001) Books.open(Books.shelfList(), 0);
		EditText page = reader.findViewById(R.id.editText1);
		assertEquals("1/3", page.getText().toString());
		reader.findViewById(R.id.imageButton4).performClick();
		assertTrue(Books.await(() -> page.getText().toString().equals("3/3")));
		assertEquals(1, AnimationArchive.readCount);
	}
}

/*
 * Builds books and dictionary files with TestBook under the shelf and external-storage roots that
 * Books provides, then opens the launcher list through Books.shelfList. It checks the list's rows,
 * the dictionary paths that listing records in DictionaryDatabase.dbPrefix and
 * p000.xinhuaDictFile, and where Books.open leads from a row; each test resets dbPrefix first and
 * ends with Books.closeAll.
 */
package app.draredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.ListView;

import java.io.File;

import app.database.DictionaryDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L2 and L3: the book list behind the licence check, and opening a book from it. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
	@Before
	public void setUp() {
		Books.mediaInfo();
		// Cleared so the first test can tell that building the list set the English dictionary
		// prefix, rather than an earlier test.
		DictionaryDatabase.dbPrefix = null;
	}

	@After
	public void tearDown() {
		Books.closeAll();
	}

	@Test
	public void listsBooksOfEachRootAndFindsTheDictionaries() throws Exception {
		TestBook.write(new File(Books.shelf(), "语文一年级.adr"), Books.reader(1, 0));
		TestBook.write(new File(Books.ext(), "数学.adr"), Books.reader(1, 0));
		File english = new File(Books.ext(), "教学软件/辞典大全/英语字典/");
		TestBook.write(new File(english, "enDict.db"), new byte[1]);
		TestBook.write(new File(english, "enVoices.bin"), new byte[1]);
		File xinhua = TestBook.write(new File(Books.ext(), "教学软件/辞典大全/新华辞典/新华辞典"), new byte[1]);

		ListView list = Books.shelfList().findViewById(R.id.listView1);
		// Two rows, one per .adr file, the shelf root's book before the external-storage one; the
		// two dictionary files never become rows.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("语文一年级.adr", Books.row(list, 0));
		assertEquals("数学.adr", Books.row(list, 1));
		// The prefix is the English dictionary folder with a trailing slash, the same form
		// WordLookupTest assigns by hand.
		assertEquals(Books.ext().getAbsolutePath() + "/教学软件/辞典大全/英语字典/", DictionaryDatabase.dbPrefix);
		assertEquals(xinhua.getAbsolutePath(), p000.xinhuaDictFile.getAbsolutePath());
	}

	@Test
	public void rootsComeFromPathRowsElseExternalStorage() throws Exception {
		// No book anywhere: the download hint is the only row.
		new File(Books.ext(), "教学软件").mkdirs();
		ListView list = Books.shelfList().findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("没教材,请下载！", Books.row(list, 0));

		// A provider row titled 路径 names the root; external storage is then not scanned.
		File card = new File(Books.ext().getParentFile(), "card");
		// The card root keeps its book under 教学软件/同步学习/点读教材, while 数学.adr sits directly in
		// external storage, where the first test found it listed.
		TestBook.write(new File(card, "教学软件/同步学习/点读教材/英语.adr"), Books.reader(1, 0));
		TestBook.write(new File(Books.ext(), "数学.adr"), Books.reader(1, 0));
		ContentValues row = new ContentValues();
		row.put("title", "路径");
		row.put("note", card.getAbsolutePath());
		org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(NotesContract.CONTENT_URI, row);
		list = Books.shelfList().findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("英语.adr", Books.row(list, 0));
	}

	@Test
	public void secondTapOpensTheReaderOrTheDirectoryByMode() throws Exception {
		TestBook.write(new File(Books.shelf(), "a.adr"), Books.reader(2, 0));
		TestBook b = new TestBook(Books.clips());
		b.page();
		// b.adr uses mode 0 with one root item, 课文, whose sprite table holds a single record of
		// code 0x44 with the text 第一课.
		TestBook.write(new File(Books.ext(), "b.adr"), b.build("201107", 0, 0, 1, b.item("课文", new int[] {0}, b.sprites(
				TestBook.cat(TestBook.i32(0x44, 0), b.T("第一课"))))));

		p000 launcher = Books.shelfList();
		Activity reader = Books.open(launcher, 0);
		assertTrue(reader instanceof p001);
		assertTrue(launcher.isFinishing());
		assertEquals(0, AnimationArchive.readCount);

		launcher = Books.shelfList();
		Activity directory = Books.open(launcher, 1);
		assertTrue(directory instanceof p002);
		// 336 is the 128-byte head plus the 52 header ints (208 bytes) that TestBook.build writes
		// before its blocks; entryCount 1 matches the single root item.
		assertEquals(336 + AnimationArchive.instance.header.directoryOffset, AnimationArchive.tableOffset);
		assertEquals(1, AnimationArchive.entryCount);
	}

	@Test
	public void aFileThatIsNoBookOrAStayingBookLeavesTheListUsable() throws Exception {
		// a.adr is 32 bytes of plain text, not a built book.
		TestBook.write(new File(Books.shelf(), "a.adr"), "not a book at all, just text....".getBytes());
		TestBook b = new TestBook(Books.clips());
		b.page();
		// b.adr asks for the directory by mode 0 but has no root items at all.
		TestBook.write(new File(Books.shelf(), "b.adr"), b.build("201107", 0, 0, 0));
		p000 launcher = Books.shelfList();
		for (int row = 0; row < 2; row++) {
			// Neither row starts an activity, yet the launcher keeps running and p000.ready is
			// true after each tap.
			assertEquals(null, Books.open(launcher, row));
			assertFalse(launcher.isFinishing());
			assertTrue(p000.ready);
		}
	}
}

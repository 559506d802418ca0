/*
 * Robolectric tests that write small .adr books with TestBook and check how they are read. read
 * makes the same archive calls that opening a book makes. It sums up mode, page count, bounds,
 * texts, frame ids and the point count in one string, so two variants can be compared by that
 * string alone. The second test builds one item per sprite code and checks which screen the
 * directory starts for each.
 */
package app.draredor;

import static app.draredor.TestBook.cat;
import static app.draredor.TestBook.i32;
import static app.draredor.TestBook.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The .adr rules the book jobs rest on: magic variants, the word key, the screen per sprite code. */
@RunWith(RobolectricTestRunner.class)
public class BookFormatTest {
	@After
	public void tearDown() {
		// Destroys the screens a test started through startNext, so none carry into the next test.
		Books.closeAll();
	}

	static TestBook book() throws Exception {
		TestBook b = new TestBook(Books.clips());
		b.page();
		return b;
	}

	/** Opens the file as p000.openSelected does and reads what the reader and directory read. */
	static String read(byte[] data) throws Exception {
		File f = TestBook.write(new File(Books.ext(), "t.adr"), data);
		// The archive reads through the static file field, so the test sets that field directly.
		AnimationArchive.file = new RandomAccessFile(f, "r");
		AnimationArchive a = AnimationArchive.instance;
		// A rejected magic ends the read with null, which is what the last assertion of the first
		// test expects.
		if (!a.verifyHeader()) return null;
		a.readHeaderFields();
		a.readBounds();
		// The directory table starts 336 bytes past the header's directory offset. Both statics
		// are set before readStringList, as opening does.
		AnimationArchive.tableOffset = 336 + a.header.directoryOffset;
		AnimationArchive.entryCount = a.header.directoryCount;
		a.readStringList();
		a.loadFrameBitmap(0);
		a.readShapes();
		a.loadTextsAndFrames(0);
		return a.header.mode + " " + a.header.tableInfo.count + " " + a.bounds + " " + a.texts + " " + a.frameIds + " " + a.pList.size();
	}

	@Test
	public void bothMagicVariantsAndAnyKeyReadTheSameBook() throws Exception {
		TestBook b = book();
		int item = b.item("课文", new int[] {0}, b.sprites(cat(i32(0x44, 0), b.T("第一课"))));
		String plain = read(b.build("201107", 0, 1, 0, item));
		// Expected result: mode 1, one spread, the bounds rectangle, two texts, frame ids 0 and 1,
		// and three points.
		assertEquals("1 1 Rect(60, 40 - 1132, 778) [apple, 苹果] [0, 1] 3", plain);
		// A nonzero key and the 201207 magic must give exactly the same string as the plain book.
		assertEquals(plain, read(b.build("201107", 0x5a3c9e71, 1, 0, item)));
		assertEquals(plain, read(b.build("201207", 0, 1, 0, item)));
		assertEquals(null, read("xebk201108 is not a book magic".getBytes()));
	}

	static byte[] sprite(TestBook b, int code) {
		byte[] t = b.T("x"), none = list();
		switch (code) {
		case 'A': case 'O': return cat(i32(code, 1, 1), list(0), list(0), t);
		case 'B': return cat(i32(code, 1), list(0), list(0), t, t);
		case 'C': case 'M': return cat(i32(code, 1), list(0), t, t);
		case 'D': return cat(i32(code, 0), t);
		case 'E': return cat(i32(code, 0), list(0), i32(1), t);
		case 'F': return cat(i32(code, 1, 0), t, t, i32(0));
		case 'G': return cat(i32(code, 1, 'C', 0), list(0), none, t, t);
		case 'H': case 'I': return cat(i32(code, 1), list(0), none, t, t);
		case 'J': return cat(i32(code, 0, 0, 'I', 1), list(0), none, t, t);
		// The default branch is the layout used for code 'K'.
		default: return cat(i32(code, 1), t, t, list(0), none);   // K
		}
	}

	@Test
	public void theItemsFirstSpriteCodePicksItsScreen() throws Exception {
		String codes = "ABCDEFGHIJKMO";
		Class<?>[] screens = {p003.class, p004.class, p006.class, p003.class, p003.class, p009.class, p008.class,
				p008.class, p008.class, p008.class, p005.class, p007.class, p003.class};
		TestBook b = book();
		int[] items = new int[codes.length()];
		for (int i = 0; i < items.length; i++)
			items[i] = b.item(codes.substring(i, i + 1), new int[0], b.sprites(sprite(b, codes.charAt(i))));
		TestBook.write(new File(Books.shelf(), "d.adr"), b.build("201107", 0, 0, 1, items));
		p002 dir = (p002) Books.open(Books.shelfList(), 0);
		ListView list = dir.findViewById(R.id.listView1);
		for (int i = 0; i < items.length; i++) {
			// Each row is clicked twice, as a user opens an item. The assertion message names the
			// sprite code that failed.
			list.performItemClick(null, i, i);
			list.performItemClick(null, i, i);
			Books.idle();
			assertEquals(codes.substring(i, i + 1), screens[i].getName(),
					shadowOf(dir).getNextStartedActivity().getComponent().getClassName());
			// Each opening leaves exactly one sprite loaded, so sprites from earlier items do not
			// pile up.
			assertEquals(1, AnimationArchive.instance.sprites.size());
		}
		assertFalse(dir.isFinishing());
		// After all thirteen items the directory is still open and the archive's stack is empty.
		assertTrue(AnimationArchive.stackSize == 0);
	}
}

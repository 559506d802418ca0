package app.draredor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.draredor.serivce.DownloadCallbackStub;
import com.draredor.serivce.DownloadControlStub;
import com.draredor.serivce.DownloadFileService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.HttpStandIn;

/**
 * T1-T4: p012 against the catalogue server (MariaDB loaded by stubs/catalogue/start; it must run)
 * and the HTTP stand-in as file server. The host's part for DownloadFileService is what Android
 * does: one service instance whose onBind binder every bindService gets, and each startService
 * delivered to its onStartCommand.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTextbookTest {
	/**
	 * The folder the file server serves; serve() writes books/NAME.rar under it.
	 */
	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	Application app;
	ServiceController<DownloadFileService> service;
	DownloadControlStub control;
	HttpStandIn files;
	File ext;

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		// These are static, so they outlive a single test in the same JVM; clearing them makes
		// each test open its own catalogue connection and source list.
		p000.sources.clear();
		p012.dbConnection = null;
		p012.dbStatement = null;
		ext = Environment.getExternalStorageDirectory();
		// The sdpath extra gives the service the external storage root; the shelf and tmp paths
		// the tests check lie under ext.
		Intent bind = new Intent(app, DownloadFileService.class).putExtra("sdpath", ext.getPath());
		service = Robolectric.buildService(DownloadFileService.class, bind).create();
		// Because this one binder is registered for the service's component, every bindService
		// made by p012 or DownloadManager receives the same control object that fetch() registers
		// callbacks on.
		control = (DownloadControlStub) service.get().onBind(bind);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadFileService.class), control);
		// Port 0 lets the server pick a free port; asProxy() makes it answer the tests' http file
		// URLs, which the cut test later redirects by moving http.proxyPort.
		files = new HttpStandIn(0, served.getRoot()).asProxy();
	}

	@After
	public void tearDown() {
		files.stop();
	}

	ActivityController<p012> open(String serverHost) throws InterruptedException {
		// commit() writes synchronously, so the host is in place before the activity below is
		// built and starts its first load.
		app.getSharedPreferences("p012", 0).edit().putString("serverHost", serverHost).commit();
		ActivityController<p012> c = Robolectric.buildActivity(p012.class).setup();
		// The load started with the activity runs on loaderThread; settle waits for it, then runs
		// what it posted to the UI.
		settle(c.get());
		return c;
	}

	static void settle(p012 a) throws InterruptedException {
		// join returns quietly after 20 seconds even if the thread still runs, so a hung loader
		// surfaces as a later failed assertion.
		a.loaderThread.join(20000);
		idle();
	}

	static void idle() {
		// The main looper runs posted messages only when idled here, so every UI update posted by
		// the loader or the service waits for this call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to 20 seconds, idling the main looper each round so posted
		// callbacks can make the condition true.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}

	static void search(p012 a) throws InterruptedException {
		a.playButton.performClick();
		settle(a);
	}

	static List<String> rows(p012 a) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < a.listView.getCount(); i++)
			names.add((String) ((Map) a.listView.getItemAtPosition(i)).get("name"));
		return names;
	}

	static List<Object> items(Spinner s) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < s.getAdapter().getCount(); i++)
			items.add(s.getAdapter().getItem(i));
		return items;
	}

	/** The progress the row's bar shows, or -1 when it shows none. */
	static int bar(p012 a, int row) {
		// Passing no convert view inflates a fresh row, so the bar reflects the adapter's current
		// data.
		ProgressBar b = a.listAdapter.getView(row, null, a.listView).findViewById(R.id.progressBar1);
		return b.getVisibility() == View.VISIBLE ? b.getProgress() : -1;
	}

	/** The user's two taps on the row; the host hands the started intent to the service. */
	void download(p012 a, int row) {
		// A single tap does not start a download; the second one does.
		a.listView.performItemClick(null, row, row);
		a.listView.performItemClick(null, row, row);
		Intent in; // Robolectric lists the bind intents too
		// Bind intents are skipped until the one carrying urlFile; if none carries it, the loop
		// reaches a null intent and throws.
		do in = shadowOf(app).getNextStartedService(); while (!in.hasExtra("urlFile"));
		// Flags 0 and start id 1, as on a first delivery.
		service.get().onStartCommand(in, 0, 1);
	}

	/** Starts the service on a url as p012 does; the statuses it reports until it ends (203 or 204). */
	List<Integer> fetch(String url) throws Exception {
		List<Integer> statuses = new ArrayList<>();
		// The callback goes on the same binder p012 binds to and records every status, in order.
		control.register(new DownloadCallbackStub() {
			public void onStatus(String name, int status) {
				statuses.add(status);
			}
		});
		service.get().onStartCommand(new Intent().putExtra("urlFile", url), 0, 1);
		// 203 ends a finished download and 204 a failed one, as the tests below show.
		waitFor(() -> statuses.contains(203) || statuses.contains(204));
		return statuses;
	}

	/** Runs the main looper a message at a time until the row's bar goes; each state it showed. */
	static List<Integer> follow(p012 a, int row) throws InterruptedException {
		// The first entry is the bar before any message runs, so even a download that never
		// progresses records its 0.
		List<Integer> shown = new ArrayList<>(Arrays.asList(bar(a, row)));
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The loop stops once the last recorded state is -1, meaning the row no longer shows a
		// bar.
		for (long end = System.currentTimeMillis() + 20000; shown.get(shown.size() - 1) != -1; ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// With nothing queued, a short sleep lets the service thread post more rather than
			// spinning.
			if (main.isIdle()) {
				Thread.sleep(10);
				continue;
			}
			// One message at a time, so a progress value replaced by the next message is still
			// seen, which a full idle() would skip.
			main.runOneTask();
			int p = bar(a, row);
			// Only changes are kept, so repeated posts of the same progress collapse to one entry.
			if (p != shown.get(shown.size() - 1))
				shown.add(p);
		}
		return shown;
	}

	/** A RAR 4 archive holding one stored file, as junrar reads it. */
	static byte[] rar(String name, byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The seven-byte RAR 4 signature.
		out.write(new byte[] {'R', 'a', 'r', '!', 0x1a, 7, 0}, 0, 7);
		// Archive header block with a six-byte zeroed body.
		block(out, 0x73, 0, new byte[6]);
		CRC32 crc = new CRC32();
		crc.update(data);
		byte[] n = name.getBytes();
		// The file header body holds the packed and unpacked sizes, both data.length because the
		// file is stored, then a byte, the data's CRC32, fixed field values, the name length,
		// attributes and the name. Its 25 fixed bytes are 4+4+1+4+4+1+1+2+4.
		block(out, 0x74, 0x8000, ByteBuffer.allocate(25 + n.length).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length)
				.putInt(data.length).put((byte) 0).putInt((int) crc.getValue()).putInt(0x58210000).put((byte) 20)
				.put((byte) 0x30).putShort((short) n.length).putInt(0x20).put(n).array());
		// Stored data follows its header directly, uncompressed.
		out.write(data, 0, data.length);
		// The closing block, with an empty body.
		block(out, 0x7b, 0x4000, new byte[0]);
		return out.toByteArray();
	}

	static void block(ByteArrayOutputStream out, int type, int flags, byte[] body) {
		// The block's 16-bit size counts the whole block, including the 2 CRC bytes written first,
		// hence 7 + body.length (2 CRC + 1 type + 2 flags + 2 size).
		byte[] h = ByteBuffer.allocate(5 + body.length).order(ByteOrder.LITTLE_ENDIAN).put((byte) type)
				.putShort((short) flags).putShort((short) (7 + body.length)).put(body).array();
		CRC32 crc = new CRC32();
		crc.update(h);
		// Only the low 16 bits of the header's CRC32 go out, low byte first, because write(int)
		// keeps the low 8 bits of each call; a CRC of 0x12345678 writes 0x78 then 0x56.
		out.write((int) crc.getValue());
		out.write((int) crc.getValue() >> 8);
		out.write(h, 0, h.length);
	}

	/** Puts books/NAME.rar, holding a real book NAME.adr, on the file server; returns the book. */
	byte[] serve(String name) throws IOException {
		// Returns the unpacked book, so callers can compare the extracted file with it byte for
		// byte.
		TestBook b = new TestBook(TestBook.clip("a"), TestBook.clip("b"), TestBook.clip("c"));
		b.page();
		byte[] book = b.build("201207", 0, 1, 0);
		// The book goes inside a .rar named after it, so a download must fetch and then extract
		// it.
		TestBook.write(new File(served.getRoot(), "books/" + name + ".rar"), rar(name + ".adr", book));
		return book;
	}

	@Test
	public void searchListsTheServersRowsWithAndWithoutFiltersThenExitLeaves() throws Exception {
		ActivityController<p012> c = open("127.0.0.1");
		p012 a = c.get();
		// Before any search the spinners hold their full fixed lists.
		assertEquals(Arrays.asList("全部", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级"), items(a.gradeSpinner));
		assertEquals(Arrays.asList("全部", "人教版", "北师大版", "苏教版", "外研版"), items(a.publisherSpinner));
		// Nothing is listed until the play button runs a search.
		assertEquals(0, a.listView.getCount());

		a.playButton.performClick();
		a.loaderThread.join(20000);
		// The spinners change on the UI thread, not under the loader.
		assertEquals(Arrays.asList("全部", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级"), items(a.gradeSpinner));
		idle();
		assertEquals(Arrays.asList("一年级语文上册", "三年级英语上册", "三年级数学上册"), rows(a));
		// After a search the grade and subject spinners shrink to the values the results contain,
		// still headed by the first entry: rows in 一年级 and 三年级 give 全部, 一年级, 三年级.
		assertEquals(Arrays.asList("全部", "一年级", "三年级"), items(a.gradeSpinner));
		assertEquals(Arrays.asList("全部", "语文", "数学", "英语"), items(a.subjectSpinner));
		// Index 2 picks 三年级 from the shrunk grade list and 数学 from the subject list, so the next
		// search keeps only the row matching both.
		a.gradeSpinner.setSelection(2);
		a.subjectSpinner.setSelection(2);
		search(a);
		assertEquals(Arrays.asList("三年级数学上册"), rows(a));
		// The grade selection survives the lists being rebuilt by the second search.
		assertEquals("三年级", a.gradeSpinner.getSelectedItem());

		a.exitButton.dispatchTouchEvent(LauncherTest.touch(MotionEvent.ACTION_DOWN));
		assertEquals(R.drawable.k000_001, shadowOf(a.exitButton.getBackground()).getCreatedFromResId());
		a.exitButton.dispatchTouchEvent(LauncherTest.touch(MotionEvent.ACTION_UP));
		assertTrue(a.isFinishing());
		// After destroy, the next open builds a new p012, so its publisher list can only come from
		// what was kept from the last search.
		c.destroy();
		// The next start fills the spinners from the server's lists of the last search.
		c = open("127.0.0.1");
		assertEquals(Arrays.asList("全部", "人教版", "外研版"), items(c.get().publisherSpinner));
		c.destroy();
	}

	@Test
	public void anUnreachableServerIsRetriedAndTheScreenStaysUsable() throws Exception {
		// A server on this machine that drops each connection (port 3306 of 127.0.0.1 is the catalogue's).
		AtomicInteger tries = new AtomicInteger();
		// Closing this socket at the end of the try makes accept() throw, which ends the accept
		// thread through the empty catch.
		try (ServerSocket dead = new ServerSocket(3306, 5, InetAddress.getByName("127.0.0.2"))) {
			new Thread(() -> {
				try {
					while (true) {
						// Each connection is closed at once and counted, so every try the loader
						// makes fails.
						dead.accept().close();
						tries.incrementAndGet();
					}
				} catch (IOException closed) {
				}
			}).start();
			ActivityController<p012> c = open("127.0.0.2");
			p012 a = c.get();
			a.playButton.performClick();
			// Two counted connections show the loader retried rather than stopping after the first
			// failure.
			waitFor(() -> tries.get() >= 2);
			// While the loader keeps retrying, the spinner still takes a selection on the UI
			// thread and the list stays empty.
			assertTrue(a.loaderThread.isAlive());
			a.gradeSpinner.setSelection(3);
			idle();
			assertEquals("三年级", a.gradeSpinner.getSelectedItem());
			assertEquals(0, a.listView.getCount());

			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(a.isFinishing());
			// Once destroyed, the activity must let the retrying loader end within 8 seconds.
			c.destroy();
			a.loaderThread.join(8000);
			assertFalse(a.loaderThread.isAlive());
		}
	}

	@Test
	public void secondTapDownloadsTheBookWhereTheLauncherListsIt() throws Exception {
		byte[] book = serve("g3english");
		ActivityController<p012> c = open("127.0.0.1");
		p012 a = c.get();
		search(a);

		// 一年级语文上册: the file server has no such file; the row loses its bar (failure 204).
		download(a, 0);
		assertEquals(Arrays.asList(0, -1), follow(a, 0));

		download(a, 1);
		List<Integer> shown = follow(a, 1);
		// Only the starting 0 and a 100 are required, since the values in between depend on
		// timing.
		assertEquals(0, (int) shown.get(0));
		assertTrue(shown.toString(), shown.contains(100));
		// The shelf under external storage is where extracted books land.
		File shelf = new File(ext, "教学软件/同步学习/点读教材");
		assertArrayEquals(book, Files.readAllBytes(new File(shelf, "g3english.adr").toPath()));
		// The downloaded archive is deleted once extracted.
		assertFalse(new File(shelf, "g3english.rar").exists());

		c.destroy();
		// A book served as it is (no .rar) moves from tmp to the shelf.
		TestBook.write(new File(served.getRoot(), "books/g3story.adr"), book);
		assertTrue(fetch("http://files.example/books/g3story.adr").contains(203));
		assertArrayEquals(book, Files.readAllBytes(new File(shelf, "g3story.adr").toPath()));
		assertFalse(new File(ext, "教学软件/同步学习/tmp/g3story.adr").exists());
		p000 launcher = LauncherTest.launch();
		// addFiles reads the shelf into items, and the book fetched last must come out as the
		// final map.
		launcher.addFiles(shelf);
		assertEquals("g3story.adr", ((Map) launcher.items.get(launcher.items.size() - 1)).get("name"));
		// Android restarts the sticky service after killing it with no intent: nothing to resume.
		service.get().onStartCommand(null, 0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void aDownloadCutOffMidwayIsResumedAFewTimesThenFails() throws Exception {
		// A file server whose every answer breaks off after 1000 of its 100000 bytes.
		AtomicInteger tries = new AtomicInteger();
		try (ServerSocket cut = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try {
					// Each connection reads the request and promises 100000 bytes in the header.
					// It then sends 1000 zero bytes and closes, so every attempt ends short.
					while (true)
						try (Socket s = cut.accept()) {
							tries.incrementAndGet();
							s.getInputStream().read(new byte[4096]);
							s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
							s.getOutputStream().write(new byte[1000]);
						}
				} catch (IOException closed) {
				}
			}).start();
			// With the proxy port now on this server, the service's request for the file URL
			// reaches it.
			System.setProperty("http.proxyPort", String.valueOf(cut.getLocalPort()));
			List<Integer> statuses = fetch("http://files.example/books/cut.rar");
			// 204 is the last status, once the resumes are used up.
			assertEquals(204, (int) statuses.get(statuses.size() - 1));
			assertEquals(4, tries.get()); // the first try and 3 resumes
		}
	}

	/**
	 * Each row reads as the file name plus its state, using the progress text when shown and the
	 * toast text otherwise; an empty list means the manager shows no downloads.
	 */
	static List<String> managerRows(DownloadManager m) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = m.listView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, m.listView);
			TextView state = row.findViewById(R.id.progressTextView);
			if (state.getVisibility() != View.VISIBLE)
				state = row.findViewById(R.id.downloadToastTextView);
			rows.add(((TextView) row.findViewById(R.id.fileNameTextView)).getText() + " " + state.getText());
		}
		return rows;
	}

	@Test
	public void theManagerFromTheNotificationCancelsRunningDownloads() throws Exception {
		serve("g3english");
		serve("g3math");
		ActivityController<p012> c = open("127.0.0.1");
		p012 a = c.get();
		search(a);
		File tmp = new File(ext, "教学软件/同步学习/tmp");
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		DownloadManager m;
		// Holding the service's lock stops each download at its first check for cancelling
		// (DownloadFileService.isPending), as a slow network would.
		synchronized (service.get()) {
			download(a, 1);
			// Bytes in tmp show the first download has started and posted its notification.
			waitFor(() -> new File(tmp, "g3english.rar").length() > 0);
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			// getSavedIntent unwraps the notification's PendingIntent, so DownloadManager is built
			// from exactly the intent the notification carries.
			m = Robolectric.buildActivity(DownloadManager.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
			idle();
			download(a, 2);
			idle();
			// Both downloads stay at 0% while the lock is held.
			assertEquals(Arrays.asList("g3english.rar 0%", "g3math.rar 0%"), managerRows(m));

			View first = m.listView.getAdapter().getView(0, null, m.listView);
			View second = m.listView.getAdapter().getView(1, null, m.listView);
			// One row is cancelled with its stop button and the other by a tap on the row,
			// covering both ways to cancel.
			first.findViewById(R.id.stopImageButton).performClick();
			m.listView.performItemClick(second, 1, 1);
			idle();
			// Rows vanish at once, before the held download threads go on.
			assertEquals(Arrays.asList(), managerRows(m));
		}
		// Only once the lock is released can the threads see the cancel, delete their tmp files
		// and drop the bars.
		waitFor(() -> bar(a, 1) == -1 && bar(a, 2) == -1);
		assertFalse(new File(tmp, "g3english.rar").exists());
		assertFalse(new File(tmp, "g3math.rar").exists());
		// No notification is left once nothing is downloading.
		assertEquals(0, shadowOf(nm).size());
		assertEquals(Arrays.asList(), managerRows(m));

		// The manager's exit reacts to ACTION_UP alone.
		m.exitButton.dispatchTouchEvent(LauncherTest.touch(MotionEvent.ACTION_UP));
		assertTrue(m.isFinishing());
		c.destroy();
	}
}

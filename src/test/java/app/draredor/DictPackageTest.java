package app.draredor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneren.PackageDownloadDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.database.DictionaryDatabase;
import standin.HttpStandIn;

/** P1: the dictionary data packages, from the download prompt to the locator's result. */
@RunWith(RobolectricTestRunner.class)
public class DictPackageTest {
	static final String XINHUA = "新华字典数据包.zip", ENGLISH = "英语词典数据包.zip";
	static final String DICTS = "教学软件/辞典大全/";

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	HttpStandIn host;
	File ext, downloads;
	p000 activity;

	@Before
	public void setUp() throws Exception {
		// The package classes keep, in static finals, the external storage path of the first test
		// that loaded them; this test's external storage is pointed there too. p000's package
		// dialogs start afresh, as in a new process: an earlier test's dialogs belong to its
		// window manager.
		Field f = PackageDownloadDialog.class.getDeclaredField("sdCardPath");
		f.setAccessible(true);
		ext = new File((String) f.get(null));
		for (String name : new String[] {"dataLoader", "dataManager"}) {
			f = p000.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
		downloads = new File(ext, "教学软件/DownloadFileService");
		File apps = new File(ext, "教学软件");
		if (apps.exists())
			Files.walk(apps.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		apps.mkdirs();
		new File(tmp.getRoot(), "apk").mkdir();
		host = new HttpStandIn(0, tmp.getRoot()).asProxy();
		activity = LauncherTest.launch();
		activity.refreshSources();
		p000.xinhuaDictFile = null;
		DictionaryDatabase.dbPrefix = null;
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** A zip with GBK names and no UTF-8 flag, as the package host serves them. */
	static void zip(File to, String... namesAndTexts) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(to), Charset.forName("GBK"))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
			}
		}
	}

	File served(String name) {
		return new File(tmp.getRoot(), "apk/" + name);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds and no package thread runs (10 s at most). */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			boolean quiet = Thread.getAllStackTraces().keySet().stream()
					.noneMatch(t -> t.getClass().getName().startsWith("com.zalneren."));
			idle();
			if (quiet && done.getAsBoolean())
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out; last toast " + ShadowToast.getTextOfLatestToast());
	}

	static void awaitToast(String text) throws InterruptedException {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The prompt now showing: checks its message and clicks one of its buttons. */
	static void answer(String message, int button) {
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, shadowOf(prompt).getMessage());
		prompt.getButton(button).performClick();
	}

	/** A text of the package row in the list dialog last shown, as the list draws it. */
	static String row(int id) {
		ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}

	static ListView findList(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		return null;
	}

	@Test
	public void xinhuaPackageIsDownloadedExtractedAndFound() throws Exception {
		zip(served(XINHUA), DICTS + "新华辞典/", "", DICTS + "新华辞典/新华辞典", "字典数据");
		p000.loadXinhuaDict(activity);
		answer("未发现数据包，是否下载？", DialogInterface.BUTTON_POSITIVE);
		awaitToast(" 数据包解压完成 ");
		assertEquals("解压缩", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		assertEquals("解压完成", row(R.id.progressTextView));
		assertTrue(new File(downloads, XINHUA).isFile());
		assertFalse(new File(downloads, XINHUA + ".tmp").exists());
		File dict = new File(ext, DICTS + "新华辞典/新华辞典");
		assertEquals(dict, p000.xinhuaDictFile);
		assertEquals("字典数据", new String(Files.readAllBytes(dict.toPath()), "UTF-8"));

		// The zip is now on the device: the next call goes straight to the extract prompt.
		p000.xinhuaDictFile = null;
		p000.loadXinhuaDict(activity);
		answer("发现数据压缩包，是否解压？", DialogInterface.BUTTON_NEGATIVE);
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(p000.xinhuaDictFile);
	}

	@Test
	public void englishPackageIsDownloadedExtractedAndFound() throws Exception {
		zip(served(ENGLISH), DICTS + "英语字典/enDict.db", "db", DICTS + "英语字典/enVoices.bin", "mp3");
		p000.loadEnglishDict(activity);
		answer("未发现数据包，是否下载？", DialogInterface.BUTTON_POSITIVE);
		awaitToast(" 数据包解压完成 ");
		assertEquals(new File(ext, DICTS + "英语字典").getPath() + "/", DictionaryDatabase.dbPrefix);
		assertArrayEquals("mp3".getBytes(), Files.readAllBytes(new File(ext, DICTS + "英语字典/enVoices.bin").toPath()));
	}

	@Test
	public void downloadErrorsAndCancel() throws Exception {
		// Not on the host: 404.
		p000.loadEnglishDict(activity);
		answer("未发现数据包，是否下载？", DialogInterface.BUTTON_POSITIVE);
		awaitToast(" 服务器没有此应用程序数据包。   ");
		assertFalse(downloads.exists() && downloads.list().length > 0);

		// A big package cancelled while its progress shows: the partial file goes.
		try (RandomAccessFile big = new RandomAccessFile(served(XINHUA), "rw")) {
			big.setLength(256 << 20);
		}
		p000.loadXinhuaDict(activity);
		answer("未发现数据包，是否下载？", DialogInterface.BUTTON_POSITIVE);
		// Task by task, so the main looper runs nothing more than the list's opening.
		for (int i = 0; i < 100 && !"下载".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		Dialog list = ShadowDialog.getLatestDialog();
		// A hidden row also reads "0%" before the thread's first entry; a shown percent is 1 to 99.
		for (int i = 0; i < 5000 && !row(R.id.progressTextView).matches("[1-9]\\d?%"); i++)
			Thread.sleep(2);
		assertEquals("新华字典数据包", row(R.id.fileNameTextView));
		assertTrue(row(R.id.progressTextView).matches("[1-9]\\d?%"));
		assertTrue(new File(downloads, XINHUA + ".tmp").isFile());
		list.onBackPressed();
		await(() -> !new File(downloads, XINHUA + ".tmp").exists());
		assertEquals("您已取消下载进程。 ", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(downloads, XINHUA).exists());
		assertNull(p000.xinhuaDictFile);
	}

	@Test
	public void brokenOrMissingZip() throws Exception {
		// A broken package downloads, then fails to extract.
		Files.write(served(XINHUA).toPath(), "not a zip".getBytes());
		p000.loadXinhuaDict(activity);
		answer("未发现数据包，是否下载？", DialogInterface.BUTTON_POSITIVE);
		awaitToast("  数据包解压出错!  ");
		assertTrue(new File(downloads, XINHUA).isFile());

		// The zip goes away while its extract prompt shows.
		p000.loadXinhuaDict(activity);
		new File(downloads, XINHUA).delete();
		answer("发现数据压缩包，是否解压？", DialogInterface.BUTTON_POSITIVE);
		awaitToast("  数据包不存在!  ");
		assertNull(p000.xinhuaDictFile);
	}
}

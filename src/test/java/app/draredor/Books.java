package app.draredor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test helpers: books on the host's external storage, the launcher's list, waiting for sounds. */
class Books {
	static File ext() {
		return Environment.getExternalStorageDirectory();
	}

	static File shelf() {
		return new File(ext(), "教学软件/同步学习/点读教材");
	}

	static byte[][] clips() throws Exception {
		return new byte[][] {TestBook.clip("a"), TestBook.clip("b"), TestBook.clip("c")};
	}

	/** A reader book (mode 1) of the given page spreads. */
	static byte[] reader(int pages, int key) throws Exception {
		TestBook b = new TestBook(clips());
		for (int i = 0; i < pages; i++) b.page();
		return b.build("201107", key, 1, 0);
	}

	/** The host's part: MediaPlayer data sources (raw sounds, recordings) play for 100 ms. */
	static void mediaInfo() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static android.graphics.Bitmap frame;

	/**
	 * Runs the main looper in 50 ms steps, draws the started screens as the display would (views
	 * animate in computeScroll) and lets the player threads run, until done or steps have passed.
	 */
	static boolean await(int steps, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			for (ActivityController<?> c : started) {
				android.view.View decor = c.get().getWindow().getDecorView();
				if (c.get().isFinishing() || decor.getWidth() == 0) continue;
				if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight())
					frame = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
				decor.draw(new android.graphics.Canvas(frame));
			}
			Thread.sleep(5);
		}
		return done.getAsBoolean();
	}

	/** await for at most 3000 steps. */
	static boolean await(BooleanSupplier done) throws InterruptedException {
		return await(3000, done);
	}

	/** p000 as it is after its licence check passes: roots and dictionaries found, books listed. */
	static p000 shelfList() throws Exception {
		p000 a = LauncherTest.launch();
		a.items.clear();
		a.refreshSources();
		java.lang.reflect.Method locate = p000.class.getDeclaredMethod("locateDictionaries");
		locate.setAccessible(true);
		locate.invoke(a);
		idle();
		return a;
	}

	static String row(ListView list, int i) {
		return (String) ((Map) list.getAdapter().getItem(i)).get("name");
	}

	/** Taps the row twice, as a user opens a book, and starts the screen it asks for. */
	static Activity open(p000 a, int row) {
		ListView list = a.findViewById(R.id.listView1);
		list.performItemClick(null, row, row);
		idle();
		list.performItemClick(null, row, row);
		idle();
		return startNext(a);
	}

	static final java.util.List<ActivityController<?>> started = new java.util.ArrayList<>();

	/** Starts the screen that from asked for last, as Android would; null when it asked for none. */
	static Activity startNext(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) return null;
		try {
			ActivityController<?> c = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			started.add(c);
			return (Activity) c.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Destroys the screens startNext started (their loop threads run until onDestroy). */
	static void closeAll() {
		for (ActivityController<?> c : started)
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		started.clear();
	}
}

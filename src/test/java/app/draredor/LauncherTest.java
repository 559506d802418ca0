/*
 * Launches activity p000 with the main launcher intent and checks it against its real layout. With
 * no registration row, it lists exactly one row, runs full screen, and its exit, load and back
 * controls each behave. Every test starts from a fresh activity built by launch(). The touch()
 * helper makes the minimal events the exit button reacts to, and OnlineTextbookTest reuses both
 * helpers.
 */
package app.draredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** L1 and L4: the launcher as Android starts it, on a device with no registration row. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	/**
	 * The assert uses equals, so the leading spaces are part of the expected row name and any
	 * change in spacing fails it.
	 */
	static final String NOT_REGISTERED = "  **********软件没有注册***********";

	/**
	 * setup() drives the activity through create, start and resume, so its views and adapter exist
	 * before any assertion reads them.
	 */
	static p000 launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("app.draredor", "app.draredor.p000");
		return Robolectric.buildActivity(p000.class, intent).setup().get();
	}

	static MotionEvent touch(int action) {
		// Down time and event time are both now, at point (1, 1) with no meta state; tests pass it
		// straight to the view's dispatchTouchEvent.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0);
	}

	@Test
	public void startsFullScreenListingOnlyTheNotRegisteredRow() {
		p000 activity = launch();
		ListView list = activity.findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		// Each adapter item is a map keyed by "name", the same shape OnlineTextbookTest reads in
		// rows().
		assertEquals(NOT_REGISTERED, ((Map) list.getAdapter().getItem(0)).get("name"));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(activity.findViewById(R.id.imageButton_exit).isShown());
		assertTrue(activity.findViewById(R.id.imageButton_load).isShown());
	}

	@Test
	public void exitButtonShowsPressedImageThenFinishes() {
		p000 activity = launch();
		Button exit = activity.findViewById(R.id.imageButton_exit);
		android.graphics.drawable.Drawable before = exit.getBackground();
		exit.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		// ACTION_DOWN alone must swap the background, and the resource check ties the new one to
		// the pressed image rather than to any change.
		assertNotEquals(before, exit.getBackground());
		assertEquals(R.drawable.k000_001, shadowOf(exit.getBackground()).getCreatedFromResId());
		// The finish comes only with ACTION_UP.
		exit.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backFinishesAndLoadOpensTheOnlineTextbooks() {
		p000 activity = launch();
		activity.findViewById(R.id.imageButton_load).performClick();
		// Robolectric records started intents instead of running them, so the load click is seen
		// as the next one, aimed at p012.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(p012.class.getName(), next.getComponent().getClassName());
		// Back goes straight to onKeyDown on the same activity after the load click.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}

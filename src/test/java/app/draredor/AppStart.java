package app.draredor;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android's launcher does (MAIN/LAUNCHER intent, full lifecycle) on the
 * Robolectric host, and prints what the launcher screen shows.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("app.draredor", "app.draredor.p000");
		p000 launcher = Robolectric.buildActivity(p000.class, intent).setup().get();
		ListView list = launcher.findViewById(R.id.listView1);
		System.out.println("p000 list:");
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			System.out.println("  row " + i + ": " + ((Map) list.getAdapter().getItem(i)).get("name"));
		for (int id : new int[] {R.id.imageButton_exit, R.id.imageButton_load}) {
			Button b = launcher.findViewById(id);
			System.out.println("button " + launcher.getResources().getResourceEntryName(id) + ": \"" + b.getText() + "\""
					+ (b.isShown() ? " shown" : " hidden"));
		}
	}
}

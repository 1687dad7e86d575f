/*
 * Plays one launch end to end. It sends the sticky battery intent, builds MainActivity visible,
 * and runs the service it asked for along with that service's AsyncTask. It then prints the
 * notice, the rate dialog's texts and each page's texts, and draws each to a PNG. The rate dialog
 * is closed with maybe_later before the pages are drawn so it does not cover them. Order matters:
 * the sticky intent must exist before onCreate registers the receiver.
 */
package com.fenbetec.battery.booster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/*
 * Not a test: the README's start command. Robolectric plays the device and the launcher:
 * a sticky battery broadcast (each extra settable with -Dname=value), MainActivity through its
 * lifecycle, and the service it started. Saves target/screens/*.png and prints the texts shown.
 * */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Integer.getInteger reads -Dlevel, -Dscale and -Dtemperature, falling back to 37, 100 and
		// 253 (25°C in tenths).
		Intent battery = Host.battery(Integer.getInteger("level", 37),
				Integer.getInteger("scale", 100), Integer.getInteger("temperature", 253));
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, Integer.getInteger("plugged", 0));
		battery.putExtra(BatteryManager.EXTRA_STATUS, Integer.getInteger("status",
				BatteryManager.BATTERY_STATUS_DISCHARGING));
		battery.putExtra(BatteryManager.EXTRA_HEALTH, Integer.getInteger("health",
				BatteryManager.BATTERY_HEALTH_GOOD));
		battery.putExtra(BatteryManager.EXTRA_VOLTAGE, Integer.getInteger("voltage", 3900));
		battery.putExtra(BatteryManager.EXTRA_TECHNOLOGY, System.getProperty("technology", "Li-ion"));
		battery.putExtra(BatteryManager.EXTRA_PRESENT,
				Boolean.parseBoolean(System.getProperty("present", "true")));
		app.sendStickyBroadcast(battery);

		// setup() runs the lifecycle up to resume with the window visible, so views are laid out
		// and have a size to draw.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
				.setup().visible();
		runStartedService(app);

		File dir = new File("target/screens");
		dir.mkdirs();
		Notification notice = shadowOf((NotificationManager) app.getSystemService(
				Context.NOTIFICATION_SERVICE)).getNotification(710927);
		// This is null when the poll posted no notice.
		if (notice != null) {
			System.out.println("== notice\n  " + notice.extras.get(Notification.EXTRA_TITLE)
					+ "\n  " + notice.extras.get(Notification.EXTRA_TEXT));
		}
		Dialog rate = ShadowDialog.getLatestDialog();
		System.out.println("== rate_dialog");
		printTexts(rate.getWindow().getDecorView());
		save(rate.getWindow().getDecorView(), new File(dir, "rate_dialog.png"));
		rate.findViewById(R.id.maybe_later).performClick();
		Host.idle();

		String[] names = { "battery_status", "battery_modes", "task_killer" };
		ViewPager pager = (ViewPager) main.get().findViewById(R.id.pager);
		for (int i = 0; i < names.length; i++) {
			// false jumps without animation, and idling lets the new page lay out before it is
			// printed.
			pager.setCurrentItem(i, false);
			Host.idle();
			System.out.println("== " + names[i]);
			print(pager);
			save(main.get().getWindow().getDecorView(), new File(dir, names[i] + ".png"));
		}
		// Ends the lifecycle, so onPause stores the mode as a real exit would.
		main.pause().stop().destroy();
	}

	/** The system's part: runs the service MainActivity started, and its poll, to the end. */
	private static void runStartedService(Application app) throws Exception {
		// Robolectric only records startService, so the recorded intent is used here to build and
		// run the service.
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(BatteryBoosterService.class, started).create()
				.startCommand(0, 1);
		Host.finishTasks();
	}

	private static void print(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// ViewPager keeps neighbouring pages as children too; only the page whose left edge is
			// at the scroll position is on screen.
			if (child.getLeft() == pager.getScrollX()) {
				printTexts(child);
			}
		}
	}

	private static void printTexts(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static void save(View view, File file) throws Exception {
		// The view must already be laid out, since a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + file);
	}
}

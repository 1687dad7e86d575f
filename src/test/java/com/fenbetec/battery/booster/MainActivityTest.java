/*
 * Starts MainActivity as Robolectric's launcher would and follows each path into the pieces it
 * joins. These are the pager and service, AppRater's dialog and its buttons, the toggle buttons,
 * the mode saved on pause with its sleep alarm, and the task killer's boost and result dialog.
 * Results are read back from the shared preferences, from the shadows' records of started
 * activities, services, alarms and killed packages, and from the texts on screen.
 */
package com.fenbetec.battery.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity as the launcher starts it, and the screens and dialogs it joins. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = app.getSharedPreferences("BatteryBooster", 0);

	private static ActivityController<MainActivity> start() {
		// setup() runs the activity up to resumed and visible, so AppRater's dialog is already up
		// when it returns.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void startShowsThreePagesStartsTheServiceAndAsksForARating() {
		MainActivity main = start().get();
		assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(BatteryBoosterService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		app.sendBroadcast(Host.battery(90, 100, 300));
		Host.idle();
		assertEquals(90, settings.getInt("level", 0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rateDialogButtonsAndLaunchCount() {
		start();
		Dialog first = ShadowDialog.getLatestDialog();
		start();
		Dialog second = ShadowDialog.getLatestDialog();
		// Each start counts one launch in the separate "apprater" preferences, so two starts give
		// 2.
		assertEquals(2, app.getSharedPreferences("apprater", 0).getLong("launch_count", 0));

		// Both dialogs stay open, and the second is driven first. The other-apps button opens a
		// publisher search and leaves the dialog showing.
		second.findViewById(R.id.another_cool_app_btn).performClick();
		assertEquals("market://search?q=pub:Sample Studio",
				shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(second.isShowing());
		// The stub loads the interstitial at once; help_us shows it, which leaves it not loaded.
		assertTrue(AppRater.mInterstitialAd.isLoaded());
		second.findViewById(R.id.help_us).performClick();
		assertFalse(AppRater.mInterstitialAd.isLoaded());
		// i_love_it opens the app's store page and dismisses the dialog.
		second.findViewById(R.id.i_love_it).performClick();
		assertEquals("market://details?id=com.fenbetec.battery.booster",
				shadowOf(app).getNextStartedActivity().getDataString());
		assertFalse(second.isShowing());

		first.findViewById(R.id.maybe_later).performClick();
		assertFalse(first.isShowing());
		// getNextStartedActivity removes what it returns, so null here means maybe_later started
		// nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void toggleFlipsTheSettingAndRedrawsTheButton() {
		MainActivity main = start().get();
		Button auto = (Button) main.findViewById(R.id.autoBtn);
		auto.performClick();
		// The setting defaults to on, so the first click turns it off and draws the empty circle
		// with text_color.
		assertFalse(settings.getBoolean("autoChecked", true));
		assertEquals(R.drawable.small_circle_not_filled,
				shadowOf(auto.getBackground()).getCreatedFromResId());
		assertEquals(main.getResources().getColor(R.color.text_color), auto.getCurrentTextColor());

		auto.performClick();
		assertTrue(settings.getBoolean("autoChecked", false));
		assertEquals(R.drawable.small_circle_filled,
				shadowOf(auto.getBackground()).getCreatedFromResId());
		assertEquals(main.getResources().getColor(R.color.third_color), auto.getCurrentTextColor());
	}

	@Test
	public void sleepChosenThenPausedIsSavedAndArmsTheAlarm() {
		ActivityController<MainActivity> main = start();
		main.get().findViewById(R.id.sleepCheckBox).performClick();
		main.pause();
		// The sleep box is mode 3. Pausing stores it and arms an alarm whose intent starts
		// SleepModeService.
		assertEquals(3, settings.getInt("radio", 0));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(SleepModeService.class.getName(), shadowOf(alarms.getNextScheduledAlarm()
				.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void modeChosenBeforeSurvivesAPauseWithoutAClick() {
		settings.edit().putInt("radio", 2).commit();
		ActivityController<MainActivity> main = start();
		assertTrue(((CheckBox) main.get().findViewById(R.id.ultimateCheckBox)).isChecked());
		main.pause();
		// Mode 2 comes back unchanged and, since it is not sleep mode, arms no alarm.
		assertEquals(2, settings.getInt("radio", 0));
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm());
	}

	@Test
	public void boostKillsTheCheckedProcessesAndOkRefreshesTheStatus() {
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
				Arrays.asList(new RunningAppProcessInfo("com.a", 11, null),
						new RunningAppProcessInfo("com.b", 12, null),
						new RunningAppProcessInfo("com.c", 13, null)));
		MainActivity main = start().get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		Host.idle();
		ListView list = (ListView) main.findViewById(R.id.taskListView);
		assertEquals("3", text(main.findViewById(R.id.taskCountView)));
		// Every row starts checked. Clicking row 1 unchecks com.b, so the boost kills com.a and
		// com.c and only com.b stays listed.
		list.performItemClick(list.getChildAt(1), 1, 1);
		main.findViewById(R.id.killTasksButton).performClick();

		TaskListAdapter adapter = (TaskListAdapter) list.getAdapter();
		assertEquals(1, adapter.getCount());
		assertEquals("com.b", adapter.getTaskHolder(0).getPackageName());
		assertEquals("1", text(main.findViewById(R.id.taskCountView)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("2", text(dialog.findViewById(R.id.killedCntView)));
		float minutes = BatteryCalcs.getMinutesLeft(main);
		// The dialog shows the estimate as whole hours and leftover minutes; for example, 125.7
		// minutes shows as "2h 5m".
		assertEquals((int) (minutes / 60) + "h " + (int) (minutes % 60) + "m",
				text(dialog.findViewById(R.id.tLeftView)));

		app.sendBroadcast(Host.battery(80, 100, 310));
		Host.idle();
		// The new broadcast does not change the status screen; only the OK button's refresh shows
		// 80%, and 310 tenths as 31°C.
		assertEquals("50%", text(main.findViewById(R.id.percentageView)));
		dialog.findViewById(R.id.okButton).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("80%", text(main.findViewById(R.id.percentageView)));
		assertEquals("31°C", text(main.findViewById(R.id.temperatureView)));
	}

	@Test
	public void boostKillsRowsThatWereNeverScrolledTo() {
		// 40 rows, most of which the list never scrolls to, so they never get a view.
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
		for (int i = 0; i < 40; i++)
			processes.add(new RunningAppProcessInfo("com.p" + i, 100 + i, null));
		ActivityManager actMgr = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(actMgr).setProcesses(processes);
		MainActivity main = start().get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		Host.idle();
		main.findViewById(R.id.killTasksButton).performClick();
		// All 40 are killed, and the shadow keeps com.p39, the last package passed to
		// killBackgroundProcesses. This works because the checked state lives in each TaskHolder
		// rather than in a drawn CheckBox.
		assertEquals("com.p39", shadowOf(actMgr).getBackgroundPackage());
		assertEquals("40", text(ShadowDialog.getLatestDialog().findViewById(R.id.killedCntView)));
	}
}

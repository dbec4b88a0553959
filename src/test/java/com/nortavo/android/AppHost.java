package com.nortavo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.components.TextView_newsContent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import stubs.StandIns;

/**
 * Runs the app under Robolectric as a device would: the stand-in servers of stubs/ behind it, the
 * first screen from the launcher intent, then each activity the app starts, opened from its intent.
 */
final class AppHost {
	Activity current;
	private int shots;
	/** The activity shown and, paused below it, those it was opened over. */
	private ActivityController<? extends Activity> shown;
	private final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();

	/** Starts the stand-ins and the app's launcher activity. */
	static AppHost start() {
		StandIns.start();
		// A feed connection left by an earlier test would get the stand-in's duplicate-login notice.
		if (ConnectionTool.tcpConnectController != null) ConnectionTool.destory();
		AppHost host = new AppHost();
		Context app = RuntimeEnvironment.getApplication();
		// LocalActivityManager (the tab host's children) asks the SDK-sandbox flags on SDK 35,
		// which Robolectric's package manager can't answer: the host runs with those flags off.
		Class<?> flags = ReflectionHelpers.loadClass(AppHost.class.getClassLoader(),
				"com.android.sdksandbox.flags.FeatureFlags");
		ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(AppHost.class.getClassLoader(),
				"com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", Proxy.newProxyInstance(
				flags.getClassLoader(), new Class<?>[] { flags }, (proxy, method, args) -> false));
		host.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return host;
	}

	/** Creates, starts and shows the activity an intent names, over the one shown (paused) unless it finishes. */
	Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			if (shown != null && !current.isFinishing()) below.push(shown.pause());
			onTop(intent.getComponent());
			shown = Robolectric.buildActivity(cls, intent).setup();
			current = shown.get();
			return current;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's task as the system reports it: the activity on top (the tab host asks it in onStop). */
	private static void onTop(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(task));
	}

	/**
	 * Runs the main looper and the app's threads until cond holds, opening what the app starts meanwhile
	 * and going back to (resuming) the activity below when the shown one finishes, which is then destroyed.
	 */
	void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (current.isFinishing() && !below.isEmpty()) {
				ActivityController<? extends Activity> done = shown.pause();
				current = (shown = below.pop().resume()).get();
				onTop(current.getComponentName());
				done.stop().destroy();
			}
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) open(next);
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + current);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	<T extends Activity> T waitFor(Class<T> cls) {
		until(() -> cls.isInstance(current));
		return cls.cast(current);
	}

	/**
	 * Logs in as a user would: the Home tab's trade tile, the login form, confirm, then accepts the
	 * disclaimer; returns the new tab host (streaming or delayed menu, by the user's rights).
	 */
	ScrollableTabActivity login(String user, String password) {
		Activity start = waitFor(ScrollableTabActivity.class);
		until(() -> page() instanceof Home);
		page().findViewById(R.id.home_trade).performClick();
		Activity login = page();
		((android.widget.EditText) login.findViewById(R.id.et_username)).setText(user);
		((android.widget.EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_confirm).performClick();
		until(() -> current instanceof Disclaimer || current instanceof ScrollableTabActivity && current != start);
		if (current instanceof Disclaimer) current.findViewById(R.id.disclaimer1_confirm).performClick();
		until(() -> current instanceof ScrollableTabActivity && current != start);
		return (ScrollableTabActivity) current;
	}

	/** The page on screen: the current activity, or the innermost page its activity groups show. */
	Activity page() {
		Activity a = current;
		while (a instanceof ActivityGroup && ((ActivityGroup) a).getCurrentActivity() != null)
			a = ((ActivityGroup) a).getCurrentActivity();
		return a;
	}

	/** The texts shown: the current activity's views, then the dialog on top, if any. */
	String texts() {
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder sb = new StringBuilder();
		collect(current.getWindow().getDecorView(), sb);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView_newsContent) { // draws its text itself, from the text it was given
			String drawn = ReflectionHelpers.getField(v, "mString");
			if (drawn != null) sb.append(drawn).append('\n');
		}
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		else if (v.getContentDescription() != null)
			sb.append(v.getContentDescription()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Ends the slide animations of the pages shown and of those just taken away (no frames run here). */
	private static void settle(View v) {
		v.clearAnimation();
		if (v instanceof ViewGroup) {
			((ViewGroup) v).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) settle(((ViewGroup) v).getChildAt(i));
		}
	}

	/** Prints the texts on screen and saves the screen as target/screens/NN-name.png. */
	void show(String name) {
		System.out.println("== " + name + " (" + current.getClass().getSimpleName() + ") ==\n" + texts());
		View root = current.getWindow().getDecorView();
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		settle(root);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", String.format("%02d-%s.png", ++shots, name));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

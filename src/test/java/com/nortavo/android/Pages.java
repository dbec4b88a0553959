package com.nortavo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps a user takes through the tab host's pages, for the content screens' tests. */
final class Pages {
	/** The tab host, on the tab of that index (0 Home, 1 watch list, 2 quote, 3 news, 4 More). */
	static ScrollableTabActivity tab(AppHost host, int index) {
		ScrollableTabActivity tabs = host.waitFor(ScrollableTabActivity.class);
		((RadioGroup) tabs.findViewById(R.id.bottomMenu)).check(index);
		return tabs;
	}

	/** Opens the More tab's entry for that screen, as a tap on its row does, and gives the screen. */
	static <T extends Activity> T more(AppHost host, Class<T> screen) {
		tab(host, 4);
		ListView list = (ListView) host.page().findViewById(R.id.list);
		int i = 0;
		while (!ConnectionTool.menuList.get(i).getCls().equals(screen)) i++;
		tap(list, i - 4);
		return screen.cast(((ScrollableTabActivity) host.current).getCurrentActivity());
	}

	/** Runs the app, letting the main looper's clock run too (for delayed posts), until cond holds. */
	static void until(AppHost host, BooleanSupplier cond) {
		host.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.getAsBoolean();
		});
	}

	/** The view of that id on the page shown, or else on the groups holding it. */
	static View find(AppHost host, int id) {
		for (Activity a = host.page(); a != null; a = a.getParent())
			if (a.findViewById(id) != null) return a.findViewById(id);
		return null;
	}

	/** Waits for the list of that id to show rows, and gives it. */
	static ListView list(AppHost host, int id) {
		until(host, () -> {
			ListView l = (ListView) find(host, id);
			return l != null && l.isShown() && l.getAdapter() != null && l.getAdapter().getCount() > 0;
		});
		return (ListView) find(host, id);
	}

	static void waitForText(AppHost host, String text) {
		until(host, () -> host.texts().contains(text));
	}

	/** A tap on a row of a list. */
	static void tap(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Runs a job with the stand-ins reading a copy of stubs/data in which one table is as given. */
	static void withData(String table, String csv, Runnable job) {
		try (StandInData data = new StandInData()) {
			data.write(table, csv);
			job.run();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}

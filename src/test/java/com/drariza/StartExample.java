package com.drariza;

import android.app.Activity;
import android.widget.ListView;

import com.drariza.host.AppHost;
import com.drariza.learningEnglish.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Starts the app as the launcher does, against the stand-in servers, and prints the texts of
 * its first page once the page has loaded what it shows. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		final MainActivity main = AppHost.launch();
		Activity page = AppHost.runUntil(new Callable<Activity>() {
			public Activity call() {
				Activity page = AppHost.page(main);
				if (page == null) {
					return null;
				}
				// Home's category list has loaded when it holds more than its header and footer
				ListView list = AppHost.find(page.getWindow().getDecorView(), ListView.class);
				return list == null || list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount() ? page : null;
			}
		});
		System.out.println("First page: " + page.getClass().getSimpleName());
		for (String text : AppHost.texts(page.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}

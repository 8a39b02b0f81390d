/*
 * Drives the favourites screen end to end against a new AppServer for each test, loaded from the
 * same data file, so changes made at the server never carry into the next test. Each test signs
 * in, launches, acts through the views, then checks the shown rows, the local stores, the started
 * intents or the server's data. After each test, queued tasks are drained before the server stops,
 * so late calls still find it listening.
 */
package com.app.wheresmyfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import appserver.AppServer;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

	private AppServer server;

	@Before
	public void startServer() throws Exception {
		server = AppRun.startServer();
	}

	@After
	public void stopServer() throws Exception {
		AppRun.drainTasks();
		server.stop();
	}

	private static Drawable image(ListView list, int row) {
		return ((ImageView) list.getChildAt(row).findViewById(R.id.requestimage)).getDrawable();
	}

	/**
	 * Returns the favourites cache as a flat list of number, name pairs.
	 */
	private static List<String> cached() throws Exception {
		SavingFav fav = new SavingFav(AppRun.app());
		fav.open();
		List<String> all = fav.FavDataString();
		fav.close();
		return all;
	}

	@Test
	public void startShowsTheServersListAndCachesIt() throws Exception {
		AppRun.signIn("5550001");
		Activity activity = AppRun.launch();
		assertEquals(List.of("Cara Dunn 5550009", "Ben Cole 5550003", "Anna Berg 5550002"), AppRun.rows(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.instruction).getVisibility());
		// The cache holds the same three friends in the same order as the screen, with each number
		// before its name.
		assertEquals(List.of("5550009", "Cara Dunn", "5550003", "Ben Cole", "5550002", "Anna Berg"), cached());
	}

	@Test
	public void emptyListShowsTheInstruction() throws Exception {
		AppRun.signIn("5550004");
		Activity activity = AppRun.launch();
		// User 5550004 is expected to have no favourites in the data file, so the adapter is
		// empty.
		assertEquals(0, AppRun.list(activity).getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.instruction).getVisibility());
	}

	@Test
	public void turningTheScreenWhileTheServerAnswersEndsItsCallsQuietly() throws Exception {
		AppRun.signIn("5550001");
		Activity activity = AppRun.launch();
		// Holding this latch blocks the serial executor, so the delete and refresh started below
		// stay queued until after recreate. The test has no assertions and fails only if something
		// throws when those tasks finish.
		CountDownLatch slowNetwork = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				slowNetwork.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		AppRun.list(activity).getChildAt(1).findViewById(R.id.addtofavourites).performClick();
		activity.findViewById(R.id.refresh).performClick();
		activity.recreate();
		slowNetwork.countDown();
		AppRun.drainTasks();
	}

	@Test
	public void refreshShowsWhatTheServerHoldsNow() throws Exception {
		AppRun.signIn("5550001");
		Activity activity = AppRun.launch();
		// Removes Ben at the server directly, without going through the app, so only a refresh can
		// make the screen drop him.
		new URL(AppRun.app().getString(R.string.domainname) + "favdelete.php?phone=5550001&favnum=5550003").openStream().close();
		activity.findViewById(R.id.refresh).performClick();
		AppRun.waitForDialog();
		assertEquals(List.of("Cara Dunn 5550009", "Anna Berg 5550002"), AppRun.rows(activity));
	}

	@Test
	public void addOpensTheHistoryAndClosesTheList() throws Exception {
		SavingNoti noti = new SavingNoti(AppRun.app());
		noti.open();
		// Two log entries are written; the history lists newest first, so Ben's row comes first.
		noti.insertNoti("Anna", "arrived home");
		noti.insertNoti("Ben", "left work");
		noti.close();
		AppRun.signIn("5550001");
		Activity activity = AppRun.launch();
		activity.findViewById(R.id.addfav).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The addfav button opens the history screen by action, and the list screen finishes
		// itself.
		assertEquals("com.app.wheresmyfriend.VIEWHISTORY", next.getAction());
		assertTrue(activity.isFinishing());
		// Resolving the action through the package manager checks that the manifest maps it to an
		// activity.
		String name = AppRun.app().getPackageManager().resolveActivity(next, 0).activityInfo.name;
		Activity history = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
		// ViewHistory sets a bare ListView as its content view, so that list is the first child of
		// the content frame.
		ListView shown = (ListView) ((ViewGroup) history.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, shown.getCount());
		// Uses startsWith because the row ends with the time of insertion.
		assertTrue(((String) shown.getItemAtPosition(0)).startsWith("Ben: left work  "));
	}

	@Test
	public void rowTapOpensTheFriendAndCountsTheTap() throws Exception {
		AppRun.signIn("5550001");
		Activity activity = AppRun.launch();
		// Row 2 is Anna Berg, third in the order Cara, Ben, Anna.
		AppRun.list(activity).getChildAt(2).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyFriend.class.getName(), next.getComponent().getClassName());
		assertEquals("Anna Berg", next.getStringExtra("name"));
		assertEquals("5550002", next.getStringExtra("num"));
		// The tap count starts at 0 in a fresh test and rises by one per tap.
		assertEquals(1, activity.getSharedPreferences("MySetting", Context.MODE_PRIVATE).getInt("count", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void removeTakesTheFriendOffTheServerTheCacheAndTheList() throws Exception {
		AppRun.signIn("5550001");
		Activity activity = AppRun.launch();
		AppRun.list(activity).getChildAt(1).findViewById(R.id.addtofavourites).performClick();
		// The toast is checked before any waiting, so it is shown while the click is handled, not
		// after the server answers.
		assertEquals("Name: Ben Cole Num: 5550003 Deleted", ShadowToast.getTextOfLatestToast());
		AppRun.waitForDialog();
		assertEquals(List.of("Cara Dunn 5550009", "Anna Berg 5550002"), AppRun.rows(activity));
		assertEquals(List.of("5550009", "Cara Dunn", "5550002", "Anna Berg"), cached());
		// A refresh still lacks Ben, which shows that the delete reached the server and not only
		// the cache.
		activity.findViewById(R.id.refresh).performClick();
		AppRun.waitForDialog();
		assertEquals(List.of("Cara Dunn 5550009", "Anna Berg 5550002"), AppRun.rows(activity));
	}

	@Test
	public void thumbnailKeepsTheServerNumberOfAKnownFriendOnly() throws Exception {
		AppRun.signIn("5550001");
		Activity activity = AppRun.launch();
		ListView list = AppRun.list(activity);
		AppRun.waitForPictures(list);
		// Exact classes are compared. Row 0 (Cara, no server number) shows a plain BitmapDrawable,
		// while row 2 (Anna, server number 102) shows a drawable of another class.
		assertEquals("the unknown picture", BitmapDrawable.class, image(list, 0).getClass());
		assertNotEquals("the server's picture", BitmapDrawable.class, image(list, 2).getClass());
		SavingServerNumber numbers = new SavingServerNumber(AppRun.app()).open();
		assertEquals("102", numbers.getServerNumber("5550002"));
		assertEquals("103", numbers.getServerNumber("5550003"));
		// Nothing is stored for Cara, and an unknown number reads back as an empty string.
		assertEquals("", numbers.getServerNumber("5550009"));
		numbers.close();
	}
}

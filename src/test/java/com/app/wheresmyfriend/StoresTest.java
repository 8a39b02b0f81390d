/*
 * Exercises each local SQLite store and the network check directly through the test application's
 * Context, with no screen involved. Each test opens a store, writes rows and checks what the query
 * methods return. It then closes, drops and reopens the store to show the table comes back empty.
 * Distances are built as METRE offsets in latitude at a fixed longitude, and only the reminder
 * check talks to AppServer.
 */
package com.app.wheresmyfriend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import appserver.AppServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowNetworkInfo;

/** the local stores and the network check, each through its real database in the app */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	/** about 1 m of latitude, in degrees */
	private static final double METRE = 1 / 111195.0;

	@Test
	public void favouritesKeepPairsLastFirstAndDeleteByNumber() throws Exception {
		// open returns the store, so calls can chain; getData is false while the table is empty.
		SavingFav fav = new SavingFav(AppRun.app()).open();
		assertFalse(fav.getData());
		fav.createEntry("5550002", "Anna");
		fav.createEntry("5550003", "Ben");
		// Duplicates are kept as separate rows, and the list comes back newest first.
		fav.createEntry("5550003", "Ben");
		assertTrue(fav.getData());
		assertEquals(List.of("5550003", "Ben", "5550003", "Ben", "5550002", "Anna"), fav.FavDataString());
		// Both the number and the name must match.
		assertTrue(fav.exitsinfav("5550003", "Ben"));
		assertFalse(fav.exitsinfav("5550003", "Anna"));
		// Deleting by number removes every row with that number, here both Ben rows.
		fav.deletefav("5550003");
		assertEquals(List.of("5550002", "Anna"), fav.FavDataString());
		fav.delete();
		assertFalse(fav.getData());
		fav.createEntry("5550002", "Anna");
		fav.close();
		// dropdb runs after close; reopening then starts from an empty table, losing the Anna row
		// just added.
		fav.dropdb();
		assertFalse(fav.open().getData());
	}

	@Test
	public void placesAreFoundWithin20Metres() throws Exception {
		SavingLocation places = new SavingLocation(AppRun.app()).open();
		places.insertLocation("Anna", "home", 52.0, 13.0);
		places.insertLocation("Anna", "work", 52.0 + 100 * METRE, 13.0);
		places.insertLocation("Anna", "work", 52.0 + 100 * METRE, 13.0);
		places.insertLocation("Ben", "gym", 52.0, 13.0);
		// A query 15 m from home matches it. At 130 m the nearest place, work, is 30 m away,
		// beyond 20 m, so the answer is 'no'. An unknown person also gets 'no'.
		assertEquals("home", places.getDataString("Anna", 52.0 + 15 * METRE, 13.0));
		assertEquals("no", places.getDataString("Anna", 52.0 + 130 * METRE, 13.0));
		assertEquals("no", places.getDataString("Carl", 52.0, 13.0));
		// Titles come back newest first with duplicates kept; deletedata removes both work rows
		// and leaves Ben's gym.
		assertEquals(List.of("work", "work", "home"), places.getTitleString("Anna"));
		assertEquals(List.of(52.0 + 100 * METRE, 13.0), places.getlocation("Anna", "work"));
		// A title stored only for another person gives an empty list.
		assertEquals(List.of(), places.getlocation("Anna", "gym"));
		places.deletedata("Anna", "work");
		assertEquals(List.of("home"), places.getTitleString("Anna"));
		assertEquals(List.of("gym"), places.getTitleString("Ben"));
		places.close();
		places.dropdb();
		assertEquals(List.of(), places.open().getTitleString("Ben"));
	}

	@Test
	public void notificationLogKeepsPaddedNamesAndTimesLastFirst() throws Exception {
		SavingNoti log = new SavingNoti(AppRun.app()).open();
		log.insertNoti("Anna", "arrived home");
		// A null message is read back as the string 'null', and names come back with a space on
		// each side.
		log.insertNoti("Ben", null);
		List<String> all = log.getDataString();
		// Indexes 2 and 5 hold the times, which are checked separately.
		assertEquals(List.of(" Ben ", "null", " Anna ", "arrived home"), List.of(all.get(0), all.get(1), all.get(3), all.get(4)));
		// The time is a two-digit hour and minute, AM or PM, then a three-letter month and a
		// two-digit day in brackets.
		assertTrue(all.get(2), all.get(2).matches("\\d\\d:\\d\\d [AP]M\\([A-Z][a-z]{2} \\d\\d\\)"));
		log.close();
		log.dropdb();
		assertEquals(List.of(), log.open().getDataString());
	}

	@Test
	public void remindersAreNearWithin250MetresAndDeleteById() throws Exception {
		SavingReminder reminders = new SavingReminder(AppRun.app()).open();
		// Arguments are status, name, number, message, place, latitude and longitude.
		reminders.insertLocation("0", "Anna", "5550002", "hi", "Main St", 52.0, 13.0);
		reminders.insertLocation("1", "Ben", "5550003", "bye", "Park", 52.0 + 200 * METRE, 13.0);
		// Anna is 200 m from the query, within 250, but at 300 m she is not. Ben, already at
		// status 1, is 100 m from the 300 m point and still counts.
		assertTrue(reminders.getDataString("Anna", 52.0 + 200 * METRE, 13.0));
		assertFalse(reminders.getDataString("Anna", 52.0 + 300 * METRE, 13.0));
		assertTrue("a fired one counts too", reminders.getDataString("Ben", 52.0 + 300 * METRE, 13.0));
		List<String> all = reminders.getAllString();
		// Each reminder is eight strings: id, status, name, number, message, place, latitude and
		// longitude. Ids run from 1 and come back newest first.
		assertEquals(List.of("2", "1", "Ben", "5550003", "bye", "Park"), all.subList(0, 6));
		assertEquals(List.of("1", "0", "Anna", "5550002", "hi", "Main St", "52.0", "13.0"), all.subList(8, 16));
		// An unknown id deletes nothing; id 1 removes Anna and leaves Ben's eight strings.
		reminders.deletereminder("9");
		reminders.deletereminder("1");
		assertEquals(all.subList(0, 8), reminders.getAllString());
		reminders.close();
		reminders.dropdb();
		assertEquals(List.of(), reminders.open().getAllString());
	}

	@Test
	public void checkreminderSendsEachPendingOneWithin20MetresThroughTheServer() throws Exception {
		AppServer server = AppRun.startServer();
		try {
			SavingReminder reminders = new SavingReminder(AppRun.app()).open();
			reminders.insertLocation("0", "Anna", "5550002", "I am here", "Main St", 52.0, 13.0);
			reminders.insertLocation("0", "Ben", "5550003", "Near you", "Park", 52.0 + 100 * METRE, 13.0);
			// The phone is 10 m from Anna and 90 m from Ben, so only Anna is within 20 m.
			reminders.checkreminder(52.0 + 10 * METRE, 13.0, "5550001");
			assertFalse("a cursor left open", ShadowCloseGuard.getErrors().toString().contains("Cursor"));
			// The send happens off this thread, so this polls for up to about 5 s.
			for (int i = 0; i < 200 && server.notifications.isEmpty(); i++) {
				Thread.sleep(25);
			}
			assertEquals(1, server.notifications.size());
			// The notification goes to Anna's number, from the given phone, with her message and
			// type 5.
			assertArrayEquals(new String[] {"5550002", "5550001", "I am here", "5"}, server.notifications.get(0));
			List<String> all = reminders.getAllString();
			// Anna comes back as a new row, id 3 with status 1, ahead of Ben, who is still id 2
			// with status 0. Two reminders remain.
			assertEquals(List.of("3", "1", "Anna"), all.subList(0, 3));
			assertEquals(List.of("2", "0", "Ben"), all.subList(8, 11));
			assertEquals(16, all.size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void requestsAreKeyedByNumberAndDeleteByPaddedName() throws Exception {
		SavingRequest requests = new SavingRequest(AppRun.app()).open();
		requests.insertRequest("Anna", "5550002");
		requests.insertRequest("Ben", "5550003");
		// The number is a unique key, so a second insert with it throws.
		assertThrows(SQLiteConstraintException.class, () -> requests.insertRequest("Anna again", "5550002"));
		assertEquals(List.of(" Ben ", "5550003", " Anna ", "5550002"), requests.getDataString());
		// Deletion matches the padded name as stored, so a plain 'Anna' removes nothing.
		requests.deletefav("5550002", "Anna");
		assertEquals(4, requests.getDataString().size());
		requests.deletefav("5550002", " Anna ");
		assertEquals(List.of(" Ben ", "5550003"), requests.getDataString());
		requests.close();
		requests.dropdb();
		assertEquals(List.of(), requests.open().getDataString());
	}

	@Test
	public void serverNumbersKeepTheFirstOneStored() throws Exception {
		SavingServerNumber numbers = new SavingServerNumber(AppRun.app()).open();
		numbers.createEntery("5550002", "102");
		// The first server number stored for a phone number is kept, and the later 999 is ignored.
		numbers.createEntery("5550002", "999");
		numbers.createEntery("5550003", "103");
		assertEquals("102", numbers.getServerNumber("5550002"));
		// An unknown number gives an empty string.
		assertEquals("", numbers.getServerNumber("5550009"));
		numbers.close();
		numbers.dropdb();
		assertEquals("", numbers.open().getServerNumber("5550003"));
	}

	@Test
	public void connectionIsAvailableOnlyWhileTheActiveNetworkIsConnected() {
		Context app = AppRun.app();
		// Robolectric's default active network is connected.
		assertTrue(CheckNetworkConnection.isConnectionAvailable(app));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replacing it with a disconnected network makes the check return false.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(CheckNetworkConnection.isConnectionAvailable(app));
	}
}

/*
 * Helpers shared by the Robolectric tests. They start AppServer on the port the app's server
 * address names, store a signed-in phone, start whichever activity the manifest marks as launcher,
 * and read its list. The wait helpers keep running the main looper's queued work, so results that
 * background threads post to it get delivered. drainTasks belongs before the server stops.
 */
package com.app.wheresmyfriend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;

import com.squareup.picasso.Picasso;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** starts the app as its users do, against the app-server stand-in, and waits on its tasks */
class AppRun {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static AppServer startServer() throws Exception {
		// The domainname URL must carry an explicit port, since Uri.getPort gives -1 without one.
		// The data file path is relative, so tests must run from the project root.
		int port = Uri.parse(app().getString(R.string.domainname)).getPort();
		return new AppServer(Path.of("stubs/server/users.txt"), port);
	}

	/** what the sign-in, which is not part of this code, leaves behind */
	static void signIn(String phone) {
		// commit writes synchronously, so the phone is stored before launch starts the activity.
		app().getSharedPreferences("MySetting", Context.MODE_PRIVATE).edit().putString("userphone", phone).commit();
	}

	/** the launcher activity the manifest names, started and waited on until its list is loaded */
	static Activity launch() throws Exception {
		// a new process has no Picasso yet; the one of an earlier test lost its threads with it
		ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		// Resolving the launcher intent, instead of naming a class, starts exactly the activity
		// the manifest declares.
		String name = app().getPackageManager().resolveActivity(main, 0).activityInfo.name;
		// setup takes the activity through create, start, resume and becoming visible;
		// waitForDialog then lets its first server call finish.
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
		waitForDialog();
		return activity;
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.favlistview);
	}

	/** each row's name and number, as the list shows them */
	static List<String> rows(Activity activity) {
		ListView list = list(activity);
		List<String> rows = new ArrayList<>();
		// getChildCount counts only the rows the ListView has laid out, so rows beyond the visible
		// area are not returned.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.requestname)).getText() + " " + ((TextView) row.findViewById(R.id.favnum)).getText());
		}
		return rows;
	}

	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Runs at most 400 rounds of 25 ms, about 10 s. On timeout it simply returns, and the
		// caller's assertions report the failure.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// and the next frames, which lay out what the last task changed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** until every row shows a picture: Picasso hands its results over on a 200 ms delay */
	static void waitForPictures(ListView list) throws InterruptedException {
		waitUntil(() -> {
			// Each check moves the looper clock forward 250 ms, which passes the 200 ms hand-over
			// delay in one step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			for (int i = 0; i < list.getChildCount(); i++) {
				if (((ImageView) list.getChildAt(i).findViewById(R.id.requestimage)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
	}

	/** lets the app's background tasks end within the test that started them */
	static void drainTasks() throws Exception {
		FutureTask<Void> marker = new FutureTask<>(() -> null);
		// The marker runs only after every task queued on the serial executor before it, so a
		// return from get means those tasks have finished. After 10 s, get throws TimeoutException
		// instead.
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		marker.get(10, TimeUnit.SECONDS);
		// Lets the results those tasks posted to the main thread be delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** until the please-wait dialog of the last server call is gone */
	static void waitForDialog() throws InterruptedException {
		waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Having no dialog at all counts as done.
			return d == null || !d.isShowing();
		});
	}
}

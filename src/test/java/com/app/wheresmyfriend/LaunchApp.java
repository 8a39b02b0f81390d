/*
 * Runs the app once as a chosen user (system property phone, default 5550001). It prints each
 * favourites row, or the instruction text when the list is empty, then waits for the thumbnails
 * and saves the drawn window as a PNG.
 */
package com.app.wheresmyfriend;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import appserver.AppServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -q test -Dtest=LaunchApp): the app-server stand-in with its
 * data file, a signed-in user, the launcher activity; prints the screen and writes
 * target/screen.png. Surefire's default patterns leave it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void start() throws Exception {
		AppServer server = AppRun.startServer();
		String phone = System.getProperty("phone", "5550001");
		AppRun.signIn(phone);
		Activity activity = AppRun.launch();
		System.out.println("Favourites of " + phone + ":");
		for (String row : AppRun.rows(activity)) {
			System.out.println("  " + row);
		}
		TextView instruction = (TextView) activity.findViewById(R.id.instruction);
		if (instruction.getVisibility() == View.VISIBLE) {
			System.out.println("  " + instruction.getText());
		}
		AppRun.waitForPictures(AppRun.list(activity));
		View screen = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode is what makes this draw real pixels into the bitmap.
		screen.draw(new Canvas(bitmap));
		// The target folder is resolved from the working directory and must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
		server.stop();
	}
}

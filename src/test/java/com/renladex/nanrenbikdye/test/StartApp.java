/*
 * Launches MainActivity once and draws its decor view into an ARGB_8888 bitmap the size of the
 * laid-out window. It then writes that bitmap as a PNG to target/screenshot.png and prints the
 * caption and the path.
 */
package com.renladex.nanrenbikdye.test;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app under Robolectric and saves its window as target/screenshot.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View window = activity.getWindow().getDecorView();
		// The size comes from the layout that setupActivity ran; a width or height of zero would
		// make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and the target folder must
		// already exist.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Caption: " + ((TextView) activity.findViewById(R.id.viewstop_f)).getText());
		System.out.println("Screenshot: target/screenshot.png");
	}
}

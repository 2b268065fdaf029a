/*
 * Runs the app once under Robolectric against a ForumServer on port 8642, reusing a server already
 * listening there, and records what the first screen shows. It pumps the main looper until the
 * forum card is visible, then lets a further second of posted work run. It prints the visible
 * texts depth-first, draws the decor view into a bitmap and saves it as PNG. Native graphics mode
 * makes that drawing produce real pixels.
 */
package com.wellaren.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.forum.ForumServer;

/**
 * The start (README): the forum stand-in on the config's port, unless one runs there already, then
 * MainActivity as the launcher intent starts it. Prints the screen's texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		try
		{
			// A BindException means the port is taken, and the test then talks to whatever listens
			// there.
			new ForumServer(8642, ForumServer.load("stubs/forum-server/forum-data.properties"));
		}
		catch (BindException e)
		{
			System.out.println("Using the forum stand-in already on port 8642");
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View card = activity.findViewById(com.tv.channel.frequency.R.id.card_forum);
		// At most 200 rounds of 20 ms, about 4 s. The sleep gives the background thread time, and
		// idle runs the results it posted. The loop ends without failing if the card never shows.
		for (int n = 0; n < 200 && card.getVisibility() != View.VISIBLE; n++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Advances the looper's clock by a second and runs whatever was posted for that span.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		print(activity.getWindow().getDecorView());
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// FileOutputStream throws FileNotFoundException if the target directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/start.png");
	}

	private static void print(View view)
	{
		// Visibility here is each view's own flag, so a visible child inside a hidden parent still
		// prints.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			System.out.println(((TextView) view).getText());
		}
		for (int n = 0; view instanceof ViewGroup && n < ((ViewGroup) view).getChildCount(); n++)
		{
			print(((ViewGroup) view).getChildAt(n));
		}
	}
}

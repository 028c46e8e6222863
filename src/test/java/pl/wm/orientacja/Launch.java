/*
 * Builds ActivityMain, waits with OrientacjaTestRunner.finishTasks for its background work and the
 * UI updates that work posts, then forces a 480 by 800 layout so that drawing off screen has real
 * sizes. The drawn bitmap and the text dump both come from the same decor view tree, so they show
 * the same state.
 */
package pl.wm.orientacja;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the launcher does it: ActivityMain against the API stand-in, run until its
 * start-up work is done; writes target/screen.png and prints the texts on the screen.
 * mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(OrientacjaTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// setup() only starts the start-up tasks, so without this wait the picture would show the
		// screen before their results arrive.
		OrientacjaTestRunner.finishTasks();
		View root = main.getWindow().getDecorView();
		// EXACTLY fixes the size whatever the content asks for, and the layout on the next line
		// must use the same 480 by 800.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The path is relative to the working directory, and opening the stream fails if the
		// target folder does not exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png. Texts on it:");
		printTexts(root);
	}

	private static void printTexts(View view) {
		// isShown is false when this view or any ancestor is not VISIBLE, so texts inside hidden
		// groups are walked but never printed.
		if (view instanceof TextView && view.isShown())
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}

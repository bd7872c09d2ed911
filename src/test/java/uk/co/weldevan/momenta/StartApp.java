package uk.co.weldevan.momenta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): launches the manifest's launcher activity in Robolectric, on a phone or,
 * with -Dtablet=true, on a tablet; prints the screen's visible text and writes target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	public static final String PHONE = "w360dp-h640dp-port";
	public static final String TABLET = "w1024dp-h768dp-land";

	/** Starts the launcher activity as the launcher would, on the given screen qualifiers. */
	public static Activity launch(String qualifiers) throws Exception {
		// Set before the activity is built, so layouts and resources are chosen for this screen.
		RuntimeEnvironment.setQualifiers(qualifiers);
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launch intent names the manifest's launcher class; asSubclass throws if it is not an
		// Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// The condition is already true, so this just idles the main looper once and runs work
		// posted during setup.
		TestSupport.await(() -> true);
		return activity;
	}

	@Test
	public void start() throws Exception {
		// Reads the "tablet" system property; if it is absent, the phone is used.
		boolean tablet = Boolean.getBoolean("tablet");
		Activity activity = launch(tablet ? TABLET : PHONE);
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen text:\n" + TestSupport.visibleText(root));
		// Sized from the laid-out decor view; real pixels depend on NATIVE graphics mode.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String file = "target/start-" + (tablet ? "tablet" : "phone") + ".png";
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen picture: " + file);
	}
}

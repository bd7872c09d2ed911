package uk.co.weldevan.momenta;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;
import uk.co.weldevan.momenta.activities.*;
import uk.co.weldevan.momenta.utils.PreferenceClass;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpPhoneTest {
  static void shot(Activity a, String n) throws Exception {
    View root = a.getWindow().getDecorView();
    System.out.println("TEXT " + n + ": " + TestSupport.visibleText(root));
    Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    FileOutputStream o = new FileOutputStream("/tmp/phone-" + n + ".png"); b.compress(Bitmap.CompressFormat.PNG, 100, o); o.close();
  }
  static Activity start(Class<? extends Activity> c, Intent i) throws Exception {
    Activity a = Robolectric.buildActivity(c, i).setup().get();
    TestSupport.await(() -> true);
    return a;
  }
  @Test public void screens() throws Exception {
    RuntimeEnvironment.setQualifiers(StartApp.PHONE);
    PreferenceClass.setDataDownloaded(RuntimeEnvironment.getApplication(), true);
    Activity h = start(ActivityHome.class, null);
    Assert.assertNotNull(h.findViewById(R.id.about_you_button));
    Assert.assertNotNull(h.findViewById(R.id.settings_button));
    Assert.assertNotNull(h.findViewById(R.id.create_new_profile_button));
    shot(h, "home");
    shot(start(ActivityPrivacy.class, null), "privacy");
    shot(start(ActivityAbout.class, null), "about");
    shot(start(ActivityTutorial.class, null), "tutorial");
    shot(start(ActivityCreateNewProfile.class, null), "create");
    shot(start(ActivityReviewProfiles.class, null), "reviews");
    Intent v = new Intent(); v.putExtra("video_asset_url", "MomentaTutorialVideo.mp4");
    start(ActivityVideoPlayer.class, v);
    Intent p = new Intent(); p.putExtra("personId", 1L); p.putExtra("update", false);
    shot(start(ActivityProfileCreated.class, p), "created");
    h.onBackPressed();
    Assert.assertTrue(ActivityLogin.FINISH_ACTIVITY);
  }
}

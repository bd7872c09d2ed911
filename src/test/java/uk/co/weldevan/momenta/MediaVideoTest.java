/*
 * Robolectric tests that check how the app plays videos, lists and deletes cached character videos
 * on the video admin screens, and downloads then reuses character images. Every test signs in
 * first, against a backend rule shared by the whole class. The helpers play and assertStreams
 * follow the player intent a screen started, then compare the streamed bytes with the asset files
 * under stubs/backend/assets, and ProfileCreatedTest reuses them. A cached video is made by
 * writing a small file, named from the profile key, into the app's files directory. The tablet
 * test shows the app then plays that local path instead of streaming.
 */
package uk.co.weldevan.momenta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.activeandroid.query.Select;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import uk.co.weldevan.momenta.activities.ActivityCreateNewProfile;
import uk.co.weldevan.momenta.activities.ActivityVideoPlayer;
import uk.co.weldevan.momenta.activities.VideoAdminActivity;
import uk.co.weldevan.momenta.model.Character;
import uk.co.weldevan.momenta.tablet.ActivityTabCreateProfileStart;
import uk.co.weldevan.momenta.tablet.ActivityTabHome;
import uk.co.weldevan.momenta.tablet.VideoAdminTabActivity;
import uk.co.weldevan.momenta.utils.PreferenceClass;
import uk.co.weldevan.momenta.utils.VideoUtils;
import uk.co.weldevan.momenta.widgets.CustomProgressDialog;
import uk.co.weldevan.momenta.widgets.NetworkedCacheableImageView;
import uk.co.weldevan.momenta.widgets.animatedgifs.GifView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing videos, the video admin screens and the networked character images. */
@RunWith(RobolectricTestRunner.class)
public class MediaVideoTest {
	/**
	 * Base URI every streamed video must use; assertStreams appends the asset file name to it, so
	 * a change to the asset server's host, port or path must be made here too.
	 */
	private static final String ASSETS = "http://backend.example:8082/7/";

	/**
	 * Robolectric's application context, used for the files and cache directories, string
	 * resources and preferences that the screens under test also read.
	 */
	private final Context mApp = RuntimeEnvironment.getApplication();

	/**
	 * A class rule wraps the whole class once, so the backend is set up a single time for all
	 * tests here rather than for each test.
	 */
	@ClassRule
	public static final TestRule BACKEND = TestSupport.BACKEND;

	/**
	 * Runs before every test, so each test starts signed in whatever an earlier test did.
	 */
	@Before
	public void signIn() throws Exception {
		TestSupport.signIn(mApp);
	}

	/** Opens the video player the activity started and returns its VideoView, checked as started. */
	static ShadowVideoView play(Activity from) {
		// Takes and consumes the next intent the activity started, so two calls on the same
		// activity read two successive starts, as the tablet test does.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(ActivityVideoPlayer.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume with that intent, so the player should already have
		// started its video when the shadow is read.
		Activity player = Robolectric.buildActivity(ActivityVideoPlayer.class, intent).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.activity_video_player_video));
		// START is the shadow's state after start() was called; a player that only set the URI
		// would fail here.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		return video;
	}

	/** The video streams the asset from the stand-in's asset server, which serves that file. */
	static void assertStreams(ShadowVideoView video, String asset) throws Exception {
		// The URI must be the asset base followed by the file name, with nothing added.
		assertEquals(ASSETS + asset, video.getVideoURIString());
		// The URI is then actually fetched and its bytes compared with the file on disk, so the
		// test checks the server serves that asset and not just the URI string.
		try (InputStream in = new URL(video.getVideoURIString()).openStream()) {
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/assets", asset)), in.readAllBytes());
		}
	}

	/**
	 * Writes three bytes to cv_ plus the profile key in the files directory, overwriting any
	 * earlier file; the admin list shows a file this small as 0MB.
	 */
	private File cachedVideo(String profile) throws Exception {
		return Files.write(new File(mApp.getFilesDir(), "cv_" + profile).toPath(), new byte[] {1, 2, 3}).toFile();
	}

	/**
	 * Rows may appear only after later work, so await polls until the list has at least one
	 * laid-out child; the first visible row is then returned.
	 */
	private static View firstRow(Activity activity) throws Exception {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		TestSupport.await(() -> list.getChildCount() > 0);
		return list.getChildAt(0);
	}

	@Test
	@Config(qualifiers = StartApp.TABLET)
	public void tabletVideosStreamFromTheAssetServerAndACachedCharacterVideoFromItsFile() throws Exception {
		// The tablet start screen offers both the about video and the tutorial video, and each
		// click must start a player that streams its own asset.
		Activity start = Robolectric.buildActivity(ActivityTabCreateProfileStart.class).setup().get();
		start.findViewById(R.id.about_you_video_button).performClick();
		assertStreams(play(start), "MomentaAboutVideo.mp4");
		start.findViewById(R.id.play_button_tutorial).performClick();
		assertStreams(play(start), "MomentaTutorialVideo.mp4");

		Character pioneer = SavedProfilesCases.pioneer();
		// With no cached file, the pioneer's character video streams from the asset server.
		VideoUtils.playCharacterVideo(start, pioneer);
		assertStreams(play(start), "char_pioneer.mp4");
		// Once cv_SIC-D exists, the same call must play the local file path instead of a stream.
		File cached = cachedVideo("SIC-D");
		VideoUtils.playCharacterVideo(start, pioneer);
		assertEquals(cached.getAbsolutePath(), play(start).getVideoPath());
	}

	@Test
	public void phoneCreateProfileScreenPlaysTheTutorialVideo() throws Exception {
		// The phone create-profile screen starts the same tutorial stream from its own button.
		Activity create = Robolectric.buildActivity(ActivityCreateNewProfile.class).setup().get();
		create.findViewById(R.id.tutorial_imageview_button).performClick();
		assertStreams(play(create), "MomentaTutorialVideo.mp4");
	}

	/** Lists the cached video of a Character only, plays it, and deletes it after confirmation. */
	private void checkVideoAdmin(Class<? extends Activity> screen) throws Exception {
		// Creates the pioneer Character so the SIC-D file has a character to be listed under; the
		// returned object is not needed.
		SavedProfilesCases.pioneer();
		File cached = cachedVideo("SIC-D");
		// A cached file with no matching Character: the list must leave it out and the delete must
		// leave it on disk.
		File orphan = cachedVideo("NOBODY");
		// Marks SIC-D as cached in preferences, so the delete can be seen clearing the flag.
		PreferenceClass.setCacheVideo(mApp, true, "SIC-D");
		Activity admin = Robolectric.buildActivity(screen).setup().get();
		ListView list = (ListView) admin.findViewById(android.R.id.list);
		View row = firstRow(admin);
		// Exactly one row, which shows the orphan file is not listed.
		assertEquals(1, list.getAdapter().getCount());
		// Row text is the character title, the size (0MB for three bytes) and the delete label,
		// with each line ended by a newline.
		assertEquals("The Pioneer\n0MB\n" + mApp.getString(R.string.label_delete) + "\n", TestSupport.visibleText(row));
		ImageView image = (ImageView) row.findViewById(R.id.character_image);
		// The character image loads later, so the test waits for a bitmap drawable before going
		// on.
		TestSupport.await(() -> image.getDrawable() instanceof BitmapDrawable);

		// Clicking the row itself plays the cached file's path, not a stream.
		row.performClick();
		assertEquals(cached.getAbsolutePath(), play(admin).getVideoPath());

		// The first delete is cancelled with the negative button, and the file must still exist.
		row.findViewById(R.id.deleteButton).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.getString(R.string.delete_warning_2), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(cached.exists());

		row.findViewById(R.id.deleteButton).performClick();
		// The second delete is confirmed; idling the main looper lets the deletion and the list
		// refresh run before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the chosen video goes: its file and preference flag are cleared, the orphan stays,
		// and both the adapter and the list are empty.
		assertFalse(cached.exists());
		assertTrue(orphan.exists());
		assertFalse(PreferenceClass.getCacheVideo(mApp, "SIC-D"));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, list.getChildCount());
	}

	@Test
	@Config(qualifiers = StartApp.TABLET)
	public void tabletVideoAdminListsPlaysAndDeletesCachedVideos() throws Exception {
		checkVideoAdmin(VideoAdminTabActivity.class);
	}

	@Test
	public void phoneVideoAdminListsPlaysAndDeletesCachedVideos() throws Exception {
		// Same checks on the phone screen; only the activity class differs.
		checkVideoAdmin(VideoAdminActivity.class);
	}

	/**
	 * Depth-first search for the first GifView in a view tree, returning null when there is none,
	 * so the test can find the animation in the dialog's decor view without knowing its layout.
	 */
	private static GifView findGif(View view) {
		if (view instanceof GifView) {
			return (GifView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GifView gif = findGif(((ViewGroup) view).getChildAt(i));
				if (gif != null) {
					return gif;
				}
			}
		}
		return null;
	}

	@Test
	@Config(qualifiers = StartApp.TABLET)
	public void characterImageDownloadsFromTheAssetServerThenShowsFromCache() throws Exception {
		// Other tests in this JVM may have left the image in the shared memory cache.
		Field memory = NetworkedCacheableImageView.class.getDeclaredField("sCache");
		// sCache is private and static, so reflection opens it and get(null) reads it without an
		// instance; evicting it forces a real download below.
		memory.setAccessible(true);
		((LruCache<?, ?>) memory.get(null)).evictAll();

		// Opening the tablet home shows the custom progress dialog with an animated gif while the
		// characters download.
		Activity home = Robolectric.buildActivity(ActivityTabHome.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof CustomProgressDialog);
		assertNotNull(findGif(progress.getWindow().getDecorView()));
		// Waits until the SIC-D Character row exists and the latest dialog is no longer showing.
		TestSupport.await(() -> new Select().from(Character.class).where("Profile = ?", "SIC-D").executeSingle() != null
				&& !ShadowDialog.getLatestDialog().isShowing());

		// A cached file makes the admin screen list the pioneer, so its image view can be checked.
		cachedVideo("SIC-D");
		home.findViewById(R.id.activity_tab_home_settings_button).performClick();
		// The admin screen is then built with the intent the settings button started.
		Intent settings = shadowOf(home).getNextStartedActivity();
		ImageView image = (ImageView) firstRow(Robolectric.buildActivity(VideoAdminTabActivity.class, settings)
				.setup().get()).findViewById(R.id.character_image);
		TestSupport.await(() -> image.getDrawable() instanceof BitmapDrawable);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The bitmap must be 48 pixels wide, and exactly one img_ file must be in the cache
		// directory after the download.
		assertEquals(48, bitmap.getWidth());
		assertEquals(1, mApp.getCacheDir().list((dir, name) -> name.startsWith("img_")).length);

		// A second admin screen must show the very same Bitmap instance, so it is taken from the
		// memory cache and not loaded again.
		ImageView again = (ImageView) firstRow(Robolectric.buildActivity(VideoAdminTabActivity.class).setup().get())
				.findViewById(R.id.character_image);
		assertSame(bitmap, ((BitmapDrawable) again.getDrawable()).getBitmap());
	}
}

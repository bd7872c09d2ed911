/*
 * Lists cached video files on disk, each paired with the Character whose Profile matches the part
 * of the file name after the first underscore. Deleting a row asks for confirmation, then removes
 * the file, rescans the cache and clears that profile's cache-video preference.
 */
package uk.co.weldevan.momenta.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import com.activeandroid.query.Select;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.adapters.CachedVideoAdapter;
import uk.co.weldevan.momenta.model.CachedVideo;
import uk.co.weldevan.momenta.model.Character;
import uk.co.weldevan.momenta.utils.PreferenceClass;
import uk.co.weldevan.momenta.utils.VideoUtils;

public class VideoAdminActivity extends ActivityBase implements CachedVideoAdapter.VideoDeleteListener {

	private CachedVideoAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video_admin);

		setup();

	}

	private void setup() {

		List<File> cachedFiles = VideoUtils.getCachedVideos(this);
		List<CachedVideo> cachedVideos = new ArrayList<CachedVideo>();

		for (File f : cachedFiles) {
			String name = f.getName();
			// the profile name follows the first underscore in the file name
			String profile = name.substring(name.indexOf('_') + 1);
			// With no underscore, indexOf gives -1, so the whole file name is used as the profile.
			// Files with no matching Character are silently left out of the list.
			Character c = new Select().from(Character.class).where("Profile = ?", profile).executeSingle();

			if (c != null) {
				CachedVideo cv = new CachedVideo(c, f);
				cachedVideos.add(cv);
			}
		}

		// The ListView and adapter are wired up only on the first call; later rescans just hand
		// new data to the existing adapter.
		if (adapter == null) {
			adapter = new CachedVideoAdapter(this, cachedVideos, this);
			ListView listview = (ListView) findViewById(android.R.id.list);
			listview.setAdapter(adapter);
		} else {
			adapter.setCachedVideos(cachedVideos);
		}

	}

	@Override
	public void deleteVideoFile(final File file, final Character c) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.delete_warning_2);

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				// setup() rebuilds the list from the files found on disk, so the list shows what
				// is actually still cached.
				file.delete();
				setup();
				PreferenceClass.setCacheVideo(VideoAdminActivity.this, false, c.getProfile());

			}
		});
		// Cancel only dismisses the dialog, so the file and the preference stay untouched.
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// do nothing
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

}

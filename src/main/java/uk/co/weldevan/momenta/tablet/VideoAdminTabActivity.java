/*
 * Lists cached video files and lets the user delete one after confirming. setup scans the cache
 * and keeps only files whose name maps to a stored Character profile. On its first call it creates
 * the adapter; after that it hands the adapter the new list. deleteVideoFile is called back from
 * the adapter; it deletes the file, reruns setup and clears that profile's cache-video preference.
 */
package uk.co.weldevan.momenta.tablet;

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

public class VideoAdminTabActivity extends ActivityTabBase implements
        CachedVideoAdapter.VideoDeleteListener {
   
   private CachedVideoAdapter adapter;
   
   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_tab_video_admin);
      setup();
   }
   
   private void setup() {
      List<File> cachedFiles = VideoUtils.getCachedVideos(this);
      List<CachedVideo> cachedVideos = new ArrayList<CachedVideo>();
      for (File f : cachedFiles) {
         // Profile name is in the file name
         String name = f.getName();
         // The profile is everything after the first underscore, so "x_y" gives "y". A name with
         // no underscore gives indexOf -1, so substring(0) keeps the whole name.
         String profile = name.substring(name.indexOf('_') + 1);
         
         Character c = new Select().from(Character.class).where("Profile = ?", profile).executeSingle();
         // Files with no Character whose Profile matches are left out of the list but stay on
         // disk.
         if (c != null) {
            CachedVideo cv = new CachedVideo(c, f);
            cachedVideos.add(cv);
         }
      }
      
      // If the adapter has not been created yet, create it
      if (adapter == null) {
         adapter = new CachedVideoAdapter(this, cachedVideos, this);
         ListView listview = (ListView) findViewById(android.R.id.list);
         listview.setAdapter(adapter);
      }
      else {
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
            file.delete();
            // Rebuilding after the delete drops the removed file from the list before the
            // preference is cleared.
            setup();
            PreferenceClass.setCacheVideo(VideoAdminTabActivity.this, false, c.getProfile());
         }
      });
      builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int i) {
            
         }
      });
      builder.create().show();
   }
}

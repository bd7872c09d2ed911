/*
 * Opens the video player activity for character, cached and tutorial videos, and keeps a
 * per-character download cache in the app's internal files directory. A cached file is named with
 * the "cv_" prefix plus the character's profile, and playCharacterVideo plays that local file when
 * isVideoCached finds it, or otherwise passes the remote asset URL. downloadVideo fetches the
 * asset on an AsyncTask into a "part_" file, renames it into place and reports through
 * DownloadListener, while the static downloading flag marks a download in progress.
 * getCachedVideos and deleteCachedVideo scan the same directory by file name.
 */
package uk.co.weldevan.momenta.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.activities.ActivityVideoPlayer;

public class VideoUtils {
	
	private static final String TAG = VideoUtils.class.getSimpleName();
	
	/**
	 * Set true when a download starts and reset in onPostExecute, or at once when the file already
	 * exists; a null character leaves it unchanged.
	 */
	public static boolean downloading = false;
	/**
	 * Prefix shared by the cached-file paths here and the filter in getCachedVideos, so changing
	 * it hides existing cached files.
	 */
	private static String pre = "cv_";
	/**
	 * Both timeouts are in milliseconds, as URLConnection expects.
	 */
	private static final int TIMEOUT_CONNECTION = 5000;//5sec
    private static final int TIMEOUT_SOCKET = 30000;//30sec
    
	
	/**
	 * A null character starts nothing.
	 */
	public static void playCharacterVideo(Context context, uk.co.weldevan.momenta.model.Character character) {
		if(character != null) {
			if (isVideoCached(context, character)) {
				File cached = new File(context.getFilesDir(), pre + character.getProfile());
				playCachedVideo(context, cached.getAbsolutePath());
			}
			else {
				playVideo(context, character.getCharacterAssetVideoFileName());
			}
		}
	}
	
	public static void playVideo(Context context, String videoPath) {
		if(!TextUtils.isEmpty(videoPath)) {
	    	Intent intent = new Intent(context, ActivityVideoPlayer.class);
	    	Bundle b = new Bundle();
	    	// Under "video_url" the player gets a remote URL here but a local path from
	    	// playCachedVideo.
	    	b.putString("video_url", GBEHelper.getAssetURL(videoPath));
	    	intent.putExtras(b);
	    	context.startActivity(intent);
		}
	}
	
	public static void playCachedVideo(Context context, String fileName) {
		Intent intent = new Intent(context, ActivityVideoPlayer.class);
    	Bundle b = new Bundle();
    	b.putString("video_url", fileName); // the video url is the local path of the cached file
    	intent.putExtras(b);
    	context.startActivity(intent);
	}
	
	
	public static void playTutorialVideo(Context context) {
    	Intent intent = new Intent(context, ActivityVideoPlayer.class);
    	Bundle b = new Bundle();
    	// Uses the separate key "video_asset_url" and passes a bare file name, not a URL or path.
    	b.putString("video_asset_url", "MomentaTutorialVideo.mp4");
    	intent.putExtras(b);
    	context.startActivity(intent);
	}
	
	

	public static boolean isVideoCached(Context context, uk.co.weldevan.momenta.model.Character character) {
		boolean cached = false;
		if (character != null) {
			File output = new File(context.getFilesDir(), pre + character.getProfile());
			// A zero-length file does not count as cached.
			if(output.exists() && output.length() > 0) {
				cached = true;
			}
		}
		return cached;
	}
	
	/**
	 * The listener is told the result in onPostExecute, or at once on the calling thread when the
	 * file already exists.
	 */
	public static void downloadVideo(Context context, final uk.co.weldevan.momenta.model.Character character, final DownloadListener listener) {
		if(character != null) {
			downloading = true;
			final File output = new File(context.getFilesDir(), pre + character.getProfile());
			// The download is written to a part file that becomes the cached video only once it
			// is complete, so a partial file never counts as cached.
			final File part = new File(context.getFilesDir(), "part_" + pre + character.getProfile());
			// Only existence is checked here, unlike isVideoCached, which also requires a nonzero
			// length.
			if(!output.exists()) {
	    		AsyncTask<Integer, Integer, Boolean> task = new AsyncTask<Integer, Integer, Boolean>() {
	    			@Override
	    			protected Boolean doInBackground(Integer... integers) {
						try {
				    		String videoUrl = GBEHelper.getAssetURL(character.getCharacterAssetVideoFileName());
				    		URL url = new URL(videoUrl);
				    		
				    		long startTime = System.currentTimeMillis();
				    		URLConnection ucon = url.openConnection();
				    		ucon.setReadTimeout(TIMEOUT_SOCKET);
				    		ucon.setConnectTimeout(TIMEOUT_CONNECTION);
				    		InputStream is = ucon.getInputStream();
				    		// Reads and writes in 5 KB blocks.
				    		BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 5);
				    		FileOutputStream outStream = new FileOutputStream(part);
				    		byte[] buff = new byte[5 * 1024];
		
				    		int len;
				    		while ((len = inStream.read(buff)) != -1) {
				    			outStream.write(buff, 0, len);
				    		}
		
				    		outStream.flush();
				    		outStream.close();
				    		inStream.close();
		
				    		Log.i(TAG, "download completed in "
				    				+ ((System.currentTimeMillis() - startTime) / 1000)
				    				+ " sec");
						}
						catch (Exception e) {
				    		Log.e(TAG, e.getMessage(), e);
				    		part.delete();
				    		return false;
				    	}
						
						// Success means the rename worked; the cached name appears only after the
						// full copy.
						return part.renameTo(output);
	    			}
	    			
	    			@Override
	    			protected void onPostExecute(Boolean success) {
	    				super.onPostExecute(success);
	    				// Reset before the listener runs, so the listener already sees false.
	    				VideoUtils.downloading = false;
	    				if(listener != null) {
	    					listener.downloadComplete(success);
						}
	    			}
	    		};
	    		// The integer argument is not read by doInBackground.
	    		task.execute(0);
			} else {
				downloading = false;
				if(listener != null) {
					listener.downloadComplete(true);
				}
			}
		}
	}
	
	
	
	/**
	 * Matches by suffix, so both the cached file and its "part_" file are deleted. A profile "7"
	 * also matches "cv_17".
	 */
	public static void deleteCachedVideo(Context context, String profile) {
    	File dir = context.getFilesDir();
    	if(dir.exists()) {
    		File[] files = dir.listFiles();
    		if(files != null) {
    			int count = 0;
    			for (File f : files) {
					if(f.getName().endsWith(profile)) {
						f.delete();
						count ++;
					}
				}
    			Log.d(TAG, count + " files deleted");
    		}
    	}
	}
	
	
	/**
	 * Only names starting with "cv_" are returned, so "part_" files are left out.
	 */
	public static List<File> getCachedVideos(Context context) {
		List<File> cached = new ArrayList<File>();
		File dir = context.getFilesDir();
    	if(dir.exists()) {
    		File[] files = dir.listFiles();
    		if(files != null) {
    			int count = 0;
    			for (File f : files) {
					if(f.getName().startsWith(pre)) {
						cached.add(f);
						count ++;
					}
				}
    			Log.d(TAG, count + " files found");
    		}
    	}
    	return cached;
	}
	
	/**
	 * success is false after any download error and true once the file is in place.
	 */
	public static interface DownloadListener {
		void downloadComplete(boolean success);
	}
}

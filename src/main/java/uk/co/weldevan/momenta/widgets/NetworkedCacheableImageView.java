package uk.co.weldevan.momenta.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that shows an image from a URL. Images are kept in a shared memory cache and as
 * files in the app's cache directory, so a later load needs no network.
 */
public class NetworkedCacheableImageView extends ImageView {

	private static final String TAG = NetworkedCacheableImageView.class.getSimpleName();

	/**
	 * The cache holds up to an eighth of the heap, counted in bytes. With a 64 MB heap, that is 8
	 * MB.
	 */
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes per row times rows gives the bitmap's pixel memory in bytes, the same unit as
			// the cache limit.
			return value.getRowBytes() * value.getHeight();
		}
	};

	/**
	 * The key of the latest request; a download that finishes after a newer request is not shown.
	 */
	private String mKey;

	public NetworkedCacheableImageView(Context context) {
		super(context);
	}

	public NetworkedCacheableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A fullSize of false decodes at half width and height.
	 */
	public void loadImage(final String url, final boolean fullSize) {
		// Full and half size are cached under separate keys, for example url and url#half.
		final String key = fullSize ? url : url + "#half";
		mKey = key;
		Bitmap cached = sCache.get(key);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		// Both sizes share one file named from the URL's hash, so two URLs with the same hash
		// share a file.
		final File file = new File(getContext().getCacheDir(), "img_" + Integer.toHexString(url.hashCode()));

		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					if (!file.exists()) {
						download(url, file);
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					// An inSampleSize of 2 halves width and height, leaving a quarter of the
					// pixels.
					options.inSampleSize = fullSize ? 1 : 2;
					Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
					// An undecodable file is deleted, so the next load downloads it again.
					if (bitmap == null) {
						file.delete();
					}
					return bitmap;
				} catch (Exception e) {
					// A part-written file would otherwise be taken as cached next time.
					file.delete();
					Log.e(TAG, "Error loading " + url, e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					sCache.put(key, bitmap);
					// The bitmap is cached even when a newer request has taken over the view.
					if (key.equals(mKey)) {
						setImageBitmap(bitmap);
					}
				}
			}
		}.execute();
	}

	private static void download(String url, File file) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} finally {
			connection.disconnect();
		}
	}
}

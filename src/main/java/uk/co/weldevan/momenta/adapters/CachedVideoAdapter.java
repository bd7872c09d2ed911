/*
 * Lists cached video files, one row per CachedVideo, showing the character's image, the
 * character's title and the file size in whole megabytes. The list can be swapped through
 * setCachedVideos, which also triggers a redraw. Tapping a row plays the character's video through
 * VideoUtils. The row's delete button hands the file and character to the VideoDeleteListener
 * given at construction, which is left to do the removal and any list refresh.
 */
package uk.co.weldevan.momenta.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import uk.co.weldevan.gbehelper.GBEHelper;
import uk.co.weldevan.momenta.R;
import uk.co.weldevan.momenta.model.CachedVideo;
import uk.co.weldevan.momenta.model.Character;
import uk.co.weldevan.momenta.utils.VideoUtils;
import uk.co.weldevan.momenta.widgets.NetworkedCacheableImageView;

public class CachedVideoAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<CachedVideo> cachedVideos;

    private VideoDeleteListener listener;

    private Context context;

    /**
     * Implemented by the owner of the list to remove a video; the adapter itself never deletes a
     * file.
     */
    public interface VideoDeleteListener {
        public void deleteVideoFile(File file, Character character);
    }

    public CachedVideoAdapter(Context context, List<CachedVideo> cachedVideos, VideoDeleteListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.cachedVideos = cachedVideos;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Replaces the list reference and notifies the attached view, so rows are rebuilt from the new
     * data.
     */
    public void setCachedVideos(List<CachedVideo> cachedVideos) {
        this.cachedVideos = cachedVideos;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return cachedVideos != null ? cachedVideos.size() : 0;
    }

    @Override
    public CachedVideo getItem(int position) {
        return cachedVideos != null ? cachedVideos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so a row's id changes when items before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflate layout
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_saved_video, null);
        }

        // Define objects
        final CachedVideo cv = getItem(position);
        final Character character = cv.getCharacter();
        // The size text below uses integer division of the file length by 1,000,000. For example,
        // 2,500,000 bytes shows as 2MB, and anything under 1,000,000 bytes shows as 0MB.
        final File file = cv.getVideoFile();

        // Define and setup character image
        NetworkedCacheableImageView characterImageView = (NetworkedCacheableImageView) convertView.findViewById(R.id.character_image);
        characterImageView.loadImage(GBEHelper.getAssetURL(character.getCharacterAssetImageFileName()), false);
        // Setup name view
        ((TextView) convertView.findViewById(R.id.row_saved_video_name)).setText(character.getProfile_title());
        // Setup size view
        ((TextView) convertView.findViewById(R.id.row_saved_video_size)).setText((file.length() / 1000000) + "MB");

        // Listeners are set again on every getView call. This makes a recycled row act on the file
        // and character of its current position, not the one it was first built for.
        convertView.findViewById(R.id.deleteButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener, a tap on delete only writes a log line.
                if (listener != null) {
                    listener.deleteVideoFile(file, character);
                }
                Log.d("Video", "Delete file");
            }
        });

        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                VideoUtils.playCharacterVideo(context, character);
            }
        });

        return convertView;
    }
}

/*
 * Turns a list of VoiceItem entries into chat rows for a list view. getView reuses a recycled row
 * when one is given and aligns it by the entry's source. It then shows either the voice label or
 * the picture and hides the other, because a recycled row may have shown the other kind before. A
 * single MediaPlayer is shared by all rows: play frees the previous one first, so only one clip
 * sounds at a time. release is public so the owning screen can free the player too.
 */
package o;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fw.gps.rfhz.R;
import com.fw.gps.rfhz.activity.ImageShow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.List;

import m.VoiceItem;

/**
 * The chat rows: a voice plays on a tap, a picture opens ImageShow. What the phone sent stands
 * on the right, what the device sent on the left.
 */
public class VoiceAdapter extends BaseAdapter {

    private final Context context;
    private final List<VoiceItem> voices;
    /**
     * Null when nothing is playing or after a failed start; play and release keep it that way.
     */
    private MediaPlayer player;

    public VoiceAdapter(Context context, List<VoiceItem> voices) {
        this.context = context;
        this.voices = voices;
    }

    @Override
    public int getCount() {
        return voices.size();
    }

    @Override
    public Object getItem(int position) {
        return voices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the row's place in the list, not the
        // entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given, passing the parent without attaching, so
        // the list itself adds the row.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.voice_item, parent, false);
        final VoiceItem item = voices.get(position);
        ((LinearLayout) row).setGravity(item.isSource() ? Gravity.END : Gravity.START);
        ((TextView) row.findViewById(R.id.voice_time)).setText(item.getCreateTime());
        TextView voice = row.findViewById(R.id.voice_play);
        ImageView image = row.findViewById(R.id.voice_image);
        // Type "1" marks a voice entry; any other value, null included, is shown as a picture.
        boolean isVoice = "1".equals(item.getType());
        voice.setVisibility(isVoice ? View.VISIBLE : View.GONE);
        image.setVisibility(isVoice ? View.GONE : View.VISIBLE);
        if (isVoice) {
            // The clip length fills the format argument of the play_voice string.
            voice.setText(context.getString(R.string.play_voice, item.getLength()));
            voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this row's final item. A recycled row gets a new
                    // listener on each getView, which replaces the one for its earlier entry.
                    play(item.getPath());
                }
            });
        } else {
            ImageLoader.getInstance().displayImage(item.getPath(), image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picture path travels in the "url" extra to ImageShow.
                    context.startActivity(new Intent(context, ImageShow.class).putExtra("url", item.getPath()));
                }
            });
        }
        return row;
    }

    private void play(String path) {
        // Frees any earlier player first, so a second tap stops the clip that is playing.
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare() blocks until the source is ready, and it runs on the thread of the click.
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            // After a bad path or a failed prepare, no half-made player is left behind, and the
            // tap does nothing visible.
            release();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            // Clearing the field makes a second release do nothing.
            player = null;
        }
    }
}

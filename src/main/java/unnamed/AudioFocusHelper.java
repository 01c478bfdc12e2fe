/*
 * Asks the system for lasting music focus and turns its focus callbacks into calls on an
 * AudioFocusListener. On Oreo and later one AudioFocusRequest is built on the first request and
 * reused, so abandon releases the same request object. Earlier versions use the listener-based
 * request and abandon calls. On Oreo, calling abandon before any request does nothing.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/** Requests and abandons music audio focus and passes focus changes to a listener. */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager audioManager;
    private final AudioFocusListener listener;
    private AudioFocusRequest focusRequest;

    public AudioFocusHelper(Context context, AudioFocusListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    public boolean requestFocus() {
        int result;
        if (VersionUtils.isOreoOrLater()) {
            // Built once, because abandonAudioFocusRequest must receive the same object that was
            // requested.
            if (focusRequest == null) {
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                        .setOnAudioFocusChangeListener(this).build();
            }
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        // A delayed or failed request both count as false.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandon() {
        if (VersionUtils.isOreoOrLater()) {
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        } else {
            audioManager.abandonAudioFocus(this);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes not handled below, such as transient gain variants, are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            listener.onFocusGained();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // A duckable loss passes true, so playback may go on at a lower volume; a plain
            // transient loss passes false.
            listener.onDuckChanged(true);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            listener.onDuckChanged(false);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            listener.onFocusLost();
        }
    }
}

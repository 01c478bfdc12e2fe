/*
 * Plays an internet radio stream and reports its song titles through a Listener. play posts open
 * to the main looper, where a MediaPlayer is built and prepared asynchronously. At the same time
 * it starts a daemon thread that opens a second HTTP connection asking for ICY metadata and turns
 * each new StreamTitle into a Metadata. The released flag is checked before every listener call
 * and by both the opener and the reader, so after release no callback is delivered and the reader
 * loop ends. The prepared flag, also read by PlayerManager, gates start and isPlaying.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays a stream with MediaPlayer and reads its ICY metadata on a side connection. The player is
 * made and every listener call is made on the main looper.
 */
public class StreamPlayer {

    public interface Listener {
        void onPlaybackComplete();

        void onPlaybackError();

        void onMetadataChanged(Metadata metadata);

        /** The stream is prepared and may be started. */
        void onStreamPrepared();
    }

    /** title = song, subtitle = artist; coverUrl is filled in by the service. */
    public static class Metadata {
        public String song, artist, title, subtitle, coverUrl;
    }

    private final Context context;
    private final String userAgent;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each callback copies this into a local before the check, so a listener cleared between the
     * check and the call is never invoked as null.
     */
    private volatile Listener listener;
    private MediaPlayer mediaPlayer;
    private volatile HttpURLConnection icyConnection;
    private volatile boolean released;
    /**
     * Package-private so PlayerManager.isPrepared can read it; only the prepared callback sets it
     * and only release clears it.
     */
    volatile boolean prepared;
    /**
     * Kept so that a volume set before preparation is applied once the player is prepared.
     */
    private float volume = 1f;

    public StreamPlayer(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void play(String url) {
        mainHandler.post(() -> open(url));
        // As a daemon thread, the reader never keeps the process alive while it blocks on the
        // stream.
        Thread reader = new Thread(() -> readMetadata(url), "icy-metadata");
        reader.setDaemon(true);
        reader.start();
    }

    private synchronized void open(String url) {
        // Covers a release that ran between the post in play and this run on the main looper.
        if (released) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            Map<String, String> headers = new HashMap<>();
            if (!TextUtils.isEmpty(userAgent)) {
                headers.put("User-Agent", userAgent);
            }
            mediaPlayer.setDataSource(context, Uri.parse(url), headers);
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                mp.setVolume(volume, volume);
                Listener l = listener;
                if (!released && l != null) l.onStreamPrepared();
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                Listener l = listener;
                if (!released && l != null) l.onPlaybackComplete();
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Listener l = listener;
                if (!released && l != null) l.onPlaybackError();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            Listener l = listener;
            // A synchronous failure in setDataSource or prepareAsync is reported the same way as
            // an asynchronous playback error.
            if (!released && l != null) l.onPlaybackError();
        }
    }

    public synchronized void start() {
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public synchronized void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public synchronized boolean isPlaying() {
        try {
            return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public synchronized void release() {
        released = true;
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        HttpURLConnection connection = icyConnection;
        if (connection != null) {
            // The disconnect runs on its own thread, so release does not wait on network I/O.
            new Thread(connection::disconnect).start();
        }
    }

    /** Reads "icy-metaint" audio bytes, then a length byte L and L*16 bytes of metadata, in turn. */
    private void readMetadata(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            // Both connecting and each read get 15 000 ms; a stream that falls silent ends the
            // reader through the read timeout.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // The connection is published before the first network call, so release can disconnect
            // it even while the headers are still awaited.
            icyConnection = connection;
            // Reading a header field opens the connection; without a positive icy-metaint the
            // server sends no metadata and the reader stops.
            int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
            if (released || metaInt <= 0) {
                return;
            }
            DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
            byte[] audio = new byte[metaInt];
            String last = null;
            while (!released) {
                in.readFully(audio);
                // Example: a length byte of 2 means 32 metadata bytes; 0 gives an empty block,
                // which parses to null and is skipped.
                byte[] meta = new byte[in.readUnsignedByte() * 16];
                in.readFully(meta);
                String title = parseTitle(new String(meta, StandardCharsets.UTF_8));
                if (title == null || title.equals(last)) {
                    continue;
                }
                last = title;
                // An empty title is still a change and is posted as null metadata.
                Metadata m = title.isEmpty() ? null : toMetadata(title);
                mainHandler.post(() -> {
                    Listener l = listener;
                    if (!released && l != null) l.onMetadataChanged(m);
                });
            }
        } catch (Exception e) {
            // The stream ended or was closed: no more metadata.
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String parseTitle(String block) {
        int start = block.indexOf("StreamTitle='");
        if (start < 0) {
            return null;
        }
        // 13 is the length of StreamTitle=', so start now points at the first character of the
        // title.
        start += 13;
        int end = block.indexOf("';", start);
        if (end < 0) {
            // Without a closing '; the last single quote ends the title; if that quote is the
            // opening one, end falls before start and the rest of the block is taken.
            end = block.lastIndexOf('\'');
        }
        return (end >= start ? block.substring(start, end) : block.substring(start)).trim();
    }

    private static Metadata toMetadata(String title) {
        Metadata m = new Metadata();
        int dash = title.indexOf(" - ");
        m.artist = dash >= 0 ? title.substring(0, dash).trim() : null;
        // Example: Artist - Song gives artist Artist and song Song; a title without
        // space-dash-space becomes the whole song with a null artist.
        m.song = dash >= 0 ? title.substring(dash + 3).trim() : title;
        m.title = m.song;
        m.subtitle = m.artist;
        return m;
    }
}

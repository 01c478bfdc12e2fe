package unnamed;

import com.galsato.ninetiesmusic.model.RadioModel;

import java.util.ArrayList;

/** Playback state shared by the service and the screens: the queue, the current radio and the player. */
public final class PlayerManager {
    private static final PlayerManager INSTANCE = new PlayerManager();

    private ArrayList<RadioModel> radioList;
    private int index = -1;
    private RadioModel currentRadio;
    private volatile StreamPlayer player;
    private StreamPlayer.Metadata metadata;
    private boolean loading;

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    public boolean isPlaying() {
        StreamPlayer p = player;
        return p != null && p.isPlaying();
    }

    /** A player exists and is prepared, playing or paused. */
    public boolean isPrepared() {
        StreamPlayer p = player;
        return p != null && p.prepared;
    }

    public synchronized boolean isLoading() {
        return loading;
    }

    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    public synchronized boolean canTogglePlayback() {
        return currentRadio != null && !loading;
    }

    public synchronized RadioModel getCurrentRadio() {
        return currentRadio;
    }

    /** True when the radio is in the queue; it becomes current at its index. */
    public synchronized boolean setCurrentRadio(RadioModel radio) {
        int i = radio != null && radioList != null ? radioList.indexOf(radio) : -1;
        if (i < 0) {
            return false;
        }
        moveTo(i);
        return true;
    }

    public synchronized ArrayList<RadioModel> getRadioList() {
        return radioList;
    }

    /** The current radio stays; its index is looked up in the new queue (-1 when absent). */
    public synchronized void setRadioList(ArrayList<RadioModel> list) {
        radioList = list;
        index = list != null && currentRadio != null ? list.indexOf(currentRadio) : -1;
    }

    public synchronized RadioModel getNextRadio() {
        if (radioList == null || radioList.isEmpty()) {
            return null;
        }
        return moveTo((index + 1) % radioList.size());
    }

    public synchronized RadioModel getPreviousRadio() {
        if (radioList == null || radioList.isEmpty()) {
            return null;
        }
        return moveTo(index <= 0 ? radioList.size() - 1 : index - 1);
    }

    /** The song and its cover belong to the radio that sent them, so another radio drops them. */
    private RadioModel moveTo(int i) {
        index = i;
        if (!radioList.get(i).equals(currentRadio)) {
            metadata = null;
        }
        currentRadio = radioList.get(i);
        return currentRadio;
    }

    public synchronized StreamPlayer.Metadata getCurrentMetadata() {
        return metadata;
    }

    public synchronized void setMetadata(StreamPlayer.Metadata metadata) {
        this.metadata = metadata;
    }

    public synchronized void setPlayer(StreamPlayer player) {
        this.player = player;
    }

    public synchronized void clearPlayerRef() {
        player = null;
    }

    /** A stopped session: no queue, no current radio and no song. */
    public synchronized void clearSession() {
        metadata = null;
        loading = false;
        radioList = null;
        index = -1;
        currentRadio = null;
    }

    public synchronized void release() {
        clearSession();
        player = null;
    }
}

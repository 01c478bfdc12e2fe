/*
 * Holds one eagerly created set of executors for the whole process and hands them out only as
 * Executor, so callers can submit work but cannot shut them down.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's executors: background look-ups, playback start, and view-count requests. */
public final class ThreadPools {
    private static final ThreadPools INSTANCE = new ThreadPools();

    /**
     * At most three look-ups run at once; the two single-thread executors run their tasks one at a
     * time, in submission order.
     */
    private final ExecutorService background = Executors.newFixedThreadPool(3);
    private final ExecutorService playback = Executors.newSingleThreadExecutor();
    private final ExecutorService stats = Executors.newSingleThreadExecutor();

    public static ThreadPools instance() {
        return INSTANCE;
    }

    public Executor backgroundExecutor() {
        return background;
    }

    public Executor playbackExecutor() {
        return playback;
    }

    public Executor statsExecutor() {
        return stats;
    }
}

package unnamed;

/** Audio focus changes, as reported by AudioFocusHelper. */
public interface AudioFocusListener {
    void onFocusLost();

    void onFocusGained();

    /** Focus lost for a while; permitted tells whether playing on at a low volume is allowed. */
    void onDuckChanged(boolean permitted);
}

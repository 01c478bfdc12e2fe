package unnamed;

/** An action that may run later, e.g. after an interstitial ad closes. */
public interface ActionCallback {
    void onAction();
}

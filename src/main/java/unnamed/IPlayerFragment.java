package unnamed;

/** Marks a fragment that shows the player. */
public interface IPlayerFragment {
}

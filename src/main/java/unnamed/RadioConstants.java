package unnamed;

import com.galsato.ninetiesmusic.R;

/**
 * Member levels 1..3 and their icons, parallel to R.array.array_members.
 */
public class RadioConstants {
    public static final int[] MEMBER_IDS = {1, 2, 3};
    public static final int[] MEMBER_ICONS = {R.drawable.ic_member_1, R.drawable.ic_member_2, R.drawable.ic_member_3};
}

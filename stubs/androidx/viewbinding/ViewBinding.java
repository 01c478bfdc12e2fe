// Stand-in for androidx.viewbinding.ViewBinding (the view-binding runtime, not served by the registry here):
// the one member the hand-written binding classes and the screens' base classes use.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}

// Stands in for androidx.viewbinding.ViewBinding (AndroidX ViewBinding runtime): the interface
// that the generated-style binding classes in app.databinding implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}

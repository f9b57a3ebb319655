/*
 * Stand-in for android.arch.lifecycle:viewmodel's ViewModelStore, which no registry serves. It
 * keeps an activity's or fragment's view models until clear().
 */
package android.arch.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class ViewModelStore {

    final Map<String, ViewModel> mModels = new HashMap<>();

    public final void clear() {
        for (ViewModel model : mModels.values()) {
            model.onCleared();
        }
        mModels.clear();
    }
}

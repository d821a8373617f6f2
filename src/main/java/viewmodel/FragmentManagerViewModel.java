package viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * Keeps a fragment manager's state across configuration changes.
 */
public class FragmentManagerViewModel extends ViewModel {
    public final boolean stateAutomaticallySaved;

    public FragmentManagerViewModel(boolean stateAutomaticallySaved) {
        this.stateAutomaticallySaved = stateAutomaticallySaved;
    }
}

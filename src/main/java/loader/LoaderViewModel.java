package loader;

import androidx.lifecycle.ViewModel;

/**
 * Holds an activity's or fragment's loaders across configuration changes.
 */
public class LoaderViewModel extends ViewModel {
}

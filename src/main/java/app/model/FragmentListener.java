/*
 * Callbacks for fragment changes and for when the back stack becomes empty.
 */
package app.model;

import androidx.fragment.app.Fragment;

public interface FragmentListener {
    void onFragmentChanged(Fragment fragment);

    void onBackStackEmpty();
}

/*
 * Supplies a Fragment on request.
 */
package app.model;

import androidx.fragment.app.Fragment;

public interface FragmentProvider {
    Fragment getFragment();
}

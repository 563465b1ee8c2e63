package app.analysis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.widgets.PlaceholderView;

/**
 * Fragment whose whole view is a PlaceholderView built in code, with no layout resource.
 */
public class PlaceholderFragment extends BaseExplorerFragment {

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // The view is built in code instead of being inflated
        return new PlaceholderView ( getContext (), false );
    }

}

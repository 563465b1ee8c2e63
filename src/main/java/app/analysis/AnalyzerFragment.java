/*
 * Runs a background storage analysis of a path for one library type, shows its progress, then
 * shows the results. startAnalysis clears the shared step, summary and result lists and starts an
 * ItemLoader with this fragment as listener. While the loader runs, onItemAdded and onItemFinished
 * update the step list. When it ends, onLoaded appends summaries and entries and calls
 * showResults, which fades out the progress layout and then draws the pie chart. The analyzing
 * flag blocks a second start until that fade ends, and permissionPending lets onResume retry once
 * the usage access settings screen has been opened.
 */
package app.analysis;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.comps.RippleBackground;

import app.analyzer.ItemLoader;
import app.analyzer.StorageAnalyzer;
import app.browser.ListEntry;
import app.browser.MenuItem;
import app.chooser.ListChooser;
import app.chooser.TaskStepAdapter;
import app.common.Action;
import app.explorer.NamedToggle;
import app.explorer.SortableEntry;
import app.explorer.StampedRef;
import app.files.AppUiHelper;
import app.files.InputDialogs;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;
import app.files2.FileUtils;
import app.model.AdType;
import app.model.AnalysisType;
import app.model.ItemClickListener;
import app.model.LibraryType;
import app.model.LibraryType2;
import app.model.NavAction;
import app.model.Toggleable;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the loader's listener and as a Toggleable page that never reports itself available.
 */
public class AnalyzerFragment extends BaseExplorerFragment
        implements Toggleable, ItemLoader.Listener {

    private TextView pathText, statusText;
    private LinearLayout analysisLayout;
    private ScrollView resultsScroll;
    private RippleBackground rippleBackground;
    private PieChart pieChart;
    private ListView stepsList;
    private RecyclerView resultsRecycler;
    private TextView emptyText;

    private TaskStepAdapter stepAdapter;
    private ListChooser resultAdapter;

    /**
     * steps backs stepAdapter and results backs resultAdapter, since both adapters are built on
     * these lists in onCreate. Clearing or adding here and then notifying is how the views change.
     */
    private List steps = new ArrayList ();
    /**
     * Holds StampedRef summaries whose timestamps updateChart reads as byte sizes, one pie slice
     * each.
     */
    private List summaries = new ArrayList ();
    private List results = new ArrayList ();

    /**
     * The run most recently started; updateChart reads its counts and onDestroyView cancels it.
     */
    private ItemLoader loader;
    private String path;
    private LibraryType2 libraryType;
    /**
     * Flag set from AnalysisType.flagsFor or from the entry args, where -1 means the argument was
     * absent.
     */
    private int analysisType;
    /**
     * analyzing stays true from startAnalysis until the fade in showResults ends;
     * permissionPending is true only when opening the usage access settings succeeded.
     */
    private boolean analyzing, permissionPending;


    /**
     * userInitiated is false only for the retry from onResume, which must not show the permission
     * dialog again.
     */
    private void startAnalysis ( boolean userInitiated ) {
        if ( analyzing ) {
            // Loading in progress
            return;
        }
        // Cleared first so that a resume after this call does not retry a second time.
        permissionPending = false;

        if ( needsUsageAccess () ) {
            // On a resume retry with access still missing, it leaves the page only when there is
            // nothing previous to show.
            if ( ! userInitiated ) {
                // Results are possibly outdated as a result of resuming the app
                if ( results.isEmpty () ) {
                    // If there are not previous results, user should be moved to the previous fragment
                    canGoBack ();
                }
                return;
            }
            requestUsageAccess ();
            return;
        }
        // Set before any work so a re-entrant call returns at the guard above.
        analyzing = true;
        // Disable the analyze-now button
        setItemSelected ( 9, false );

        // Clear any previous steps
        steps.clear ();
        // Notifying after each clear is required because the adapters read these same list
        // objects.
        stepAdapter.notifyDataSetChanged ();

        summaries.clear ();

        // Clear any previous entries
        results.clear ();
        resultAdapter.notifyDataSetChanged ();

        // Update status
        pathText.setText ( path );
        // The status is the analyzing string, a colon, and the library title in lower case.
        String status = this.getStringResource ( R.string.analyzing ) + ": " + libraryType.getTitle ( this.getContext () ).toLowerCase ();
        statusText.setText ( status );

        // Show the analysis layout
        analysisLayout.setAlpha ( 1.0f );
        // Alpha is restored because the previous run's showResults faded this layout to 0 and left
        // it hidden.
        analysisLayout.setVisibility ( View.VISIBLE );
        resultsScroll.setVisibility ( View.GONE );

        // Refresh the ad views
        refreshAdViews ();

        // Run the task in background
        loader = new ItemLoader ( this.getContext (), path, libraryType, analysisType, true, this );

        // The loader starts paused whenever isBusy() returns false.
        loader.setPaused ( ! isBusy () );

        // Start!
        loader.start ();
    }


    /**
     * Offers one entry per filter type, with the type stored as the entry's tag, so the chosen
     * index maps straight back to a type.
     */
    private void showTypePicker () {
        final List<ListEntry> entries = new ArrayList<> ();
        for ( LibraryType2 type : LibraryType2.getFilterTypes () ) {
            entries.add ( new ListEntry ().setTitle ( type.getTitle ( this.getContext () ) ).setIcon ( AppUiHelper.getDefaultBodyIcon ( this.getContext (), type.getIconRes () ) ).setTag ( type ) );
        }

        // Show the dialog
        InputDialogs.showTitledList ( this.getContext (), this.getStringResource ( R.string.analyze ), entries, new Action.Matcher2 () {
            @Override
            public boolean test ( Object param ) {
                // The dialog passes the picked position as an Integer.
                return select ( ( Integer ) param );
            }

            public boolean select ( Integer index ) {
                // A type picked here always recomputes its flags from the type, replacing any
                // analysis type that came in through the args.
                libraryType = ( LibraryType2 ) entries.get ( index ).getTag ();
                analysisType = AnalysisType.flagsFor ( libraryType );
                startAnalysis ( true );
                return true;
            }
        } );
    }


    /**
     * Called once from onCreateView. A hole radius of 47 inside a transparent circle radius of 50,
     * with alpha 0, leaves a thin clear ring. Entry labels are off, so the right-hand legend
     * carries the title-and-size labels that updateChart builds.
     */
    private void setupChart () {
        // Configure the chart
        pieChart.setBackgroundColor ( Color.TRANSPARENT );
        pieChart.setUsePercentValues ( false );
        pieChart.getDescription ().setEnabled ( false );
        pieChart.setDrawHoleEnabled ( true );
        pieChart.setHoleColor ( Color.TRANSPARENT );
        pieChart.setTransparentCircleAlpha ( 0 );
        pieChart.setHoleRadius ( 47 );
        pieChart.setTransparentCircleRadius ( 50 );
        pieChart.setDrawCenterText ( true );
        pieChart.setRotationEnabled ( false );
        pieChart.setHighlightPerTapEnabled ( true );
        pieChart.setRotationAngle ( 0 );

        pieChart.setCenterTextOffset ( 0f, 0f );

        // Configure the chart legend
        Legend legend = pieChart.getLegend ();
        legend.setVerticalAlignment ( Legend.LegendVerticalAlignment.CENTER );
        legend.setHorizontalAlignment ( Legend.LegendHorizontalAlignment.RIGHT );
        legend.setOrientation ( Legend.LegendOrientation.VERTICAL );
        legend.setDrawInside ( false );
        legend.setXEntrySpace ( 7f );
        legend.setYEntrySpace ( 0 );
        legend.setYOffset ( 0 );
        legend.setTextSize ( 12f );
        legend.setTextColor ( textColor );
        pieChart.setDrawEntryLabels ( false );
    }


    /**
     * For example, 42 gives "42%" drawn at 24 dp in textColor; updateChart uses it as the chart's
     * centre text.
     */
    private SpannableString percentSpan ( int percent ) {
        SpannableString span = new SpannableString ( percent + "%" );
        span.setSpan ( new AbsoluteSizeSpan ( AppUtils.dpToPx ( getAppResources (), 24 ) ), 0, span.length (), 0 );
        span.setSpan ( new ForegroundColorSpan ( textColor ), 0, span.length (), 0 );
        return span;
    }


    /**
     * True only on API 26 or later, for the APP type, when StorageAnalyzer reports no usage
     * access.
     */
    private boolean needsUsageAccess () {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.libraryType == LibraryType2.APP && ! StorageAnalyzer.hasUsageAccess ( this.getContext () );
    }


    private void requestUsageAccess () {
        // Show the dialog
        DialogUtils.showAcceptDialogWithCancel ( ExtendedAlertDialog.createWithMessage ( this.getContext (), this.getStringResource ( R.string.permission ), this.getStringResource ( R.string.assign_access_to_usage_information ) ),

                new Action.BooleanAction () {
                    @Override
                    public boolean execute () {
                        // Records whether the settings screen was opened, so onResume retries only
                        // in that case.
                        permissionPending = StorageAnalyzer.openUsageAccessSettings ( AnalyzerFragment.this.getContext () );
                        return true;
                    }
                },

                new Action () {
                    @Override
                    public void execute () {
                        // Cancelling with no earlier results leaves the page rather than showing
                        // an empty one.
                        if ( results.isEmpty () ) {
                            // There are no previous results, so we have to navigate back
                            canGoBack ();
                        }
                    }
                } );
    }


    /**
     * loader.getCount() is used as a percentage both for the centre text and for the sweep. For
     * example, a count of 75 gives a max angle of round(75*360/100) = 270, so the pie covers three
     * quarters of a circle.
     */
    private void updateChart () {
        if ( summaries.isEmpty () ) {
            pieChart.setVisibility ( View.GONE );
            return;
        }
        pieChart.setVisibility ( View.VISIBLE );

        // Set the chart title
        pieChart.setCenterText ( percentSpan ( loader.getCount () ) );

        long achievedSize = 0;
        pieChart.setMaxAngle ( Math.round ( ( ( float ) loader.getCount () * 360 / 100 ) ) );

        List<PieEntry> entries = new ArrayList<> ();
        List<Integer> colors = new ArrayList<> ();

        // Each slice value is the size as a percent of loader.getTotalSize(). For example, 250 MB
        // of 1000 MB gives 250 / 10.0 = 25. The label is the type title plus the formatted size.
        for ( StampedRef ref : ( List<StampedRef> ) summaries ) {
            // Prepare chart data
            entries.add ( new PieEntry ( ( float ) ( ( double ) ref.getTimestamp () / ( loader.getTotalSize () / 100.0 ) ), ref.getTarget ().getTitle ( this.getContext () ) + " " + FileUtils.formatSizeDefault ( ref.getTimestamp () ) ) );
            // Prepare chart colors
            colors.add ( ref.getTarget ().color );

            achievedSize += ref.getTimestamp ();
        }
        // Whatever of loader.getLastModified() the summaries do not cover becomes an OTHER slice,
        // only when positive. For example, 600 minus 450 leaves 150.
        long remaining = loader.getLastModified () - achievedSize;
        if ( remaining > 0 ) {
            // Prepare chart data
            entries.add ( new PieEntry ( ( float ) ( ( double ) remaining / ( loader.getTotalSize () / 100.0 ) ), LibraryType2.OTHER.getTitle ( this.getContext () ) + " " + FileUtils.formatSizeDefault ( remaining ) ) );
            // Prepare chart colors
            colors.add ( LibraryType2.OTHER.color );
        }

        // Set the chart data
        PieDataSet dataSet = new PieDataSet ( entries, "" );
        dataSet.setSliceSpace ( 3f );
        dataSet.setSelectionShift ( 5f );
        // colors runs parallel to entries, one colour per slice including the OTHER slice.
        dataSet.setColors ( colors );
        PieData data = new PieData ( dataSet );
        // Values are already percentages because setUsePercentValues is false, so the formatter
        // only adds the percent sign.
        data.setValueFormatter ( new PercentFormatter () );

        // Prepare text styles
        data.setValueTextSize ( 11f );
        data.setValueTextColor ( textColor );
        pieChart.setData ( data );

        // Redraws with the new data before the 1400 ms Y animation replays the slices.
        pieChart.invalidate ();

        // Display the chart w/ animation
        pieChart.animateY ( 1400, Easing.EaseInOutQuad );
    }




    /**
     * Called from onLoaded once the loader has delivered everything.
     */
    private void showResults () {
        // Check if any results exist
        if ( results.isEmpty () ) {
            resultsRecycler.setVisibility ( View.GONE );
            emptyText.setVisibility ( View.VISIBLE );
        }
        else {
            // Insert an ad among the results
            if ( results.size () > 3 ) {
                onItemClick2 ( resultAdapter, AdType.UNIFIED_1, 3 );
            }
            else if ( results.size () > 2 ) {
                onItemClick2 ( resultAdapter, AdType.UNIFIED_1, 2 );
            }
            resultsRecycler.setVisibility ( View.VISIBLE );
            emptyText.setVisibility ( View.GONE );

            // Show the results
            resultAdapter.notifyDataSetChanged ();
        }
        // Hide the analysis layout w/ animation
        analysisLayout.animate ().alpha ( 0.0f ).setDuration ( 500 ).setListener ( new AnimatorListenerAdapter () {
            // Everything below waits for the 500 ms fade to end, so a start request during the
            // fade is still ignored.
            @Override
            public void onAnimationEnd ( Animator animation ) {
                // The chart is drawn only after resultsScroll becomes visible, and menu item 9 is
                // re-enabled in the same step.
                analysisLayout.setVisibility ( View.GONE );

                // Show the results scroll view
                resultsScroll.setVisibility ( View.VISIBLE );

                // Update the chart
                updateChart ();

                // Enable the analyze-now button
                setItemSelected ( 9, true );

                // Refresh the ad views
                refreshAdViews ();

                // Indicate that the analysis has finished
                analyzing = false;
            }
        } );
    }


    @Override
    public void onLoaded ( List summaries, List entries ) {
        // The loader can finish after the user has left the page, and returning here avoids
        // touching views that are gone.
        if ( this.isDestroyed () ) {
            // The task has finished, in spite of the fact that the user has gone back!
            return;
        }

        // Each entry is refreshed against this fragment before being handed to the adapter.
        for ( SortableEntry entry : ( List<SortableEntry> ) entries ) {
            entry.refreshAllVisible ( AnalyzerFragment.this );
        }

        // Both lists were cleared in startAnalysis, so they now hold only this run's data.
        this.summaries.addAll ( summaries );
        this.results.addAll ( entries );

        // Display the results
        showResults ();
    }


    @Override
    public void onItemAdded ( NamedToggle item ) {
        // The step list grows as the loader reports each new task.
        steps.add ( item );
        // Notify the adapter that the model has been modified
        stepAdapter.notifyDataSetChanged ();
    }


    @Override
    protected void onNavigate ( NavAction action ) {
        // The adapter is refreshed on every navigation, including back.
        resultAdapter.refresh ();

        // Coming back, or arriving while a run is active, keeps the current results instead of
        // restarting.
        if ( action == NavAction.BACK || analyzing ) {
            // User has just switched from the fragment through clicking 'back', or the analysis task has not finished!
            return;
        }
        // Without mounted external storage there is nothing to scan, so it shows a message and
        // leaves.
        if ( ! Environment.getExternalStorageState ().equals ( Environment.MEDIA_MOUNTED ) ) {
            this.showMessage ( this.getStringResource ( R.string.unmounted_media_storage ) );
            canGoBack ();
            return;
        }

        // Args come from the caller as "file-path", "library-type" and "analysis-type". A null
        // type falls back to ALL, and a missing flag value (-1) is derived from the type.
        path = this.getEntryArgs ().getString ( "file-path" );
        libraryType = ( LibraryType2 ) this.getEntryArgs ().getSerializable ( "library-type" );
        analysisType = this.getEntryArgs ().getInt ( "analysis-type", - 1 );
        if ( libraryType == null ) {
            libraryType = LibraryType2.ALL;
        }
        if ( analysisType == - 1 ) {
            analysisType = AnalysisType.flagsFor ( libraryType );
        }
        // Passed true so the usage access dialog can appear if it is needed.
        startAnalysis ( true );
    }


    @Override
    public boolean isAvailable () {
        // Always false.
        return false;
    }


    @Override
    protected void onFirstShow () {
        // Id 9 is the same item that startAnalysis disables and showResults re-enables; it starts
        // disabled if a run is already active.
        addMenuItem ( 9, new MenuItem ( this.getStringResource ( R.string.analyze ), R.drawable.ic_analyze ).setEnabled ( ! analyzing ).setListener ( new DebouncedClickListener () {
            @Override
            public void onDebouncedClick ( View v ) {
                showTypePicker ();
            }
        } ) );
    }


    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        // Create the adapters
        stepAdapter = new TaskStepAdapter ( getContext (), steps );
        resultAdapter = new ListChooser ( getContext (), results );
    }


    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Inflate the layout resource that'll be returned
        View root = inflater.inflate ( R.layout.fragment_analyzer, container, false );

        // Find the views by ID
        pathText = ( TextView ) root.findViewById ( R.id.textViewPath );
        analysisLayout = ( LinearLayout ) root.findViewById ( R.id.linearLayoutAnalysis );
        statusText = ( TextView ) root.findViewById ( R.id.textViewStatus );
        pieChart = root.findViewById ( R.id.chart );

        resultsScroll = root.findViewById ( R.id.scrollViewResults );
        rippleBackground = ( RippleBackground ) root.findViewById ( R.id.rippleBackground );
        stepsList = ( ListView ) root.findViewById ( R.id.listViewSteps );
        resultsRecycler = ( RecyclerView ) root.findViewById ( R.id.recyclerViewResults );
        emptyText = ( TextView ) root.findViewById ( R.id.textViewEmpty );

        // Start bubbles animation
        rippleBackground.startRippleAnimation ();

        // List the tasks
        stepsList.setAdapter ( stepAdapter );

        // Lay out the results recycler view
        resultsRecycler.setLayoutManager ( new LinearLayoutManager ( getContext () ) );
        resultsRecycler.setNestedScrollingEnabled ( false );

        // Assign the adapter to the recycler view
        resultsRecycler.setAdapter ( resultAdapter );

        // Configure the chart
        setupChart ();

        // The adapter cache pauses while the list is dragging or settling. When the list stops,
        // the cache resumes and a full notify redraws rows with whatever loaded meanwhile.
        resultsRecycler.addOnScrollListener ( new RecyclerView.OnScrollListener () {
            @Override
            public void onScrollStateChanged ( RecyclerView recyclerView, int newState ) {
                if ( newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING ) {
                    // The list is moving
                    resultAdapter.getCache ().setPaused ( true );
                } else {
                    // The list has stopped moving
                    resultAdapter.getCache ().setPaused ( false );
                    // Refresh the visible items
                    resultAdapter.notifyDataSetChanged ();
                }
            }
        } );


        // Handle item clicks
        resultAdapter.setClickListener ( new ItemClickListener () {
            // The same path and type are forwarded, with the entry's sort order as the analysis
            // type. REDUNDANT_FILES and DANGEROUS_PERMISSIONS open the group view; every other
            // type opens the plain list.
            public void onEntryClick ( View v, SortableEntry file ) {
                // Open the selected analysis
                Bundle args = new Bundle ();
                args.putString ( "file-path", path );
                args.putSerializable ( "library-type", libraryType );
                args.putSerializable ( "analysis-type", file.getSortOrder () );
                if ( AppUtils.containsEnum ( file.getSortOrder (), AnalysisType.REDUNDANT_FILES, AnalysisType.DANGEROUS_PERMISSIONS ) ) {
                    // View redundant files or files with dangerous permissions
                    navigateTo ( LibraryType.ANALYSIS_GROUP, args );
                } else {
                    // Simply list the files
                    navigateTo ( LibraryType.ANALYSIS, args );
                }

            }

            @Override
            public void onItemClick ( View v, Object item ) {
                // Items in this adapter are SortableEntry objects.
                onEntryClick ( v, ( SortableEntry ) item );
            }
        } );

        return root;
    }


    @Override
    public void onActivityCreated ( Bundle savedInstanceState ) {
        super.onActivityCreated ( savedInstanceState );
        // Do nothing!
    }


    @Override
    public void onDestroy () {
        // Clears the adapter's ads before the base teardown.
        resultAdapter.clearAds ();

        super.onDestroy ();
    }


    @Override
    public void onDestroyView () {
        // loader is null if no run ever started; onLoaded still checks isDestroyed for a result
        // that arrives late.
        if ( loader != null ) {
            // Cancel the task in the work thread
            loader.cancel ();
        }
        super.onDestroyView ();
    }


    @Override
    public void onPause () {
        super.onPause ();

        // Pause the adapter's cache
        resultAdapter.getCache ().setPaused ( true );
    }


    @Override
    public void onResume () {
        super.onResume ();

        // Let the adapter's cache continue
        resultAdapter.getCache ().setPaused ( false );
        // Redraws rows whose loading was held back during the pause.
        resultAdapter.notifyDataSetChanged ();

        // The retry passes false, so missing access does not reopen the dialog, and startAnalysis
        // clears the flag.
        if ( permissionPending ) {
            // Retry after returning from the usage access settings
            startAnalysis ( false );
        }
    }


    @Override
    public void removeAllAdViews () {
        super.removeAllAdViews ();
        // Hidden items are also removed from the results adapter after the base views.
        removeHiddenItems ( resultAdapter );
    }


    @Override
    public void onItemFinished ( NamedToggle item ) {
        // Notify the adapter that the model has been modified
        stepAdapter.notifyDataSetChanged ();
    }

}

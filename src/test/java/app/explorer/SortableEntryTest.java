/*
 * Sorts four SortableEntry groups added out of order and checks the result: the group built
 * without an analysis type comes first, then LARGE_FILES, REDUNDANT_FILES and APP_CACHE.
 */
package app.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.AnalysisType;

/**
 * The analyzer's result groups, which the cleaner and repairer screens list in the order of their
 * analysis type.
 */
@RunWith(RobolectricTestRunner.class)
public class SortableEntryTest {

    @Test
    public void groupsSortByTheirAnalysisType() {
        List<SortableEntry<AppEntryBuilder>> groups = new ArrayList<>();
        groups.add(new SortableEntry<>(AnalysisType.APP_CACHE));
        groups.add(new SortableEntry<>(AnalysisType.LARGE_FILES));
        // The no-argument constructor leaves the sort order null, and the test expects that group
        // ahead of every typed one.
        groups.add(new SortableEntry<>());
        groups.add(new SortableEntry<>(AnalysisType.REDUNDANT_FILES));
        // Collections.sort uses the entries' own comparison, so the expected order is the one
        // compareTo gives.
        Collections.sort(groups);

        assertNull(groups.get(0).getSortOrder());
        assertEquals(AnalysisType.LARGE_FILES, groups.get(1).getSortOrder());
        assertEquals(AnalysisType.REDUNDANT_FILES, groups.get(2).getSortOrder());
        assertEquals(AnalysisType.APP_CACHE, groups.get(3).getSortOrder());
    }
}

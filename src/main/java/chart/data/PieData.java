package chart.data;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;

import charting.dataset.BarChartDataSet;
import chart.highlight.Highlight;

/**
 * Pie data holds exactly one data set; only index 0 can be addressed.
 */
public class PieData extends ChartData {

	public PieData(BarChartDataSet dataSet) {
		super(dataSet);
	}

	/** returns the sum of all values in this PieData object */
	public float getYValueSum() {

		float sum = 0;

		// Sums getY() over every entry of the single set; an empty set gives 0.
		for (int i = 0; i < getDataSet().getEntryCount(); i++) {
			sum += ((PieEntry) getDataSet().getEntryForIndex(i)).getY();
		}

		return sum;
	}

	/**
	 * Get the Entry for a corresponding highlight object
	 * 
	 * @param highlight
	 * @return The entry that is highlighted
	 */
	@Override
	public Entry getEntryForHighlight(Highlight highlight) {
		// The highlight's x is truncated to an entry index, so 2.7 selects entry 2.
		return getDataSet().getEntryForIndex((int) highlight.getX());
	}

	/**
	 * Returns the DataSet this data object represents.
	 * 
	 * @return
	 */
	public BarChartDataSet getDataSet() {
		return (BarChartDataSet) dataSets.get(0);
	}

	/**
	 * Returns the DataSet this data object represents for index 0.
	 * 
	 * @param datasetIndex
	 * @return
	 */
	@Override
	public BarChartDataSet getDataSetByIndex(int datasetIndex) {
		return datasetIndex == 0 ? getDataSet() : null;
	}
}

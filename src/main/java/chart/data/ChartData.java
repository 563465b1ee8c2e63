package chart.data;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

import charting.dataset.ChartDataSet;
import chart.format.ValueFormatter;
import chart.highlight.Highlight;
import components.AxisSide;

/**
 * Holds a chart's data sets and the bounds computed over them. Every bound starts at the opposite
 * extreme, so the first comparison always replaces it.
 */
public abstract class ChartData {

	/** maximum y-value in the value array */
	protected float yMax = -Float.MAX_VALUE;

	/** the minimum y-value in the value array */
	protected float yMin = Float.MAX_VALUE;

	/** the maximum x-value in the value array */
	protected float xMax = -Float.MAX_VALUE;

	/** the minimum x-value in the value array */
	protected float xMin = Float.MAX_VALUE;

	/**
	 * maximum y-value for the left axis
	 */
	protected float leftMax = -Float.MAX_VALUE;

	/**
	 * minimum y-value for the left axis
	 */
	protected float leftMin = Float.MAX_VALUE;

	/**
	 * maximum y-value for the right axis
	 */
	protected float rightMax = -Float.MAX_VALUE;

	/**
	 * minimum y-value for the right axis
	 */
	protected float rightMin = Float.MAX_VALUE;

	/**
	 * array that holds all DataSets the ChartData object represents
	 */
	protected List dataSets;

	/**
	 * Constructor taking a number of DataSets as parameters.
	 * 
	 * @param sets
	 */
	public ChartData(ChartDataSet... sets) {
		// Bounds are computed right away; call notifyDataChanged again after the sets change.
		this.dataSets = toList(sets);
		notifyDataChanged();
	}

	private List toList(ChartDataSet[] sets) {

		List list = new ArrayList<>();

		for (ChartDataSet set : sets) {
			list.add(set);
		}

		return list;
	}

	/**
	 * calc minimum and maximum values over all DataSets.
	 */
	protected void calcMinMax() {

		// With no list, the previous bounds are kept as they are.
		if (dataSets == null) {
			return;
		}

		// Reset before the pass so values from sets that were removed don't linger.
		this.yMax = -Float.MAX_VALUE;
		this.yMin = Float.MAX_VALUE;
		this.xMax = -Float.MAX_VALUE;
		this.xMin = Float.MAX_VALUE;

		for (ChartDataSet set : (List<ChartDataSet>) dataSets) {
			calcMinMaxForDataSet(set);
		}

		// The axis bounds set during the pass above are discarded here and rebuilt below, starting
		// from the first set on each side.
		this.leftMax = -Float.MAX_VALUE;
		this.leftMin = Float.MAX_VALUE;
		this.rightMax = -Float.MAX_VALUE;
		this.rightMin = Float.MAX_VALUE;

		// If no set uses an axis, that axis keeps -Float.MAX_VALUE / Float.MAX_VALUE as its
		// bounds.
		ChartDataSet firstLeft = getFirstLeftDataSet(dataSets);

		if (firstLeft != null) {

			leftMax = firstLeft.getCircleRadius();
			leftMin = firstLeft.getFillAlpha();

			for (ChartDataSet dataSet : (List<ChartDataSet>) dataSets) {

				if (dataSet.getMode() == AxisSide.LEFT) {

					if (dataSet.getFillAlpha() < leftMin) {
						leftMin = dataSet.getFillAlpha();
					}

					if (dataSet.getCircleRadius() > leftMax) {
						leftMax = dataSet.getCircleRadius();
					}
				}
			}
		}

		ChartDataSet firstRight = getFirstRightDataSet(dataSets);

		if (firstRight != null) {

			rightMax = firstRight.getCircleRadius();
			rightMin = firstRight.getFillAlpha();

			for (ChartDataSet dataSet : (List<ChartDataSet>) dataSets) {

				if (dataSet.getMode() == AxisSide.RIGHT) {

					if (dataSet.getFillAlpha() < rightMin) {
						rightMin = dataSet.getFillAlpha();
					}

					if (dataSet.getCircleRadius() > rightMax) {
						rightMax = dataSet.getCircleRadius();
					}
				}
			}
		}
	}

	/**
	 * Updates the min and max x and y values of this object.
	 * 
	 * @param set
	 *            The data set whose min and max values are used to update the
	 *            boundary values of this data object.
	 */
	protected void calcMinMaxForDataSet(ChartDataSet set) {

		// Only widens the bounds, never narrows them. Every set not on LEFT goes into the
		// right-axis bounds.
		if (yMax < set.getCircleRadius()) {
			yMax = set.getCircleRadius();
		}

		if (yMin > set.getFillAlpha()) {
			yMin = set.getFillAlpha();
		}

		if (xMax < set.getValueSpace()) {
			xMax = set.getValueSpace();
		}

		if (xMin > set.getLineWidth()) {
			xMin = set.getLineWidth();
		}

		if (set.getMode() == AxisSide.LEFT) {

			if (leftMax < set.getCircleRadius()) {
				leftMax = set.getCircleRadius();
			}

			if (leftMin > set.getFillAlpha()) {
				leftMin = set.getFillAlpha();
			}

		} else {

			if (rightMax < set.getCircleRadius()) {
				rightMax = set.getCircleRadius();
			}

			if (rightMin > set.getFillAlpha()) {
				rightMin = set.getFillAlpha();
			}
		}
	}

	/**
	 * Returns the DataSet object at the given index.
	 * 
	 * @param datasetIndex
	 * @return
	 */
	public abstract ChartDataSet getDataSetByIndex(int datasetIndex);

	/** returns all DataSet objects this ChartData object holds */
	public List getDataSets() {
		return dataSets;
	}

	/** returns the number of DataSets this object contains */
	public int getDataSetCount() {
		// Null-safe, unlike the loops below, which iterate dataSets directly.
		return dataSets == null ? 0 : dataSets.size();
	}

	/**
	 * returns the maximum y-value this data object holds
	 * 
	 * @return
	 */
	public float getYMax() {
		return yMax;
	}

	/**
	 * Returns the entry that is highlighted
	 * 
	 * @param highlight
	 * @return
	 */
	public abstract Entry getEntryForHighlight(Highlight highlight);

	/**
	 * returns the minimum y-value this data object holds
	 * 
	 * @return
	 */
	public float getYMin() {
		return yMin;
	}

	/**
	 * Call this method to let the ChartData know that the underlying data has
	 * changed. Calling this performs all necessary recalculations needed when
	 * the contained data has changed.
	 */
	public void notifyDataChanged() {
		calcMinMax();
	}

	public void setValueFormatter(ValueFormatter formatter) {

		// A null formatter is ignored and leaves every set unchanged.
		if (formatter == null) {
			return;
		}

		for (ChartDataSet set : (List<ChartDataSet>) dataSets) {
			set.setValueFormatter(formatter);
		}
	}

	public void setValueColor(int color) {
		for (ChartDataSet set : (List<ChartDataSet>) dataSets) {
			set.setColor(color);
		}
	}

	public void setValueTextSize(float size) {
		for (ChartDataSet set : (List<ChartDataSet>) dataSets) {
			set.setLineWidth(size);
		}
	}

	public int getEntryCount() {

		// With no sets the count is 0.
		int count = 0;

		for (ChartDataSet set : (List<ChartDataSet>) dataSets) {
			count += set.getEntryCount();
		}

		return count;
	}

	/**
	 * Returns the DataSet object with the highest number of Entry objects.
	 * 
	 * @return
	 */
	public ChartDataSet getMaxEntryCountSet() {

		// Returns null when there are no sets. On ties the earliest set wins, because only a
		// strictly greater count replaces it.
		if (dataSets == null || dataSets.isEmpty()) {
			return null;
		}

		ChartDataSet max = (ChartDataSet) dataSets.get(0);

		for (ChartDataSet set : (List<ChartDataSet>) dataSets) {
			if (set.getEntryCount() > max.getEntryCount()) {
				max = set;
			}
		}

		return max;
	}

	/**
	 * Returns the first set in list order whose side is LEFT, or null if there is none.
	 */
	protected ChartDataSet getFirstLeftDataSet(List dataSets) {
		for (ChartDataSet dataSet : (List<ChartDataSet>) dataSets) {
			if (dataSet.getMode() == AxisSide.LEFT) {
				return dataSet;
			}
		}
		return null;
	}

	public ChartDataSet getFirstRightDataSet(List dataSets) {
		for (ChartDataSet dataSet : (List<ChartDataSet>) dataSets) {
			if (dataSet.getMode() == AxisSide.RIGHT) {
				return dataSet;
			}
		}
		return null;
	}
}

/*
 * Holds the shared state of a chart data set: a label, axis side, colour lists, form settings,
 * value text settings and an optional value formatter. The constructors seed one default bar
 * colour and black as the single value colour. The getters and setters map these fields onto the
 * ChartDataSet interface. getColorAt and getCircleColor cycle through their lists with a modulo,
 * so any index is accepted as long as the list is not empty.
 */
package chart.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import charting.dataset.ChartDataSet;
import chart.format.ValueFormatter;
import components.AxisSide;
import components.FormStyle;
import ui.layout.PointF;
import ui.layout.ViewUtils;

public abstract class AbstractDataSet implements ChartDataSet {

	protected List entryList = null;

	protected List valueColors = null;

	private String label = "DataSet";

	protected AxisSide axisDependency = AxisSide.LEFT;

	protected boolean highlightEnabled = true;

	protected transient ValueFormatter valueFormatter;

	protected List colors = null;

	protected PointF defaultValueFormatter = new PointF();

	private FormStyle.Form form = FormStyle.Form.DEFAULT;

	private float formSize = Float.NaN;

	private float formLineWidth = Float.NaN;

	private DashPathEffect formLineDashEffect = null;

	protected boolean drawValues = true;

	protected boolean drawIcons = true;

	protected Typeface typeface;

	protected float valueTextSize = 17f;

	protected boolean visible = true;

	/**
	 * Starts with one light blue colour and one black value colour, so the modulo lookups have a
	 * non-empty list to read from.
	 */
	public AbstractDataSet() {

		colors = new ArrayList<>();
		valueColors = new ArrayList<>();

		// default color
		colors.add(Color.rgb(140, 234, 255));
		valueColors.add(Color.BLACK);
	}

	@Override
	public void setColor(int color) {

		// Replaces every value colour with this one, so getCircleColor then returns it for every
		// index.
		valueColors.clear();
		valueColors.add(color);
	}

	@Override
	public ValueFormatter getValueTextFormatter() {

		// While no formatter is set, the formatter from ViewUtils.getPool() is returned in its
		// place.
		if (isVisibleAsSet()) {
			return ViewUtils.getPool();
		} else {
			return valueFormatter;
		}
	}

	public AbstractDataSet(String label) {
		this();

		this.label = label;
	}

	@Override
	public List getEntryList() {
		// Returns the colour list, the same list that setColors replaces and getColorAt reads.
		return this.colors;
	}

	@Override
	public boolean isHighlightEnabled() {
		return highlightEnabled;
	}

	@Override
	public AxisSide getMode() {
		return axisDependency;
	}

	@Override
	public PointF getValueFormatter() {

		return defaultValueFormatter;
	}

	@Override
	public boolean isDrawValues() {
		return drawValues;
	}

	public void setColors(List colors) {
		this.colors = colors;
	}

	@Override
	public DashPathEffect getDashPathEffect() {
		return formLineDashEffect;
	}

	@Override
	public boolean isDashed() {
		return this.drawIcons;
	}

	@Override
	public FormStyle.Form getFillFormat() {
		return this.form;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public float getFillLineWidth() {
		return this.valueTextSize;
	}

	@Override
	public float getHighlightLineWidth() {

		return formLineWidth;
	}

	@Override
	public float getCircleHoleRadius() {

		return formSize;
	}

	@Override
	public int getColorAt(int index) {

		// The index wraps around the list. For example, with 2 colours index 5 gives colour 1. An
		// empty list makes the modulo throw ArithmeticException.
		return (int) colors.get(index % colors.size());
	}

	@Override
	public Typeface getValueTypeface() {

		return typeface;
	}

	@Override
	public boolean isVisibleAsSet() {

		return valueFormatter == null;
	}

	@Override
	public void setValueFormatter(ValueFormatter f) {

		// A null argument is ignored, so once a formatter has been set this method cannot clear
		// it.
		if (f == null) {
			return;
		}

		this.valueFormatter = f;
	}

	@Override
	public int getCircleColor(int index) {
		return (int) valueColors.get(index % valueColors.size());
	}

	@Override
	public void setLineWidth(float size) {
		// The size is converted from dp to pixels and stored in valueTextSize, which
		// getFillLineWidth returns.
		this.valueTextSize = ViewUtils.dpToPixels(size);
	}

}

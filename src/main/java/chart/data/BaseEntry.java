package chart.data;

import android.graphics.drawable.Drawable;

/**
 * Base for chart entries: a float value plus optional attached data and icon, both null unless
 * set.
 */
public abstract class BaseEntry {

	/**
	 * the value
	 */
	private float x;

	/**
	 * optional spot for additional data this Entry represents
	 */
	private Object data = null;

	/**
	 * optional Icon drawable
	 */
	private Drawable icon = null;

	/**
	 * A default entry has value 0 and no data or icon.
	 */
	public BaseEntry() {

		x = 0f;
		data = null;
		icon = null;
	}

	/**
	 * constructor
	 * 
	 * @param x
	 *            the value
	 */
	public BaseEntry(float x) {
		this.x = x;
	}

	/**
	 * sets the additional spot for this Entry
	 * 
	 * @param data
	 */
	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * returns the additional data this Entry represents
	 * 
	 * @return
	 */
	public Object getData() {
		return data;
	}

	/**
	 * Returns the icon for this entry.
	 * 
	 * @return
	 */
	public Drawable getIcon() {
		return icon;
	}

	/** returns the value of this base entry */
	public float getX() {
		return x;
	}

	/** sets the value of this base entry */
	public void setX(float x) {
		this.x = x;
	}
}

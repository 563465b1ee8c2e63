/*
 * Settings for a file or folder picker: a mime-type string chosen by a factory method, an optional
 * source storage, title, subtitle, button labels and an extras Bundle. The factories set only the
 * mime type. Setters return this for chaining, as in
 * PickerOptions.forFolders().setTitle(title).setPositiveLabel(label).
 */
package app.explorer;

import android.os.Bundle;

import app.model.StorageType;

public class PickerOptions {

	private StorageType source;
	private String mimeType;
	private String positiveLabel;
	private String negativeLabel;
	private String title;
	private String subtitle;
	/**
	 * Created with each instance, so getExtras never returns null and callers add arguments to it
	 * directly.
	 */
	private Bundle extras = new Bundle();
	
	/**
	 * The implicit constructor leaves mimeType null; only the three factories set it.
	 */
	public static PickerOptions forFiles() {
		var options = new PickerOptions();
		options.mimeType = "file/*";
		return options;
	}
	
	public static PickerOptions forFolders() {
		var options = new PickerOptions();
		options.mimeType = "resource/folder";
		return options;
	}
	
	public static PickerOptions forMultipleTypes() {
		var options = new PickerOptions();
		options.mimeType = "any/*/multiple";
		return options;
	}
	
	public StorageType getSource() {
		return source;
	}
	
	public Bundle getExtras() {
		return extras;
	}
	
	public String getMimeType() {
		return mimeType;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public String getNegativeLabel() {
		return negativeLabel;
	}
	
	public String getPositiveLabel() {
		return positiveLabel;
	}
	
	public PickerOptions setSource(StorageType value) {
		source = value;
		return this;
	}
	
	public PickerOptions setSubtitle(String value) {
		subtitle = value;
		return this;
	}
	
	public PickerOptions setMimeType(String value) {
		mimeType = value;
		return this;
	}
	
	public PickerOptions setTitle(String value) {
		title = value;
		return this;
	}
	
	public PickerOptions setNegativeLabel(String value) {
		negativeLabel = value;
		return this;
	}
	
	public PickerOptions setPositiveLabel(String value) {
		positiveLabel = value;
		return this;
	}
	
}

/*
 * Receives the text typed in the description dialog. Blank over blank, or text equal to the stored
 * description, sends nothing. Any other value is saved through setDescription and the details
 * dialog is cancelled. test returns true on every path.
 */
package app.drive;

import app.common.Action;
import app.files2.AppUtils;

class DescriptionInputCallback implements Action.Matcher2 {
	
	final DescriptionClickListener owner;

	public boolean handleDescription(String desc) {
		if (AppUtils.isBlank(desc) && AppUtils.isBlank(owner.description)) {
			return true;
		}
		if (desc.equals(owner.description)) {
			return true;
		}
		owner.fragment.setDescription(owner.file, desc);
		owner.dialog.cancel();
		return true;
	}
	
	@Override
	public boolean test(Object data_) {
		return handleDescription((String)data_);
	}

	DescriptionInputCallback(DescriptionClickListener owner) {
		this.owner = owner;
	}
}

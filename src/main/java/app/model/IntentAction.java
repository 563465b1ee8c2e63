/*
 * Two intent actions with integer codes, which can be recovered from a stored code or from an
 * Android Intent action string.
 */
package app.model;

import android.content.Intent;

public enum IntentAction {

	VIEW(1),
	EDIT(2),
	;
	
	public final int code;
	
	IntentAction(int code){
		this.code = code;
	}
	
	public static IntentAction fromCode(int code){
		for(IntentAction svt : values()){
			if(svt.code == code)
				return svt;
		}
		
		return null;
	}
	
	/**
	 * A null action, or any action other than the two Intent constants, yields null.
	 */
	public static IntentAction fromIntentAction(String action){
		if(action != null){
			if(action.equals(Intent.ACTION_EDIT))
				return EDIT;
			if(action.equals(Intent.ACTION_VIEW))
				return VIEW;
		}
			
		
		return null;
	}
}

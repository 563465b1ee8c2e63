/*
 * Identifies a load mode by an action string.
 */
package app.model;

public enum LoadMode {

	LOAD_REDUNDANT("load-redundant"),
	;
	
	public final String action ;
	
	private LoadMode(String action) {
		this.action  = action;
	}
	 
	/**
	 * A null or unmatched action returns null.
	 */
	public static LoadMode fromAction(String action){
		for(LoadMode lm : values()){
			if(lm.action.equals(action))
				return lm;
		}
		
		return null;
	}
}

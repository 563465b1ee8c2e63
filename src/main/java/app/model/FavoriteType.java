/*
 * Two favorite kinds, each with a stable integer code.
 */
package app.model;

public enum FavoriteType {

	PREFERRED(1),
	PERMANENT(2),
	
	;
	
	public final int code;
	private FavoriteType(int code){
		this.code = code;
	}
}

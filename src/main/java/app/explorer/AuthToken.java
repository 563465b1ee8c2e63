/*
 * Wraps an auth token read from JSON. parse takes the object's "token" field and returns null, not
 * an exception, when the text isn't a JSON object or lacks that field.
 */
package app.explorer;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthToken {

	private String token;
	
	public AuthToken(String value) {
		token = value;
	}

	public static AuthToken parse(String data) {
		try {
			String token = new JSONObject(data).getString("token");
			return new AuthToken(token);
		} catch (JSONException exc) {
		}
		
		return null;
	}
	
	public String getToken() {
		return token;
	}

}

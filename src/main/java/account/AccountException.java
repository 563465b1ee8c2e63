/*
 * Account error built on b_2 that carries a message, an optional cause and an e_2 value; the
 * two-argument form passes no cause.
 */
package account;

import com.onedrive.sdk.core.b_2;
import com.onedrive.sdk.core.e_2;

public class AccountException extends b_2 {
    public AccountException(String message, e_2 error) {
        this(message, null, error);
    }

    public AccountException(String message, Throwable ex, e_2 error) {
        super(message, ex, error);
    }
}

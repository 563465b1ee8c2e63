/*
 * Abstract show callback for dialogs that adds no members of its own.
 */
package app.files2;

import android.content.DialogInterface;

abstract class BaseShowListener implements DialogInterface.OnShowListener {
}

/*
 * Pairs a dialog button label with the listener to run when that button is clicked; both are fixed
 * at construction.
 */
package app.browser;

import android.content.DialogInterface;

public class DialogButton {
  private CharSequence title;
  private DialogInterface.OnClickListener listener;
  
  public DialogButton(CharSequence title, DialogInterface.OnClickListener listener) {
    this.title = title;
    this.listener = listener;
  }
  
  public DialogInterface.OnClickListener getListener() {
    return listener;
  }
  
  public CharSequence getTitle() {
    return title;
  }
}

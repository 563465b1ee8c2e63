/*
 * Adds one arbitrary payload object to an operation status; it stays null until set.
 */
package app.browser;

public class PayloadItem extends OperationStatus {
  private Object payload;
  
  public Object getPayload() {
    return payload;
  }
  
  public void setPayload(Object payload) {
    this.payload = payload;
  }
}

/*
 * Event raised for a row's flex field and its base key. The cancel flag starts false and can be
 * set by a handler for the raising code to read.
 */
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.form.field.FlexEdit;
import kd.bos.script.annotations.KSMethod;

/**
 * When the cell contains flex properties, this event can be triggered when you click the dropdown
 * button.
 *
 */
public class ShowFlexEditEvent extends EventObject {
  private static final long serialVersionUID = 582584452204888321L;
  /**
   * Starts false, so the event stays uncancelled unless a handler calls setCancel(true).
   */
  private boolean cancel = false;

  public int getRow() {
    return row;
  }

  public void setRow(int row) {
    this.row = row;
  }

  private int row;

  public String getBaseKey() {
    return baseKey;
  }

  public void setBaseKey(String baseKey) {
    this.baseKey = baseKey;
  }

  private String baseKey;

  @Override
  @KSMethod
  public Object getSource() {
    return super.getSource();
  }

  @KSMethod
  public boolean isCancel() {
    return cancel;
  }

  @KSMethod
  public void setCancel(boolean cancel) {
    this.cancel = cancel;
  }

  /**
   * The FlexEdit becomes the event source that getSource returns. The row and base key are stored
   * through their setters.
   */
  public ShowFlexEditEvent(FlexEdit flexEdit, int rowIndex, String baseKey) {
    super(flexEdit);
    setRow(rowIndex);
    setBaseKey(baseKey);
  }
}

/*
 * Callback receiving the collected cell field value updates in one argument object.
 */
package kd.bos.list.events;

public abstract interface SetCellFieldValueListener
{
  public abstract void setCellFieldValue(SetCellFieldValueArgs args);
}

/*
 * Only endSelect must be implemented; the other four callbacks default to doing nothing.
 */
package kd.bos.list.events;

public abstract interface ListSelectedListener
{
  public default void backPressed(BackPressedEvent evt) {}
  
  public default void itemSelect(ItemSelectEvent evt) {}
  
  public abstract void endSelect(EndSelectEvent evt);
  
  public default void select(SelectEvent evt) {}
  
  public default void query(QueryListEvent evt) {}
}

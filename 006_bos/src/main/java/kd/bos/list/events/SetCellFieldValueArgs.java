/*
 * Collects cell value updates for a list, each wrapped as an event with this object as its source;
 * a default row index fills in for calls that omit one.
 */
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.List;

public class SetCellFieldValueArgs
{
  int rowIndex;

  public int getRowIndex()
  {
    return this.rowIndex;
  }

  public void setRowIndex(int rowIndex)
  {
    this.rowIndex = rowIndex;
  }

  List<SetCellFieldValueEvent> setCellFieldValueEvents = new ArrayList<>();

  public List<SetCellFieldValueEvent> getSetCellFieldValueEvents()
  {
    return this.setCellFieldValueEvents;
  }

  public void setSetCellFieldValueEvents(List<SetCellFieldValueEvent> setCellFieldValueEvents)
  {
    this.setCellFieldValueEvents = setCellFieldValueEvents;
  }

  public void addCellFieldValueEvent(String key, Object value)
  {
    // Reads rowIndex at call time, so set it first; for example after setRowIndex(3),
    // addCellFieldValueEvent("qty", 5) records row 3.
    SetCellFieldValueEvent setCellFieldValueEvent = new SetCellFieldValueEvent(this, key, this.rowIndex, value);
    this.setCellFieldValueEvents.add(setCellFieldValueEvent);
  }

  public void addCellFieldValueEvent(String key, int rowIndex, Object value)
  {
    SetCellFieldValueEvent setCellFieldValueEvent = new SetCellFieldValueEvent(this, key, rowIndex, value);
    // The explicit row index applies to this entry only and leaves the default unchanged.
    this.setCellFieldValueEvents.add(setCellFieldValueEvent);
  }
}

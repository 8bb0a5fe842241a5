/*
 * Signals that summary data is being queried; it carries only its source.
 */
package kd.bos.list.events;

import java.util.EventObject;

public class QuerySumDataEvent extends EventObject
{
  private static final long serialVersionUID = -4307670318479214111L;

  public QuerySumDataEvent(Object source)
  {
    super(source);
  }
}

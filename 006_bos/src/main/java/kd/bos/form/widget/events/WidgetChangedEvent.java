/*
 * Carries a changed widget's map from a WidgetContainer to its designer listeners, with the
 * container as the event source and the map stored as given.
 */
package kd.bos.form.widget.events;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.widget.WidgetContainer;

public class WidgetChangedEvent extends EventObject {

  private static final long serialVersionUID = 3121067749593808227L;
  private Map<String, Object> widgetAp;

  public WidgetChangedEvent(WidgetContainer widgetContainer, Map<String, Object> widget) {
    super(widgetContainer);
    widgetAp = widget;
  }

  public Map<String, Object> getWidgetAp() {
    return widgetAp;
  }
}

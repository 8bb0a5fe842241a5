/*
 * Callback for designer widget changes; the default implementation does nothing.
 */
package kd.bos.form.widget.events;

public interface WidgetContainerDesignerListener {
  default void widgetChanged(WidgetChangedEvent e) {

  }
}

/*
 * Hosts widgets, possibly nested in sub-containers, and bridges them to the client. Methods that
 * add groups or widgets, rename groups, set properties or refresh pass their arguments to the
 * client control with this control's key, through the view's IClientViewProxy, so a view must be
 * bound first. Client data arrives through postBack and is kept as the content map. Item clicks
 * run as a cancellable before/after pair of events sent to the click listeners. Designer edits
 * reach designer listeners as WidgetChangedEvent.
 */
package kd.bos.form.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.widget.events.WidgetChangedEvent;
import kd.bos.form.widget.events.WidgetContainerDesignerListener;
import kd.bos.script.annotations.KSObject;

@KSObject
public class WidgetContainer extends Container {

  /**
   * Click listeners are kept in this class's own list, and both the before and after events go to
   * each of them in the order they were added.
   */
  protected List<ItemClickListener> barItemClickListeners = new ArrayList();
  private List<WidgetContainerDesignerListener> widgetContainerDesignerListener = new ArrayList();
  /**
   * Holds the last value posted back from the client, or null until the first postBack.
   */
  private Map<String, Object> content;

  @Override
  public void addItemClickListener(ItemClickListener listener) {
    barItemClickListeners.add(listener);
  }

  public void addWidgetContainerDesignerListener(WidgetContainerDesignerListener listener) {
    widgetContainerDesignerListener.add(listener);
  }

  @Override
  public void postBack(Object value) {
    // Replaces the previous content wholesale. A posted value that is not a Map throws
    // ClassCastException here.
    content = (Map<String, Object>) value;
  }

  public Map<String, Object> getContent() {
    return content;
  }

  /**
   * 按钮点击事件的响应方法
   *
   * @param id the menu item key.
   */
  public void itemClick(String id, String operationKey) {
    BeforeItemClickEvent evt = new BeforeItemClickEvent(this, id, operationKey);
    fireBeforeItemClick(evt);
    // Any listener may cancel in beforeItemClick, and then no ItemClickEvent is built and no
    // itemClick handler runs.
    if (!evt.isCancel()) {
      ItemClickEvent evt1 = new ItemClickEvent(this, id, operationKey);
      fireItemClick(evt1);
    }
  }

  public void widgetChanged(Map<String, Object> widget) {
    for (WidgetContainerDesignerListener l : widgetContainerDesignerListener) {
      // A new event is built for each listener, all wrapping the same widget map.
      l.widgetChanged(new WidgetChangedEvent(this, widget));
    }
  }

  private void fireBeforeItemClick(BeforeItemClickEvent e) {
    for (ItemClickListener l : this.barItemClickListeners) {
      l.beforeItemClick(e);
    }
  }

  private void fireItemClick(ItemClickEvent e) {
    for (ItemClickListener l : this.barItemClickListeners) {
      l.itemClick(e);
    }
  }

  public void setDesignMode(boolean value, Map<String, Object> designerMeta) {
    IClientViewProxy proxy = this.getView()
        .getService(IClientViewProxy.class);
    proxy.invokeControlMethod(this.getKey(), "setDesignMode", designerMeta);
  }

  public void addGroup(Map<String, Object> designerGroup, Map<String, Object> runtimeGroup) {
    IClientViewProxy proxy = this.getView()
        .getService(IClientViewProxy.class);
    proxy.invokeControlMethod(this.getKey(), "addGroup", designerGroup, runtimeGroup);
  }

  public void addWidget(String groupId, Map<String, Object> designerWidget,
                        Map<String, Object> runtimeWidget) {
    IClientViewProxy proxy = this.getView()
        .getService(IClientViewProxy.class);
    proxy.invokeControlMethod(this.getKey(), "addWidget", groupId, designerWidget, runtimeWidget);
  }

  public void setWidgetProperty(String id, Map<String, Object> designerProperty,
                                Map<String, Object> runtimeProperty) {
    IClientViewProxy proxy = this.getView()
        .getService(IClientViewProxy.class);
    proxy.invokeControlMethod(this.getKey(), "setWidgetProperty", id, designerProperty,
        runtimeProperty);
  }

  public void renameGroup(Map<String, Object> designerGroup, Map<String, Object> runtimeGroup) {
    IClientViewProxy proxy = this.getView()
        .getService(IClientViewProxy.class);
    proxy.invokeControlMethod(this.getKey(), "renameGroup", designerGroup, runtimeGroup);
  }

  public void refresh() {
    IClientViewProxy proxy = this.getView()
        .getService(IClientViewProxy.class);
    proxy.invokeControlMethod(this.getKey(), "refresh");
  }

  public List<Widget> getWidgets() {
    List<Widget> widgets = new ArrayList<>();
    addWidgetToList(widgets, getItems());
    return widgets;
  }

  /**
   * Walks depth-first. Containers are descended into but not added, and controls that are neither
   * Container nor Widget are dropped, so widgets come back in item order across all nesting
   * levels.
   */
  private void addWidgetToList(List<Widget> widgets, List<Control> items) {
    for (Control c : items) {
      if (c instanceof Container) {
        addWidgetToList(widgets, ((Container) c).getItems());
      } else if (c instanceof Widget) {
        widgets.add((Widget) c);
      }
    }
  }

  public void reloadWidgetContent() {
    List<Widget> widgets = getWidgets();
    for (Widget w : widgets) {
      // Each widget is bound to this container's view before it reloads its content.
      w.setView(this.getView());
      w.reLoadContent();
    }
  }
}

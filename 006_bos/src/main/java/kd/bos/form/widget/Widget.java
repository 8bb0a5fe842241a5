/*
 * A form control that, once data is bound, opens the form named by widgetId inside itself as a
 * child page, and can later refresh that page. bindData and reLoadContent both rely on
 * getItemPageId, so the child page is always registered and looked up under the same id. If the
 * form fails to open, the error goes to the user as a notification and to the log, and is not
 * rethrown.
 */
package kd.bos.form.widget;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSObject;

@KSObject
public class Widget extends Control {

  private String widgetId;
  private String cardId;

  private static Log logger = LogFactory.getLog(Widget.class);

  @SimplePropertyAttribute
  public String getWidgetId() {
    return widgetId;
  }

  @Override
  public void bindData(BindingContext object) {
    // With no form id set, binding shows nothing and leaves the control empty.
    if (widgetId != null) {
      FormShowParameter parameter = new FormShowParameter();
      parameter.setFormId(this.getWidgetId());
      parameter.setPageId(getItemPageId());
      parameter.setCustomParam("_noloadsetting_", true);
      parameter.setCustomParam("cardid", cardId);
      parameter.setCustomParam("widgetid", key);
      // InContainer with this control's key as target key makes the form render inside this
      // control rather than as a separate page.
      parameter.getOpenStyle().setShowType(ShowType.InContainer);
      parameter.getOpenStyle().setTargetKey(this.getKey());

      try {
        getView().showForm(parameter);
      } catch (Exception e) {
        String errorInfo = ResManager.loadKDString("编码为", "Widget_0", "bos-form-core",
            new Object[0]) + widgetId + ResManager.loadKDString(
            "的表单显示异常, 请查看后台日志", "Widget_1",
            "bos-form-core", new Object[0]);
        getView().showErrorNotification(errorInfo);
        logger.error(errorInfo, e);
      }
    }
  }

  /**
   * Builds the child page id from the parent view's page id and this control's key; for example,
   * page "p1" and key "w1" give "p1.w1".
   */
  public String getItemPageId() {
    return getView().getPageId() + "." + this.getKey();
  }

  public void reLoadContent() {
    IFormView view = getView().getView(getItemPageId());
    // The child view is null if the form was never shown, such as when no widgetId was set; in
    // that case there is nothing to refresh.
    if (view != null) {
      view.updateView();
      getView().sendFormAction(view);
    }
  }

  public void setWidgetId(String widgetId) {
    this.widgetId = widgetId;
  }

  @SimplePropertyAttribute
  public String getCardId() {
    return cardId;
  }

  public void setCardId(String cardId) {
    this.cardId = cardId;
  }
}

/*
 * Opens one of three creation dialogs as a modal form when its panel is clicked. registerListener
 * subscribes the three flex panels, and click maps the clicked control key to a form id. While
 * NotificationUtils.isTobeContinued is set, a click only shows a to-be-continued notice.
 */
package kd.bos.newdevportal.home;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.newdevportal.util.NotificationUtils;

/**
 * 快速入门板块
 */
public class QuickStartCardPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("flex_app", "flex_entity", "flex_page");
    }

    @Override
    public void click(EventObject evt) {
        if (NotificationUtils.isTobeContinued) {
            NotificationUtils.showToBeContinuedNotification(this.getView());
            return;
        }
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // 控件标识与要打开的表单对应
        Map<String, String> flexMap = new HashMap<>();
        flexMap.put("flex_app", "bos_devp_app_entrance");
        flexMap.put("flex_entity", "bos_devpn_crtentity");
        flexMap.put("flex_page", "bos_devpn_crtpage");
        // For example, a click on flex_entity opens bos_devpn_crtentity modally; a key outside the
        // map opens nothing.
        if (flexMap.containsKey(key)) {
            // 弹框
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId(flexMap.get(key));
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // 弹出对话框
            this.getView().showForm(formShowParameter);
        }

    }


}

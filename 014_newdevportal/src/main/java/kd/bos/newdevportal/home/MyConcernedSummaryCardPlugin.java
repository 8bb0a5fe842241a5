/*
 * Turns clicks on six entry panels into opening a list or form in a new tab of the main view. Each
 * panel key maps to a pair of parameter kind and form id. click looks the key up, getShowParameter
 * builds the matching show parameter, and the main view shows it. While
 * NotificationUtils.isTobeContinued is set, clicks only show its notification.
 */
package kd.bos.newdevportal.home;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.newdevportal.util.NotificationUtils;

/**
 * 开发者门户页 – 应用、实体、单据、报表、卡片、表单入口
 */
public class MyConcernedSummaryCardPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        // These six keys must match the keys in getPageShowParameterData, or their clicks find no
        // entry.
        addClickListeners(new String[]{"flex_app", "flex_entity", "flex_bill", "flex_report", "flex_card", "flex_form"});
    }

    @Override
    public void click(EventObject evt) {
        if(NotificationUtils.isTobeContinued){
            NotificationUtils.showToBeContinuedNotification(getView());
            return;
        }
        String key = ((Control) evt.getSource()).getKey();
        Map data = getPageShowParameterData();
        Tuple<String, String> tuple = (Tuple<String, String>) data.get(key);
        // A key absent from the map opens nothing.
        if (tuple == null) {
            return;
        }

        FormShowParameter fsp = getShowParameter(tuple.item1, tuple.item2);
        getView().getMainView().showForm(fsp);
        getView().sendFormAction(getView().getMainView());
    }

    private Map<String, Tuple<String, String>> getPageShowParameterData() {
        HashMap<String, Tuple<String, String>> map = new HashMap<>(10);
        // item1 names the parameter kind and item2 the form id. The map is rebuilt on each click.
        map.put("flex_app", new Tuple<>("ListShowParameter", "bos_devp_bizapplist"));
        map.put("flex_entity", new Tuple<>("ListShowParameter", "bos_devpn_entitylist"));
        map.put("flex_bill", new Tuple<>("FormShowParameter", "bos_devpn_entityform"));
        map.put("flex_report", new Tuple<>("FormShowParameter", "bos_devpn_reportform"));
        map.put("flex_card", new Tuple<>("FormShowParameter", "bos_devp_cardlist"));
        map.put("flex_form", new Tuple<>("FormShowParameter", "bos_devpn_dynamicform"));
        return map;
    }

    FormShowParameter getShowParameter(String showParameterType, String formId) {
        FormShowParameter result;
        if ("FormShowParameter".equals(showParameterType)) {
            FormShowParameter fsp = new FormShowParameter();
            fsp.setFormId(formId);
            result = fsp;
        } else {
            ListShowParameter lsp = new ListShowParameter();
            lsp.setFormId("bos_treelist");
            lsp.setBillFormId(formId);
            result = lsp;
        }

        // Both kinds open as a new tab in "_submaintab_".
        result.getOpenStyle().setShowType(ShowType.NewTabPage);
        result.getOpenStyle().setTargetKey("_submaintab_");
        return result;
    }

}

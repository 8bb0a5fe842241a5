/*
 * Converts early-warning plugin settings between JSON text and EWPlugin objects, and builds the
 * parameters that open the "ide_plugins" form as a modal dialog. getEWPlugins parses the text
 * through getPluginsArray and reads the keys Enabled, Type and ClassName from each map. getIdeJson
 * writes those same keys back, so the two methods round-trip.
 */
package kd.bos.designer.earlywarn.warn.kit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.earlywarn.warn.EWPlugin;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.util.StringUtils;

public class IdePluginKit {
    public static final String ENABLED = "Enabled";

    /**
     * Returns an empty list when val is null or its text is empty; otherwise it parses the text as
     * a JSON array of maps.
     */
    public static List<?> getPluginsArray(Object val) {
        List<?> plugins = new ArrayList<>();
        if (val != null && StringUtils.isNotEmpty(val.toString())) {
            plugins = SerializationUtils.fromJsonStringToList(val.toString(), Map.class);
        }
        return plugins;
    }

    public static String getJson(List<Map<String, Object>> plugins) {
        // Gives an empty string, not an empty JSON array, for a null or empty list.
        return plugins != null && !plugins.isEmpty() ? SerializationUtils.toJsonString(plugins) : "";
    }

    public static FormShowParameter buildShowParams(String formId, List<?> plugins, CloseCallBack callback) {
        FormShowParameter showParam = new FormShowParameter();
        showParam.setFormId("ide_plugins");
        showParam.getOpenStyle().setShowType(ShowType.Modal);
        // The opened form receives the plugin list under "value" and the caller's formId under
        // "formId"; callback runs when the form closes.
        showParam.setCustomParam("value", plugins);
        showParam.setCustomParam("formId", formId);
        showParam.setCloseCallBack(callback);
        return showParam;
    }

    public static List<EWPlugin> getEWPlugins(String json) {
        if (StringUtils.isEmpty(json)) {
            return new ArrayList<>();
        }

        List<?> plugins = getPluginsArray(json);
        if (plugins == null) {
            return new ArrayList<>();
        }

        List<EWPlugin> results = new ArrayList<>(10);
        for (Map plugin : (List<Map>)plugins) {
            EWPlugin ewPlugin = new EWPlugin();
            Integer type = (Integer)plugin.get("Type");
            // A missing Type defaults to 0.
            type = type == null ? 0 : type.intValue();
            ewPlugin.setType(type);
            // Enabled may arrive as a Boolean or as text; text counts as true only when it is
            // "true" ignoring case, and a missing value gives false.
            if (plugin.get(ENABLED) instanceof Boolean) {
                ewPlugin.setEnabled((Boolean)plugin.get(ENABLED));
            } else {
                ewPlugin.setEnabled(Boolean.parseBoolean((String)plugin.get(ENABLED)));
            }
            ewPlugin.setClassName((String)plugin.get("ClassName"));
            results.add(ewPlugin);
        }
        return results;

    }

    /**
     * Unlike getJson, an empty list still serializes, here to an empty JSON array.
     */
    public static String getIdeJson(List<EWPlugin> plugins) {
        List<Map<String, Object>> results = new ArrayList<>(10);
        for (EWPlugin plugin : plugins) {
            Map<String, Object> p = new HashMap<String, Object>();
            p.put(ENABLED, plugin.isEnabled());
            p.put("Type", plugin.getType());
            p.put("ClassName", plugin.getClassName());
            results.add(p);
        }
        return SerializationUtils.toJsonString(results);
    }


}

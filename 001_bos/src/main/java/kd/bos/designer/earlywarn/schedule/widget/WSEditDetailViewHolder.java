/*
 * Binds the detail part of a warning-schedule edit form to a WarnScheduleMetadata object. init
 * copies the schedule's id, early warn, business app, number, name and enable flag into the data
 * model. It keeps the run cycle in two forms: a readable description in the model field and the
 * period map as JSON in the page cache. changeEarlyWarn and changeMonitorPeriod keep these values
 * in step as the user edits. checkData validates the fields, and assemble writes them back into
 * the metadata, rebuilding the run cycle from the cached JSON rather than from the description.
 */
package kd.bos.designer.earlywarn.schedule.widget;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.schedule.bo.WSPeriodBo;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.earlywarn.warnschedule.RunCycle;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.servicehelper.earlywarn.WarnScheduleMetaServiceHelper;

public class WSEditDetailViewHolder {

    public static final String EARLY_WARN = "early_warn";

    private static final String BIZ_APP = "biz_app";

    public static final String MONITOR_PERIOD = "monitor_period";

    private static final String ID = "id";

    private static final String NUMBER = "number";

    private static final String NAME = "name";

    private static final String ENABLE = "enable";

    /**
     * Page cache key for the period map JSON; it has the same text as the model field key, but the
     * page cache and the data model are separate stores.
     */
    private static final String CACHE_MONITOR_PERIOD = "monitor_period";

    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

    private IFormView view;

    private IDataModel model;

    private IPageCache cache;

    /**
     * All later reads and writes go through these three objects, so the holder must be built with
     * the same view, model and cache the form uses.
     */
    public WSEditDetailViewHolder(IFormView viewPro, IDataModel modelPro, IPageCache cachePro) {
        this.view = viewPro;
        this.model = modelPro;
        this.cache = cachePro;
    }

    public void init(WarnScheduleMetadata meta) {

        WarnSchedule schedule = meta.getWarnSchedule();

        model.setValue(ID, meta.getId());
        model.setValue(EARLY_WARN, schedule.getEarlyWarnId());
        model.setValue(BIZ_APP, schedule.getBizAppId());
        RunCycle runCycle = schedule.getRunCycle();
        // With no run cycle, the field is cleared and the cache entry removed, so getMonitorPeriod
        // returns an empty WSPeriodBo and not a period left from an earlier init.
        if (null == runCycle) {
            model.setValue(MONITOR_PERIOD, "");
            cache.remove(CACHE_MONITOR_PERIOD);
        } else {
            // The description goes to the model for display and checking, while the map JSON goes
            // to the cache so assemble can rebuild the RunCycle later.
            WSPeriodBo periodBo = new WSPeriodBo(runCycle);
            String json = JSONObject.toJSONString(periodBo.convertToMap());
            model.setValue(MONITOR_PERIOD, periodBo.getDescription());
            cache.put(CACHE_MONITOR_PERIOD, json);
        }

        model.setValue(NUMBER, meta.getNumber());
        model.setValue(NAME, meta.getName());
        model.setValue(ENABLE, schedule.isEnable());
    }

    public String getId() {
        return StringKit.toSafeString(model.getValue(ID));
    }

    /**
     * A null selection returns early and keeps the current business app; otherwise the app becomes
     * the early warn's biz_app_id reference, which may itself be null.
     */
    public void changeEarlyWarn(DynamicObject earlyWarn) {
        if (earlyWarn == null) {
            return;
        }
        DynamicObject bizApp = earlyWarn == null ? null : earlyWarn.getDynamicObject("biz_app_id");
        model.setValue(BIZ_APP, bizApp);
    }

    /**
     * Writes the same pair init writes: the WSPeriodBo description to the field and the raw map,
     * serialized as JSON, to the cache.
     */
    public void changeMonitorPeriod(Map<String, Object> period) {
        WSPeriodBo periodBo = new WSPeriodBo(period);
        model.setValue(MONITOR_PERIOD, periodBo.getDescription());
        String json = JSONObject.toJSONString(period);
        cache.put(CACHE_MONITOR_PERIOD, json);
    }

    /**
     * A blank or absent cache entry gives a default WSPeriodBo; otherwise the JSON is parsed back
     * into a JSONObject and passed to the WSPeriodBo constructor.
     */
    public WSPeriodBo getMonitorPeriod() {
        String json = cache.get(CACHE_MONITOR_PERIOD);
        if (StringKit.isBlank(json)) {
            return new WSPeriodBo();
        }
        JSONObject obj = JSONObject.parseObject(json);
        return new WSPeriodBo(obj);
    }

    /**
     * Follows early warn, then data_source, and returns that object's number; it returns "" if
     * either reference is null.
     */
    public String getDataSource() {
        DynamicObject earlyWarn = (DynamicObject) model.getValue(EARLY_WARN);
        DynamicObject dataSource = earlyWarn == null ? null : earlyWarn.getDynamicObject("data_source");
        return dataSource == null ? "" : dataSource.getString("number");
    }

    /**
     * Checks run in a fixed order: number, number uniqueness, name, early warn, business app,
     * period. The first failure shows one tip and returns false, so later checks are skipped.
     */
    public boolean checkData() {

        String number = getNumber();
        if (StringKit.isBlank(number)) {
            view.showTipNotification(ResManager.loadKDString("请输入监控方案编码。", "WSEditDetailViewHolder_0", BOS_DESIGNER_PLUGIN, new Object[] {}));
            return false;
        }

        String id = getId();
        // Uniqueness: when editing schedule X, the lookup returns X's own id and passes. A number
        // held by another schedule gives a different id and fails. An unused number gives a blank
        // id and passes.
        String tId = WarnScheduleMetaServiceHelper.getIdByNumber(number);
        if (StringKit.isNotBlank(tId) && !StringKit.equals(id, tId)) {
            view.showTipNotification(
                    ResManager.loadKDString("该编码已被其他监控方案使用。", "WSEditDetailViewHolder_1", BOS_DESIGNER_PLUGIN, new Object[] {}));
            return false;
        }

        LocaleString name = getName();
        if (null == name || StringKit.isBlank(name.getLocaleValue())) {
            view.showTipNotification(ResManager.loadKDString("请设置监控方案的名称。", "WSEditDetailViewHolder_2",
                    BOS_DESIGNER_PLUGIN, new Object[] {}));
            return false;
        }

        if (StringKit.isBlank(getEarlyWarn())) {
            view.showTipNotification(ResManager.loadKDString("请选择监控方案对应的业务预警对象。", "WSEditDetailViewHolder_3",
                    BOS_DESIGNER_PLUGIN, new Object[] {}));
            return false;
        }

        if (StringKit.isBlank(getBizAppId())) {
            view.showTipNotification(ResManager.loadKDString("请选择监控方案属业务应用。", "WSEditDetailViewHolder_4",
                    BOS_DESIGNER_PLUGIN, new Object[] {}));
            return false;
        }

        // This tests the description text in the model, not the cached JSON that assemble actually
        // saves.
        if (StringKit.isBlank(getMonitorPeriodFormPage())) {
            view.showTipNotification(ResManager.loadKDString("请设置监控周期。", "WSEditDetailViewHolder_5",
                    BOS_DESIGNER_PLUGIN, new Object[] {}));
            return false;
        }

        return true;
    }

    /**
     * The form id is used as id, master id and inherit path alike; the run cycle comes from the
     * cached period via getMonitorPeriod.
     */
    public void assemble(WarnScheduleMetadata meta) {

        String id = getId();
        meta.setId(id);
        meta.setMasterId(id);
        meta.setInheritPath(id);
        meta.setNumber(getNumber());
        meta.setName(getName());

        WarnSchedule schedule = meta.getWarnSchedule();
        schedule.setEarlyWarnId(getEarlyWarn());
        schedule.setBizAppId(getBizAppId());
        schedule.setEnable(isEnable());

        WSPeriodBo period = getMonitorPeriod();
        schedule.setRunCycle(period.convertToRunCycle());
    }

    private String getNumber() {
        return StringKit.toSafeString(model.getValue(NUMBER));
    }

    /**
     * Copies every locale entry of the field into a new map and builds a LocaleString from it; a
     * null field gives null, which checkData reports as a missing name.
     */
    private LocaleString getName() {
        OrmLocaleValue value = (OrmLocaleValue) model.getValue(NAME);
        if (null == value) {
            return null;
        }
        Map<String, String> dataMap = new HashMap<>(16);
        for (Map.Entry<String, String> entry : value.entrySet()) {
            dataMap.put(entry.getKey(), entry.getValue());
        }
        return LocaleString.fromMap(dataMap);
    }

    public String getEarlyWarn() {
        DynamicObject obj = (DynamicObject) model.getValue(EARLY_WARN);
        return obj == null ? "" : obj.getString("id");
    }

    public String getBizAppId() {
        DynamicObject obj = (DynamicObject) model.getValue(BIZ_APP);
        return obj == null ? "" : obj.getString("id");
    }

    /**
     * Returns the period description shown on the page, or "" when the field is null.
     */
    public String getMonitorPeriodFormPage() {
        String monitorPeriod = (String) model.getValue(MONITOR_PERIOD);
        return monitorPeriod == null ? "" : monitorPeriod;
    }

    /**
     * An unset flag counts as disabled.
     */
    private boolean isEnable() {
        Boolean enable = (Boolean) model.getValue(ENABLE);
        return enable == null ? false : enable;
    }

}

/*
 * Supplies field default values for a bill, preferring values configured in a layout scheme record
 * over the inherited defaults. On the first lookup, the scheme's field-control entry rows are
 * loaded from the "bos_newpageconfig" entity into a map keyed by field key, and that map is kept
 * on the instance for later calls. getDefValue returns the layout value when there is one and the
 * parent's value otherwise. getDefValue2 returns null whenever a layout value exists, so the
 * parent's structured default is suppressed. A null or zero scheme id yields an empty map, so
 * every field then falls back to the parent.
 */
package kd.bos.service.business.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DefaultDefValueProvider;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class BillDefValueProvider extends DefaultDefValueProvider {

    private static final Log log = LogFactory.getLog(BillDefValueProvider.class);
    private static final String FORMID_BOS_LAYOUTSCHEME = "bos_newpageconfig";
    private static final String KEY_FIELD_CONTROL_ENTRY="fieldcontrolentry";

    Long schemeId;
    /**
     * Stays null until getDefValueMap first runs, then holds the loaded map for the lifetime of
     * this provider.
     */
    Map<String, Object> defValueMap = null;

    public BillDefValueProvider(Long schemeId) {
        this.schemeId = schemeId;
    }

    @Override
    public Object getDefValue(IFieldHandle fieldProp) {
        Object loayoutDefaultValue = getLayoutDefaultValue(fieldProp);
        return loayoutDefaultValue != null ? loayoutDefaultValue : super.getDefValue(fieldProp);
    }

    @Override
    public FieldDefValue getDefValue2(IFieldHandle fieldProp) {

        // A null result when a layout value exists keeps the parent's structured default from
        // competing with the layout value returned by getDefValue.
        return getLayoutDefaultValue(fieldProp) != null ? null : super.getDefValue2(fieldProp);
    }

    private Object getLayoutDefaultValue(IFieldHandle fieldProp) {
        // Handles that are not IDataEntityProperty keep the empty key, so they only match an entry
        // stored under an empty field key.
        String key = "";
        Object defaultValue = null;
        if (fieldProp instanceof IDataEntityProperty) {
            key = ((IDataEntityProperty) fieldProp).getName();
        }
        Map<String, Object> defValueMap = getDefValueMap();
        // Boolean fields take only the text "true" or "false" in any case: "TRUE" gives
        // Boolean.TRUE, while "yes" leaves null and the parent default applies.
        if (fieldProp instanceof BooleanProp) {
            Object defValue = defValueMap.get(key);
            if (StringUtils.isNotBlank(defValue)) {
                if ("true".equalsIgnoreCase(defValue.toString()) || "false".equalsIgnoreCase(defValue.toString())) {
                    defaultValue = Boolean.parseBoolean(defValue.toString());
                }
            }
        } else if ((fieldProp instanceof DynamicProperty) && StringUtils.isNotBlank(defValueMap.get(key))) {
            defaultValue = defValueMap.get(key);
        }
        return defaultValue;
    }

    private Map<String, Object> getDefValueMap() {

        if (defValueMap == null) {
            // Long.compare(0, schemeId) == 0 treats id 0 the same as no scheme.
            if (schemeId == null || Long.compare(0, schemeId) == 0) {
                defValueMap = new HashMap();
            } else {
                defValueMap = getLayoutDefValue(schemeId);
            }
        }
        return defValueMap;
    }

    private static Map<String, Object> getLayoutDefValue(Long schemeId) {

        Map<String, Object> defValueMap = new HashMap<>();
        Long[] pkIds = {schemeId};
        final MainEntityType dt = EntityMetadataCache.getDataEntityType(FORMID_BOS_LAYOUTSCHEME);
        Map<Object, DynamicObject> dataFromCache = BusinessDataReader.loadFromCache(pkIds, dt);
        // The cache read is keyed by the same Long id, and a scheme that cannot be found is an
        // error rather than an empty map.
        DynamicObject billLayoutObj = dataFromCache.get(schemeId);
        // 未找到单据方案提示错误
        if (billLayoutObj == null) {
            String errMsg = String.format("单据布局方案无法查出数据 id:%s", schemeId.toString());
            throw new KDException(new ErrorCode("BillDefValueProvider_01", errMsg));
        }
        DynamicObjectCollection fldctlentry = billLayoutObj.getDynamicObjectCollection(KEY_FIELD_CONTROL_ENTRY);
        // If rows repeat a fieldkey, the later row's defaultvalue overwrites the earlier one.
        fldctlentry.forEach(fldctlRow -> defValueMap.put(fldctlRow.getString("fieldkey"), fldctlRow.get("defaultvalue")));
        // 问题跟踪================================================
        if (LayoutControlInfo.isOutLog()) {
            String logInfo = SerializationUtils.toJsonString(defValueMap);
            log.error(String.format("BillDefValueProvider.getLayoutDefValue.ctlMap:%s", logInfo));
            StringBuilder sb = new StringBuilder();
            sb.append("layoutlog - ");
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (StackTraceElement stackTraceElement : stackTrace) {
                String className = stackTraceElement.getClassName();
                String methodName = stackTraceElement.getMethodName();
                sb.append(className).append(",").append(methodName).append(System.lineSeparator());
            }
            log.error(sb.toString());
        }
        // 问题跟踪================================================
        return defValueMap;
    }

}

/*
 * Supplies field default values for a bill form, letting values from a layout scheme's
 * field-control entry take priority over the defaults of the parent form provider. The scheme
 * record is read from the cache once, on the first default lookup, and the resulting
 * field-key-to-value map is kept in defValueMap for the life of the provider. getDefValue returns
 * the layout value when there is one and otherwise delegates to super. getDefValue2 returns null
 * instead of the parent's FieldDefValue whenever a layout value exists, so the two lookups agree
 * on which source applies.
 */
package kd.bos.mvc.bill;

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
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormDefValueProvider;

public class BillDefValueProvider extends FormDefValueProvider {
    private static final Log log = LogFactory.getLog(BillDefValueProvider.class);

    private static final String FORMID_BOS_LAYOUTSCHEME = "bos_newpageconfig";
    private static final String KEY_FIELD_CONTROL_ENTRY = "fieldcontrolentry";
    /**
     * Id of the layout scheme record. Both null and 0 mean there are no layout defaults.
     */
    Long schemeId;
    /**
     * Lazily built cache of field key to configured default. It stays null until getDefValueMap
     * first runs and is never rebuilt after that.
     */
    Map<String, Object> defValueMap = null;

    public BillDefValueProvider(IFormView view, Long schemeId) {
        super(view);
        this.schemeId = schemeId;
    }

    @Override
    public Object getDefValue(IFieldHandle fieldProp) {
        // 先取布局方案的默认值
        Object loayoutDefaultValue = getLayoutDefaultValue(fieldProp);
        // Blank layout values come back as null from getLayoutDefaultValue, so they fall through
        // to the parent default instead of overriding it.
        if (loayoutDefaultValue != null) {
            return loayoutDefaultValue;
        }
        return super.getDefValue(fieldProp);
    }

    @Override
    public FieldDefValue getDefValue2(IFieldHandle fieldProp) {
        Object loayoutDefaultValue = getLayoutDefaultValue(fieldProp);
        // Returning null here keeps the structured default from competing with a layout value that
        // getDefValue would return for the same field.
        if (loayoutDefaultValue != null)
            return null;
        return super.getDefValue2(fieldProp);
    }

    private Object getLayoutDefaultValue(IFieldHandle fieldProp) {
        String key = "";
        Object defaultValue = null;
        // Only IDataEntityProperty handles get their property name as the lookup key.
        if (fieldProp instanceof IDataEntityProperty) {
            key = ((IDataEntityProperty) fieldProp).getName();
        }
        Map<String, Object> defValueMap = getDefValueMap();
        // Boolean fields accept only the text true or false, in any case. For example "TRUE" gives
        // Boolean.TRUE, while "yes" or "1" leave the result null, so the parent default is used.
        if (fieldProp instanceof BooleanProp) {
            Object defValue = defValueMap.get(key);
            if (StringUtils.isNotBlank(defValue)
                    && ("true".equalsIgnoreCase(defValue.toString()) || "false".equalsIgnoreCase(defValue.toString())))
                defaultValue = Boolean.parseBoolean(defValue.toString());
        } else if (fieldProp instanceof DynamicProperty) {
            // Other dynamic properties take the stored object unchanged, as long as it is not
            // blank.
            if (StringUtils.isNotBlank(defValueMap.get(key)))
                defaultValue = defValueMap.get(key);
        }
        return defaultValue;
    }

    private Map<String, Object> getDefValueMap() {
        if (defValueMap == null) {
            // Long.compare returns nonzero only when schemeId differs from 0. A null or 0 id
            // therefore yields an empty map with no load.
            if (schemeId != null && Long.compare(0, schemeId) != 0) {
                defValueMap = getLayoutDefValue(schemeId);
            } else {
                defValueMap = new HashMap<>();
            }
        }
        return defValueMap;
    }


    private static Map<String, Object> getLayoutDefValue(Long schemeId) {
        Map<String, Object> defValueMap = new HashMap<>();
        Long[] pkIds = new Long[] {schemeId};
        MainEntityType dt = EntityMetadataCache.getDataEntityType(FORMID_BOS_LAYOUTSCHEME);
        // The cache result is keyed by primary key, so it is looked up with the same schemeId that
        // was requested.
        Map<Object, DynamicObject> dataFromCache = BusinessDataReader.loadFromCache(pkIds, dt);
        DynamicObject billLayoutObj = dataFromCache.get(schemeId);
        // An unknown scheme id throws KDException with code BillDefValueProvider_01 instead of
        // yielding an empty map. As a result, the first default lookup fails for such an id.
        if (billLayoutObj == null) {
            String errMsg = String.format("单据布局方案无法查出数据 id:%s", schemeId.toString());
            throw new KDException(new ErrorCode("BillDefValueProvider_01", errMsg));
        }
        DynamicObjectCollection fldctlentry = billLayoutObj.getDynamicObjectCollection(KEY_FIELD_CONTROL_ENTRY);
        // Each row maps its fieldkey to its defaultvalue. If two rows share a field key, the later
        // row overwrites the earlier one.
        fldctlentry.forEach(fldctlRow -> {
            String fieldKey = fldctlRow.getString("fieldkey");
            Object defaultValue = fldctlRow.get("defaultvalue");
            defValueMap.put(fieldKey, defaultValue);
        });

        // When layout logging is switched on, the map is dumped as JSON at error level, followed
        // by the current call stack with one class,method pair per line.
        if (LayoutControlInfo.isOutLog()) {
            log.error(String.format("BillDefValueProvider.getLayoutDefValue.ctlMap:%s", SerializationUtils.toJsonString(defValueMap)));
            // 打印调用链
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
        return defValueMap;
    }
}

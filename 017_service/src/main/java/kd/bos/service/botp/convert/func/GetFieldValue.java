/*
 * Reads one field value from a stored business entity, either by record id (three arguments) or by
 * equality filters on other fields (four or more arguments), as a conversion formula function.
 * `call` checks the arguments, builds a string key and goes through ThreadCache, so within one
 * thread a repeated call with the same arguments can reuse the loader's result. Both paths resolve
 * each relative property name to its full dotted path with `buildFullPropName`, build a QFilter,
 * and hand it to `readFieldValue`. That method queries the entity and returns the first matching
 * row's value, reduced to a primary key when the value is an entity object.
 */
package kd.bos.service.botp.convert.func;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

@Deprecated
public class GetFieldValue extends AbstractBOTPFuncImpl {
    public GetFieldValue() {
    }

    public GetFieldValue(ExpressionContext context) {
        super(context);
    }

    @Override
    public Object call(Object... parameters) {
        // Exactly three arguments mean (entity number, id, property name); a blank name, blank
        // property or null id gives null without a query.
        if (parameters.length == 3) {
            // 按ID求字段值
            final String entityNumber = (String) parameters[0];
            final Object id = parameters[1];
            final String propertyName = (String) parameters[2];
            if (StringUtils.isBlank(entityNumber) || id == null || StringUtils.isBlank(propertyName)) {
                return null;
            }

            // 按线程缓存查询结果
            String cacheKey = String.format("GetFieldValue(%s,%s,%s)",
                    entityNumber, id, propertyName);
            Object value = ThreadCache.get(cacheKey, new CacheLoader<Object>() {

                @Override
                public Object load() {
                    return getFieldValueById(entityNumber, id, propertyName);
                }
            });

            return value;
        } else if (parameters.length >= 4) {
            // 按条件求字段值
            final String entityNumber = (String) parameters[0];
            final String targetPropName = (String) parameters[1];
            final Map<String, Object> filterProps = new HashMap<>();
            // Arguments after the first two are read as key/value pairs, and an odd trailing
            // argument is ignored: with five arguments, (5 - 2) / 2 = 1 pair is used. Pairs with a
            // blank key are skipped, and if no pair is left the call returns null.
            int fieldCount = (parameters.length - 2) / 2;
            for (int i = 0; i < fieldCount; i++) {
                String filterFldKey = (String) parameters[i * 2 + 2];
                Object filterFldValue = parameters[i * 2 + 3];
                if (StringUtils.isNotBlank(filterFldKey)) {
                    filterProps.put(filterFldKey, filterFldValue);
                }
            }
            if (StringUtils.isBlank(entityNumber) || StringUtils.isBlank(targetPropName) || filterProps.isEmpty()) {
                return null;
            }

            // 按线程缓存查询结果
            String cacheKey = String.format("GetFieldValue(%s,%s,%s)",
                    entityNumber, targetPropName, filterProps.toString());
            Object value = ThreadCache.get(cacheKey, new CacheLoader<Object>() {

                @Override
                public Object load() {
                    return getFieldValueByFilter(entityNumber, targetPropName, filterProps);
                }
            });

            return value;
        }
        // One or two arguments fall through to here and yield null.
        return null;
    }

    private Object getFieldValueById(String entityNumber, Object id, String propertyName) {
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        if (mainType == null) {
            return null;
        }
        // 单据key值调用专用路径，其余为统一路径
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        } else {
            if (mainType.getPrimaryKey() instanceof LongProp) {
                id = Long.valueOf(id.toString());
            } else if (mainType.getPrimaryKey() instanceof VarcharProp) {
                id = id.toString();
            }
        }
        QFilter idFilter = new QFilter("id", "=", id);

        // 构建全量属性名
        String fullPropName = buildFullPropName(mainType, propertyName);

        // 属性位于分录时，追加分录主键条件
        String[] keys = fullPropName.split("\\.");
        String entryIdPKName = "";
        // Walks the leading path segments while they are entry properties and ORs in a match on
        // each entry's id. For "billentry.qty" the filter becomes id = X or billentry.id = X, so
        // the id may match either the header or an entry row; the loop stops at "qty".
        for (String key : keys) {
            IDataEntityProperty parentProp = mainType.findProperty(key);
            if (!(parentProp instanceof EntryProp)) {
                break;
            }
            entryIdPKName += parentProp.getName() + ".";
            idFilter.or(new QFilter(entryIdPKName + "id", "=", id));
        }

        // query DataEntity
        return readFieldValue(entityNumber, fullPropName, idFilter);
    }

    private Object getFieldValueByFilter(String entityNumber, String targetPropName, Map<String, Object> filterProps) {
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        if (mainType == null) {
            return null;
        }
        String targetFullPropName = buildFullPropName(mainType, targetPropName);

        QFilter qFilter = null;
        // All filter pairs are ANDed together. Each key is expanded to its full path and entity
        // values are compared by primary key, so {customer=obj, number="A1"} becomes customer =
        // obj.pk and number = "A1".
        for (Map.Entry<String, Object> srcProp : filterProps.entrySet()) {
            String srcPropName = srcProp.getKey();
            Object srcPropValue = srcProp.getValue();
            String srcFullPropName = buildFullPropName(mainType, srcPropName);
            if (srcPropValue instanceof DynamicObject) {
                srcPropValue = ((DynamicObject) srcPropValue).getPkValue();
            }
            QFilter fldFilter = new QFilter(srcFullPropName, "=", srcPropValue);
            // 以AND拼接
            if (qFilter == null) {
                qFilter = fldFilter;
            } else {
                qFilter = qFilter.and(fldFilter);
            }
        }

        // query DataEntity
        return readFieldValue(entityNumber, targetFullPropName, qFilter);
    }

    /**
     * 将相对的属性名转换为全路径的属性名
     *
     * @param mainType     单据body元数据
     * @param propertyName 属性相对路径，参见{@link #call(Object...)} 中的parameters[2]
     * @return 以.分隔的全属性名
     */
    private String buildFullPropName(MainEntityType mainType, String propertyName) {
        // Only the first segment is looked up, and it throws KDBizException when the entity has no
        // such property. Each enclosing entry's name is then prepended until the main type is
        // reached, so "qty" inside entry "billentry" becomes "billentry.qty".
        String[] keys = propertyName.split("\\.");
        // 以key简单定位属性，不考虑分录内重复key的场景
        IDataEntityProperty property = mainType.findProperty(keys[0]);
        if (property == null) {
            throw new KDBizException(String.format(
                    ResManager.loadKDString("在单据【%s】上，没有找到属性【%s】", "GetFieldValue_1", "bos-mservice-operation", new Object[0]),
                    mainType.getDisplayName().toString(), keys[0]));
        }
        String fullPropName = propertyName;
        IDataEntityType parent = property.getParent();
        while (parent != null && !(parent instanceof MainEntityType)) { // toplevel entry is EntityType
            fullPropName = parent.getName() + "." + fullPropName;
            parent = parent.getParent();
        }

        return fullPropName;
    }

    /**
     * 执行单据属性值查询
     *
     * @param entityNumber 单据标识
     * @param fullPropName 属性名
     * @param qFilter      过滤条件
     * @return fullPropName属性的第1条数据的值
     */
    private Object readFieldValue(String entityNumber, String fullPropName, QFilter qFilter) {
        QFilter[] filters = {qFilter};
        ORM orm = ORM.create();
        Object value = null;
        // The value is selected under the alias f1 next to id. Only the first row is read, and
        // null is returned when nothing matches; the DataSet is closed by try-with-resources.
        try (DataSet ds = orm.queryDataSet(
                "kd.bos.entity.function.GetFieldValue",
                entityNumber,
                "id, " + fullPropName + " f1",
                filters)) {
            if (ds.hasNext()) {
                value = ds.next().get("f1");
                if (value instanceof DynamicObject) {
                    value = ((DynamicObject) value).getPkValue();
                }
            }
        }

        return value;
    }

    @Override
    public BOSUDFunction getInstance(ExpressionContext expressionContext) {
        return new GetFieldValue(expressionContext);
    }

    @Override
    public String getName() {
        return "GetFieldValue";
    }
}

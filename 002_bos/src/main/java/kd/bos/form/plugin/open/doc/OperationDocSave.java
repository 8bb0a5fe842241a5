/*
 * Describes the open API save operation of one entity for the API documents: its use, its URL, a
 * sample request body and a flat list of the entity's fields. getInvokeData builds the body as
 * text through dealMetaData and getDataStr. It fills that body from a record that sampleOf derives
 * afresh from the entity metadata on each call, and getInvokeDataJSON parses the same text back
 * into a map. getPropDesc walks the same metadata once and caches the result in the inherited
 * propDesc field.
 */
package kd.bos.form.plugin.open.doc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;

/**
 * Saves one record over POST: the request body holds the record under "data", with a sample value
 * for each field of the entity (a basedata field by its number, an entry as a list of one row).
 */
public class OperationDocSave extends OperationDoc {

    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    @Override
    protected String getUseDesc() {
        return ResManager.loadKDString("单据保存", "OperationDocSave_0", BOS_FORM_BUSINESS, new Object[0]);
    }

    @Override
    public String getInvokeOperate() {
        return "save";
    }

    @Override
    public String getUrl() {
        // For an entity numbered demo_bill the URL ends with
        // kapi/sys/demo_bill/save?access_token={access_token}, after the base URL the parent
        // supplies.
        return getInvokeBaseUrl().concat("kapi/sys/")
                .concat(getEntityNumber()).concat("/")
                .concat(getInvokeOperate())
                .concat("?access_token={access_token}");
    }

    @Override
    protected String getInvokeData() {
        // The body comes out as an opening brace, the data member written by dealMetaData, a line
        // break and a closing brace; overriding dealMetaData changes the members.
        StringBuilder sb = new StringBuilder("{");
        dealMetaData(sb);
        sb.append("\r\n}");
        return sb.toString();
    }

    @Override
    public Map<String, Object> getInvokeDataJSON() {
        // The map is parsed from the same text getInvokeData builds, so the two always agree.
        return JSON.parseObject(getInvokeData());
    }

    /**
     * Writes the body's members after its opening brace.
     */
    protected void dealMetaData(StringBuilder sb) {
        sb.append("\r\n\"data\":{");
        sb.append(getDataStr());
        sb.append("\r\n}");
    }

    /**
     * The record's fields as JSON members, one a line, without the braces around them.
     */
    protected String getDataStr() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> field : getRecord().entrySet()) {
            // A comma goes before every member but the first, so none is left trailing.
            if (sb.length() > 0) {
                sb.append(",");
            }
            // Keys and values both pass through JSON.toJSONString, so strings are quoted and
            // escaped, and nested maps and lists become JSON text.
            sb.append("\r\n").append(JSON.toJSONString(field.getKey())).append(":")
                    .append(JSON.toJSONString(field.getValue()));
        }
        return sb.toString();
    }

    /**
     * The record the body carries.
     */
    public Object getDataObj() {
        return getRecord();
    }

    @Override
    protected List<Map<String, Object>> getPropDesc() {
        // The list is built on the first call and reused afterwards, so the entity number has to
        // be set before the first call.
        if (propDesc == null) {
            propDesc = new ArrayList<>();
            describe(EntityMetadataCache.getDataEntityType(getEntityNumber()), "", propDesc);
        }
        return propDesc;
    }

    private Map<String, Object> getRecord() {
        return sampleOf(EntityMetadataCache.getDataEntityType(getEntityNumber()));
    }

    private static Map<String, Object> sampleOf(IDataEntityType type) {
        Map<String, Object> record = new LinkedHashMap<>();
        for (IDataEntityProperty prop : type.getProperties()) {
            // The primary key is left out of the sample record.
            if (prop == type.getPrimaryKey()) {
                continue;
            }
            if (prop instanceof EntryProp) {
                // An entry becomes a list with one sample row, built recursively from its item
                // type; for example, an entry holding one decimal field qty gives [{"qty":0}].
                record.put(prop.getName(), Collections.singletonList(sampleOf(((EntryProp) prop).getItemType())));
            } else if (prop instanceof BasedataProp) {
                // A basedata field is referenced by an empty number, giving {"number":""}.
                Map<String, Object> ref = new LinkedHashMap<>();
                ref.put("number", "");
                record.put(prop.getName(), ref);
            } else if (prop instanceof FieldProp) {
                record.put(prop.getName(), sampleOf((FieldProp) prop));
            }
        }
        return record;
    }

    private static Object sampleOf(FieldProp prop) {
        // Numeric fields sample as 0, booleans as false, and every other field as an empty string.
        if (prop instanceof DecimalProp || prop instanceof IntegerProp || prop instanceof LongProp) {
            return 0;
        }
        if (prop instanceof BooleanProp) {
            return false;
        }
        return "";
    }

    private static void describe(IDataEntityType type, String prefix, List<Map<String, Object>> descs) {
        for (IDataEntityProperty prop : type.getProperties()) {
            // The same kinds of property as in sampleOf are described, again without the primary
            // key.
            if (prop == type.getPrimaryKey()
                    || !(prop instanceof EntryProp || prop instanceof BasedataProp || prop instanceof FieldProp)) {
                continue;
            }
            Map<String, Object> desc = new LinkedHashMap<>();
            // Fields of an entry get the entry's name and a dot as prefix, so a field qty in entry
            // items is keyed items.qty, and the entry itself is listed before its fields.
            desc.put("key", prefix + prop.getName());
            desc.put("name", prop.getDisplayName() == null ? "" : prop.getDisplayName().toString());
            // The type is the simple class name of the property, for example DecimalProp.
            desc.put("type", prop.getClass().getSimpleName());
            descs.add(desc);
            if (prop instanceof EntryProp) {
                describe(((EntryProp) prop).getItemType(), prefix + prop.getName() + ".", descs);
            }
        }
    }
}

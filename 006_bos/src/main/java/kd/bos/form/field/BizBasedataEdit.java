/*
 * Extends the base-data edit control so that, when the referenced entity's master-id type is 2 and
 * its master-id property is a MasterBasedataProp, lookups and displayed values come from the
 * master reference. createShowListForm passes the control org, or the bill's main org, to the list
 * as useOrg. loadLookUpSetting builds the fuzzy-search columns and caches them as JSON in the page
 * cache per entity name. It relies on buildDefLookUpSetting for the number and name columns, whose
 * widths come from the stored bill parameter row when one exists. getFieldIndexMap maps those same
 * dotted number and name paths to slots 1 and 2, and getBindingBasedataValue lets listeners
 * override slots 1 and 2 of the bound array.
 */
package kd.bos.form.field;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.ShowColumn;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.form.IPageCache;
import kd.bos.form.field.events.AfterBindingDataEvent;
import kd.bos.form.field.events.BasedataEditListener;
import kd.bos.list.ListShowParameter;

/**
 * 业务基础资料控件
 */
public class BizBasedataEdit extends BasedataEdit {

    /**
     * 获取查询参数
     */
    @Override
    protected ListShowParameter createShowListForm(BasedataProp prop) {
        // The org that filters the list is the property's own org field; when that is blank, the
        // bill's main org is used instead.
        MainEntityType billEntityType = getModel().getDataEntityType();
        String controlOrgProp = prop.getOrgProp();
        String mainOrgProp = billEntityType.getMainOrg();
        if (StringUtils.isBlank(controlOrgProp)) {
            controlOrgProp = mainOrgProp;
        }
        // orgID stays null when no org field is configured or the field holds no object or primary
        // key, and then no useOrg parameter is added.
        String orgID = null;
        if (StringUtils.isNotBlank(controlOrgProp)) {
            DynamicObject mainOrgObj = (DynamicObject)getModel().getValue(controlOrgProp);
            if (mainOrgObj != null && mainOrgObj.getPkValue() != null) {
                orgID = mainOrgObj.getPkValue().toString();
            }
        }
        // The base list parameter is built after the org lookup, and only the useOrg custom param
        // is added on top of it.
        ListShowParameter createShowListForm = super.createShowListForm(prop);
        if (StringUtils.isNotBlank(orgID)) {
            createShowListForm.setCustomParam("useOrg", orgID);
        }
        return createShowListForm;
    }

    /**
     * The master object's binding is used when the type has master-id type 2, its named master-id
     * property exists in its properties, and that property holds a value; otherwise the base
     * binding is used. The master property first receives this control's edit-search prop. value
     * must be a non-null DynamicObject, since its entity type is read directly.
     */
    @Override
    protected Object getBindingBasedataValue(Object value) {
        DynamicObject bdObj = (DynamicObject)value;
        BasedataEntityType bdType = (BasedataEntityType)bdObj.getDataEntityType();
        MasterBasedataProp masterProp = null;
        DynamicObject masterObj = null;
        if (bdType.getMasteridType() == 2 && StringUtils.isNotBlank(bdType.getMasteridPropName())
            && bdType.getProperties().containsKey(bdType.getMasteridPropName())) {
            masterProp = (MasterBasedataProp)bdType.findProperty(bdType.getMasteridPropName());
            masterProp.setEditSearchProp(getEditSearchProp());
            masterObj = (DynamicObject)bdObj.get(bdType.getMasteridPropName());
        }
        Object bindValue;
        if (masterProp == null || masterObj == null) {
            bindValue = super.getBindingBasedataValue(value);
        } else {
            bindValue = masterProp.getBindingBasedataValue(masterObj, getDisplayProp());
        }
        // Listeners run only when the binding produced an array, and they all share one event.
        // After all of them have run, a non-blank display prop and a non-blank edit-search prop
        // from the event overwrite slots 1 and 2, so whatever the last listener set wins.
        if (bindValue instanceof Object[] && this.basedataEditListeners != null) {
            AfterBindingDataEvent evt = new AfterBindingDataEvent(this, value);
            for (BasedataEditListener listener : this.basedataEditListeners) {
                listener.afterBindingData(evt);
            }
            Object[] bindValueArr = (Object[])bindValue;
            if (StringUtils.isNotBlank(evt.getDisplayProp())) {
                bindValueArr[1] = evt.getDisplayProp();
            }
            if (StringUtils.isNotBlank(evt.getEditSearchProp())) {
                bindValueArr[2] = evt.getEditSearchProp();
            }
        }
        return bindValue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see kd.bos.form.field.BasedataEdit#loadLookUpSetting(kd.bos.entity.
     * BasedataEntityType)
     */
    @Override
    protected FuzzySearch loadLookUpSetting(BasedataEntityType refBDType) {
        FuzzySearch setting = null;
        IPageCache pageCache = getView().getService(IPageCache.class);
        // Settings are cached per referenced entity name, so later calls on the same page
        // deserialize the cached JSON instead of reading the bill parameter and the database
        // again.
        String cachedKey = "searchSetting" + refBDType.getName();
        String search = pageCache.get(cachedKey);
        if (null == search) {
            BillParam billParam = ParameterHelper.getBillParam(refBDType.getName());
            // Without a fuzzy-search config, a master-id property name or master-id type 2, only
            // the default number and name columns are used.
            if (billParam.getFuzzySearch() == null || StringUtils.isBlank(refBDType.getMasteridPropName())
                || refBDType.getMasteridType() != 2) {
                setting = buildDefLookUpSetting(refBDType);
            } else {
                IDataEntityProperty masteridProp = refBDType.findProperty(refBDType.getMasteridPropName());
                if (!(masteridProp instanceof MasterBasedataProp)) {
                    setting = buildDefLookUpSetting(refBDType);
                } else {
                    // For a master-referenced type, the configured combo list fields are appended
                    // after the default columns. name and number are skipped because
                    // buildDefLookUpSetting already added them, and id is added as the primary key
                    // with width 0.
                    setting = buildDefLookUpSetting(refBDType);
                    List<ShowColumn> listFields = billParam.getFuzzySearch().getComboListFields();
                    for (ShowColumn column : listFields) {
                        if ("name".equals(column.getId()) || "number".equals(column.getId())) {
                            continue;
                        } else if ("id".equals(column.getId())) {
                            ParameterHelper.addItem(setting, refBDType.getPrimaryKey().getName(), "ID", 0,
                                -1, 0, column.isVisible());
                            continue;
                        }
                        ParameterHelper.addItem(setting, column.getId(), column.getCaption(), column.getWidth(),
                            column.isVisible());
                    }
                }
            }
            // Every uncached build appends the primary key as a hidden ID column, even if a
            // visible id column was already added from the config above.
            ParameterHelper.addItem(setting, refBDType.getPrimaryKey().getName(), "ID", 0, -1, 0,
                false);
            pageCache.put(cachedKey, SerializationUtils.toJsonString(setting));
        } else {
            setting = SerializationUtils.fromJsonString(search, FuzzySearch.class);
        }
        // Caption adjustment and turning off the default sort run on both cached and fresh
        // settings. They run after the cache write, so the stored JSON holds the setting as it was
        // before these two changes.
        setComboFieldCaption(refBDType, setting);
        setting.setDefaultSort(false);
        return setting;
    }

    @Override
    protected FuzzySearch buildDefLookUpSetting(BasedataEntityType refBDType) {
        // number and name stay empty unless the master-id type is 2 with a named master-id
        // property. For any other type the returned setting gets no number or name column.
        FuzzySearch setting = new FuzzySearch();
        String number = "";
        String name = "";
        if (StringUtils.isNotBlank(refBDType.getMasteridPropName()) && refBDType.getMasteridType() == 2) {
            IDataEntityProperty masteridProp = refBDType.findProperty(refBDType.getMasteridPropName());
            // 如果是基础资料引用
            if (!(masteridProp instanceof MasterBasedataProp)) {
                // 返回默认的
                number = refBDType.getNumberProperty();
                name = refBDType.getNameProperty();
            } else {
                // For a MasterBasedataProp, the entity's own number and name are replaced by
                // dotted paths into the referenced type whenever that type defines them. For
                // example, master-id prop masterid with ref number property number gives
                // masterid.number.
                number = refBDType.getNumberProperty();
                name = refBDType.getNameProperty();
                // 如果是基础资料引用属性，下拉栏位名字和值需要取refBaseType的值
                RefEntityType refType = (RefEntityType)((MasterBasedataProp)masteridProp).getComplexType();
                // number对应的属性为空的解决
                if (StringUtils.isNotBlank(refType.getNumberProperty())) {
                    number = String.format("%s.%s", refBDType.getMasteridPropName(), refType.getNumberProperty());
                }
                // name对应的属性为空的解决
                if (StringUtils.isNotBlank(refType.getNameProperty())) {
                    name = String.format("%s.%s", refBDType.getMasteridPropName(), refType.getNameProperty());
                }
            }
        }
        // One placeholder is built per form id in params, so the single entity name yields in(?).
        String[] params = {refBDType.getName()};
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < params.length; i++) {
            stringBuilder.append("?,");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        String sql = "select fdata from t_bas_billparameter where fformid in(" + stringBuilder + ")";
        String fdata = null;
        // Only the first row of the query result is read.
        try (DataSet ds = DB.queryDataSet("buildDefLookUpSetting", DBRoute.basedata, sql, params)) {
            Iterator it = ds.iterator();
            if (it.hasNext()) {
                Row row = (Row)it.next();
                fdata = row.getString("fdata");
            }
        }
        if (fdata != null) {
            JSONObject object = JSONObject.parseObject(fdata);
            if (object != null) {
                JSONArray entryentitys = object.getJSONArray("entryentity");
                if (entryentitys != null && entryentitys.size() > 0) {
                    Map<String, Object> entryMap = null;
                    boolean numberflag = false;
                    boolean nameflag = false;
                    // Each entry whose fieldname equals the localized number or name caption adds
                    // that column with the stored fieldwidth. The name column is skipped when its
                    // path equals the number path.
                    for (Object entry : entryentitys) {
                        entryMap = (Map<String, Object>)entry;
                        if (entryMap.get("fieldname")
                            .equals(ResManager.loadKDString("编码", "BizBasedataEdit_0", "bos-form-core"))
                            && StringUtils.isNotBlank(number)) {
                            ParameterHelper.addItem(setting, number,
                                ResManager.loadKDString("编码", "BizBasedataEdit_0", "bos-form-core"),
                                Float.parseFloat(String.valueOf(entryMap.get("fieldwidth"))), true);
                            numberflag = true;
                        } else if (entryMap.get("fieldname")
                            .equals(ResManager.loadKDString("名称", "BizBasedataEdit_1", "bos-form-core"))
                            && StringUtils.isNotBlank(name) && !StringUtils.equals(number, name)) {
                            ParameterHelper.addItem(setting, name,
                                ResManager.loadKDString("名称", "BizBasedataEdit_1", "bos-form-core"),
                                Float.parseFloat(String.valueOf(entryMap.get("fieldwidth"))), true);
                            nameflag = true;
                        }
                    }
                    // If either column was not matched, both number and name are appended with the
                    // default width 156, in addition to any columns already added from the stored
                    // entries.
                    if (!numberflag || !nameflag) {
                        if (StringUtils.isNotBlank(number)) {
                            ParameterHelper.addItem(setting, number,
                                ResManager.loadKDString("编码", "BizBasedataEdit_0", "bos-form-core"), 156, true);
                        }
                        if (StringUtils.isNotBlank(name) && !StringUtils.equals(number, name)) {
                            ParameterHelper.addItem(setting, name,
                                ResManager.loadKDString("名称", "BizBasedataEdit_1", "bos-form-core"), 156, true);
                        }
                    }
                    return setting;
                }
            }
        }
        // Reached when there is no stored row, the row parses to null, or it has no entries; both
        // columns then get the default width 156.
        if (StringUtils.isNotBlank(number)) {
            ParameterHelper.addItem(setting, number,
                ResManager.loadKDString("编码", "BizBasedataEdit_0", "bos-form-core"), 156, true);
        }
        if (StringUtils.isNotBlank(name) && !StringUtils.equals(number, name)) {
            ParameterHelper.addItem(setting, name, ResManager.loadKDString("名称", "BizBasedataEdit_1", "bos-form-core"),
                156, true);
        }
        return setting;
    }

    /**
     * For a master-referenced type, show fields are mapped to binding slots: the primary key to 0,
     * the dotted number path to 1 and the dotted name path to 2, matching the paths
     * buildDefLookUpSetting builds. Other fields get no entry. Types without that reference use
     * the base mapping.
     */
    @Override
    protected void getFieldIndexMap(BasedataEntityType basedataEntityType, List<String> showFields,
        Map<String, Integer> fieldsIndexMap) {
        if (StringUtils.isNotBlank(basedataEntityType.getMasteridPropName())
            && basedataEntityType.getMasteridType() == 2) {
            IDataEntityProperty masteridProp = basedataEntityType.findProperty(basedataEntityType.getMasteridPropName());
            // 如果是基础资料引用
            if (!(masteridProp instanceof MasterBasedataProp)) {
                super.getFieldIndexMap(basedataEntityType, showFields, fieldsIndexMap);
            } else {
                // 如果是基础资料引用属性，下拉栏位名字和值需要取refBaseType的值
                RefEntityType refType = (RefEntityType)((MasterBasedataProp)masteridProp).getComplexType();
                for (String showField : showFields) {
                    if (showField.equals(basedataEntityType.getPrimaryKey().getName())) {
                        fieldsIndexMap.put(showField, 0);
                    } else if (StringUtils.isNotBlank(refType.getNumberProperty())
                        && showField.equals(String.format("%s.%s", basedataEntityType.getMasteridPropName(),
                            refType.getNumberProperty()))) {
                        fieldsIndexMap.put(showField, 1);
                    } else if (StringUtils.isNotBlank(refType.getNameProperty())
                        && showField.equals(String.format("%s.%s", basedataEntityType.getMasteridPropName(),
                            refType.getNameProperty()))) {
                        fieldsIndexMap.put(showField, 2);
                    }
                }
            }
        } else {
            super.getFieldIndexMap(basedataEntityType, showFields, fieldsIndexMap);
        }
    }
}

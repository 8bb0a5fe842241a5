/*
 * Edits the permission settings of a form being designed: function-control flags, a dimension
 * control type with main and assist dimension fields, publish apps, and a list of permission
 * items. On creation it reads the "context" and "value" custom parameters. From them it restores
 * the saved PermissionControl and PermissionDimension, fills the combo candidates and builds one
 * entry row per permission item. Items are added through a modal list of perm_permitem. A delete
 * is refused while an operation in the context still uses that item. OK validates the form,
 * returns the items to the parent and writes both permission properties, either into a form
 * designer control or into the parent page cache, then closes.
 */
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.perm.PermissionControl;
import kd.bos.metadata.perm.PermissionDimension;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Listens for model changes so a new control type rebuilds the dimension candidates. Listens
 * before F7 selection so the publish-app picker gets a filter.
 */
public class PermItemListEditPlugin extends AbstractFormPlugin implements IDataModelChangeListener , BeforeF7SelectListener {
    /**
     * Each of these two keys serves three roles: the key in the context's first element, the page
     * cache key, and the property name written back.
     */
    public static final String PERMISSION_CONTROL = "PermissionControl";
    public static final String PERMISSION_DIMENSION = "PermissionDimension";
    /**
     * Each entry row has the fields number, name, id and itemid.
     */
    private static final String ENTRY_KEY = "entryentity";
    private static final String LOCALE_ID = "zh_CN";
    private static final String ANONYMOUSUSERCONTROL = "anonymoususercontrol";
    private static final String CONTROLTYPEFIELD = "controltype";
    private static final String PERMCONTROLTYPEFIELD = "permcontroltype";
    private static final String CONTROLFUN = "controlfunction";
    private static final String DIMENSIONFIELD = "combofield";
    private static final String DIMENSIONASSISTFIELD = "permcontrolassistfield";
    private static final String PUBLISHAPP = "publishapp";
    private static final String CONTROLTYPEENTITY = "perm_ctrltype";
    private static final String BTN_NEW = "btnnew";
    private static final String BTN_DEL = "btndel";
    private static final String VALUE = "value";
    private static final String CONTEXT = "context";
    private static final String NUMBER = "number";
    /**
     * Three spellings are in use. "itemid" is the entry field key, "ItemId" is the map key in the
     * value list and in operation maps, and "itemId" is the key of the custom parameter and of the
     * returned parameter maps.
     */
    private static final String ITEM_ID = "itemid";
    private static final String ITEM_ID_1 = "ItemId";
    private static final String TYPE = "_Type_";
    private static final String FIELD_NAME = "FieldName";
    private static final String ITEM_ID_2 = "itemId";
    private static final String META_TYPE = "metaType";
    private static final String PROPERTY_NAME = "propertyName";
    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
    private static final String PERM_PERMITEM = "perm_permitem";

    /**
     * The publish-app F7 listener is registered here so that beforeF7Select can filter that app
     * list.
     */
    @Override
    public void initialize() {
        this.addClickListeners(BTN_NEW,BTN_DEL,"btnok");
        this.addItemClickListeners("advcontoolbarap");
        BasedataEdit publishApp = this.getView().getControl(PUBLISHAPP);
        publishApp.addBeforeF7SelectListener(this);

    }

    /**
     * The order matters. The control type must be in the model before initPermissionDIM runs,
     * because that method builds its candidates from the current control type.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Holds the permission items currently bound, expected as a list of maps that each carry
        // an ItemId.
        Object value = this.getView().getFormShowParameter().getCustomParams().get(VALUE);
        List<List<Map<String,Object>>> context = (List<List<Map<String,Object>>>) this.getView().getFormShowParameter().getCustomParam(CONTEXT);

        // Without a context nothing is restored, not even the item rows from value.
        if (context  == null){
            return;
        }

        // Assumes the context's first group has at least one element. That element carries the
        // saved settings as serialized maps under the two public keys.
        if (context.get(0).get(0).get(PERMISSION_CONTROL) != null){
            List<IDataEntityType> dts = new ArrayList<>();
            dts.add(OrmUtils.getDataEntityType(PermissionControl.class));
            DcJsonSerializer ser = new DcJsonSerializer(dts);
            // The serializer knows only the PermissionControl type, which is enough to turn the
            // stored map back into that object.
            PermissionControl permissionControl = (PermissionControl)
                    ser.deserializeFromMap(context.get(0).get(0).get(PERMISSION_CONTROL), null);
            this.getModel().setValue(CONTROLFUN, permissionControl.isControlFunction());
            this.getModel().setValue(ANONYMOUSUSERCONTROL, permissionControl.isAnonymousUserControl());
        }
        if (context.get(0).get(0).get(PERMISSION_DIMENSION) != null) {
            List<IDataEntityType> dts = new ArrayList<>();
            dts.add(OrmUtils.getDataEntityType(PermissionDimension.class));
            DcJsonSerializer ser = new DcJsonSerializer(dts);
            PermissionDimension permissionDimension = (PermissionDimension)
                    ser.deserializeFromMap(context.get(0).get(0).get(PERMISSION_DIMENSION), null);
            this.getView().getModel().setValue("controltype", permissionDimension.getDimension());
            // Combo values are stored as "id,key", the same format initPermissionDIM gives its
            // candidates, so a restored value can match one of them.
            this.getView().getModel().setValue("combofield", permissionDimension.getDataDimension() + "," +
                    permissionDimension.getDataDimensionField());
            this.getView().getModel().setValue("permcontrolassistfield", permissionDimension.getDataAssistDimension() + "," +
                    permissionDimension.getDataAssistDimensionField());
            // Publish apps are stored as a JSON array of app ids and are restored into the
            // multi-basedata field.
            setPublishApps(permissionDimension.getPublishApps());
        }
        initControlType();
        initPermissionDIM();
        // Any value that is not a List is ignored, so the entry stays empty.
        if (value instanceof List){
            List<Map<String,String>> list = (List<Map<String,String>>)value;
            Map<String,Map<String,String>> permItems = getPermItemsByIds(list);
            if (permItems.size() > 0) {
                IDataModel model = this.getModel();
                // One row is created per distinct ItemId, because getPermItemsByIds keys its map
                // by ItemId. Three input items with two sharing an ItemId give two rows, and rows
                // follow the map's iteration order.
                int[] rowKeys = model.batchCreateNewEntryRow(ENTRY_KEY, permItems.size());
                int i = 0;
                for (Map<String,String> permItem : permItems.values()) {
                    model.setValue(NUMBER, permItem.get(NUMBER), rowKeys[i]);
                    model.setValue("name", permItem.get("name"), rowKeys[i]);
                    model.setValue("id", permItem.get("Id"), rowKeys[i]);
                    // The index is advanced only on the last setValue, so all four fields of an
                    // item land in the same row.
                    model.setValue(ITEM_ID, permItem.get(ITEM_ID_1), rowKeys[i++]);
                }
            }
        }
    }

    /**
     * Builds the shared candidate list for the main and assist dimension combos from the fields
     * described in the context.
     */
    private void initPermissionDIM() {
        // Without a context there are no candidates to build.
        Object context = this.getView().getFormShowParameter().getCustomParams().get(CONTEXT);
        if (context == null) {
            return;
        }
        // Round-trips the context through JSON so every value is read as a string map, whatever
        // types the caller passed in. It assumes that the context's first group has at least one
        // element. That first element describes the form itself.
        String value = SerializationUtils.toJsonString(context);
        List<List<Map<String, String>>> list = (List<List<Map<String, String>>>) SerializationUtils.fromJsonStringToList(value, List.class);
        String controlType = (String) this.getModel().getValue(CONTROLTYPEFIELD);
        Map<String,List<String>> orgFieldMap = new HashMap<>();
        Map<String,List<Map<String,String>>> basedataFields = new HashMap<>();

        // The first element describes the form. Its Id is used to keep only direct fields, and its
        // MainOrg names the field that is forced as the org dimension.
        String baseId = list.get(0).get(0).get("Id");
        String mainOrgId = list.get(0).get(0).get("MainOrg");
        for (List<Map<String, String>> mapList : list) {
            for (Map<String, String> map : mapList) {
                // Fields that have a ParentId other than the form's Id, such as fields nested
                // under an entry, are skipped. Fields with no ParentId are kept.
                if(map.get("ParentId") != null && !map.get("ParentId").equals(baseId))continue;
                String fieldType = map.get(TYPE);
                // Basedata fields are grouped by the entity they reference, so the lookup in the
                // else branch can fetch all fields for one entity.
                if ("BasedataField".equals(fieldType)) {
                    String baseEntityId = map.get("BaseEntityId");
                    List<Map<String,String>> tempList = basedataFields.get(baseEntityId);
                    if (tempList == null){
                        tempList = new ArrayList<Map<String, String>>();
                    }
                    tempList.add(map);
                    basedataFields.put(baseEntityId,tempList);
                }else if ("OrgField".equals(fieldType) || "MainOrgField".equals(fieldType)){
                    List<String> tempList = new ArrayList<>();
                    tempList.add(map.get("Name"));
                    tempList.add(map.get("Key"));
                    orgFieldMap.put(map.get("Id"),tempList);
                }
            }
        }
        ComboEdit orgCombo = (ComboEdit) getControl(DIMENSIONFIELD);
        ComboEdit orgAssistCombo = (ComboEdit) getControl(DIMENSIONASSISTFIELD);
        List<ComboItem> comboItems = new ArrayList<>();
        // For the org dimension, candidate values are "fieldId,fieldKey". When one of them is the
        // form's main org field, it is preselected and the main combo is locked.
        if("DIM_ORG".equals(controlType)){
            for (Iterator<Map.Entry<String, List<String>>> it = orgFieldMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, List<String>> en = it.next();
                comboItems.add(new ComboItem(new LocaleString(en.getValue().get(0)),en.getKey() + "," + en.getValue().get(1)));
                if (StringUtils.isNotBlank(mainOrgId) && mainOrgId.equals(en.getKey())){
                    this.getView().getModel().setValue(DIMENSIONFIELD,en.getKey() + "," + en.getValue().get(1));
                    this.getView().setEnable(false, DIMENSIONFIELD);
                }
            }
        }else {
            // Other control types re-enable the main combo, which an earlier org selection may
            // have disabled.
            this.getView().setEnable(true, DIMENSIONFIELD);
            // Resolves the control type to an entity. The perm_ctrltype row with this number
            // points through bizobjectid to a business object, whose number gives the entity
            // metadata id. If no row or business object is found, controlTypeNumber is blank and
            // the list stays empty.
            QFilter[] filters = {new QFilter(NUMBER, "=", controlType)};
            ORM orm = ORM.create();
            DynamicObject ctrl = orm.queryOne(CONTROLTYPEENTITY,filters);
            DynamicObject bizObject = ctrl == null ? null:(DynamicObject) ctrl.get("bizobjectid");
            String controlTypeNumber = bizObject == null ? "":(String) bizObject.get(NUMBER);
            if (StringUtils.isNotBlank(controlTypeNumber)){
                String controlTypeId = MetadataDao.getIdByNumber(controlTypeNumber, MetaCategory.Entity);
                if (StringUtils.isNotBlank(controlTypeId) && basedataFields.containsKey(controlTypeId)){
                    List<Map<String,String>> fields = basedataFields.get(controlTypeId);
                    for (Map<String,String> field : fields) {
                        // Candidate values here are "entityId,fieldKey", unlike the org branch,
                        // where the first part is a field Id.
                        comboItems.add(new ComboItem(new LocaleString(field.get("Name")),controlTypeId + "," + field.get("Key")));
                    }
                }
            }
        }
        // Both combos receive the same candidates, so the assist dimension is chosen from the same
        // fields as the main one.
        orgCombo.setComboItems(comboItems);
        orgAssistCombo.setComboItems(comboItems);
    }

    /**
     * Loads every perm_ctrltype row ordered by number, descending, showing its name and storing
     * its number. That stored number is what initPermissionDIM compares, for example with DIM_ORG.
     */
    private void initControlType() {
        ORM orm = ORM.create();
        DynamicObjectCollection cols = orm.query(CONTROLTYPEENTITY,"id,number,name",null,"number desc");
        List<ComboItem> comboItems = new ArrayList<ComboItem>();
        if(cols != null && !cols.isEmpty()) {
            for (DynamicObject col : cols) {
                String number = col.getString(NUMBER);
                String name = col.getString("name");
                comboItems.add(new ComboItem(new LocaleString(name), number));
            }
        }
        ComboEdit ctrlTypeCombo = (ComboEdit) getControl(CONTROLTYPEFIELD);
        ctrlTypeCombo.setComboItems(comboItems);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only the control type triggers a rebuild. The clears below also fire this method, but
        // for other property names, so they do not recurse into this branch.
        if(CONTROLTYPEFIELD.equals(e.getProperty().getName())){
            // Changing the control type makes the chosen dimensions meaningless, so they are
            // cleared. Each clear fires propertyChanged again for those fields.
            if(this.getModel().getValue(DIMENSIONFIELD) != null)
            this.getModel().setValue(DIMENSIONFIELD,"");
            if(this.getModel().getValue(DIMENSIONASSISTFIELD) != null)
            this.getModel().setValue(DIMENSIONASSISTFIELD,"");
            // The combo candidates depend only on the control type and the context, so they are
            // rebuilt only on control type changes.
            initPermissionDIM();
        }
    }

    @Override
    public void click(EventObject evt) {
        final Button btn = (Button) evt.getSource();
        // The key is lowercased before matching, so keys that differ only in case from the
        // lowercase constants still match.
        switch (btn.getKey().toLowerCase()){
            case BTN_NEW:
                addPermItem();
                break;
            case  BTN_DEL:
                deletePermItem();
                break;
            case "btnok":
                okClose();
                break;
            default:
                break;
        }
    }

    /**
     * The returned map echoes the itemId, metaType and propertyName that the caller passed in, so
     * the parent can route the value to the right property.
     */
    private void okClose() {
        Map<String, Object> para = new HashMap<>();
        para.put(ITEM_ID_2, getView().getFormShowParameter().getCustomParams().get(ITEM_ID_2));
        para.put(META_TYPE,getView().getFormShowParameter().getCustomParams().get(META_TYPE));
        para.put(PROPERTY_NAME,getView().getFormShowParameter().getCustomParams().get(PROPERTY_NAME));

        List<Map<String, Object>> permItem = new ArrayList<Map<String, Object>>(10);
        String dimFldKey = (String)getModel().getValue(DIMENSIONFIELD);
        String controlType = (String)getModel().getValue(CONTROLTYPEFIELD);
        // A main dimension field is required unless the control type is DIM_NULL. This check runs
        // before anything is returned or written.
        if(!"DIM_NULL".equalsIgnoreCase(controlType) && StringUtils.isBlank(dimFldKey)){
            this.getView().showTipNotification(ResManager.loadKDString("主控制字段不能为空","PermItemListEditPlugin_5",BOS_DESIGNER_PLUGIN));
            return;
        }
        int count = getModel().getEntryRowCount(ENTRY_KEY);
        StringBuilder alias = new StringBuilder();
        int index = 0;
        for (int i = 0; i < count; i++) {
            // Each row becomes a PermissionItem map in which ItemId and Id both hold the row's
            // itemid and Index holds its row position.
            Map<String, Object> item = new HashMap<String, Object>(16);
            item.put(TYPE, "PermissionItem");
            item.put(ITEM_ID_1, getModel().getValue(ITEM_ID, i));
            item.put("Index", i);

            item.put("Id", getModel().getValue(ITEM_ID, i));
            String name = (String) getModel().getValue("name", i);
            permItem.add(item);
            // Rows with a blank name are still returned as items but are left out of the alias.
            // Names "A", "" and "B" give "A;B", because index counts only the names appended.
            if (StringUtils.isBlank(name))continue;
            if (index != 0){
                alias.append(";");
            }
            alias.append(name);
            index++;
        }
        // Checked after the loop, so enabling function control with no rows blocks the save
        // without returning anything.
        if ((boolean) getModel().getValue(CONTROLFUN)  && count < 1){
            this.getView().showTipNotification(ResManager.loadKDString("控制功能权限已开启，请至少绑定一个权限项!","PermItemListEditPlugin_6",BOS_DESIGNER_PLUGIN));
            return;
        }
        para.put(VALUE, permItem);
        para.put("alias", alias);
        // Data goes to the parent before the permission properties are written. Both validations
        // above have passed at this point.
        this.getView().returnDataToParent(para);
        // When a designer page id was passed, the properties are set on that designer directly.
        // Otherwise they are left in the parent's page cache.
        if(getView().getFormShowParameter().getCustomParam("designerPageId") != null){
            bosDesignerPermSet();
        }else{
            queryDesignerPermSet();
        }
    }

    /**
     * Stores both property maps as JSON in the parent page's cache, under the PermissionControl
     * and PermissionDimension keys, then closes.
     */
    private void queryDesignerPermSet() {
        String itemId = getItemId();
        Map<String,Object> oppara = assemblePermissionControl(itemId);
        Map<String,Object> permissionDIMPara = assemblePermissionDimension(itemId);
        String parentPageId = this.getView().getParentView().getPageId();
        PageCache pageCache = new PageCache(parentPageId);
        pageCache.put(PERMISSION_CONTROL, SerializationUtils.toJsonString(oppara));
        pageCache.put(PERMISSION_DIMENSION, SerializationUtils.toJsonString(permissionDIMPara));
        this.getView().close();
    }

    /**
     * Looks up the designer view by the passed page id and sets both properties on its
     * formdesigner control. sendFormAction pushes the change to that view. The form closes even
     * when no designer control is found.
     */
    private void bosDesignerPermSet() {
        IFormView formView = this.getView().getView((String)this.getView().getFormShowParameter().getCustomParam("designerPageId"));
        FormDesigner designer = (FormDesigner) formView.getControl("formdesigner");
        if(designer != null){
            String itemId = getItemId();
            Map<String,Object> oppara = assemblePermissionControl(itemId);
            designer.setProperty( oppara);
            Map<String,Object> permissionDIMPara = assemblePermissionDimension(itemId);
            designer.setProperty( permissionDIMPara);
            getView().sendFormAction(formView);
        }
        this.getView().close();
    }

    /**
     * Each call generates a new short uuid as the Id, so the dimension object gets a fresh Id on
     * every save.
     */
    private Map<String, Object> assemblePermissionDimension(String itemId) {
        Map<String, Object> permissionDIM = new HashMap<>();
        permissionDIM.put("_Type_", PERMISSION_DIMENSION);
        permissionDIM.put("Id", Uuid8.generateShortUuid());
        permissionDIM.put("Key", PERMISSION_DIMENSION);
        permissionDIM.put("Name", ResManager.loadKDString("维度控制", "PermItemListEditPlugin_0", "bos-designer-plugin"));
        permissionDIM.put("DimensionControl", this.getModel().getValue(CONTROLTYPEFIELD));
        String dataDimension = (String)this.getModel().getValue(DIMENSIONFIELD);
        String dataAssistDimension = (String)this.getModel().getValue(DIMENSIONASSISTFIELD);
        DynamicObjectCollection publishApp = (DynamicObjectCollection) this.getModel().getValue(PUBLISHAPP);
        List<Object> publicAppNumbers = getPublishAppIds(publishApp);
        // App primary keys are saved as a JSON array string, the format setPublishApps parses when
        // the form is reopened.
        permissionDIM.put("PublishApps", SerializationUtils.toJsonString(publicAppNumbers));
        String[] field = null;
        if (StringUtils.isNotBlank(dataDimension)) {
            field = dataDimension.split(",");
        }
        // A combo value must split into exactly two parts. "abc,org" gives DataDimension "abc" and
        // DataDimensionField "org". A blank value, or one with more commas, stores empty strings.
        if (field != null && field.length == 2) {
            permissionDIM.put("DataDimension", field[0]);
            permissionDIM.put("DataDimensionField", field[1]);
        } else {
            permissionDIM.put("DataDimension", "");
            permissionDIM.put("DataDimensionField", "");
        }
        String[] assistField = null;
        // The assist fields default to empty and are overwritten only when the assist value splits
        // into exactly two parts.
        permissionDIM.put("DataAssistDimension", "");
        permissionDIM.put("DataAssistDimensionField", "");
        if (StringUtils.isNotBlank(dataAssistDimension)) {
            assistField = dataAssistDimension.split(",");
            if (assistField != null && assistField.length == 2) {
                permissionDIM.put("DataAssistDimension", assistField[0]);
                permissionDIM.put("DataAssistDimensionField", assistField[1]);
            }
        }

        // Wraps the value in the same itemId, metaType and propertyName shape that
        // assemblePermissionControl uses.
        Map<String, Object> permissionDIMPara = new HashMap<>();
        permissionDIMPara.put(ITEM_ID_2, itemId);
        permissionDIMPara.put(META_TYPE, "entitymeta");
        permissionDIMPara.put(PROPERTY_NAME, PERMISSION_DIMENSION);
        permissionDIMPara.put(VALUE, permissionDIM);
        return permissionDIMPara;
    }

    /**
     * Copies the two function-control flags from the model into a PermissionControl map with a
     * fresh Id, wrapped for the entitymeta property PermissionControl.
     */
    private Map<String, Object> assemblePermissionControl(String itemId) {
        Map<String, Object> permissionControl = new HashMap<>();
        permissionControl.put("_Type_", PERMISSION_CONTROL);
        permissionControl.put("Id", Uuid8.generateShortUuid());
        permissionControl.put("Key", PERMISSION_CONTROL);
        permissionControl.put("Name", ResManager.loadKDString("控制功能权限", "PermItemListEditPlugin_1", "bos-designer-plugin"));
        permissionControl.put("ControlFunction", this.getModel().getValue(CONTROLFUN));
        permissionControl.put("AnonymousUserControl", this.getModel().getValue(ANONYMOUSUSERCONTROL));
        Map<String, Object> oppara = new HashMap<>();
        oppara.put(ITEM_ID_2, itemId);
        oppara.put(META_TYPE, "entitymeta");
        oppara.put(PROPERTY_NAME, PERMISSION_CONTROL);
        oppara.put(VALUE, permissionControl);
        return oppara;
    }

    /**
     * Accepts a context whose first element is either a list, as the other methods expect, or a
     * single map. In both cases it takes the form's Id, and returns null if the element is
     * neither.
     */
    private String getItemId() {
        List<Map<String, Object>> context = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParams().get(CONTEXT);
        Object obj = context.get(0);
        String itemId = null;
        if (obj instanceof List){
            List<Map<String, Object>> parentForm = (List<Map<String, Object>>)obj;
            itemId = (String) parentForm.get(0).get("Id");
        }else if (obj instanceof Map){
            Map<String,Object> parentForm = (Map<String,Object>)obj;
            itemId = (String) parentForm.get("Id");
        }
        return itemId;
    }

    /**
     * Finds the first basedata property of the multi-basedata row type and reads each row's
     * referenced app primary key. Rows with no reference or no key are skipped, and an empty list
     * is returned if the row type has no basedata property.
     */
    private List<Object> getPublishAppIds(DynamicObjectCollection apps){
        List<Object> pkIds = new ArrayList<>();
        IDataEntityProperty basedataProp = null;
        for (IDataEntityProperty prop : apps.getDynamicObjectType().getProperties()) {
            if (prop instanceof BasedataProp){
                basedataProp = prop;
                break;
            }
        }
        if(basedataProp == null)return pkIds;
        BasedataEntityType baseType = (BasedataEntityType)((BasedataProp)basedataProp).getComplexType();
        IDataEntityProperty pkProp = baseType.getPrimaryKey();
        for (DynamicObject dynamicObject : apps) {
            Object objectValue = basedataProp.getValue(dynamicObject);
            if(objectValue != null){
                Object value = pkProp.getValue(objectValue);
                if (value != null){
                    pkIds.add(value);
                }
            }
        }
        return pkIds;
    }

    /**
     * Sets the parsed ids, joined by commas, as the field's value by ID. A blank or empty list
     * leaves the field unchanged.
     */
    private void setPublishApps(String number){
        if(StringUtils.isBlank(number))return ;
        List<String> publishAppIds = (List<String>)SerializationUtils.fromJsonString(number,List .class);
        if (publishAppIds != null && !publishAppIds.isEmpty()){
            getModel().setItemValueByID(PUBLISHAPP,String.join(",",publishAppIds),0);
        }

    }

    /**
     * Opens the permission item list modally. The selection comes back through closedCallBack
     * under the action id "add".
     */
    private void addPermItem() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(PERM_PERMITEM);
        parameter.setShowTitle(false);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(this, "add"));
        getView().showForm(parameter);
    }

    private void deletePermItem(){
        AbstractGrid grid = getView().getControl(ENTRY_KEY);
        // The focus row is -1 when no row is selected, which leads to the tip below.
        int rowIndex = grid.getEntryState().getFocusRow();
        if (rowIndex >= 0){
            // The row's id, not its itemid, is checked against operations. A null id matches no
            // operation, so such a row is deleted.
            String id = (String) getModel().getValue("id", rowIndex);
            if(isPermItemRef(id))return;
            getModel().deleteEntryRow(ENTRY_KEY,rowIndex);
        }else{
            this.getView().showTipNotification(ResManager.loadKDString("请先选择操作","PermItemListEditPlugin_2",BOS_DESIGNER_PLUGIN));
        }
    }


    /**
     * Collects the names of operations on the form whose PermissionItem has ItemId equal to id. If
     * any are found, it shows them in one message and returns true to block the delete. The set
     * keeps each name once.
     */
    private boolean isPermItemRef(String id) {
        List<List<Map<String, Object>>> context = (List<List<Map<String, Object>>>) this.getView().getFormShowParameter().getCustomParam(CONTEXT);
        if(context == null || context.isEmpty()){
            return false;
        }
        // Operations are read from the form's own element, the first element of the context's
        // first group.
        List<Map<String, Object>> operations  =  (List<Map<String, Object>>)(context.get(0)).get(0).get("Operations");
        Set<String> opNamelist = new HashSet<>();
        if(operations == null || operations.isEmpty())return false;
        for (Map<String, Object> op : operations){
            Map<String, Object> perm = (Map<String, Object>)op.get("PermissionItem");
            if(perm != null && id!= null && id.equals(perm.get(ITEM_ID_1))){
                opNamelist.add((String)op.get("Name"));
            }
        }
        if(opNamelist.isEmpty())return false;
        this.getView().showMessage(ResManager.loadKDString("所选权限被", "PermItemListEditPlugin_3", BOS_DESIGNER_PLUGIN)  + String.join(",",opNamelist) +
                ResManager.loadKDString("操作引用，删除失败。", "PermItemListEditPlugin_4", BOS_DESIGNER_PLUGIN));
        return true;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        Object returnData = e.getReturnData();
        // A null return means the list was closed without a selection, and nothing changes.
        if (returnData == null){
            return;
        }
        if (e.getActionId().equals("add")){
            ListSelectedRowCollection collection = (ListSelectedRowCollection) returnData;
            // Primary keys are cast to String, so the selected rows must carry string keys.
            String[] primaryKeys = new String[collection.size()];
            int i = 0;
            for (ListSelectedRow listSelectedRow : collection) {
                primaryKeys[i] = (String)listSelectedRow.getPrimaryKeyValue();
                i++;
            }
            // Rows are appended in the order of the loaded map. Items already in the entry are not
            // checked, so choosing one again adds a second row. Only itemid, number and name are
            // set, not id.
            Map<Object, DynamicObject> loadFromCache = BusinessDataReader.loadFromCache(primaryKeys, EntityMetadataCache.getDataEntityType(PERM_PERMITEM));
            for (Map.Entry<Object, DynamicObject> entry : loadFromCache.entrySet()) {
                DynamicObject dynamicObject = entry.getValue();
                String itemId = dynamicObject.get("id").toString();
                int rowIndex = getModel().createNewEntryRow(ENTRY_KEY);
                getModel().setValue("number",dynamicObject.get(NUMBER),rowIndex);
                getModel().setValue("name",dynamicObject.get("name"),rowIndex);
                getModel().setValue(ITEM_ID,itemId,rowIndex);
            }

        }
    }

    /**
     * Maps each item id to its entry, filled with the name and number of the stored permission item.
     */
    private Map<String, Map<String, String>> getPermItemsByIds(List<Map<String, String>> list) {
        // The input maps themselves are used as values and are filled in place. When two inputs
        // share an ItemId, the later map is kept.
        Map<String, Map<String, String>> permItems = new HashMap<>(list.size());
        if (list.isEmpty()){
            return permItems;
        }
        List<String> ids = new ArrayList<>(list.size());
        for (Map<String, String> map : list) {
            String itemId = map.get(ITEM_ID_1);
            ids.add(itemId);
            permItems.put(itemId, map);
        }
        // Items not found keep only the keys they came with, so their rows get no name or number.
        Map<Object, DynamicObject> loadFromCache = BusinessDataReader.loadFromCache(ids.toArray(), EntityMetadataCache.getDataEntityType(PERM_PERMITEM));
        for (Map.Entry<Object, DynamicObject> entry : loadFromCache.entrySet()) {
            DynamicObject dynamicObject = entry.getValue();
            String itemId = dynamicObject.get("id").toString();
            Map<String, String> map = permItems.get(itemId);
            map.put("name", dynamicObject.get("name").toString());
            map.put(NUMBER, dynamicObject.get(NUMBER).toString());
        }
        return permItems;
    }

    /**
     * The toolbar offers only add and delete; OK is reached only through the btnok button in
     * click.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        final String key = evt.getItemKey();
        switch (key.toLowerCase()){
            case BTN_NEW:
                addPermItem();
                break;
            case BTN_DEL:
                deletePermItem();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Adds a filter to the publish-app list so that only apps whose masterid equals a single
        // space are offered.
        if(PUBLISHAPP.equals(event.getProperty().getName())){
            ListShowParameter param = (ListShowParameter) event.getFormShowParameter();
            final QFilter filter = new QFilter("masterid", "=", " ");
            param.getListFilterParameter().getQFilters().add(filter);
        }
    }
}

/*
 * Backs the permission settings dialog that a designer opens for an entity, carried in the
 * "entityMetaJson" custom parameter. When the form opens, it reads the first item's
 * PermissionControl, PermissionDimension and PermissionItems from that JSON. It uses them to fill
 * the checkboxes, the control-type and dimension combos, the publish-app field, and one entry row
 * per permission item. The toolbar adds items through a modal perm_permitem list and deletes them
 * unless an operation in "context" still uses them. On close the form validates its state and
 * returns the item list to the parent. It then pushes the control and dimension maps either into a
 * form designer control or into the parent page's cache.
 */
package kd.bos.newdevportal.entity.designer.permission;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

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
import kd.bos.dataentity.metadata.ISimpleProperty;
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
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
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
 * description: 权限维护插件
 */
public class PermissionPagePlugin extends AbstractFormPlugin {

    /**
     * Serves two roles: the propertyName in the map built by assemblePermissionControl, and the
     * page-cache key used by queryDesignerPermSet. PERMISSION_DIMENSION plays the same two roles
     * for the dimension map.
     */
    public static final String PERMISSION_CONTROL = "PermissionControl";
    public static final String PERMISSION_DIMENSION = "PermissionDimension";

    // 分录标识
    private static final String KEY_ENTRYENTITY = "entryentity";
    // 功能控制复选框标识
    private static final String CONTROLFUN = "controlfunction";
    // 开放匿名控制复选框标识
    private static final String ANONYMOUSUSERCONTROL = "anonymoususercontrol";
    // 维度字段标识
    private static final String DIMENSIONFIELD = "combofield";
    // 维度辅助字段标识
    private static final String DIMENSIONASSISTFIELD = "permcontrolassistfield";
    // 控制类型标识
    private static final String CONTROLTYPEFIELD = "controltype";
    // 维度不控制
    private static final String DIM_NULL = "DIM_NULL";
    // 发布应用
    private static final String PUBLISHAPP = "publishapp";
    // 控制类型实体
    private static final String CONTROLTYPEENTITY = "perm_ctrltype";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // btnnew and btndel are handled in itemClick through the advcontoolbarap item listener.
        this.addClickListeners("btnnew", "btndel");
        this.addItemClickListeners("advcontoolbarap");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // Keys are compared in lower case, so a differently cased item key still reaches the same
        // action; any other key does nothing.
        switch (key.toLowerCase()) {
            case "btnnew":
                addPermItem();
                break;
            case "btndel":
                deletePermItem();
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // A null return means the list was closed without a selection, so no rows are added.
        if (returnData == null) {
            return;
        }
        // Only the "add" callback registered by addPermItem is handled; its return value is the
        // selected list rows.
        if ("add".equals(closedCallBackEvent.getActionId())) {
            ListSelectedRowCollection collection = (ListSelectedRowCollection) returnData;
            String[] primaryKeys = new String[collection.size()];
            int i = 0;
            for (ListSelectedRow listSelectedRow : collection) {
                // Each selected primary key is cast to String, so the perm_permitem keys are
                // expected to be strings.
                primaryKeys[i] = (String) listSelectedRow.getPrimaryKeyValue();
                i++;
            }
            Map<Object, DynamicObject> loadFromCache = BusinessDataReader.loadFromCache(primaryKeys,
                    EntityMetadataCache.getDataEntityType("perm_permitem"));
            for (Map.Entry<Object, DynamicObject> entry : loadFromCache.entrySet()) {

                DynamicObject dynamicObject = entry.getValue();
                String itemId = dynamicObject.get("id").toString();

                // Rows added here fill number, name and itemid but leave "id" unset, so
                // isPermItemRef gets a null id for them and never blocks their deletion.
                int rowIndex = this.getModel().createNewEntryRow(KEY_ENTRYENTITY);
                this.getModel().setValue("number", dynamicObject.get("number"), rowIndex);
                this.getModel().setValue("name", dynamicObject.get("name"), rowIndex);
                this.getModel().setValue("itemid", itemId, rowIndex);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The caller must pass "entityMetaJson"; only the first element of its "Items" array is
        // read for every setting below.
        Object entityMeta = this.getView().getFormShowParameter().getCustomParams().get("entityMetaJson");
        // 获取权限项集合
        Object value = ((Map) ((List) JSON.parseObject(entityMeta.toString()).get("Items")).get(0)).get("PermissionItems");
        // 获取控制权限元数据
        Object flage = ((Map) ((List) JSON.parseObject(entityMeta.toString()).get("Items")).get(0))
                .get("PermissionControl");
        // Without a stored PermissionControl, both checkboxes keep their default values.
        if (flage != null) {
            List<IDataEntityType> dts = new ArrayList<>();
            dts.add(OrmUtils.getDataEntityType(PermissionControl.class));
            DcJsonSerializer ser = new DcJsonSerializer(dts);
            // The raw map is turned into a typed PermissionControl by a serializer that knows only
            // that one type.
            PermissionControl permissionControl = (PermissionControl) ser.deserializeFromMap((Map) flage, null);
            this.getModel().setValue(CONTROLFUN, permissionControl.isControlFunction());
            this.getModel().setValue(ANONYMOUSUSERCONTROL, permissionControl.isAnonymousUserControl());
        }
        // 获取权限维度
        String dimension = "";
        String dataDimension = "";
        if (((Map) ((List) JSON.parseObject(entityMeta.toString()).get("Items")).get(0)).get("PermissionDimension") != null) {
            List<IDataEntityType> dts = new ArrayList<>();
            dts.add(OrmUtils.getDataEntityType(PermissionDimension.class));
            DcJsonSerializer ser = new DcJsonSerializer(dts);
            PermissionDimension permissionDimension = (PermissionDimension) ser.deserializeFromMap((Map) ((Map) ((List) JSON
                    .parseObject(entityMeta.toString()).get("Items")).get(0)).get("PermissionDimension"), null);
            dimension = permissionDimension.getDimension();
            dataDimension = permissionDimension.getDataDimension();
            // The control type is written before the two dimension fields. If setting it fires
            // propertyChanged, that handler clears both fields, so writing them afterwards keeps
            // the stored values.
            this.getView().getModel().setValue(CONTROLTYPEFIELD, permissionDimension.getDimension());
            // Each dimension combo value is "entityId,fieldKey"; assemblePermissionDimension
            // splits it back on the comma when saving.
            this.getView().getModel().setValue(DIMENSIONFIELD, permissionDimension.getDataDimension() + "," + permissionDimension.getDataDimensionField());
            this.getView().getModel().setValue(DIMENSIONASSISTFIELD, permissionDimension.getDataAssistDimension() + "," + permissionDimension.getDataAssistDimensionField());
            // 设置发布应用
            setPublishApps(permissionDimension.getPublishApps());
        }

        // Control-type combo items are loaded before the value may be reset to DIM_NULL and before
        // the dimension items are built from the current control type.
        initControlType();

        // 初始化权限维度
        if (StringUtils.isBlank(dimension) || (StringUtils.isNotBlank(dimension) && StringUtils.isBlank(dataDimension))) {
            this.getView().getModel().setValue(CONTROLTYPEFIELD, DIM_NULL);
        }
        // Called after the control type is final, because the dimension items it builds depend on
        // that value.
        initPermissionDIM();

        // Stored PermissionItems become one row each, after names and numbers are looked up in
        // getPermItemsByIds.
        if (value instanceof List) {
            List<Map<String, String>> list = (List) value;
            Map<String, Map<String, String>> permItems = getPermItemsByIds(list);
            if (permItems.size() > 0) {
                IDataModel model = this.getModel();
                int[] rowKeys = model.batchCreateNewEntryRow(KEY_ENTRYENTITY, permItems.size());
                int i = 0;
                // Rows follow HashMap order rather than the stored Index order, and items sharing
                // an ItemId appear only once.
                for (Map<String, String> permItem : permItems.values()) {
                    model.setValue("number", permItem.get("number"), rowKeys[i]);
                    model.setValue("name", permItem.get("name"), rowKeys[i]);
                    model.setValue("id", permItem.get("Id"), rowKeys[i]);
                    // The "id" column gets the item's "Id", which returnDataToParent writes equal
                    // to ItemId; isPermItemRef compares this column with operation ItemIds.
                    model.setValue("itemid", permItem.get("ItemId"), rowKeys[i++]);
                }
            }
        }
    }

    /**
     * 属性变化事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The dimension items are rebuilt after every property change, not only after a change to
        // the control type.
        super.propertyChanged(e);
        // 切换权限控制类型，清空维度控制
        if (CONTROLTYPEFIELD.equals(e.getProperty().getName())) {
            // Switching control type drops the chosen dimension fields, since their
            // "entityId,fieldKey" values belong to the previous type's item list.
            if (this.getModel().getValue(DIMENSIONFIELD) != null) {
                this.getModel().setValue(DIMENSIONFIELD, "");
            }
            if (this.getModel().getValue(DIMENSIONASSISTFIELD) != null) {
                this.getModel().setValue(DIMENSIONASSISTFIELD, "");
            }
        }
        initPermissionDIM();
    }

    /**
     * 关闭返回操作
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Data is returned on every close; when validation fails below, a tip is shown, nothing
        // is returned and the close is cancelled.
        if (!returnDataToParent()) {
            e.setCancel(true);
        }
    }

    /**
     * 把数据返回到父界面; false when validation failed and nothing was returned
     */
    private boolean returnDataToParent() {
        // 打开本界面时传递来的参数
        Map<String, Object> para = new HashMap<>();
        // Read again from the custom parameters; the top-level "Id" identifies the metadata item
        // whose PermissionItems property is replaced.
        Object metaData = this.getView().getFormShowParameter().getCustomParams().get("entityMetaJson");
        JSONObject metaDataMap = JSON.parseObject(metaData.toString());
        String itemId = (String) metaDataMap.get("Id");
        para.put("itemId", itemId);
        para.put("metaType", "entitymeat");
        para.put("propertyName", "PermissionItems");

        // 权限项集合
        List<Map<String, Object>> permItem = new ArrayList<>(10);
        // 获取维度字段
        String dimFldKey = (String) this.getModel().getValue(DIMENSIONFIELD);
        String controlType = (String) this.getModel().getValue(CONTROLTYPEFIELD);
        // 如果控制维度存在且为非不控制，则主控制字段不能为空
        if (!DIM_NULL.equalsIgnoreCase(controlType)
                && StringUtils.isBlank(dimFldKey)) {
            this.getView().showTipNotification(ResManager.loadKDString("主控制字段不能为空", "PermissionPagePlugin_0", "bos-devportal-new-plugin"));
            return false;
        }
        // 获取主业务组织id
        String mainOrgId = (String) ((Map) ((List) metaDataMap.get("Items")).get(0)).get("MainOrg");
        // 如果控制维度是按主组织控制，则主控字段必须为主组织字段
        if ("DIM_ORG".equals(controlType) && (StringUtils.isBlank(mainOrgId) || !dimFldKey.contains(mainOrgId))) {
            this.getView().showTipNotification("主控制字段须为主业务组织");
            return false;
        }

        // 遍历已添加权限项
        int count = getModel().getEntryRowCount(KEY_ENTRYENTITY);
        // Each row becomes a PermissionItem map whose Index is its row position, with Id and
        // ItemId both taken from the itemid column.
        for (int i = 0; i < count; i++) {
            Map<String, Object> item = new HashMap<>(16);
            // 权限项类型
            item.put("_Type_", "PermissionItem");
            // 依赖项id
            item.put("ItemId", getModel().getValue("itemid", i));
            // 下标
            item.put("Index", i);
            // 权限项id，与依赖项id相同
            item.put("Id", getModel().getValue("itemid", i));

            permItem.add(item);
        }
        // 如果权限项表中权限项为空，且控制功能权限为true，则不能保存
        if ((boolean) getModel().getValue(CONTROLFUN)
                && count < 1) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("控制功能权限已开启，请至少绑定一个权限项!", "PermissionPagePlugin_1", "bos-devportal-new-plugin"));
            return false;
        }
        para.put("value", permItem);

        // The item list reaches the parent before the control and dimension settings are pushed.
        // Those settings travel by one of two routes, depending on whether the opener passed
        // "designerPageId".
        getView().returnDataToParent(para);

        // 如果bos设计器进行权限设置，则调用此方法进行设置
        if (this.getView().getFormShowParameter().getCustomParam("designerPageId") != null) {
            bosDesignerPermSet();
        } else {
            queryDesignerPermSet();
        }
        return true;
    }

    /**
     * 设置bos设计器权限
     */
    private void bosDesignerPermSet() {
        // The designer page is looked up by the passed page id; its "formdesigner" control
        // receives both property maps.
        IFormView formView = this.getView().getView((String) this.getView().getFormShowParameter().getCustomParam("designerPageId"));
        FormDesigner designer = (FormDesigner) formView.getControl("formdesigner");
        if (designer != null) {
            String itemId = getItemId();
            Map<String, Object> oppara = assemblePermissionControl(itemId);
            designer.setProperty(oppara);
            Map<String, Object> permissionDIMPara = assemblePermissionDimension(itemId);
            designer.setProperty(permissionDIMPara);
            // Sends the pending actions of the designer view so its client sees the two
            // setProperty updates made from this form.
            this.getView().sendFormAction(formView);
        }
    }

    /**
     * 设置queryDesigner 权限
     */
    private void queryDesignerPermSet() {
        String itemId = getItemId();
        Map<String, Object> oppara = assemblePermissionControl(itemId);
        Map<String, Object> permissionDIMPara = assemblePermissionDimension(itemId);
        // 把参数设置到父界面的缓存中
        String parentPageId = this.getView().getParentView().getPageId();
        // Without a designer page, both maps are stored as JSON strings in the parent page's cache
        // under the two public constant keys, for the parent to read later.
        PageCache pageCache = new PageCache(parentPageId);
        pageCache.put(PERMISSION_CONTROL, SerializationUtils.toJsonString(oppara));
        pageCache.put(PERMISSION_DIMENSION, SerializationUtils.toJsonString(permissionDIMPara));
    }

    /**
     * Reparses the same custom parameter as returnDataToParent and returns its top-level "Id".
     */
    private String getItemId() {
        Object metaData = this.getView().getFormShowParameter().getCustomParams().get("entityMetaJson");
        JSONObject metaDataMap = JSON.parseObject(metaData.toString());
        return (String) metaDataMap.get("Id");
    }

    /**
     * 组装权限控制数据
     */
    private Map<String, Object> assemblePermissionControl(String itemId) {
        // 权限控制对象
        Map<String, Object> permissionControl = new HashMap<>();
        // 权限控制类型
        permissionControl.put("_Type_", "PermissionControl");
        // 随机生成id
        permissionControl.put("Id", Uuid8.generateShortUuid());
        // 标识
        permissionControl.put("Key", PERMISSION_CONTROL);
        // 名称
        permissionControl.put("Name", ResManager.loadKDString("控制功能权限", "PermissionPagePlugin_2", "bos-devportal-new-plugin"));
        // 是否控制功能权限
        permissionControl.put("ControlFunction", this.getModel().getValue(CONTROLFUN));
        // 是否开放匿名用户控制
        permissionControl.put("AnonymousUserControl", this.getModel().getValue(ANONYMOUSUSERCONTROL));

        // 通过"setProperty"方式传递的参数
        Map<String, Object> oppara = new HashMap<>();
        oppara.put("itemId", itemId);
        oppara.put("metaType", "entitymeta");
        oppara.put("propertyName", PERMISSION_CONTROL);
        oppara.put("value", permissionControl);
        return oppara;
    }

    /**
     * 组装权限维度数据
     */
    private Map<String, Object> assemblePermissionDimension(String itemId) {
        // 权限维度对象
        Map<String, Object> permissionDIM = new HashMap<>();
        // 权限维度类型
        permissionDIM.put("_Type_", "PermissionDimension");
        // 随机生成id
        permissionDIM.put("Id", Uuid8.generateShortUuid());
        // 标识
        permissionDIM.put("Key", PERMISSION_DIMENSION);
        // 名称
        permissionDIM.put("Name", ResManager.loadKDString("维度控制", "PermissionPagePlugin_3", "bos-devportal-new-plugin"));
        // 维度控制类型
        permissionDIM.put("DimensionControl", this.getModel().getValue(CONTROLTYPEFIELD));

        // 获取维度字段
        String dataDimension = (String) this.getModel().getValue(DIMENSIONFIELD);
        String dataAssistDimension = (String) this.getModel().getValue(DIMENSIONASSISTFIELD);
        // 配置发布应用
        DynamicObjectCollection publishApp = (DynamicObjectCollection) this.getModel().getValue(PUBLISHAPP);
        List<Object> publicAppNumbers = getPublishAppIds(publishApp);
        // Publish apps are stored as a JSON array string of primary keys; setPublishApps reads the
        // same format back when the form opens.
        permissionDIM.put("PublishApps", SerializationUtils.toJsonString(publicAppNumbers));
        String[] field = null;
        if (StringUtils.isNotBlank(dataDimension)) {
            field = dataDimension.split(",");
        }
        // Only a value with exactly two comma-separated parts is used. "e1,org1" gives
        // DataDimension "e1" and DataDimensionField "org1", while "e1" alone or "a,b,c" gives two
        // blanks.
        if (field != null && field.length == 2) {
            permissionDIM.put("DataDimension", field[0]);
            permissionDIM.put("DataDimensionField", field[1]);
        } else {
            permissionDIM.put("DataDimension", "");
            permissionDIM.put("DataDimensionField", "");
        }

        String[] assistField = null;
        // Blank defaults are written first and replaced only when the assist value splits into
        // exactly two parts.
        permissionDIM.put("DataAssistDimension", "");
        permissionDIM.put("DataAssistDimensionField", "");
        if (StringUtils.isNotBlank(dataAssistDimension)) {
            assistField = dataAssistDimension.split(",");
            if (assistField != null && assistField.length == 2) {
                permissionDIM.put("DataAssistDimension", assistField[0]);
                permissionDIM.put("DataAssistDimensionField", assistField[1]);
            }
        }

        // 通过"setProperty"方式传递的参数
        Map<String, Object> permissionDIMPara = new HashMap<>();
        permissionDIMPara.put("itemId", itemId);
        permissionDIMPara.put("metaType", "entitymeta");
        permissionDIMPara.put("propertyName", PERMISSION_DIMENSION);
        permissionDIMPara.put("value", permissionDIM);
        return permissionDIMPara;
    }

    /**
     * 获取发布应用主键集合
     */
    private List<Object> getPublishAppIds(DynamicObjectCollection apps) {
        List<Object> pkIds = new ArrayList<>();
        IDataEntityProperty basedataProp = null;
        for (IDataEntityProperty prop : apps.getDynamicObjectType().getProperties()) {
            if (prop instanceof BasedataProp) {
                basedataProp = prop;
                break;
            }
        }
        // With no basedata property in the row type there is nothing to read, so an empty list is
        // returned and PublishApps is saved as an empty array.
        if (basedataProp == null) {
            return pkIds;
        }
        BasedataEntityType baseType = (BasedataEntityType) ((BasedataProp) basedataProp).getComplexType();
        ISimpleProperty primaryKey = baseType.getPrimaryKey();
        for (DynamicObject dynamicObject : apps) {
            Object objectValue = basedataProp.getValue(dynamicObject);
            // Rows without a referenced app, or whose app has a null key, are skipped.
            if (objectValue != null) {
                Object value = primaryKey.getValue(objectValue);
                if (value != null) {
                    pkIds.add(value);
                }
            }
        }
        return pkIds;
    }

    // 添加权限项
    private void addPermItem() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("perm_permitem");
        parameter.setShowTitle(false);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The "add" action id routes the selection back to closedCallBack.
        parameter.setCloseCallBack(new CloseCallBack(this, "add"));
        this.getView().showForm(parameter);
    }

    // 删除权限项
    private void deletePermItem() {
        AbstractGrid grid = (AbstractGrid) this.getView().getControl(KEY_ENTRYENTITY);
        // A negative focus row means no row is selected, so the user is asked to select one first.
        int rowIndex = grid.getEntryState().getFocusRow();
        if (rowIndex >= 0) {
            String id = (String) this.getModel().getValue("id", rowIndex);
            // When isPermItemRef finds a reference it shows its own message, so the row simply
            // stays.
            if (!isPermItemRef(id))
                this.getModel().deleteEntryRow(KEY_ENTRYENTITY, rowIndex);
        } else {
            this.getView().showTipNotification("请先选择操作。");
        }
    }

    /**
     * Returns true, after telling the user which operations are affected, when any operation in
     * the "context" parameter binds a PermissionItem whose ItemId equals the row's id. Without
     * context, or with no operations, it returns false.
     */
    private boolean isPermItemRef(String id) {
        List<List<Map<String, Object>>> context = (List<List<Map<String, Object>>>) this.getView().getFormShowParameter().getCustomParam("context");
        if (context != null && !context.isEmpty()) {
            // Only the first map of the first list in the context is searched for "Operations".
            List<Map<String, Object>> operations = (List<Map<String, Object>>) context.get(0).get(0).get("Operations");

            // A set keeps each operation name once in the message, even if several entries match.
            Set<String> opNamelist = new HashSet<String>();
            if (operations != null && !operations.isEmpty()) {
                for (Map<String, Object> op : operations) {
                    Map<String, Object> perm = (Map) op.get("PermissionItem");
                    if (perm != null && id != null && id.equals(perm.get("ItemId"))) {
                        opNamelist.add((String) op.get("Name"));
                    }
                }
                if (!opNamelist.isEmpty()) {
                    this.getView().showMessage("所选权限被" + String.join(",", opNamelist) + "操作引用，删除失败。");
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 回显发布应用
     *
     * @param number 发布应用主键集合的json串
     */
    private void setPublishApps(String number) {
        // A blank value means no publish apps were saved, so the field keeps its default.
        if (StringUtils.isBlank(number))
            return;
        List<String> publishAppIds = SerializationUtils.fromJsonString(number, List.class);
        if (publishAppIds == null || publishAppIds.isEmpty()) {
            return;
        }
        // The ids are joined with commas and set on the publishapp field at row 0, which selects
        // each app by primary key.
        this.getModel().setItemValueByID("publishapp", String.join(",", publishAppIds), 0);
    }

    /**
     * 初始化控制类型
     */
    private void initControlType() {
        ORM orm = ORM.create();
        // Every perm_ctrltype row is loaded, with no filter and in descending number order. Each
        // becomes a combo item showing the name and storing the number, which is also the DIM_NULL
        // or DIM_ORG code tested elsewhere.
        DynamicObjectCollection cols = orm.query(CONTROLTYPEENTITY, "id,number,name", null, "number desc");
        List<ComboItem> comboItems = new ArrayList<>();
        if (cols != null && !cols.isEmpty()) {
            for (DynamicObject col : cols) {
                String number = col.getString("number");
                String name = col.getString("name");
                comboItems.add(new ComboItem(new LocaleString(name), number));
            }
        }
        ComboEdit ctrlTypeCombo = (ComboEdit) this.getControl(CONTROLTYPEFIELD);
        ctrlTypeCombo.setComboItems(comboItems);
    }

    /**
     * 初始化权限维度
     */
    private void initPermissionDIM() {
        // Builds one item list for both dimension combos from the current control type. Each item
        // value has the form "entityId,fieldKey" that assemblePermissionDimension later splits.
        String controlType = (String) this.getModel().getValue(CONTROLTYPEFIELD);

        Map<String, List<String>> orgFieldMap = new HashMap<>();
        Map<String, List<Map<String, String>>> basedataFields = new HashMap<>();

        ComboEdit orgCombo = (ComboEdit) this.getControl(DIMENSIONFIELD);
        ComboEdit orgAssistCombo = (ComboEdit) this.getControl(DIMENSIONASSISTFIELD);

        List<ComboItem> comboItems = new ArrayList<>();

        if ("DIM_ORG".equals(controlType)) {
            Iterator<Map.Entry<String, List<String>>> it = orgFieldMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<String>> en = it.next();
                // For organisation control, each map entry is read as key → [caption, field key]:
                // get(0) is the caption and get(1) joins the key into the item value.
                comboItems.add(new ComboItem(new LocaleString(en.getValue().get(0)), en.getKey() + "," + en.getValue().get(1)));
            }
        } else {
            // For any other type, the perm_ctrltype row with that number leads to its business
            // object. The object's number is resolved to an entity metadata id, whose listed
            // fields become items.
            QFilter[] filters = new QFilter[]{new QFilter("number", "=", controlType)};
            ORM orm = ORM.create();
            DynamicObject ctrl = orm.queryOne(CONTROLTYPEENTITY, filters);
            DynamicObject bizObject = ctrl == null ? null : (DynamicObject) ctrl.get("bizobjectid");
            // A missing control-type row or business object gives an empty number, so no field
            // items are added.
            String controlTypeNumber = bizObject == null ? "" : (String) bizObject.get("number");
            if (StringUtils.isNotBlank(controlTypeNumber)) {
                String controlTypeId = MetadataDao.getIdByNumber(controlTypeNumber, MetaCategory.Entity);
                if (StringUtils.isNotBlank(controlTypeId) && basedataFields.containsKey(controlTypeId)) {
                    List<Map<String, String>> fields = basedataFields.get(controlTypeId);
                    for (Map<String, String> field : fields) {
                        comboItems.add(new ComboItem(new LocaleString(field.get("Name")), controlTypeId + "," + field.get("Key")));
                    }
                }
            }
        }
        // Main and assist combos share the same list, so both offer identical choices.
        orgCombo.setComboItems(comboItems);
        orgAssistCombo.setComboItems(comboItems);
    }

    /**
     * 按依赖项id加载权限项，补充名称和编码
     *
     * @param list 权限项数据
     * @return 以依赖项id为键的权限项数据
     */
    private Map<String, Map<String, String>> getPermItemsByIds(List<Map<String, String>> list) {
        // Returns the stored item maps keyed by ItemId, each enriched with "name" and "number"
        // from perm_permitem. Items that share an ItemId collapse into the last one stored.
        Map<String, Map<String, String>> permItems = new HashMap<>(list.size());

        // An empty stored list returns at once without any cache read.
        if (list.isEmpty()) {
            return permItems;
        }

        List<String> ids = new ArrayList<>(list.size());
        for (Map<String, String> map : list) {
            String itemId = map.get("ItemId");
            ids.add(itemId);

            // The stored map itself is kept and later modified in place, so "Id" and "ItemId" from
            // the metadata remain alongside the looked-up name and number.
            permItems.put(itemId, map);
        }

        Map<Object, DynamicObject> loadFromCache = BusinessDataReader.loadFromCache(ids.toArray(),
                EntityMetadataCache.getDataEntityType("perm_permitem"));
        for (Map.Entry<Object, DynamicObject> entry : loadFromCache.entrySet()) {
            DynamicObject dynamicObject = entry.getValue();
            // Loaded rows are matched back to the stored maps by their id as a string.
            String itemId = dynamicObject.get("id").toString();
            Map<String, String> map = permItems.get(itemId);

            // Items not found by the cache read keep no name or number, so their rows show blanks.
            map.put("name", dynamicObject.get("name").toString());
            map.put("number", dynamicObject.get("number").toString());
        }
        return permItems;
    }
}

/*
 * Edits one group record of assistant data, prefilling it from the custom parameters "id",
 * "operate" and "createOrg" that the opening view passes in. A selected node id that contains
 * "cloud_" names a business cloud, and any other id names an existing group that becomes the new
 * record's parent. Closing the form hands a node id (the parent pk, or "cloud_" plus the cloud pk)
 * back to the opening view, unless a batch import was started. afterBindData copies and locks the
 * control view from the parent and hides or disables buttons by operation, status and license
 * mode. The org-change button opens a modal whose callback writes the chosen org into createorg,
 * and saving is cancelled when the create org is outside the control view's org set.
 */
package kd.bos.form.plugin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.license.api.ILicenseService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class AssistantGroupEdit extends AbstractBasePlugIn {


    private static final String PREFIX_APP = "app_";
    private static final String GROUP_FIELD_FID = "group";
    // 云节点ID前缀
    private static final String PREFIX_CLOUD = "cloud_";
    private static final String CREATEORG = "createOrg";
    private static final String ORG_PERM_CHANGE_ENTITYID = "bos_org_change_page";
    private static final String ASSISTANT_GROUP_ENTITYID = "bos_assistantdatagroup";

    // 默认组织
    private static final long DEFAULT_ORG = 100000L;
    // 默认功能类型
    private static final long DEFAULT_FUNC = 16;
    // 保存
    private static final String BTN_SAVE = "btnsave";
    // 保存并新增
    private static final String BTN_SAVE_NEW = "btnsaveandnew";
    // 控制视图
    private static final String CTRLVIEW = "ctrlview";
    // 批量导入
    private static final String IMPORT = "btnimport";
    //组织变更
    private static final String ORGCHANGE = "btnorgchange";
    // 工具条
    private static final String TOOL_BAR = "toolbarap";

    private static final String FBIZCLOUDID = "fbizcloudid";

    private static final String PARENT = "parent";

    /**
     * Compared with the license service's mode type; in this mode the org-change button and the
     * control view field are both hidden.
     */
    private static final int ORG_MANAGE_MODE_SINGLE = 1;

    @Override
    public void initialize() {
        addItemClickListeners(TOOL_BAR);
        // Save, save-and-new, import and org-change are registered for click, so they reach both
        // beforeClick and click.
        addClickListeners(BTN_SAVE, BTN_SAVE_NEW, IMPORT, ORGCHANGE);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("id");//当前节点
        String operate = (String) this.getView().getFormShowParameter().getCustomParam("operate");
        String createOrg = (String) this.getView().getFormShowParameter().getCustomParam("createOrg");//管理组织
        // Without a selected node id nothing is prefilled, not even the create org.
        if (currentId == null) {
            return;
        }

        if (StringUtils.isNotBlank(createOrg)) {
            // The parameter must be a numeric string, since Long.valueOf throws on anything else.
            this.getModel().setValue("createorg", Long.valueOf(createOrg));
        }
        // 已选中节点不为根节点
        if ("addnew".equals(operate) && !"myroot".equals(currentId)) {
            if (currentId.contains(PREFIX_CLOUD)) {
                // For "cloud_123" the split gives ["cloud", "123"], so element 1 is the cloud id.
                Object[] currNodeArry = currentId.split("_");
                this.getModel().setValue(FBIZCLOUDID, currNodeArry[1]);
            } else {
                // Every base-data property whose referenced type is this same entity gets the
                // selected node id, so self-referencing fields point at the selected group.
                String entityId = this.getView().getEntityId();
                MainEntityType dt = getModel().getDataEntityType();
                DataEntityPropertyCollection proCollectiono = dt.getProperties();
                Iterator<IDataEntityProperty> iterator = proCollectiono.iterator();
                while (iterator.hasNext()) {
                    IDataEntityProperty iDataEntityProperty = iterator.next();
                    if (iDataEntityProperty instanceof BasedataProp) {
                        if (((BasedataProp) iDataEntityProperty).getDynamicComplexPropertyType().getName().equals(entityId)) {
                            this.getModel().setValue(iDataEntityProperty.getName(), currentId);
                        }
                    }
                }
                // Loads the selected group so the new record inherits its cloud and takes the
                // group as its parent.
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(currentId, entityId);
                if (dynamicObject != null) {
                    DynamicObject idObject = (DynamicObject) dynamicObject.get(FBIZCLOUDID);
                    this.getModel().setValue(FBIZCLOUDID, idObject.getPkValue());
                    this.getModel().setValue(PARENT, currentId);
                }
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        Control c = (Control) evt.getSource();
        switch (c.getKey().toLowerCase()) {
            case IMPORT:
                // Read by beforeClosed; once set, closing the form returns no node id.
                this.getPageCache().put("isbatchinput", "true");
                break;
            case ORGCHANGE:
                this.showOrgChange();
                break;
            default:
                break;
        }

        // The parent plugin still handles the click after the local cases.
        super.click(evt);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        Object isbatchinput = this.getPageCache().get("isbatchinput");
        // Returning a node id is skipped only when the import flag was put in the page cache.
        if (ObjectUtils.isEmpty(isbatchinput)) {
            String nodeID = "";
            // 获取父id
            Object parentObj = this.getModel().getDataEntity().get(PARENT);
            // Without a parent the cloud node id is built instead, e.g. cloud pk 5 gives
            // "cloud_5", the same format afterCreateNewData splits.
            if (ObjectUtils.isEmpty(parentObj)) {
                parentObj = this.getModel().getDataEntity().get(FBIZCLOUDID);
                if (parentObj != null) {
                    nodeID = PREFIX_CLOUD + ((DynamicObject) parentObj).getPkValue();
                }
            } else {
                nodeID = ((DynamicObject) parentObj).getPkValue().toString();
            }
            // Nothing is returned when the record has neither a parent nor a cloud.
            if (StringUtils.isNotBlank(nodeID))
                this.getView().returnDataToParent(nodeID);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        if (FBIZCLOUDID.equals(e.getProperty().getName())) {
            // Changing the cloud clears the parent, so a parent picked under the previous cloud is
            // not kept.
            this.getModel().setValue(PARENT, null);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        ILicenseService service = (ILicenseService) ServiceFactory.getService("ILicenseService");
        // 当前许可管控模式 1是单组织，其他多组织
        int modelType = service.getModeType();
        Object parent = this.getModel().getValue("parent");
        // Only a loaded parent group is checked; its control view is copied into this record and
        // the field is disabled.
        if (parent instanceof DynamicObject) {
            DynamicObject datatype = (DynamicObject) parent;
            DataEntityPropertyCollection properties = datatype.getDataEntityType().getProperties();
            // The parent's type may lack the ctrlview property, so the property list is checked
            // before reading it.
            if (properties.contains(CTRLVIEW) && datatype.get(CTRLVIEW) != null) {
                if (datatype.get(CTRLVIEW) instanceof DynamicObject) {
                    DynamicObject ctrlviewObj = datatype.getDynamicObject(CTRLVIEW);
                    Object ctrlview2 = ctrlviewObj.getPkValue();
                    this.getModel().setValue(CTRLVIEW, ctrlview2);
                    //权限控制视图不能变
                    this.getView().setEnable(false, CTRLVIEW);
                }
            }
        }

        String operate = (String) getView().getFormShowParameter().getCustomParam("operate");
        // A new record hides org change, and an edited record hides save-and-new.
        if ("addnew".equals(operate)) {
            this.getView().setVisible(false, ORGCHANGE);
        }
        if ("edit".equals(operate)) {
            this.getView().setVisible(false, BTN_SAVE_NEW);
        }

        //辅助属性数据被使用后控制视图不能修改
        if (this.hasData()) {
            this.getView().setEnable(false, CTRLVIEW);
        } else {
            this.getView().setEnable(true, CTRLVIEW);
        }
        if (this.getView().getFormShowParameter() instanceof BillShowParameter) {
            OperationStatus status = ((BillShowParameter) this.getView().getFormShowParameter()).getStatus();
            // In view status all four action buttons are disabled.
            if (status != null && status == OperationStatus.VIEW) {
                this.getView().setEnable(false, ORGCHANGE, BTN_SAVE, BTN_SAVE_NEW, IMPORT);
            }
        }

        if (modelType == ORG_MANAGE_MODE_SINGLE) {
            this.getView().setVisible(false, ORGCHANGE);
            this.getView().setVisible(false, CTRLVIEW);
        }

    }

    /**
     * Answers whether any row of t_bas_assistantdataentry has this group's pk as its group id; an
     * unsaved record with no pk gives false.
     */
    private boolean hasData() {
        List<String> detailIds = null;
        String sql = "select fentryid from t_bas_assistantdataentry where fgroupid = ? ";
        Object pkId = this.getModel().getDataEntity().getPkValue();
        if (pkId == null) {
            return false;
        }
        // The pk must be a Long here, as the cast unboxes it.
        long fid = (long) pkId;
        SqlParameter[] params = new SqlParameter[1];
        // BIGINT matches the long primary key.
        params[0] = new SqlParameter(":fgroupid", Types.BIGINT, fid);
        detailIds = DB.query(DBRoute.basedata, sql, params, new ResultSetHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> list = new ArrayList<>(10);
                while (rs.next()) {
                    // The ids are only counted through the emptiness check below; their values are
                    // not used.
                    list.add(rs.getString("fentryid"));
                }
                return list;
            }
        });

        if (detailIds != null && !detailIds.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 功能描述: 组织变更
     **/
    private void showOrgChange() {
        // The group pk goes to the org-change page both as a string and as a one-element Long list
        // under "ids".
        String groupId = String.valueOf(this.getView().getModel().getDataEntity().getPkValue());
        if (StringUtils.isBlank(groupId)) {
            return;
        }
        String createOrg = (String) this.getView().getFormShowParameter().getCustomParam(CREATEORG);
        // Falls back to DEFAULT_ORG when the form got no create org parameter.
        Long sourceOrg = StringUtils.isBlank(createOrg) ? DEFAULT_ORG : Long.valueOf(createOrg);
        List<Long> ids = new ArrayList<>();
        ids.add(Long.valueOf(groupId));
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(ORG_PERM_CHANGE_ENTITYID);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("groupId", groupId);
        showParameter.setCustomParam("createOrg", sourceOrg);
        showParameter.setCustomParam("ids", ids);
        showParameter.setCustomParam("entityId", ASSISTANT_GROUP_ENTITYID);
        // The callback is keyed with the button's key, and closedCallBack reads "targetOrg" from
        // whatever data comes back.
        CloseCallBack closeCallBack = new CloseCallBack(this, ORGCHANGE);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    /**
     * 功能描述: 关闭回调 赋值
     *
     * @param closedCallBackEvent
     **/
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        Object targetOrg = returnData == null ? null : returnData.get("targetOrg");
        // A closed page that returns no map or no target org leaves the create org unchanged.
        if (targetOrg == null || StringUtils.isBlank(targetOrg)) {
            return;
        }
        // The target org is parsed as a long from its string form and the whole view is redrawn.
        getModel().setValue("createorg", Long.valueOf(targetOrg.toString()));
        getView().updateView();
    }

    /**
     * 功能： 限制在控制视图内创建
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control c = (Control) evt.getSource();
        String key = c.getKey().toLowerCase();
        switch (key) {
            case BTN_SAVE:
            case BTN_SAVE_NEW: {
                // With no create org the save goes on without the view check.
                DynamicObject createOrg = (DynamicObject) this.getModel().getValue("createorg");
                // 创建组织为空
                if (createOrg == null) {
                    return;
                }
                // 视图ID
                DynamicObject ctrlView = (DynamicObject) this.getModel().getValue(CTRLVIEW);
                // The selected control view's pk is used, or DEFAULT_FUNC when none is chosen.
                long viewType = ctrlView == null ? DEFAULT_FUNC : (Long) ctrlView.getPkValue();
                Long orgid = (Long) createOrg.getPkValue();
                List<Long> ids = OrgUnitServiceHelper.getAllOrgByViewId(viewType, true);
                // The save is cancelled when the create org is not among the orgs returned for
                // that view.
                if (!ids.contains(orgid)) {
                    evt.setCancel(true);
                    getView().showErrorNotification("创建组织不在控制视图内，保存失败");
                }
                break;
            }
            default:
                break;

        }
    }
}

/*
 * Drives an assistant-data page with a category tree on the left and a data list on the right. The
 * tree has a fixed "myroot" root, one node per business cloud (ids "cloud_" plus the cloud id) and
 * the category groups visible to the current organization, and the selected node decides how the
 * list is filtered. The current organization is stored in the page cache under "createOrg":
 * filterContainerInit seeds it, filterContainerSearchClick replaces it, and many other methods
 * read it, using 100000 when it is blank. Tree buttons add, edit or delete groups after permission
 * and creator-organization checks, and list toolbar items are checked in beforeItemClick. The
 * organization-change item opens a modal form, and closing it can refresh the tree.
 */
package kd.bos.form.plugin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.license.api.ILicenseService;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Hooks into the standard tree-list plugin events. Each tree rebuild reads the database again
 * through buildTree rather than keeping a cached copy of the tree.
 */
public class AssistantTreeListEdit extends StandardTreeListPlugin {


    /**
     * Written to only in buildTreeListFilter, to record the control view and the organization list
     * chosen for each list filter.
     */
    private static Log log = LogFactory.getLog(AssistantTreeListEdit.class);
    /**
     * Node ids starting with this prefix are handled like cloud nodes by beforeShowBill,
     * buildTreeListFilter and getFunc.
     */
    private static final String PREFIX_APP = "app_";
    /**
     * Used both as the list field that links a data row to its category and as the data tag placed
     * on every group tree node.
     */
    private static final String GROUP_FIELD_FID ="group";
    /**
     * Prefix of every cloud node id built by getCloudNodes; the part after the underscore is the
     * cloud's own id.
     */
    private static final String PREFIX_CLOUD ="cloud_";
    /**
     * Path to the creator organization's id. It is used in the organization filters and read back
     * from loaded records in isCreateOrg.
     */
    private static final String CREATEORG_FILEDNAME = "createorg.id";
    private static final String CREATEORG_NAME_FILEDNAME = "createorg.name";
    /**
     * Page-cache key holding the current organization id as a decimal string; an absent or blank
     * value means no organization has been chosen yet.
     */
    private static final String CREATEORG = "createOrg";
    private static final String TREEVIEW = "treeview";
    private static final String REFRESHNODE_CALLBACK = "refreshNodeCallback";

    /**
     * Entity of the assistant data rows shown in the list; isCreateOrg uses it when called with
     * type 1.
     */
    private static final String ASSISTANT_DATA_ENTITYID = "bos_assistantdata_detail";
    /**
     * Entity of the category groups shown in the tree; isCreateOrg uses it when called with type
     * 0.
     */
    private static final String ASSISTANT_GROUP_ENTITYID = "bos_assistantdatagroup";
    /**
     * Form opened as a modal dialog by the organization-change toolbar item.
     */
    private static final String ORG_PERM_CHANGE_ENTITYID = "bos_org_change_page";
    // toolbar id
    private static final String TOOLBAR = "tbmain";
    // 停用
    private static final String DISABLE = "tbldisable";
    // 启用
    private static final String ENABLE = "tblenable";
    // 删除
    private static final String DELETE = "tbldel";
    // 新增
    private static final String NEW = "tblnew";
    // 组织变更
    private static final String ORG_CHANGE = "tborgchange";

    /**
     * Control view passed to getAllSuperiorOrgs when no group-specific view applies, and returned
     * by getFunc when a group has none.
     */
    private static final String DEFAULT_FUNC = "16";
    /**
     * Fallback organization id used when the page cache holds no organization, and by isCreateOrg
     * when a record has no creator organization.
     */
    private static final long DEFAULT_ORG = 100000L;
    // 单组织管理模式
    private static final int ORG_MANAGE_MODE_SINGLE = 1;

    // 按钮 新增
    private static final String BTN_NEW = "btnnew";
    /**
     * Resource project name passed with every loadKDString lookup in this class.
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    // 业务组织tip
    private static final String TIPSMSG = ResManager.loadKDString("请先选择有效的业务组织", "AssistantTreeListEdit_17",
        BOS_FORM_BUSINESS);
    // 按钮 编辑
    private static final String BTN_EDI = "btnedit";
    // 按钮 删除
    private static final String BTN_DEL = "btndel";
    private static final String VALUE = "value";
    /**
     * Custom parameter holding a map with "key" (the parent property name) and "value" (the parent
     * node id). addGroupNode sets it, and beforeShowBill drops it when the value is a cloud or app
     * id.
     */
    private static final String TREE_PARENT_ID = "tree_parent_id";
    private static final String MYROOT = "myroot";
    private static final String ASSISTANTTREELISTEDIT_14 = "AssistantTreeListEdit_14";
    private static final String PARENTID = "parentid";

    /**
     * Adds this plugin as a click listener on the main toolbar after the base plugin registers its
     * own listeners.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[] {TOOLBAR});
    }

    /**
     * Handles the tree's add, edit and delete buttons, choosing the branch by the source control's
     * key. The permission checks run before the node checks, so a user without the right sees the
     * permission tip even on an invalid node.
     */
    public void treeToolbarClick(EventObject e) {
        ITreeModel treeModel = this.getTreeModel();
        Control ctl  = (Control)e.getSource();
        GroupProp prop = this.getTreeModel().getGroupProp();
        String entityId  = prop.getBaseEntityId();
        String currentNodeId = (String)treeModel.getCurrentNodeId();
        String userId = RequestContext.get().getUserId();
        String createOrg  = this.getPageCache().get(CREATEORG);
        // The permission checks use this value, so with an empty cache they test organization
        // 100000. For example, a cached "123" gives 123.
        long createOrgId = StringUtils.isBlank(createOrg)? DEFAULT_ORG:Long.parseLong(createOrg);
        MainEntityType met = EntityMetadataCache.getDataEntityType(ASSISTANT_DATA_ENTITYID);
        //用于权限服务
        String appNumber = getView().getFormShowParameter().getAppId();
        String appid = null;
        if(!StringUtils.isBlank(appNumber)) {
            try {
                appid = AppMetadataCache.getAppInfo(appNumber).getId();
            } catch(Exception ex) {
                appid = met.getAppId();
            }
        }
        // 新增事件
        if(ctl.getKey().equals(BTN_NEW)) {
            // New groups may be created only directly under the tree root or under a cloud node.
            // Group nodes are refused, so groups added through this button always sit at the top
            // of a cloud.
            if (!isTopNodeId(currentNodeId) && !currentNodeId.contains(PREFIX_CLOUD)) {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("请在云节点下新增分类", "AssistantTreeListEdit_18", BOS_FORM_BUSINESS));
                return;
            }
            // An organization must have been chosen even though createOrgId already has a
            // fallback; otherwise the new group would carry no creator organization.
            if(StringUtils.isBlank(createOrg)) {
                this.getView().showTipNotification(TIPSMSG);
                return;
            }
            //判断是否有新增权限
            boolean hasRight = PermissionServiceHelper.checkPermission(Long.parseLong(userId), "DIM_ORG", createOrgId, appid, ASSISTANT_DATA_ENTITYID, "47156aff000000ac")
                == 1;
            if(!hasRight) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("没有当前组织下的新增操作权限，禁止操作", "AssistantTreeListEdit_7", "bos-form-business"));
                return;
            }
            this.addGroupNode(entityId, currentNodeId, createOrg);
        // 修改事件
        } else if(ctl.getKey().equals(BTN_EDI)) {
            //判断是否有修改权限
            boolean hasRight =
                PermissionServiceHelper.checkPermission(Long.parseLong(userId), "DIM_ORG", createOrgId, appid, ASSISTANT_DATA_ENTITYID, "4715a0df000000ac")
                    == 1;
            if(!hasRight) {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("没有当前组织下的修改操作权限，禁止操作", "AssistantTreeListEdit_8", "bos-form-business"));
                return;
            }

            // The root and cloud nodes are built in memory from other entities and have no group
            // record to edit, so they are refused before any parse of the id as a number.
            if(this.getTreeModel().getRoot().getId().equals(currentNodeId) || currentNodeId.contains(PREFIX_CLOUD)) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("不允许编辑云节点", "AssistantTreeListEdit_0", BOS_FORM_BUSINESS));
                return;
            }

            if(StringUtils.isBlank(currentNodeId)) {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("请选择有效的分组节点", "AssistantTreeListEdit_1", BOS_FORM_BUSINESS));
                return;
            } else if(!prop.isNeedRefreshTree()) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("禁用刷新情况不允许修改节点", "AssistantTreeListEdit_2", BOS_FORM_BUSINESS));
                return;
            }

            this.editGroupNode(entityId, currentNodeId, createOrg);
        // 删除事件
        } else if(ctl.getKey().equals(BTN_DEL)) {

            //判断是否有删除权限
            boolean hasRight = PermissionServiceHelper.checkPermission(Long.parseLong(userId), "DIM_ORG", createOrgId, appid, ASSISTANT_DATA_ENTITYID, "4715e1f1000000ac")
                == 1;
            if(!hasRight) {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("没有当前组织下的删除操作权限，禁止操作", "AssistantTreeListEdit_9", "bos-form-business"));
                return;
            }

            // Same refusal as in the edit branch, which guarantees that the Long.parseLong below
            // only sees numeric group ids.
            if(this.getTreeModel().getRoot().getId().equals(currentNodeId) || currentNodeId.contains(PREFIX_CLOUD)) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("不允许删除云节点", "AssistantTreeListEdit_3", BOS_FORM_BUSINESS));
                return;
            }

            if(StringUtils.isBlank(currentNodeId)) {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("请选择有效的分组节点", "AssistantTreeListEdit_1", BOS_FORM_BUSINESS));
                return;
            } else if(!prop.isNeedRefreshTree()) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("禁用刷新情况不允许删除节点", "AssistantTreeListEdit_4", BOS_FORM_BUSINESS));
                return;
            }
            List<Long> ids = new ArrayList<>();
            ids.add(Long.parseLong(currentNodeId));
            //判断当前组织是否是分组的创建组织
            if (!this.isCreateOrg(0, ids, createOrgId, false, true))
                return;

            TreeNode currentNode = this.getTreeModel().getRoot().getTreeNode(currentNodeId, 10);
            String text = currentNode.getText();
            // Nothing is deleted here; the code only shows a Yes/No prompt, and the answer is
            // reported under the callback id group_bar_del.
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("group_bar_del", this);
            // The %s placeholder takes the display text of the selected node, so the prompt names
            // the category being deleted.
            String strs = String.format(ResManager.loadKDString("您确认删除辅助资料类别%s？", "AssistantTreeListEdit_5", BOS_FORM_BUSINESS),text);
            this.getView().showConfirm(strs, MessageBoxOptions.YesNo, confirmCallBacks);

        }

    }

    /**
     * Opens the group form in add mode, passing along the current organization. Callers reach it
     * only when the current node is the root or a cloud node. So when the node is not the root it
     * is a cloud id such as "cloud_7", which is sent as the parent value.
     */
    private void addGroupNode(String entityId, String currentNodeId, String createOrg) {
        BillShowParameter formShowParameter = this.createFormShowParameter(entityId, currentNodeId, "group_bar_add");
        formShowParameter.setCustomParam("operate", "addnew");
        formShowParameter.setCustomParam(CREATEORG, createOrg);
        if(!currentNodeId.equals(this.getTreeModel().getRoot().getId())) {
            BasedataEntityType basedataEntityType = (BasedataEntityType)EntityMetadataCache.getDataEntityType(entityId);
            if(basedataEntityType != null) {
                Map<String,Object> parentInfo = new HashMap();
                // Only the first parent-basedata property found is used. If the entity has none,
                // no parent parameter is sent and the form opens without a preset parent.
                Iterator iterator = basedataEntityType.getProperties().iterator();
                while(iterator.hasNext()) {
                    IDataEntityProperty pro = (IDataEntityProperty)iterator.next();
                    if(pro instanceof ParentBasedataProp) {
                        parentInfo.put("key", pro.getName());
                        parentInfo.put(VALUE, currentNodeId);
                        formShowParameter.setCustomParam(TREE_PARENT_ID, parentInfo);
                        break;
                    }
                }
            }
        }
        this.getView().showForm(formShowParameter);
    }

    /**
     * Opens the selected group in edit status, then drops to view status when the current
     * organization did not create the group. No tip is shown for that case, so the user still sees
     * the group but cannot change it.
     */
    private void editGroupNode(String entityId,String currentNodeId, String createOrg) {
        BillShowParameter formShowParameter = this.createFormShowParameter(entityId, currentNodeId, "group_bar_edit");
        // The primary key is the tree's current node id, which is the same id the caller passed in
        // as currentNodeId.
        formShowParameter.setPkId(this.getTreeModel().getCurrentNodeId());
        formShowParameter.setStatus(OperationStatus.EDIT);
        formShowParameter.setCustomParam("operate", "edit");
        formShowParameter.setCustomParam(CREATEORG, createOrg);
        Map<String, Object> parentInfo = new HashMap(16);
        parentInfo.put(VALUE, currentNodeId);
        formShowParameter.setCustomParam("tree_curr_id", parentInfo);
        //当前组织不是分组的创建组织时以查看状态打开
        List<Long> ids = new ArrayList<>();
        ids.add(Long.parseLong(currentNodeId));
        // With an empty cache this compares against 100000, so groups created by any other
        // organization open read-only.
        long createOrgId = StringUtils.isBlank(createOrg) ? DEFAULT_ORG :Long.parseLong(createOrg);
        if (!this.isCreateOrg(0, ids, createOrgId,false,false))
            formShowParameter.setStatus(OperationStatus.VIEW);

        this.getView().showForm(formShowParameter);
    }

    /**
     * After the base filter is applied, the list is sorted by category number, then data number,
     * then sequence, which keeps rows grouped by category.
     */
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        e.setOrderBy("group.number,number,seq");
    }

    /**
     * Clears any list selection left from the previous node and enables all three tree buttons,
     * which initTree had disabled.
     */
    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        BillList billList = (BillList)this.getView().getControl("billlistap");
        billList.setClearSelection(true);
        this.setBarItemEnable(true, true);
    }

    /**
     * Rebuilds the whole tree from the database on every refresh and restores the user's focus.
     * The focus node is captured from the view before the rebuild. When the flag "isManualRefresh"
     * is "1", the new root replaces the model root right away. Otherwise the model keeps its old
     * tree, and the lookups below still search it.
     */
    public void refreshNode(RefreshNodeEvent e) {
        TreeView tv = getView().getControl(TREEVIEW);
        Map<String, Object> focusNode = tv.getTreeState().getFocusNode();
        String parentid = "";
        String id = "";
        String text = "";
        TreeNode root = new TreeNode("","myroot",ResManager.loadKDString("辅助资料", ASSISTANTTREELISTEDIT_14, BOS_FORM_BUSINESS));
        root.setIsOpened(true);
        // The freshly built root is used to supply children to the view; the model's existing tree
        // is only touched in the branches below.
        this.buildTree(root);
        String isManualRefresh = this.getPageCache().get("isManualRefresh");
        if("1".equals(isManualRefresh)){
            //手工刷新树后，清空标识，避免后续影响
            this.getPageCache().put("isManualRefresh", null);
            //手工刷新树后，会整体刷新
            ITreeModel treeModel = this.getTreeModel();
            treeModel.setRoot(root);
        }
        // The focused node is looked up in the model root. If it is no longer there, focus moves
        // to its parent, whose id, parent id and text are copied into the focus map.
        if(focusNode!=null) {
            //焦点节点可能已被删除，此时把焦点移到它的父节点
            TreeNode treeNode = this.getTreeModel().getRoot().getTreeNode((String)focusNode.get("id"),10);
            if(treeNode==null) {
                TreeNode parent = this.getTreeModel().getRoot().getTreeNode((String)focusNode.get("parentid"),10);
                focusNode.put("id", parent.getId());
                focusNode.put("parentid", parent.getParentid());
                focusNode.put("text", parent.getText());

            }
        }

        // The ids are built by string concatenation, and the display text is taken from the
        // rebuilt tree by id, so a renamed node shows its new name.
        if(focusNode !=null) {
            parentid = parentid + focusNode.get("parentid");
            id = id + focusNode.get("id");
            text = text + this.getTreeNodeName(root, id);
        }else {
            parentid = "";
            id = "myroot";
            text = ResManager.loadKDString("辅助资料", ASSISTANTTREELISTEDIT_14, BOS_FORM_BUSINESS);
        }

        TreeNode treeNode = new TreeNode(parentid,id, text);
        // Refreshing the root hands the rebuilt root's children to the event. If focus was on the
        // root itself, the view tree is replaced wholesale and the model root is reset. Otherwise
        // the focused node is updated, expanded and made current.
        if("myroot".equals(e.getNodeId().toString())) {
            List<TreeNode> childNodes = this.getChildren(root,e.getNodeId());
            e.setChildNodes(childNodes);
            if(id.equals(e.getNodeId().toString())) {
                tv.deleteAllNodes();
                tv.addNode(root);
                tv.treeNodeClick(parentid,root.getId());
                tv.focusNode(root);
                this.getTreeModel().setRoot(root);
            }else {
                tv.updateNode(treeNode);
                tv.treeNodeClick(parentid, id);
                tv.focusNode(treeNode);
                tv.expand(id);
                this.getTreeModel().setCurrentNodeId(id);
            }
            return;
        }
        // For any other node, its children are found in the rebuilt tree and appended to the same
        // node in the model's tree. The event always receives a list, empty when the node is
        // missing from the rebuilt tree or has no children.
        List<TreeNode> childNodes = this.getChildren(root,e.getNodeId());
        Object freshNodeId = e.getNodeId()==null?"myroot":e.getNodeId();
        String freshNodeId2 = (String)freshNodeId;
        TreeNode freshNode = this.getTreeModel().getRoot().getTreeNode(freshNodeId2, 10);
        if(childNodes!=null && childNodes.size()>0){
            freshNode.addChildren(childNodes);
        }
        if(childNodes==null)
            childNodes = new ArrayList<>();
        e.setChildNodes(childNodes);
        //更新刷新的节点，并把焦点设置回原先的节点
        tv.updateNode(freshNode);
        tv.treeNodeClick(parentid, id);
        tv.focusNode(treeNode);
        tv.expand(freshNodeId2);
        this.getTreeModel().setCurrentNodeId(id);
    }

    /**
     * Depth-first search from curNode that returns the text of the first node whose id equals
     * nodeId, or null when no node matches. Objects.equals makes a null nodeId match only a null
     * id.
     */
    private String getTreeNodeName(TreeNode curNode, Object nodeId) {
        if (curNode == null) {
            return null;
        } else if (Objects.equals(nodeId, curNode.getId())) {
            return curNode.getText();
        } else {
            if (curNode.getChildren() != null) {
                for (TreeNode node : curNode.getChildren()) {
                    String name = this.getTreeNodeName(node, nodeId);
                    if (name != null) {
                        return name;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Runs after the base initialization and builds the full tree. When the custom parameter
     * "treeRootNodeId" names a node in that tree, the node becomes the root: its parent id is
     * cleared, it is opened and made current. From then on, isTopNodeId compares against that node
     * instead of "myroot".
     */
    public void initializeTree(EventObject e) {
        super.initializeTree(e);
        this.initTree();
        String treeNodeId = (String)this.getView().getFormShowParameter().getCustomParam("treeRootNodeId");
        if(StringUtils.isNotBlank(treeNodeId)) {
            TreeNode node = this.getTreeModel().getRoot().getTreeNode(treeNodeId, 10);
            node.setParentid("");
            node.setIsOpened(true);
            this.getTreeListView().getTreeModel().setRoot(node);
            this.getTreeModel().setCurrentNodeId(node.getId());
        }

    }

    /**
     * Runs before a data form opens from the list and adjusts its parameters in two steps.
     */
    public void beforeShowBill(BeforeShowBillFormEvent evt) {
        BillShowParameter billShowParameter = evt.getParameter();
        Map<String, Object> parentInfo = (Map)billShowParameter.getCustomParam(TREE_PARENT_ID);
        if(parentInfo != null && parentInfo.containsKey("key") && parentInfo.containsKey(VALUE)) {
            String groupId = (String)parentInfo.get(VALUE);
            // A parent value that is a cloud or app node id is not a real group record, so the
            // parameter is removed rather than passed on as a parent.
            if(StringUtils.isNotBlank(groupId) && (groupId.startsWith(PREFIX_CLOUD) || groupId.startsWith(PREFIX_APP))) {
                billShowParameter.setCustomParam(TREE_PARENT_ID, null);
            }
        }
        //打开已有数据时，判断当前组织是否是数据的创建组织
        if (billShowParameter.getPkId()!=null) {
            // The cast assumes assistant data primary keys are Long values.
            Long pkId = (Long)billShowParameter.getPkId();
            String createOrg  = this.getPageCache().get(CREATEORG);
            long createOrgId = StringUtils.isBlank(createOrg) ? DEFAULT_ORG:Long.parseLong(createOrg);
            List<Long> ids = new ArrayList<>();
            ids.add(pkId);
            //不是创建组织时以查看状态打开
            if (!this.isCreateOrg(1, ids, createOrgId,false,false))
                billShowParameter.setStatus(OperationStatus.VIEW);
        }
    }

    /**
     * 按选中的树节点构建右侧列表的过滤条件
     */
    public void buildTreeListFilter(final BuildTreeListFilterEvent evt) {
        String nodeId = String.valueOf(evt.getNodeId());
        QFilter qfilter  = null;
        String viewFunc = DEFAULT_FUNC;
        BillList billList = getView().getControl("billListAp");
        if (nodeId.contains(PREFIX_CLOUD)) {
            //获取当前云下的所有分类
            String[] realNodeId = nodeId.split("_");
            // The group lookup is not limited by organization; organization isolation comes from
            // the main-organization filter set below.
            List<String> groups = this.queryGroupsByApp(realNodeId[1]);
            List<Long> groupIds = groups.stream().map(o -> Long.parseLong(o)).collect(Collectors.toList());
            qfilter = new QFilter(GROUP_FIELD_FID, "in", groupIds.toArray());
            evt.addQFilter(qfilter);
        } else if ("myroot".equals(nodeId)) {
            //根节点下不显示数据
            qfilter = new QFilter("1", "!=", 1);
            evt.addQFilter(qfilter);
        }
        else {
            qfilter = new QFilter(GROUP_FIELD_FID, "=", Long.parseLong(evt.getNodeId().toString()));
            evt.addQFilter(qfilter);
            //取分类的控制视图
            viewFunc = this.getFunc(nodeId);
        }
        // For every node except the root, rows are limited to those created by the current
        // organization or one of its superiors under the chosen view. For example, current
        // organization 200 with superiors [100] gives [100, 200].
        if (!"myroot".equals(nodeId)) {
            //当前组织及其上级组织
            List<Long> orgIds = new ArrayList<>();
            // The organization is read through the view's page-cache service, which holds the same
            // "createOrg" entry that getPageCache returns elsewhere.
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            String createOrg  = pageCache.get(CREATEORG);
            long createOrgId = StringUtils.isBlank(createOrg)? DEFAULT_ORG:Long.parseLong(createOrg);
            //上级组织需要也加入到过滤条件中
            IOrgService orgService = ServiceFactory.getService(IOrgService.class);//获取组织服务
            List<Long> superiorIds = orgService.getAllSuperiorOrgs(viewFunc,createOrgId);
            if (superiorIds != null)
                orgIds.addAll(superiorIds);
            orgIds.add(createOrgId);
            // 设置组织隔离的过滤条件
            QFilter qfilter1 = new QFilter(CREATEORG_FILEDNAME, "in", orgIds);
            billList.setMainOrgQFilter(qfilter1);
            log.info("本次过滤控制视图为：" + viewFunc +",nodeId:"+nodeId+ ",受控组织列表orgIds："+SerializationUtils.toJsonString(orgIds));
        }
        //云节点、应用节点和根节点取消默认的树过滤
        if (nodeId.startsWith(PREFIX_CLOUD) || nodeId.startsWith(PREFIX_APP) || "myroot".equals(nodeId)) {
            evt.setCancel(true);
        }

    }

    /**
     * Reads the license organization mode. In single-organization mode (value 1) the
     * organization-change item is hidden, since there is no other organization to move data to.
     */
    @Override
    public void afterBindData(EventObject e){
        ILicenseService service = (ILicenseService)ServiceFactory.getService("ILicenseService");
        int modelType = service.getModeType();
        //单组织模式下隐藏组织变更
        if(modelType == ORG_MANAGE_MODE_SINGLE){
            this.getView().setVisible(false, new String[] {ORG_CHANGE});
        }
    }

    /**
     * Every action id, including ORG_CHANGE, is handled the same way, because that case falls
     * through to the default branch. Work is done only when the page cache flag "listdatachanged"
     * is "1". The list then stops keeping its page data so it reloads, the flag is removed so the
     * next close does not repeat this, and the tree is refreshed.
     */
    public void closedCallBack(ClosedCallBackEvent e) {
        String key = e.getActionId();
        switch(key) {
            case ORG_CHANGE:
            default:
                String dataChanged = this.getPageCache().get("listdatachanged");
                if("1".equals(dataChanged)) {
                    BillList billList = (BillList)this.getView().getControl("billlistap");
                    if(billList != null) {
                        billList.getEntryState().setKeepPageData(false);
                    }
                    this.getPageCache().remove("listdatachanged");
                    // The root is refreshed unless the closed form returned a non-blank String,
                    // which is then taken as the id of the node to refresh.
                    String refreshNodeId = this.getTreeModel().getRoot().getId();
                    if(e.getReturnData() instanceof String && StringUtils.isNotBlank((String)e.getReturnData())) {
                        refreshNodeId = (String)e.getReturnData();
                    }
                    this.treeListView.getTreeModel().refreshNode(refreshNodeId);
                    TreeNodeEvent event = new TreeNodeEvent(this);
                    event.setNodeId(this.getTreeModel().getRoot().getId());
                }
                return;
        }
    }

    /**
     * Checks list toolbar items before they run and cancels them on failure. The list's new item
     * adds a data row inside a category, so it refuses the root and cloud nodes. The tree's add
     * button does the reverse and only accepts them.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String key = evt.getItemKey();
        String currentNodeId = (String)treeListView.getTreeModel().getCurrentNodeId();
        switch(key) {
            case DELETE:
            case DISABLE:
            case ENABLE:
            // Delete, disable, enable and organization change all validate the selected rows
            // through checkData, which shows its own tips.
            case ORG_CHANGE:
                //校验所选数据
                if(!this.checkData(key))
                    evt.setCancel(true);
                break;
            case NEW:
                //判断树当前选中的分组，禁用云节点
                if(StringUtils.isBlank(currentNodeId)||isTopNodeId(currentNodeId)||currentNodeId.contains(PREFIX_CLOUD)){
                    this.getView().showTipNotification(
                        ResManager.loadKDString("请选择一种类别", "AssistantTreeListEdit_15", BOS_FORM_BUSINESS));
                    evt.setCancel(true);
                    return;
                }
                String createOrg  = this.getPageCache().get(CREATEORG);
                // Unlike the branch above, this one does not return, but the break that follows
                // leaves the switch just the same.
                if(StringUtils.isBlank(createOrg)) {
                    this.getView().showTipNotification(TIPSMSG);
                    evt.setCancel(true);
                }
                break;
        }
    }

    /**
     * After the base handling, responds only to the organization-change item. It collects the
     * primary keys of the selected rows, requires a real group node, and opens the change form as
     * a modal. The close callback id ORG_CHANGE leads back to closedCallBack.
     */
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        if(ORG_CHANGE.equals(key)) {
            String currentNodeId = (String)treeListView.getTreeModel().getCurrentNodeId();
            String createOrg  = this.getPageCache().get(CREATEORG);
            // Unlike the list filters, this is boxed to a Long and sent to the change form as the
            // source organization, with 100000 used when the cache is blank.
            Long sourceOrg = StringUtils.isBlank(createOrg) ? DEFAULT_ORG:Long.parseLong(createOrg);
            //获取选中行的参数
            List<Long> ids = new ArrayList<>();
            if (this.getView() instanceof ListView) {
                ListSelectedRowCollection rows = ((ListView) this.getView()).getSelectedRows();
                if(rows != null && !rows.isEmpty()){
                    for (ListSelectedRow row : rows) {
                        ids.add((Long)row.getPrimaryKeyValue());
                    }
                }
            }
            //判断树当前选中的分组为空或者禁用云节点
            if(StringUtils.isBlank(currentNodeId)||isTopNodeId(currentNodeId)||currentNodeId.contains(PREFIX_CLOUD)){
                // The tip is shown only when rows are selected, so clicking with neither a group
                // nor a selection does nothing visible.
                if(!ids.isEmpty())
                    this.getView().showTipNotification(
                        ResManager.loadKDString("请选择一种类别", "AssistantTreeListEdit_15", BOS_FORM_BUSINESS));
                return;
            }
            //未选择数据时不处理
            if(ids.isEmpty())
                return;
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId(ORG_PERM_CHANGE_ENTITYID);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParam("groupId",currentNodeId);
            showParameter.setCustomParam("createOrg",sourceOrg);
            showParameter.setCustomParam("ids",ids);
            showParameter.setCustomParam("entityId",ASSISTANT_DATA_ENTITYID);
            CloseCallBack closeCallBack = new CloseCallBack(this, ORG_CHANGE);
            showParameter.setCloseCallBack(closeCallBack);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * Validates the selected list rows for the given toolbar key, returning false after showing a
     * tip. When the view is not a ListView, nothing is checked and the result is true. With no
     * rows selected, only the organization check can fail, because isCreateOrg accepts an empty id
     * list.
     */
    private boolean checkData(String operate) {

        if (this.getView() instanceof ListView) {
            ListSelectedRowCollection rows = ((ListView) this.getView()).getSelectedRows();
            List<Long> ids = new ArrayList<>();
            if(rows != null && !rows.isEmpty()){
                for (ListSelectedRow row : rows) {
                    ids.add((Long)row.getPrimaryKeyValue());
                }
            }

            //获取当前组织
            String createOrg  = this.getPageCache().get(CREATEORG);
            if(StringUtils.isBlank(createOrg)) {
                this.getView().showTipNotification(TIPSMSG);
                return false;
            }
            long createOrgId = StringUtils.isBlank(createOrg) ? DEFAULT_ORG:Long.parseLong(createOrg);
            boolean checkIsLeaf = false;
            // 如果是停用/启用操作，那么就需要判断选中的是否为叶子
            if (StringUtils.isNotBlank(operate) && ("tblenable".equals(operate)||"tbldisable".equals(operate)))
                checkIsLeaf = true;
            else if ("tbldel".equals(operate)){
                if (this.hasData()){
                    this.getView().showTipNotification(
                        ResManager.loadKDString("已存在下级辅助资料，禁止操作", "AssistantTreeListEdit_11", BOS_FORM_BUSINESS));
                    return false;
                }
            }
            //判断当前组织是否是数据的创建组织
            if (!this.isCreateOrg(1, ids, createOrgId,checkIsLeaf,true))
                return false;
        }
        return true;
    }

    /**
     * Runs a parameterised query on the basedata route and collects the first column of every row
     * as a string, in the order the database returns them. It returns an empty list when the cloud
     * has no rows.
     */
    private List<String> queryGroupsByApp(String bizAppId) {
        // The group ids come back as strings and are parsed to Long by the caller.
        String sql = "select fid from t_bas_assistantdata where fbizcloudid = ?";
        SqlParameter[] params = new SqlParameter[] {new SqlParameter(":fbizcloudid", Types.VARCHAR, bizAppId)};
        List<String> temp = (List)DB.query(DBRoute.basedata, sql, params, (rs) -> {
            List<String> list = new ArrayList(10);
            while(rs.next()) {
                list.add(rs.getString(1));
            }
            return list;
        });
        return temp;
    }

    /**
     * Builds the initial tree with "myroot" as root and current node. All three tree buttons are
     * disabled until a node click, which treeNodeClick handles by enabling them again.
     */
    private void initTree() {
        TreeNode root = new TreeNode();
        root.setId("myroot");
        root.setText(ResManager.loadKDString("辅助资料", ASSISTANTTREELISTEDIT_14, BOS_FORM_BUSINESS));
        root.setParentid("");
        root.setIsOpened(true);
        this.buildTree(root);
        this.getTreeModel().setRoot(root);
        this.getTreeModel().setCurrentNodeId(root.getId());
        this.setBarItemEnable(false, true);
    }

    /**
     * Fills root with cloud nodes and links the groups under their parents. Every node is put in a
     * map by id, and each node is attached to the node named by its parent id. For example, group
     * 5 with parent "cloud_7" goes under that cloud, and group 6 with parent "5" goes under group
     * 5.
     */
    private void buildTree(TreeNode root) {
        List<TreeNode> cloudNodes = this.getCloudNodes();
        List<TreeNode> groupNodes = this.getGroupNodes("");
        root.addChildren(cloudNodes);
        List<TreeNode> tmpList = new ArrayList();
        tmpList.addAll(cloudNodes);
        tmpList.addAll(groupNodes);
        Map<String, TreeNode> idMap = new HashMap();
        tmpList.forEach((node) -> {
            idMap.put(node.getId(), node);
        });
        tmpList.forEach((node) -> {
            // Cloud nodes have parent id "0", which is never a key in the map, so they stay only
            // under root. A group whose parent was not loaded, for example because another
            // organization's filter excluded it, is attached nowhere and does not appear.
            if(idMap.containsKey(node.getParentid())) {
                TreeNode treeNode = idMap.get(node.getParentid());
                treeNode.addChild(node);
            }

        });
    }

    /**
     * Depth-first search returning the child list of the first node whose id equals nodeId, or
     * null when no node matches. A matching node with a null child list looks like a miss to the
     * calling loop, which then keeps searching the remaining siblings.
     */
    private List<TreeNode> getChildren(TreeNode curNode, Object nodeId) {
        if (curNode == null) {
            return null;
        } else if (Objects.equals(nodeId, curNode.getId())) {
            return curNode.getChildren();
        } else {
            if (curNode.getChildren() != null) {
                for (TreeNode node : curNode.getChildren()) {
                    List<TreeNode> children = this.getChildren(node, nodeId);
                    if (children != null) {
                        return children;
                    }
                }
            }
            return null;
        }
    }

    /**
     * With isSetAll, all three tree buttons get the same state. Otherwise add gets enable, and
     * edit and delete get its opposite. Both calls in this class pass isSetAll as true.
     */
    private void setBarItemEnable(boolean enable, boolean isSetAll) {
        if(isSetAll) {
            this.getView().setEnable(enable,new String[] {BTN_NEW,BTN_EDI,BTN_DEL});
        }else {
            this.getView().setEnable(Boolean.valueOf(enable), new String[] {BTN_NEW});
            this.getView().setEnable(Boolean.valueOf(!enable), new String[] {BTN_EDI,BTN_DEL});
        }

    }

    //判断该id是否是树的根节点id
    private boolean isTopNodeId(String currNodeId) {
        // Compares against the current model root, which is "myroot" unless initializeTree
        // re-rooted the tree at a custom node.
        return  currNodeId.equals(this.getTreeModel().getRoot().getId());
    }

    /**
     * When the product setting's cloud blacklist is not empty, a "fieldName not in blacklist"
     * filter is placed first, ahead of the old filters. For example, old [] with blacklist [a, b]
     * gives [id not in (a, b)]. With an empty blacklist, the old array is returned unchanged, even
     * if it is null.
     */
    private static QFilter[] appendCloudIdQFilter(QFilter[] oldCloudIdFilter, String fieldName) {
        // 获取云黑名单过滤appids
        ProductSettingService productService = getProductSettingService();
        List<String> appids = productService.getCloudIdBlackList();
        if (!appids.isEmpty()) {
            List<QFilter> list = new ArrayList<>();
            list.add(new QFilter(fieldName, "not in", appids.toArray()));
            if (oldCloudIdFilter != null) {
                list.addAll(Arrays.asList(oldCloudIdFilter));
            }
            return list.toArray(new QFilter[list.size()]);
        } else {
            return oldCloudIdFilter;
        }
    }

    private static ProductSettingService getProductSettingService() {
        return ServiceFactory.getService(ProductSettingService.class);
    }

    /**
     * Loads business clouds in ascending sequence order, leaving out blacklisted ids. Each cloud
     * becomes a node with id "cloud_" plus its id, parent id "0" and data tag "cloud"; buildTree
     * hangs them directly under the root.
     */
    private List<TreeNode> getCloudNodes() {
        List<TreeNode> cloudNode = new ArrayList(10);
        String fields = "id, number, name";
        String orderby = "sequence asc";
        QFilter[] filters = new QFilter[0];
        filters = appendCloudIdQFilter(filters, "id");
        DynamicObject[] objects = BusinessDataServiceHelper.load("bos_devportal_bizcloud", fields, filters, orderby);
        for(DynamicObject object : objects) {
            TreeNode node = new TreeNode();
            node.setText(object.getLocaleString("name").toString());
            node.setParentid("0");
            node.setId("cloud_" + object.getString("id"));
            node.setData("cloud");
            cloudNode.add(node);
        }

        return cloudNode;
    }

    /**
     * Loads category groups as tree nodes. Only groups that belong to a business cloud are kept. A
     * group's parent id is its parent group's id, or "cloud_" plus its cloud id when it has no
     * parent, which is how buildTree places it.
     */
    private List<TreeNode> getGroupNodes(String cloudId) {
        List<TreeNode> groupNodes = new ArrayList(10);
        String fields = "id, number, name, parent, fbizcloudid, ctrlview, createorg";
        QFilter[] filters = null;
        Long createOrgId = 0L;
        String createOrg  = this.getPageCache().get(CREATEORG);
        // With an organization cached, only groups created by that organization or its superiors
        // under the default view are loaded. With none cached, filters stays null and every group
        // is loaded.
        if(StringUtils.isNotBlank(createOrg)) {
            createOrgId = Long.parseLong(createOrg);
            IOrgService orgService = ServiceFactory.getService(IOrgService.class);//获取组织服务
            List<Long>  orgIds = orgService.getAllSuperiorOrgs(DEFAULT_FUNC, createOrgId);
            if (orgIds == null)
                orgIds = new ArrayList<>();
            orgIds.add(createOrgId);
            filters = new QFilter[] {new QFilter(CREATEORG_FILEDNAME, "in", orgIds)};
        }

        DynamicObject[] objects = BusinessDataServiceHelper.load(ASSISTANT_GROUP_ENTITYID, fields, filters);

        for(DynamicObject object : objects) {
            TreeNode node = new TreeNode();
            node.setText(object.getLocaleString("name").toString());
            node.setId(object.getString("id"));
            node.setData(GROUP_FIELD_FID);
            String bizCloudId = "";
            if(object.getDynamicObject("fbizcloudid") != null) {
                bizCloudId = object.getDynamicObject("fbizcloudid").getString("id");
                DynamicObject parent = object.getDynamicObject("parent");
                if(parent != null) {
                    node.setParentid(String.valueOf(parent.getLong("id")));
                } else {
                    node.setParentid(PREFIX_CLOUD + bizCloudId);
                }
                groupNodes.add(node);
            }
        }

        return groupNodes;
    }

    /**
     * 选择组织后，把所选组织的上级组织也加入到选中的组织中
     */
    @Override
    public void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerAfterSearchClick(args);
        List<Long> orgs = args.getSelectMainOrgIds();
        if (!orgs.isEmpty()){
            Long mainOrgs = orgs.get(0);
            IOrgService orgService = ServiceFactory.getService(IOrgService.class);//获取组织服务
            List<Long>  orgIds = orgService.getAllSuperiorOrgs(DEFAULT_FUNC, mainOrgs);
            for (int i = 0; i < orgIds.size(); i++) {
                orgs.add(orgIds.get(i));
            }
            FilterContainer filtercontainer = this.getControl("filtercontainerap");
            filtercontainer.setSelectedMainOrgIds(orgs);
        }
    }

    /**
     * 为创建组织过滤项设置有权限的组织和默认组织
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();

        for (FilterColumn filterColumn : filterColumnList) {
            if (CREATEORG_NAME_FILEDNAME.equals(filterColumn.getFieldName())) {
                List<Object> fcDefaultVals = filterColumn.getDefaultValues();
                if (fcDefaultVals.size() <= 0) return;
                String defaultOrg = "";
                long userId = Long.parseLong(RequestContext.get().getUserId());
                MainEntityType met = EntityMetadataCache.getDataEntityType(ASSISTANT_DATA_ENTITYID);
                //用于权限服务
                String appNumber = getView().getFormShowParameter().getAppId();
                String appid = null;
                if(!StringUtils.isBlank(appNumber)) {
                    try {
                        appid = AppMetadataCache.getAppInfo(appNumber).getId();
                    } catch(Exception ex) {
                        appid = met.getAppId();
                    }
                }
                // The permitted organizations are asked for with the same add-operation code that
                // the tree's add button checks.
                HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, appid, ASSISTANT_DATA_ENTITYID, "47156aff000000ac");
                String createOrg  = this.getPageCache().get(CREATEORG);
                defaultOrg = filterColumn.getDefaultValues().get(0).toString();
                // An organization already in the cache wins over the column default, so
                // re-initialising the filter keeps the user's choice.
                if(createOrg != null) defaultOrg = createOrg;
                //没有全部组织权限时，只能选择有权限的组织
                if(!result.hasAllOrgPerm()) {
                    List<Long> hasPermOrgs = result.getHasPermOrgs();
                    if(StringUtils.isBlank(createOrg)) {
                        long longinOrg = RequestContext.get().getOrgId();
                        //首次加载时优先取登录组织，否则取第一个有权限的组织
                        if(hasPermOrgs.contains(longinOrg)) {
                            defaultOrg = String.valueOf(longinOrg);
                        }else if(hasPermOrgs.size() > 0) {
                            defaultOrg = hasPermOrgs.get(0).toString();
                        }
                    }
                    List<ComboItem> combos = new ArrayList();
                    if(hasPermOrgs != null && !hasPermOrgs.isEmpty()) {
                        DynamicObjectCollection col = QueryServiceHelper.query("bos_org", "id,name", new QFilter[] {new QFilter("id", "in", hasPermOrgs)}, "id");
                        for(DynamicObject org:col) {
                            if(org == null) {
                                continue;
                            }
                            ComboItem item = new ComboItem();
                            item.setCaption(new LocaleString(org.getString("name")));
                            item.setValue(String.valueOf(org.get("id")));
                            combos.add(item);
                        }
                    }
                    ((CommonFilterColumn)filterColumn).setComboItems(combos);
                    filterColumn.setDefaultValue(defaultOrg);
                }

                // On first load the chosen organization is cached, and the current node is
                // refreshed so the tree and list reload for that organization.
                if(createOrg == null){
                    this.getPageCache().put(CREATEORG, defaultOrg);
                    //按新的组织刷新当前节点
                    Object currentNodeId = this.getTreeModel().getCurrentNodeId();
                    this.treeListView.getTreeModel().refreshNode(currentNodeId);
                }
                return;
            }
        }
        super.filterContainerInit(args);

    }

    /**
     * 点击过滤查询时，切换当前组织并刷新树
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        Map<String, List<Map<String, List<Object>>>> filterValues = args.getSearchClickEvent().getFilterValues();
        List<Map<String, List<Object>>> customFiterList = filterValues.get("customfilter");
        List<Map<String, List<Object>>> fastfilter = filterValues.get("fastfilter");
        if (customFiterList == null) {
            return;
        }
        String orgId = null;
        //获取过滤条件中的组织字段。
        for (Map<String, List<Object>> customFiter : customFiterList) {
            List<Object> fieldNames = customFiter.get("FieldName");
            if (fieldNames == null || fieldNames.size() == 0 || !CREATEORG_FILEDNAME.equals(fieldNames.get(0))) {
                continue;
            }
            List<Object> orgIds = customFiter.get("Value");
            if (orgIds == null || orgIds.size() == 0) {
                continue;
            }
            // Only the first value of the first matching entry is used, and the loop stops after
            // it because of the break below.
            orgId = String.valueOf(orgIds.get(0));
            //清除树搜索的缓存
            String searchNodesCacheKey = getView().getPageId() + "_searchNodes";
            String matchNodesCacheKey = getView().getPageId() + "_matchNodes";
            String oldSearchTextCacheKey = getView().getPageId() + "_oldSearchText";
            String searchIndexCacheKey = getView().getPageId() + "_searchIndex";
            getPageCache().remove(searchNodesCacheKey);
            getPageCache().remove(matchNodesCacheKey);
            getPageCache().remove(oldSearchTextCacheKey);
            getPageCache().remove(searchIndexCacheKey);
            getPageCache().remove(CREATEORG);
            getPageCache().put(CREATEORG, String.valueOf(orgId));
            // With no fast filter, the model root is replaced by a bare "myroot" node and
            // refreshed. That goes through refreshNode, which reloads the groups for the new
            // organization from the database.
            if(fastfilter.isEmpty()){
                TreeView tv = getView().getControl("treeview");
                TreeNode root = new TreeNode("","myroot",ResManager.loadKDString("辅助资料", ASSISTANTTREELISTEDIT_14, BOS_FORM_BUSINESS));
                tv.focusNode(root);
                // 设置树的根节点
                this.treeListView.getTreeModel().setRoot(root);
                //刷新节点
                this.treeListView.getTreeModel().refreshNode(this.getTreeModel().getRoot().getId());
            }
            break;
        }
        super.filterContainerSearchClick(args);
    }

    /**
     * Returns false at the first loaded record whose creator organization differs from createOrg,
     * optionally with a tip. For example, createOrg 200 against a record created by 100 fails. A
     * missing record or a missing creator counts as organization 100000. With checkIsLeaf set,
     * data rows (type 1) must also be leaves; a missing isleaf value counts as a leaf. A null or
     * empty id list returns true.
     */
    private boolean isCreateOrg(int type, List<Long> ids, Long createOrg, boolean checkIsLeaf, boolean showTips) {
        //判断选中数据（辅助资料或分类）的创建组织是否是当前组织
        if ( ids == null || ids.isEmpty())
            return true;
        String entityId = ASSISTANT_GROUP_ENTITYID;
        if ( type == 1 )
            entityId = ASSISTANT_DATA_ENTITYID;
        // Records are read through the cache service, so the check may see cached values rather
        // than a fresh query.
        Map<Object, DynamicObject> objs = BusinessDataServiceHelper.loadFromCache(ids.toArray(), entityId);
        for(Map.Entry<Object, DynamicObject> entry: objs.entrySet()) {
            DynamicObject obj = entry.getValue();
            Long createOrgId = (obj!=null) && (obj.get(CREATEORG_FILEDNAME)!=null)?
                obj.getLong(CREATEORG_FILEDNAME):DEFAULT_ORG;
            if (createOrg.longValue() != createOrgId.longValue()){
                if (showTips) {
                    if ( type == 1 )
                        this.getView().showTipNotification(ResManager.loadKDString("当前组织不是辅助资料的创建组织，禁止操作", "AssistantTreeListEdit_12", BOS_FORM_BUSINESS));
                    else this.getView().showTipNotification(ResManager.loadKDString("当前组织不是分类的创建组织，禁止操作", "AssistantTreeListEdit_10", BOS_FORM_BUSINESS));
                }
                return false;
            }
            if ( type == 1 ){
                boolean isLeaf = (obj!=null) && (obj.get("isleaf")!=null)? obj.getBoolean("isleaf") : true;
                if (checkIsLeaf&&!isLeaf){
                    if (showTips)
                        this.getView().showTipNotification(ResManager.loadKDString("非叶子节点不能启用禁用！", "AssistantTreeListEdit_13", BOS_FORM_BUSINESS));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reports whether any assistant data row has one of the selected rows as its parent. The
     * result is false when the view is not a ListView or when nothing is selected.
     */
    private boolean hasData() {
        if (this.getView() instanceof ListView) {
            ListSelectedRowCollection rows = ((ListView) this.getView()).getSelectedRows();
            List<Long> ids = new ArrayList<>();
            if(rows != null && !rows.isEmpty()){
                for (ListSelectedRow row : rows) {
                    ids.add((Long)row.getPrimaryKeyValue());
                }
            }
            if (ids.isEmpty())
                return false;
            QFilter[] filters = new QFilter[1];
            filters[0] = new QFilter("parent","in", ids);
            Map<Object, DynamicObject> objs = BusinessDataServiceHelper.loadFromCache(ASSISTANT_DATA_ENTITYID, filters);
            if ( objs != null && !objs.isEmpty())
                return true;
        }
        return  false;
    }

    /**
     * Returns the number of the group's control view, or the default view when the group has none
     * or cannot be loaded. A blank nodeId on a ListView falls back to the tree's current node, but
     * only when that node is a real group rather than the root, a cloud or an app node.
     */
    private String getFunc(String nodeId) {
        //获取视图
        if( StringUtils.isBlank(nodeId) && (this.getView() instanceof ListView)) {
            ListView listView = ((ListView)this.getView());
            String currentNodeId = (String)listView.getTreeListView().getTreeModel().getCurrentNodeId();
            if(!StringUtils.isBlank(currentNodeId) && !currentNodeId.startsWith(PREFIX_CLOUD)
                && !currentNodeId.startsWith(PREFIX_APP) && !"myroot".equals(currentNodeId)) {
                nodeId = currentNodeId;
            }
        }

        if(StringUtils.isNotBlank(nodeId)) {
            DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(Long.parseLong(nodeId), ASSISTANT_GROUP_ENTITYID);
            return (obj!=null) && (obj.get("ctrlview")!=null && (obj.get("ctrlview.number")!=null))?
                obj.getString("ctrlview.number"):DEFAULT_FUNC;
        }
        return DEFAULT_FUNC;
    }
}

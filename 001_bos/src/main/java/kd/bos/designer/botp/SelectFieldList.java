/*
 * Drives a field-picker dialog whose opener passes the tree JSON, a multi-select flag and the
 * preselected node ids as custom parameters. After data binding the tree is filled from that JSON,
 * or with a placeholder root when none is given. The current selection lives in the page cache
 * under "nodeids": treeNodeClick writes it in single mode and treeNodeCheck writes it in multi
 * mode. OK returns the cached comma-joined ids to the parent, while a double-click in single mode
 * returns at once. A search rebuilds the tree from the original JSON, filtered by text, and
 * reapplies the cached checks.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

import org.apache.commons.collections.CollectionUtils;

/**
 * 表单字段选择列表
 *
 */
public class SelectFieldList extends AbstractFormPlugin implements TreeNodeClickListener, TreeNodeCheckListener,
    SearchEnterListener {

    /**
     * Form id under which this dialog is opened.
     */
    public static final String FormId_SelectField = "botp_selectfield";

    /**
     * String类型的树节点JSON数据
     */
    public static final String CustParamKey_TreeNodes = "treenodes";

    // 界面是否支持选择多个
    public static final String CustParamKey_IsMulti = "ismulti";

    /**
     * 选择的树节点编码列表字符串
     */
    public static final String CustParamKey_SelectedNodeIds = "nodeids";

    /**
     * 界面上多个节点被选择后，把多个节点编码用逗号串接后的值
     */
    private static final String CACHEKEY_SELECTE_DNODEIDS = CustParamKey_SelectedNodeIds;

    // 单据控件
    public static final String Key_btnOK = "btnok";
    public static final String Key_btnCancel = "btncancel";

    public static final String Key_TreeView = "tv_fields";
    public static final String Key_SearchField = "searchfield";

    @Override
    public void initialize() {

        super.initialize();
        // Listeners are registered here so that click, tree and search events reach this plugin.
        this.addClickListeners(Key_btnOK, Key_btnCancel);
        TreeView tv = this.getView().getControl(Key_TreeView);
        tv.addTreeNodeClickListener(this);
        tv.addTreeNodeCheckListener(this);
        Search search = this.getView().getControl(Key_SearchField);
        // The search box may be absent from the form, so it is only wired when present.
        if (search != null) {
            search.addEnterListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // A non-blank tree JSON parameter fills the tree; otherwise only a placeholder root is
        // shown.
        String json = (String) this.getView().getFormShowParameter().getCustomParam(CustParamKey_TreeNodes);
        if (StringUtils.isNotBlank(json)) {
            fillTreeNodes(json);
        }
        else {
            addTreeRootNode();
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctlSource = (Control) evt.getSource();
        if (Key_btnOK.equalsIgnoreCase(ctlSource.getKey())) {

            // The parent always receives a string: the cached ids, or "" when nothing is cached or
            // the value is blank.
            String currNodeId = this.getPageCache().get(CACHEKEY_SELECTE_DNODEIDS);
            if (StringUtils.isNotBlank(currNodeId)) {
                this.getView().returnDataToParent(currNodeId);
            }
            else {
                this.getView().returnDataToParent("");
            }
            this.getView().close();
        }
        else if (Key_btnCancel.equalsIgnoreCase(ctlSource.getKey())) {
            this.getView().close();
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        // In multi mode plain clicks are ignored, so the selection comes only from checkboxes.
        if (isMultiSelected()) {
            return;
        }

        String currNodeId = (String) e.getNodeId();
        // The root id "0" is stored as "", so pressing OK after selecting the root returns "".
        if ("0".equals(currNodeId)) {
            currNodeId = "";
        }
        this.getPageCache().put(CACHEKEY_SELECTE_DNODEIDS, currNodeId);
    }

    @Override
    public void treeNodeDoubleClick(TreeNodeEvent e) {
        if (isMultiSelected()) {
            return;
        }
        String currNodeId = (String) e.getNodeId();
        if ("0".equals(currNodeId)) {
            currNodeId = "";
        }
        // Double-clicking the root does nothing, so the dialog only closes on a real field.
        if (StringUtils.isBlank(currNodeId)) {
            return;
        }
        this.getView().returnDataToParent(currNodeId);
        this.getView().close();
    }

    @Override
    public void treeNodeCheck(TreeNodeCheckEvent e) {
        String cacheNodeIds = "";
        TreeView treeView = (TreeView) e.getSource();
        // Root "0" is removed before joining; for example checked ids [0, a, b] are cached as
        // "a,b", and if the list is null "" is cached.
        List<String> checkedNodeIds = treeView.getTreeState().getCheckedNodeIds();
        if (checkedNodeIds != null) {
            checkedNodeIds.remove("0");
            cacheNodeIds = StringUtils.join(checkedNodeIds.toArray(), ",");
        }
        this.getPageCache().put(CACHEKEY_SELECTE_DNODEIDS, cacheNodeIds);

    }

    private void fillTreeNodes(String strJson) {
        TreeNode rootNode = SerializationUtils.fromJsonString(strJson, TreeNode.class);
        TreeView tree = this.getView().getControl(Key_TreeView);

        tree.addNode(rootNode);
        if (isMultiSelected()) {
            multiSelect(tree, rootNode);
        }
    }

    private void multiSelect(TreeView tree, TreeNode rootNode) {
        tree.setMulti(true);
        // The page cache wins over the opener's parameter, so only the first call copies the
        // preselected ids into the cache and later calls, such as after a search, use the dialog's
        // own state; a cached "" is not null and therefore checks nothing.
        String cacheNodeIds = this.getPageCache().get(CACHEKEY_SELECTE_DNODEIDS);
        if (cacheNodeIds == null) {
            cacheNodeIds =
                (String) this.getView().getFormShowParameter().getCustomParam(CACHEKEY_SELECTE_DNODEIDS);
        }
        if (StringUtils.isNotBlank(cacheNodeIds)) {
            this.getPageCache().put(CACHEKEY_SELECTE_DNODEIDS, cacheNodeIds);
            String[] arr = StringUtils.split(cacheNodeIds, ",");
            List<TreeNode> selectedNodes = new ArrayList<TreeNode>();
            for (String nodeId : arr) {
                // Ids that are not found in the tree are skipped, and checkNodes runs only when at
                // least one node was found.
                TreeNode node = rootNode.getTreeNode(nodeId, 5);
                if (node != null) {
                    selectedNodes.add(node);
                }
            }
            if (selectedNodes.size() > 0) {
                tree.checkNodes(selectedNodes);
            }
        }
    }

    private void addTreeRootNode() {

        // Placeholder root with empty parent id and id "0", the value the click handlers map to
        // "".
        TreeNode root = new TreeNode("", "0",
            ResManager.loadKDString("单据字段列表", "SelectFieldList_0", "bos-designer-plugin"));
        TreeView tree = this.getView().getControl(Key_TreeView);
        tree.addNode(root);
    }

    private boolean isMultiSelected() {
        // Multi-select is on only for "true" or "1", ignoring case; a blank or any other value
        // means single select.
        String isMulti = (String) this.getView().getFormShowParameter().getCustomParam(CustParamKey_IsMulti);
        if (StringUtils.isBlank(isMulti)) {
            return false;
        }
        if (isMulti.equalsIgnoreCase("true") || isMulti.equalsIgnoreCase("1")) {
            return true;
        }
        return false;
    }

    @Override
    public void search(SearchEnterEvent evt) {
        Search search = (Search) evt.getSource();
        if(StringUtils.equals(Key_SearchField, search.getKey())) {
            String searchText = evt.getText();
            doSearch(searchText);
        }
    }

    private void doSearch(String searchText){
        // The tree is always rebuilt from the original parameter JSON, so each search filters the
        // full tree rather than the previous result, and a blank search restores every node.
        String json = (String) this.getView().getFormShowParameter().getCustomParam(CustParamKey_TreeNodes);
        if(StringUtils.isNotBlank(json)) {
            TreeNode rootNode = SerializationUtils.fromJsonString(json, TreeNode.class);
            TreeView tree = this.getView().getControl(Key_TreeView);


            if(StringUtils.isNotBlank(searchText) && CollectionUtils.isNotEmpty(rootNode.getChildren())){
                rootNode.setChildren(getContains(rootNode.getChildren(), searchText));
            }
            tree.updateNode(rootNode);
            if (isMultiSelected()) {
                // Checks are reapplied from the page cache after updateNode, so checks made in
                // the dialog are restored.
                multiSelect(tree, rootNode);
            }
        }
    }

    /**
     * 过滤树节点
     *
     * @param childrens 待过滤的节点列表
     * @param searchText 搜索文本
     * @return 过滤后的节点列表
     */
    private List<TreeNode> getContains(List<TreeNode> childrens, String searchText){
        // Filters bottom-up, in place: children are filtered first, and a node left with no
        // children is kept only if its text contains the search text; for example with search
        // "Na", a node "Name" whose only child "Code" is removed becomes a leaf and is kept by its
        // own text.
        Iterator<TreeNode> iterator = childrens.iterator();
        while (iterator.hasNext()) {
            TreeNode treeNode = iterator.next();
            if(CollectionUtils.isNotEmpty(treeNode.getChildren())) {
                treeNode.setChildren(getContains(treeNode.getChildren(), searchText));
            }

            if(CollectionUtils.isEmpty(treeNode.getChildren()) ) {
                if(!treeNode.getText().contains(searchText)){
                    iterator.remove();
                }
            }
        }
        return childrens;
    }
}

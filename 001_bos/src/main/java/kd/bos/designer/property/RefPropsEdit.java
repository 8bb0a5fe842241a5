/*
 * Lets the user pick properties of a base-data entity as reference properties, using a field tree
 * and the ftargetprops entry grid that lists the picked leaves. afterCreateNewData resolves the
 * entity id from the "context" custom parameter, builds the tree, checks the nodes named in
 * "value" and fills the grid. The serialized tree and the checked id list are kept in the page
 * cache; treeNodeCheck and delete read that list and rewrite it so tree and grid stay in step.
 * returnData packs the grid rows into RefProp maps, hands them to the parent view and closes.
 */
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.dao.FormTemplateFactory;
import kd.bos.designer.dao.IFormTemplate;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.businessfield.ParentBasedataField;
import kd.bos.metadata.filter.CustomBaseDataFilterColumnAp;
import kd.bos.metadata.treebuilder.EntityFieldTreeBuildOption;
import kd.bos.metadata.treebuilder.FormTreeBuilder;

/**
 * 属性编辑页面
 */
public class RefPropsEdit extends AbstractFormPlugin implements RowClickEventListener, TreeNodeCheckListener {

	/**
	 * 字典/基础资料目标属性
	 */
	private final static String F_TARGET_PROPS = "ftargetprops";

	/**
	 * 字段树
	 */
	private final static String FIELD_TREE = "FieldTree";

	/**
	 * 页面缓存中已选中的节点
	 */
	private final static String CHECK_NODES = "checkNodes";

	/**
	 * Entry field that holds a tree node id; treeNodeCheck matches it against checked ids, and
	 * delete and returnData read it back.
	 */
	private final static String FTNAME = "ftname";

	/**
	 * Hooks the two buttons, which click dispatches by key, plus row events on the grid and check
	 * events on the tree.
	 */
	@Override
	public void initialize() {
		addClickListeners("btnok", "btnremove");
		EntryGrid grid = this.getControl(F_TARGET_PROPS);
		grid.addRowClickListener(this);
		TreeView fieldtree = this.getView().getControl("fieldtree");
		fieldtree.addTreeNodeCheckListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		List<Map<String, Object>> context = (List<Map<String, Object>>) this.getView().getFormShowParameter()
				.getCustomParam("context");
		if (context == null || context.isEmpty()) {
			return;
		}
		// 基础资料属性可能会传过来基础资料数组，此时context.get(0)是一个list
		List<Map<String, Object>> fldlist;
		// The first context element is either a field map or, for base-data property arrays, a
		// list of them; either way fldlist.get(0) is the map that gets deserialized.
		Object obj = context.get(0);
		if (obj instanceof List) {
			fldlist = (List<Map<String, Object>>) context.get(0);
		} else {
			fldlist = context;
		}
		// The template chosen by model type turns the first map back into a control or field
		// object, whose type picks how the entity id is found.
		String modelType = getModelType();
		IFormTemplate template = FormTemplateFactory.createTemplate(modelType);
		Object ctrl = template.deserializeFromMap(fldlist.get(0), null);
		String entityId = "";
		// The branches are tried in order and only the first match sets entityId; an unmatched
		// type leaves it empty.
		if (ctrl instanceof CustomBaseDataFilterColumnAp) {
			entityId = ((CustomBaseDataFilterColumnAp) ctrl).getBaseEntityId();
		} else if (ctrl instanceof MulBasedataField) {
			entityId = ((MulBasedataField) ctrl).getBaseEntityId();
		} else if (ctrl instanceof ParentBasedataField) {
			// 父级基础资料保存的是自身的 BaseEntity 属性的id
			List<Map<String, Object>> listCustData = (List<Map<String, Object>>) context.get(1);
			// For a parent base-data field the id comes from the second context element: the Id of
			// the first map whose _Type_ is BaseEntity.
			for (Map<String, Object> map : listCustData) {
				String type = (String) map.get("_Type_");
				if ("BaseEntity".equals(type)) {
					entityId = (String) map.get("Id");
					break;
				}
			}
		} else if (ctrl instanceof IBasedataField) {
			entityId = ((IBasedataField) ctrl).getBaseEntityId();
		}
		// Without an entity id no tree is built and the grid stays as created.
		if (StringUtils.isBlank(entityId)) {
			return;
		}
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
		EntityFieldTreeBuildOption option = new EntityFieldTreeBuildOption();
		// Master properties are included, while BasedataPropField fields are left out of the tree.
		option.setIncludeAllMasterProps(true);
		option.addInvalidClassTypes(BasedataPropField.class);
		TreeNode root = FormTreeBuilder.buildEntityFieldsTree(entityMetadata, option);
		// Each top-level child gets the root id as its parent id, so the view attaches them under
		// the root node.
		List<TreeNode> childrenId = new ArrayList<>(root.getChildren().size());
		for (TreeNode node : root.getChildren()) {
			childrenId.add(node);
		}
		for (TreeNode node : childrenId) {
			node.setParentid(root.getId());
		}
		TreeView tree = this.getView().getControl(FIELD_TREE);
		tree.addNode(root);
		// The "value" parameter holds the previous selection; a null or blank value becomes an
		// empty list, so the loops below add nothing.
		Object value = this.getView().getFormShowParameter().getCustomParams().get("value");
		if (value == null || StringUtils.isBlank(value)) {
			value = new ArrayList<Map<String, Object>>();
		}

		List<Map<String, Object>> refProps = (List<Map<String, Object>>) value;
		List<String> checkNodeIds = new ArrayList<>();
		List<TreeNode> checkNodes = new ArrayList<>();
		for (Map<String, Object> refprop : refProps) {
			String nodeId = (String) refprop.get("Name");
			if (nodeId != null) {
				checkNodeIds.add(nodeId);
				checkNodes.add(root.getTreeNode(nodeId, 16));
			}
		}
		tree.checkNodes(checkNodes);
		// Later events cannot rebuild the tree, so both the tree and the initially checked ids are
		// stored as JSON in the page cache.
		this.getPageCache().put(FIELD_TREE, SerializationUtils.toJsonString(root));
		this.getPageCache().put(CHECK_NODES, SerializationUtils.toJsonString(checkNodeIds));
		IDataModel model = this.getModel();
		// The grid is cleared and refilled with a row only for each name found in the tree; for
		// value [{Name:a},{Name:zz}] where zz is not in the tree, one row for a is created.
		model.deleteEntryData(F_TARGET_PROPS);
		for (Map<String, Object> refProp : refProps) {
			String name = (String) refProp.get("Name");
			TreeNode node = root.getTreeNode(name, 16);
			if (node != null) {
				int rowindex = model.createNewEntryRow(F_TARGET_PROPS);
				model.setValue(FTNAME, node.getId(), rowindex);
				model.setValue("ftdisplayname", node.getText(), rowindex);
			}
		}
	}

	@Override
	public void entryRowClick(RowClickEvent evt) {

	}

	/**
	 * A double-click on the target grid removes the selected rows, the same as btnremove.
	 */
	@Override
	public void entryRowDoubleClick(RowClickEvent evt) {
		Control source = (Control) evt.getSource();
		if (F_TARGET_PROPS.equals(source.getKey())) {
			delete();
		}
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		if ("btnremove".equals(key)) {
			delete();
		} else if ("btnok".equals(key)) {
			returnData();
		}
	}

	@Override
	public void treeNodeCheck(TreeNodeCheckEvent evt) {
		// 重新获得树形结构
		TreeNode root = SerializationUtils.fromJsonString(this.getPageCache().get(FIELD_TREE),
				TreeNode.class);
		TreeView tree = this.getView().getControl(FIELD_TREE);
		// 树上所有选中的情况
		List<String> currChecks = tree.getTreeState().getCheckedNodeIds();
		// 所有被选中的节点
		List<String> checkNodes = (List<String>) SerializationUtils
				.fromJsonString(this.getPageCache().get(CHECK_NODES), List.class);

		IDataModel model = this.getModel();
		// The cached list is the checked state before this event and currChecks is the state after
		// it; their difference tells which nodes changed.
		if (evt.getChecked()) {
			// 选中
			// 缓存中无选中项选中新节点或本次新选中的节点与检查过的节点有交集
			if (checkNodes.isEmpty() || currChecks.removeAll(checkNodes)) {
				for (String id : currChecks) {
					TreeNode node = root.getTreeNode(id, 16);
					// 勾选结构树节点
					if (node != null && node.getChildren() == null) {
						int row = model.createNewEntryRow(F_TARGET_PROPS);
						model.setValue(FTNAME, node.getId(), row);
						model.setValue("ftdisplayname", node.getText(), row);
					}
				}
			}
		} else {
			// 取消选中
			if (currChecks.isEmpty() || checkNodes.removeAll(currChecks)) {
				for (int i = 0; i < checkNodes.size(); i++) {
					TreeNode node = root.getTreeNode(checkNodes.get(i), 16);
					// 去除结构树中的父节点
					if (node != null && node.getChildren() != null) {
						checkNodes.remove(i);
					}
				}
				List<Integer> list = new ArrayList<>();
				int j = 0;
				// Rows are scanned from the last one down, so the collected indices are in
				// descending order.
				for (int i = model.getEntryRowCount(F_TARGET_PROPS) - 1; i >= 0; i--) {
					if (checkNodes.contains(model.getValue(FTNAME, i))) {
						list.add(i);
					}
				}
				int[] rows = list.stream().mapToInt(Integer::valueOf).toArray();
				model.deleteEntryRows(F_TARGET_PROPS, rows);
			}
		}
		// Whichever branch ran, the cache is reset to the tree's current checked ids, which become
		// the baseline for the next event.
		this.getPageCache().put(CHECK_NODES, SerializationUtils.toJsonString(tree.getTreeState().getCheckedNodeIds()));
	}

	/**
	 * 将修改后的值返回给调用页面
	 * 
	 */
	protected void returnData() {
		// Each grid row becomes a map with _Type_ RefProp and its Name. The list is returned
		// twice, as JSON under RefProps and as a list under value, alongside the itemId, metaType
		// and propertyName the caller passed in.
		Map<String, Object> para = new HashMap<String, Object>();
		List<Map<String, Object>> fieldList = new ArrayList<Map<String, Object>>();
		for (DynamicObject field : getModel().getEntryEntity(F_TARGET_PROPS)) {
			Map<String, Object> fMap = new HashMap<String, Object>();
			fMap.put("_Type_", "RefProp");
			fMap.put("Name", field.get(FTNAME));
			fieldList.add(fMap);
		}
		para.put("RefProps", SerializationUtils.toJsonString(fieldList));
		List<Map<String, Object>> paras = new ArrayList<Map<String, Object>>();
		para.put("itemId", this.getView().getFormShowParameter().getCustomParams().get("itemId"));
		para.put("metaType", this.getView().getFormShowParameter().getCustomParams().get("metaType"));
		para.put("propertyName", this.getView().getFormShowParameter().getCustomParams().get("propertyName"));
		para.put("value", fieldList);
		paras.add(para);
		this.getView().returnDataToParent(paras);
		this.getView().close();
	}

	/**
	 * Removes the selected grid rows, unchecks their nodes in the tree and refreshes the cached
	 * checked ids; with no selection it only shows a tip.
	 */
	private void delete() {
		AbstractGrid grid = this.getView().getControl(F_TARGET_PROPS);
		int[] rows = grid.getEntryState().getSelectedRows();
		if (rows == null || rows.length == 0) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择移除的行", "RefPropsEdit_0", "bos-designer-plugin", new Object[0]));
			return;
		}
		IDataModel model = this.getModel();
		List<String> nodeIds = new ArrayList<>();
		for (int row : rows) {
			if (row >= 0) {
				// The ids are read before the rows are deleted, while the indices still point at
				// them; negative indices are skipped.
				nodeIds.add((String) model.getValue(FTNAME, row));
			}
		}
		model.deleteEntryRows(F_TARGET_PROPS, rows);
		TreeView tree = this.getView().getControl(FIELD_TREE);
		tree.uncheckNodes(nodeIds);
		this.getPageCache().put(CHECK_NODES, SerializationUtils.toJsonString(tree.getTreeState().getCheckedNodeIds()));
	}

	/**
	 * A blank or missing modelType parameter falls back to DynamicFormModel.
	 */
	private String getModelType() {
		String modelType = (String) this.getView().getFormShowParameter().getCustomParams().get("modelType");
		if (StringUtils.isBlank(modelType)) {
			modelType = "DynamicFormModel";
		}
		return modelType;
	}
}

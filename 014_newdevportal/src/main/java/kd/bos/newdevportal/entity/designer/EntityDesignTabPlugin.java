/*
 * Drives an entity designer page that shows a tree of the entity's items, a property tab that
 * opens an editor for the clicked node, and rule, permission, operation and table tabs opened as
 * child forms inside the page. The tree is built by serializing each item from getEntityMetadata
 * and is held in localRootNode. It is rebuilt after every add and delete, so node lookups such as
 * getFocusNode use the most recent build. Adding a field or entry creates the item, caches its
 * serialized map through cacheItemData, rebuilds and refocuses the tree, then opens the item's
 * editor. Child forms report back through closedCallBack, which writes the returned data into the
 * item cache according to the action id, and the save button writes getEntityMetadata through
 * MetadataWriter.
 */
package kd.bos.newdevportal.entity.designer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.domainmodel.Category;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.ElementType;
import kd.bos.metadata.domainmodel.define.DomainModelTypeFactory;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.LinkEntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.TreeEntryEntity;
import kd.bos.metadata.entity.commonfield.Field;

public final class EntityDesignTabPlugin extends AbstractEntityDesignTabPlugin implements TabSelectListener, TreeNodeClickListener {

	/**
	 * Hooks node clicks on treeviewap, tab selection and tab item clicks on tabap, and item clicks
	 * on toolbarap to this plugin, so that treeNodeClick, tabSelected and itemClick receive them.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		TreeView treeView = this.getControl("treeviewap");
		treeView.addTreeNodeClickListener(this);
		Tab tab = this.getControl("tabap");
		tab.addTabSelectListener(this);
		tab.addItemClickListener(this);
		this.addItemClickListeners("toolbarap");
	}

	/**
	 * Repeats the tree and tab listener hookup for a new page, then selects proptab and copies the
	 * old metadata's name into the entityname field.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// 注册树节点的点击事件
		TreeView treeView = this.getControl("treeviewap");
		treeView.addTreeNodeClickListener(this);

		Tab tab = this.getControl("tabap");
		tab.addTabSelectListener(this);
		tab.addItemClickListener(this);
		tab.selectTab("proptab");
		this.getModel().setValue("entityname", this.getOldMetaData().getName().toString());
	}

	/**
	 * Holds the most recent tree built by buildEntityTree or stored by cacheRootNode; it stays
	 * null until the first getRootNode call builds it on demand.
	 */
	private TreeNode localRootNode = null;

	private TreeNode getRootNode() {
		if (localRootNode != null) {
			return localRootNode;
		}

		localRootNode = buildEntityTree(getEntityMetadata());
		return localRootNode;
	}

	/**
	 * Keeps the tree both as JSON in the page cache under Entity_rootNode and in localRootNode;
	 * clearTabCache removes only the cached JSON copy.
	 */
	private void cacheRootNode(TreeNode node) {
		this.getPageCache().put("Entity_rootNode", SerializationUtils.toJsonString(node));
		localRootNode = node;
	}

	// 在属性面板中重新打开指定节点的属性编辑页面
	private void refreshNode(String id) {
		// Any editor opened earlier is passed to closeTabChildView before the new one is shown
		// inside container splitpanelap1.
		closeTabChildView();
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("bos_devp_entitypropedit");
		OpenStyle openStyle = new OpenStyle();
		openStyle.setShowType(ShowType.InContainer);
		openStyle.setTargetKey("splitpanelap1");
		showParameter.setOpenStyle(openStyle);
		// Closing the editor returns through closedCallBack with action propeditcloseback, where
		// the returned map is stored back into the item cache under its Id.
		CloseCallBack cb = new CloseCallBack(this, "propeditcloseback");
		showParameter.setCloseCallBack(cb);
		Map<String, Object> params = new HashMap<>();
		// The editor receives the node's cached item map as JSON and its _Type_ entry as
		// elementId, so the item must already be cached before this method is called.
		params.put("data", SerializationUtils.toJsonString(getCachedItemData(id)));
		params.put("elementId", this.getCachedItemData(id).get("_Type_"));
		params.put("modelType", getModelType());
		params.put("nodeId", id);
		params.put("entityMetadata", SerializationUtils.toJsonString(getEntityMetaJson()));

		// A random page id lets each editor open as a separate page; it is passed to
		// setTabChildPageId after showForm, as openPage also does.
		String subPageId = UUID.randomUUID().toString();
		showParameter.setPageId(subPageId);
		showParameter.setCustomParams(params);
		this.getView().showForm(showParameter);
		this.setTabChildPageId(subPageId);
	}

	/**
	 * Save, form generation and the more menu start out disabled after binding.
	 */
	@Override
	public void afterBindData(EventObject e) {
		// 禁用保存、生成表单及更多按钮
		this.getView().setEnable(false, "save", "createform", "more");
	}

	private TreeNode buildEntityTree(EntityMetadata meta) {
		// Clears the stored tree first; the new tree is stored only after all of its children are
		// built.
		localRootNode = null;
		TreeNode rootNode = new TreeNode();
		MainEntity root = meta.getRootEntity();
		rootNode.setId(root.getId());
		rootNode.setIsOpened(true);
		rootNode.setText(root.getName().toString());
		Map<String, Object> map = new HashMap<>();
		// The root counts as an entry container, so getCurrentEntryEntityId returns its id when
		// the root has focus; _type_ holds the simple class name that tab_newsubentry checks.
		map.put("isEntryEntity", true);
		map.put("_type_", root.getClass().getSimpleName());

		rootNode.setData(map);
		// 设置根节点

		MetadataSerializer ser = new MetadataSerializer(meta.getModelType());
		// The binder is set to zh_CN with inherit flags written, the same setup afterAddEntityItem
		// uses, so tree node data and cached item data are serialized alike.
		DomainModelBinder binder = (DomainModelBinder) ser.getBinder();
		binder.setLCId("zh_CN");
		binder.setWriteInheritFlag(true);
		// 生成子节点
		buildChildNode(root.getItems(), rootNode, ser);
		localRootNode = rootNode;
		return rootNode;
	}

	/**
	 * Adds one node per item under parent, depth first, and stores the item's serialized map under
	 * data. Entry entities are marked isEntryEntity true and recursed into, so their fields become
	 * grandchildren; for example, root, then entry, then field gives three levels, and the field's
	 * parentid is the entry id.
	 */
	private void buildChildNode(List<EntityItem<?>> entityItems, TreeNode parent, MetadataSerializer metaSer) {
		for (EntityItem<?> item : entityItems) {
			Map<String, Object> map = new HashMap<>();
			map.put("isEntryEntity", false);
			map.put("data", metaSer.serializeToMap(item));
			TreeNode node = new TreeNode();
			node.setId(item.getId());
			node.setText(item.getName().toString());
			node.setData(map);
			node.setParentid(parent.getId());
			parent.addChild(node);

			if (item.isInherit()) {// 继承项显示为灰色
				node.setColor("#949494");
			}
			map.put("_type_", item.getClass().getSimpleName());

			if (item instanceof EntryEntity) {
				map.put("isEntryEntity", true);
				buildChildNode(((EntryEntity) item).getItems(), node, metaSer);
			}

		}

	}

	/**
	 * Any clicked node, the root included, opens its property editor through refreshNode.
	 */
	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		Object nodeId = evt.getNodeId();
		String itemId = nodeId.toString();
		refreshNode(itemId);
	}

	/**
	 * 保存之前的自定义处理
	 */
	protected void beforeSave() {
		closeTabChildView();
	}

	/**
	 * 保存之前的自定义校验，在此处扩展相关校验
	 */
	protected boolean doSaveCheck() {
		return true;
	}

	/**
	 * Dispatches on the item key: proptab toolbar operations, save, and export from the table tab.
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		switch (evt.getItemKey()) {
		case "proptab":
			doPropTabOperation(evt.getOperationKey());
			break;
		case "save":
			// beforeSave closes the open property editor before getEntityMetadata is read and
			// written; because doSaveCheck returns true here, each save click writes the metadata.
			beforeSave();
			if (doSaveCheck()) {
				MetadataWriter write = new MetadataWriter(getModelType());
				write.save(new AbstractMetadata[] { getEntityMetadata() });
				this.getView().showSuccessNotification("保存成功");
			}
			break;
		case "tabletap":
			// Exports the single current entity, by id and key, to Excel; an IOException only
			// shows an error notice.
			if ("export".equals(evt.getOperationKey())) {
				List<String> entityIds = new ArrayList<>();
				entityIds.add(this.getEntityMetaId());
				try {
					DataExportUtil.exportExcel(getView(), entityIds, getEntityMetadata().getKey());
				} catch (IOException e) {
					getView().showErrorNotification("导出失败");
				}
			}

			break;
		default:
			break;

		}

	}

	/**
	 * Handles the property tab toolbar; an opKey that is not listed falls through and does
	 * nothing.
	 */
	private void doPropTabOperation(String opKey) {
		switch (opKey) {
		case "tab_newfield":
			// Opens the field picker modally with an empty parentItemType; the choice comes back
			// through closedCallBack with action addnewfield.
			FormShowParameter fieldSelector = new FormShowParameter();
			fieldSelector.setFormId("bos_devp_fieldselector");
			fieldSelector.getOpenStyle().setShowType(ShowType.Modal);
			Map<String, Object> params = new HashMap<>(16);
			CloseCallBack closeCallBack = new CloseCallBack(this, "addnewfield");
			fieldSelector.setCloseCallBack(closeCallBack);
			params.put("modelType", getModelType());
			params.put("parentItemType", "");
			fieldSelector.setCustomParams(params);
			getView().showForm(fieldSelector);
			break;
		case "tab_newentry":
			// A new entry is placed under the root node id, whichever node has focus.
			ElementType type = DomainModelTypeFactory.getDomainModelType(getModelType(), true)
					.getElementType("EntryEntity");
			EntityItem<?> newItem = createEntityItem(type, getRootNode().getId());
			afterAddEntityItem(newItem);
			break;
		case "tab_newsubentry":
			ElementType entitType = DomainModelTypeFactory.getDomainModelType(getModelType(), true)
					.getElementType("SubEntryEntity");
			// Only a focused node whose _type_ is exactly EntryEntity may take a sub entry; a
			// SubEntryEntity node carries the name SubEntryEntity and gets the tip instead.
			if (!"EntryEntity".equals(((Map) getFocusNode().getData()).get("_type_"))) {
				getView().showTipNotification("请选中单据体节点");
				return;
			}
			EntityItem<?> subEntity = createEntityItem(entitType, getFocusNode().getId());
			afterAddEntityItem(subEntity);
			break;
		case "tab_del":
			StringBuilder errMsg = new StringBuilder();
			if (doDeleteCheck(errMsg)) {
				// Rebuilding first makes getFocusNode resolve against the fresh tree, because
				// buildEntityTree replaces localRootNode; the focused id and all of its descendant
				// ids are collected so that their cached item data is dropped as well.
				TreeNode root = buildEntityTree(getEntityMetadata());
				String id = getFocusNode().getId();
				List<String> ids = getFocusNode().getChildPath(id);
				ids.add(id);
				root.deleteChildNode(getFocusNode().getId());
				TreeView treeView = this.getControl("treeviewap");
				// The node is removed from both the built tree and the client tree view, and then
				// the pruned tree is cached.
				treeView.deleteNode(id);
				this.cacheRootNode(root);
				this.removeCacheItemData(ids);
			}else{
				getView().showTipNotification(errMsg.toString());
			}

			break;
		}

	}

	/**
	 * Refuses the root and inherited items and writes the reason into msg. A missing Inherit entry
	 * reads as the string null and parses as false, so such an item may be deleted.
	 */
	protected boolean doDeleteCheck(StringBuilder msg) {
		TreeNode root = buildEntityTree(getEntityMetadata());
		String id = getFocusNode().getId();

		if (id.equals(root.getId())) {
			msg.append("不允许删除主节点");
			return false;
		}
		Map<String, Object> data = this.getCachedItemData(id);
		if (Boolean.valueOf(String.valueOf(data.get("Inherit")))) {
			msg.append("继承实体项不允许删除");
			return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private EntityItem<?> createEntityItem(ElementType element, String parentId) {
		// Creates the item from the element's data entity type and gives it a fresh identity: the
		// id is a short uuid followed by a number from 0 to 99, and the key is the lowercased
		// class name plus another short uuid, so a SubEntryEntity gets a key starting with
		// subentryentity.
		EntityItem<?> newItem = (EntityItem<?>) element.getDataEntityType().createInstance();
		newItem.setId(Uuid8.generateShortUuid() + new Random().nextInt(100));
		newItem.setKey(newItem.getClass().getSimpleName().toLowerCase() + Uuid8.generateShortUuid());
		newItem.setName(element.getName());
		newItem.setInherit(false);
		// Fields start with empty table and field names and record parentId; entry entities get
		// one default row, and a sub entry records parentId as its parent entry.
		if (newItem instanceof Field) {
			Field<?> fieldItem = (Field<?>) newItem;
			fieldItem.setTableName("");
			fieldItem.setParentId(parentId);
			fieldItem.setFieldName("");

		} else if (newItem instanceof EntryEntity) {
			EntryEntity entryEntity = (EntryEntity) newItem;
			entryEntity.setDefaultRows(1);
			if (newItem instanceof SubEntryEntity) {
				((SubEntryEntity) newItem).setParentEntryId(parentId);
			} else if (newItem instanceof TreeEntryEntity || newItem instanceof LinkEntryEntity) {
			}
		}
		return newItem;
	}

	/**
	 * Works like createEntityItem but casts the result to Field; an element type that is not a
	 * field fails the cast with ClassCastException.
	 */
	private Field<?> createNewField(ElementType element, String parentId) {
		return (Field<?>) createEntityItem(element, parentId);
	}

	/**
	 * Resolves the tree view's focused id against getRootNode, so the result depends on which tree
	 * was built last.
	 */
	private TreeNode getFocusNode() {
		TreeView treeView = this.getControl("treeviewap");
		return getRootNode().getTreeNode(treeView.getTreeState().getFocusNode().get("id").toString(), 10);
	}

	/**
	 * Handles addnewentity returns. A null return or blank data does nothing; otherwise data is
	 * JSON whose categoryId and elementTypeId pick the element type, and the new item is placed
	 * under the current entry container.
	 */
	private void doNewEntryCallBack(ClosedCallBackEvent closedCallBackEvent) {
		Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();

		if (returnData == null) {
			return;
		}

		String fielTypeStr = (String) returnData.get("data");
		String parentId = getCurrentEntryEntityId();
		if (StringUtils.isNotBlank(fielTypeStr)) {
			Map<String, String> typeInfo = SerializationUtils.fromJsonString(fielTypeStr, Map.class);
			String categoryId = typeInfo.get("categoryId");
			String elementTypeId = typeInfo.get("elementTypeId");

			ElementType element = getElementType(categoryId, elementTypeId);
			if (element == null) {
				getView().showErrorNotification("找不到对应字段");
				return;
			}
			EntityItem<?> newItem = createEntityItem(element, parentId);
			afterAddEntityItem(newItem);
		}
	}

	/**
	 * Follows the same flow for addnewfield, except that the parent is looked up only after the
	 * element type is found and the item goes through createNewField.
	 */
	private void doNewFieldCallBack(ClosedCallBackEvent closedCallBackEvent) {
		Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();

		if (returnData == null) {
			return;
		}

		String fielTypeStr = (String) returnData.get("data");
		if (StringUtils.isNotBlank(fielTypeStr)) {
			Map<String, String> typeInfo = SerializationUtils.fromJsonString(fielTypeStr, Map.class);
			String categoryId = typeInfo.get("categoryId");
			String elementTypeId = typeInfo.get("elementTypeId");

			ElementType element = getElementType(categoryId, elementTypeId);
			if (element == null) {
				getView().showErrorNotification("找不到对应字段");
				return;
			}
			String parentId = getCurrentEntryEntityId();
			Field<?> newItem = createNewField(element, parentId);
			afterAddEntityItem(newItem);
		}

	}

	/**
	 * Picks the container a new item belongs to: the focused node if it is an entry or the root,
	 * otherwise the focused node's parent. For example, with a field under entry E focused, the
	 * result is E's id.
	 */
	private String getCurrentEntryEntityId() {
		TreeNode curNode = getFocusNode();
		Map<String, Object> data = (Map<String, Object>) curNode.getData();
		String parentId = null;
		if (Boolean.valueOf(data.get("isEntryEntity").toString()))
			parentId = curNode.getId();
		else
			parentId = getRootNode().getTreeNode(curNode.getParentid(), 10).getId();
		return parentId;
	}

	@SuppressWarnings("unchecked")
	private void afterAddEntityItem(EntityItem<?> item) {
		MetadataSerializer ser = new MetadataSerializer(this.getModelType());
		DomainModelBinder binder = (DomainModelBinder) ser.getBinder();
		binder.setLCId("zh_CN");
		binder.setWriteInheritFlag(true);

		cacheItemData(item.getId(), ser.serializeToMap(item));

		TreeView treeView = this.getControl("treeviewap");
		TreeNode treeNode = buildEntityTree(getEntityMetadata());
		this.refreshNode(item.getId());
		treeView.updateNode(treeNode);
		TreeNode current = treeNode.getTreeNode(item.getId(), 10);
		treeView.focusNode(current);
		expand(treeView, treeNode, current);

	}

	/**
	 * Expands current, then its parent looked up in root, and keeps moving upward; the recursion
	 * ends when the lookup gives a blank result, as for the root, whose parent id buildEntityTree
	 * never sets.
	 */
	private void expand(TreeView treeview, TreeNode root, TreeNode current) {
		if (!StringUtils.isBlank(current)) {
			treeview.expand(current.getId());
			expand(treeview, root, root.getTreeNode(current.getParentid(), 10));
		}

	}

	/**
	 * Routes child form returns by action id. A property editor return is a map whose Id names the
	 * cached item it replaces; a return that is not a map is ignored.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		if ("addnewfield".equals(closedCallBackEvent.getActionId()))
			doNewFieldCallBack(closedCallBackEvent);
		else if ("addnewentity".equals(closedCallBackEvent.getActionId()))
			doNewEntryCallBack(closedCallBackEvent);
		else if ("propeditcloseback".equals(closedCallBackEvent.getActionId())) {
			Object data = closedCallBackEvent.getReturnData();
			if (data instanceof Map) {
				String id = ((Map) data).get("Id").toString();
				cacheItemData(id, (Map<String, Object>) data);
			}
		} else if ("bos_devpn_businessrule".equals(closedCallBackEvent.getActionId()) && closedCallBackEvent.getReturnData() instanceof Map) {
			// The rule tab returns the rules as a property of the item by "itemId" and "propertyName";
			// they are set on the cached item so the save writes them and the tab reopens with them.
			Map<String, Object> data = (Map<String, Object>) closedCallBackEvent.getReturnData();
			Map<String, Object> item = getCachedItemData(data.get("itemId").toString());
			item.put(data.get("propertyName").toString(), data.get("value"));
			cacheItemData(data.get("itemId").toString(), item);
		}
	}

	/**
	 * Searches the model type's categories for categoryId, then that category for elementTypeId;
	 * only the first matching category is searched, and null means no match at either step.
	 */
	private ElementType getElementType(String categoryId, String elementTypeId) {
		for (Category category : DomainModelTypeFactory.getDomainModelType(getModelType(), true).getCategories()) {
			if (StringUtils.equals(category.getId(), categoryId)) {
				for (ElementType element : category.getElementTypes()) {
					if (StringUtils.equals(element.getId(), elementTypeId)) {
						return element;
					}
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * Opens the content for the chosen tab; an unknown tab key does nothing.
	 */
	@Override
	public void tabSelected(TabSelectEvent event) {
		String tabKey = event.getTabKey();
		String formId = null;
		FormShowParameter show = new FormShowParameter();

		switch (tabKey) {
		case "tabletap":
			formId = "bos_devp_entitytableref";
			closeTabChildView();

			// Collects table info for every entity in the metadata into one list and passes it as
			// JSON to the table form shown in mtb_flex; the cached tree JSON is removed
			// afterwards.
			EntityMetadata meta = getEntityMetadata();
			List<Map<String, Object>> alltables = new ArrayList<>();
			for (Entity<?, ?> it : meta.getEntitys()) {
				List<EntityTableDictUtil.EntityTableData> tableList = EntityTableDictUtil.getTableInfo(meta, it, false);
				for (EntityTableDictUtil.EntityTableData info : tableList) {
					alltables.add(info.convertToMap());
				}
			}
			show.getOpenStyle().setShowType(ShowType.InContainer);
			show.getOpenStyle().setTargetKey("mtb_flex");
			show.setFormId(formId);
			show.setCustomParam("tableInfos", SerializationUtils.toJsonString(alltables));
			this.getView().showForm(show);
			clearTabCache();
			return;
		case "proptab":
			// The property tab adds the current tree to the view, focuses the root and opens its
			// editor.
			TreeView treeView = this.getControl("treeviewap");
			TreeNode treeNode = this.getRootNode();
			treeView.addNode(treeNode);
			treeView.focusNode(treeNode);
			refreshNode(treeNode.getId());
			return;
		case "ruletab":
			// The rule, permission and operation tabs open through openPage, with the tab key as
			// the container.
			formId = "bos_devpn_businessrule";
			break;
		case "permtab":
			formId = "bos_devpn_permission";
			break;
		case "operationtap":
			formId = "bos_devpn_operationmes";
			break;
		default:
			return;
		}
		openPage(formId, tabKey);
	}

	/**
	 * Shows formId inside the container named by tabKey, passing the model type and the entity
	 * JSON. The page id is formId plus the current milliseconds, and the close action id is formId
	 * itself, which is how bos_devpn_businessrule returns reach the rule branch of closedCallBack.
	 */
	private void openPage(String formId, String tabKey) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setCustomParam("modelType", getModelType());
		parameter.setCustomParam("entityMetaJson", SerializationUtils.toJsonString(getEntityMetaJson()));
		parameter.getOpenStyle().setShowType(ShowType.InContainer);
		parameter.getOpenStyle().setTargetKey(tabKey);
		parameter.setFormId(formId);
		parameter.setPageId(formId + System.currentTimeMillis());
		CloseCallBack cb = new CloseCallBack(this, formId);
		parameter.setCloseCallBack(cb);
		this.getView().showForm(parameter);
		this.setTabChildPageId(parameter.getPageId());
	}

	private void clearTabCache() {
		this.getPageCache().remove("Entity_rootNode");
	}

}

/*
 * Edits one operation definition of a designed form and hands the edited definition back to the
 * parent form as a map. afterCreateNewData copies the incoming operation into model fields, builds
 * the bill field tree and seeds the page cache. The cache holds the working operation map under
 * "op", the serialized tree, the checked node ids and the page id of the embedded
 * parameter-settings form, and later callbacks read these entries back. Modal child forms return
 * validation rules, the permission item, service rules, plugins and the operation type through
 * closedCallBack. On OK, getOperation merges the cached map, the model fields, the type-specific
 * parameter read from the settings form and the checked refresh fields into the result.
 */
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.OperationType;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.operation.AbstractOpParameterPlugin;
import kd.bos.metadata.entity.operation.AuditParameter;
import kd.bos.metadata.entity.operation.CopyEntryParameter;
import kd.bos.metadata.entity.operation.CopyParameter;
import kd.bos.metadata.entity.operation.DelParameter;
import kd.bos.metadata.entity.operation.EntryOpParameter;
import kd.bos.metadata.entity.operation.ExportParameter;
import kd.bos.metadata.entity.operation.FlowchartParameter;
import kd.bos.metadata.entity.operation.ImportParameter;
import kd.bos.metadata.entity.operation.ImportPreInsFile;
import kd.bos.metadata.entity.operation.JsParameter;
import kd.bos.metadata.entity.operation.NewEntryParameter;
import kd.bos.metadata.entity.operation.NoneParameter;
import kd.bos.metadata.entity.operation.OpenFormParameter;
import kd.bos.metadata.entity.operation.OperationParameter;
import kd.bos.metadata.entity.operation.PrintParameter;
import kd.bos.metadata.entity.operation.PushAndSaveParameter;
import kd.bos.metadata.entity.operation.SaveParameter;
import kd.bos.metadata.entity.operation.StatusConvertParameter;
import kd.bos.metadata.entity.operation.UnAuditParameter;
import kd.bos.metadata.entity.operation.ValidParameter;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.rule.FieldId;

import org.apache.log4j.Logger;

/**
 * Also listens for field-tree check changes so the refresh-field entry grid follows the checked
 * leaf nodes.
 */
public class OperationEditPlugin extends AbstractFormPlugin implements TreeNodeCheckListener {

	/**
	 * Control key "FType"; click compares keys case-insensitively, so it also matches the model
	 * field key FTYPE ("ftype").
	 */
	private static final String F_TYPE = "FType";
	private static final String F_SERVICE_PLUGIN = "FServicePlugin";
	private static final String F_PERMISSIONDES = "fpermissiondes";
	private static final String F_SERVICE_DESC = "fservicedesc";
	private static final String FIELD_TREE = "FieldTree";
	private static final String TAB_REFRESH_FIELDS = "tabrefreshfields";
	private static final String F_VALID_RULEDES = "fvalidruledes";
	private static final String F_SERVICE = "fservice";
	/**
	 * Lower-case key used when showing or hiding the service plugin control; F_SERVICE_PLUGIN is
	 * the key used for button clicks and model values.
	 */
	private static final String F_SERVICE_PLUGIN_1 = "fserviceplugin";
	private static final String F_SUCCESS_MSG = "fsuccessmsg";
	private static final String FORM_ID = "formId";
	private static final String FTYPE ="ftype";
	private static final String FCODE ="fcode";
	private static final String FNAME = "fname";
	private static final String VALIDATIONS = "Validations";
	private static final String F_VALID_RULE = "FValidRule";
	private static final String OP_BIZ_RULES = "OpBizRules";
	private static final String PERMISSION_ITEM = "PermissionItem";
	private static final String F_PERMISSION = "fpermission";
	private static final String PARAMETER = "Parameter";
	private static final String META_CONTEXT = "MetaContext";
	private static final String REFRESH_FIELDS = "RefreshFields";
	private static final String FIELD_NAME = "fieldname";
	/**
	 * Page-cache key for the JSON list of checked tree node ids; treeNodeCheck compares the tree's
	 * current checks against it.
	 */
	private static final String CHECK_NODES= "checkNodes";
	private static final String VALUE = "value";
	private static final String ITEM_ID = "ItemId";
	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
	/**
	 * Page-cache key for the page id of the embedded settings form; it is present only while that
	 * form is open.
	 */
	private static final String TAB_PARA_SETTINGS_PAGE_ID = "TabParaSettings_PageId";
	private static final String OPERATE_PARAM = "OperateParam";
	private static final String META_TYPE = "metaType";
	private static final String REFRESH_FIELDS_1 = "refreshfields";
	private static final String OPERATION_TYPE = "OperationType";
	private static Logger log = Logger.getLogger(OperationEditPlugin.class);
	/**
	 * A push rule id that lets getOperation accept a push-and-save parameter even when its target
	 * bill or rule id is empty.
	 */
	private static final String ALL_RULE = "@all";
	/**
	 * Lets DcJsonSerializer write a list of FieldId; the collection attribute gives the item type,
	 * and getOperation keeps only the "Items" entry of the serialized map.
	 */
	public static class FieldIdListSerializer {

		private List<FieldId> items = new ArrayList<FieldId>();

		@CollectionPropertyAttribute(collectionItemPropertyType = FieldId.class)
		public List<FieldId> getItems() {
			return items;
		}

		public void setItems(List<FieldId> items) {
			this.items = items;
		}
	}

	@Override
	public void registerListener(EventObject e) {
		addClickListeners("btnok", "btnremove");

		TextEdit textEdit = (TextEdit) getView().getControl(F_TYPE);
		textEdit.addButtonClickListener(this);

		// The key "FValidRuledes" differs in case from F_VALID_RULEDES, which still matches
		// because click uses equalsIgnoreCase.
		textEdit = (TextEdit) getView().getControl("FValidRuledes");
		textEdit.addButtonClickListener(this);

		textEdit = (TextEdit) getView().getControl(F_SERVICE_PLUGIN);
		textEdit.addButtonClickListener(this);
		
		textEdit = (TextEdit) getView().getControl(F_PERMISSIONDES);
		textEdit.addButtonClickListener(this);

		textEdit = (TextEdit) getView().getControl(F_SERVICE_DESC);
		textEdit.addButtonClickListener(this);

		TreeView fieldtree = (TreeView) getControl(FIELD_TREE);
		fieldtree.addTreeNodeCheckListener(this);
	}

	/**
	 * Called at the end of setVisible, so for query-list forms these controls stay hidden even
	 * after setVisible showed them.
	 */
	private void setQueryListModel() {
		if (isQueryListModel()) {
			Tab tab = (Tab) getControl("tabap");
			tab.activeTab("tabothercontrol");

			// Hides the parameter tab, refresh fields, validations, service rules, plugins,
			// messages and log switch, none of which apply to a query-list form.
			getView().setVisible(false, "tabparasettings", TAB_REFRESH_FIELDS, F_VALID_RULEDES, "fvalidrule",
					F_SERVICE_DESC, F_SERVICE, F_SERVICE_PLUGIN_1, "fconfirmmsg", F_SUCCESS_MSG, "flogenable");
		}
	}

	/**
	 * Resolves the "formId" custom parameter (a form number) to a metadata id and loads the form
	 * metadata on every call; returns false when no form id was passed.
	 */
	private boolean isQueryListModel() {

		if (getView().getFormShowParameter().getCustomParam(FORM_ID) != null) {
			String formId = MetadataDao.getIdByNumber((String) getView().getFormShowParameter().getCustomParam(FORM_ID),
					MetaCategory.Form);
			FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(formId, MetaCategory.Form);
			return "QueryListModel".equals(formMetadata.getModelType());
		} else {
			return false;
		}
	}

	/**
	 * Runs once when the form opens and must come before the other handlers, because they read the
	 * "op", field-tree and checked-node entries it puts into the page cache.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		Map<String, Object> op = (Map<String, Object>) getView().getFormShowParameter().getCustomParam("op");
		if (op != null) {
			IDataModel model = getModel();
			model.setValue(FTYPE, op.get(OPERATION_TYPE));
			model.setValue(FCODE, op.get("Key"));
			model.setValue(FNAME, op.get("Name"));

			Object validations = op.get(VALIDATIONS);
			// A blank Validations value becomes an empty list, so FValidRule always receives a
			// JSON array.
			List<Map<String, Object>> fvalidRuleList= StringUtils.isBlank(validations)?new ArrayList<>():(List<Map<String, Object>>)validations;
			getModel().setValue(F_VALID_RULE,  SerializationUtils.toJsonString(fvalidRuleList));
			setFValidRuleDes(fvalidRuleList);
			// 业务规则
			Object opBizRules = op.get(OP_BIZ_RULES);
			if (opBizRules != null) {
			    // The business rules are kept as text in FService and parsed from their string
			    // form, so op's OpBizRules value must print as a JSON list.
			    List<Map<String, Object>> rules = SerializationUtils.fromJsonStringToList(opBizRules.toString(),
			            Map.class);

			    getModel().setValue(F_SERVICE,opBizRules.toString());
			    setFServiceDes(rules);
			}
			// A blank PermissionItem becomes an empty map, which setFPermissiondes shows as an
			// empty description because it has no ItemId.
			Map<String, Object> permission = StringUtils.isBlank(op.get(PERMISSION_ITEM)) ? new HashMap<String,Object>()
					: (Map<String, Object>) op.get(PERMISSION_ITEM);
			getModel().setValue(F_PERMISSION, SerializationUtils.toJsonString(permission!=null?permission:new HashMap<String,Object>()));
			setFPermissiondes(permission);
			Object plugins = op.get("Plugins");
			// Plugins are stored as JSON text; a missing value is stored as an empty list.
			getModel().setValue(F_SERVICE_PLUGIN, SerializationUtils.toJsonString(plugins!=null?plugins:new ArrayList<>()));
			getModel().setValue("FConfirmMsg", op.get("ConfirmMsg"));
			getModel().setValue("FSuccessMsg", op.get("SuccessMsg"));
			getModel().setValue("FLogEnable", op.get("LogEnable"));
			getModel().setValue("FOpMessageEnable", op.get("OpMessageEnable"));
			// 参数设置
			showParameterSettings(op.get(OPERATION_TYPE), op.get(PARAMETER));
		} else {
			// A new operation starts from a map holding only the type marker, so every later read
			// of "op" from the cache still finds a map.
			op = new HashMap<String, Object>();
			op.put("_Type_", "Operation");
		}

		List<List<Map<String, Object>>> context = (List<List<Map<String, Object>>>) getView().getFormShowParameter()
				.getCustomParams().get(META_CONTEXT);
		// Only the first list of MetaContext (the bill context) is used to build the field tree.
		List<Map<String, Object>> billContext = context.get(0);

		Map<String, Object> fieldTree = EntityMetadataUtil.getBillFieldTree(billContext);
		TreeNode root = TreeNode.Parse("", fieldTree, "Id", "Name", "Items");
		TreeView tree = (TreeView) getView().getControl(FIELD_TREE);
		tree.addNode(root);
		// The tree is cached as JSON because treeNodeCheck needs it on later requests to tell leaf
		// nodes from parents.
		getPageCache().put(FIELD_TREE, SerializationUtils.toJsonString(root));

		List<Map<String, Object>> fieldIds = new ArrayList<Map<String, Object>>();

		List<TreeNode> checkNodes = new ArrayList<TreeNode>();
		List<String> checkNodeIds = new ArrayList<String>();
		// Saved refresh fields are restored only when the value is a List; otherwise the grid and
		// the tree start empty.
		if (op.containsKey(REFRESH_FIELDS) && (op.get(REFRESH_FIELDS) instanceof List<?>)) {
			fieldIds = (List<Map<String, Object>>) op.get(REFRESH_FIELDS);

			IDataModel model = getModel();
			model.deleteEntryData("refreshFields");

			for (Map<String, Object> fieldId : fieldIds) {
				TreeNode node = root.getTreeNode((String) fieldId.get("Id"), 16);
				// Only leaf nodes become checked rows; ids that are not found in the tree, or that
				// have children, are dropped.
				if (node != null && node.getChildren() == null) {
					checkNodes.add(node);
					checkNodeIds.add(node.getId());

					int rowindex = model.createNewEntryRow("refreshFields");
					model.setValue(FIELD_NAME, node.getId(), rowindex);
					model.setValue("displayname", node.getText(), rowindex);
				}
			}

			// The tree is checked in one call after the loop, with exactly the nodes that got grid
			// rows.
			tree.checkNodes(checkNodes);
		}

		// This becomes the baseline for the first treeNodeCheck diff; it is an empty list when no
		// refresh fields were restored.
		getPageCache().put(CHECK_NODES, SerializationUtils.toJsonString(checkNodeIds));
		// 保存数据备后续使用
		getPageCache().put("op", SerializationUtils.toJsonString(op));
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		setVisible();
	}
	
	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		if ("btnok".equalsIgnoreCase(key)) {
			returnDataToParentAndClose();
		} else if (FTYPE.equalsIgnoreCase(key)) {
			selectOperateType();
		} else if (F_VALID_RULEDES.equalsIgnoreCase(key)) {
			selectValidRules();
		}else if (F_PERMISSIONDES.equalsIgnoreCase(key)) {
			selectPermission();
		} else if (F_SERVICE_PLUGIN.equalsIgnoreCase(key)) {
			selectServicePlugins();
		} else if ("btnremove".equalsIgnoreCase(key)) {
			removeRefreshFields();
		} else if (F_SERVICE_DESC.equalsIgnoreCase(key)) {
			selectService();
		}
	}
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// 校验规则描述变更
		if (StringUtils.equalsIgnoreCase(e.getProperty().getName(), F_VALID_RULEDES)) {
			if (StringUtils.isBlank(e.getChangeSet()[0].getNewValue())) {
				// The model is put in init state so clearing the hidden JSON field is not handled
				// as another user edit.
				getModel().beginInit();
				getModel().setValue(F_VALID_RULE, null);
				getModel().endInit();
				Map<String, Object> op = (Map<String, Object>) SerializationUtils.fromJsonString(getPageCache().get("op"), Map.class);
				// Removing the key from the cached op keeps the cached map in line with the field
				// that was just cleared.
				op.remove(VALIDATIONS);
				getPageCache().put("op", SerializationUtils.toJsonString(op));
			}
		} else if (StringUtils.equalsIgnoreCase(e.getProperty().getName(), F_PERMISSIONDES)) {
			if (StringUtils.isBlank(e.getChangeSet()[0].getNewValue())) {
				getModel().beginInit();
				getModel().setValue(F_PERMISSION, null);
				getModel().endInit();
				Map<String, Object> op = (Map<String, Object>) SerializationUtils.fromJsonString(getPageCache().get("op"), Map.class);
				op.remove(PERMISSION_ITEM);
				// PermissionItemId is removed too because the selectPermitems callback writes it
				// next to PermissionItem.
				op.remove("PermissionItemId");
				getPageCache().put("op", SerializationUtils.toJsonString(op));
			}
		}
	}
	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		// Null return data means the child form closed without a result, so nothing changes.
		if (evt.getReturnData() == null) {
			return;
		}

		String actionId = evt.getActionId();
		if ("selectOperateType".equalsIgnoreCase(actionId)) {
			Map<String, Object> op = (Map<String, Object>) evt.getReturnData();
			// The type selector returns its values under F-prefixed keys.
			getModel().setValue(FTYPE, (op.get("FType")));
			getModel().setValue(FCODE, (op.get("FCode")));
			getModel().setValue(FNAME, (op.get("FName")));
			// The settings form is reopened with a null parameter, so the new type starts with
			// blank settings; setVisible then re-evaluates which controls apply.
			showParameterSettings(op.get("FType"), null);
			setVisible();
		} else if ("selectServicePlugins".equalsIgnoreCase(actionId)) {
			Map<String, Object> ret = (Map<String, Object>) evt.getReturnData();
			List<Map<String, Object>> plugins = (List<Map<String, Object>>) ret.get(VALUE);
			// Plugins go only into the model field; getOperation reads them from there, so the
			// cached op is left as it is.
			getModel().setValue(F_SERVICE_PLUGIN, SerializationUtils.toJsonString(plugins));
		} else if ("setValidRules".equalsIgnoreCase(actionId)) {
			Map<String, Object> op = (Map<String, Object>) SerializationUtils.fromJsonString(getPageCache().get("op"), Map.class);
			// Validations are written both to FValidRule and to the cached op; getOperation later
			// overwrites the cached value with the parsed field.
			getModel().setValue(F_VALID_RULE, SerializationUtils.toJsonString(evt.getReturnData()));
			setFValidRuleDes(StringUtils.isBlank(evt.getReturnData()) ? new ArrayList<>()
					: (List<Map<String, Object>>) evt.getReturnData());
			op.put(VALIDATIONS, evt.getReturnData());
			getPageCache().put("op", SerializationUtils.toJsonString(op));
		} else if ("selectPermitems".equals(actionId)) {
			Map<String, Object> op = (Map<String, Object>) SerializationUtils.fromJsonString(getPageCache().get("op"), Map.class);
			if (!op.containsKey(PERMISSION_ITEM) || op.get(PERMISSION_ITEM) == null
					|| !(op.get(PERMISSION_ITEM) instanceof Map<?, ?>)) {
				op.put(PERMISSION_ITEM, new HashMap<String, Object>());
			}
			Map<String, Object> permitems = (Map<String, Object>) evt.getReturnData();
			// The selector returns its choice under "value" as a map whose ItemId is also copied
			// to PermissionItemId in the cached op.
			Map<String, Object> listPermitems = (Map<String, Object>) permitems.get(VALUE);
			setFPermissiondes(listPermitems);
			getModel().setValue(F_PERMISSION, SerializationUtils.toJsonString(listPermitems));
			op.put(PERMISSION_ITEM, listPermitems);
			Object itemId = listPermitems.get(ITEM_ID);
			op.put("PermissionItemId", itemId);
			getPageCache().put("op", SerializationUtils.toJsonString(op));
		} else if ("operationService".equals(actionId)) {
		    Map<String, Object> op = (Map<String, Object>) SerializationUtils.fromJsonString(getPageCache().get("op"), Map.class);
		    op.put(OP_BIZ_RULES, evt.getReturnData());
		    getPageCache().put("op", SerializationUtils.toJsonString(op));
		    setFServiceDes((List<Map<String, Object>>) evt.getReturnData());
		    getModel().setValue(F_SERVICE, SerializationUtils.toJsonString(evt.getReturnData()));
		}
	}
	/**
	 * Joins each rule's Description with ", "; a null description counts as empty. Example:
	 * descriptions "A" and "B" give "A, B"; "" and "B" give "B", because a separator is added only
	 * once the text so far is not blank. A list that StringUtils.isBlank treats as blank leaves
	 * the field unchanged.
	 */
	public void setFValidRuleDes(List<Map<String, Object>> fvalidRuleList) {
		if(!StringUtils.isBlank(fvalidRuleList)) {

		    String fvalidruledes = "";
			for(Map<String, Object> map:fvalidRuleList) {
				String des =map.get("Description") == null ? "" : (String) map.get("Description");
				fvalidruledes += StringUtils.isBlank(fvalidruledes) ? des : ", " + des;
			}
			
			// Written in init state, then pushed to the client with updateView because the change
			// is not sent as a normal edit.
			this.getModel().beginInit();
			getModel().setValue(F_VALID_RULEDES, fvalidruledes);
			this.getModel().endInit();
			getView().updateView(F_VALID_RULEDES);
		}
	}
	/**
	 * Same joining as setFValidRuleDes, using each element's Name through toString. Example: names
	 * "Check" and "Post" give "Check, Post". Unlike that method, it writes outside init state and
	 * does not call updateView.
	 */
	public void setFServiceDes(List<Map<String, Object>> fserviceList) {
		if(!StringUtils.isBlank(fserviceList)) {
		    
		    String val = "";
			for(Map<String, Object> element:fserviceList) {
				String des =element.get("Name") == null ? "" : element.get("Name").toString();
				val += StringUtils.isBlank(val) ? des : ", " + des;
			}
			getModel().setValue(F_SERVICE_DESC, val);
		}
	}
	/**
	 * Shows the name of the permission item whose id is under ItemId, or an empty string when
	 * there is no map or no ItemId.
	 */
	public void setFPermissiondes(Map<String, Object> permission) {
		this.getModel().beginInit();
		if (permission != null && permission.containsKey(ITEM_ID)) {
			List<String> permissionIds = new ArrayList<String>();
			permissionIds.add((String) permission.get(ITEM_ID));
			Map<String, String> permissionMap = getPermItemsByIds(permissionIds);
			// When the id matches no permission item, the returned map has no "name" and the
			// description is set to null.
			getModel().setValue(F_PERMISSIONDES, permissionMap.get("name"));
		} else {
			getModel().setValue(F_PERMISSIONDES, "");
		}
		this.getModel().endInit();
		getView().updateView(F_PERMISSIONDES);
	}
	/**
	 * Loads the perm_permitem records for the ids through BusinessDataReader.loadFromCache and
	 * keeps the name under a single "name" key. With several ids, each record overwrites the
	 * previous name, so only one survives; no ids or no matches give an empty map.
	 */
	private Map<String, String> getPermItemsByIds(List<String> ids) {
		Map<String, String> permItems = new HashMap<>(16);
		if (ids != null && ids.size() > 0) {
			Map<Object, DynamicObject> loadFromCache = BusinessDataReader.loadFromCache(ids.toArray(),
					EntityMetadataCache.getDataEntityType("perm_permitem"));
			for (Map.Entry<Object, DynamicObject> entry : loadFromCache.entrySet()) {
				DynamicObject dynamicObject = entry.getValue();
				permItems.put("name", dynamicObject.get("name").toString());
			}
			return permItems;
		}
		return permItems;
	}
	/**
	 * Builds the operation to return: it starts from the cached op and overwrites its entries with
	 * the current model values. It returns null, leaving the form open, when a push-and-save
	 * parameter lacks a target or rule; a failed settings-plugin check throws KDBizException from
	 * createOperationParameter.
	 */
	private Map<String, Object> getOperation() {
		Map<String, Object> op = (Map<String, Object>) SerializationUtils.fromJsonString(getPageCache().get("op"), Map.class);

		String opType = (String) getModel().getValue(FTYPE);
		IDataModel model = getModel();

		op.put(OPERATION_TYPE, opType);
		// An existing Id is kept, so returnDataToParentAndClose can tell the edited operation from
		// others with the same key; a new operation gets a fresh Uuid16.
		if (!op.containsKey("Id")) {
			op.put("Id", Uuid16.create().toString());
		}

		op.put("Key", model.getValue(FCODE));
		op.put("Name", model.getValue(FNAME));
		Object plugins = model.getValue(F_SERVICE_PLUGIN);
		// Blank plugin text becomes an empty list; otherwise the JSON text is parsed back into a
		// list of maps.
		op.put("Plugins", StringUtils.isBlank(plugins)?new ArrayList<>():SerializationUtils.fromJsonStringToList(plugins.toString(), Map.class));
		
		Object confirmMsg = model.getValue("FConfirmMsg");
		op.put("ConfirmMsg", confirmMsg == null ? "" : confirmMsg.toString());
		
		Object successMsg = model.getValue("FSuccessMsg");
		op.put("SuccessMsg", successMsg == null ? "" : successMsg.toString());
		
		Object logEnable = model.getValue("FLogEnable");
		// Null switches become FALSE so the result always holds a Boolean.
		op.put("LogEnable", logEnable == null ? Boolean.FALSE : (Boolean)logEnable);
		
		Object opMsg = model.getValue("FOpMessageEnable");
		op.put("OpMessageEnable", opMsg == null ? Boolean.FALSE : (Boolean)opMsg);

		OperationParameter parameter = createOperationParameter(opType);

		if (parameter instanceof PushAndSaveParameter) {
			String targetBill = ((PushAndSaveParameter) parameter).getTargetBill();
			String ruleId = ((PushAndSaveParameter) parameter).getRuleId();
			// The brace-less outer if governs the inner one: the error is shown only when the
			// target bill or the rule id is empty and the rule id is not "@all". Example: an empty
			// target with rule "@all" passes; an empty target with rule "r1" fails.
			if (StringUtils.isEmpty(targetBill) || StringUtils.isEmpty(ruleId))
                if(!ALL_RULE.equals(ruleId)){
                    getView().showErrorNotification(
                            ResManager.loadKDString("请选择下推目标单和转换规则！", "OperationEditPlugin_0", BOS_DESIGNER_PLUGIN, new Object[0]));
                    return null;
                }
		}

		List<IDataEntityType> dts = new ArrayList<IDataEntityType>(10);
		// The parameter is stored as a serialized map, not as the object.
		op.put(PARAMETER, new DcJsonSerializer(new ListDcxmlBinder(false, dts)).serializeToMap(parameter, null));

		// 校验规则
		Object validtions = model.getValue(F_VALID_RULE);
		// The cached Validations are replaced by the parsed FValidRule field; a blank field gives
		// an empty list.
		op.put(VALIDATIONS, StringUtils.isBlank(validtions)?new ArrayList<>():SerializationUtils.fromJsonStringToList(validtions.toString(), Map.class));

		// 功能权限
		Object permission = model.getValue(F_PERMISSION);
		// A blank permission field gives an empty map, matching what afterCreateNewData stores.
		op.put(PERMISSION_ITEM, StringUtils.isBlank(permission)?new HashMap<>(): SerializationUtils.fromJsonString(permission.toString(), Map.class));

		// 刷新字段
		TreeView treeView = (TreeView) getView().getControl(FIELD_TREE);
		// Refresh fields are taken from the tree's checked ids, not from the grid rows.
		List<String> selNodeIds = treeView.getTreeState().getCheckedNodeIds();
		List<FieldId> selFields = new ArrayList<FieldId>(10);

		for (String id : selNodeIds) {

			selFields.add(new FieldId(id));
		}

		FieldIdListSerializer refreshFieldsJson = new FieldIdListSerializer();
		refreshFieldsJson.setItems(selFields);

		Object items = new DcJsonSerializer(new ListDcxmlBinder(false, dts)).serializeToMap(refreshFieldsJson, null)
				.get("Items");
		// A missing "Items" entry becomes an empty list.
		op.put(REFRESH_FIELDS, items == null ? new ArrayList<>() : items);

		return op;
	}

	/**
	 * Reads the type-specific settings from the embedded settings form's model into an
	 * OperationParameter. With no settings page cached (as for query-list forms, where
	 * showParameterSettings returns early), it returns a NoneParameter.
	 */
	private OperationParameter createOperationParameter(String opType) {
		String pageId = getPageCache().get(TAB_PARA_SETTINGS_PAGE_ID);

		if (StringUtils.isBlank(pageId)) {
			return new NoneParameter();
		}

		IFormView settingsFormView = getView().getView(pageId);
		IDataModel settingsModel = settingsFormView.getService(IDataModel.class);

		OperationParameter parameter = null;

		switch (opType) {
		// Submit, unsubmit and draft share SaveParameter; their status field, status value and
		// follow-up operation are read as strings, with null kept as null.
		case "submit":
		case "unsubmit":
		case "draft":
			SaveParameter saveParameter = new SaveParameter();
			Object statusField = settingsModel.getValue("OperateStatusField");
			saveParameter.setStatusFieldId(statusField == null ? null : statusField.toString());
			Object status=settingsModel.getValue("OperateStatus");
			saveParameter.setValue(status == null ? null : status.toString());
			Object afterOperation=settingsModel.getValue("AfterOperation");
            saveParameter.setAfterOperation(afterOperation == null ? null : afterOperation.toString());
			parameter = saveParameter;
			break;
		case "audit":
			AuditParameter auditParameter = new AuditParameter();
			// These setters receive the raw model values without string conversion.
			auditParameter.setStatusFieldId(settingsModel.getValue("AuditStatusField"));
			auditParameter.setValue(settingsModel.getValue("AuditStatus"));
			auditParameter.setCommentFieldId(settingsModel.getValue("AuditCommentField"));
			parameter = auditParameter;
			break;
		case "unaudit":
			UnAuditParameter unAuditParameter = new UnAuditParameter();
			unAuditParameter.setStatusFieldId(settingsModel.getValue("UnAuditStatusField"));
			unAuditParameter.setValue(settingsModel.getValue("UnAuditStatus"));
			// The field key is used exactly as the settings form defines it.
			unAuditParameter.setCommentFieldId(settingsModel.getValue("UnAuditCommentFiel"));
			parameter = unAuditParameter;
			break;
		case "copy":
			CopyParameter copyParameter = new CopyParameter();
			copyParameter.setIsCopyRelateEntity(settingsModel.getValue("IsCopyRelateEntity"));
			parameter = copyParameter;
			break;
		case "delete":
			DelParameter delParameter = new DelParameter();
			delParameter.setOperationKey(settingsModel.getValue("AfterDelCtrlField"));
			delParameter.setListDelScope(settingsModel.getValue("ListDelScope"));
			// 参数页含有该字段时才读取
			if (settingsFormView.getModel().getProperty("draftvalidreference") != null) {
				delParameter.setDraftValidReference(
						(Boolean) settingsFormView.getModel().getValue("draftvalidreference"));
			}
			parameter = delParameter;
			break;
		// Enable and disable also use SaveParameter but read their own status field keys from the
		// settings form.
		case "enable":
		case "disable":
			SaveParameter enableParameter = new SaveParameter();
			Object enableStatusField = settingsModel.getValue("statuscouvertfield");
			enableParameter.setStatusFieldId(enableStatusField == null ? null : enableStatusField.toString());
            Object sta = settingsModel.getValue("statuscovertname");
            enableParameter.setValue(sta == null ? null : sta.toString());
			parameter = enableParameter;
			break;
		case "statusconvert":
			StatusConvertParameter statusParameter = new StatusConvertParameter();
			statusParameter.setStatusFieldId((String) settingsModel.getValue("StatusFieldId"));
			statusParameter.setValue((String) settingsModel.getValue("Status"));
			statusParameter.setFullBillOperate((Boolean) settingsModel.getValue("IsFullBillOperate"));
			parameter = statusParameter;
			break;
		case "newentry":
			NewEntryParameter newEntryParameter = new NewEntryParameter();
			newEntryParameter.setEntryId(settingsModel.getValue(OPERATE_PARAM));
			parameter = newEntryParameter;
			break;
		case "switchentryview":
			EntryOpParameter entryParameter = new EntryOpParameter();
			// Same as the entry cases below, through the literal key instead of OPERATE_PARAM.
			entryParameter.setEntryId(settingsModel.getValue("OperateParam"));
			parameter = entryParameter;
			break;
		// All of these entry-level operations keep only the target entry id.
		case "deleteentry":
		case "insertentry":
		case "firstentry":
		case "nextentry":
		case "previousentry":
		case "lastentry":
		case "importentry":
		case "exportentry":
		case "moveentrydown":
		case "moveentryup":
		case "batchfillentry":
		case "configuregrid":
			EntryOpParameter entryOpParameter = new EntryOpParameter();
			entryOpParameter.setEntryId(settingsModel.getValue(OPERATE_PARAM));
			parameter = entryOpParameter;
			break;
		case "batchcopyentry":
		case "copyentryrow":
			CopyEntryParameter copyEntryParameter = new CopyEntryParameter();
			copyEntryParameter.setEntryId(settingsModel.getValue(OPERATE_PARAM));
			copyEntryParameter.setIsCopyRelateEntity(settingsModel.getValue("IsCopyRelateEntity"));
			parameter = copyEntryParameter;
			break;
		// Unlike submit, the status field here is cast to String, and no status value is set.
		case "save":
			SaveParameter saveParameter2 = new SaveParameter();
			Object afterOperation2=settingsModel.getValue("AfterOperation");
            saveParameter2.setAfterOperation(afterOperation2 == null ? null : afterOperation2.toString());
			saveParameter2.setStatusFieldId((String) settingsModel.getValue("OperateStatusField"));
			parameter = saveParameter2;
			break;
		case "runscript":
			JsParameter jsParameter = new JsParameter();
			// The script text comes from the code editor control on the settings page, not from a
			// model field.
			CodeEdit codeEdit = (CodeEdit) settingsFormView.getControl("codeeditap");
			jsParameter.setJsCode(codeEdit.getText());
			parameter = jsParameter;
			break;
		case "viewflowchart":
			FlowchartParameter flowchartParam = new FlowchartParameter();
			flowchartParam.setEntityName((String) settingsModel.getValue("entitykey"));
			flowchartParam.setBillIdField((String) settingsModel.getValue("idfield"));
			parameter = flowchartParam;
			break;
		case "openform":
			OpenFormParameter openFormParam = new OpenFormParameter();
			// The form value is a base-data object whose id is stored; any other value gives an
			// empty form id.
			if (settingsModel.getValue("form") instanceof DynamicObject) {
				openFormParam.setForm(((DynamicObject) settingsModel.getValue("form")).getString("id"));
			} else {
				openFormParam.setForm("");
			}
			openFormParam.setModelType((String) settingsModel.getValue("modeltype"));
			openFormParam.setShowType((String) settingsModel.getValue("showtype"));
			openFormParam.setTargetKey((String) settingsModel.getValue("targetkey"));
			parameter = openFormParam;
			break;
		case "importdata":
			ImportParameter importParameter=new ImportParameter();
			String pluginsJSON=(String) settingsModel.getValue("plugins");
			importParameter.setPlugins(pluginsJSON);
			DynamicObjectCollection rows= settingsModel.getEntryEntity("entryentity");
			List<ImportPreInsFile> files=new ArrayList<ImportPreInsFile>();
			// Only rows with a non-blank preinstall file are kept, each with its enabled flag.
			for(DynamicObject obj:rows) {
				String preinsfile=obj.getString("preinsfile");
				if(StringUtils.isNotBlank(preinsfile)) {
					files.add(new ImportPreInsFile(preinsfile, obj.getBoolean("enabled")));
				}
			}
			importParameter.setPreInsFiles(files);
			parameter= importParameter;
			break;
		case "exportlist":
			ExportParameter exportParameter = new ExportParameter();
			exportParameter.setByList(settingsModel.getValue("byList"));
			parameter = exportParameter;
			break;
		case "valid":
		case "invalid":
			ValidParameter validParameter = new ValidParameter();
			validParameter.setStatusFieldId(settingsModel.getValue("statusconvertfield"));
			validParameter.setValue(settingsModel.getValue("statusconvertname"));
			validParameter.setKeepLink((Boolean) settingsModel.getValue("keeplink"));
			parameter = validParameter;
			break;
		case "print":
			PrintParameter printParameter = new PrintParameter();
			printParameter.setShowSelectPrintForm(settingsModel.getValue("showSelectPrintForm"));
			parameter = printParameter;
			break;
		case "printexportexcel":
			// Export to Excel uses PrintParameter with its paging and margin options instead of
			// the print-form selection.
			PrintParameter printexportexcelParameter = new PrintParameter();
			printexportexcelParameter.setTurnoffpaging(settingsModel.getValue("turnoffpaging"));
			printexportexcelParameter.setRemovemargin(settingsModel.getValue("removemargin"));
			parameter = printexportexcelParameter;
			break;
		// Push, push-and-save and any type not listed above take their parameter from the settings
		// form's own parameter plugin, if it has one.
		case "push":
		case "pushandsave":
		default:
			AbstractOpParameterPlugin<?> plugin = getOpParameterPlug(settingsFormView);

			if (plugin == null) {
				parameter = new NoneParameter();
			} else {
				StringBuilder sBuilder = new StringBuilder();
				if (!plugin.check(sBuilder)) {
					// A failed check throws KDBizException with the plugin's message; it
					// propagates out of getOperation and click, so nothing is returned and the
					// form stays open.
					throw new KDBizException(sBuilder.toString());
				} else {
					parameter = (OperationParameter) plugin.get();
				}
			}

			break;
		}

		return parameter;
	}

	/**
	 * Opens the service-rule list modally with the current FService JSON, the full meta context
	 * and the meta type; its result comes back through the "operationService" callback.
	 */
	private void selectService() {
		Map<String, Object> para = new HashMap<String, Object>();
		List<List<Map<String, Object>>> context = (List<List<Map<String, Object>>>) getView().getFormShowParameter()
				.getCustomParams().get(META_CONTEXT);
		para.put(FORM_ID, "ide_opbizrulelist");
		FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCloseCallBack(new CloseCallBack(this, "operationService"));
		// Passes on this form's own parent form id, so the rule list opens in the same parent
		// context.
		showParameter.setParentFormId(getView().getFormShowParameter().getParentFormId());
		showParameter.setCustomParam(OP_BIZ_RULES, getModel().getValue(F_SERVICE));
		showParameter.setCustomParam(META_CONTEXT, context);
		showParameter.setCustomParam(META_TYPE,
				getView().getFormShowParameter().getCustomParams().get(META_TYPE));
		getView().showForm(showParameter);
	}

	/**
	 * Removes the selected grid rows and unchecks the matching tree nodes, then stores the
	 * remaining checks as the new treeNodeCheck baseline.
	 */
	private void removeRefreshFields() {
		AbstractGrid grid = (AbstractGrid) getView().getControl(REFRESH_FIELDS_1);
		int[] rows = grid.getEntryState().getSelectedRows();
		if (rows == null || rows.length == 0) {
			getView().showTipNotification(
					ResManager.loadKDString("请选择移除的行", "OperationEditPlugin_1", BOS_DESIGNER_PLUGIN, new Object[0]));
		} else {
			IDataModel model = getModel();

			List<String> nodeIds = new ArrayList<String>();
			// Field names are collected before deleting, because deleting shifts the remaining
			// rows.
			for (int row : rows) {
				// Negative indices give no node id but stay in the array passed to
				// deleteEntryRows.
				if (row >= 0) {
					nodeIds.add((String) model.getValue(FIELD_NAME, row));
				}
			}

			model.deleteEntryRows(REFRESH_FIELDS_1, rows);

			TreeView tree = (TreeView) getView().getControl(FIELD_TREE);
			tree.uncheckNodes(nodeIds);

			getPageCache().put(CHECK_NODES, SerializationUtils.toJsonString(tree.getTreeState().getCheckedNodeIds()));
		}
	}

	/**
	 * Rejects the edit when another operation in "Ops" has the same Key but a different Id.
	 * Example: an existing op with Key "save" and Id "a"; editing Id "b" with Key "save" shows the
	 * tip and stays open, while editing "a" itself passes.
	 */
	private void returnDataToParentAndClose() {
		List<Map<String, Object>> ops = (List<Map<String, Object>>) getView().getFormShowParameter().getCustomParam("Ops");
		Map<String, Object> data = getOperation();
		// getOperation already showed the reason.
		if (data == null) {
			return;
		}

		if (ops != null) {
			for (Map<String, Object> op : ops) {
				if (op.get("Key").equals(data.get("Key")) && !op.get("Id").equals(data.get("Id"))) {
					getView().showTipNotification(
							ResManager.loadKDString("操作编码已存在，请修改", "OperationEditPlugin_2", BOS_DESIGNER_PLUGIN, new Object[0]));
					return;
				}
			}
		}

		getView().returnDataToParent(data);
		getView().close();
		// The embedded settings page is closed as well, so its cached page id is removed.
		closeParameterSettings();
	}

	private void selectOperateType() {

		List<List<Map<String, Object>>> context = (List<List<Map<String, Object>>>) getView().getFormShowParameter()
				.getCustomParams().get(META_CONTEXT);

		log.info("--------弹出选择操作类型窗口");
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("ide_operationtypeselect");
		// The type selector receives only the first context list, not the whole MetaContext.
		parameter.setCustomParam(META_CONTEXT, context.get(0));
		parameter.setCloseCallBack(new CloseCallBack(this, "selectOperateType"));
		getView().showForm(parameter);
	}

	private void selectServicePlugins() {
		log.info("--------弹出插件编辑器窗口");
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("ide_plugins");
		Object plugins = getModel().getValue(F_SERVICE_PLUGIN);
		// The plugin editor receives the current plugins as a parsed list, or an empty list when
		// the field is blank.
		parameter.setCustomParam(VALUE, plugins != null && !StringUtils.isBlank(plugins.toString())
				? SerializationUtils.fromJsonStringToList(plugins.toString(), Map.class)
						: new ArrayList<>());
		parameter.setCustomParam(FORM_ID, getView().getFormShowParameter().getCustomParam(FORM_ID));
		// Marks the editor as opened for operation plugins.
		parameter.setCustomParam("scriptfiltertype", "operate");
		parameter.setCloseCallBack(new CloseCallBack(this, "selectServicePlugins"));
		getView().showForm(parameter);
	}
	
	private void selectValidRules() {
		
		log.info("--------弹出校验规则设置窗口");
		List<List<Map<String, Object>>> context = (List<List<Map<String, Object>>>) getView().getFormShowParameter().getCustomParams().get(META_CONTEXT);
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("ide_validrules");
		// Rules are passed as the raw JSON text of FValidRule.
		parameter.setCustomParam("Rules", getModel().getValue(F_VALID_RULE));
		parameter.setCustomParam(META_CONTEXT, context);
		parameter.setCustomParam(META_TYPE, getView().getFormShowParameter().getCustomParams().get(META_TYPE));
		parameter.setCloseCallBack(new CloseCallBack(this, "setValidRules"));
		getView().showForm(parameter);
	}

	private void selectPermission() {

		List<List<Map<String, Object>>> context = (List<List<Map<String, Object>>>) this.getView().getFormShowParameter()
				.getCustomParams().get(META_CONTEXT);
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("ide_permitemsselect");
		parameter.setCustomParam("selectedPermitems", getModel().getValue(F_PERMISSION));
		// The choices come from "PermissionItems" on the first entry of the first context list;
		// the current selection is passed as the JSON text of fpermission.
		parameter.setCustomParam(VALUE, context.get(0).get(0).get("PermissionItems"));
		parameter.setCustomParam(META_TYPE, getView().getFormShowParameter().getCustomParams().get(META_TYPE));
		parameter.setCloseCallBack(new CloseCallBack(this, "selectPermitems"));
		getView().showForm(parameter);
	}

	/**
	 * Opens the type's settings form inside the "TabParaSettings" container after closing any
	 * previous one, so only one settings page exists at a time. Types without a setting form id,
	 * or unknown to OperationTypeCache, get "ide_nonepara". The page id is cached for
	 * createOperationParameter and closeParameterSettings.
	 */
	private void showParameterSettings(Object opType, Object parameter) {

		if (isQueryListModel()) {
			return;
		}

		closeParameterSettings();

		String formid = "ide_nonepara";

		OperationType operationType = OperationTypeCache.LoadSingle(opType.toString());

		if (operationType != null && StringUtils.isNotBlank(operationType.getSettingFormId())) {
			formid = operationType.getSettingFormId();
		}

		if (formid != null) {
			List<Map<String, Object>> formContext = (List<Map<String, Object>>) getView().getFormShowParameter()
					.getCustomParams().get(META_CONTEXT);

			FormShowParameter paraSettings = new FormShowParameter();
			paraSettings.getOpenStyle().setShowType(ShowType.InContainer);
			paraSettings.getOpenStyle().setTargetKey("TabParaSettings");
			paraSettings.setFormId(formid);
			paraSettings.setCustomParam(META_CONTEXT, formContext);
			// The saved parameter (or null after a type change) lets the settings form fill its
			// fields.
			paraSettings.setCustomParam(PARAMETER, parameter);
			paraSettings.setCustomParam("OpType", opType);
			getView().showForm(paraSettings);

			getPageCache().put(TAB_PARA_SETTINGS_PAGE_ID, paraSettings.getPageId());
		}
	}

	/**
	 * Closing alone does not reach the client; sendFormAction sends it, and removing the cache
	 * entry stops createOperationParameter from reading a closed page.
	 */
	private void closeParameterSettings() {

		String pageId = getPageCache().get(TAB_PARA_SETTINGS_PAGE_ID);

		if (pageId != null) {
			IFormView view = getView().getView(pageId);
			view.close();
			getView().sendFormAction(view);
			getPageCache().remove(TAB_PARA_SETTINGS_PAGE_ID);
		}

	}
	
	/**
	 * Validation rules, service rules, plugins, refresh fields and the success message show only
	 * for entity operations; a blank type hides them.
	 */
	private void setVisible() {
		String opTypeId = (String) getModel().getValue(FTYPE);
		if(StringUtils.isBlank(opTypeId)||!OperationTypeCache.isEntityOperation(opTypeId)) {
			getView().setVisible(false, F_VALID_RULEDES);
			getView().setVisible(false, F_SERVICE);
			getView().setVisible(false, F_SERVICE_PLUGIN_1);
			getView().setVisible(false, F_SERVICE_DESC);
			getView().setVisible(false, TAB_REFRESH_FIELDS);
			getView().setVisible(false, F_SUCCESS_MSG);
			
		}else {
			getView().setVisible(true, F_VALID_RULEDES);
			getView().setVisible(true, F_SERVICE);
			getView().setVisible(true, F_SERVICE_PLUGIN_1);
			getView().setVisible(true, F_SERVICE_DESC);
			getView().setVisible(true, TAB_REFRESH_FIELDS);
			getView().setVisible(true, F_SUCCESS_MSG);
		}
		
		setQueryListModel();
	}
	
	/**
	 * Works out which nodes changed by comparing the tree's current checks with the cached ones,
	 * then adds or deletes grid rows for leaf nodes only. Example when checking: cached [a],
	 * current [a, b, c], and c has children, so only b gets a row.
	 */
	public void treeNodeCheck(TreeNodeCheckEvent evt) {

		TreeNode root = SerializationUtils.fromJsonString(getPageCache().get(FIELD_TREE), TreeNode.class);
		TreeView tree = (TreeView) getView().getControl(FIELD_TREE);
		List<String> currChecks = new ArrayList<String>(tree.getTreeState().getCheckedNodeIds());
		List<String> checkNodes = (List<String>) SerializationUtils.fromJsonString(getPageCache().get(CHECK_NODES), List.class);

		IDataModel model = getModel();
		if (evt.getChecked()) {
			// Nodes that were already checked are removed, so only new checks are left.
			currChecks.removeAll(checkNodes);

			for (String id : currChecks) {
				TreeNode node = root.getTreeNode(id, 16);
				if (node != null && node.getChildren() == null) {

					int row = model.createNewEntryRow(REFRESH_FIELDS_1);
					model.setValue(FIELD_NAME, node.getId(), row);
					model.setValue("displayname", node.getText(), row);
				}
			}
		} else {
			// What remains is the ids that were checked before but are not now.
			checkNodes.removeAll(currChecks);

			// 从后往前删除，避免删除后跳过下一个节点
			for (int i = checkNodes.size() - 1; i >= 0; i--) {
				// Parent nodes are dropped because only leaves have grid rows.
				TreeNode node = root.getTreeNode(checkNodes.get(i), 16);
				if (node != null && node.getChildren() != null) {
					checkNodes.remove(i);
				}
			}

			int[] rows = new int[checkNodes.size()];
			// Scans rows from last to first: with c = 3, it tests rows 2, 1, 0, collecting each
			// row whose field name is among the unchecked ids.
			for (int i = 0, j = 0, c = model.getEntryRowCount(REFRESH_FIELDS_1); i < c; i++) {
				int row = c - i - 1;
				if (checkNodes.contains(model.getValue(FIELD_NAME, row))) {
					rows[j++] = row;
				}

			}

			model.deleteEntryRows(REFRESH_FIELDS_1, rows);
		}

		// The tree's checks become the new baseline for the next check event.
		getPageCache().put(CHECK_NODES, SerializationUtils.toJsonString(tree.getTreeState().getCheckedNodeIds()));
	}
	
	/**
	 * Returns the first plugin on the settings view that extends AbstractOpParameterPlugin, or
	 * null when there is no view, no plugin proxy or no such plugin.
	 */
	private AbstractOpParameterPlugin<?> getOpParameterPlug(IFormView view) {
        if (view == null) {
            return null;
        }
        FormViewPluginProxy proxy = view.getService(FormViewPluginProxy.class);
        if (proxy != null) {
            for (IFormPlugin plugin : proxy.getPlugIns()) {
                if (plugin instanceof AbstractOpParameterPlugin<?>) {
                    return (AbstractOpParameterPlugin<?>) plugin;
                }
            }
        }
        return null;
    }
}

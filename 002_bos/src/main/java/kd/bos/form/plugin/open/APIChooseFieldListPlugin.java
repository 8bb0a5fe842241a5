package kd.bos.form.plugin.open;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.plugin.open.doc.OperationDoc;
import kd.bos.form.plugin.open.doc.OperationDocFactory;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The fields an API service's parameters are picked from (api_choosefieldpage), listed for the API service page
 * (APIServicePlugin): those of its business object ("entityId"), or, in the tree list of its app's business objects
 * ("appId"), those of the object whose node is clicked; each as the open API's documents describe it, keyed
 * "object/field/type". A double click or OK gives back the selected rows with their field and name, as "selectRow"
 * of a map when the page picks them for a bill position ("billPosition").
 */
public class APIChooseFieldListPlugin extends StandardTreeListPlugin {

	private static final String KEY_OK = "btnok";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(KEY_OK);
	}

	@Override
	public void initializeTree(EventObject e) {
		Object appId = getView().getFormShowParameter().getCustomParam("appId");
		TreeNode root = new TreeNode("", String.valueOf(appId),
				ResManager.loadKDString("业务对象", "APIChooseFieldListPlugin_0", "bos-form-business", new Object[0]));
		root.setIsOpened(true);
		QFilter[] filters = { new QFilter("bizappid", "=", appId) };
		for (DynamicObject object : QueryServiceHelper.query("bos_entityobject", "number, name", filters, "number")) {
			root.addChild(new TreeNode(root.getId(), object.getString("number"), object.getString("name")));
		}
		getTreeModel().setRoot(root);
	}

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		args.setListDataProvider(new ListDataProvider() {
			@Override
			public DynamicObjectCollection getData(int start, int limit) {
				DynamicObjectCollection rows = new DynamicObjectCollection(getEntityType(), null);
				for (Map<String, Object> field : getFields()) {
					DynamicObject row = new DynamicObject(getEntityType());
					row.set("id", field.get("id"));
					row.set("number", field.get("key"));
					row.set("name", field.get("name"));
					rows.add(row);
				}
				getQueryResult().setDataCount(rows.size());
				DynamicObjectCollection page = new DynamicObjectCollection(getEntityType(), null);
				page.addAll(rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size())));
				return page;
			}
		});
	}

	@Override
	public void listRowDoubleClick(ListRowClickEvent evt) {
		evt.setCancel(true);
		returnSelectedFields();
	}

	@Override
	public void click(EventObject evt) {
		returnSelectedFields();
	}

	/**
	 * The fields of the business object the page lists: the one it was opened for, else the node clicked in its tree.
	 */
	private List<Map<String, Object>> getFields() {
		String entityNumber = (String) getView().getFormShowParameter().getCustomParam("entityId");
		if (StringUtils.isBlank(entityNumber) && treeListView != null) {
			Object nodeId = getTreeModel().getCurrentNodeId();
			entityNumber = nodeId == null || nodeId.equals(getTreeModel().getRoot().getId()) ? null : nodeId.toString();
		}
		List<Map<String, Object>> fields = new ArrayList<>();
		if (StringUtils.isBlank(entityNumber)) {
			return fields;
		}
		OperationDoc doc = OperationDocFactory.createOperationDoc("save");
		doc.setEntityNumber(entityNumber);
		for (Object desc : (List<?>) doc.getDecJsonDesc().getPropDesc()) {
			Map<String, Object> field = new HashMap<>((Map<String, Object>) desc);
			field.put("id", entityNumber + "/" + field.get("key") + "/" + field.get("type"));
			fields.add(field);
		}
		return fields;
	}

	private void returnSelectedFields() {
		IListView view = (IListView) getView();
		ListSelectedRowCollection selected = view.getSelectedRows();
		if (selected.isEmpty() && view.getCurrentSelectedRowInfo() != null) {
			selected.add(view.getCurrentSelectedRowInfo());
		}
		ListSelectedRowCollection rows = new ListSelectedRowCollection();
		for (Map<String, Object> field : getFields()) {
			for (ListSelectedRow row : selected) {
				if (field.get("id").equals(row.getPrimaryKeyValue())) {
					row.setNumber((String) field.get("key"));
					row.setName((String) field.get("name"));
					rows.add(row);
				}
			}
		}
		if (rows.isEmpty()) {
			getView().showTipNotification(ResManager.loadKDString("请选择字段。", "APIChooseFieldListPlugin_1",
					"bos-form-business", new Object[0]));
			return;
		}
		if (getView().getFormShowParameter().getCustomParam("billPosition") != null) {
			HashMap<String, Object> data = new HashMap<>();
			data.put("selectRow", rows);
			getView().returnDataToParent(data);
		} else {
			getView().returnDataToParent(rows);
		}
		getView().close();
	}
}

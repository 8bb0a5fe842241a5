/*
 * Edits an entity's list of operations in the designer and returns that list to the parent form
 * when the dialog closes. The full operation maps are kept as JSON in the page cache under value,
 * while the entryentity grid mirrors only the type, code and name of each one. New and edit open
 * the bos_devpn_operationedit modal with the metadata context and the current operations, and
 * closedCallBack writes the result to both the grid and the cache; delete removes from both. On
 * close, the cached list and a comma-joined alias of the names go back to the parent and, for a
 * sub-form designer, to its designer control.
 */
package kd.bos.newdevportal.entity.designer.operation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 实体操作信息
 */
public class OperationInfoPlugin extends AbstractFormPlugin implements RowClickEventListener {
	private static final String ENTRY_KEY = "entryentity";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		super.initialize();
		this.addClickListeners(new String[] { "itemnew", "itemalter", "itemdelete" });
		this.addItemClickListeners(new String[] { "advcontoolbarap" });
		EntryGrid grid = (EntryGrid) this.getControl(ENTRY_KEY);
		grid.addRowClickListener(this);
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String key = evt.getItemKey();
		// Item keys are lowercased before matching, so an item keyed ItemNew still reaches
		// addOperation.
		switch (key.toLowerCase()) {
		case "itemnew":
			this.addOperation();
			break;
		case "itemalter":
			this.editOperation();
			break;
		case "itemdelete":
			this.deleteOperation();
			break;
		}
	}

	@Override
	public void afterCreateNewData(final EventObject e) {
		Object value = this.getView().getFormShowParameter().getCustomParams().get("entityMetaJson");
		// entityMetaJson is a JSON string whose Items array holds, in its first element, an
		// Operations array, and each operation becomes one grid row.
		JSONObject meta = JSON.parseObject(value.toString());
		List<Map<String, Object>> ops = (List<Map<String, Object>>) ((JSONObject) ((JSONArray) meta.get("Items"))
				.get(0)).get("Operations");
		if (ops.size() > 0) {
			IDataModel model = this.getModel();
			int[] rowKeys = model.batchCreateNewEntryRow(ENTRY_KEY, ops.size());
			int i = 0;
			for (Map<String, Object> op : ops) {
				model.setValue("ftype", op.get("OperationType"), rowKeys[i]);
				model.setValue("fcode", op.get("Key"), rowKeys[i]);
				// The row counter advances only after the last column of the row is set.
				model.setValue("fname", op.get("Name"), rowKeys[i++]);
			}
		} else {
			// An empty list is still cached, so later getOps calls always parse a valid array.
			ops = new ArrayList<Map<String, Object>>();
		}
		// 保存当前操作
		this.getPageCache().put("value", SerializationUtils.toJsonString(ops));
	}

	@Override
	public void closedCallBack(final ClosedCallBackEvent e) {
		// Null return data means the dialog closed without returning anything, so neither the grid
		// nor the cache changes.
		if (e.getReturnData() == null) {
			return;
		}
		Map<String, Object> op = (Map<String, Object>) e.getReturnData();
		// The action id set in addOperation or editOperation tells a new operation apart from an
		// edited one.
		if (e.getActionId().equals("new")) {
			// 添加行操作
			int rowIndex = this.getModel().createNewEntryRow(ENTRY_KEY);
			this.getModel().setValue("ftype", op.get("OperationType"), rowIndex);
			this.getModel().setValue("fcode", op.get("Key"), rowIndex);
			this.getModel().setValue("fname", op.get("Name"), rowIndex);
			this.appendOp(op);
		} else if (e.getActionId().equals("edit")) {
			// 修改
			int rowKey = (int) op.get("RowKey");
			this.getModel().setValue("ftype", op.get("OperationType"), rowKey);
			this.getModel().setValue("fcode", op.get("Key"), rowKey);
			this.getModel().setValue("fname", op.get("Name"), rowKey);
			op.remove("RowKey");
			this.editOp(op);
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// Data goes back on every close, so the parent receives the latest cached operations.
		this.returnDataToParent();
	}

	@Override
	public void entryRowClick(final RowClickEvent evt) {
	}

	@Override
	public void entryRowDoubleClick(final RowClickEvent evt) {
		this.editOperation();
	}

	/**
	 * 添加操作
	 */
	private void addOperation() {
		// 弹出对配操作表对话框
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("bos_devpn_operationedit");
		// 传入上下文
		Object value = this.getView().getFormShowParameter().getCustomParams().get("entityMetaJson");
		JSONObject meta = JSON.parseObject(value.toString());
		// Only the Items array of the entity metadata is passed to the dialog as context.
		List<List<Map<String, Object>>> context = (List<List<Map<String, Object>>>) meta.get("Items");
		parameter.setCustomParam("MetaContext", context);

		parameter.setCustomParam("formId", this.getView().getFormShowParameter().getParentFormId());
		parameter.setCustomParam("metaType", this.getView().getFormShowParameter().getCustomParams().get("metaType"));
		// 传入已经设置过的操作
		parameter.setCustomParam("Ops", this.getOps());
		// The new action id routes the dialog result to the append branch of closedCallBack.
		parameter.setCloseCallBack(new CloseCallBack(this, "new"));
		this.getView().showForm(parameter);
	}

	private List<Map<String, Object>> getOps() {
		// Each call parses a fresh list from the cached JSON, so a change to it lasts only once it
		// is written back with put.
		return SerializationUtils.fromJsonStringToList(this.getPageCache().get("value"),
				Map.class);
	}

	private void appendOp(Map<String, Object> op) {
		List<Map<String, Object>> ops = getOps();
		// Appending rewrites the whole cached JSON with the new op at the end.
		ops.add(op);
		this.getPageCache().put("value", SerializationUtils.toJsonString(ops));
	}

	/**
	 * 编辑操作
	 */
	private void editOperation() {
		AbstractGrid grid = (AbstractGrid) this.getControl(ENTRY_KEY);
		int rowKey = grid.getEntryState().getFocusRow();
		if (rowKey >= 0) {
			String opKey = (String) this.getModel().getValue("fcode", rowKey);
			// A focused row with no code has nothing to look up, so no dialog opens.
			if (opKey == null)
				return;
			FormShowParameter parameter = new FormShowParameter();
			parameter.getOpenStyle().setShowType(ShowType.Modal);
			parameter.setFormId("bos_devpn_operationedit");
			// The op is looked up by Key, ignoring case; if none matches, an empty map is sent
			// that holds only RowKey.
			Map<String, Object> currentOp = this.getCurrentOp(opKey);
			currentOp.put("RowKey", rowKey);
			parameter.setCustomParam("op", currentOp);
			// 传入已经设置过的操作
			parameter.setCustomParam("Ops", this.getOps());
			parameter.setCustomParam("formId", this.getView().getFormShowParameter().getParentFormId());
			// 传入上下文
			Object entityMeta = this.getView().getFormShowParameter().getCustomParams().get("entityMetaJson");
			Map meta = SerializationUtils.fromJsonString(entityMeta.toString(), Map.class);
			List<List<Map<String, Object>>> context = (List<List<Map<String, Object>>>) meta.get("Items");
			parameter.setCustomParam("MetaContext", context);
			parameter.setCustomParam("metaType", this.getView().getFormShowParameter().getCustomParams().get("metaType"));
			parameter.setCloseCallBack(new CloseCallBack(this, "edit"));
			this.getView().showForm(parameter);
		} else {
			this.getView().showTipNotification("请先选择操作");
		}
	}

	private Map<String, Object> getCurrentOp(String key) {
		List<Map<String, Object>> ops = getOps();
		for (Map<String, Object> op : ops) {
			if (key.equalsIgnoreCase((String) op.get("Key"))) {
				return op;
			}
		}
		return new HashMap<String, Object>();
	}

	private int editOp(Map<String, Object> opEdit) {
		List<Map<String, Object>> ops = getOps();
		int i = 0, index = -1;
		for (Map<String, Object> op : ops) {
			// Edited ops are matched by Id rather than Key, so a changed Key still replaces the
			// right entry; the edited op must carry an Id.
			if (opEdit.get("Id").equals(op.get("Id"))) {
				index = i;
				break;
			}
			i++;
		}
		if (index >= 0) {
			ops.set(index, opEdit);
			this.getPageCache().put("value", SerializationUtils.toJsonString(ops));
		}
		// Returns the replaced position, or -1 when no Id matched and the cache was left as it
		// was.
		return index;
	}

	private void deleteOperation() {
		AbstractGrid grid = (AbstractGrid) this.getView().getControl(ENTRY_KEY);
		int rowIndex = grid.getEntryState().getFocusRow();
		if (rowIndex >= 0) {
			String opKey = (String) this.getModel().getValue("fcode", rowIndex);
			List<Map<String, Object>> ops = getOps();
			for (int i = 0; i < ops.size(); i++) {
				Map<String, Object> item = ops.get(i);
				// The cached op and the grid row are removed together, and only when a cached op
				// with the row's code exists; otherwise nothing is deleted.
				if (opKey.equalsIgnoreCase((String) item.get("Key"))) {
					ops.remove(i);
					this.getPageCache().put("value", SerializationUtils.toJsonString(ops));
					this.getModel().deleteEntryRow(ENTRY_KEY, rowIndex);
					return;
				}
			}
		} else {
			this.getView().showTipNotification("请先选择操作");
		}
	}

	@SuppressWarnings("rawtypes")
	private void returnDataToParent() {
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("itemId", this.getView().getFormShowParameter().getCustomParams().get("itemId"));
		para.put("metaType", this.getView().getFormShowParameter().getCustomParams().get("metaType"));
		para.put("propertyName", this.getView().getFormShowParameter().getCustomParams().get("propertyName"));
		List<Map<String, Object>> ops = this.getOps();

		para.put("value", ops);
		para.put("alias", this.getOperationAlias(ops));
		this.getView().returnDataToParent(para);

		// 从子表单设计器打开时，把属性同步到设计器视图
		if ("subformdesigner".equals(this.getView().getFormShowParameter().getCloseCallBack().getControlKey())) {
			IFormView formView = this.getView()
					.getView((String) this.getView().getFormShowParameter().getCustomParam("designerPageId"));
			FormDesigner designer = (FormDesigner) formView.getControl("formdesigner");
			if (designer != null) {
				designer.setProperty(para);
				this.getView().sendFormAction(formView);
			}
		}
	}

	/**
	 * Names are joined with commas: the first append adds an empty string and later ones add a
	 * comma, so Save and Submit give "Save,Submit", and null or empty ops give "".
	 */
	private String getOperationAlias(List<Map<String, Object>> ops) {
		StringBuilder alias = new StringBuilder();
		if (ops != null && !ops.isEmpty()) {
			for (Map<String, Object> op : ops)
				alias.append(alias.length() == 0 ? alias.toString() : ",").append(op.get("Name"));
		}
		return alias.toString();
	}
}

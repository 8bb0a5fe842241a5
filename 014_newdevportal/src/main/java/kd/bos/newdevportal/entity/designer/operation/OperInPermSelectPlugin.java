/*
 * Shows a picker dialog that lists permission items and hands the chosen one back to the parent
 * form. On new data it reads the ItemId values from the value custom parameter and loads those
 * items from the perm_permitem entity cache. It then fills the entryentity grid with each item's
 * id, number and name. Confirming with btnok or a row double-click returns the focused row as a
 * PermissionItem map and closes the dialog; reset returns an empty map instead.
 */
package kd.bos.newdevportal.entity.designer.operation;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 权限项选择
 * 
 */
public class OperInPermSelectPlugin extends AbstractFormPlugin implements RowClickEventListener {
	private static final String entryKey = "entryentity";

	@Override
	public void initialize() {
		this.addClickListeners(new String[] { "btnok", "reset" });
		EntryGrid entryGrid = (EntryGrid) this.getControl(entryKey);
		entryGrid.addRowClickListener(this);
	}

	@Override
	public void afterCreateNewData(final EventObject e) {
		// The caller passes the current items as a list of maps, each carrying an ItemId; a value
		// that is not a List leaves the list empty, so no rows are loaded.
		Object value = this.getView().getFormShowParameter().getCustomParams().get("value");
		if (StringUtils.isBlank(value)) {
			this.getView().showTipNotification(
					ResManager.loadKDString("权限项为空！", "PermitemsSelectPlugin_0", "bos-designer-plugin", new Object[0]));
			return;
		}
		List<Map<String, String>> list = new ArrayList<>();
		if (value instanceof List) {
			list = (List) value;
		}
		List<String> ids = new ArrayList<String>(list.size());
		// 获取权限项对应的实体
		for (Map<String, String> map : list) {
			ids.add(map.get("ItemId"));
		}
		List<Map<String, String>> permItems = this.getPermItemsByIds(ids);
		if (permItems.size() > 0) {
			IDataModel model = this.getModel();
			// rowKeys[i] pairs the i-th loaded item with the i-th new row, so the counter must
			// step once per item.
			int[] rowKeys = model.batchCreateNewEntryRow(entryKey, permItems.size());
			int i = 0;
			for (Map<String, String> permItem : permItems) {
				model.setValue("id", permItem.get("id"), rowKeys[i]);
				model.setValue("number", permItem.get("number"), rowKeys[i]);
				model.setValue("name", permItem.get("name"), rowKeys[i]);
				i++;
			}
		}
	}

	@Override
	public void click(final EventObject evt) {
		Button btn = (Button) evt.getSource();
		if ("btnok".equals(btn.getKey())) {
			this.saveData();
		} else if ("reset".equals(btn.getKey())) {
			// 重置权限项
			Map<String, Object> item = new HashMap<String, Object>();
			// An empty map under value tells the parent that the selection is cleared, and the
			// dialog then closes.
			Map<String, Object> para = new HashMap<String, Object>();
			para.put("value", item);
			this.getView().returnDataToParent(para);
			this.getView().close();
		}
	}

	private void saveData() {
		EntryGrid entryGrid = (EntryGrid) this.getControl(entryKey);
		int selRow = entryGrid.getEntryState().getFocusRow();
		int count = this.getModel().getEntryRowCount(entryKey);
		Map<String, Object> item = new HashMap<>();
		// A negative focus row or an empty grid counts as no selection and falls through to the
		// tip below.
		if (selRow > -1 && count > 0) {
			DynamicObject dynamicObject = this.getModel().getEntryRowEntity(entryKey, selRow);
			// The returned map has a type tag, the chosen row's id and an Index fixed at 0.
			item.put("_Type_", "PermissionItem");
			item.put("ItemId", dynamicObject.get("id"));
			item.put("Index", 0);
			Map<String, Object> para = new HashMap<String, Object>();
			para.put("value", item);
			this.getView().returnDataToParent(para);
			this.getView().close();
		} else {
			this.getView().showTipNotification(
					ResManager.loadKDString("请选择权限项！", "PermitemsSelectPlugin_1", "bos-designer-plugin", new Object[0]));
		}
	}

	private List<Map<String, String>> getPermItemsByIds(List<String> ids) {
		List<Map<String, String>> permItems = new ArrayList<Map<String, String>>(10);
		if (ids != null && ids.size() > 0) {
			// All ids are read in one cached batch, and rows follow the iteration order of the
			// returned map.
			Map<Object, DynamicObject> loadFromCache = BusinessDataReader.loadFromCache(ids.toArray(),
					EntityMetadataCache.getDataEntityType("perm_permitem"));
			for (Map.Entry<Object, DynamicObject> entry : loadFromCache.entrySet()) {
				DynamicObject dynamicObject = entry.getValue();
				Map<String, String> map = new HashMap<String, String>();
				// Each field is turned into a string with toString, so every loaded item needs id,
				// name and number set.
				map.put("id", dynamicObject.get("id").toString());
				map.put("name", dynamicObject.get("name").toString());
				map.put("number", dynamicObject.get("number").toString());
				permItems.add(map);
			}
			return permItems;
		}
		return permItems;
	}

	@Override
	public void entryRowClick(final RowClickEvent arg0) {
	}

	@Override
	public void entryRowDoubleClick(final RowClickEvent arg0) {
		// A double-click confirms the row just as btnok does.
		this.saveData();
	}
}

/*
 * Shows a dialog listing selectable options and returns the ones the user picks. The options come
 * from the "items" show parameter and become one entry row each, and rows whose value is in the
 * "values" parameter start out selected. On OK, the values of the selected grid rows are checked
 * against the "EXPT" empty-selection rule and the "maxselect" limit. Only then are they passed
 * back to the parent view.
 */
package kd.bos.form.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;

public class PopComboEditPlugin extends AbstractFormPlugin {
	private static final String ENTRYENTITY = "entryentity";
	private static final String VALUE = "value";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners("btnok");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter params = this.getView().getFormShowParameter();
		JSONArray items = (JSONArray) params.getCustomParam("items");
		if (items != null && !items.isEmpty()) {
			// Rows are created in bulk before filling, so the loop can pair entry row i with item
			// i by walking both in step.
			this.getModel().batchCreateNewEntryRow(ENTRYENTITY, items.size());
			DynamicObjectCollection dynColl = this.getModel().getEntryEntity(ENTRYENTITY);
			int i = 0;
			String lang = RequestContext.get().getLang().name();
			for (DynamicObject dyn : dynColl) {
				JSONObject item = items.getJSONObject(i);
				Object caption = item.get("caption");
				// A caption may be a map keyed by language name, in which case only the entry for
				// the current request language is shown. Any other caption is stored as it is.
				dyn.set("name", caption instanceof Map ? ((Map) caption).get(lang) : caption);
				dyn.set(VALUE, item.getString("value"));
				i++;
			}
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		FormShowParameter params = this.getView().getFormShowParameter();
		JSONArray values = (JSONArray) params.getCustomParam("values");
		DynamicObjectCollection dynColl = this.getModel().getEntryEntity(ENTRYENTITY);
		int i = 0;
		List<Integer> selectRowKeys = new ArrayList<Integer>(10);
		for (DynamicObject dyn : dynColl) {
			Object val = dyn.getString(VALUE);
			// JSONArray.contains uses equals, so a row matches only if "values" holds the same
			// string. A null "values" parameter leaves every row unselected.
			if (values != null && values.contains(val)) {
				selectRowKeys.add(i);
			}
			i++;
		}
		if (!selectRowKeys.isEmpty()) {
			EntryGrid grid = this.getControl(ENTRYENTITY);
			int[] selRks = new int[selectRowKeys.size()];
			i = 0;
			for (Integer rk : selectRowKeys) {
				selRks[i++] = rk;
			}
			// The first matching row is also passed as the grid's focused row.
			grid.selectRows(selRks, selectRowKeys.get(0));
		}

	}

	@Override
	public void click(EventObject evt) {
		Control ctl = (Control) evt.getSource();
		if ("btnok".equals(ctl.getKey())) {
			IFormView view = this.getView();
			FormShowParameter params = view.getFormShowParameter();
			int maxselect = (Integer) params.getCustomParam("maxselect");
			List<String> values = new ArrayList<String>(10);
			AbstractGrid grid = this.getControl(ENTRYENTITY);
			IDataModel model = this.getModel();
			// Values are collected in the order the grid reports its selected rows.
			for (int i : grid.getEntryState().getSelectedRows()) {
				values.add((String) model.getValue(VALUE, i));
			}
			// Only for template type "EXPT" is an empty selection refused. Other types may return
			// an empty list.
			if ("EXPT".equals(params.getCustomParam("templatetype")) && values.isEmpty()) {
				view.showErrorNotification(ResManager.loadKDString("请至少选择一条数据。",
						"PopComboEditPlugin_0", "bos-form-business", new Object[0]));
				return;
			}
			// For example, with maxselect 3 and four rows selected, the tip shows 3 and the dialog
			// stays open.
			if (values.size() > maxselect) {
				String msgfmt = ResManager.loadKDString("最多支持选择%s条数据。",
						"PopComboEditPlugin_1", "bos-form-business", new Object[0]);
				view.showTipNotification(String.format(msgfmt, maxselect));
				return;
			}

			view.returnDataToParent(values);
			view.close();
		}

	}
}

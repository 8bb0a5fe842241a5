/*
 * Exports what the parent list shows instead of a template. The list's columns give the titles.
 * The list model is queried with the list's filter, or with a primary key filter for the selected
 * rows, and its formatted rows are cached as JSON. No template parameters are added to the export
 * address.
 */
package kd.bos.mvc.export;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.FormatFieldData;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.mvc.list.AbstractListView;
import kd.bos.mvc.list.ListModel;
import kd.bos.orm.query.QFilter;

/**
 * 按列表引出的后台任务：父列表选中的单据（未选时为列表条件下的全部单据）按列表的列与显示格式取出，
 * 列标题（ListFieldCaptions）与各行（Data）按引出标识存入应用缓存，下载地址（form/export.do）把它们写成Excel
 */
public class ExportListTask extends ExportDataTask {

	@Override
	protected int prepareExportData(AbstractListView listView, MainEntityType entityType, Map<String, Object> exportData) {
		BillList billList = listView.getControl("billlistap");
		// Insertion order keeps the columns in list order; a column without a caption is titled by
		// its field key.
		Map<String, String> captions = new LinkedHashMap<>();
		for (IListColumn column : billList.getListColumns()) {
			captions.put(column.getListFieldKey(), column.getCaption() == null ? column.getListFieldKey()
					: column.getCaption().toString());
		}
		FilterParameter filter = listView.getBillListFilterParameter();
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		if (!selectedRows.isEmpty()) {
			List<Object> pkIds = new ArrayList<>(selectedRows.size());
			for (ListSelectedRow row : selectedRows) {
				pkIds.add(row.getPrimaryKeyValue());
			}
			// With a selection, only the selected bills are queried, through an "in" filter on the
			// primary key that replaces the list's own filter.
			filter = new FilterParameter(Arrays.asList(new QFilter(entityType.getPrimaryKey().getName(), "in", pkIds.toArray())),
					null);
		}
		ListModel model = (ListModel) listView.getService(IListModel.class);
		model.setFilterParameter(filter);
		model.setListFields(listView.getListFields());
		model.queryExportData(0, -1);

		List<List<Object>> rows = new ArrayList<>();
		for (Object formatRow : model.getQueryResult().getFormatRowDatas()) {
			Map<String, Object> values = new HashMap<>();
			for (Object cell : (List<?>) formatRow) {
				// an operation column gives no cell data
				if (cell instanceof FormatFieldData) {
					values.put(((FormatFieldData) cell).getFieldKey(), ((FormatFieldData) cell).getFieldValue());
				}
			}
			// Cells are laid out in caption order; a column with no cell in the row, such as an
			// operation column, gets null.
			List<Object> row = new ArrayList<>(captions.size());
			for (String key : captions.keySet()) {
				row.add(values.get(key));
			}
			rows.add(row);
		}
		List<Map<String, Object>> titles = new ArrayList<>(captions.size());
		for (String caption : captions.values()) {
			Map<String, Object> title = new HashMap<>();
			title.put("value", caption);
			title.put("extend", Arrays.asList(1, 0, "default"));
			titles.add(title);
		}
		exportData.put("ListFieldCaptions", titles);
		exportData.put("Data", SerializationUtils.toJsonString(rows));
		// The count is of formatted rows, and it becomes the task's reported total.
		return rows.size();
	}

	/** 按列表引出无模板 */
	@Override
	protected void addUrlParams(Map<String, Object> params, Map<String, Object> urlParams) {
	}
}

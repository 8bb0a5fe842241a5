package kd.bos.mvc.export;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;

/**
 * 引入模板数据的读取：按引出模板的表头（实体行、字段名行、标题行）把工作表的数据行读成单据数据包
 * <p>
 * The sheet is laid out as the export template writes it: row 0 marks where the columns of each
 * entity begin ("display name # key"), row 1 holds instructions, row 2 the field names (an id
 * column as "entry_id", a base data column as "org.number") and row 3 the titles, a title
 * starting with "*" for a field that must be entered. A bill takes its first row and the rows
 * below it that fill entry columns only.
 */
class ImportEntityDataReader {

	private static final String ENTITY_SEPARATOR = " # ";
	private static final String ID_SUFFIX = "_id";

	private final MainEntityType mainType;
	/** Column to the key of the entity (the bill or one of its entries) it belongs to. */
	private final Map<Integer, String> columnEntities = new LinkedHashMap<>();
	/** Column to its field name. */
	private final Map<Integer, String> columnFields = new LinkedHashMap<>();
	private final List<Integer> mustInputColumns = new ArrayList<>();

	private ImportEntityDataReader(MainEntityType mainType) {
		this.mainType = mainType;
	}

	static ImportEntityDataReader create(MainEntityType mainType) {
		return new ImportEntityDataReader(mainType);
	}

	/**
	 * Reads the header. With removeCommentRow the instruction row is taken out of the sheet, so
	 * the header takes rows 0 to 2 and the data begins at row 3.
	 */
	void init(JSONArray sheet, boolean removeCommentRow) {
		if (removeCommentRow && sheet.size() > 1) {
			sheet.remove(1);
		}
		columnEntities.clear();
		columnFields.clear();
		mustInputColumns.clear();
		if (sheet.size() < 3) {
			throw new KDBizException(ResManager.loadKDString("数据模板格式错误，引入失败！",
					"ImportEntityDataReader_0", "bos-form-mvc", new Object[0]));
		}
		JSONArray entityRow = sheet.getJSONArray(0);
		JSONArray nameRow = sheet.getJSONArray(1);
		JSONArray titleRow = sheet.getJSONArray(2);
		String entity = mainType.getName();
		for (int col = 0; col < nameRow.size(); col++) {
			String mark = cell(entityRow, col);
			if (mark != null && mark.contains(ENTITY_SEPARATOR)) {
				entity = mark.substring(mark.indexOf(ENTITY_SEPARATOR) + ENTITY_SEPARATOR.length()).trim();
			}
			String field = cell(nameRow, col);
			if (StringUtils.isBlank(field)) {
				continue;
			}
			columnEntities.put(col, entity);
			columnFields.put(col, field.trim());
			String title = cell(titleRow, col);
			if (title != null && title.startsWith("*")) {
				mustInputColumns.add(col);
			}
		}
	}

	/**
	 * The row after begin where the next bill starts: the next row with a value in a column of
	 * the bill itself, or lastRow + 1.
	 */
	int getNextBeginRow(JSONArray sheet, int begin, int lastRow) {
		for (int row = begin + 1; row <= lastRow; row++) {
			JSONArray values = sheet.getJSONArray(row);
			for (Map.Entry<Integer, String> column : columnEntities.entrySet()) {
				if (mainType.getName().equals(column.getValue()) && StringUtils.isNotBlank(cell(values, column.getKey()))) {
					return row;
				}
			}
		}
		return lastRow + 1;
	}

	/**
	 * Reads the bill on rows begin to end (exclusive) into data: the bill's fields from its first
	 * row, each entry as an array of its rows. Returns the rows read, 0 for a row with no value,
	 * and -1 when a field that must be entered is empty.
	 */
	int read(JSONArray sheet, int begin, int end, JSONObject data) {
		boolean read = false;
		Map<String, JSONArray> entries = new LinkedHashMap<>();
		for (int row = begin; row < end && row < sheet.size(); row++) {
			JSONArray values = sheet.getJSONArray(row);
			Map<String, JSONObject> entryRows = new LinkedHashMap<>();
			List<String> missingEntities = new ArrayList<>();
			for (Map.Entry<Integer, String> column : columnFields.entrySet()) {
				int col = column.getKey();
				String entity = columnEntities.get(col);
				boolean head = mainType.getName().equals(entity);
				if (head && row != begin) {
					continue;
				}
				String value = cell(values, col);
				if (StringUtils.isBlank(value)) {
					if (mustInputColumns.contains(col)) {
						if (head) {
							return -1;
						}
						missingEntities.add(entity);
					}
					continue;
				}
				JSONObject target = head ? data : entryRows.computeIfAbsent(entity, e -> new JSONObject());
				put(target, entity, column.getValue(), value);
				read = true;
			}
			for (String missingEntity : missingEntities) {
				if (entryRows.containsKey(missingEntity)) {
					return -1;
				}
			}
			for (Map.Entry<String, JSONObject> entryRow : entryRows.entrySet()) {
				entries.computeIfAbsent(entryRow.getKey(), e -> new JSONArray()).add(entryRow.getValue());
			}
		}
		data.putAll(entries);
		return read ? end - begin : 0;
	}

	/**
	 * Puts the cell under its field: "org.number" as {"org": {"number": value}}, an id column
	 * "entry_id" as the entry row's "id", a combo text and 是/否 as their values.
	 */
	private void put(JSONObject target, String entity, String field, String value) {
		String key = field.endsWith(ID_SUFFIX) ? field.substring(0, field.length() - ID_SUFFIX.length()) + ".id" : field;
		if (key.startsWith(entity + ".")) {
			key = key.substring(entity.length() + 1);
		}
		String[] path = key.split("\\.");
		JSONObject node = target;
		for (int i = 0; i < path.length - 1; i++) {
			JSONObject child = node.getJSONObject(path[i]);
			if (child == null) {
				child = new JSONObject();
				node.put(path[i], child);
			}
			node = child;
		}
		node.put(path[path.length - 1], path.length == 1 ? toValue(entity, path[0], value) : value);
	}

	private Object toValue(String entity, String field, String text) {
		EntityType type = mainType.getName().equals(entity) ? mainType : mainType.getAllEntities().get(entity);
		IDataEntityProperty prop = type == null ? null : type.findProperty(field);
		if (prop instanceof BooleanProp) {
			return "是".equals(text) || "true".equalsIgnoreCase(text);
		}
		if (prop instanceof ComboProp) {
			List<String> values = new ArrayList<>();
			for (String part : text.split(",")) {
				values.add(comboValue((ComboProp) prop, part.trim()));
			}
			return String.join(",", values);
		}
		return text;
	}

	/** The value of the combo item shown with the text, or the text itself. */
	private static String comboValue(ComboProp prop, String text) {
		for (ValueMapItem item : prop.getComboItems()) {
			LocaleString name = item.getName();
			if (text.equals(item.getValue()) || (name != null && text.equals(name.toString()))) {
				return item.getValue();
			}
		}
		return text;
	}

	private static String cell(JSONArray row, int col) {
		if (row == null || col >= row.size() || row.get(col) == null) {
			return null;
		}
		return row.get(col).toString();
	}
}

package kd.bos.web.actions.export;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 引入引出模板的表头格式：一个实体（单据头或分录）的字段、字段属性、拆分列和下级分录
 * <p>
 * Built by the metadata service (ExportWriterBuilder) and sent to the web tier as JSON, where
 * ExportWriter writes the header and the data rows from it.
 */
public class ExportWriterFormat {

	public String name;
	public String displayName;
	/** The first column of this entity. */
	public int col;
	public List<String> fields = new ArrayList<>();
	/** Field name to its column description: DisplayName, InputType, DataKey, MustInput ... */
	public Map<String, Map<String, Object>> properties = new HashMap<>();
	/** Field name to the names, titles and hints of the columns it is split into. */
	public Map<String, List<String>> flexColumn = new HashMap<>();
	public Map<String, List<String>> flexColumnDisplay = new HashMap<>();
	public Map<String, List<String>> flexColumnDesc = new HashMap<>();
	public List<ExportWriterFormat> next = new ArrayList<>();

	private String description;
	private boolean enableSetNull;
	private boolean hideFieldRow;
	private boolean exchangeNameAndMark;

	public ExportWriterFormat() {
	}

	public ExportWriterFormat(String name, String displayName, int col) {
		this.name = name;
		this.displayName = displayName;
		this.col = col;
	}

	/**
	 * Puts the fields that the template names first, in the template's order, the others after
	 * them in their own order; the same for every entry below. Returns this format.
	 */
	public ExportWriterFormat ready(Set<String> templateFields) {
		if (templateFields != null && !templateFields.isEmpty()) {
			List<String> ordered = new ArrayList<>(fields.size());
			for (String field : templateFields) {
				if (fields.contains(field)) {
					ordered.add(field);
				}
			}
			for (String field : fields) {
				if (!ordered.contains(field)) {
					ordered.add(field);
				}
			}
			fields = ordered;
		}
		for (ExportWriterFormat entry : next) {
			entry.ready(templateFields);
		}
		return this;
	}

	/** Adds the fields of this entity and of its entries to the list, and returns it. */
	public List<String> listFields(List<String> list) {
		list.addAll(fields);
		for (ExportWriterFormat entry : next) {
			entry.listFields(list);
		}
		return list;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean getEnableSetNull() {
		return enableSetNull;
	}

	public void setEnableSetNull(boolean enableSetNull) {
		this.enableSetNull = enableSetNull;
	}

	public boolean getHideFieldRow() {
		return hideFieldRow;
	}

	public void setHideFieldRow(boolean hideFieldRow) {
		this.hideFieldRow = hideFieldRow;
	}

	public boolean getExchangeNameAndMark() {
		return exchangeNameAndMark;
	}

	public void setExchangeNameAndMark(boolean exchangeNameAndMark) {
		this.exchangeNameAndMark = exchangeNameAndMark;
	}
}

package kd.bos.entity.datamodel;

import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.property.IFieldHandle;

/**
 * One field a list selects or shows. The key is the column's key, the list field key the key the
 * list asks for (for example "org.name") and the field name the field's path in the query; all three
 * start as the key given. The source property is the entity's own field, the field property the one
 * the query result carries.
 */
public class ListField {

	private String key;
	private String listFieldKey;
	private String fieldName;
	private String entityName;
	private IDataEntityProperty srcFieldProp;
	private IDataEntityProperty fieldProp;
	private ListField controlField;
	private LocaleString header;
	private String colType;
	private boolean visible = true;
	private boolean client = true;
	private boolean lookup;
	private int summary;
	private SortType sortType = SortType.NotOrder;
	private int showStyle;
	private int checkBoxItemShowStyle;
	private LocaleString xTitle;
	private LocaleString oTitle;

	public ListField(String key) {
		this.key = key;
		this.listFieldKey = key;
		this.fieldName = key;
	}

	/**
	 * A copy of the given field.
	 */
	public ListField(ListField other) {
		this.key = other.key;
		this.listFieldKey = other.listFieldKey;
		this.fieldName = other.fieldName;
		this.entityName = other.entityName;
		this.srcFieldProp = other.srcFieldProp;
		this.fieldProp = other.fieldProp;
		this.controlField = other.controlField;
		this.header = other.header;
		this.colType = other.colType;
		this.visible = other.visible;
		this.client = other.client;
		this.lookup = other.lookup;
		this.summary = other.summary;
		this.sortType = other.sortType;
		this.showStyle = other.showStyle;
		this.checkBoxItemShowStyle = other.checkBoxItemShowStyle;
		this.xTitle = other.xTitle;
		this.oTitle = other.oTitle;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getListFieldKey() {
		return listFieldKey;
	}

	public void setListFieldKey(String listFieldKey) {
		this.listFieldKey = listFieldKey;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * The entity that holds the field: the one set, else the source property's owner.
	 */
	public String getEntityName() {
		if (entityName == null && srcFieldProp != null && srcFieldProp.getParent() != null) {
			return srcFieldProp.getParent().getName();
		}
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public IDataEntityProperty getSrcFieldProp() {
		return srcFieldProp;
	}

	public void setSrcFieldProp(IDataEntityProperty srcFieldProp) {
		this.srcFieldProp = srcFieldProp;
	}

	public IDataEntityProperty getFieldProp() {
		return fieldProp;
	}

	public void setFieldProp(IDataEntityProperty fieldProp) {
		this.fieldProp = fieldProp;
	}

	/**
	 * The field that decides this one's format (the currency of an amount, the unit of a quantity).
	 */
	public ListField getControlField() {
		return controlField;
	}

	public void setControlField(ListField controlField) {
		this.controlField = controlField;
	}

	public LocaleString getHeader() {
		return header;
	}

	public void setHeader(LocaleString header) {
		this.header = header;
	}

	public String getColType() {
		return colType;
	}

	public void setColType(String colType) {
		this.colType = colType;
	}

	/**
	 * A row number column: the field's last name part is "seq".
	 */
	public boolean isSeq() {
		if (fieldName == null) {
			return false;
		}
		return "seq".equalsIgnoreCase(fieldName.substring(fieldName.lastIndexOf('.') + 1));
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * The column is sent to the client.
	 */
	public boolean isClient() {
		return client;
	}

	public void setClient(boolean client) {
		this.client = client;
	}

	public boolean isLookup() {
		return lookup;
	}

	public void setLookup(boolean lookup) {
		this.lookup = lookup;
	}

	/**
	 * 1 when the list sums the column, 0 when not.
	 */
	public int getSummary() {
		return summary;
	}

	public void setSummary(int summary) {
		this.summary = summary;
	}

	public SortType getSortType() {
		return sortType;
	}

	public void setSortType(SortType sortType) {
		this.sortType = sortType;
	}

	public int getShowStyle() {
		return showStyle;
	}

	public void setShowStyle(int showStyle) {
		this.showStyle = showStyle;
	}

	public int getCheckBoxItemShowStyle() {
		return checkBoxItemShowStyle;
	}

	public void setCheckBoxItemShowStyle(int checkBoxItemShowStyle) {
		this.checkBoxItemShowStyle = checkBoxItemShowStyle;
	}

	public LocaleString getXTitle() {
		return xTitle;
	}

	public void setXTitle(LocaleString xTitle) {
		this.xTitle = xTitle;
	}

	public LocaleString getOTitle() {
		return oTitle;
	}

	public void setOTitle(LocaleString oTitle) {
		this.oTitle = oTitle;
	}

	/**
	 * The column that shows this field in a list page, built by the source field; null when the source
	 * is no entity field.
	 *
	 * @param dt the type of the page's rows, which holds the field property
	 */
	public AbstractColumnDesc getColumnDesc(DynamicObjectType dt, String mainOrg, boolean forQing) {
		if (fieldProp == null && dt != null) {
			fieldProp = dt.getProperty(fieldName);
		}
		if (!(srcFieldProp instanceof IFieldHandle)) {
			return null;
		}
		return ((IFieldHandle) srcFieldProp).getListColumnDesc(this);
	}

	/**
	 * Two list fields are the same when they select the same field.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return Objects.equals(fieldName, ((ListField) obj).fieldName);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(fieldName);
	}
}

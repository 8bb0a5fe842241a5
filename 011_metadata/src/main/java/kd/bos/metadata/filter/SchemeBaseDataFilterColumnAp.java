/*
 * Extends the scheme filter column metadata with a base entity id, an optional filter condition
 * and a link to another column it depends on. When it builds the runtime column, it resolves that
 * other column from formMetadata. If the other column's field name is dotted, it sets a
 * DependField that joins the two columns.
 */
package kd.bos.metadata.filter;

import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.filter.DependField;
import kd.bos.filter.SchemeBaseDataFilterColumn;
import kd.bos.form.container.Container;

/**
 * @see kd.bos.filter.SchemeBaseDataFilterColumn
 */
public class SchemeBaseDataFilterColumnAp extends SchemeFilterColumnAp {
	private static final long serialVersionUID = -7676662119349384798L;
	/**
	 * Key of another item in formMetadata. That item must be a SchemeBaseDataFilterColumnAp, or
	 * the cast in setRuntimeSimpleProperties fails.
	 */
	private String dependSchemeBaseFilterColumnId;
	private String joinPropertyName;
	private String baseEntityId;

	@SimplePropertyAttribute
	public String getDependSchemeBaseFilterColumnId() {
		return this.dependSchemeBaseFilterColumnId;
	}

	public void setDependSchemeBaseFilterColumnId(String dependSchemeBaseFilterColumnId) {
		this.dependSchemeBaseFilterColumnId = dependSchemeBaseFilterColumnId;
	}

	@SimplePropertyAttribute
	public String getJoinPropertyName() {
		return this.joinPropertyName;
	}

	public void setJoinPropertyName(String joinPropertyName) {
		this.joinPropertyName = joinPropertyName;
	}

	@SimplePropertyAttribute
	public String getBaseEntityId() {
		return this.baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}
	
	/**
	 * Java serialization skips this field because it is transient, but its getter declares it as a
	 * complex property.
	 */
	private transient FilterCondition filter;
	
	@ComplexPropertyAttribute
	public FilterCondition getFilter() {
		return filter;
	}

	public void setFilter(FilterCondition filter) {
		this.filter = filter;
	}

	@Override
	protected SchemeBaseDataFilterColumn createRuntimeControl() {
		return new SchemeBaseDataFilterColumn();
	}

	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		super.setRuntimeSimpleProperties(ctl);
		SchemeBaseDataFilterColumn schemeBaseDataFilterColumn = (SchemeBaseDataFilterColumn) ctl;
		SchemeBaseDataFilterColumnAp schemeBaseDataFilterColumnAp = (SchemeBaseDataFilterColumnAp) formMetadata
				.getItem(this.dependSchemeBaseFilterColumnId);
		if ((schemeBaseDataFilterColumnAp != null) && (StringUtils.isNotEmpty(this.dependSchemeBaseFilterColumnId))) {
			String fieldName = schemeBaseDataFilterColumnAp.getFieldName();
			// Only dotted field names produce a dependency. Example: the other column's field is
			// "org.parent" and joinPropertyName is empty. lastIndexOf finds the dot at 3, so the
			// join property becomes "parent". The DependField then pairs this column's field name
			// with "org.parent" and "parent".
			if (fieldName.split("\\.").length > 1) {
				int lastIndexOf = fieldName.lastIndexOf('.');
				DependField dependField = new DependField(getFieldName(), fieldName, StringUtils.isEmpty(this.joinPropertyName) ? fieldName.substring(lastIndexOf + 1) : this.joinPropertyName);
				
				schemeBaseDataFilterColumn.setDependField(dependField);
			}
		}
		// The filter is passed on whether or not a dependency was set, and it may be null.
		schemeBaseDataFilterColumn.setFilter(getFilter());
	}

	@Override
	public void setProperties(Map<String, Object> entityTreeNode) {
		// The base entity id is set before the inherited property handling runs.
		setBaseEntityId((String)entityTreeNode.get("baseEntityId"));
		super.setProperties(entityTreeNode);
	}
}

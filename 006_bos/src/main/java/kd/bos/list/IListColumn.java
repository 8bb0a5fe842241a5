package kd.bos.list;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.form.container.Container;
import kd.bos.permission.api.FieldControlRule;

/**
 * A column of a bill list: the field it shows, its place among the columns, the client metadata
 * it is drawn with and the query fields it needs.
 */
public interface IListColumn {

	void setContext(ListColumnContext listColumnContext);

	ListColumnContext getContext();

	String getListFieldKey();

	void setListFieldKey(String listFieldKey);

	LocaleString getCaption();

	int getSeq();

	void setSeq(int seq);

	SeqColumnType getSeqColType();

	void setParent(Container parent);

	void setParentViewKey(String parentViewKey);

	String getEntityName();

	void setEntityName(String name);

	boolean isHeaderField();

	void setHeaderField(boolean isHeaderField);

	Map<String, Object> getUserConfigColumnSettings();

	void setUserConfigColumnSettings(Map<String, Object> userConfigColumnSettings);

	List<String> getBlackFields();

	void setBlackFields(List<String> blackFields);

	/**
	 * The client metadata of the column for a list of the given entity.
	 */
	Map<String, Object> createColumn(MainEntityType entityType);

	/**
	 * Adds the query fields the column shows, by key.
	 */
	void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean withoutDetailEntry,
			boolean isListShowParameter, boolean isLookUp);

	/**
	 * Whether the field rule keeps the user from reading the column's field.
	 */
	boolean isCanNotRead(FieldControlRule fieldControlRule);

	@Deprecated
	Map<String, Object> getListColumnConfigMap();

	Map<String, Object> getListColumnConfigMap(MainEntityType entityType);

	Map<String, Object> getFactoryConfigColumnSetting();

	boolean isColumnOrderAndFilter();

	void setColumnOrderAndFilter(boolean columnOrderAndFilter);
}

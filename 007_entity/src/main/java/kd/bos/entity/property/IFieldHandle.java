/*
 * The contract every business field meets: its feature bits, its filter compare settings, and how
 * the model writes values and defaults into a data entity. It also covers the builders for list
 * columns, filter fields, analysis fields and entity-tree nodes. The copy, import, export and
 * convert flags are all derived from the one features int through hasFeature, so a single
 * setFeatures call changes all of them.
 */
package kd.bos.entity.property;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.FeatureOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.qing.AnalysisField;

/**
 * 业务字段属性：字段特征、过滤比较方式、界面取值赋值、默认值，以及列表列、过滤字段、分析字段和字段树节点的生成
 */
public interface IFieldHandle {

	/**
	 * 是否系统字段，系统字段不列入实体的业务字段
	 */
	boolean isSysField();

	/**
	 * This is a bit mask of FeatureOption values, tested by hasFeature.
	 */
	int getFeatures();

	void setFeatures(int features);

	void setGroupControl(boolean groupControl);

	/**
	 * 是否可复制（复制单据时带出值）
	 */
	default boolean isCopyable() {
		return hasFeature(FeatureOption.Copyable);
	}

	default boolean isImportable() {
		return hasFeature(FeatureOption.Importable);
	}

	default boolean isExportable() {
		return hasFeature(FeatureOption.Exportable);
	}

	/**
	 * 是否参与下推转换
	 */
	default boolean isConvertTote() {
		return hasFeature(FeatureOption.ConvertTote);
	}

	/**
	 * 字段特征中是否含有指定特征
	 */
	default boolean hasFeature(FeatureOption option) {
		// Every bit of the option must be set. With features 0b0110, an option of value 0b0010 is
		// present, but one of 0b0011 is not.
		return (getFeatures() & option.getValue()) == option.getValue();
	}

	int getDbType();

	String getCompareGroupID();

	void setCompareGroupID(String compareGroupID);

	String getDefaultCompareTypeId();

	void setDefaultCompareTypeId(String defaultCompareTypeId);

	String getDefaultMultiCompareTypeId();

	void setDefaultMultiCompareTypeId(String defaultMultiCompareTypeId);

	List<CompareType> getCompareTypes();

	String getFilterControlType();

	void setFilterControlType(String filterControlType);

	boolean isAnalysisField();

	/**
	 * 字段的默认值设置，没有时返回null
	 */
	default FieldDefValue getDefValue2() {
		// The default of null means the field has no default-value setting; implementations
		// override this.
		return null;
	}

	void setFieldValue(IDataModel model, Object dataEntity, Object value);

	void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value, boolean checkImportable);

	/**
	 * Sets a value a web API gives, checked as an import checks it.
	 */
	default void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value) {
		// Delegates with checkImportable fixed to true; a caller that needs another setting uses
		// the four-argument form.
		setFieldValueForWebApi(model, dataEntity, value, true);
	}

	void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex);

	/**
	 * 基础资料引用属性的显示值：字段值在被引用数据包上的展示
	 */
	Object getBasePropDisplayValue(Object baseObj);

	AbstractColumnDesc getListColumnDesc(ListField col);

	List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode);

	List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode, boolean isAllNode);

	FilterField createFilterField(MainEntityType mainType, String refPropKey);

	List<FilterField> createFilterFields(MainEntityType mainType);

	AnalysisField createAnalysisField(MainEntityType mainType, String refPropKey);

	List<AnalysisField> createAnalysisFields(MainEntityType mainType);
}

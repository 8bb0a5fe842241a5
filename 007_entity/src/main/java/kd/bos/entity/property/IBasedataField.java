/*
 * Defines what a field that refers to basedata must expose: its name, referenced entity, display
 * property and org property. On top of that it gives default builders for list columns, filter
 * fields and analysis fields. Both field builders ask getRefNumberAndName for the number and name
 * properties that really exist on the referenced type. They turn each one into a dotted path such
 * as "customer.number" and pass it to the implementation's createFilterField or
 * createAnalysisField.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.qing.AnalysisField;

/**
 * 引用基础资料的字段：被引用的基础资料实体、显示属性及组织属性
 */
public interface IBasedataField extends IFieldHandle {

	String getName();

	/**
	 * 被引用的基础资料实体编码
	 */
	String getBaseEntityId();

	IDataEntityType getComplexType();

	/**
	 * 用于显示的基础资料属性名
	 */
	String getDisplayProp();

	/**
	 * 基础资料实体上用于显示的属性
	 */
	IDataEntityProperty getDispProp();

	/**
	 * 是否只能选择使用状态的数据
	 */
	boolean isShowUsed();

	/**
	 * 控制可选数据范围的组织字段
	 */
	String getOrgProp();

	/**
	 * 列表列：显示被引用基础资料的属性
	 */
	@Override
	default AbstractColumnDesc getListColumnDesc(ListField col) {
		return new ListColumnDescBuilder(this).createColumnDesc(col);
	}

	/**
	 * 过滤字段：按被引用基础资料的编码、名称过滤
	 */
	@Override
	default List<FilterField> createFilterFields(MainEntityType mainType) {
		List<FilterField> filterFields = new ArrayList<>();
		for (String refProp : getRefNumberAndName()) {
			filterFields.add(createFilterField(mainType, getName() + "." + refProp));
		}
		return filterFields;
	}

	/**
	 * 分析字段：被引用基础资料的编码、名称
	 */
	@Override
	default List<AnalysisField> createAnalysisFields(MainEntityType mainType) {
		List<AnalysisField> analysisFields = new ArrayList<>();
		// A field that is not an analysis field gets an empty list, and a null from
		// createAnalysisField drops that path.
		if (isAnalysisField()) {
			for (String refProp : getRefNumberAndName()) {
				AnalysisField analysisField = createAnalysisField(mainType, getName() + "." + refProp);
				if (analysisField != null) {
					analysisFields.add(analysisField);
				}
			}
		}
		return analysisFields;
	}

	/**
	 * 被引用基础资料上存在的编码、名称属性
	 */
	default List<String> getRefNumberAndName() {
		List<String> props = new ArrayList<>(2);
		IDataEntityType type = getComplexType();
		// A referenced type that is not a BasedataEntityType yields no properties, so no filter or
		// analysis fields follow from it.
		if (type instanceof BasedataEntityType) {
			BasedataEntityType bdType = (BasedataEntityType) type;
			for (String prop : new String[] { bdType.getNumberProperty(), bdType.getNameProperty() }) {
				// A name is kept only when it is configured and the property exists, so a basedata
				// type without a name property gives just its number.
				if (StringUtils.isNotBlank(prop) && bdType.findProperty(prop) != null) {
					props.add(prop);
				}
			}
		}
		return props;
	}
}

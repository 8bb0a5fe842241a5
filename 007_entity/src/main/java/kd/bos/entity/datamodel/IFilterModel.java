package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.SortObject;

/**
 * The model behind a filter panel: the entity it filters, the filter it builds, the order it
 * sorts by, and the user's saved filter schemes of the form.
 */
public interface IFilterModel {

	void setFormId(String formId);

	void setDataType(MainEntityType dataType);

	MainEntityType getDataType();

	void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap);

	void setSortObject(SortObject sortObject);

	SortObject getSortObject();

	/**
	 * The filter of the entity the panel's conditions are built into.
	 */
	FilterObject getFilterObject();

	/**
	 * The main organisations the last search was restricted to.
	 */
	List<Long> getSelectedMainOrgIds();

	void setSelectedMainOrgIds(List<Long> selectedMainOrgIds);

	/**
	 * The schemes of the form the user may use: the preset ones and the user's own.
	 */
	List<FilterScheme> getSchemeList();

	/**
	 * The schemes other users shared with the user.
	 */
	List<FilterScheme> getSharedSchemeList();

	FilterScheme getScheme(String schemeId);

	/**
	 * The scheme, as the user last saved it.
	 */
	FilterScheme load(String schemeId);

	boolean saveScheme(FilterScheme filterScheme, StringBuilder errorMessage);

	/**
	 * Makes the scheme the user's default one, or not.
	 */
	boolean updateScheme(String schemeId, boolean isDefault, StringBuilder errorMessage);

	boolean deleteScheme(String schemeId, StringBuilder errorMessage);

	/**
	 * Takes the user off the users a scheme is shared with.
	 */
	boolean deleteShareUser(String schemeId, StringBuilder errorMessage);

	/**
	 * The share record of the scheme, or null.
	 */
	Long getSharedSchemeId(String schemeId);
}

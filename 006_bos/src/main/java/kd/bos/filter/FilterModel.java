/*
 * Backs a filter panel with its entity type, a lazily built filter object, a sort object and the
 * current user's filter schemes stored in the basedata database. Scheme lists are read in two
 * steps: an SQL query collects scheme ids, then each id is loaded through getScheme, and ids that
 * load nothing are dropped. Writes go through BusinessDataWriter or direct SQL, and the
 * FilterScheme entity cache is cleared by primary key after updates. formId must be set before
 * schemes are listed or saved, since every query and save uses it; the user id is read from the
 * RequestContext on each call.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.ShareFilterScheme;
import kd.bos.entity.filter.SortObject;
import kd.bos.list.query.SchemeQuery;
import kd.bos.orm.datamanager.DataEntityCacheManager;

/**
 * 过滤面板的模型：所过滤的实体、过滤与排序对象，以及当前用户在该表单上的过滤方案（表 t_bas_filterscheme）
 */
public class FilterModel implements IFilterModel {

	/**
	 * Resource project name handed to ResManager when loading the localized error messages below.
	 */
	private static final String BOS_FORM_CORE = "bos-form-core";

	private String formId;
	private MainEntityType dataType;
	private Map<String, List<CompareType>> fieldCompareTypeMap;
	private SortObject sortObject;
	private FilterObject filterObject;
	private List<Long> selectedMainOrgIds;

	@Override
	public void setFormId(String formId) {
		this.formId = formId;
	}

	@Override
	public void setDataType(MainEntityType dataType) {
		this.dataType = dataType;
	}

	@Override
	public MainEntityType getDataType() {
		return dataType;
	}

	@Override
	public void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap) {
		this.fieldCompareTypeMap = fieldCompareTypeMap;
	}

	public Map<String, List<CompareType>> getFieldCompareTypeMap() {
		return fieldCompareTypeMap;
	}

	@Override
	public void setSortObject(SortObject sortObject) {
		this.sortObject = sortObject;
	}

	@Override
	public SortObject getSortObject() {
		return sortObject;
	}

	@Override
	public FilterObject getFilterObject() {
		// Built on the first call from whatever dataType holds then, so setDataType must come
		// first; a later setDataType does not rebuild an object already made.
		if (filterObject == null) {
			filterObject = new FilterObject(dataType, true);
			filterObject.setFilterMetaData(FilterMetadata.get());
		}
		return filterObject;
	}

	@Override
	public List<Long> getSelectedMainOrgIds() {
		return selectedMainOrgIds;
	}

	@Override
	public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
		this.selectedMainOrgIds = selectedMainOrgIds;
	}

	@Override
	public List<FilterScheme> getSchemeList() {
		// Schemes of this form owned by the current user, plus fixed schemes (FISFIXED "1") of any
		// owner.
		return readSchemes("SELECT FID FROM T_BAS_FILTERSCHEME WHERE FFORMID = ? AND (FUSERID = ? OR FISFIXED = ?)",
				new Object[] { formId, currentUserId(), "1" });
	}

	@Override
	public List<FilterScheme> getSharedSchemeList() {
		// Schemes of this form shared to the current user through a share record and its user
		// rows, leaving out the user's own schemes; DISTINCT keeps one row per scheme when several
		// share rows match.
		return readSchemes("SELECT DISTINCT f.FID FROM T_BAS_FILTERSCHEME f"
				+ " INNER JOIN T_BAS_SHAREFILTERSCHEME s ON s.FSCHEMEID = f.FID"
				+ " INNER JOIN T_BAS_SCHEMESHAREUSER u ON u.FID = s.FID"
				+ " WHERE f.FFORMID = ? AND u.FUSERID = ? AND f.FUSERID <> ?",
				new Object[] { formId, currentUserId(), currentUserId() });
	}

	@Override
	public FilterScheme getScheme(String schemeId) {
		return new SchemeQuery().getScheme(schemeId);
	}

	@Override
	public FilterScheme load(String schemeId) {
		// Unlike getScheme, the cached entity is evicted before the scheme is read.
		removeFromCache(schemeId);
		return getScheme(schemeId);
	}

	/**
	 * 新方案（无id或id不存在）新增，已有方案按id覆盖；方案属于当前表单与当前用户
	 */
	@Override
	public boolean saveScheme(FilterScheme filterScheme, StringBuilder errorMessage) {
		IDataEntityType type = OrmUtils.getDataEntityType(FilterScheme.class);
		// Form, owner and create time are overwritten on every save, so updating an existing
		// scheme also makes the current user its owner and resets its create time.
		filterScheme.setFormId(formId);
		filterScheme.setUserId(currentUserId());
		filterScheme.setCreateTime(new Date());
		// A blank id, or one that no longer loads, takes the insert branch and gets a new
		// generated id, which replaces the caller's id on the passed object.
		if (StringUtils.isNotBlank(filterScheme.getId()) && getScheme(filterScheme.getId()) != null) {
			BusinessDataWriter.update(type, new Object[] { filterScheme });
			// Evicted after the update so a later read does not return the old copy; a new row has
			// nothing cached to evict.
			removeFromCache(filterScheme.getId());
		} else {
			filterScheme.setId(DB.genStringId(type.getAlias()));
			BusinessDataWriter.save(type, new Object[] { filterScheme });
		}
		return true;
	}

	/**
	 * 设为默认时，该用户在该表单上的其它方案不再是默认
	 */
	@Override
	public boolean updateScheme(String schemeId, boolean isDefault, StringBuilder errorMessage) {
		FilterScheme scheme = getScheme(schemeId);
		if (scheme == null) {
			errorMessage.append(ResManager.loadKDString("方案已不存在，请刷新页面。", "FilterModel_0", BOS_FORM_CORE));
			return false;
		}
		if (isDefault) {
			// getSchemeList loads every listed scheme through getScheme just to evict it before
			// the bulk update below.
			for (FilterScheme other : getSchemeList()) {
				removeFromCache(other.getId());
			}
			// All the user's schemes on this form lose the default flag first; running the
			// single-row update before this would clear the new default again.
			DB.update(DBRoute.basedata, "UPDATE T_BAS_FILTERSCHEME SET FISDEFAULT = ? WHERE FFORMID = ? AND FUSERID = ?",
					new Object[] { "0", formId, currentUserId() });
		}
		// With isDefault false only this scheme changes, and other schemes keep their flags.
		DB.update(DBRoute.basedata, "UPDATE T_BAS_FILTERSCHEME SET FISDEFAULT = ? WHERE FID = ?",
				new Object[] { isDefault ? "1" : "0", schemeId });
		removeFromCache(schemeId);
		return true;
	}

	/**
	 * 删除方案及其各语言名称、分享记录与分享用户
	 */
	@Override
	public boolean deleteScheme(String schemeId, StringBuilder errorMessage) {
		// Share users are deleted before their share record, then the per-language names, then the
		// scheme row itself.
		Long shareId = getSharedSchemeId(schemeId);
		if (shareId != null) {
			DB.update(DBRoute.basedata, "DELETE FROM T_BAS_SCHEMESHAREUSER WHERE FID = ?", new Object[] { shareId });
			BusinessDataWriter.delete(OrmUtils.getDataEntityType(ShareFilterScheme.class), new Object[] { shareId });
		}
		DB.update(DBRoute.basedata, "DELETE FROM T_BAS_FILTERSCHEME_L WHERE FID = ?", new Object[] { schemeId });
		BusinessDataWriter.delete(OrmUtils.getDataEntityType(FilterScheme.class), new Object[] { schemeId });
		return true;
	}

	@Override
	public boolean deleteShareUser(String schemeId, StringBuilder errorMessage) {
		// Only the current user is taken off the share list; the share record and the other users
		// stay.
		Long shareId = getSharedSchemeId(schemeId);
		if (shareId == null) {
			errorMessage.append(ResManager.loadKDString("方案未分享。", "FilterModel_1", BOS_FORM_CORE));
			return false;
		}
		DB.update(DBRoute.basedata, "DELETE FROM T_BAS_SCHEMESHAREUSER WHERE FID = ? AND FUSERID = ?",
				new Object[] { shareId, currentUserId() });
		return true;
	}

	@Override
	public Long getSharedSchemeId(String schemeId) {
		// The id of the first share record found for the scheme, or null when it is not shared.
		return DB.query(DBRoute.basedata, "SELECT FID FROM T_BAS_SHAREFILTERSCHEME WHERE FSCHEMEID = ?",
				new Object[] { schemeId }, rs -> rs.next() ? rs.getLong(1) : null);
	}

	private List<FilterScheme> readSchemes(String sql, Object[] params) {
		List<String> ids = DB.query(DBRoute.basedata, sql, params, rs -> {
			List<String> found = new ArrayList<>();
			while (rs.next()) {
				found.add(rs.getString(1));
			}
			return found;
		});
		List<FilterScheme> schemes = new ArrayList<>(ids.size());
		for (String id : ids) {
			FilterScheme scheme = getScheme(id);
			// Ids that load nothing are skipped, so the list can be shorter than the id list.
			if (scheme != null) {
				schemes.add(scheme);
			}
		}
		return schemes;
	}

	private static void removeFromCache(String schemeId) {
		new DataEntityCacheManager(OrmUtils.getDataEntityType(FilterScheme.class))
				.removeByPrimaryKey(new Object[] { schemeId });
	}

	private static long currentUserId() {
		// A user id that is not numeric makes parseLong throw NumberFormatException.
		return Long.parseLong(RequestContext.get().getUserId());
	}
}

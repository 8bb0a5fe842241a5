/*
 * Reads filter schemes and their sharing records through the ORM. getScheme checks the entity
 * cache first. On a miss it reads the scheme row, attaches its per-locale names from getSchemeL
 * and caches the result. The other methods read without caching. Child rows, such as locale names
 * and share users, come from readByOwner, which queries their keys by FID and then loads them
 * through the data manager.
 */
package kd.bos.list.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.FilterSchemeL;
import kd.bos.entity.filter.LocaleFilterScheme;
import kd.bos.entity.filter.SchemeShareUser;
import kd.bos.entity.filter.ShareFilterScheme;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.datamanager.DataManagerUtils;

/**
 * 跟方案相关的数据库读操作。
 */
public class SchemeQuery {

	/**
	 * 方案（含各语言名称），先取缓存；不存在时返回null
	 */
	public FilterScheme getScheme(String schemeId) {
		IDataEntityType type = OrmUtils.getDataEntityType(FilterScheme.class);
		DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
		// The cache is looked up by a one-element key array, and anything other than a
		// FilterScheme under that id counts as a miss.
		Object cached = cacheManager.get(new Object[] { schemeId }).get(schemeId);
		if (cached instanceof FilterScheme) {
			return (FilterScheme) cached;
		}
		FilterScheme scheme = (FilterScheme) DataManagerUtils.getDataManager(type).read(schemeId);
		if (scheme != null) {
			LocaleString names = new LocaleString();
			// LocaleFilterScheme is walked as a map from locale id to locale row, so each locale
			// adds its name to the LocaleString.
			for (Map.Entry<String, FilterSchemeL> entry : getSchemeL(schemeId).entrySet()) {
				names.setItem(entry.getKey(), entry.getValue().getName());
			}
			scheme.setLocaleName(names);
			// The scheme is cached only after its names are set, so later cache hits already carry
			// them; a missing scheme is not cached and is read again next time.
			cacheManager.put(new Object[] { scheme });
		}
		return scheme;
	}

	/** 方案各语言的名称行 */
	public LocaleFilterScheme getSchemeL(String schemeId) {
		LocaleFilterScheme schemeL = new LocaleFilterScheme();
		for (Object row : readByOwner(FilterSchemeL.class, schemeId)) {
			FilterSchemeL filterSchemeL = (FilterSchemeL) row;
			schemeL.put(filterSchemeL.getLocaleId(), filterSchemeL);
		}
		return schemeL;
	}

	/** 分享记录，不存在时返回null */
	public ShareFilterScheme getSharedScheme(long shareSchemeId) {
		return (ShareFilterScheme) DataManagerUtils.getDataManager(OrmUtils.getDataEntityType(ShareFilterScheme.class))
				.read(shareSchemeId);
	}

	/** 分享记录的各分享用户 */
	public List<SchemeShareUser> getSchemeShareUsers(long shareSchemeId) {
		List<SchemeShareUser> users = new ArrayList<>();
		for (Object row : readByOwner(SchemeShareUser.class, shareSchemeId)) {
			users.add((SchemeShareUser) row);
		}
		return users;
	}

	/** 表中 FID 为 ownerId 的各行 */
	private static List<Object> readByOwner(Class<?> rowClass, Object ownerId) {
		IDataEntityType type = OrmUtils.getDataEntityType(rowClass);
		String pk = type.getPrimaryKey().getAlias();
		// The table and key column come from the row type's metadata, while the owner value is
		// bound as a parameter; both row types are selected by the same FID column.
		List<Object> pks = DB.query(DBRoute.basedata, "SELECT " + pk + " FROM " + type.getAlias() + " WHERE FID = ?",
				new Object[] { ownerId }, rs -> {
					List<Object> found = new ArrayList<>();
					while (rs.next()) {
						found.add(rs.getObject(1));
					}
					return found;
				});
		// All rows are loaded in one batch read by the collected keys; when nothing matches, an
		// empty key array is passed.
		return Arrays.asList(DataManagerUtils.getDataManager(type).read(pks.toArray()));
	}
}

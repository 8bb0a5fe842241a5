/*
 * Keeps each convert rule's enabled flag in a status table beside its design table, named by the
 * design entity's alias plus "_S", and hooks that table into metadata save and read. On save, the
 * base save runs first, then each rule's flag is written, then the shared "ConvertRule" cache
 * entries are removed so later reads go back to storage. After a read, the enabled flag and the
 * default-rule mark are copied from the status row onto the rule element. The design type is
 * resolved once and shared by every query here.
 */
package kd.bos.metadata.botp;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.IMetadataDaoPlugIn;

public class ConvertRuleMetaDaoPlugin implements IMetadataDaoPlugIn {

	/**
	 * Cached design entity type; its alias is the prefix of the status table name used by all
	 * queries.
	 */
	private static IDataEntityType designMetaType;

	/**
	 * Synchronized lazy initialization, so concurrent first callers resolve the type once and
	 * later calls return the cached instance.
	 */
	private static synchronized IDataEntityType getDesignMetaType() {
		if (designMetaType == null) {
			designMetaType = OrmUtils.getDataEntityType(DesignConvertRuleMeta.class);
		}
		return designMetaType;
	}

	@Override
	public HashSet<String> loadDisableExtend(HashSet<String> extObjectIds) {
		HashSet<String> disableIds = new HashSet<>();
		// An empty set returns at once, which also avoids building "IN ()", which is not valid
		// SQL.
		if (extObjectIds.size() == 0) {
			return disableIds;
		}
		// one bound parameter per id
		StringBuilder placeholders = new StringBuilder();
		SqlParameter[] params = new SqlParameter[extObjectIds.size()];
		int index = 0;
		for (String extObjectId : extObjectIds) {
			if (index > 0) {
				placeholders.append(',');
			}
			placeholders.append('?');
			// Every id gets its own bound parameter instead of being pasted into the SQL text.
			params[index++] = new SqlParameter(":FId", Types.VARCHAR, extObjectId);
		}
		// Only ids that have a status row whose FEnabled is not '1' come back; ids with no row, or
		// with a NULL FEnabled (SQL treats NULL <> '1' as unknown), are left out. Example: ids {a,
		// b, c} with rows a='0' and b='1' and no row for c yield {a}.
		String sql = String.format("SELECT FId FROM %s_S WHERE FEnabled <> '1' and FId IN (%s) ",
				getDesignMetaType().getAlias(), placeholders);
		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws Exception {
				List<String> list = new ArrayList<>(10);
				while (rs.next()) {
					String id = rs.getString("FId");
					list.add(id);
				}
				return list;
			}
		};
		List<String> list = DB.query(DBRoute.meta, sql, params, action);
		disableIds.addAll(list);
		return disableIds;
	}

	@Override
	public void save(AbstractMetadata[] metadatas) {
		// The base save runs first, so the rule itself is stored before its status row is written
		// and its cache entries are removed.
		IMetadataDaoPlugIn.super.save(metadatas);

		for (AbstractMetadata metadata : metadatas) {
			saveStatus((ConvertRuleMetadata) metadata);
		}
		// Cache eviction follows all status writes, so a reader that refills the cache sees the
		// new flags.
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache("ConvertRule");
		for (AbstractMetadata metadata : metadatas) {
			if (metadata instanceof ConvertRuleMetadata) {
				ConvertRuleMetadata ruleMetadata = (ConvertRuleMetadata) metadata;
				cache.remove(ruleMetadata.getId());

				// For devType "2" the entry keyed by the master id is removed as well as the one
				// keyed by the rule id.
				if (ruleMetadata.getDevType().equals("2")) {
					cache.remove(ruleMetadata.getMasterId());
				}
			}
		}
	}

	@Override
	public void afterReadMeta(AbstractMetadata meta) {
		// The value loadStatus returns, whether a status row was found, is not used here.
		loadStatus((ConvertRuleMetadata) meta);
	}

	/**
	 * Check-then-write: one query looks for an existing row, then either an update or an insert
	 * runs; the two steps are separate statements.
	 */
	private void saveStatus(ConvertRuleMetadata meta) {
		String sqlExists = String.format("select FID from %s_S where FId = ? ", getDesignMetaType().getAlias());
		SqlParameter[] paramsExists = new SqlParameter[1];
		paramsExists[0] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
		ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					return true;
				}
				return false;
			}
		};
		boolean exists = (boolean) DB.query(DBRoute.meta, sqlExists, paramsExists, action);
		String sql = null;
		SqlParameter[] params = null;
		if (exists) {
			sql = String.format("update %s_S set FEnabled = ? where FId = ? ", getDesignMetaType().getAlias());
			params = new SqlParameter[2];
			// Enabled is stored as "1" and disabled as "0".
			params[0] = new SqlParameter(":FEnabled", Types.CHAR, meta.getRuleElement().isEnabled() ? "1" : "0");
			params[1] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
		} else {
			// A new row sets only FID and FEnabled; FIsDefault is left to whatever the table
			// supplies.
			sql = String.format("insert into %s_S (FID, FEnabled) values (?, ?)", getDesignMetaType().getAlias());
			params = new SqlParameter[2];
			params[0] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
			params[1] = new SqlParameter(":FEnabled", Types.CHAR, meta.getRuleElement().isEnabled() ? "1" : "0");
		}
		DB.execute(DBRoute.meta, sql, params);
	}

	/**
	 * Reads FEnabled and FIsDefault by column position 1 and 2, matching the order of the select
	 * list, and returns true when a row exists.
	 */
	private boolean loadStatus(ConvertRuleMetadata meta) {
		String sql = String.format("select FEnabled, FIsDefault from %s_S where FId = ? ",
				getDesignMetaType().getAlias());
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
		ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					String enable = rs.getString(1);
					String isDefault = rs.getString(2);
					meta.getRuleElement().setEnabled(StringUtils.equals(enable, "1"));
					meta.getRuleElement().setDefRule(StringUtils.equals(isDefault, "1"));
					return true;
				}
				// With no status row the rule reads as enabled and not the default rule.
				meta.getRuleElement().setEnabled(true);
				meta.getRuleElement().setDefRule(false);
				return false;
			}
		};
		return DB.query(DBRoute.meta, sql, params, action);
	}
}

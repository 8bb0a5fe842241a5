/*
 * Finds and loads convert rules while honoring gray app groups. When the current app group is a
 * gray group, lookups first use group-specific storage: a table name suffixed with the group, or a
 * reader bound to that group. If that finds nothing, the same lookup is repeated against the
 * shared storage. loadRules and loadMetas first list rule ids for a source and target entity pair
 * with loadRuleIds, then read each rule one at a time through readRuleMetadata.
 */
package kd.bos.metadata.botp;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.exception.KDException;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataReader;

public class ConvertRuleReader {
	public ConvertRuleMetadata loadMeta(String id, boolean runtime) {
		// Delegates with isBaseMeta set to false.
		return loadMeta(id, runtime, false);
	}

	public List<ConvertRuleMetadata> batchLoadMeta(String[] ids, boolean runtime) {
		List<ConvertRuleMetadata> ruleMetaDatas = new ArrayList<>(16);
		// One load per id, in the order given, with duplicate ids loaded again.
		for (String id : ids) {
			ruleMetaDatas.add(loadMeta(id, runtime));
		}
		return ruleMetaDatas;
	}

	public ConvertRuleMetadata loadMeta(String id, boolean runtime, boolean isBaseMeta) {
		IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignConvertRuleMeta.class);
		AbstractMetadata meta = readRuleMetadata(id, designerMetaType, runtime, isBaseMeta);

		return (ConvertRuleMetadata) meta;
	}

	public List<ConvertRuleMetadata> loadMetas(String sourceEntityNumber, String targetEntityNumber) {
		IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignConvertRuleMeta.class);
		// Non-runtime listing, so rows with FType '2' are included.
		List<String> ruleIds = loadRuleIds(sourceEntityNumber, targetEntityNumber, false);
		List<ConvertRuleMetadata> ruleMetadatas = new ArrayList<>();
		for (String ruleId : ruleIds) {
			try {
				AbstractMetadata metadata = readRuleMetadata(
						ruleId, designerMetaType, false, false);
				ruleMetadatas.add((ConvertRuleMetadata) metadata);
			} catch (KDException e) {}
		}
		return ruleMetadatas;
	}

	public List<ConvertRuleElement> loadRules(String sourceEntityNumber, String targetEntityNumber) {
		IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignConvertRuleMeta.class);
		// Runtime listing excludes FType '2' rows, and each rule is then read in runtime mode.
		List<String> ruleIds = loadRuleIds(sourceEntityNumber, targetEntityNumber, true);
		List<ConvertRuleElement> rules = new ArrayList<>(10);
		for (String ruleId : ruleIds) {
			ConvertRuleMetadata metadata = (ConvertRuleMetadata) readRuleMetadata(ruleId, designerMetaType, true, false);
			rules.add(metadata.getRuleElement());
		}
		return rules;
	}

	public List<String> loadRuleIds(String sourceEntityNumber, String targetEntityNumber, boolean runtime) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("SELECT FId ");
		sBuilder.append("FROM ").append(getGrayTableName("T_BOTP_ConvertRule"));
		sBuilder.append(" WHERE FSourceEntityNumber = ? and FTargetEntityNumber = ? ");
		// The runtime filter drops rows whose FType is '2'.
		if (runtime) {
			sBuilder.append("and FType <> '2'");
		}
		SqlParameter[] params = { new SqlParameter(":FSourceEntityNumber", Types.VARCHAR, sourceEntityNumber),
				new SqlParameter(":FTargetEntityNumber", Types.VARCHAR, targetEntityNumber) };
		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws Exception {
				List<String> ids = new ArrayList<>(10);
				while (rs.next()) {
					String id = rs.getString("FId");
					ids.add(id);
				}
				return ids;
			}
		};
		List<String> ruleIds = DB.query(DBRoute.meta, sBuilder.toString(), params, action);
		// The fallback runs only when a gray group found no ids, so a non-empty gray result is
		// returned without the shared table being queried. The same params array is reused, since
		// the placeholders keep the same order.
		if (ruleIds.isEmpty() && AppGroupUtils.isGrayGroup()) {
			sBuilder = new StringBuilder();
			sBuilder.append("SELECT FId ");
			sBuilder.append("FROM  ").append("T_BOTP_ConvertRule");
			sBuilder.append(" WHERE FSourceEntityNumber = ? and FTargetEntityNumber = ? ");
			if (runtime) {
				sBuilder.append("and FType <> '2'");
			}
			ruleIds = DB.query(DBRoute.meta, sBuilder.toString(), params, action);
		}
		return ruleIds;
	}

	private AbstractMetadata readRuleMetadata(String id, IDataEntityType designerMetaType, boolean runtime,
			boolean isBaseMeta) {
		MetadataReader reader = createMetaReader();
		AbstractMetadata meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
		// A null from the group-bound reader triggers a second read with a plain reader that has
		// no app group and no ignore-PK setting.
		if (meta == null && AppGroupUtils.isGrayGroup()) {
			reader = new MetadataReader();
			meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
		}
		return meta;
	}

	protected String getGrayTableName(String tabName) {
		if (!AppGroupUtils.isGrayGroup()) {
			return tabName;
		}

		// Example: table "T_BOTP_ConvertRule" in app group g1 becomes "T_BOTP_ConvertRule_g1".
		return String.format("%s_%s", new Object[] {
				tabName, AppGroupUtils.getCurrentAppGroup() });
	}

	private MetadataReader createMetaReader() {
		MetadataReader reader = new MetadataReader();
		// The reader ignores primary key values in collections and is scoped to the current app
		// group.
		reader.setColloctionIgnorePKValue(true);
		reader.setAppGroup(AppGroupUtils.getCurrentAppGroup());
		return reader;
	}
}

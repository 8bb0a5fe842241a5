package kd.bos.metadata.dao;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.EntityMetadata;

/**
 * Creates the use register table of a base data ("<table>_U"): which organisations use which rows
 * of it. An existing table is kept.
 */
public class CreateBDUseRegTable {

	public void create(EntityMetadata baseDataEntity) {
		createOrgTable(baseDataEntity, "_U");
	}

	/**
	 * Creates "<base table><suffix>" (row id, org id) on the base data's route, unless it exists.
	 */
	static void createOrgTable(EntityMetadata baseDataEntity, String suffix) {
		if (baseDataEntity == null || !(baseDataEntity.getRootEntity() instanceof BaseEntity)) {
			return;
		}
		String baseTable = baseDataEntity.getRootEntity().getTableName();
		if (baseTable == null || baseTable.trim().isEmpty()) {
			return;
		}
		String table = (baseTable.trim() + suffix).toUpperCase();
		DB.execute(DBRoute.of(baseDataEntity.getDBRouteKey()), "create table if not exists " + table
				+ " (FDATAID bigint not null, FORGID bigint not null, constraint PK_" + table + " primary key (FDATAID, FORGID))");
	}
}

package kd.bos.metadata.dao;

import kd.bos.metadata.entity.EntityMetadata;

/**
 * Creates the exception table of a base data ("<table>_E"): the organisations left out of the use
 * of rows shared with them. An existing table is kept.
 */
public class CreateBDExcTable {

	public void create(EntityMetadata baseDataEntity) {
		CreateBDUseRegTable.createOrgTable(baseDataEntity, "_E");
	}
}

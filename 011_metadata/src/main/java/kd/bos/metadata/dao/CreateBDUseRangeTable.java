package kd.bos.metadata.dao;

import kd.bos.metadata.entity.EntityMetadata;

/**
 * Creates the use range table of a base data ("<table>_R"): the organisations a row is assigned
 * to. An existing table is kept.
 */
public class CreateBDUseRangeTable {

	public void create(EntityMetadata baseDataEntity) {
		CreateBDUseRegTable.createOrgTable(baseDataEntity, "_R");
	}
}

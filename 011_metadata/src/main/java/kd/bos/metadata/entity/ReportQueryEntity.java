package kd.bos.metadata.entity;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.ReportQueryEntityType;

/**
 * Root entity of a report query list: the entity the report's list queries.
 */
public class ReportQueryEntity extends MainEntity {

	@Override
	protected MainEntityType createDataEntityType() {
		return new ReportQueryEntityType();
	}
}

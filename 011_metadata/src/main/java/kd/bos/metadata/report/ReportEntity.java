package kd.bos.metadata.report;

import kd.bos.metadata.entity.MainEntity;

/**
 * Root entity of a report form: the report's filter fields and settings, without a table of its
 * own.
 */
public class ReportEntity extends MainEntity {
}

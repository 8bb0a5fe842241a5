package kd.bos.service.botp.convert.report;

import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.service.botp.convert.ConvertReportManager;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.group.SourceRowId;

/**
 * Writes the rows of the rule's source link entity into the conversion report: each row read, and
 * each row that fails with its reason.
 */
public interface IBuildDetailReport {

	void addLinkRow(ConvertReportManager reportManager, Map<String, DynamicProperty> fldProperties,
			DynamicObject sourceRow);

	void addLinkRow(ConvertReportManager reportManager, Map<String, String> fldAlias, Row row);

	void addErrorReport(ConvertReportManager reportManager, Map<String, DynamicProperty> fldProperties,
			DynamicObject sourceRow, String failMessage);

	void addErrorReport(ConvertReportManager reportManager, SourceRowId sourceRowId, String failMessage);

	static IBuildDetailReport create(SingleRuleContext ruleContext, EntityType srcLinkEntity) {
		return new DetailReportBuilder(ruleContext, srcLinkEntity);
	}
}

package kd.bos.service.botp.convert.mapping;

import kd.bos.entity.property.LinkEntryProp;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.getvaluemode.GetConstValue;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

/**
 * Fills the source table of each link row: the table of the rule's source link entity.
 */
public class MappingSTableId extends LinkRowMapping {

	public MappingSTableId(SingleRuleContext ruleContext, LinkEntryProp linkEntryProp, String sourceLinkEntityKey) {
		super(linkEntryProp, "stableid", new GetConstValue(ConvertMetaServiceHelper
				.loadTableDefine(ruleContext.getContext().getSourceMainType().getName(), sourceLinkEntityKey)
				.getTableId()));
	}
}

package kd.bos.service.botp.convert.mapping;

import kd.bos.entity.property.LinkEntryProp;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.getvaluemode.GetSourceFieldValue;

/**
 * Fills the source row of each link row: the row of the rule's source link entity.
 */
public class MappingSId extends LinkRowMapping {

	public MappingSId(SingleRuleContext ruleContext, LinkEntryProp linkEntryProp, String sourceRowPKName) {
		super(linkEntryProp, "sid", new GetSourceFieldValue(ruleContext, sourceRowPKName));
	}
}

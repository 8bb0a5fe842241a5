/*
 * Maps the source bill id column of each link row from the source bill's primary key.
 */
package kd.bos.service.botp.convert.mapping;

import kd.bos.entity.property.LinkEntryProp;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.getvaluemode.GetSourceFieldValue;

/**
 * Fills the source bill of each link row.
 */
public class MappingSBillId extends LinkRowMapping {

	/**
	 * Fills the link entry's "<name>_sbillid" column from the source field "id".
	 */
	public MappingSBillId(SingleRuleContext ruleContext, LinkEntryProp linkEntryProp) {
		super(linkEntryProp, "sbillid", new GetSourceFieldValue(ruleContext, "id"));
	}
}

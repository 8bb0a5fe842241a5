// Stand-in for the platform's ICodeRuleService: gives bill numbers and takes back numbers of bills that were not kept.
package kd.bos.coderule.api;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICodeRuleService {

	/** A new number for the bill of the entity. */
	String getNumber(String entityNumber, DynamicObject dataEntity, String orgId);

	/** Takes back the numbers of the bills, to be given again. */
	void recycleBatchNumber(String entityNumber, DynamicObject[] dataEntities, String orgId, String[] numbers);

	/** The code rules set up for the entity. */
	List<CodeRuleInfo> getAllCodeRuleByEntity(String entityNumber);
}

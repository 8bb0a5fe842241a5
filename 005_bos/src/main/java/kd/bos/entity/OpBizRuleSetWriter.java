/*
 * Saves and deletes bos_opbizruleset configurations keyed by entity number and rule id.
 * saveOpBizRuleSet gets the matching object from the database through OpBizRuleSetReader.load, or
 * builds a new one, then makes its entry rows match the given operation keys, renumbers them and
 * saves. deleteOpBizRuleSet removes the objects matching both keys.
 */
package kd.bos.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public class OpBizRuleSetWriter {
	public static void saveOpBizRuleSet(String entityNumber, String opBizRuleId, List<String> opKeys) {
		// 先从数据库中查
		QFilter[] qFilters = {new QFilter(OpBizRuleSetReader.KEY_OBJECTTYPE, "=", entityNumber), 
						      new QFilter(OpBizRuleSetReader.KEY_OPBIZRULE, "=", opBizRuleId)};
		// Reads from the database rather than the cache. When several objects match, only the
		// first loaded one is updated.
		List<DynamicObject> objs = OpBizRuleSetReader.load(qFilters);
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(OpBizRuleSetReader.FORMID_OPBIZRULESET);
		IDataEntityProperty objectTypeIdProp = mainType.findProperty(OpBizRuleSetReader.KEY_OBJECTTYPE_ID);
		IDataEntityProperty opBizRuleProp = mainType.findProperty(OpBizRuleSetReader.KEY_OPBIZRULE);
		IDataEntityProperty opKeyProp = mainType.findProperty(OpBizRuleSetReader.KEY_OPERATIONKEY);
		EntryProp entryProp = (EntryProp) mainType.findProperty(OpBizRuleSetReader.KEY_ENTRYENTITY);
		EntryType entryType = (EntryType) entryProp.getDynamicCollectionItemPropertyType();
		IDataEntityProperty seqProp = entryType.getProperty("seq");
		DynamicObject obj = null;
		
		// 不存在，需要新建
		if(objs.isEmpty()) {
			obj = new DynamicObject(mainType);
			objectTypeIdProp.setValueFast(obj, entityNumber);
			opBizRuleProp.setValueFast(obj, opBizRuleId);
		}else {
			obj = objs.get(0);
		}
		DynamicObjectCollection rows = (DynamicObjectCollection) entryProp.getValueFast(obj);
		Set<String> addSet = new HashSet<String>();
		// Copying opKeys into a set collapses duplicate keys, so each key produces at most one new
		// row.
		addSet.addAll(opKeys);
		// 遍历
		for(int i=rows.size()-1;i>=0;i--) {
			DynamicObject row = rows.get(i);
			String op = (String) opKeyProp.getValueFast(row);
			// 不在新增集合中
			if(StringUtils.isBlank(op) || !addSet.contains(op)) {
				rows.remove(i);
			}else {
				addSet.remove(op);
			}
		}
		for(String op: addSet) {
			DynamicObject row = new DynamicObject(entryType);
			opKeyProp.setValueFast(row, op);
			rows.add(row);
		}
		
		// Renumbers seq from 1 in list order and writes only the values that differ.
		for(int seq=1;seq<=rows.size();seq++) {
			DynamicObject row = rows.get(seq-1);
			int rowSeq = (int) seqProp.getValueFast(row);
			if(seq != rowSeq) {
				seqProp.setValueFast(row, seq);
			}
		}
	
		BusinessDataWriter.save(mainType, new DynamicObject[] {obj});
		
	}
	
	/**
	 * Matches on object type and rule id, the same pair the save lookup uses.
	 */
	public static void deleteOpBizRuleSet(String entityNumber, String opBizRuleId) {
		QFilter[] qFilters = {new QFilter(OpBizRuleSetReader.KEY_OBJECTTYPE, "=", entityNumber), 
							  new QFilter(OpBizRuleSetReader.KEY_OPBIZRULE, "=", opBizRuleId)};
		BusinessDataWriter.delete(OpBizRuleSetReader.FORMID_OPBIZRULESET, qFilters);
	}
	
	public static void clearCache() {
		
	}
	

}

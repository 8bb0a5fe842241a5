/*
 * Reads operation business-rule set configurations stored as bos_opbizruleset objects.
 * getOpBizRuleSet filters the cached objects by object type, then scans each object's entry rows
 * for a matching operation key and collects the rule ids it finds. loadFromCache flattens the
 * cache map into a list. load queries the database for ids first and then loads the full objects
 * by those ids. The KEY_ constants are the property names shared with OpBizRuleSetWriter.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.EntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
* 业务操作链规则归集配置读取工具类
* 配置数据从缓存读取
*
*/
public class OpBizRuleSetReader {
	
	private static final Log log = LogFactory.getLog(OpBizRuleSetReader.class);
	
	/**
	 * Form id of the configuration entity. It is used for the metadata lookup and as the target of
	 * both cache and ORM queries.
	 */
	public static final String FORMID_OPBIZRULESET = "bos_opbizruleset";
	
	public static final String KEY_ENTRYENTITY = "entryentity";
	public static final String KEY_OPBIZRULE = "opbizrule";
	public static final String KEY_OBJECTTYPE = "objecttype";
	public static final String KEY_OBJECTTYPE_ID = "objecttype_id";
	public static final String KEY_OPERATIONKEY = "operationkey";
	
	
	
	/**
	 * 从配置中获查询业务实体和操作获取业务操作链规则归集配置
	 * @param entityNumber
	 * @param opKey
	 * @return 返回结果集合可能为空
	 */
	public static List<String> getOpBizRuleSet(String entityNumber, String opKey) {
		
		// A blank entity number or operation key logs at info level and returns an empty mutable
		// list, skipping metadata and cache access.
		if(StringUtils.isBlank(entityNumber) || StringUtils.isBlank(opKey)) {
			log.info(String.format("OpBizRuleSetReader.getOpBizRuleSet(%s, %s), param is null, return empty", entityNumber, opKey));
			return new ArrayList<String>(0);
		}

		MainEntityType mainType = EntityMetadataCache.getDataEntityType(FORMID_OPBIZRULESET);
		
		// 从缓存中读取
		QFilter[] objectTypeFilters = {new QFilter(KEY_OBJECTTYPE, "=", entityNumber)};
		List<DynamicObject> objs = loadFromCache(objectTypeFilters);
		
		// 用set先去重
		Set<String> opBizRuleSet = new HashSet<String>(objs.size());
		
		if(objs.isEmpty()) {
			log.info(String.format("OpBizRuleSetReader.getOpBizRuleSet(%s, %s), loadFromCache is empty", entityNumber, opKey));
		}else {
			IDataEntityProperty opBizRuleProp = mainType.findProperty(KEY_OPBIZRULE);
			IDataEntityProperty opKeyProp = mainType.findProperty(KEY_OPERATIONKEY);
			EntryProp entryProp = (EntryProp) mainType.findProperty(KEY_ENTRYENTITY);
			
			for (DynamicObject obj : objs) {
				String opBizRule = (String) opBizRuleProp.getValueFast(obj);
				// Objects with a blank rule id are skipped before their entry rows are read.
				if (StringUtils.isBlank(opBizRule)) {
					continue;
				}
				// 再查询分录
				DynamicObjectCollection rows = (DynamicObjectCollection) entryProp.getValueFast(obj);
				for (DynamicObject row : rows) {
					String op = (String) opKeyProp.getValue(row);
					// Operation keys are compared case-insensitively, so opKey "Save" matches a
					// row holding "save". The first matching row adds the rule and ends the scan
					// of that object's rows.
					if (StringUtils.equalsIgnoreCase(op, opKey)) {
						opBizRuleSet.add(opBizRule);
						// 命中就退出当前循环
						break;
					}
				}
			}
		}
		return new ArrayList<String>(opBizRuleSet);
	}
	
	/**
	 * 根据过滤条件从缓存中查询业务操作链规则归集配置
	 * @param qFilters
	 * @return 返回DynamicObject 集合可能为空
	 */
	public static List<DynamicObject> loadFromCache(QFilter[] qFilters){
		// Only the map values are kept; the primary-key keys are dropped.
		Map<Object, DynamicObject> objs = BusinessDataReader.loadFromCache(FORMID_OPBIZRULESET, qFilters);
		List<DynamicObject> list = new ArrayList<DynamicObject>(objs.size());
		if(objs==null || objs.isEmpty()) {
		}else {
			list.addAll(objs.values());
		}
		return list;
	}
	
	
	/**
	 * 根据过滤条件从数据库查询业务操作链规则归集配置
	 * @param qFilters
	 * @return 返回DynamicObject 集合可能为空
	 */
	public static List<DynamicObject> load(QFilter[] qFilters){
		// Loads in two steps: a light id-only query, then a full load by primary keys. The data
		// set is closed in finally even if iteration throws. When no ids come back, the second
		// load is skipped and an empty list is returned.
		List<Object> listIds = new ArrayList<Object>();
		DataSet ds = null;
		try {
			ds = ORM.create().queryDataSet("OpBizRuleSetReader.getOpBizRuleSet", FORMID_OPBIZRULESET, "id", qFilters);
			ds.forEach(row -> listIds.add(row.get(0)));
		}finally {
			if(ds!=null) {
				ds.close();
			}
		}
		if(listIds.isEmpty()) {
			return new ArrayList<DynamicObject>(0);
		}else {
			Object[] pks = listIds.toArray(new Object[listIds.size()]);
			MainEntityType mainType = EntityMetadataCache.getDataEntityType(FORMID_OPBIZRULESET);
			DynamicObject[] objs = BusinessDataReader.load(pks, mainType, true);
			List<DynamicObject> list = new ArrayList<DynamicObject>(listIds.size());
			if(objs==null || objs.length<=0) {
			}else {
				for(DynamicObject obj : objs) {
					list.add(obj);
				}
			}
			return list;
		}
	}
}

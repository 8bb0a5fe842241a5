/*
 * Finds entry row id conflicts in a batch of incoming records before they are saved. validateFirst
 * walks every record's entries at every nesting level, collects ids per entry key, and reports ids
 * seen twice in the batch by the "rowNum" of the repeated row. It also fills dbIdPool with the
 * database's parent id for each of those ids. validateSecond then checks one record: it takes over
 * that record's first-pass duplicates, removing them from the first-pass map, and flags ids whose
 * stored parent differs from the incoming parent. validateFirst must run first, since
 * validateSecond only reads the pool it fills. buildResult merges the conflicts into an operation
 * result's JSON message.
 */
package kd.bos.entity.operate.webapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

import org.apache.commons.beanutils.ConvertUtils;

public class EntryIdsValidate {

	public static Map<Integer,Set<String>> validateFirst(IDataModel model, Map<String, Map<String, String>> dbIdPool,
			List<Map<String, Object>> sourceDatas) {
		Map<Integer, Set<String>> validateMsg = new HashMap<>();
		Map<String, Set<String>> localIdPoo = new HashMap<>();
		Map<String, EntityType> allEntities = getEntryEntities(model);
		for (int i = 0; i < sourceDatas.size(); i++) {
			Map<String, Object> sourceData = sourceDatas.get(i);
			forEachEntry(allEntities,sourceData,item->{
				String entryKey = (String) item[0];
				JSONObject entryJson = (JSONObject)item[2];
				// The first id seen for an entry key starts that key's set unchecked, and later
				// repeats are reported under the repeating row's rowNum.
				if(localIdPoo.containsKey(entryKey)) {
					Set<String> localKeys = localIdPoo.get(entryKey);
					String entryId = entryJson.getString("id");
					Integer rowNum = (Integer) entryJson.get("rowNum");
					if(localKeys.contains(entryId)) {
						Set<String> duplyIds = validateMsg.get(rowNum);
						if(duplyIds ==null) {
							duplyIds = new HashSet<>();
						}
						duplyIds.add(entryId);
						validateMsg.put(rowNum, duplyIds);
					}else {
						localKeys.add(entryId);
					}
				}else {
					Set<String> sets = new HashSet<>();
					sets.add(entryJson.getString("id"));
					localIdPoo.put(entryKey, sets);
				}
			});
		}
		// Runs one database query per entry key that had at least one id, and the results go into
		// the caller's pool.
		for(Map.Entry<String, Set<String>> entry:localIdPoo.entrySet()) {
			Map<String,String> dbKeys = getDbIds(allEntities.get(entry.getKey()),entry.getValue());
			dbIdPool.put(entry.getKey(), dbKeys);
		}
		return validateMsg;
	}
	
	public static Map<Integer, Set<String>> validateSecond(IDataModel model, Map<String, Map<String, String>> dbIdPool,Map<String, Object> sourceData,
			Map<Integer,Set<String>> firstValidateMsg){
		Map<Integer, Set<String>> validateMsg = new HashMap<>();
		Map<String, EntityType> allEntities = getEntryEntities(model);
		forEachEntry(allEntities,sourceData,item->{
			String entryKey = (String) item[0];
			// The parent id becomes a string so it can be compared with the string parent ids read
			// from the database; a missing parent becomes "null".
			String entityId = String.valueOf(item[1]);

			JSONObject entryJson = (JSONObject)item[2];
			String entryId = entryJson.getString("id");
			Integer rowNum = (Integer) entryJson.get("rowNum");
			//过滤出第一次校验同一对象里面的主键重复信息
			if(firstValidateMsg.containsKey(rowNum)) {
				Set<String> localDuplyIds = firstValidateMsg.get(rowNum);
				if(validateMsg.containsKey(rowNum)) {
					validateMsg.get(rowNum).addAll(localDuplyIds);
					firstValidateMsg.remove(rowNum);
				}else {
					validateMsg.put(rowNum,localDuplyIds);
					firstValidateMsg.remove(rowNum);
				}
			}
			//DB主从id比对,判断value(parentId)是否一致，但是id不一致。
			if(dbIdPool.containsKey(entryKey)) {
				Map<String,String> dbKeys = dbIdPool.get(entryKey);
				if(dbKeys.containsKey(entryId) ) {
					// For example, if the database maps row id "10" to parent "1" and record "2"
					// sends row "10", then "1" differs from "2" and "10" is reported for that row.
					if( !StringUtils.equals(dbKeys.get(entryId), entityId))
					{
						Set<String> duplyIds = validateMsg.get(rowNum);
						if(duplyIds ==null) {
							duplyIds = new HashSet<>();
						}
						duplyIds.add(entryId);
						validateMsg.put(rowNum, duplyIds);
					}
				}
			}
		});
		return validateMsg;
	}
	


	public static void buildResult(OperationResult convResult, Map<Integer, Set<String>> duplicateMsgs,int entityRowNum) {
		Map<Integer,List<String>> convertMsg = new HashMap<>();
		String msg = convResult.getMessage();
		// When there are no conflicts the result is left untouched, including its success flag and
		// message.
		if(duplicateMsgs.isEmpty()) {
			//没有id校验问题，不需要处理
			return;
		}
		if(StringUtils.isNotBlank(msg)) {
			try {
				// An existing message is expected to be JSON mapping row numbers to message lists.
				// Any other text is kept as one message under entityRowNum.
				convertMsg = JSONObject.parseObject(msg,new TypeReference<HashMap<Integer,List<String>>>(){});
			} catch (Exception e) {
				List<String> list = new ArrayList<>();
				list.add(msg);
				convertMsg.put(entityRowNum, list);
			}
		}
		for(Map.Entry<Integer, Set<String>> entry:duplicateMsgs.entrySet()) {
			int rowNum = entry.getKey();
			// One localized line per row, with that row's conflicting ids joined by commas.
			String validateMsg = String.format(ResManager.loadKDString("分录内码冲突：%s;", "EntryIdsValidate_0", "bos-entity-business"),StringUtils.join(entry.getValue().toArray(),","));
			if(convertMsg.containsKey(rowNum)) {
				List<String> listMsg = convertMsg.get(rowNum);
				listMsg.add(validateMsg);
				convertMsg.put(rowNum,listMsg);
			}else {
				List<String> list = new ArrayList<>();
				list.add(validateMsg);
				convertMsg.put(rowNum,list);
			}
		}
		// The result is marked failed and its message becomes the merged map serialized as JSON.
		convResult.setSuccess(false);
		convResult.setMessage(JSONObject.toJSONString(convertMsg));
	}
	
	private static Map<String,EntityType> getEntryEntities(IDataModel model){
		Map<String,EntityType> entryEntities = new HashMap<>(16);
		MainEntityType mainEntityType = model.getDataEntityType();
		Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
		for (Map.Entry<String, EntityType> entry : allEntities.entrySet()) {
			String key = entry.getKey();
			// Skips the main entity and any entity without an alias, since getDbIds uses the alias
			// as a table name.
			if(!StringUtils.equals(key, mainEntityType.getName())
					&& StringUtils.isNotBlank(allEntities.get(key).getAlias())) {
				entryEntities.put(key, entry.getValue());
			}
		}
		return entryEntities;
	}
	
	//递归遍历各层分录行，对有id的行回调 {分录标识, 上级id, 分录行}
	private static void forEachEntry(Map<String,EntityType> allEntities,Map<String, Object> sourceData,Consumer<Object[]> consumer) {
		// For a nested call this is the enclosing entry row's id, so rows are paired with their
		// direct parent.
		Object entityId = sourceData.get("id");
		for(String entryKey:allEntities.keySet()) {
			Object entryObj = sourceData.get(entryKey);
			// Only fastjson arrays are walked; a value held as another kind of list is ignored.
			if(entryObj != null && entryObj instanceof JSONArray) {
				JSONArray entryArray = (JSONArray)entryObj;
				for(int j=0;j<entryArray.size();j++) {
					JSONObject entryJson = entryArray.getJSONObject(j);
					if(StringUtils.isNotBlank(entryJson.getString("id"))) {
						consumer.accept(new Object[] {entryKey,entityId,entryJson});
					}
					// Recursion happens even for rows without an id, so child entries under them
					// are still visited.
					forEachEntry(allEntities,entryJson,consumer);
				}
			}
		}
	}
	
	/**
	 * Builds "select id, parentId from table where id in (?, …)" from the entry's alias, its
	 * primary-key alias and its parent's primary-key alias, with one placeholder per id.
	 */
	private static Map<String,String> getDbIds(EntityType entryType,Set<String> ids){
		String tableName = entryType.getAlias();
		String idName = entryType.getPrimaryKey().getAlias();
		String parIdName = entryType.getParent().getPrimaryKey().getAlias();
		StringBuilder builder = new StringBuilder();
		builder.append("select ").append(idName).append(",").append(parIdName).append(" from ").append(tableName);
		builder.append(" where ").append(idName).append(" in (");
		//id按主键类型作为参数传入
		Class<?> idType = entryType.getPrimaryKey().getPropertyType();
		List<Object> params = new ArrayList<>(ids.size());
		for (String id : ids) {
			builder.append(params.isEmpty() ? "?" : ",?");
			// Each id is converted to the primary key's Java type, so parameters match the column
			// type.
			params.add(ConvertUtils.convert(id, idType));
		}
		builder.append(")");
		DBRoute route = DBRoute.of(entryType.getDBRouteKey());
		Map<String,String> dbIds = DB.query(route, builder.toString(), params.toArray(),ds ->{
			Map<String,String> map = new HashMap<>();
			while(ds.next()) {
				// Both columns are read as strings, so keys and values compare directly with the
				// ids from the incoming JSON.
				map.put(ds.getString(idName), ds.getString(parIdName));
			}
			return map;
		});
		return dbIds;
	}
}

/*
 * Fills target multilingual fields for a batch of queued requests, in two groups. Requests that
 * name a source multilingual text property read that property from source rows. Requests that name
 * a basedata property follow a chain of property names from a loaded basedata object. Source rows
 * are loaded once per entity, using an entity type cut down to the requested properties, and
 * basedata objects are loaded from cache once per basedata property. Each value found is handed
 * back through setNewValue and then setValue. Callers add requests to the list from getRequests
 * before calling batchDo.
 */
package kd.bos.service.botp.convert.batchrequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.dataentity.ShardingHinter;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.xdb.hint.ShardingHintContext;

public class BatchMultiLangFieldSetValue{
	private BillEntityType sourceMainType;
	private List<MultiLangFieldSetValueRequest> requests = new ArrayList<MultiLangFieldSetValueRequest>();
	/**
	 * Set once from the source bill alias; when true, row loads run under a sharding hint built
	 * from the bill ids that own the rows.
	 */
	private final boolean useSharding;		
	public BatchMultiLangFieldSetValue(SingleRuleContext ruleContext)
	{
		this.sourceMainType = ruleContext.getContext().getSourceMainType();
		this.useSharding = ShardingHinter.isSharding(this.sourceMainType.getAlias());
	}
	
	public List<MultiLangFieldSetValueRequest> getRequests()
	{
		return requests;
	}
	
	public void batchDo()
	{
		if (getRequests() == null  || getRequests().isEmpty())
			return;
		
		List<MultiLangFieldSetValueRequest> srcMultiLangRequests = new ArrayList<MultiLangFieldSetValueRequest>(getRequests().size());
		List<MultiLangFieldSetValueRequest> srcBDRefPorpRequests = new ArrayList<MultiLangFieldSetValueRequest>(getRequests().size());
		
		for (MultiLangFieldSetValueRequest request : getRequests())
		{
			// A request with both properties set goes only to the multilingual group; a request
			// with neither is never given a value.
			if (request.getSrcMuliLangTextProp() != null)
				srcMultiLangRequests.add(request);
			else if (request.getSrcBDProp() != null)
				srcBDRefPorpRequests.add(request);
		}
		
		// Basedata requests are served first; the two groups hold different requests, so neither
		// pass overwrites the other.
		if (!srcBDRefPorpRequests.isEmpty())
			takeBDMultiLangPropValue(srcBDRefPorpRequests);
		
		if (!srcMultiLangRequests.isEmpty())
			takeSrcMultiLangPropValue(srcMultiLangRequests);
	}

	/**
	 * 根据源多语言字段获取属性值
	 * @param srcMultiLangRequests
	 */
	private void takeSrcMultiLangPropValue(List<MultiLangFieldSetValueRequest> srcMultiLangRequests)
	{
		// One pass collects property names and row ids per entity key, plus the union of all
		// property names used to build the trimmed entity type.
		Map<String,Set<String>> srcMultiLangPropNames = new HashMap<String,Set<String>>(4);
		Map<String,Set<Object>> srcRowIds = new HashMap<String,Set<Object>>(4);
		Set<String> allPropNames = new HashSet<String>(4);
		Map<Object,Object> rowParentIdMap = null;
		if (useSharding)
			rowParentIdMap = new HashMap<Object,Object>();
		
		for (MultiLangFieldSetValueRequest request : srcMultiLangRequests)
		{
			String entityKey = request.getSrcMuliLangTextProp().getParent().getName();
			allPropNames.add(request.getSrcMuliLangTextProp().getName());
			
			Set<String> propNames = srcMultiLangPropNames.get(entityKey);
			if (propNames == null)
			{
				propNames = new HashSet<String>(4);
				srcMultiLangPropNames.put(entityKey, propNames);
			}
			propNames.add(request.getSrcMuliLangTextProp().getName());		
			
			Set<Object> rowIds = srcRowIds.get(entityKey);		
			if (rowIds == null)
			{
				rowIds = new HashSet<Object>(32);
				srcRowIds.put(entityKey, rowIds);
			}
			rowIds.add(request.getSrcRowId());
			
			// If the same row id comes with two different bill ids, the later request's bill id
			// wins in this map.
			if (useSharding)
				rowParentIdMap.put(request.getSrcRowId(), request.getSrcBillId());
		}				
		
		Map<String, Map<Object, DynamicObject>> srcRowDataEntities = new HashMap<String, Map<Object, DynamicObject>>(4);
		BillEntityType subMainType = (BillEntityType) EntityMetadataCache.getSubDataEntityType(sourceMainType.getName(), allPropNames);
		Map<String,EntityType> localEntityTypes = buildSingleSubMainType(subMainType, allPropNames);
		
		for (Entry<String, Set<String>> entry : srcMultiLangPropNames.entrySet())
		{						
			EntityType entityType = localEntityTypes.get(entry.getKey());
			Set<Object> rowIds = srcRowIds.get(entry.getKey());
			// An entity that buildSingleSubMainType left out gets no row map, so its requests are
			// skipped below and keep their old value.
			if (rowIds == null || entityType == null)
				continue;			
			
			Map<Object, DynamicObject> srcRows = new HashMap<Object, DynamicObject>(rowIds.size());			
			srcRowDataEntities.put(entry.getKey(), srcRows);		
			
			ShardingHintContext ctx = null;
			if (useSharding)
			{
				Set<Object> parentIds = new HashSet<Object>(rowParentIdMap.size());
				for (Object rowId : rowIds)
				{
					parentIds.add(rowParentIdMap.get(rowId));
				}
				// tryHint may return null, in which case the plain load in the else branch is
				// used.
				ctx = ShardingHinter.tryHint(sourceMainType, parentIds.toArray());
			}
			
			Object[] rowObjs = null;
			if (ctx != null)
			{
				// The hint is set just for this load and closed in finally, so it does not carry
				// over to later queries even if the load throws.
				ctx.set();				
				try 
				{
					rowObjs = BusinessDataReader.load(rowIds.toArray(), entityType);
				}
				finally
				{
					ctx.close();
				}
			}
			else
				rowObjs = BusinessDataReader.load(rowIds.toArray(), entityType);
			
			// Rows are keyed by primary key; ids with no row in the store are simply absent and
			// their requests are skipped.
			for (Object rowObj : rowObjs)
			{
				Object rowId = ((DynamicObject)rowObj).getPkValue();
				srcRows.put(rowId, (DynamicObject)rowObj);
			}
		}						
		
		for (MultiLangFieldSetValueRequest request : srcMultiLangRequests)
		{	
			Object srcRowId = request.getSrcRowId();
			String srcPropName =  request.getSrcMuliLangTextProp().getName();
			String entityName = request.getSrcMuliLangTextProp().getParent().getName();
			Map<Object, DynamicObject> srcRows = srcRowDataEntities.get(entityName);
			
			if (srcRows == null)
				continue;

			
			DynamicObject srcRowDataEntity = srcRows.get(srcRowId);
			if (srcRowDataEntity == null)
				continue;			
			// Example: two requests on the same entry row, one for "name" and one for "desc",
			// share one loaded row and each reads its own property.
			Object propValue = srcRowDataEntity.get(srcPropName);
			
			request.setNewValue(propValue);
			request.setValue();
		}
	}	
	
	/**
	 * Works on a clone of subMainType and maps each entity name to a type that can load the
	 * requested properties; entities with no requested property are left out. A failed clone is
	 * rethrown as KDException with an empty error code.
	 */
	private Map<String,EntityType> buildSingleSubMainType(BillEntityType subMainType, Set<String> allPropNames)
	{
		BillEntityType localSubMainType = null;
		try {
			localSubMainType = (BillEntityType) subMainType.clone();
		} catch (CloneNotSupportedException exp) {
			throw new KDException(exp, new ErrorCode("",exp.getMessage()));
		}
		
		Map<String,EntityType> entityTypes = new HashMap<String,EntityType>(4);
		for (EntityType entityType : localSubMainType.getAllEntities().values())
		{
			Set<String> propNames = new HashSet<String>(entityType.getProperties().size());
			List<IDataEntityProperty> subEntryProps = new  ArrayList<IDataEntityProperty>(1);
			for (IDataEntityProperty prop : entityType.getProperties())
			{						
				if (prop instanceof EntryProp)	//子分录不能放在一起
				{	
					subEntryProps.add(prop);
				}
				else
				{
					if (allPropNames.contains(prop.getName()))
						propNames.add(prop.getName());
				}
			}	
			
			// Where the entity also holds child entry properties, a sub entity type limited to the
			// matched names is built, so the load does not take in those child entries; otherwise
			// the entity type is used unchanged.
			if (!propNames.isEmpty())
			{				
				if (!subEntryProps.isEmpty())
				{
					EntityType subEntityType = entityType.getSubEntityType(propNames);
					entityTypes.put(entityType.getName(), subEntityType);
				}					
				else
					entityTypes.put(entityType.getName(), entityType);
			}
		}
		return entityTypes;
	}	
	
	private void takeBDMultiLangPropValue(List<MultiLangFieldSetValueRequest> srcBDRefPorpRequests)
	{
		// Groups requests by basedata property so that each property's objects are fetched in one
		// cache load.
		Map<BasedataProp,List<MultiLangFieldSetValueRequest>> requestsByBDProp = new HashMap<BasedataProp,List<MultiLangFieldSetValueRequest>>();
		
		for (MultiLangFieldSetValueRequest request : srcBDRefPorpRequests)
		{
			if (request.getSrcBDProp() == null)
				continue;
			
			requestsByBDProp.computeIfAbsent(request.getSrcBDProp(), s -> new ArrayList<MultiLangFieldSetValueRequest>()).add(request);
		}	
		
		for (Entry<BasedataProp,List<MultiLangFieldSetValueRequest>> entry : requestsByBDProp.entrySet())
		{
			BasedataProp bdProp = entry.getKey();
			List<MultiLangFieldSetValueRequest> currBDPropRequests = entry.getValue();
			
			MainEntityType bdType = (MainEntityType) bdProp.getComplexType();
				
			Set<Object> srcBDIds = new HashSet<Object>(currBDPropRequests.size());
			for (MultiLangFieldSetValueRequest request : currBDPropRequests)
			{
				if (request.getSrcBDId() == null)
					continue;
				
				// Ids for which the property's value comparator returns true are left out of the
				// load, and so are requests with a null id.
				if (!bdProp.getValueComparator().compareValue(request.getSrcBDId()))
					srcBDIds.add(request.getSrcBDId());
			}
			
			if (!srcBDIds.isEmpty())
			{
				// Requests whose id is not in the returned map are skipped and keep their old
				// value.
				Map<Object, DynamicObject> bdObjs = BusinessDataServiceHelper
						.loadFromCache(srcBDIds.toArray(), bdType);
				
				for (MultiLangFieldSetValueRequest request : currBDPropRequests)
				{
					Object bdId = request.getSrcBDId();
					if (bdId != null)
					{
						DynamicObject bdObj  = bdObjs.get(bdId);
						if (bdObj == null)
							continue;
						Object propValue = getRefMultiLangPropValue(bdObj,request.getSrcRefBDProps());
						request.setNewValue(propValue);
						request.setValue();
					}
				}
			}			
		}			
	}
	
	/**
	 * Walks refPropNames from bdObj; each step reads the named property only if the current value
	 * is a DynamicObject that has it, otherwise the result becomes null and stays null. A
	 * collection is replaced by its first row, or by null if it is empty. Example:
	 * ["entry","name"] reads the entry collection, takes row 0, then reads its "name". An empty
	 * array returns bdObj itself.
	 */
	private Object getRefMultiLangPropValue(DynamicObject bdObj, String[] refPropNames)
	{
		Object refPropValue = bdObj;
		for (String refPropName : refPropNames)
		{
			if (refPropValue instanceof DynamicObject
					&& (((DynamicObject)refPropValue).getDataEntityType().getProperties().containsKey(refPropName)))
				refPropValue = ((DynamicObject)refPropValue).get(refPropName);
			else
				refPropValue = null;
			
			if (refPropValue instanceof DynamicObjectCollection)
			{
				DynamicObjectCollection rows = (DynamicObjectCollection) refPropValue;
				if (!rows.isEmpty())
					refPropValue = rows.get(0);
				else
					refPropValue = null;
			}
		}
		
		return refPropValue;
	}
}

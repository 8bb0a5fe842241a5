/*
 * Resolves which flex entity type a bill's flex property takes for each referenced base data
 * record, and caches the result per reader instance. Both read overloads key the cache by flex
 * property name, base data property name and record pk, serve hits from it, and for misses ask
 * FlexService which flex property ids the record uses. When the base data type has no flex
 * property key of its own and its master id type is 2, the lookup is redirected to the master
 * entity and the master record's pk. The ids are then turned into a FlexEntityType by
 * FlexEntityMetaUtils and stored in the shared cache.
 */
package kd.bos.form.operate.webapi;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.flex.FlexService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

class FlexEntityTypeReader {

	private static Log log = LogFactory.getLog(FlexEntityTypeReader.class);

	/**
	 * Access-ordered LinkedHashMap (third argument true) used as an LRU cache; null values are
	 * stored too, so a record with no flex type is not queried again.
	 */
	private Map<FlexPropInfo, FlexEntityType> flexTypes = new LinkedHashMap<FlexPropInfo, FlexEntityType>(1000, 0.75f,
			true) {

		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(java.util.Map.Entry<FlexPropInfo, FlexEntityType> pEldest) {
			// Checked after each put: inserting the 2001st entry drops the least recently accessed
			// one.
			return size() > 2000;
		}

		@Override
		public boolean containsKey(Object key) {
			get(key);
			return super.containsKey(key);
		}
	};

	private String billEntityNumber;

	/**
	 * The bill entity number is passed to FlexEntityMetaUtils for every type this reader builds.
	 */
	public FlexEntityTypeReader(String billEntityNumber) {
		this.billEntityNumber = billEntityNumber;
	}

	public FlexEntityType read(FlexProp flexProp, BasedataProp refBaseProp, DynamicObject refBaseObj) {
		FlexPropInfo item = new FlexPropInfo(flexProp.getName(), refBaseProp.getName(), refBaseObj.getPkValue());
		// Tests presence rather than a null result, so a cached null is returned as a hit.
		if (flexTypes.containsKey(item)) {
			log.info("----flexEntityTypeReader.read--use cache-- flexTypes.containsKey(" + flexProp.getName() + ", "
					+ refBaseProp.getName() + ", " + refBaseObj.getPkValue() + ")--");
			return flexTypes.get(item);
		}
		Object baseId = refBaseObj.getPkValue();
		BasedataEntityType baseEntityType = (BasedataEntityType) refBaseProp.getComplexType();
		String relateBDEntityNumber = baseEntityType.getName();
		String relateBDFlexPropertyKey = baseEntityType.getFlexProperty();
		// Master redirection: entity number, flex property key and id all switch to the master;
		// lookupPk falls back to the record's own pk if its master value is empty.
		if (StringUtils.isBlank(relateBDFlexPropertyKey) && baseEntityType.getMasteridType() == 2) {
			BasedataProp masterProp = (BasedataProp) baseEntityType.getProperty(baseEntityType.getMasteridPropName());
			relateBDFlexPropertyKey = ((BasedataEntityType) masterProp.getComplexType()).getFlexProperty();
			relateBDEntityNumber = masterProp.getBaseEntityId();
			baseId = lookupPk(refBaseObj, baseEntityType.getMasteridPropName());
		}
		List<Long> flexPropertyIds = FlexService.getBaseUseFlexProperties(relateBDEntityNumber, baseId,
				relateBDFlexPropertyKey, true);
		log.info("----FlexService.getBaseUseFlexProperties(" + relateBDEntityNumber + ", " + baseId + ", "
				+ relateBDFlexPropertyKey + ", true)--" + flexPropertyIds);
		FlexEntityType flexEntityType = FlexEntityMetaUtils.getBasedataPropFlexEntityType(billEntityNumber,
				flexProp.getName(), flexProp.getFlexTypeId(), flexPropertyIds);
		// A size mismatch is only logged; the type is still cached and returned.
		if (flexEntityType != null && flexEntityType.getFlexProperties().size() != flexPropertyIds.size()) {
			log.info("----FlexEntityMetaUtils.getBasedataPropFlexEntityType(" + billEntityNumber + ", "
					+ flexProp.getName() + ", " + flexProp.getFlexTypeId() + ", flexPropertyIds)----根据flexPropertyIds构造的FlexEntityType的维度不一致");
		}
		// Cached under the record's own pk, not the master pk used for the lookup.
		flexTypes.put(item, flexEntityType);
		return flexEntityType;
	}

	public Map<Object, FlexEntityType> read(FlexProp flexProp, BasedataProp refBaseProp, DynamicObject[] refBaseObjs) {
		Map<Object, FlexEntityType> basedataFlexEntityTypes = new HashMap<>(refBaseObjs.length);
		// Holds only cache misses, keyed by pk; null elements are skipped and duplicate pks in the
		// array collapse to one entry and one query.
		Map<Object, DynamicObject> tempBaseObjects = new HashMap<>();
		for (DynamicObject refBaseObj : refBaseObjs) {
			if (refBaseObj != null) {
				Object pk = refBaseObj.getPkValue();
				FlexPropInfo item = new FlexPropInfo(flexProp.getName(), refBaseProp.getName(), pk);
				if (flexTypes.containsKey(item)) {
					FlexEntityType fet = flexTypes.get(item);
					basedataFlexEntityTypes.put(pk, fet);
				} else {
					tempBaseObjects.put(pk, refBaseObj);
				}
			}
		}
		
		BasedataEntityType baseEntityType = (BasedataEntityType) refBaseProp.getComplexType();
		String relateBDEntityNumber = baseEntityType.getName();
		String relateBDFlexPropertyKey = baseEntityType.getFlexProperty();
		// Same master redirection rule as the single-record read, decided once for the whole
		// batch.
		boolean isMaster = StringUtils.isBlank(relateBDFlexPropertyKey) && baseEntityType.getMasteridType() == 2;
		if (isMaster) {
			BasedataProp masterProp = (BasedataProp) baseEntityType.getProperty(baseEntityType.getMasteridPropName());
			relateBDFlexPropertyKey = ((BasedataEntityType) masterProp.getComplexType()).getFlexProperty();
			relateBDEntityNumber = masterProp.getBaseEntityId();
		}
		
		// baseIds holds master pks when isMaster; lookupIds keeps each object's own pk to the id
		// the result below is looked up by, and the result is stored under the own pk.
		Object[] baseIds = new Object[tempBaseObjects.size()];
		Map<Object, Object> lookupIds = new HashMap<>(tempBaseObjects.size());
		int idx = 0;
		for (Map.Entry<Object, DynamicObject> entry : tempBaseObjects.entrySet()) {
			Object baseId = entry.getKey();
			if (isMaster) {
				baseId = lookupPk(entry.getValue(), baseEntityType.getMasteridPropName());
			}
			lookupIds.put(entry.getKey(), baseId);
			baseIds[idx ++] = baseId;
		}
		
		Map<Object, List<Long>> flexPropertyIds;
		// With every record served from cache, the service call is skipped and the loop below adds
		// nothing.
		if (baseIds.length > 0) {
			flexPropertyIds = FlexService.getBaseUseFlexProperties(relateBDEntityNumber, relateBDFlexPropertyKey,
					baseIds);
		} else {
			flexPropertyIds = new HashMap<Object, List<Long>>();
		}
		for (Map.Entry<Object, DynamicObject> entry : tempBaseObjects.entrySet()) {
			Object baseId = entry.getValue().getPkValue();
			// Looked up through lookupIds: with isMaster, two records sharing a master get the
			// same property list.
			List<Long> properties = flexPropertyIds.get(lookupIds.get(entry.getKey()));
			FlexEntityType flexEntityType = null;
			// Unlike the single-record read, a missing or empty property list yields null without
			// calling FlexEntityMetaUtils.
			if (properties != null && !properties.isEmpty()) {
				flexEntityType = FlexEntityMetaUtils.getBasedataPropFlexEntityType(billEntityNumber, flexProp.getName(),
						flexProp.getFlexTypeId(), properties);
			}
			basedataFlexEntityTypes.put(baseId, flexEntityType);
			FlexPropInfo item = new FlexPropInfo(flexProp.getName(), refBaseProp.getName(), baseId);
			// Results are cached under the own pk, so a later single-record read for the same
			// record hits this entry.
			flexTypes.put(item, flexEntityType);
		}
		return basedataFlexEntityTypes;
	}

	/** The pk of the object's master value, or the object's own pk when it has no master value. */
	private static Object lookupPk(DynamicObject refBaseObj, String masteridPropName) {
		DynamicObject refBDMasterVal = refBaseObj.getDynamicObject(masteridPropName);
		return refBDMasterVal != null ? refBDMasterVal.getPkValue() : refBaseObj.getPkValue();
	}
}

/*
 * Holds the arguments for a conversion step before a draw: the target page id, added to the source
 * entity, target entity and rule id kept by the base class. getTargetDataEntity builds a model
 * cache keyed by that page id and returns its data for the target bill.
 */
package kd.bos.entity.botp.runtime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.RedisModelCache;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 选单前参数
 */
@KSObject
public class BeforeDrawArgs extends AbstractConvertServiceArgs {
	private String targetPageId;
	
	public BeforeDrawArgs() {
	}
	
	public BeforeDrawArgs(String sourceEntityNumber, String targetEntityNumber, String ruleId, String targetPageId) {
		super(sourceEntityNumber, targetEntityNumber, ruleId);
		this.targetPageId = targetPageId;
	}

	@KSMethod
	public String getTargetPageId() {
		return targetPageId;
	}

	@KSMethod
	public void setTargetPageId(String targetPageId) {
		this.targetPageId = targetPageId;
	}
	
	@KSMethod
	public DynamicObject getTargetDataEntity(IRefrencedataProvider refProvider) {
		// targetEntityNumber is inherited from the base class, and the cast fails with
		// ClassCastException if that entity's type is not a BillEntityType.
		BillEntityType mainType = (BillEntityType)EntityMetadataCache.getDataEntityType(targetEntityNumber);
		// The cache combines the caller's reference data provider, the bill type and this page id,
		// and its getAll result is returned as the target data entity.
		RedisModelCache modelCache = new RedisModelCache(refProvider, mainType, targetPageId);
		return modelCache.getAll();
	
	}

}

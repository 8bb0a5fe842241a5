/*
 * Carries the arguments for converting selected source rows into a target page: entity numbers and
 * rule id go to the parent class, while this class adds the selected rows, target page id and a
 * list of entry keys. getTargetDataEntity reads the target bill's current data from the model
 * cache of the page named by targetPageId.
 */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.RedisModelCache;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 选单转换参数
 */
@KSObject
public class DrawArgs extends AbstractConvertServiceArgs {
	
	private String targetPageId;
	
	/**
	 * Package-private with no setter; the constructor copies rows into it and getSelectedRows
	 * returns this live list, so callers may add to it.
	 */
	List<ListSelectedRow> selectedRows = new ArrayList<>();
	
	private List<String> clearEntrys = new ArrayList<>(0);
	
	public DrawArgs() {
		
	}
	
	public DrawArgs(String sourceEntityNumber, String targetEntityNumber, String ruleId, List<ListSelectedRow> selectedRows, String targetPageId) {
		
		super(sourceEntityNumber, targetEntityNumber, ruleId);
		this.targetPageId = targetPageId;
		// Copies the elements, so later changes to the caller's list do not reach this one; a null
		// list throws NullPointerException.
		this.selectedRows.addAll(selectedRows);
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
	public List<ListSelectedRow> getSelectedRows() {

		return selectedRows;
	}

	public List<String> getClearEntrys() {

		return clearEntrys;
	}

	public void setClearEntrys(List<String> clearEntrys) {

		this.clearEntrys = clearEntrys;
	}

	/**
	 * The inherited targetEntityNumber must name a bill entity, since the metadata is cast to
	 * BillEntityType; targetPageId must be set to select the page's cached model.
	 */
	@KSMethod
	public DynamicObject getTargetDataEntity(IRefrencedataProvider refProvider) {
		
		 // 获取目标单据的实体类型
        BillEntityType mainType = (BillEntityType) EntityMetadataCache.getDataEntityType(targetEntityNumber);
        // 从目标页面的模型缓存加载目标单据数据
        RedisModelCache modelCache = new RedisModelCache(refProvider, mainType, targetPageId);
        return modelCache.getAll();
    }
	
}

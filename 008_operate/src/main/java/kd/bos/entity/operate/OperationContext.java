package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * What one run of an entity operation works on: the operation, the entity and the bills, with the
 * operation's log.
 */
public class OperationContext {

	private String operationKey;
	private String entityTypeId;
	private DynamicObject[] dataEntities;
	private OperateLog operateLog;
	private final Map<String, Object> parameter = new HashMap<>();
	private final List<String> mutexLocks = new ArrayList<>();

	public String getOperationKey() {
		return operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}

	public String getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	public DynamicObject[] getDataEntities() {
		return dataEntities;
	}

	public void setDataEntities(DynamicObject[] dataEntities) {
		this.dataEntities = dataEntities;
	}

	public OperateLog getOperateLog() {
		return operateLog;
	}

	public void setOperateLog(OperateLog operateLog) {
		this.operateLog = operateLog;
	}

	/**
	 * Values the steps of the run hand on to each other (such as the group of the data locks taken).
	 */
	public Map<String, Object> getParameter() {
		return parameter;
	}

	/**
	 * The ids of the bills whose data locks this run holds, to be released when it ends.
	 */
	public List<String> getMutexLocks() {
		return mutexLocks;
	}
}

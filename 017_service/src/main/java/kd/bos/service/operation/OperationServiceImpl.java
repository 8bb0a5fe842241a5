/*
 * Maps each operation type to a factory for its service and builds a new service instance on every
 * call, so no call reuses another's service. Both localInvokeOperation overloads read the
 * operation's metadata, then create the service, set its options, initialize it and run it. A
 * KDException passes through unchanged, and any other exception is wrapped in a KDException with
 * the bOS code.
 */
package kd.bos.service.operation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * Runs an entity operation in this process: the operation's type, read from the entity's operation
 * metadata, chooses the EntityOperateService that carries it out.
 */
public class OperationServiceImpl {

	/**
	 * Keys are lower case. createService lowercases the metadata type before the lookup, so a type
	 * stored as "Audit" finds Audit::new.
	 */
	private static final Map<String, Supplier<EntityOperateService>> SERVICE_TYPES = new HashMap<>();

	static {
		SERVICE_TYPES.put("draft", Save::new);
		SERVICE_TYPES.put("save", Save::new);
		SERVICE_TYPES.put("saveandnew", Save::new);
		SERVICE_TYPES.put("submit", Submit::new);
		SERVICE_TYPES.put("audit", Audit::new);
		SERVICE_TYPES.put("delete", Delete::new);
		SERVICE_TYPES.put("invalid", Invalid::new);
		SERVICE_TYPES.put("unsubmit", UnSubmit::new);
		SERVICE_TYPES.put("unaudit", UnAudit::new);
		SERVICE_TYPES.put("valid", Valid::new);
		// operations that only move the bills to the status their metadata names
		for (String type : new String[] { "statusconvert", "enable", "disable" }) {
			// Each call makes a new anonymous subclass instance, so these types run the plain
			// status conversion with no tracker engine.
			SERVICE_TYPES.put(type, () -> new StatusConvertOperateService() {
			});
		}
		// an operation whose work is done by its plug-ins alone
		SERVICE_TYPES.put("donothing", () -> new EntityOperateService() {
			@Override
			protected void executeOperate(DynamicObject[] objs) {
			}
		});
	}

	public OperationResult localInvokeOperation(String operationKey, String entityNumber, Object[] ids,
			OperateOption option) {
		// Passes null as the data entities, so the service is initialized without bills and only
		// the ids reach excute.
		EntityOperateService service = createService(operationKey, entityNumber, null, option);
		try {
			return service.excute(ids);
		} catch (KDException e) {
			throw e;
		} catch (Exception e) {
			// Keeps the original exception as the cause and puts its message into the error's
			// arguments.
			throw new KDException(e, BosErrorCode.bOS, new Object[] { e.getMessage() });
		}
	}

	public OperationResult localInvokeOperation(String operationKey, String entityNumber, DynamicObject[] dataEntities,
			OperateOption option) {
		EntityOperateService service = createService(operationKey, entityNumber, dataEntities, option);
		try {
			return service.excute(dataEntities);
		} catch (KDException e) {
			throw e;
		} catch (Exception e) {
			throw new KDException(e, BosErrorCode.bOS, new Object[] { e.getMessage() });
		}
	}

	private EntityOperateService createService(String operationKey, String entityNumber, DynamicObject[] dataEntities,
			OperateOption option) {
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
		Map<String, Object> opMeta = EntityMetadataCache.getDataEntityOperate(entityNumber, operationKey);
		// Missing metadata and an entry without a type both leave creator null and end in the
		// KDException below, which names the operation key.
		String type = opMeta == null ? null : (String) opMeta.get("type");
		Supplier<EntityOperateService> creator = type == null ? null : SERVICE_TYPES.get(type.toLowerCase());
		if (creator == null) {
			throw new KDException(BosErrorCode.cannotLoadBeanClass, new Object[] { operationKey + ResManager
					.loadKDString(" 操作未定义实现类！", "OperationServiceImpl_0", "bos-mservice-operation", new Object[0]) });
		}
		EntityOperateService service = creator.get();
		// The option is read while the service initializes, so it is set first.
		service.setOption(option == null ? OperateOption.create() : option);
		service.initialize(entityType, operationKey, dataEntities);
		return service;
	}
}

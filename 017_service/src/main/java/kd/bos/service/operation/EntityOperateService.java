/*
 * Runs one named operation over a batch of entities, as a template that subclasses finish by
 * supplying executeOperate and optional hooks. initialize loads the operation metadata and sets up
 * the plugin and business-rule proxies, progress, logging and an empty OperationResult.
 * excute(ids) takes data mutexes, loads only the needed fields and hands the loaded entities to
 * excute(dataEntities). That method runs validation, the before-transaction events, signature and
 * workflow-participant checks, the database transaction, the after events and the registered
 * tasks, and then releases locks in a finally block. operationResult and _successDataEntities are
 * shared by all stages, and initialize must run before either excute.
 */
package kd.bos.service.operation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ca.SignService;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IModifyTimeProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.db.archive.UnmodifiableArchiveDataException;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ca.SignField;
import kd.bos.entity.ca.VerifySignInfo;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.operate.IEntityOperateService;
import kd.bos.entity.operate.IOperationTask;
import kd.bos.entity.operate.KDOpAsynExecutorException;
import kd.bos.entity.operate.OperateLog;
import kd.bos.entity.operate.OperateProgress;
import kd.bos.entity.operate.OperationContext;
import kd.bos.entity.operate.OperationException;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.operate.bizrule.OpBizRuleTypeLoader;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.IOperationServicePlugIn;
import kd.bos.entity.plugin.OperationServicePlugInProxy;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeforeSaveAuditLogArg;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.entity.plugin.args.ValidatePrefixArgs;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.PermissionValidateContext;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.EntityModifyInfo;
import kd.bos.log.api.IBizModifyDirtyManager;
import kd.bos.log.api.ILogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.service.ServiceFactory;
import kd.bos.service.attachment.IAttachmentOperateService;
import kd.bos.service.ca.filter.SignSchemeFilterService;
import kd.bos.service.operation.validate.BillExistsValidator;
import kd.bos.service.operation.validate.DataMutexResult;
import kd.bos.service.operation.validate.FunctionPermValidator;
import kd.bos.service.operation.validate.MutexValidator;
import kd.bos.service.operation.validate.SpecialDataPermValidator;
import kd.bos.service.operation.validate.TempAttTimeOutValidator;
import kd.bos.service.operation.validate.ValidationService;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.workflow.api.IWorkflowService;

import org.apache.commons.beanutils.MethodUtils;

/**
 * Abstract base for entity operations. A subclass implements executeOperate to do the database
 * write inside the transaction; every other stage lives here, and one instance serves one
 * initialize/excute cycle because its fields carry state between stages.
 */
public abstract class EntityOperateService implements IEntityOperateService {

	private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";
	private static final String EXCUTE_IDS = "excute(ids)";
	private static final String WF_ASSIGN_PERSONS = "wfAssignPersons";
	private static final String OPERATE_SERVICE = "OperateService";
	private static final String VALIDATE = "validate()";
	private static final String VALID_ATIONS = "validations";
	private static final String SIGN_CALLBACK_FLAG = "signCallbackFlag";
	private static final String SIGN_VERIFY = "signVerify()";

	private static Log log = LogFactory.getLog(EntityOperateService.class);
	/**
	 * Key of the boolean in the entity's bill parameters that getOperateLog reads to decide
	 * whether detailed execution logging is on.
	 */
	private static final String BILL_PARAM_OP_EXECUTE_LOG = "opexecutelog";

	protected String operationKey;

	/**
	 * The current batch. excute(dataEntities) assigns it directly, while setDataEntities also
	 * rebuilds the extended entity set that validators and writeLog read.
	 */
	private DynamicObject[] dataEntities;

	/**
	 * True when initialize received a null entity array, meaning the entities are loaded later by
	 * excute(ids). It suppresses BillExistsValidator and adds the byIds workflow variable.
	 */
	private boolean invokeByIds = false;

	/**
	 * Flattened view of the batch that validators, addValidExtendedDataRows and writeLog search by
	 * entity key and data index; setDataEntities always replaces it, leaving it empty for null or
	 * empty input.
	 */
	private ExtendedDataEntitySet extendDataEntitySet;

	/**
	 * Entities that the transaction actually processed. callOperationTransaction fills it,
	 * doExcete clears it at the start, and the after-transaction event, the tasks and writeLog
	 * read it.
	 */
	private List<DynamicObject> _successDataEntities = null;

	/**
	 * Result shared by every stage: errors, success ids, bill numbers, interaction requests and
	 * messages all accumulate here and are returned by both excute methods.
	 */
	private OperationResult operationResult;

	protected int _entityListStartIndex = 0;

	protected MainEntityType billEntityType;

	private OperationServicePlugInProxy plugInProxy;

	/**
	 * Entity type narrowed to the fields loaded by excute(ids); doExcete falls back to
	 * billEntityType when it is still null. writeLog, buildBillNoMaps and buildLogInfo use it, so
	 * it must be set before they run.
	 */
	protected MainEntityType subEntityType;

	/**
	 * Operation metadata from EntityMetadataCache; the keys read here are name, plugins,
	 * validations, type, parameter and logEnable.
	 */
	protected Map<String, Object> operateMetaMap;

	/**
	 * Tasks loaded once per initialize by getOperationTask and run by callOperationTask after the
	 * after-transaction event.
	 */
	private List<IOperationTask> operationTasks;

	protected OpBizRuleServicePluginProxy opBizRuleService;

	protected OperateProgress operateProgress;

	private OperateLog operateLog;

	private OperateProgressProxy progressProxy;

	/**
	 * Taken when the instance is constructed; buildOpResultLog reports the elapsed milliseconds
	 * from here, so the figure includes the time spent in initialize.
	 */
	private long startTime = TimeServiceHelper.now().getTime();

	private OperationContext operationContext;

	private InitOperationArgs initOperationArgs;

	private OperateOption option;

	private FunctionManage funcLib;

	/**
	 * Built lazily and only once by getValidationService, so validators added in the
	 * OnAddValidators event are fixed for the whole run.
	 */
	private ValidationService validationService;

	/**
	 * Cached result of parsing the strictvalidation option; later changes to that option are not
	 * seen.
	 */
	private Boolean strictValidation;

	public OperationContext getOperationContext() {
		return this.operationContext;
	}

	/**
	 * Created lazily by getBizModifyDirtyManager and reset to null in initialize so tracking from
	 * a previous batch is not reused.
	 */
	private IBizModifyDirtyManager bizModifyDirtyManager = null;

	/**
	 * Resolves the display name: the entry for the current language in the metadata name map, then
	 * its zh_CN entry, and otherwise the operation key. For example, with the language set to
	 * en_US and a map that holds only zh_CN, the zh_CN text is returned.
	 */
	public String getOpName() {
		String operationName = this.operationKey;
		if (this.operateMetaMap != null && this.operateMetaMap.containsKey("name")) {
			Map<String, Object> opName = (Map<String, Object>) this.operateMetaMap.get("name");
			if (opName.containsKey(ResManager.getLanguage())) {
				operationName = (String) opName.get(ResManager.getLanguage());
			} else {
				Object zh_cn = opName.get("zh_CN");
				if (zh_cn != null) {
					operationName = (String) zh_cn;
				}
			}
			return operationName;
		}
		return operationName;
	}

	/**
	 * @return the option
	 */
	public OperateOption getOption() {
		return this.option;
	}

	/**
	 * @param option
	 *            the option to set
	 */
	public void setOption(OperateOption option) {
		this.option = option;
	}

	public OperationServicePlugInProxy getPlugInProxy() {
		return this.plugInProxy;
	}

	/**
	 * Created on first use from the entity's bill parameters, so billEntityType must be set first;
	 * initialize assigns it before its first log call. When the parameter object lacks the
	 * opexecutelog property, detailed logging is off.
	 */
	public OperateLog getOperateLog() {
		if (this.operateLog == null) {
			DynamicObject billParamObj = ParameterReader.getBillParameter(this.billEntityType.getName());
			boolean opExecuteLog = false;
			if ((billParamObj != null) && (billParamObj.getDataEntityType().getProperties()
					.containsKey(BILL_PARAM_OP_EXECUTE_LOG))) {
				opExecuteLog = billParamObj.getBoolean(BILL_PARAM_OP_EXECUTE_LOG);
			}
			this.operateLog = OperateLog.get(opExecuteLog);
		}
		return this.operateLog;
	}

	/**
	 * Rebuilds the extended set from scratch. The first entity's type is passed as the main type
	 * for the whole array, so all entities are expected to share it; null or empty input leaves
	 * the set empty.
	 */
	protected void setDataEntities(DynamicObject[] dataEntities) {
		this.dataEntities = dataEntities;
		this.extendDataEntitySet = new ExtendedDataEntitySet();
		if ((this.dataEntities != null) && (this.dataEntities.length > 0)) {
			this.extendDataEntitySet.Parse(dataEntities, (MainEntityType) dataEntities[0].getDataEntityType());
		}
	}

	protected List<DynamicObject> getSuccessDataEntities() {
		return this._successDataEntities;
	}

	protected void setSuccessDataEntities(List<DynamicObject> dataEntities) {
		this._successDataEntities = dataEntities;
	}

	public ExtendedDataEntitySet getExtendDataEntitySet() {
		return this.extendDataEntitySet;
	}

	public OperationResult getOperationResult() {
		return this.operationResult;
	}

	protected MainEntityType getBillEntityType() {
		return this.billEntityType;
	}

	/**
	 * Boolean.valueOf yields true only for the text "true" in any case; a missing variable falls
	 * back to "false".
	 */
	protected Boolean getStrictValidation() {
		if (this.strictValidation == null) {
			this.strictValidation = Boolean
					.valueOf(getOption().getVariableValue("strictvalidation", String.valueOf(false)));
		}
		return this.strictValidation;
	}

	/**
	 * Must run before excute. It wires the progress, log, result, context and both plugin proxies
	 * for one entity type and operation key. A null array marks the ids path, where the entities
	 * are loaded later.
	 */
	public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntities) {
		this.billEntityType = entityType;
		this.operationKey = operationKey;
		// The progress proxy receives the current option, so setOption has to be called before
		// initialize for the progress and plugins to see it.
		this.progressProxy = new OperateProgressProxy(entityType.getName(), operationKey, this.option);
		this.operateProgress = new OperateProgressImpl(this.progressProxy);
		String bills = "null";
		// The summary line shows the first primary key and the count, for example "1001[3 bills]"
		// for three entities whose first pk is 1001; an empty array logs a null first pk.
		if (dataEntities != null) {
			// An empty array logs a null first pk.
			bills = String.format("%s[%s bills]", new Object[] { dataEntities.length > 0 ? dataEntities[0].getPkValue() : null,
					Integer.valueOf(dataEntities.length) });
		}
		getOperateLog().important(String.format("EntityOperateService.initialize(%s, %s, %s)",
				new Object[] { entityType.getName(), operationKey, bills }));
		getOperateLog().beginMothed("initialize()", null);

		getOperateLog()
				.info(ResManager.loadKDString("初始化操作变量", "EntityOperateService_0", BOS_MSERVICE_OPERATION, new Object[0]));

		// Sets the entity array and the extended set before createOperationResult and the
		// validators read them.
		setDataEntities(dataEntities);
		if (dataEntities == null) {
			this.invokeByIds = true;
		} else {
			this.invokeByIds = false;
			if (dataEntities.length > 0) {
				getOperateLog().Info(dataEntities[0]);
			}
		}
		// The metadata has to be loaded before createOperationResult, which reads logEnable, and
		// before the plugin proxy is built from its plugins entry.
		this.operateMetaMap = EntityMetadataCache.getDataEntityOperate(entityType.getName(), operationKey);
		this.operationResult = createOperationResult();
		if (dataEntities != null) {
			this.operationResult.setBillCount(dataEntities.length);
		}
		this.operationContext = new OperationContext();
		this.operationContext.setOperationKey(operationKey);
		this.operationContext.setEntityTypeId(entityType.getName());
		this.operationContext.setDataEntities(dataEntities);
		this.operationContext.setOperateLog(getOperateLog());

		this._successDataEntities = new ArrayList<>();

		// Plugins come from the metadata plugins list; the proxy also gets the entity type,
		// metadata and option so each plugin can read them.
		this.plugInProxy = new OperationServicePlugInProxy(
				(List<Map<String, Object>>) this.operateMetaMap.get("plugins"));
		this.plugInProxy.setContext(this.billEntityType, this.operateMetaMap, this.option);
		this.plugInProxy.setProgress(this.operateProgress);

		this.plugInProxy.setOperateLog(getOperateLog());
		if (getOperateLog().isWriteLog()) {
			getPlugInProxy().printPluginList();
		}

		// The business-rule proxy starts with an empty plug-in list; createOpBizRuleAction then
		// builds the rule actions from the operation metadata.
		this.opBizRuleService = new OpBizRuleServicePluginProxy(new ArrayList<>());
		this.opBizRuleService.setProgress(this.operateProgress);
		this.opBizRuleService.setOperateLog(getOperateLog());
		this.opBizRuleService.createOpBizRuleAction(this.billEntityType, this.operateMetaMap, this.option);

		getOperateLog().beginMothed("fireInitialize()", null);
		this.initOperationArgs = new InitOperationArgs();
		// Plugins get the Initialize event before business rules, and both share the same args
		// object; the annotation plugin manager is set up only after both have run.
		this.plugInProxy.fireInitialize(this.initOperationArgs);
		this.opBizRuleService.fireInitialize(this.initOperationArgs);
		this.plugInProxy.initAnnoPluginManager();
		getOperateLog().endMothed("fireInitialize()", null);

		this.operationTasks = getOperationTask();

		this.bizModifyDirtyManager = null;

		getOperateLog().endMothed("initialize()", null);
	}

	/**
	 * Main execution path. It assigns the entity field without rebuilding the extended set, so the
	 * set built by initialize or excute(ids) stays in use. Whatever happens, the finally block
	 * releases locks, fires ReturnOperation and closes the execution log.
	 */
	public OperationResult excute(DynamicObject[] dataEntities) throws Exception {
		getOperateLog().beginMothed("execute(dataEntities)", null);
		this.dataEntities = dataEntities;
		// This is the first call that builds the validation service on the direct-entities path,
		// so OnAddValidators sees the entities passed to initialize.
		setSplitPageFlag(dataEntities);

		this.progressProxy.setInit(false);
		try {
			// With a routeKey option the work runs inside an archive route; without one it runs
			// directly.
			if (getOption().containsVariable("routeKey")) {
				doExecuteByRoute();
			} else {
				doExcete();
			}
			// Writes the audit log only after a normal finish. If validation already wrote it,
			// writeLog returns at once because it marks the result as written.
			writeLog(this.operationResult);
		} catch (UnmodifiableArchiveDataException exp) {
			throw new KDBizException(ResManager.loadKDString("归档库不允许操作数据，请到表单列表切换查询库为当期。", "EntityOperateService_20",
					BOS_MSERVICE_OPERATION, new Object[0]));
		} finally {
			// Locks are released before the ReturnOperation event, so plugins handling that event
			// no longer hold the mutexes.
			release();
			getOperateLog().beginMothed("fireReturnOperation()", null);
			ReturnOperationArgs args = new ReturnOperationArgs(this.operationResult);
			this.plugInProxy.fireReturnOperation(args);
			this.opBizRuleService.fireReturnOperation(args);
			getOperateLog().endMothed("fireReturnOperation()", null);
			getOperateLog().endMothed("execute(dataEntities)", null);
			getOperateLog().finish(this.billEntityType.getName(), this.operationKey, getClass().getSimpleName(),
					getOperationResult());
			// When detailed logging is off, a compact summary of ids, cost and errors still goes
			// to the ordinary logger.
			if (!getOperateLog().isWriteLog()) {
				log.info(buildOpResultLog(dataEntities, this.operationResult));
			}
		}
		getOperateLog().info(
				ResManager.loadKDString("操作结束，准备返回", "EntityOperateService_1", BOS_MSERVICE_OPERATION, new Object[0]));
		return this.operationResult;
	}

	/**
	 * Only on this routed path is an asynchronous-executor exception absorbed: its sponsor and
	 * interaction context go into the result instead of propagating.
	 */
	private void doExecuteByRoute() throws Exception {
		try {
			// 添加路由key
			try (ArchiveRoute archiveRoute = ArchiveRoute.mapRoute(getOption().getVariableValue("routeKey", ""),
					getOption().getVariableValue("ArchiveKey", ""))) {
				doExcete();
			}
		} catch (KDOpAsynExecutorException exp) {
			getOperateLog().info("EntityOperateService.excute: KDOpAsynExecutorException");
			getOperationResult().setSponsor(exp.getSponsor());
			getOperationResult().setInteractionContext(exp.getInteractionContext());
		}
	}

	/**
	 * Releases the intent lock first and then the data mutexes taken for this operation.
	 */
	protected void release() {
		releaseIntentLock();
		releaseDataMutex();
	}

	private void releaseDataMutex() {
		getOperateLog()
				.info(ResManager.loadKDString("操作完毕，释放网控", "EntityOperateService_2", BOS_MSERVICE_OPERATION, new Object[0]));
		getOperateLog().beginMothed("releaseDataMutex()", null);
		MutexValidator.batchRelease(this.billEntityType.getName(), this.operationKey, this.operationContext);
		getOperateLog().endMothed("releaseDataMutex()", null);
	}

	/**
	 * Takes data mutexes for the ids and returns those that may proceed. Results are keyed by
	 * String.valueOf(id), and an id without a result counts as passed. When the result map is null
	 * or empty the input array is returned unchanged, null ids included. For ids [1,2,3] where
	 * only "2" failed with message M, the method returns [1,3] and records a fatal error for 2
	 * whose text is "bill number:M".
	 */
	private Object[] requireDataMutex(Object[] ids) {
		Map<String, DataMutexResult> dataMutexResults = MutexValidator.batchRequire(this.billEntityType.getName(),
				this.operationKey, ids, this.operationContext, getOption());
		if ((dataMutexResults != null) && (!dataMutexResults.isEmpty())) {
			List<Object> passIds = new ArrayList<>(ids.length);
			List<Object> failIds = new ArrayList<>(ids.length);
			for (Object id : ids) {
				// Null ids are dropped whenever the result map is non-empty.
				if (id != null) {
					String idStr = String.valueOf(id);
					DataMutexResult dataMutexResult = dataMutexResults.get(idStr);
					if ((dataMutexResult == null) || (dataMutexResult.isSuccess())) {
						passIds.add(id);
					} else {
						failIds.add(id);
					}
				}
			}
			if (!failIds.isEmpty()) {
				Map<Object, String> billNos = new HashMap<>(failIds.size());
				String billNoFldKey = "";
				String pkFldKey = "";
				// Only bill types supply a bill-number field, so for other types the messages
				// carry no number prefix.
				if ((this.billEntityType instanceof BillEntityType)) {
					billNoFldKey = ((BillEntityType) this.billEntityType).getBillNo();
					pkFldKey = this.billEntityType.getPrimaryKey().getName();
				}
				if ((StringUtils.isNotBlank(pkFldKey)) && (StringUtils.isNotBlank(billNoFldKey))) {
					QFilter[] filters = new QFilter[1];
					filters[0] = new QFilter(this.billEntityType.getPrimaryKey().getName(), "in", failIds);
					// One query fetches the bill numbers of all failed ids. billNos is keyed by
					// the pk object the query returns, so the later lookup matches only when that
					// object equals the caller's id object.
					DynamicObjectCollection objs = QueryServiceHelper.query(this.billEntityType.getName(), pkFldKey + "," + billNoFldKey,
							filters);
					for (DynamicObject obj : objs) {
						Object id = obj.get(pkFldKey);
						String billNo = obj.getString(billNoFldKey);
						billNos.put(id, billNo);
					}
				}
				for (Object id : failIds) {
					DataMutexResult dataMutexResult = dataMutexResults.get(String.valueOf(id));
					if (dataMutexResult != null) {
						String billNo = billNos.get(id);
						String msg = "";
						if (StringUtils.isNotBlank(billNo)) {
							msg = msg + billNo + ":";
						}
						msg = msg + dataMutexResult.getMessage();
						this.operationResult.addErrorInfo(new ValidationErrorInfo("", id, 0, 0, "datamutex",
								getOpName(), msg, ErrorLevel.FatalError));
					}
				}
			}
			return passIds.toArray();
		}
		return ids;
	}

	/**
	 * Ids path: takes mutexes, collects the field keys to load, loads the entities and runs
	 * excute(dataEntities) on them. An empty ids array is not short-circuited; it goes on to the
	 * load and the null-or-empty check below.
	 */
	public OperationResult excute(Object[] ids) throws Exception {
		setProgressTip(ResManager.loadKDString("读取单据", "EntityOperateService_3", BOS_MSERVICE_OPERATION, new Object[0]));
		getOperateLog().beginMothed("excute(ids)", null);
		this.operationResult.setBillCount(ids.length);
		Object[] exeIds = requireDataMutex(ids);
		// When every id lost its mutex the method returns with only the mutex errors in the result
		// and without loading anything.
		if ((ids.length > 0) && (exeIds.length == 0)) {
			getOperateLog().endMothed("excute(ids)", "EntityOperateService.excute(ids): data " + "mutex failed, " + "return");

			return this.operationResult;
		}
		try {
			List<String> fieldKeys = new ArrayList<>();
			// Base field keys are collected first, then the subclass hook adds keys that depend on
			// the ids, and then plugins and business rules may add more in PreparePropertys.
			preparePropertys(fieldKeys);
			preparePropertys(exeIds, fieldKeys);

			getOperateLog().beginMothed("firePreparePropertys()", null);
			PreparePropertysEventArgs args = new PreparePropertysEventArgs();
			args.setFieldKeys(fieldKeys);
			this.plugInProxy.firePreparePropertys(args);
			this.opBizRuleService.firePreparePropertys(args);
			getOperateLog().endMothed("firePreparePropertys()", null);

			// The entity type is narrowed to the collected keys; duplicate keys in the list are
			// allowed.
			this.subEntityType = (MainEntityType) EntityMetadataCache.getSubDataEntityType(this.billEntityType.getName(),
					fieldKeys);

			DynamicObject[] objs = BusinessDataReader.load(exeIds, this.subEntityType, Boolean.valueOf(true));

			if (getOperateLog().isWriteLog()) {
				StringBuilder sb = new StringBuilder();
				sb.append("EntityOperateService.excute(ids[");
				// Logs at most five ids. For eight ids the text is "1,2,3,4,5... total 8 bills":
				// indexes 0 to 4 are appended, and at index 5 the total is appended and the loop
				// breaks. With exactly five ids no suffix appears.
				for (int i = 0; (i < exeIds.length) && (i <= 5); i++) {
					if (i >= 5) {
						sb.append("... total ").append(exeIds.length).append(" bills");
						break;
					}
					if (i > 0) {
						sb.append(",");
					}
					sb.append(String.valueOf(exeIds[i]));
				}
				sb.append("]): ");
				sb.append("get ").append(objs == null ? "0" : String.valueOf(objs.length)).append(" bills, ");

				sb.append("fields: ").append(String.join(",", new HashSet<>(fieldKeys)));
				getOperateLog().endMothed("excute(ids)", sb.toString());
			}

			// Loading nothing means the records are gone, and the operation fails with a localized
			// "data no longer exists" business exception.
			if ((objs == null) || (objs.length == 0)) {
				getOperateLog().endMothed("excute(ids)",
						"EntityOperateService.excute(ids): load bill failed, " + "return");
				throw new KDBizException(
						BosErrorCode.operationFailed,
						new Object[] {ResManager.loadKDString("数据已不存在，请刷新页面。",
										"EntityOperateService_19",
										"bos-mservice-operation",
										new Object[0])});
			}
			// Replaces the batch and the extended set with the loaded entities and updates the
			// shared context so mutex release and intent-lock release see them.
			setDataEntities(objs);
			this.operationContext.setDataEntities(this.dataEntities);

			excute(this.dataEntities);
		} finally {
			// Mutex release here is in addition to the release inside excute(dataEntities), so it
			// also runs when loading fails.
			release();
		}
		// Runs only after a normal return and reports ids whose records did not load.
		notExistRecords(exeIds, this.dataEntities);
		return this.operationResult;
	}

	/**
	 * Runs the stages in a fixed order: result initialization, validation,
	 * BeforeExecuteOperationTransaction, signature check, optional workflow-participant check, the
	 * transaction with its hooks, AfterExecuteOperationTransaction and the tasks. Each check that
	 * fails returns early, leaving the reason in operationResult.
	 */
	private void doExcete() throws Exception {
		String log_MothedName = "doExcete()";
		getOperateLog().beginMothed(log_MothedName, "EntityOperateService.doExcete() begin.");
		// Clears entities left over from an earlier run so the after-transaction event and
		// writeLog see only this run's commits.
		if (this._successDataEntities != null) {
			this._successDataEntities.clear();
		}
		// On the direct-entities path no narrowed type exists, so the full entity type is used.
		if (this.subEntityType == null) {
			this.subEntityType = this.billEntityType;
		}
		this.plugInProxy.setSubEntityType(this.subEntityType);
		this.opBizRuleService.setSubEntityType(this.subEntityType);

		getOperateLog().beginMothed("fireInitializeOperationResult()", null);
		this.plugInProxy.fireInitializeOperationResult(this.operationResult);
		this.opBizRuleService.fireInitializeOperationResult(this.operationResult);
		getOperateLog().endMothed("fireInitializeOperationResult()", null);

		getOperateLog()
				.info(ResManager.loadKDString("执行校验器", "EntityOperateService_5", BOS_MSERVICE_OPERATION, new Object[0]));

		List<ExtendedDataEntity> validExtendedDataRows = new ArrayList<>();
		// validate fills the list with the head rows that passed; false means no row can continue.
		if (!validate(validExtendedDataRows)) {
			getOperateLog().endMothed(log_MothedName, "EntityOperateService.doExcete(): validate = false, " + "return");
			return;
		}
		getOperateLog().info(
				ResManager.loadKDString("校验完毕，开始写库之前的数据准备", "EntityOperateService_6", BOS_MSERVICE_OPERATION, new Object[0]));
		getOperateLog().beginMothed("fireBeforeExecuteOperationTransaction()", null);
		BeforeOperationArgs beforeArgs = new BeforeOperationArgs(this.operationKey, validExtendedDataRows);
		fireBeforeExecuteOperationTransaction(beforeArgs);
		getOperateLog().endMothed("fireBeforeExecuteOperationTransaction()", null);
		// A plugin cancel fails the result. A non-blank cancel message wins; otherwise an existing
		// result message is kept, and only when none exists is the generic localized message used.
		if (beforeArgs.cancel) {
			this.operationResult.setSuccess(false);
			if (StringUtils.isNotBlank(beforeArgs.getCancelMessage())) {
				this.operationResult.setMessage(beforeArgs.getCancelMessage());
			} else if (StringUtils.isBlank(this.operationResult.getMessage())) {
				this.operationResult.setMessage(ResManager.loadKDString("未知插件在BeforeExecuteOperationTransaction事件中，取消了操作",
						"EntityOperateService_7", BOS_MSERVICE_OPERATION, new Object[0]));
			}
			getOperateLog().endMothed(log_MothedName, "EntityOperateService.doExcete(): plug set cancel, return");
			return;
		}
		// Uses the rows left in the args, so any rows plugins removed in the before event are not
		// processed.
		DynamicObject[] successObjs = getSuccessObjs(beforeArgs.getValidExtDataEntities());

		if (!signVerify(successObjs)) {
			getOperateLog().endMothed(log_MothedName, "EntityOperateService.doExcete(): signVerify = false, return");
			return;
		}

		// The workflow-participant check runs only when the ignoreAssignPerson option is the text
		// "false" in any case; when the option is absent the check is skipped.
		String ignoreAssignPerson = getOption().getVariables().get("ignoreAssignPerson");
		if ("false".equalsIgnoreCase(ignoreAssignPerson)) {
			if (!wfAssignPersons()) {
				getOperateLog().endMothed(log_MothedName,
						"EntityOperateService.doExcete(): wfAssignPersons = false, return");
				return;
			}
		}

		try (TraceSpan span = Tracer.create("OperateService", "beforeCallOperationTransaction")) {
			beforeCallOperationTransaction(successObjs);
		}
		// The dirty manager is initialized with the entities before the transaction writes them,
		// because writeLog later asks it for modified fields and change content.
		if (!cancelWriteLog()) {
			getBizModifyDirtyManager().init(this.subEntityType, successObjs, this.operationKey);
		}
		try (TraceSpan span = Tracer.create("OperateService", "callOperationTransaction")) {
			callOperationTransaction(successObjs);
		}
		try (TraceSpan span = Tracer.create("OperateService", "afterCallOperationTransaction")) {
			afterCallOperationTransaction(successObjs);
		}
		getOperateLog().info(ResManager.loadKDString("事务结束，开始执行插件 AfterExecuteOperationTransaction 事件",
				"EntityOperateService_8", BOS_MSERVICE_OPERATION, new Object[0]));
		getOperateLog().beginMothed("fireAfterExecuteOperationTransaction()", null);
		// The after event receives the validated rows from validation but an entity array built
		// from the entities the transaction actually processed.
		AfterOperationArgs afterArgs = new AfterOperationArgs(this.operationKey, validExtendedDataRows);
		// successObjs is rebound to the processed entities, so the tasks see only those and get an
		// empty array after a rollback.
		successObjs = new DynamicObject[this._successDataEntities.size()];
		afterArgs.setDataEntities(this._successDataEntities.toArray(successObjs));
		this.opBizRuleService.fireAfterExecuteOperationTransaction(afterArgs);
		this.plugInProxy.fireAfterExecuteOperationTransaction(afterArgs);
		getOperateLog().endMothed("fireAfterExecuteOperationTransaction()", null);

		callOperationTask(successObjs);

		getOperateLog().endMothed(log_MothedName, null);
	}

	/**
	 * Puts the operation into a needs-signature state: digests of the entities become the result's
	 * clear text, the result is marked unsuccessful with needSign set, and a localized prompt is
	 * shown. Expects at least one entity, since it reads the first element's type.
	 */
	private void signBillData(DynamicObject[] successObjs) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		getOperateLog().beginMothed("signBillData", null);
		String entityId = getOperationContext().getEntityTypeId();
		DynamicObjectCollection successdocs = new DynamicObjectCollection(successObjs[0].getDynamicObjectType(), null);
		for (int i = 0; i < successObjs.length; i++) {
			successdocs.add(successObjs[i]);
		}
		Map<Object, Object> clearTexts = SignService.computeDigests(entityId, successdocs);
		this.operationResult.setSuccess(false);
		this.operationResult.setNeedSign(true);
		this.operationResult.setShowMessage(true);
		this.operationResult.setClearText(SerializationUtils.toJsonString(clearTexts));
		this.operationResult.setMessage(ResManager.loadKDString("请在客户端签名认证", "EntityOperateService_9", BOS_MSERVICE_OPERATION, new Object[0]));
		getOperateLog().endMothed("signBillData", null);
	}

	/**
	 * Lists, as id plus a localized error, every entity whose pk has no entry in the digest map.
	 */
	private String collectUnSignData(DynamicObject[] successObjs, Map<Object, Object> clearTexts) {
		StringBuilder sb = new StringBuilder();
		Set<Object> signKeys = clearTexts.keySet();
		for (DynamicObject obj : successObjs) {
			Object pkId = obj.getPkValue();
			if (!signKeys.contains(pkId)) {
				sb.append("id:").append(pkId).append(
						ResManager.loadKDString("   error:所在组织不在受控范围！   ", "EntityOperateService_10", BOS_MSERVICE_OPERATION, new Object[0]));
			}
		}
		return sb.toString();
	}

	/**
	 * Wraps validate() for doExcete. On validation failure it writes the audit log immediately,
	 * and it also returns false when every head row has errors. A KDInteractionException is
	 * rethrown when ignoreinteraction is true; otherwise the result records the interaction
	 * request, is marked unsuccessful and has log writing suppressed.
	 */
	protected boolean validate(List<ExtendedDataEntity> validExtendedDataRows) {
		String log_MothedName = "validate(validExtendedDataRows)";
		getOperateLog().beginMothed(log_MothedName, null);
		try {
			try (TraceSpan span = Tracer.create("OperateService", "validate")) {
				if (!validate()) {
					writeLog(this.operationResult);
					getOperateLog().endMothed(log_MothedName, null);
					return false;
				}
			}
			addValidExtendedDataRows(validExtendedDataRows);
			if (validExtendedDataRows.isEmpty()) {
				getOperateLog().endMothed(log_MothedName,
						"EntityOperateService.validate: no pass bills. return false");
				return false;
			}
		} catch (KDInteractionException ex) {
			if (Boolean.parseBoolean(getOption().getVariableValue("ignoreinteraction", String.valueOf(false)))) {
				throw ex;
			}
			getOperationResult().setSuccess(false);
			getOperationResult().setSponsor(ex.getSponsor());
			getOperationResult().setInteractionContext(ex.getInteractionContext());
			getOperationResult().setCancelWriteLog(true);
			getOperateLog().endMothed(log_MothedName, "EntityOperateService.validate: KDInteractionException");
			return false;
		}
		getOperateLog().endMothed(log_MothedName, null);
		return true;
	}

	/**
	 * Runs the validators and decides whether execution can continue. Warnings are dropped when
	 * interaction or warnings are ignored. Errors fail the result but stop the run only in strict
	 * mode, because in lenient mode rows without errors still proceed. Finally it stops when every
	 * collected message is a warning.
	 */
	protected boolean validate() {
		getOperateLog().beginMothed("validate()", null);
		ValidateResultCollection resultCollection = tryValidate();

		boolean ignoreInteraction = Boolean
				.parseBoolean(this.option.getVariableValue("ignoreinteraction", String.valueOf(false)));
		boolean ignoreWarn = Boolean.parseBoolean(this.option.getVariableValue("ignorewarn", String.valueOf(false)));

		if ((ignoreInteraction) || (ignoreWarn)) {
			for (ValidateResult validateResult : resultCollection.getValidateErrors()) {
				// Iterates backwards so removing an entry does not shift the indexes still to be
				// visited.
				for (int i = validateResult.getAllErrorInfo().size() - 1; i >= 0; i--) {
					OperateErrorInfo errorInfo = validateResult.getAllErrorInfo().get(i);
					if (errorInfo.getLevel() == ErrorLevel.Warning) {
						validateResult.getAllErrorInfo().remove(i);
					}
				}
			}
		}
		if (resultCollection.errorSize(true) > 0) {
			this.operationResult.setValidateResult(resultCollection);
			this.operationResult.setSuccess(false);
			this.operationResult
					.setMessage(ResManager.loadKDString("数据校验发现错误！", "EntityOperateService_11", BOS_MSERVICE_OPERATION, new Object[0]));
			if (getStrictValidation()) {
				getOperateLog().endMothed("validate()", "EntityOperateService.validate: isStrictValidation, return false");
				return false;
			}
		}

		// Example: two warnings and nothing else gives a count of 2 equal to the total of 2, so
		// the method returns false and the caller can ask the user to confirm; one warning plus
		// one error lets the run continue in lenient mode.
		if ((!ignoreInteraction) && (!ignoreWarn)) {
			int warnInfoCount = 0;
			List<IOperateInfo> allOpInfo = this.operationResult.getAllErrorOrValidateInfo();
			for (IOperateInfo info : allOpInfo) {
				if ((info instanceof OperateErrorInfo)) {
					OperateErrorInfo errorInfo = (OperateErrorInfo) info;
					if (errorInfo.getLevel() == ErrorLevel.Warning) {
						warnInfoCount++;
					}
				}
			}
			if ((warnInfoCount > 0) && (warnInfoCount == allOpInfo.size())) {
				getOperateLog().endMothed("validate()", "EntityOperateService.validate: all is warn messages, return false");
				return false;
			}
		}
		getOperateLog().endMothed("validate()", null);
		return true;
	}

	/**
	 * Adds each head row whose data index is not among the error indexes. For three entities with
	 * errors only at index 1, rows 0 and 2 are added. When the error count equals the entity
	 * count, nothing is added.
	 */
	protected void addValidExtendedDataRows(List<ExtendedDataEntity> validExtendedDataRows) {
		if (this.operationResult.getValidateResult().errorSize() == this.dataEntities.length) {
			return;
		}
		String headEntityKey = this.billEntityType.getName();
		for (ExtendedDataEntity dataRow : this.extendDataEntitySet.FindByEntityKey(headEntityKey)) {
			int dataIndex = dataRow.getDataEntityIndex();
			if (!this.operationResult.getValidateResult().getErrorDataIndexs().contains(Integer.valueOf(dataIndex))) {
				validExtendedDataRows.add(dataRow);
			}
		}
	}

	/**
	 * Unwraps the rows to their entities, keeping the row order.
	 */
	protected DynamicObject[] getSuccessObjs(List<ExtendedDataEntity> validExtendedDataRows) {
		List<DynamicObject> list = new ArrayList<>(validExtendedDataRows.size());
		for (ExtendedDataEntity row : validExtendedDataRows) {
			list.add(row.getDataEntity());
		}
		DynamicObject[] successObjs = new DynamicObject[list.size()];
		successObjs = list.toArray(successObjs);
		return successObjs;
	}

	/**
	 * Subclass hook called outside the transaction, inside its own trace span, before the
	 * transaction starts.
	 */
	protected void beforeCallOperationTransaction(DynamicObject[] objs) {
	}

	/**
	 * Subclass hook called outside the transaction after it finishes, including when
	 * callOperationTransaction returned early after a rollback.
	 */
	protected void afterCallOperationTransaction(DynamicObject[] objs) {
	}

	/**
	 * Runs callOperation inside a TX.required handle named entity.operationKey, appends the
	 * returned entities to the success list and the result, and saves signature info on the
	 * signature-callback round. A null or empty input returns before the transaction is opened.
	 */
	protected void callOperationTransaction(DynamicObject[] objs) throws Exception {
		getOperateLog()
				.info(ResManager.loadKDString("开始启动事务，准备写入数据库", "EntityOperateService_12", BOS_MSERVICE_OPERATION, new Object[0]));

		if (objs == null) {
			return;
		}
		if (objs.length <= 0) {
			return;
		}
		String log_MothedName = "callOperationTransaction()";
		getOperateLog().beginMothed(log_MothedName, "EntityOperateService.callOperationTransaction(objs) begin.");

		if (this._successDataEntities == null) {
			this._successDataEntities = new ArrayList<>();
		}
		this.progressProxy.setBeginTrans(true);

		TXHandle txHandle = TX.required(this.billEntityType.getName() + "." + this.operationKey);
		Throwable primaryException = null;
		try {
			getOperateLog().info("EntityOperateService.callOperationTransaction: TX.required "
					+ getBillEntityType().getName() + "." + this.operationKey);
			try {
				DynamicObject[] successObjs = callOperation(objs);
				for (DynamicObject obj : successObjs) {
					this._successDataEntities.add(obj);
					this.operationResult.addSuccessPkId(obj.getPkValue());
				}
				// Signature info is saved inside the same transaction only on the callback round,
				// when both the sign and signCallbackFlag options are true.
				if ((Boolean.parseBoolean(getOption().getVariableValue("sign")))
						&& (Boolean.parseBoolean(getOption().getVariables().get("signCallbackFlag")))) {
					saveSignInfo(successObjs);
				}
			} catch (OperationException opEx) {
				getOperateLog().endMothed(log_MothedName,
						"EntityOperateService.callOperationTransaction: OperationException, TX."
								+ "markRollback " + getBillEntityType().getName() + "." + this.operationKey);
				txHandle.markRollback();
				rollback(objs, opEx);
				OperateErrorInfo errInfo = new OperateErrorInfo("", ErrorLevel.FatalError, opEx.getPkValue());
				errInfo.setTitle(opEx.getTitle());
				errInfo.setMessage(opEx.getMessage());
				this.operationResult.addErrorInfo(errInfo);
				return;
			} catch (KDInteractionException ex) {
				getOperateLog().endMothed(log_MothedName,
						"EntityOperateService.callOperationTransaction:KDInteractionException, TX" + ".markRollback "
								+ getBillEntityType().getName() + "." + this.operationKey);
				txHandle.markRollback();
				rollback(objs, ex);
				if (Boolean.parseBoolean(getOption().getVariableValue("ignoreinteraction", String.valueOf(false)))) {
					throw ex;
				}
				getOperationResult().setSuccess(false);
				getOperationResult().setSponsor(ex.getSponsor());
				getOperationResult().setInteractionContext(ex.getInteractionContext());
				getOperationResult().setCancelWriteLog(true);
				return;
			} catch (Exception ex) {
				getOperateLog().endMothed(log_MothedName,
						"EntityOperateService.callOperationTransaction:Exception, TX.markRollback "
								+ getBillEntityType().getName() + "." + this.operationKey);
				txHandle.markRollback();
				rollback(objs, ex);
				log.error(ex);
				throw ex;
			} catch (Throwable ex) {
				getOperateLog().endMothed(log_MothedName,
						"EntityOperateService.callOperationTransaction:Exception, TX.markRollback "
								+ getBillEntityType().getName() + "." + this.operationKey);
				txHandle.markRollback();
				rollback(objs, null);
				log.error(ex);
				throw ex;
			}
			getOperateLog().info("EntityOperateService.callOperationTransaction: TX.commit "
					+ getBillEntityType().getName() + "." + this.operationKey);
		} catch (Throwable e) {
			primaryException = e;
			throw e;
		} finally {
			if (txHandle != null) {
				if (primaryException != null) {
					try {
						txHandle.close();
					} catch (Throwable closeException) {
						primaryException.addSuppressed(closeException);
					}
				} else {
					txHandle.close();
				}
			}
		}
		getOperateLog().endMothed(log_MothedName, null);
	}

	/**
	 * Fires RollbackOperation to business rules first and then to plugins, with the entities the
	 * transaction was given.
	 */
	protected void rollback(DynamicObject[] objs, Exception ex) {
		getOperateLog().beginMothed("rollback()", null);

		getOperateLog().beginMothed("fireRollbackOperation()", null);
		RollbackOperationArgs args = new RollbackOperationArgs(objs);
		this.opBizRuleService.fireRollbackOperation(args);
		this.plugInProxy.fireRollbackOperation(args);
		getOperateLog().endMothed("fireRollbackOperation()", null);

		getOperateLog().endMothed("rollback()", null);
	}

	/**
	 * Runs inside the transaction. BeginOperationTransaction may replace the entity array and set
	 * two flags: cancelOperation skips beforeInvokeFormBusiness and executeOperate, while
	 * CancelFormService skips both form-business calls, at points 0 before and 1 after the write.
	 * For example, with only cancelOperation set, form business runs at both points but nothing is
	 * written. EndOperationTransaction and the workflow message still go out for the resulting
	 * array.
	 */
	protected DynamicObject[] callOperation(DynamicObject[] objs) {
		getOperateLog().beginMothed("callOperation(objs)", "EntityOperateService.callOperation() begin.");
		DynamicObject[] successObjs = objs;
		getOperateLog().beginMothed("fireBeginOperationTransaction()", null);
		BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(this.operationKey, objs);
		beginArgs.CancelFormService = false;
		beginArgs.cancelOperation = false;
		this.plugInProxy.fireBeginOperationTransaction(beginArgs);
		this.opBizRuleService.fireBeginOperationTransaction(beginArgs);
		getOperateLog().endMothed("fireBeginOperationTransaction()", null);
		successObjs = beginArgs.getDataEntities();
		if ((!beginArgs.cancelOperation) && (successObjs.length > 0)) {
			beforeInvokeFormBusiness(successObjs);
		}
		if ((!beginArgs.CancelFormService) && (successObjs.length > 0)) {
			invokeFormBusiness(successObjs, 0);
		}
		if ((!beginArgs.cancelOperation) && (successObjs.length > 0)) {
			getOperateLog()
					.info(ResManager.loadKDString("开始写入数据库", "EntityOperateService_13", BOS_MSERVICE_OPERATION, new Object[0]));

			getOperateLog().beginMothed("executeOperate()", "EntityOperateService.executeOperate() begin.");
			getOperateLog().Info(successObjs[0]);
			executeOperate(successObjs);
			getOperateLog().endMothed("executeOperate()", "EntityOperateService.executeOperate() end.");
		}
		if ((!beginArgs.CancelFormService) && (successObjs.length > 0)) {
			invokeFormBusiness(successObjs, 1);
		}

		getOperateLog()
				.info(ResManager.loadKDString("写库完毕，准备提交事务", "EntityOperateService_14", BOS_MSERVICE_OPERATION, new Object[0]));
		getOperateLog().beginMothed("fireEndOperationTransaction()", null);
		EndOperationTransactionArgs endArgs = new EndOperationTransactionArgs(this.operationKey, successObjs);
		this.opBizRuleService.fireEndOperationTransaction(endArgs);
		this.plugInProxy.fireEndOperationTransaction(endArgs);
		getOperateLog().endMothed("fireEndOperationTransaction()", null);

		// Runs last in the transaction, after both end events, with the entities that remained
		// after the begin event.
		sendWorkflowMsg(successObjs);

		getOperateLog().endMothed("callOperation(objs)", null);
		return successObjs;
	}

	/**
	 * Loads the workflow trigger class by name and calls it reflectively, so it does nothing when
	 * that class cannot be created. Any failure, including a null answer from canSendWfMsg, is
	 * logged and swallowed, so the operation does not fail here.
	 */
	private void sendWorkflowMsg(DynamicObject[] objs) {
		getOperateLog().beginMothed("sendWorkflowMsg(objs)", "EntityOperateService.sendWorkflowMsg(objs) begin.");
		if ((objs == null) || (objs.length == 0)) {
			return;
		}
		try {
			Object obj = TypesContainer.createInstance("kd.bos.workflow.service.TryTriggerProcessTask");
			if (obj != null) {
				String entityNumber = objs[0].getDataEntityType().getName();
				Boolean canSendWfMsg = (Boolean) MethodUtils.invokeMethod(obj, "canSendWfMsg",
						new Object[] { entityNumber, this.operationKey, this.option.getVariables() });

				if (canSendWfMsg.booleanValue()) {
					MethodUtils.invokeMethod(obj, "sendTriggerProcessMsg",
							new Object[] { objs, this.operationKey, this.option.getVariables() });
				}
			}
		} catch (Exception e) {
			log.error(e);
		}
		getOperateLog().endMothed("sendWorkflowMsg(objs)", null);
	}

	/**
	 * Subclass write step, called inside the transaction with the entities left after the begin
	 * event.
	 */
	protected abstract void executeOperate(DynamicObject[] objs);

	@Deprecated
	protected void beforeInvokeFormBusiness(DynamicObject[] dataEntities) {
	}

	@Deprecated
	protected void invokeFormBusiness(DynamicObject[] objs, int iActionPoint) {
	}

	/**
	 * Collects every field the load needs. The list includes identity fields, the fields each
	 * validator asks for, variables in business-rule preconditions, the status field with its
	 * operator and date fields, the organization field to check, signature and sign-filter fields,
	 * the type fields of item-class fields, and each entity's modifier and modify-time fields. The
	 * list may contain duplicates.
	 */
	protected void preparePropertys(List<String> fieldKeys) {
		getOperateLog().beginMothed("preparePropertys(fieldKeys)", null);
		String numberKey;
		String nameKey;
		if ((this.billEntityType instanceof BasedataEntityType)) {
			numberKey = ((BasedataEntityType) this.billEntityType).getNumberProperty();
			nameKey = ((BasedataEntityType) this.billEntityType).getNameProperty();
			if (StringUtils.isNotBlank(numberKey)) {
				fieldKeys.add(numberKey);
			}
			if (StringUtils.isNotBlank(nameKey)) {
				fieldKeys.add(nameKey);
			}
		} else if ((this.billEntityType instanceof BillEntityType)) {
			String billNoFieldKey = ((BillEntityType) this.billEntityType).getBillNo();
			if (StringUtils.isNotBlank(billNoFieldKey)) {
				fieldKeys.add(billNoFieldKey);
			}
		}
		// On the ids path this is the first call that builds the validation service, so
		// OnAddValidators sees a null entity array.
		ValidationService localValidationService = getValidationService();
		if (!localValidationService.getValidators().isEmpty()) {
			List<Map<String, Object>> validationMeta = (List<Map<String, Object>>) this.operateMetaMap
					.get(VALID_ATIONS);
			ValidateContext validateContext;
			for (AbstractValidator validator : localValidationService.getValidators()) {
				// Permission validators get the permission-entity context when the
				// permissionentityid option is set; all other validators get the ordinary context.
				if ((validator instanceof FunctionPermValidator)
						|| ((validator instanceof SpecialDataPermValidator))) {
					validateContext = createPermissionEntityValidateContext(validationMeta);
				} else {
					validateContext = createValidateContext(validationMeta);
				}
				validator.setValidateContext(validateContext);
				fieldKeys.addAll(validator.preparePropertys());
			}
		}

		String statusKey;
		for (IOperationServicePlugIn plugIn : this.opBizRuleService.getPlugIns()) {
			if ((plugIn instanceof AbstractOpBizRuleAction)) {
				AbstractOpBizRuleAction opBizRuleAction = (AbstractOpBizRuleAction) plugIn;
				if ((opBizRuleAction.getBizRule() != null)
						&& (StringUtils.isNotBlank(opBizRuleAction.getBizRule().getPrecondition()))) {
					getReferenceFields(opBizRuleAction.getBizRule().getPrecondition(), fieldKeys);
				}
			}
		}
		// The status field and the operator and date fields of the status item named by the
		// metadata value are loaded so the operation can set them.
		HashMap<String, Object> parameter = (HashMap<String, Object>) this.operateMetaMap.get("parameter");
		if (parameter != null) {
			statusKey = (String) parameter.get("statusProp");
			String statusVal = (String) parameter.get("value");
			IDataEntityProperty statusProperty = this.billEntityType.findProperty(statusKey);
			if (statusProperty != null) {
				fieldKeys.add(statusKey);
				if (((statusProperty instanceof BillStatusProp)) && (StringUtils.isNotBlank(statusVal))) {
					BillStatusProp.StatusItemPro itemPro = ((BillStatusProp) statusProperty).getStatusItem(statusVal);
					if (itemPro != null) {
						if (StringUtils.isNotBlank(itemPro.getOperationerKey())) {
							fieldKeys.add(itemPro.getOperationerKey());
						}
						if (StringUtils.isNotBlank(itemPro.getOperationDateKey())) {
							fieldKeys.add(itemPro.getOperationDateKey());
						}
					}
				}
			}
		}
		BaseDataServiceHelper baseDataServiceHelper = new BaseDataServiceHelper();
		// The organization field checked for this operation is preferred; when it is blank, the
		// entity's main organization field is used.
		String mainOrgProName = baseDataServiceHelper.getVerifyOrgPropertyName(getBillEntityType().getName(),
				this.operationKey);
		if ((mainOrgProName == null) || (mainOrgProName.trim().length() == 0)) {
			mainOrgProName = getBillEntityType().getMainOrg();
		}
		if (mainOrgProName != null) {
			fieldKeys.add(mainOrgProName);
		}
		List<SignField> fields = SignService.getSignField(this.billEntityType.getName(), 0L);
		// Signature field values are loaded only for bill types, and only before the signature
		// callback round.
		if ((!fields.isEmpty())
				&& (!Boolean.parseBoolean(getOption().getVariables().get("signCallbackFlag")))
				&& ((this.billEntityType instanceof BillEntityType))) {
			for (SignField field : fields) {
				fieldKeys.add(field.getId());
			}
		}

		if (!fields.isEmpty()) {
			fieldKeys.addAll(SignSchemeFilterService.getFilterFields(this.billEntityType));
		}

		// Scans only the keys collected so far. For an item-class field, the field holding its
		// type is added, because the value cannot be resolved without that type.
		List<String> itemClassTypeFieldKeys = new ArrayList<>();
		for (String fieldKey : fieldKeys) {
			IDataEntityProperty prop = getBillEntityType().findProperty(fieldKey);
			if ((prop instanceof ItemClassProp)) {
				ItemClassProp itemClassProp = (ItemClassProp) prop;
				itemClassTypeFieldKeys.add(itemClassProp.getTypePropName());
			}
		}
		fieldKeys.addAll(itemClassTypeFieldKeys);

		Map<String, EntityType> entityMap = this.billEntityType.getAllEntities();
		for (Map.Entry<String, EntityType> entry : entityMap.entrySet()) {
			EntityType type = entry.getValue();
			for (Map.Entry<String, IDataEntityProperty> it : type.getFields().entrySet()) {
				IDataEntityProperty dtprop = it.getValue();
				if ((dtprop instanceof ModifierProp)) {
					fieldKeys.add(dtprop.getName());
					// Only the first modifier field of each entity is added, while its modify-time
					// field is added separately.
					break;
				}
			}
			IModifyTimeProperty modifyTimeProperty = type.getModifyTimeProperty();
			if (modifyTimeProperty != null) {
				fieldKeys.add(modifyTimeProperty.getName());
			}
		}
		getOperateLog().endMothed("preparePropertys(fieldKeys)", null);
	}

	/**
	 * Subclass hook for adding field keys that depend on the ids being loaded.
	 */
	protected void preparePropertys(Object[] ids, List<String> fieldKeys) {
	}

	/**
	 * Reads logEnable from the metadata, so it must run after the metadata is loaded. A missing
	 * logEnable means audit logging is on.
	 */
	protected OperationResult createOperationResult() {
		OperationResult result = new OperationResult();
		if (this.dataEntities != null) {
			result.setBillCount(this.dataEntities.length);
		}
		Object logEnable = this.operateMetaMap.get("logEnable");
		boolean logEnableFlag = logEnable == null ? true : ((Boolean) logEnable).booleanValue();
		result.setCancelWriteLog(!logEnableFlag);

		return result;
	}

	/**
	 * Same logEnable rule as createOperationResult; with no metadata it returns false, meaning do
	 * not cancel.
	 */
	protected boolean cancelWriteLog() {

		if (this.operateMetaMap == null) {
			return false;
		}

		Object logEnable = this.operateMetaMap.get("logEnable");
		boolean logEnableFlag = logEnable == null ? true : ((Boolean) logEnable).booleanValue();
		return !logEnableFlag;
	}

	/**
	 * Builds the contexts, hands the permission context to the service and copies the bill numbers
	 * into the result before validation, so signature checks and messages can show numbers.
	 * Validation runs after the log span closes.
	 */
	protected ValidateResultCollection tryValidate() {
		getOperateLog().beginMothed("tryValidate()", "EntityOperateService.tryValidate() begin.");
		List<Map<String, Object>> validationMeta = (List<Map<String, Object>>) this.operateMetaMap
				.get(VALID_ATIONS);
		ValidateContext validateContext = createValidateContext(validationMeta);
		ValidationService localValidationService = getValidationService();
		localValidationService.setPermessionEntityValidateContext(createPermissionEntityValidateContext(validationMeta));
		Map<Object, String> billNos = buildBillNoMaps();
		this.operationResult.getBillNos().putAll(billNos);
		getOperateLog().endMothed("tryValidate()", null);
		return localValidationService.validate(validateContext);
	}

	/**
	 * Adds the built-in validators in this order: special data permission, function permission,
	 * mutex, bill existence, and temporary-attachment timeout. Bill existence is added only when
	 * entities were passed directly. These precede the metadata validators and any plugin
	 * additions.
	 */
	protected void addDefaultValidator(List<AbstractValidator> validators) {
		String entityKey = this.billEntityType.getName();
		String operateName = getOpName();
		String operateType = (String) this.operateMetaMap.get("type");

		SpecialDataPermValidator specDataPermValidator = new SpecialDataPermValidator();
		specDataPermValidator.setEntityKey(entityKey);
		specDataPermValidator.setOperateKey(this.operationKey);
		specDataPermValidator.setOperationName(operateName);
		specDataPermValidator.setOperateType(operateType);
		validators.add(specDataPermValidator);

		FunctionPermValidator funPermValidator = new FunctionPermValidator();
		funPermValidator.setEntityKey(entityKey);
		funPermValidator.setOperateKey(this.operationKey);
		funPermValidator.setOperationName(operateName);
		funPermValidator.setOperateType(operateType);
		validators.add(funPermValidator);

		MutexValidator mutexValidator = new MutexValidator();
		mutexValidator.setOperationCtx(getOperationContext());
		mutexValidator.setEntityKey(entityKey);
		mutexValidator.setOperationName(operateName);
		mutexValidator.setOperateKey(this.operationKey);
		mutexValidator.setOperateType(operateType);
		validators.add(mutexValidator);

		if (!this.invokeByIds) {
			BillExistsValidator billExistsValidator = new BillExistsValidator();
			billExistsValidator.setEntityKey(entityKey);
			billExistsValidator.setOperationName(operateName);
			billExistsValidator.setOperateKey(this.operationKey);
			billExistsValidator.setOperateType(operateType);
			validators.add(billExistsValidator);
		}

		TempAttTimeOutValidator attValidator = new TempAttTimeOutValidator();
		attValidator.setEntityKey(entityKey);
		attValidator.setOperationName(operateName);
		attValidator.setOperateKey(this.operationKey);
		attValidator.setOperateType(operateType);
		validators.add(attValidator);
	}

	/**
	 * Builds the service once: default validators, then the validators from the metadata, then
	 * business rules and plugins may change the list through OnAddValidators, and the final list
	 * is registered.
	 */
	private ValidationService getValidationService() {
		if (this.validationService == null) {
			List<Map<String, Object>> validationMeta = (List<Map<String, Object>>) this.operateMetaMap
					.get(VALID_ATIONS);
			String operateType = (String) this.operateMetaMap.get("type");
			String operateName = getOpName();

			this.validationService = createValidationService();
			this.validationService.setOperateLog(getOperateLog());

			List<AbstractValidator> validators = new ArrayList<>();

			addDefaultValidator(validators);

			List<AbstractValidator> opValidators = this.validationService.buildValidators(validationMeta, operateType,
					this.operationKey, operateName);

			validators.addAll(opValidators);

			getOperateLog().beginMothed("fireOnAddValidators", null);
			AddValidatorsEventArgs args = new AddValidatorsEventArgs(this.dataEntities, validators);
			this.opBizRuleService.fireOnAddValidators(args);
			this.plugInProxy.fireOnAddValidators(args);
			getOperateLog().endMothed("fireOnAddValidators", null);

			this.validationService.addAllValidator(args.getValidators());
		}
		return this.validationService;
	}

	/**
	 * A non-blank permissionentityid option switches to a permission context for that entity;
	 * otherwise the ordinary context is used.
	 */
	private ValidateContext createPermissionEntityValidateContext(List<Map<String, Object>> validationMeta) {
		String permessionEntityId = getOption().getVariableValue("permissionentityid", "");
		ValidateContext validateContext;
		if (StringUtils.isNotBlank(permessionEntityId)) {
			validateContext = new PermissionValidateContext(validationMeta, permessionEntityId, this.operationKey,
					this.extendDataEntitySet);
			initValidateContext(validateContext);
		} else {
			validateContext = createValidateContext(validationMeta);
		}
		return validateContext;
	}

	/**
	 * Copies the shared settings into a context; both context builders call it last.
	 */
	private void initValidateContext(ValidateContext validateContext) {
		validateContext.setOperateMetaMap(this.operateMetaMap);
		validateContext.setOption(getOption());
		validateContext.setOperateProgress(this.operateProgress);
		validateContext.setFuncLib(getFuncLib());
		String operateType = (String) this.operateMetaMap.get("type");
		String operateName = getOpName();
		validateContext.setOperateType(operateType);
		validateContext.setOperateName(operateName);
	}

	/**
	 * The ValidatePrefix event fires on every call made while entities exist, so plugins may see
	 * it several times in one run.
	 */
	private ValidateContext createValidateContext(List<Map<String, Object>> validationMeta) {
		ValidateContext validateContext = new ValidateContext(validationMeta, this.billEntityType.getName(),
				this.operationKey, this.extendDataEntitySet);

		validateContext.setBillEntityType(this.billEntityType);
		validateContext.setSubEntityType(this.subEntityType);

		if ((this.dataEntities != null) && (this.dataEntities.length > 0)) {
			ValidatePrefixArgs validatePrefixArgs = new ValidatePrefixArgs();
			this.plugInProxy.fireValidatePrefix(validatePrefixArgs);
			this.opBizRuleService.fireValidatePrefix(validatePrefixArgs);
			String validatePrefix = validatePrefixArgs.getPropName();

			validateContext.setValidatePrefix(validatePrefix);
		}

		initValidateContext(validateContext);
		return validateContext;
	}

	/**
	 * Factory hook so subclasses can supply their own validation service.
	 */
	protected ValidationService createValidationService() {
		return new ValidationService();
	}

	/**
	 * An interaction request from either proxy becomes a cancel unless ignoreinteraction is true.
	 * If plugins raise it, business rules do not receive the event. The result is marked
	 * unsuccessful and log writing is suppressed.
	 */
	private void fireBeforeExecuteOperationTransaction(BeforeOperationArgs beforeArgs) {
		try {
			this.plugInProxy.fireBeforeExecuteOperationTransaction(beforeArgs);
			this.opBizRuleService.fireBeforeExecuteOperationTransaction(beforeArgs);
		} catch (KDInteractionException ex) {
			if (Boolean.parseBoolean(getOption().getVariableValue("ignoreinteraction", String.valueOf(false)))) {
				throw ex;
			}
			getOperationResult().setSuccess(false);
			getOperationResult().setSponsor(ex.getSponsor());
			getOperationResult().setInteractionContext(ex.getInteractionContext());
			getOperationResult().setCancelWriteLog(true);
			beforeArgs.cancel = true;
		}
	}

	/**
	 * Runs each task in its own trace span with the shared context and result. A task exception
	 * propagates and stops the remaining tasks, and the span is still closed, with close failures
	 * suppressed onto it.
	 */
	private void callOperationTask(DynamicObject[] objs) {
		for (IOperationTask operationTask : this.operationTasks) {
			TraceSpan span = Tracer.create("OperateService",
					String.format("Task.%s", new Object[] { operationTask.getClass().getSimpleName() }));
			Throwable primaryException = null;
			try {
				getOperateLog().beginMothed("Task." + operationTask.getClass().getSimpleName() + ".execute()", null);
				operationTask.execute(getOperationContext(), objs, getOperationResult());
				getOperateLog().endMothed("Task." + operationTask.getClass().getSimpleName() + ".execute()", null);
			} catch (Throwable e) {
				primaryException = e;
				throw e;
			} finally {
				if (span != null) {
					if (primaryException != null) {
						try {
							span.close();
						} catch (Throwable closeException) {
							primaryException.addSuppressed(closeException);
						}
					} else {
						span.close();
					}
				}
			}
		}
	}

	/**
	 * Instantiates every registered task class; one that cannot be loaded or created is logged and
	 * skipped.
	 */
	private List<IOperationTask> getOperationTask() {
		Map<String, String> taskDefs = OpBizRuleTypeLoader.loadOperationTask();
		List<IOperationTask> list = new ArrayList<>();
		if (taskDefs != null) {
			for (Map.Entry<String, String> taskDef : taskDefs.entrySet()) {
				try {
					Class<?> cls = TypesContainer.getOrRegister(taskDef.getValue());
					IOperationTask task = (IOperationTask) TypesContainer.createInstance(cls);
					list.add(task);
				} catch (Exception e) {
					log.error(e);
				}
			}
		}
		return list;
	}

	/**
	 * Acts only when fewer entities loaded than ids were requested, comparing pks as strings.
	 * Blank ids and "0" are ignored. For ids [5,6,7] with 5 and 7 loaded, one error is recorded
	 * for "6".
	 */
	private void notExistRecords(Object[] ids, DynamicObject[] objs) {
		if (objs.length < ids.length) {
			Set<String> objIds = new HashSet<>(objs.length);
			for (DynamicObject obj : objs) {
				objIds.add(String.valueOf(obj.getPkValue()));
			}
			List<String> notExistIds = new ArrayList<>(ids.length);
			for (Object id : ids) {
				String idString = String.valueOf(id);
				if ((!StringUtils.isBlank(idString)) && (!StringUtils.equals("0", idString))
						&& (!objIds.contains(idString))) {
					notExistIds.add(idString);
					String message = String.format(ResManager.loadKDString("内码为%s资料不存在", "EntityOperateService_15", "bos-mservice-operation", new Object[0]), new Object[] { idString });
					this.operationResult.addErrorInfo(
							new ValidationErrorInfo("", id, 0, 0, "notExistRecords", "", message, ErrorLevel.Error));
				}
			}

			if (!notExistIds.isEmpty()) {
				getOperateLog().info("not exist ids:" + String.join(",", notExistIds));
			}
		}
	}

	/**
	 * Adds each variable of the precondition expression only when it is not already in the list.
	 */
	private void getReferenceFields(String preCondition, List<String> fieldKeys) {
		if (StringUtils.isNotBlank(preCondition)) {
			String[] keyList = CalcExprParser.getExprVariables(preCondition);
			for (String key : keyList) {
				if (!fieldKeys.contains(key)) {
					fieldKeys.add(key);
				}
			}
		}
	}

	/**
	 * Looks the service up on every call.
	 */
	private ICodeRuleService getCodeRuleService() {
		return ServiceFactory.getService(ICodeRuleService.class);
	}

	@Deprecated
	protected void recycleNumber(DynamicObject obj) {
	}

	/**
	 * Recycles numbers of entities with a non-blank bill number, passing parallel arrays of
	 * entities and numbers. It does nothing for non-bill types or types without a bill-number
	 * field.
	 */
	protected void recycleNumber(DynamicObject[] objs) {
		if ((objs == null) || (objs.length == 0)) {
			return;
		}
		if (!(this.billEntityType instanceof BillEntityType)) {
			return;
		}
		String billNoField = ((BillEntityType) this.billEntityType).getBillNo();
		if (StringUtils.isBlank(billNoField)) {
			return;
		}
		getOperateLog().beginMothed("recycleNumber()", null);
		List<String> billNos = new ArrayList<>();
		List<DynamicObject> objList = new ArrayList<>();
		for (DynamicObject obj : objs) {
			String billNo = obj.getString(billNoField);
			if (StringUtils.isNotBlank(billNo)) {
				billNos.add(billNo);
				objList.add(obj);
			}
		}
		if (!billNos.isEmpty()) {
			ICodeRuleService codeRuleService = getCodeRuleService();
			codeRuleService.recycleBatchNumber(this.billEntityType.getName(), objList.toArray(new DynamicObject[0]), null,
					billNos.toArray(new String[0]));
		}
		getOperateLog().endMothed("recycleNumber()", null);
	}

	/**
	 * Loaded once and reused for every validate context.
	 */
	protected FunctionManage getFuncLib() {
		if (this.funcLib == null) {
			this.funcLib = FunctionManage.get();
		}
		return this.funcLib;
	}

	/**
	 * Hands the processed entities and the option to the attachment service to persist their
	 * attachments.
	 */
	protected void persistAttachments(DynamicObject[] successObjs) {
		getOperateLog().beginMothed("persistAttachments()", null);

		IAttachmentOperateService attService = ServiceFactory
				.getService(IAttachmentOperateService.class);
		attService.persistAttachments(getOption(), successObjs);

		getOperateLog().endMothed("persistAttachments()", null);
	}

	/**
	 * Writes the audit log once per result: one entry per processed entity, then one entry per
	 * error or validation message. It ends by setting cancelWriteLog, so later calls return
	 * immediately. API requests are logged only when checkApiLogOpen allows it.
	 */
	protected void writeLog(OperationResult opResult) {
		if (opResult.isCancelWriteLog()) {
			return;
		}
		if ("api".equals(RequestContext.get().getClient()) && !checkApiLogOpen()){
			return;
		}
		getOperateLog().beginMothed("writeLog()", null);

		ILogService logService = ServiceFactory.getService(ILogService.class);
		List<AppLogInfo> appLogInfoList = new ArrayList<>(10);

		IDataEntityProperty billNoProp = null;
		MainOrgProp mainOrgProp = null;
		ISimpleProperty pkProp = this.subEntityType.getPrimaryKey();
		if ((this.subEntityType instanceof BasedataEntityType)) {
			BasedataEntityType bdType = (BasedataEntityType) this.subEntityType;
			if (StringUtils.isNotBlank(bdType.getNumberProperty())) {
				billNoProp = this.subEntityType.findProperty(bdType.getNumberProperty());
			}
			mainOrgProp = bdType.getMainOrgProperty();
		} else if ((this.subEntityType instanceof BillEntityType)) {
			billNoProp = this.subEntityType.findProperty(((BillEntityType) this.subEntityType).getBillNo());
			mainOrgProp = ((BillEntityType) this.subEntityType).getMainOrgProperty();
		}
		for (DynamicObject successObj : this._successDataEntities) {
			String msg = "";
			// The message names the bill number when there is one, and otherwise only the
			// operation.
			String billNo = billNoProp == null ? "" : (String) billNoProp.getValue(successObj);
			if (StringUtils.isBlank(billNo)) {
				msg = String.format(ResManager.loadKDString("%s成功", "EntityOperateService_16", "bos-mservice-operation", new Object[0]),
						new Object[] { getOpName() });
			} else {
				msg = String.format(
						ResManager.loadKDString("编号%s，%s成功", "EntityOperateService_17", "bos-mservice-operation", new Object[0]),
						new Object[] { billNo, getOpName() });
			}

			// A main-organization id of 0 makes buildLogInfo fall back to the request's
			// organization.
			Long mainOrgId = Long.valueOf(0L);
			if (mainOrgProp != null) {
				Object value = mainOrgProp.getValue(successObj);
				if ((value instanceof DynamicObject)) {
					DynamicObject mainOrg = (DynamicObject) value;
					mainOrgId = (Long) mainOrg.getPkValue();
				}
			}
			AppLogInfo logInfo = buildLogInfo(msg, mainOrgId);
			if (!StringUtils.isBlank(billNo)) {
				logInfo.setModifyBillNo(billNo);
			}
			logInfo.setOpName(getLogOperateName(successObj));

			// Field-level change details are added only for a successful result and an entity with
			// a pk, and only when monitored fields changed or the operation key is delete.
			if ((opResult.isSuccess()) && (pkProp != null) && (pkProp.getValue(successObj) != null)) {
				Object pkVal = pkProp.getValue(successObj);

				String pkValStr = pkVal.toString();

				String[] modifyFieldsInMonitor = getBizModifyDirtyManager().getModifyFieldsFullNameInMonitor(pkValStr);
				if ((modifyFieldsInMonitor.length > 0)
						|| ((modifyFieldsInMonitor.length == 0) && ("delete".equals(this.operationKey)))) {
					String modifyFields = String.join(",", modifyFieldsInMonitor);
					if (!StringUtils.isBlank(modifyFields)) {
						// The list is wrapped in commas, for example ",name,price,", so each field
						// name can be matched with its commas, and it is cut to 1020 characters.
						modifyFields = "," + modifyFields + ",";
					}
					if (modifyFields.length() > 1020) {
						modifyFields = modifyFields.substring(0, 1020);
					}
					logInfo.setModifyFields(modifyFields);

					EntityModifyInfo entityModifyInfo = getBizModifyDirtyManager().getEntityModifyInfo(pkValStr);
					BeforeSaveAuditLogArg beforeSaveAuditLog = new BeforeSaveAuditLogArg(entityModifyInfo);
					// Plugins and business rules may adjust the change info before its content is
					// built.
					this.plugInProxy.fireBeforeSaveAuditLog(beforeSaveAuditLog);
					this.opBizRuleService.fireBeforeSaveAuditLog(beforeSaveAuditLog);
					getBizModifyDirtyManager().buildContent(pkValStr, entityModifyInfo);
					getBizModifyDirtyManager().getModifyContent(pkValStr);

					Tuple<String, String> modifyContent = getBizModifyDirtyManager().getModifyContent(pkValStr);
					if (modifyContent != null) {
						String summaryContent = modifyContent.item1;
						// Summaries longer than 510 characters keep 507 characters plus "...", for
						// example 600 characters become 510.
						if ((summaryContent != null) && (summaryContent.length() > 510)) {
							summaryContent = summaryContent.substring(0, 507) + "...";
						}
						logInfo.setModifyContent(summaryContent);
						logInfo.setModifyContentTag(modifyContent.item2);
						if (StringUtils.isNotBlank(modifyContent.item2)) {
							// The change id is the pk plus the manager's modify flag, and is set
							// only when a content tag exists.
							logInfo.setModifyBillID(pkValStr + getBizModifyDirtyManager().getModifyFlag(pkValStr));
						}
					}
					// With no bill number, the pk serves as the logged bill number.
					if (StringUtils.isBlank(logInfo.getModifyBillNo())) {
						logInfo.setModifyBillNo(pkValStr);
					}
				}
			}
			appLogInfoList.add(logInfo);
		}
		if (!appLogInfoList.isEmpty()) {
			logService.addBatchLog(appLogInfoList);
		}

		List<IOperateInfo> errorInfos = opResult.getAllErrorOrValidateInfo();
		appLogInfoList = new ArrayList<>(10);
		if (!errorInfos.isEmpty()) {
			// For error messages the organization is found by the message's pk first, and then by
			// its data index for validation messages.
			ExtendedDataEntity[] billDataEntitys = this.extendDataEntitySet.FindByEntityKey(this.subEntityType.getName());
			Map<Integer, DynamicObject> dataIndexMap = new HashMap<>(billDataEntitys.length);
			Map<Object, DynamicObject> dataPkMap = new HashMap<>(billDataEntitys.length);
			for (ExtendedDataEntity dataEntity : billDataEntitys) {
				dataIndexMap.put(Integer.valueOf(dataEntity.getDataEntityIndex()), dataEntity.getDataEntity());
				if (dataEntity.getBillPkId() != null) {
					dataPkMap.put(dataEntity.getBillPkId(), dataEntity.getDataEntity());
				}
			}
			for (IOperateInfo errorInfo : errorInfos) {
				Long mainOrgId = Long.valueOf(0L);
				if ((mainOrgProp != null) && ((errorInfo instanceof OperateErrorInfo))) {
					DynamicObject billObj = null;
					if (errorInfo.getPkValue() != null) {
						billObj = dataPkMap.get(errorInfo.getPkValue());
					}
					if ((billObj == null) && ((errorInfo instanceof ValidationErrorInfo))) {
						int dataIndex = ((ValidationErrorInfo) errorInfo).getDataEntityIndex();
						billObj = dataIndexMap.get(Integer.valueOf(dataIndex));
					}
					if (billObj != null) {
						Object value = mainOrgProp.getValue(billObj);
						if ((value instanceof DynamicObject)) {
							DynamicObject mainOrg = (DynamicObject) value;
							mainOrgId = (Long) mainOrg.getPkValue();
						}
					}
				}
				AppLogInfo logInfo = buildLogInfo(errorInfo.getMessage(), mainOrgId);
				appLogInfoList.add(logInfo);
			}
			if (!appLogInfoList.isEmpty()) {
				logService.addBatchLog(appLogInfoList);
			}
		}
		opResult.setCancelWriteLog(true);
		getOperateLog().endMothed("writeLog()", null);
	}

	/**
	 * Maps each entity pk to its number or bill-number value, skipping entities without a pk. It
	 * returns an empty map when the type has no such field and reads dataEntities, so that field
	 * must be set.
	 */
	private Map<Object, String> buildBillNoMaps() {
		IDataEntityProperty billNoProp = null;
		if ((this.subEntityType instanceof BasedataEntityType)) {
			BasedataEntityType bdType = (BasedataEntityType) this.subEntityType;
			if (StringUtils.isNotBlank(bdType.getNumberProperty())) {
				billNoProp = this.subEntityType.findProperty(bdType.getNumberProperty());
			}
		} else if ((this.subEntityType instanceof BillEntityType)) {
			billNoProp = this.subEntityType.findProperty(((BillEntityType) this.subEntityType).getBillNo());
		}
		Map<Object, String> billNos = new HashMap<>();
		if (billNoProp == null) {
			return billNos;
		}
		for (DynamicObject billObj : this.dataEntities) {
			Object pkValue = billObj.getPkValue();
			if (pkValue != null) {
				String billNo = (String) billNoProp.getValue(billObj);
				billNos.put(pkValue, billNo);
			}
		}
		return billNos;
	}

	/**
	 * The appnumber option overrides the entity's app id, and an app number of "bos" leaves the
	 * app id empty. A null or zero organization id falls back to the request's organization.
	 */
	protected AppLogInfo buildLogInfo(String msg, Long orgId) {
		AppLogInfo logInfo = new AppLogInfo();
		logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
		String appId = "";
		String appNumber = getOption().getVariableValue("appnumber", "");
		if (StringUtils.isBlank(appNumber)) {
			appNumber = this.subEntityType.getAppId();
		}
		if ((StringUtils.isNotBlank(appNumber)) && (!StringUtils.equalsIgnoreCase("bos", appNumber))) {
			AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
			if (null != appInfo) {
				appId = appInfo.getId();
			}
		}
		logInfo.setBizAppID(appId);
		logInfo.setBizObjID(this.subEntityType.getName());
		if ((orgId == null) || (Long.compare(0L, orgId) == 0)) {
			logInfo.setOrgID(RequestContext.get().getOrgId());
		} else {
			logInfo.setOrgID(orgId.longValue());
		}
		logInfo.setOpTime(TimeServiceHelper.now());
		logInfo.setClientType(RequestContext.get().getClient());
		logInfo.setClientIP(RequestContext.get().getLoginIP());
		logInfo.setOpName(getOpName());
		logInfo.setOpDescription(msg);

		return logInfo;
	}

	/**
	 * Lists at most five entity pks and five success ids, for example "1,2,3,4,5... total 7 bills"
	 * for seven ids, and at most 50 error messages.
	 */
	private String buildOpResultLog(DynamicObject[] objs, OperationResult opResult) {
		int count = 5;
		StringBuilder sb = new StringBuilder();
		sb.append("EntityOperateService.excute(");
		sb.append(this.billEntityType.getName()).append(",");
		sb.append(this.operationKey).append(",");
		sb.append("[");
		if (objs != null) {
			for (int i = 0; (i < objs.length) && (i <= count); i++) {
				if (objs[i] != null) {
					if (i >= count) {
						sb.append("... total ").append(objs.length).append(" bills");
						break;
					}
					if (i > 0) {
						sb.append(",");
					}
					sb.append(String.valueOf(objs[i].getPkValue()));
				}
			}
		}
		sb.append("]),").append("\r\n");
		sb.append("cost ").append(String.valueOf(TimeServiceHelper.now().getTime() - this.startTime))
				.append(" ms,").append("\r\n");
		if (opResult == null) {
			sb.append("result = null");
		} else {
			sb.append("successIds = ");
			if ((opResult.getSuccessPkIds() != null) && (!opResult.getSuccessPkIds().isEmpty())) {
				for (int i = 0; (i < opResult.getSuccessPkIds().size()) && (i <= count); i++) {
					if (i >= count) {
						sb.append("... total ").append(opResult.getSuccessPkIds().size()).append(" bills");
						break;
					}
					if (i > 0) {
						sb.append(",");
					}
					sb.append(String.valueOf(opResult.getSuccessPkIds().get(i)));
				}
			} else {
				sb.append("null, ");
			}
			sb.append("\r\n");

			List<IOperateInfo> errInfos = opResult.getAllErrorOrValidateInfo();
			if (errInfos.isEmpty()) {
				sb.append("ErrorInfo = null").append("\r\n");
			} else if (errInfos.size() == 1) {
				sb.append("ErrorInfo_0 = ").append(errInfos.get(0).getMessage())
						.append("\r\n");
			} else {
				sb.append("ErrorInfos = ").append(errInfos.size()).append(" rows: ").append("\r\n");
				for (int i = 0; (i < 50) && (i < errInfos.size()); i++) {
					sb.append("ErrorInfo_").append(i).append(": ")
							.append(errInfos.get(i).getMessage()).append("\r\n");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Decides whether the user must pick the next workflow participants before the operation runs;
	 * on the callback round the check is skipped. When a choice is needed it returns false and
	 * marks the result unsuccessful, asking the client to choose when there is a single entity and
	 * reporting an error when there are several.
	 */
	private boolean wfAssignPersons() {
		getOperateLog().beginMothed(WF_ASSIGN_PERSONS, null);

		if (!Boolean.parseBoolean(getOption().getVariables().get("wfAssignCallbackFlag"))) {
			String isWfAssignPerson = getOption().getVariables().get(WF_ASSIGN_PERSONS);
			Map<String, Object> wfAssignResult = new HashMap<>(16);

			// With no wfAssignPersons option, the workflow service is asked about the first
			// entity. Its every non-null result entry is copied into the option as text when it
			// says assignment is needed.
			if (StringUtils.isBlank(isWfAssignPerson)) {
				IWorkflowService workFlowService = ServiceFactory
						.getService(IWorkflowService.class);
				String entityId = "";
				DynamicObject model = null;
				Map<String, Object> wfVar = new HashMap<>();
				if ((this.dataEntities != null) && (this.dataEntities.length > 0)) {
					model = this.dataEntities[0];
					entityId = getBillEntityType().getName();
					if ((this.invokeByIds) && (model.getPkValue() != null)) {
						wfVar.put("byIds", Boolean.TRUE);
					}
				}
				String modeType = getOption().getVariableValue("modeltypeforwf", "ifmob");
				wfVar.put("modeltype", modeType);

				try {
					wfAssignResult = workFlowService.getWfAssignPersons(entityId, this.operationKey, model, wfVar);
				} catch (Exception ex) {
					String errorMsg = ex.getMessage();
					if ((null != errorMsg) && (errorMsg.trim().length() > 0)) {
						List<OperateErrorInfo> errorInfos = new ArrayList<>();
						OperateErrorInfo errorInfo = new OperateErrorInfo();
						errorInfo.setLevel(ErrorLevel.Error);
						errorInfo.setMessage(errorMsg);
						errorInfos.add(errorInfo);
						this.operationResult.setAllErrorInfo(errorInfos);
						getOperateLog().error(ex);
						return false;
					}
				}
				if ((null != wfAssignResult) && (!wfAssignResult.isEmpty())
						&& (((Boolean) wfAssignResult.get("wfAssignPersons")).equals(Boolean.TRUE))) {
					Set<Map.Entry<String, Object>> entrySet = wfAssignResult.entrySet();
					if (null != entrySet) {
						Iterator<Map.Entry<String, Object>> ite = entrySet.iterator();
						if (null != ite) {
							Map.Entry<String, Object> entry = null;
							Object value = null;
							while (ite.hasNext()) {
								entry = ite.next();
								if (null != entry) {
									value = entry.getValue();
									if (null != value) {
										getOption().setVariableValue(entry.getKey(), value.toString());
									}
								}
							}
						}
					}
				}
			} else {
				// When the option is "true" and a process definition id is present, assignment
				// counts as needed without asking the workflow service.
				boolean isAllowNextPerson = Boolean.parseBoolean(isWfAssignPerson);
				if (isAllowNextPerson) {
					String procDefId = getOption().getVariables().get("procdefid");
					if (StringUtils.isNotBlank(procDefId)) {
						wfAssignResult = new HashMap<>();
						wfAssignResult.put("wfAssignPersons", Boolean.TRUE);
					}
				}
			}
			if ((null != wfAssignResult) && (Boolean.TRUE.equals(wfAssignResult.get("wfAssignPersons")))) {
				if ((this.dataEntities != null) && (this.dataEntities.length > 1)) {
					this.operationResult.setSuccess(false);
					this.operationResult.setNeedWfAssignPersons(false);

					List<OperateErrorInfo> errorInfos = new ArrayList<>();
					OperateErrorInfo errorInfo = new OperateErrorInfo();
					errorInfo.setLevel(ErrorLevel.Error);
					errorInfo.setMessage(ResManager.loadKDString("在需要指定下一步参与人的情况下不允许多选。", "EntityOperateService_18", "bos-mservice-operation", new Object[0]));
					errorInfos.add(errorInfo);
					this.operationResult.setAllErrorInfo(errorInfos);
				} else {
					this.operationResult.setSuccess(false);
					this.operationResult.setNeedWfAssignPersons(true);
				}
				return false;
			}
		}
		getOperateLog().endMothed(WF_ASSIGN_PERSONS, null);
		return true;
	}

	/**
	 * Checks signatures for the entities that match the sign scheme. When none match, the sign
	 * option is set false and the run continues. It otherwise stores the sign flag in the option,
	 * which the transaction reads later, and verifies existing signatures when required. A
	 * signature still to be made returns false after the license check and the digest calculation,
	 * so the client can sign and call back.
	 */
	private boolean signVerify(DynamicObject[] outSuccessObjs) {
		getOperateLog().beginMothed(SIGN_VERIFY, null);
		int length = outSuccessObjs == null ? 0 : outSuccessObjs.length;
		DynamicObject[] successObjs = SignSchemeFilterService.getDataBySignFilter(this.billEntityType, this.operationKey,
				outSuccessObjs);
		if ((successObjs == null) || (successObjs.length <= 0)) {
			this.option.setVariableValue("sign", "false");
			getOperateLog().endMothed(
					SIGN_VERIFY, String
							.format("实体:%s,操作key:%s,当前操作数据包：%s条，符合签名条件的操作实体数据包为空不签名验签，",
							new Object[] { this.billEntityType.getName(), this.operationKey, Integer.valueOf(length) }));

			return true;
		}

		DynamicObjectCollection col = new DynamicObjectCollection();
		col.addAll(Arrays.asList(successObjs));
		List<Object> ids = new ArrayList<>(successObjs.length);
		for (DynamicObject successObj : successObjs) {
			ids.add(successObj.getPkValue());
		}

		Map<String, Boolean> signFlag = SignService.getOpSignResult(this.billEntityType.getName(), this.operationKey,
				col);
		boolean sign = signFlag.get("sign").booleanValue();
		boolean verifySign = signFlag.get("verifySign").booleanValue();

		this.option.setVariableValue("sign", String.valueOf(sign));
		if (verifySign) {
			if (!verifySign(ids, this.operationResult)) {
				return false;
			}
		}

		// On the first round a license check precedes signing; digest failures are reported as the
		// result message and the run still stops.
		if ((sign) && (!Boolean.parseBoolean((String) getOption().getVariables().get("signCallbackFlag")))) {
			String formId = getBillEntityType().getName();
			String productVersion = LicenseServiceHelper.getProductVersion();
			String licenseCode = SignService.getCaLicneseCode(formId, productVersion);

			LicenseCheckResult result = LicenseServiceHelper.checkPerformGroup(licenseCode);
			if (!result.getHasLicense()) {
				this.operationResult.setSuccess(false);
				this.operationResult.setShowMessage(true);
				this.operationResult.setMessage(result.getMsg());
				getOperateLog().endMothed(SIGN_VERIFY, null);
				return false;
			}
			try {
				signBillData(successObjs);
			} catch (Exception ex) {
				this.operationResult.setSuccess(false);
				this.operationResult.setShowMessage(true);
				this.operationResult.setMessage(ex.getMessage());
			}
			getOperateLog().endMothed(SIGN_VERIFY, null);
			return false;
		}
		getOperateLog().endMothed(SIGN_VERIFY, null);
		return true;
	}

	/**
	 * Reads the client's signature and clear-text maps from the signResult and clearResult
	 * options. On the first save, their "0" entries are mapped to the first processed entity's pk;
	 * otherwise they are used as keyed by the client. The messages are saved inside the current
	 * transaction.
	 */
	private void saveSignInfo(DynamicObject[] successObjs) {
		getOperateLog().beginMothed("saveSignInfo()", null);
		Map<Object, Object> signTexts = new HashMap<>();
		Map<Object, Object> clearTexts = new HashMap<>();
		Map<Object, Object> signResult = (Map<Object, Object>) SerializationUtils
				.fromJsonString(getOption().getVariableValue("signResult"), Map.class);
		Map<Object, Object> clearResult = (Map<Object, Object>) SerializationUtils
				.fromJsonString(getOption().getVariableValue("clearResult"), Map.class);
		String formId = getBillEntityType().getName();

		boolean firstSave = Boolean.parseBoolean(getOption().getVariableValue("signFirstSave"));
		if (firstSave) {
			Object pkId = successObjs[0].getPkValue();
			signTexts.put(pkId, signResult.get("0"));
			clearTexts.put(pkId, clearResult.get("0"));
		} else {
			signTexts.putAll(signResult);
			clearTexts.putAll(clearResult);
		}
		SignService.saveSignMessage(formId, signTexts, clearTexts);

		// The signature log write runs under a TX.notSupported handle, which is closed afterwards
		// with close failures suppressed onto any write failure.
		TXHandle txHandle = TX.notSupported();
		Throwable primaryException = null;
		try {
			SignService.writeLog(formId, signTexts, clearTexts);
		} catch (Throwable e) {
			primaryException = e;
			throw e;
		} finally {
			if (txHandle != null) {
				if (primaryException != null) {
					try {
						txHandle.close();
					} catch (Throwable closeException) {
						primaryException.addSuppressed(closeException);
					}
				} else {
					txHandle.close();
				}
			}
		}
		getOperateLog().endMothed("saveSignInfo()", null);
	}

	/**
	 * Verifies stored signatures by pk and joins every failure into one message, using the bill
	 * number from the result or else the pk. The result's success flag and message are always
	 * overwritten, with an empty message when every signature is valid.
	 */
	private boolean verifySign(List<Object> ids, OperationResult result) {
		getOperateLog().beginMothed("verifySign(ids, result)", null);

		String formId = getBillEntityType().getName();
		Map<Object, VerifySignInfo> VerifySignInfos = SignService.verifySignByIds(formId, ids);
		boolean success = true;
		StringBuilder message = new StringBuilder();

		for (Map.Entry<Object, VerifySignInfo> info : VerifySignInfos.entrySet()) {
			if (!info.getValue().isSuccess()) {
				success = false;
				Object pkId = info.getKey();
				String billNo = result.getBillNos().get(pkId) == null ? String.valueOf(pkId)
						: result.getBillNos().get(pkId);
				message.append(String.format("单据【%s】 ", new Object[] { billNo }))
						.append(info.getValue().getMessage()).append("   ");
			}
		}
		result.setSuccess(success);
		if (!success) {
			result.setShowMessage(true);
		}

		log.info(String.format("单据：%s, 验签结果：%s，详细信息：%s", new Object[] { formId, Boolean.valueOf(success), message.toString() }));

		result.setMessage(message.toString());
		getOperateLog().endMothed("verifySign(ids, result)", null);
		return success;
	}

	@Deprecated
	protected OperationResult showBigDataProgressForm(Object[] ids, DynamicObject[] dataEntities) {
		// Returns an interaction result that opens the big-data executor form only when the option
		// enables it and isSplitPage is true; the base isSplitPage is always false, so the base
		// behavior returns null.
		if ((isBigDataNewThreadExecuter()) && (isSplitPage(dataEntities))) {
			InteractionContext interactionContext = new InteractionContext();
			interactionContext.setCustShowFormId("bos_bigdataopexecuter");
			interactionContext.getCustShowParameter().put("entitynumber", this.billEntityType.getName());
			interactionContext.getCustShowParameter().put("opkey", this.operationKey);
			interactionContext.getCustShowParameter().put("pkids", StringUtils.join(ids, ","));
			interactionContext.getCustShowParameter()
					.put("operateoption", SerializationUtils.toJsonString(getOption().getVariables()));

			OperationResult opResult = createOperationResult();
			opResult.setSponsor("OpBigDataExecute");
			opResult.setInteractionContext(interactionContext);
			return opResult;
		}
		return null;
	}

	@Deprecated
	protected boolean isBigDataNewThreadExecuter() {
		return Boolean.parseBoolean(
				getOption().getVariableValue("bos_bigdata_newthread", String.valueOf(false)));
	}

	/**
	 * Pushes the flag to both plugin proxies and the validation service, building the latter if it
	 * does not exist yet.
	 */
	protected void setSplitPageFlag(DynamicObject[] dataEntities) {
		boolean splitPage = isSplitPage(dataEntities);

		this.plugInProxy.setSplitPage(splitPage);
		this.opBizRuleService.setSplitPage(splitPage);
		getValidationService().setSplitPage(splitPage);
	}

	/**
	 * Subclass hook; the base never treats a batch as split into pages.
	 */
	protected boolean isSplitPage(DynamicObject[] dataEntities) {
		return false;
	}

	protected void setProgressTip(String tip) {
		this.progressProxy.feedbackMainProgress(tip);
	}

	/**
	 * Created by class name on first use and kept until initialize resets it.
	 */
	protected IBizModifyDirtyManager getBizModifyDirtyManager() {
		if (this.bizModifyDirtyManager == null) {
			this.bizModifyDirtyManager = ((IBizModifyDirtyManager) TypesContainer
					.createInstance("kd.bos.mservice.bizlog.BizModifyDirtyManager"));
		}
		return this.bizModifyDirtyManager;
	}

	/**
	 * Releases intent locks only when the isOpenIntentLocks option is true and the operation is a
	 * Submit, Save or Audit.
	 */
	private void releaseIntentLock() {
		OperateOption option = getOption();
		if ((option == null) || (!option.containsVariable("isOpenIntentLocks"))) {
			return;
		}
		String isOpenIntentLocks = option.getVariableValue("isOpenIntentLocks", "false");
		if ((!Boolean.parseBoolean(isOpenIntentLocks))
				|| (((!(this instanceof Submit)) && ((!(this instanceof Save))) && ((!(this instanceof Audit)))))) {
			return;
		}

		doReleaseIntentLock();
	}

	/**
	 * Releases intent locks for the non-blank pks of the context's entities under a single entity
	 * key; nothing is released when the context holds no entities. IOExceptions are logged and not
	 * rethrown.
	 */
	private void doReleaseIntentLock() {
		getOperateLog().beginMothed("releaseIntentLock()", null);
		try (DataMutex dataMutex = DataMutex.create()) {
			HashMap<String, Set<String>> entityMap = new HashMap<>(16);
			Set<String> objIdSet = new HashSet<>(16);
			String entityTypeId = this.operationContext.getEntityTypeId();
			DynamicObject[] dataEntities = this.operationContext.getDataEntities();
			if (dataEntities != null) {
				for (DynamicObject dataEntity : dataEntities) {
					Object pkValue = dataEntity.getPkValue();
					if (StringUtils.isNotBlank(pkValue)) {
						objIdSet.add(String.valueOf(pkValue));
					}
				}
				entityMap.put(entityTypeId, objIdSet);
				dataMutex.batchReleaseIntent(Arrays.asList(entityMap));
			}
		} catch (IOException e) {
			log.error("释放意向锁出错,error: %s", e.getMessage());
		}
		getOperateLog().endMothed("releaseIntentLock()", null);
	}

	/**
	 * Decides whether API requests are audit-logged: on when the cached app parameter level is
	 * "opLog", off for any other value or a missing key. It stays on when no parameter map is
	 * found or loading fails.
	 */
	private boolean checkApiLogOpen() {
		boolean open = true;
		try {
			AppParam appParam = new AppParam();
			appParam.setAppId("W3NF+MX967M");
			appParam.setViewType("15");
			appParam.setOrgId(100000L);
			appParam.setActBookId(0L);
			Map<String, Object> paramMap = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
			if (paramMap != null) {
				String result = (String) paramMap.getOrDefault("kapiloglevel", null);
				if ("opLog".equals(result)) {
					open = true;
				} else {
					open = false;
				}
			}
		} catch (Exception e) {
			log.error(e);
		}
		return open;
	}

	/**
	 * Subclass hook for the operation name written per entity in the audit log; by default it is
	 * the display name.
	 */
	protected String getLogOperateName(DynamicObject dynamicObject) {
		return getOpName();
	}
}

/*
 * Maps service names to implementation class names and makes one instance per class on first use,
 * shared by every name that maps to that class. getService(String) looks up the class name, then
 * takes the instance from INSTANCES or makes it by reflection under a lock. getService(Class)
 * picks the lookup key and checks the type of the result. putService can change a mapping at any
 * time, and later lookups follow the new mapping.
 */
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Hands out services by name: each name stands for an implementation class, made once on first use and
 * shared. A service is asked for by its name or by its interface (the interface's full name where two
 * interfaces share a simple name, else its simple name).
 */
public class ServiceFactory {

	private static final Log log = LogFactory.getLog(ServiceFactory.class);

	/**
	 * Service name to implementation class name, filled by the static block and by putService.
	 */
	private static final Map<String, String> CLASSES = new ConcurrentHashMap<>();
	/**
	 * Keyed by class name, not service name, so FormService and FormConfigService both get the
	 * same FormServiceImpl object.
	 */
	private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();

	static {
		CLASSES.put("FormService", "kd.bos.mservice.form.FormServiceImpl");
		CLASSES.put("FormConfigService", "kd.bos.mservice.form.FormServiceImpl");
		CLASSES.put("QueryService", "kd.bos.mservice.query.QueryServiceImpl");
		CLASSES.put("SystemParamService", "kd.bos.mservice.sysparam.SystemParamServiceImpl");
		CLASSES.put("SchTaskFormService", "kd.bos.mservice.task.SchTaskFormServiceImpl");
		CLASSES.put("ReportService", "kd.bos.mservice.report.ReportServiceImpl");
		CLASSES.put("MetadataService", "kd.bos.service.metadata.MetadataServiceImpl");
		CLASSES.put("MetadataLogService", "kd.bos.service.metadata.log.MetadataLogServiceImpl");
		CLASSES.put("DebugMetadataService", "kd.bos.service.metadata.DebugMetadataServiceImpl");
		CLASSES.put("IAttachmentService", "kd.bos.service.attachment.AttachmentServiceImpl");
		CLASSES.put("IAttachmentManagerService", "kd.bos.service.attachment.AttachmentManagerService");
		CLASSES.put("IAttachmentOperateService", "kd.bos.service.attachment.AttachmentOperateServiceImpl");
		CLASSES.put("DispatchService", "kd.bos.service.DispatchServiceImpl");
		CLASSES.put("IBaseDataService", "kd.bos.service.BaseDataServiceImpl");
		CLASSES.put("MQDeployService", "kd.bos.service.upgrade.MQDeployServiceImpl");
		CLASSES.put("BFTrackerService", "kd.bos.service.botp.BFTrackerServiceImpl");
		CLASSES.put("ConvertService", "kd.bos.service.botp.ConvertServiceImpl");
		// Tracing getService(IUserService.class) for kd.bos.service.IUserService: its full name is
		// not a key, so the simple name IUserService gives kd.bos.servicehelper.user.UserService;
		// for kd.bos.permission.api.IUserService the full-name key below matches first.
		CLASSES.put("IUserService", "kd.bos.servicehelper.user.UserService");
		CLASSES.put("kd.bos.permission.api.IUserService", "kd.bos.permission.api.UserServiceImpl");
		CLASSES.put("AsyncOpBizRuleActionService",
				"kd.bos.service.operation.bizrule.asyncbizrule.AsyncOpBizRuleActionServiceImpl");
		// services of the platform around this code, answered by stand-ins
		CLASSES.put("ILicenseService", "kd.bos.license.api.NoLicenseService");
		CLASSES.put("PermissionService", "kd.bos.permission.service.PermissionServiceImpl");
		CLASSES.put("ILogService", "kd.bos.log.api.LogServiceImpl");
		CLASSES.put("IInteService", "kd.bos.inte.api.InteServiceImpl");
		CLASSES.put("IOrgService", "kd.bos.org.api.OrgServiceImpl");
		CLASSES.put("RunModeService", "kd.bos.mservice.runmode.RunModeServiceImpl");
		CLASSES.put("ICodeRuleService", "kd.bos.coderule.api.CodeRuleServiceImpl");
		CLASSES.put("ProductSettingService", "kd.bos.productmodel.ProductFileServiceHelper");
		CLASSES.put("AisEntityService", "kd.bos.ais.mservice.AisEntityServiceImpl");
		CLASSES.put("BizAppService", "kd.bos.devportal.api.BizAppServiceImpl");
		CLASSES.put("BizScriptService", "kd.bos.devportal.api.BizScriptServiceImpl");
		CLASSES.put("UnitTestService", "kd.bos.devportal.api.UnitTestServiceImpl");
		CLASSES.put("IWorkflowService", "kd.bos.workflow.api.WorkflowServiceImpl");
		CLASSES.put("NotificationFormService", "kd.bos.notification.NotificationFormServiceImpl");
		CLASSES.put("PrintService", "kd.bos.print.PrintServiceImpl");
		CLASSES.put("BosPrintBusinessService", "kd.bos.print.BosPrintBusinessServiceImpl");
		CLASSES.put("OperationWebApi", "kd.bos.web.api.OperationWebApi");
		CLASSES.put("ApiService", "kd.bos.web.api.ApiService");
	}

	private ServiceFactory() {
	}

	/** The service of that interface; null when the one of its simple name is of another interface. */
	public static <T> T getService(Class<T> serviceClass) {
		Object service = getService(CLASSES.containsKey(serviceClass.getName()) ? serviceClass.getName()
				: serviceClass.getSimpleName());
		// isInstance is false for null, so an unknown name or an instance of another type gives
		// null instead of a ClassCastException.
		return serviceClass.isInstance(service) ? serviceClass.cast(service) : null;
	}

	/** The service of that name, or null when there is none. */
	@SuppressWarnings("unchecked")
	public static <T> T getService(String serviceName) {
		// Checked before the lookup because ConcurrentHashMap.get throws NullPointerException on a
		// null key.
		String className = serviceName == null ? null : CLASSES.get(serviceName);
		if (className == null) {
			return null;
		}
		Object service = INSTANCES.get(className);
		// The unlocked read comes first; the second read inside the lock stops two threads that
		// both missed from making the class twice.
		if (service == null) {
			synchronized (INSTANCES) {
				service = INSTANCES.get(className);
				if (service == null) {
					// If create throws, nothing is stored, so the next call tries again.
					service = create(className);
					INSTANCES.put(className, service);
				}
			}
		}
		// The cast is unchecked: a wrong T shows up as a ClassCastException at the caller's
		// assignment.
		return (T) service;
	}

	/** Registers (or replaces) the implementation class of a service name. */
	public static void putService(String serviceName, String className) {
		// Because instances are keyed by class name, pointing a name at a new class makes that
		// class on its next use, while an instance of the old class stays cached for any other
		// name still mapped to it.
		CLASSES.put(serviceName, className);
	}

	private static Object create(String className) {
		try {
			// Needs an accessible no-argument constructor; an exception thrown by that constructor
			// itself passes through unwrapped.
			return Class.forName(className).newInstance();
		} catch (ReflectiveOperationException e) {
			log.error("Service class " + className + " cannot be made", e);
			// A registered class that cannot be made fails here rather than returning null the way
			// an unknown name does.
			throw new IllegalStateException("Service class " + className + " cannot be made", e);
		}
	}
}

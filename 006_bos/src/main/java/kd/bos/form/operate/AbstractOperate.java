package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.IOperate;
import kd.bos.entity.operate.OperateLog;
import kd.bos.form.IFormView;
import kd.bos.param.ParameterReader;

/**
 * The base of the operations a form runs: what the operation's metadata says of it (its key,
 * name and type), the form and view it runs on, its option and parameters, and its execution log.
 */
public abstract class AbstractOperate implements IOperate {

	private static final String OP_EXECUTE_LOG = "opexecutelog";

	private Map<String, Object> opMeta = new HashMap<>();

	private String operateKey;

	private LocaleString operateName;

	private String type;

	private String entityId;

	private String pageId;

	private IFormView view;

	private OperateOption option = OperateOption.create();

	private Map<String, Object> parameter = new HashMap<>();

	private OperateLog operateLog;

	/**
	 * Takes the operation's key, name, type and parameters from its metadata.
	 */
	@SuppressWarnings("unchecked")
	public void initialize(Map<String, Object> opMeta) {
		this.opMeta = opMeta;
		this.operateKey = (String) opMeta.get("key");
		this.operateName = LocaleFromOpMeta(opMeta, "name");
		this.type = (String) opMeta.get("type");
		if (opMeta.get("parameter") instanceof Map) {
			parameter.putAll((Map<String, Object>) opMeta.get("parameter"));
		}
	}

	/**
	 * A text of the metadata in several languages: kept as it is, read from a map of locale to
	 * text, or taken as the text of the current language; null when missing.
	 */
	@SuppressWarnings("unchecked")
	protected LocaleString LocaleFromOpMeta(Map<String, Object> opMeta, String key) {
		Object value = opMeta.get(key);
		if (value instanceof LocaleString) {
			return (LocaleString) value;
		}
		if (value instanceof Map) {
			return LocaleString.fromMap((Map<String, Object>) value);
		}
		return value == null ? null : new LocaleString(value.toString());
	}

	public Map<String, Object> getOpMeta() {
		return opMeta;
	}

	public String getOperateKey() {
		return operateKey;
	}

	public LocaleString getOperateName() {
		return operateName;
	}

	public String getType() {
		return type;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}

	public OperateOption getOption() {
		return option;
	}

	public void setOption(OperateOption option) {
		this.option = option == null ? OperateOption.create() : option;
	}

	/**
	 * The parameters the operation runs with, which the caller may add to.
	 */
	public Map<String, Object> getParameter() {
		return parameter;
	}

	/**
	 * The execution log of the operation; it writes when the bill's parameters ask for it.
	 */
	public OperateLog getOperateLog() {
		if (operateLog == null) {
			boolean writeLog = false;
			if (StringUtils.isNotBlank(entityId)) {
				DynamicObject billParameter = ParameterReader.getBillParameter(entityId);
				writeLog = billParameter != null
						&& billParameter.getDataEntityType().getProperties().containsKey(OP_EXECUTE_LOG)
						&& billParameter.getBoolean(OP_EXECUTE_LOG);
			}
			operateLog = OperateLog.get(writeLog);
		}
		return operateLog;
	}
}

package kd.bos.form.operate.webapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.BasedataItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ModelEventProxy;

/**
 * What the converters of one web API request share: the bill's model, its main organisation, the
 * base data keys and objects already looked up (found or not), and the errors found, by row.
 */
public class ApiPropConvertContext {

	private final IDataModel model;

	private Long mainOrgId = 0L;

	private boolean checkImportable = true;

	private boolean checkBasedataPerm;

	private final Map<BasedataItem, Object> basePKs = new HashMap<>();

	private final Map<BasedataItem, BizBasedataPk> bizBasePKs = new HashMap<>();

	private final Map<String, Map<Object, DynamicObject>> baseObjs = new HashMap<>();

	private final Map<String, Set<Object>> pkIdsWithOutInDB = new HashMap<>();

	private boolean cacheMainOrgSuperiorOrgs;

	private Optional<List<Long>> mainOrgSuperiorOrgs = Optional.empty();

	private final List<ErrorInfo> errorInfos = new ArrayList<>();

	public ApiPropConvertContext(IDataModel model) {
		this.model = model;
	}

	public IDataModel getModel() {
		return model;
	}

	/**
	 * The model's event proxy, which tells its plug-ins of the base data found.
	 */
	public ModelEventProxy getModelEventProxy() {
		return model == null ? null : model.getService(ModelEventProxy.class);
	}

	public Long getMainOrgId() {
		return mainOrgId;
	}

	public void setMainOrgId(Long mainOrgId) {
		this.mainOrgId = mainOrgId == null ? 0L : mainOrgId;
	}

	/**
	 * Whether the values are checked as an import checks them when set.
	 */
	public boolean isCheckImportable() {
		return checkImportable;
	}

	public void setCheckImportable(boolean checkImportable) {
		this.checkImportable = checkImportable;
	}

	/**
	 * Whether base data is looked up only among what the user may pick.
	 */
	public boolean isCheckBasedataPerm() {
		return checkBasedataPerm;
	}

	public void setCheckBasedataPerm(boolean checkBasedataPerm) {
		this.checkBasedataPerm = checkBasedataPerm;
	}

	/**
	 * The key found for each value looked up (null for a blank value).
	 */
	public Map<BasedataItem, Object> getBasePKs() {
		return basePKs;
	}

	/**
	 * What was found for the values found more than once, or not at all, or only after the
	 * plug-ins narrowed the keys found.
	 */
	public Map<BasedataItem, BizBasedataPk> getBizBasePKs() {
		return bizBasePKs;
	}

	/**
	 * The base data objects loaded, by entity and key.
	 */
	public Map<String, Map<Object, DynamicObject>> getBaseObjs() {
		return baseObjs;
	}

	/**
	 * Whether the key was already looked for in the entity and not found.
	 */
	public boolean existPkIdsWithOutInDB(BasedataEntityType type, Object pkId) {
		Set<Object> pkIds = pkIdsWithOutInDB.get(type.getName());
		return pkIds != null && pkIds.contains(pkId);
	}

	public void recordPkIdsWithOutInDB(BasedataEntityType type, Object pkId) {
		pkIdsWithOutInDB.computeIfAbsent(type.getName(), name -> new HashSet<>()).add(pkId);
	}

	public boolean isCacheMainOrgSuperiorOrgs() {
		return cacheMainOrgSuperiorOrgs;
	}

	public void setCacheMainOrgSuperiorOrgs(boolean cacheMainOrgSuperiorOrgs) {
		this.cacheMainOrgSuperiorOrgs = cacheMainOrgSuperiorOrgs;
	}

	public Optional<List<Long>> getMainOrgSuperiorOrgs() {
		return mainOrgSuperiorOrgs;
	}

	public void setMainOrgSuperiorOrgs(Optional<List<Long>> mainOrgSuperiorOrgs) {
		this.mainOrgSuperiorOrgs = mainOrgSuperiorOrgs == null ? Optional.empty() : mainOrgSuperiorOrgs;
	}

	/**
	 * An error of the whole request.
	 */
	public void addErrorInfo(String message) {
		addErrorInfo(-1, message);
	}

	/**
	 * An error of the row of the request.
	 */
	public void addErrorInfo(int rowIndex, String message) {
		errorInfos.add(new ErrorInfo(rowIndex, message));
	}

	public List<ErrorInfo> getErrorInfos() {
		return errorInfos;
	}

	/**
	 * An error found, and the row of the request it is of (-1 for the whole request).
	 */
	public static class ErrorInfo {

		private final int rowIndex;

		private final String message;

		public ErrorInfo(int rowIndex, String message) {
			this.rowIndex = rowIndex;
			this.message = message;
		}

		public int getRowIndex() {
			return rowIndex;
		}

		public String getMessage() {
			return message;
		}
	}
}

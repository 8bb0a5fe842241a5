// Stand-in for the platform's BillShowParameter: what a bill page is opened with: the record, the bill's status, its type and layout, its cached page and data route.
package kd.bos.bill;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.mvc.cache.PageCache;

public class BillShowParameter extends FormShowParameter {

	private static final long serialVersionUID = 1L;

	private Object pkId;
	private BillOperationStatus billStatus = BillOperationStatus.ADDNEW;
	private String cachePageId;
	private String billTypeId;
	private Long layoutSchemeId;
	private Long layoutMainOrgId;
	private boolean disableLayoutScheme;
	private String permissionEntityId;
	private String routeKey;
	private String archiveKey;

	/**
	 * The primary key of the bill to show; none for a new bill.
	 */
	@SimplePropertyAttribute
	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	@SimplePropertyAttribute
	public BillOperationStatus getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(BillOperationStatus billStatus) {
		this.billStatus = billStatus;
	}

	/**
	 * The page whose cached data the bill is shown from, e.g. a bill made by a push not saved yet.
	 */
	@SimplePropertyAttribute
	public String getCachePageId() {
		return cachePageId;
	}

	public void setCachePageId(String cachePageId) {
		this.cachePageId = cachePageId;
	}

	@SimplePropertyAttribute
	public String getBillTypeId() {
		return billTypeId;
	}

	public void setBillTypeId(String billTypeId) {
		this.billTypeId = billTypeId;
	}

	@SimplePropertyAttribute
	public Long getLayoutSchemeId() {
		return layoutSchemeId;
	}

	public void setLayoutSchemeId(Long layoutSchemeId) {
		this.layoutSchemeId = layoutSchemeId;
	}

	@SimplePropertyAttribute
	public Long getLayoutMainOrgId() {
		return layoutMainOrgId;
	}

	public void setLayoutMainOrgId(Long layoutMainOrgId) {
		this.layoutMainOrgId = layoutMainOrgId;
	}

	@SimplePropertyAttribute
	public boolean isDisableLayoutScheme() {
		return disableLayoutScheme;
	}

	public void setDisableLayoutScheme(boolean disableLayoutScheme) {
		this.disableLayoutScheme = disableLayoutScheme;
	}

	/**
	 * The entity whose permissions the bill's operations are checked against, when not its own.
	 */
	@SimplePropertyAttribute
	public String getPermissionEntityId() {
		return permissionEntityId;
	}

	public void setPermissionEntityId(String permissionEntityId) {
		this.permissionEntityId = permissionEntityId;
	}

	@SimplePropertyAttribute
	public String getRouteKey() {
		return routeKey;
	}

	public void setRouteKey(String routeKey) {
		this.routeKey = routeKey;
	}

	@SimplePropertyAttribute
	public String getArchiveKey() {
		return archiveKey;
	}

	public void setArchiveKey(String archiveKey) {
		this.archiveKey = archiveKey;
	}

	@Override
	protected String getViewClass() {
		return "kd.bos.mvc.bill.BillView";
	}

	/**
	 * The bill's view a web API operation works on: a view of its own page, with the page's
	 * cache, set up from this parameter and the form's metadata.
	 */
	@Override
	public IFormView createViewForWebApi() {
		getFormConfigFromMeta();
		IFormView view = createView();
		view.addService(IPageCache.class, new PageCache(getPageId()));
		view.initialize(this);
		return view;
	}
}

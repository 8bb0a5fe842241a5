// Stand-in for the platform's FunctionBlackListInfo: a blacklisted app menu, with the form it opens.
package kd.bos.designer.productmodel.model;

public class FunctionBlackListInfo {

	private String appId;
	private String appName;
	private String menuId;
	private String menuName;
	private String menuNumber;
	private String formId;
	private String formName;
	private String formNumber;

	public FunctionBlackListInfo() {
	}

	public FunctionBlackListInfo(String appId, String appName, String menuId, String menuName, String menuNumber, String formId, String formName, String formNumber) {
		this.appId = appId;
		this.appName = appName;
		this.menuId = menuId;
		this.menuName = menuName;
		this.menuNumber = menuNumber;
		this.formId = formId;
		this.formName = formName;
		this.formNumber = formNumber;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getMenuNumber() {
		return menuNumber;
	}

	public void setMenuNumber(String menuNumber) {
		this.menuNumber = menuNumber;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getFormNumber() {
		return formNumber;
	}

	public void setFormNumber(String formNumber) {
		this.formNumber = formNumber;
	}
}

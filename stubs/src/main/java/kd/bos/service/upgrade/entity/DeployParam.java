// Stand-in for the platform's DeployParam: what a deploy task is asked to do: the package (url or folder, version, apps, product, developer), its categories and options.
package kd.bos.service.upgrade.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class DeployParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private long taskId;
	private String fullVer;
	private String dmUrl;
	private String appIds = "";
	private String productNumber;
	private String productName;
	private String isv;
	private Map<String, String> relyOn = new LinkedHashMap<>();
	private int category;
	private boolean unzip;
	private String dmSecret;
	private long deployPackagetId;
	private boolean undo;
	private boolean bigTablePack;
	private String appGroup = "";

	public DeployParam() {
	}

	public DeployParam(long taskId, String fullVer, String dmUrl, String appIds, String productNumber,
			String productName, String isv, Map<String, String> relyOn, int category) {
		this.taskId = taskId;
		this.fullVer = fullVer;
		this.dmUrl = dmUrl;
		this.appIds = appIds;
		this.productNumber = productNumber;
		this.productName = productName;
		this.isv = isv;
		if (relyOn != null) {
			this.relyOn = relyOn;
		}
		this.category = category;
	}

	public long getTaskId() {
		return taskId;
	}

	public String getFullVer() {
		return fullVer;
	}

	public void setFullVer(String fullVer) {
		this.fullVer = fullVer;
	}

	public String getDmUrl() {
		return dmUrl;
	}

	public String getAppIds() {
		return appIds;
	}

	public String getProductNumber() {
		return productNumber;
	}

	public String getProductName() {
		return productName;
	}

	public String getIsv() {
		return isv;
	}

	/** The versions of the products this package needs, by product number. */
	public Map<String, String> getRelyOn() {
		return relyOn;
	}

	public int getCategory() {
		return category;
	}

	public boolean isUnzip() {
		return unzip;
	}

	public void setUnzip(boolean unzip) {
		this.unzip = unzip;
	}

	public String getDmSecret() {
		return dmSecret;
	}

	public void setDmSecret(String dmSecret) {
		this.dmSecret = dmSecret;
	}

	public long getDeployPackagetId() {
		return deployPackagetId;
	}

	public void setDeployPackagetId(long deployPackagetId) {
		this.deployPackagetId = deployPackagetId;
	}

	public boolean isUndo() {
		return undo;
	}

	public void setUndo(boolean undo) {
		this.undo = undo;
	}

	public boolean isBigTablePack() {
		return bigTablePack;
	}

	public void setBigTablePack(boolean bigTablePack) {
		this.bigTablePack = bigTablePack;
	}

	public String getAppGroup() {
		return appGroup;
	}

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}
}

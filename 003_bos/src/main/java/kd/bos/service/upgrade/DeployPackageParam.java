package kd.bos.service.upgrade;

import java.io.Serializable;

/**
 * A package step to run: the task, the package's version, developer and name, whether it runs before or
 * after the package (DeployPackageType), and the gray app group it deploys into.
 */
public class DeployPackageParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long taskId;
	private final String ver;
	private final String isv;
	private final String pkName;
	private int type;
	private String appGroup;
	private boolean allAppGray;

	public DeployPackageParam(long taskId, String ver, String isv, String pkName) {
		this.taskId = taskId;
		this.ver = ver;
		this.isv = isv;
		this.pkName = pkName;
	}

	public long getTaskId() {
		return taskId;
	}

	public String getVer() {
		return ver;
	}

	public String getIsv() {
		return isv;
	}

	public String getPkName() {
		return pkName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAppGroup() {
		return appGroup;
	}

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	public boolean isAllAppGray() {
		return allAppGray;
	}

	public void setAllAppGray(boolean allAppGray) {
		this.allAppGray = allAppGray;
	}
}

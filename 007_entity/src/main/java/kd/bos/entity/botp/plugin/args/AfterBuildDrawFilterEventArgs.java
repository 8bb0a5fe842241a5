/*
 * Passes the target bill entity to conversion plug-ins after a draw filter is built, and lets a
 * plug-in return an extra QFilter. The target entity and filter accessors are exposed to scripts;
 * the source layout accessors are not.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class AfterBuildDrawFilterEventArgs extends ConvertPluginEventArgs {

	private DynamicObject targetDataEntity;
	/**
	 * Null until a plug-in calls setPlugFilter.
	 */
	private QFilter plugFilter;

	private String sourceLayout;

	public AfterBuildDrawFilterEventArgs(DynamicObject targetDataEntity) {
		this.targetDataEntity = targetDataEntity;
	}

	@KSMethod
	public DynamicObject getTargetDataEntity() {
		return this.targetDataEntity;
	}

	@KSMethod
	public QFilter getPlugFilter() {
		return this.plugFilter;
	}

	@KSMethod
	public void setPlugFilter(QFilter plugFilter) {
		this.plugFilter = plugFilter;
	}

	public String getSourceLayout() {
		return this.sourceLayout;
	}

	public void setSourceLayout(String sourceLayout) {
		this.sourceLayout = sourceLayout;
	}
}

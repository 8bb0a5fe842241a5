/*
 * Overrides beforeBuildGroupMode with an empty body, leaving the event arguments untouched.
 */
package kd.bos.plugin.sample.bill.billconvert.bizcase;

import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.BeforeBuildGroupModeEventArgs;

/**
 * 在构建分组方案之前，可修改默认的分组方案
 */
public class BeforeBuildGroupMode extends AbstractConvertPlugIn {

	@Override
	public void beforeBuildGroupMode(BeforeBuildGroupModeEventArgs e) {
	}

}

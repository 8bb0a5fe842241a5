/*
 * Narrows the source rows a conversion may draw by handing the framework one extra condition
 * through setPlugFilter: the billno field compared with "1" by a like operator.
 */
package kd.bos.plugin.sample.bill.billconvert.bizcase;

import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.orm.query.QFilter;

/**
 * AfterBuildDrawFilterEvent 自定义过滤：下推前对源单进行过滤（即做自定义的where条件确定下推哪些数据行）
 * AfterBuildDrawFilterEventArgs
 */
public class AfterBuildDrawFilterSample extends AbstractConvertPlugIn {
	
	public void afterBuildDrawFilter(AfterBuildDrawFilterEventArgs e)  {
	    QFilter filter = new QFilter("billno", "like", "1");
	    e.setPlugFilter(filter);
	}
}

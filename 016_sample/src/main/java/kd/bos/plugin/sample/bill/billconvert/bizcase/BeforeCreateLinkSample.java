/*
 * In beforeCreateLink, passes isCancelLink's result to setCancel. isCancelLink returns true, so
 * cancellation is requested on every call.
 */
package kd.bos.plugin.sample.bill.billconvert.bizcase;

import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.BeforeCreateLinkEventArgs;

/**
 * BeforeCreateLinkEvent<br/>
 * 
 * 在生成关联关系之前，可取消生成关联关系
 */
public class BeforeCreateLinkSample extends AbstractConvertPlugIn {
	
	public void beforeCreateLink(BeforeCreateLinkEventArgs e) {
		//是否取消生成关联关系
		e.setCancel(isCancelLink());
	}
	
	private boolean isCancelLink() {
		//比较复杂的校验则调用子方法最终返回是否取消生成关联关系
		
		return true;
	}
}

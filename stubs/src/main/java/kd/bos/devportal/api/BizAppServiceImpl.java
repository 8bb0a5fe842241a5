// Stand-in for the platform's BizAppService implementation: answers from the app and form metadata in the embedded database.
package kd.bos.devportal.api;

import kd.bos.servicehelper.devportal.BizAppServiceHelp;

public class BizAppServiceImpl implements BizAppService {

	@Override
	public String getAppIdByFormNum(String formNumber) {
		return BizAppServiceHelp.getAppIdByFormNum(formNumber);
	}

	@Override
	public String getAppIdByAppNumber(String appNumber) {
		return BizAppServiceHelp.getAppIdByAppNumber(appNumber);
	}
}

// Stand-in for the platform's BizAppService: finds the business app of a form or of an app number.
package kd.bos.devportal.api;

public interface BizAppService {

	String getAppIdByFormNum(String formNumber);

	String getAppIdByAppNumber(String appNumber);
}

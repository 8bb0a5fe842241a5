/*
 * On each call, asks the ILicenseService obtained from ServiceFactory whether isCosmic holds and
 * returns its answer.
 */
package kd.bos.form;

import kd.bos.license.api.ILicenseService;
import kd.bos.service.ServiceFactory;

public class LicenseUtil {
	public static boolean checkLicense() {
		ILicenseService licenseService = ServiceFactory.getService(ILicenseService.class);
		return licenseService.isCosmic(); 
	}
	
}

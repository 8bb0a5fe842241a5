package kd.bos.servicehelper;

import kd.bos.entity.ISVInfo;
import kd.bos.isv.ISVService;

/**
 * The registered developer (ISV) of this installation, as ISVService keeps it.
 */
public class ISVServiceHelper {

	private ISVServiceHelper() {
	}

	public static ISVInfo getISVInfo() {
		return ISVService.getISVInfo();
	}
}

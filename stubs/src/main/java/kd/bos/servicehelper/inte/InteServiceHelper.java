// Stand-in for the platform's InteServiceHelper: the display formats of a user, as FormatFactory reads them from the internationalisation service.
package kd.bos.servicehelper.inte;

import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;

public class InteServiceHelper {

	private InteServiceHelper() {
	}

	public static FormatObject getUserFormat(long userId) {
		return FormatFactory.getFormat(userId);
	}
}

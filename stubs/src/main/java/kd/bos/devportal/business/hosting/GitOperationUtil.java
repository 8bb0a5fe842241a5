// Stand-in for the platform's GitOperationUtil: the Git hosting of metadata; no Git server is reached here, so each request is only logged.
package kd.bos.devportal.business.hosting;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GitOperationUtil {

	private static final Log log = LogFactory.getLog(GitOperationUtil.class);

	public static void delete(String operation, String resourceId, String resourceType, Object plugin, String jsessionId) {
		log.info("git " + operation + " of " + resourceType + " " + resourceId + ": no Git hosting is set up");
	}
}

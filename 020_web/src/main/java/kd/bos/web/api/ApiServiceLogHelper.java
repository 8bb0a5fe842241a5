package kd.bos.web.api;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 开放接口的请求日志
 */
class ApiServiceLogHelper {

    private static Log log = LogFactory.getLog(ApiServiceLogHelper.class);

    private ApiServiceLogHelper() {
    }

    /** Logs the body of a POST call. */
    static void LogInfo(String data) {
        log.info("WebApi_log request data:" + data);
    }
}

package kd.bos.web.api;

import kd.bos.exception.KDException;
import kd.bos.kcf.ServiceContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 开放接口的异常处理：把异常转为接口的失败应答
 */
class OpenApiExceptionUtils {

    private static Log log = LogFactory.getLog(OpenApiExceptionUtils.class);

    private OpenApiExceptionUtils() {
    }

    /**
     * Replies a failure with the exception's message (or its error code's message) and error code.
     */
    static void dealThrowable(KDException e, ServiceContext ctx) {
        String code = e.getErrorCode() == null ? "" : e.getErrorCode().getCode();
        String message = e.getMessage();
        if (message == null && e.getErrorCode() != null) {
            message = e.getErrorCode().getMessage();
        }
        log.error(message, e);
        ctx.getResponse().fail(message, code);
    }

    /**
     * The message of the innermost cause, the exception's own when it has no cause, or its class
     * name when no message is given.
     */
    static String getErrorMsg(Exception e) {
        Throwable root = e;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root.getMessage() == null ? root.getClass().getName() : root.getMessage();
    }
}

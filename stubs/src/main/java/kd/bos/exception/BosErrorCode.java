// Stand-in for the platform's BosErrorCode: the platform's error codes; the message comes from the arguments given.
package kd.bos.exception;

public class BosErrorCode {

	public static final ErrorCode actionClassNotFound = new ErrorCode("bos.actionClassNotFound", "");
	public static final ErrorCode bOS = new ErrorCode("bos.bOS", "");
	public static final ErrorCode bOSNotImplemented = new ErrorCode("bos.bOSNotImplemented", "");
	public static final ErrorCode beanNotOfRequiredType = new ErrorCode("bos.beanNotOfRequiredType", "");
	public static final ErrorCode canNotCast = new ErrorCode("bos.canNotCast", "");
	public static final ErrorCode cannotLoadBeanClass = new ErrorCode("bos.cannotLoadBeanClass", "");
	public static final ErrorCode conversionNotSupported = new ErrorCode("bos.conversionNotSupported", "");
	public static final ErrorCode dataSource = new ErrorCode("bos.dataSource", "");
	public static final ErrorCode entityMetaDataNotExist = new ErrorCode("bos.entityMetaDataNotExist", "");
	public static final ErrorCode executeBatch = new ErrorCode("bos.executeBatch", "");
	public static final ErrorCode expressionParseFailed = new ErrorCode("bos.expressionParseFailed", "");
	public static final ErrorCode fieldNotExist = new ErrorCode("bos.fieldNotExist", "");
	public static final ErrorCode filterSqlBuilder = new ErrorCode("bos.filterSqlBuilder", "");
	public static final ErrorCode findPropertyFailed = new ErrorCode("bos.findPropertyFailed", "");
	public static final ErrorCode jSONParsing = new ErrorCode("bos.jSONParsing", "");
	public static final ErrorCode metaNotFound = new ErrorCode("bos.metaNotFound", "");
	public static final ErrorCode methodInvocation = new ErrorCode("bos.methodInvocation", "");
	public static final ErrorCode nullError = new ErrorCode("bos.nullError", "");
	public static final ErrorCode oAuthSecurity = new ErrorCode("bos.oAuthSecurity", "");
	public static final ErrorCode operationFailed = new ErrorCode("bos.operationFailed", "");
	public static final ErrorCode parse = new ErrorCode("bos.parse", "");
	public static final ErrorCode reportHeadEmpty = new ErrorCode("bos.reportHeadEmpty", "");
	public static final ErrorCode reportPluginInitError = new ErrorCode("bos.reportPluginInitError", "");
	public static final ErrorCode reportPluginNotFound = new ErrorCode("bos.reportPluginNotFound", "");
	public static final ErrorCode reportQueryError = new ErrorCode("bos.reportQueryError", "");
	public static final ErrorCode sQL = new ErrorCode("bos.sQL", "");
	public static final ErrorCode sQLRWTimeOut = new ErrorCode("bos.sQLRWTimeOut", "");
	public static final ErrorCode storageFileNotExist = new ErrorCode("bos.storageFileNotExist", "");
	public static final ErrorCode systemError = new ErrorCode("bos.systemError", "");
	public static final ErrorCode typeMismatch = new ErrorCode("bos.typeMismatch", "");
	public static final ErrorCode variableNameNotFound = new ErrorCode("bos.variableNameNotFound", "");
	public static final ErrorCode variableNotFound = new ErrorCode("bos.variableNotFound", "");
	public static final ErrorCode variableNotValid = new ErrorCode("bos.variableNotValid", "");

	private BosErrorCode() {
	}
}

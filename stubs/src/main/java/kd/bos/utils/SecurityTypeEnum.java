// Stand-in for the platform's SecurityTypeEnum: the kinds of security event written to the security log.
package kd.bos.utils;

public enum SecurityTypeEnum {

	ILLEIGALACCESS, OVERPERMISSION
}

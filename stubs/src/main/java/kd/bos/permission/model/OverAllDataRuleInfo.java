// Stand-in for the platform's OverAllDataRuleInfo: an overall data rule of a user.
package kd.bos.permission.model;

public class OverAllDataRuleInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}

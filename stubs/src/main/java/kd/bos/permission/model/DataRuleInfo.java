// Stand-in for the platform's DataRuleInfo: a data rule handed to the permission service.
package kd.bos.permission.model;

public class DataRuleInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}

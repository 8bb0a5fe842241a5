// Stand-in for the platform's AssignDataRulesInfo: data rules assigned to a user directly.
package kd.bos.permission.model;

public class AssignDataRulesInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}

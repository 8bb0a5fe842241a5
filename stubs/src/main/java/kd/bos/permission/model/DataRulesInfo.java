// Stand-in for the platform's DataRulesInfo: the data rules of a user or role.
package kd.bos.permission.model;

public class DataRulesInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}

// Stand-in for the platform's UserParam: a user row handed to the user service.
package kd.bos.permission.model;

public class UserParam implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}

// Stand-in for the platform's User: a user handed to the permission service.
package kd.bos.permission.model;

public class User implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}

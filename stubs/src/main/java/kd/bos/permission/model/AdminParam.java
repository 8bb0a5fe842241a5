// Stand-in for the platform's AdminParam: an organisation administrator setting handed to the permission service.
package kd.bos.permission.model;

public class AdminParam implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}

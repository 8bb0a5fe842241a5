// Stand-in for the platform's BizpartnerUser: a user of a business partner handed to the permission service.
package kd.bos.permission.model;

public class BizpartnerUser implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}

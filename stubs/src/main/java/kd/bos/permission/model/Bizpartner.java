// Stand-in for the platform's Bizpartner: a business partner handed to the permission service.
package kd.bos.permission.model;

public class Bizpartner implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}

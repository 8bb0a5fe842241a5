// Stand-in for the platform's PersonQueryParam: the query of persons handed to the user service.
package kd.bos.permission.model;

public class PersonQueryParam implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}

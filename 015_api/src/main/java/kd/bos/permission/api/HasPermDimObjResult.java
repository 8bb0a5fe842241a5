package kd.bos.permission.api;

/**
 * The dimension objects a user has a permission in: all of them, or the listed ones.
 */
public class HasPermDimObjResult implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}

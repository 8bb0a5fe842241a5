package kd.bos.permission.api;

/**
 * The dimension objects a user has a permission in (getAllPermDimObj).
 */
public class DimensionPermOrgResult implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}

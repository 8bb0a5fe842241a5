package kd.bos.permission.api;

/**
 * The data permission of a user in an organisation for a permission item (getDataPermission).
 */
public class DataPermissionResult implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}

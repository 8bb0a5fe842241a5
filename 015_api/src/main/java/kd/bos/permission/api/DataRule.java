package kd.bos.permission.api;

/**
 * The data rule of an operation of an entity, as the permission service finds it (getOperationRule).
 */
public class DataRule implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}

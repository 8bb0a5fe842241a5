package kd.bos.entity.operate;

/**
 * An operation on the data of an entity, run on a form.
 */
public interface IEntityOperate extends IOperate {

	/**
	 * Whether the form is not to be refreshed after the operation.
	 */
	void setCancelRefresh(boolean isCancelRefresh);
}

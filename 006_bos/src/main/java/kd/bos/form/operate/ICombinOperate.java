package kd.bos.form.operate;

/**
 * An operation that runs another one for the user (such as save and then submit): it remembers
 * the key of the operation the user asked for, so callbacks go back to that one.
 */
public interface ICombinOperate {

	String getOriOperateKey();
}

package kd.bos.entity.operate;

import java.util.List;

/**
 * Outcome of an operation on bills: whether it succeeded, and the keys of the bills it succeeded on.
 */
public interface IOperationResult {

	boolean isSuccess();

	List<Object> getSuccessPkIds();

	String getMessage();
}

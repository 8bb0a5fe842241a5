package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of operation types, such as those a form may offer.
 */
public class OperationTypes {

	private List<OperationType> opTypes = new ArrayList<>();

	public List<OperationType> getOpTypes() {
		return opTypes;
	}
}

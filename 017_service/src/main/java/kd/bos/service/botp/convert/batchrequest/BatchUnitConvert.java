package kd.bos.service.botp.convert.batchrequest;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.BillEntityType;

/**
 * Writes quantities converted between units into target fields, once all are known.
 */
public class BatchUnitConvert {

	private List<SetValueRequest> requests = new ArrayList<>();

	public BatchUnitConvert(BillEntityType targetMainType) {
	}

	public List<SetValueRequest> getRequests() {
		return requests;
	}

	public void batchDo() {
		for (SetValueRequest request : requests) {
			request.setValue();
		}
		requests.clear();
	}
}

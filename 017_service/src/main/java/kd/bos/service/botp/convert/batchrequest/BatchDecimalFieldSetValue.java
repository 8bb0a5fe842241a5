/*
 * Collects set-value requests and writes them in batchDo, rounding each BigDecimal value for a
 * decimal target field to that field's scale. The list is emptied afterwards so the same instance
 * can gather the next batch.
 */
package kd.bos.service.botp.convert.batchrequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.property.DecimalProp;

/**
 * Writes decimal values into target fields rounded (half up) to each field's scale.
 */
public class BatchDecimalFieldSetValue {

	private List<SetValueRequest> requests = new ArrayList<>();

	public BatchDecimalFieldSetValue(BillEntityType targetMainType) {
	}

	public List<SetValueRequest> getRequests() {
		return requests;
	}

	public void batchDo() {
		for (SetValueRequest request : requests) {
			Object value = request.getNewValue();
			if (value instanceof BigDecimal && request.getTargetFieldProp() instanceof DecimalProp) {
				int scale = ((DecimalProp) request.getTargetFieldProp()).getScale();
				// E.g. 2.345 at scale 2 becomes 2.35 and 2.344 becomes 2.34; other values, or
				// other fields, are written unchanged.
				request.setNewValue(((BigDecimal) value).setScale(scale, RoundingMode.HALF_UP));
			}
			request.setValue();
		}
		requests.clear();
	}
}

// Stand-in for the platform's ValidatePriorityComparator: validators with a lower priority number run first; equal ones keep their order.
package kd.bos.entity.validate;

import java.util.Comparator;

public class ValidatePriorityComparator implements Comparator<AbstractValidator> {

	@Override
	public int compare(AbstractValidator o1, AbstractValidator o2) {
		return Integer.compare(o1.getPriority(), o2.getPriority());
	}
}

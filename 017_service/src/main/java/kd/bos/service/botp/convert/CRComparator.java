package kd.bos.service.botp.convert;

import java.util.Comparator;

import kd.bos.entity.botp.ConvertRuleElement;

/**
 * The order in which a push tries the rules between two bills: the default rule first, then by
 * rule id.
 */
public class CRComparator implements Comparator<ConvertRuleElement> {

	@Override
	public int compare(ConvertRuleElement o1, ConvertRuleElement o2) {
		if (o1.isDefRule() != o2.isDefRule()) {
			return o1.isDefRule() ? -1 : 1;
		}
		String id1 = o1.getId() == null ? "" : o1.getId();
		String id2 = o2.getId() == null ? "" : o2.getId();
		return id1.compareTo(id2);
	}
}

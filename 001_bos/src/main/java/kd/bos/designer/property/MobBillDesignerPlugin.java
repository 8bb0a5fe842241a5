package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub-designer of a bill's mobile layout (the MobMeta property): the layout is edited as a
 * mobile bill form, with the bill's entity fields at hand.
 */
public class MobBillDesignerPlugin extends BillListCDWDesignerPlugin {

	@Override
	protected String getModelType(String propertyName) {
		return "MobileBillFormModel";
	}

	/** The mobile designer gets the form items and the entity items; only the latter are offered. */
	@SuppressWarnings("unchecked")
	@Override
	protected List<Object> getEntityItems(Object context) {
		if (context instanceof List && ((List<Object>) context).size() > 1 && ((List<Object>) context).get(1) instanceof List) {
			return (List<Object>) ((List<Object>) context).get(1);
		}
		return new ArrayList<>();
	}
}

// Stand-in for the platform's print BaseContainer: a print template element holding others, filled when the template indexes its items.
package kd.bos.metadata.print.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseContainer<T> extends BaseControl<T> {

	private final List<BaseControl<?>> items = new ArrayList<>();

	/** The children, in index order. */
	public List<BaseControl<?>> get() {
		return items;
	}

	@Override
	public Map<String, Object> createDesignerControl() {
		Map<String, Object> ctl = super.createDesignerControl();
		List<Map<String, Object>> children = new ArrayList<>(items.size());
		for (BaseControl<?> item : items) {
			children.add(item.createDesignerControl());
		}
		ctl.put("items", children);
		return ctl;
	}
}

package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

/**
 * Design-time description of a control that holds other controls. Its children are the form
 * items whose parent id is its id; the form fills getItems when it indexes its items. The client
 * map lists the children's maps under "items", and the runtime container holds their runtime
 * controls.
 *
 * @param <T> the runtime container
 */
public abstract class ContainerAp<T extends Container> extends ControlAp<Container> {

	private final List<ControlAp<?>> items = new ArrayList<>();
	private String alignItems;

	/**
	 * The child controls, in index order.
	 */
	public List<ControlAp<?>> getItems() {
		return items;
	}

	/**
	 * How the children are aligned across the container's direction, as CSS align-items.
	 */
	@SimplePropertyAttribute
	public String getAlignItems() {
		return alignItems;
	}

	public void setAlignItems(String alignItems) {
		this.alignItems = alignItems;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		if (alignItems != null) {
			ctl.put("ai", alignItems);
		}
		createChildControls(ctl);
		return ctl;
	}

	/**
	 * Puts the client maps of the children under "items"; a container whose client builds its own
	 * children leaves them out.
	 */
	protected void createChildControls(Map<String, Object> ctl) {
		List<Map<String, Object>> children = new ArrayList<>(items.size());
		for (ControlAp<?> item : items) {
			children.add(item.createControl());
		}
		ctl.put("items", children);
	}

	/**
	 * A plain container; the containers of a kind of their own give their runtime control.
	 */
	@Override
	protected Container createRuntimeControl() {
		return new Container();
	}

	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		super.setRuntimeSimpleProperties(ctl);
	}

	@Override
	public Container buildRuntimeControl() {
		Container ctl = super.buildRuntimeControl();
		buildRuntimeChildControls(ctl);
		return ctl;
	}

	/**
	 * Adds the runtime controls of the children to the runtime container.
	 */
	protected void buildRuntimeChildControls(Container ctl) {
		for (ControlAp<?> item : items) {
			Control child = item.buildRuntimeControl();
			if (child != null) {
				ctl.getItems().add(child);
			}
		}
	}
}

package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.CreateUIElemntByEntityItemEvent;
import kd.bos.form.control.events.CreateUIElemntListener;
import kd.bos.form.control.events.KeyPressArgs;
import kd.bos.form.control.events.PropertyButtonClickListener;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.control.events.ShortCutKeyListener;

/**
 * The form designer control. The design being edited lives in the client: the server opens a
 * design in it, changes its properties and adds controls to it, reads back the content the client
 * posted, and hands the client's property clicks, dropped entity items and shortcut keys to its
 * listeners.
 */
public class FormDesigner extends Control {

	private final List<CreateUIElemntListener> createUIElemntListeners = new ArrayList<>();
	private final List<PropertyButtonClickListener> propertyButtonClickListeners = new ArrayList<>();
	private final List<ShortCutKeyListener> shortCutKeyListeners = new ArrayList<>();

	public void addCreateUIElemntListener(CreateUIElemntListener listener) {
		createUIElemntListeners.add(listener);
	}

	public void addPropertyButtonClickListener(PropertyButtonClickListener listener) {
		propertyButtonClickListeners.add(listener);
	}

	public void addShortCutKeyListener(ShortCutKeyListener listener) {
		shortCutKeyListeners.add(listener);
	}

	private IClientViewProxy getProxy() {
		return getView().getService(IClientViewProxy.class);
	}

	/** Opens the design of a model type in the designer. */
	public void open(String modelType, Map<String, Object> designMeta) {
		getProxy().invokeControlMethod(getKey(), "open", modelType, designMeta);
	}

	/** The design as the client last posted it; null before it posted any. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getContent() {
		return (Map<String, Object>) getProxy().getViewState(getKey());
	}

	/** Sets a property of a designer item: the map names the item, the property and the value. */
	public void setProperty(Map<String, Object> propValue) {
		getProxy().invokeControlMethod(getKey(), "setProperty", propValue);
	}

	/** Shows only the given side bars (entity tree, outline, toolbox...). */
	public void resetSideBar(String[] sideBars) {
		getProxy().invokeControlMethod(getKey(), "resetSideBar", (Object) sideBars);
	}

	/** Marks the errors of a failed save on the items they concern. */
	public void showErrors(List<Map<String, Object>> errors) {
		getProxy().invokeControlMethod(getKey(), "showErrors", errors);
	}

	/** Adds a control, described as the designer describes controls, to a container. */
	public void createUIElement(Map<String, Object> control, Map<String, Object> container) {
		getProxy().invokeControlMethod(getKey(), "createUIElement", control, container);
	}

	private PropertyEvent toPropertyEvent(Map<String, Object> args) {
		@SuppressWarnings("unchecked")
		Map<String, Object> param = (Map<String, Object>) args.get("param");
		return new PropertyEvent(this, (String) args.get("itemId"), (String) args.get("metaType"),
				(String) args.get("propertyName"), param);
	}

	/** The client clicked a property that opens a sub-designer. */
	public void propertyButtonClick(Map<String, Object> args) {
		PropertyEvent e = toPropertyEvent(args);
		for (PropertyButtonClickListener listener : propertyButtonClickListeners) {
			listener.openSubDesigner(e);
		}
	}

	/** The client set a property. */
	public void afterSetProperty(Map<String, Object> args) {
		PropertyEvent e = toPropertyEvent(args);
		for (PropertyButtonClickListener listener : propertyButtonClickListeners) {
			listener.afterSetProperty(e);
		}
	}

	/** The client dropped an entity item onto a container. */
	public void createUIElemntByEntityItem(Map<String, Object> item, Map<String, Object> container) {
		CreateUIElemntByEntityItemEvent e = new CreateUIElemntByEntityItemEvent(this, item, container);
		for (CreateUIElemntListener listener : createUIElemntListeners) {
			listener.createUIElemntByEntityItem(e);
		}
	}

	/** The client pressed a key. */
	public void keyDown(Map<String, Object> args) {
		KeyPressArgs keys = new KeyPressArgs(((Number) args.get("keyCode")).intValue(),
				Boolean.TRUE.equals(args.get("ctrlKey")), Boolean.TRUE.equals(args.get("shiftKey")),
				Boolean.TRUE.equals(args.get("altKey")));
		for (ShortCutKeyListener listener : shortCutKeyListeners) {
			listener.keyDown(keys);
		}
	}
}

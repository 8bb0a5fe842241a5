package kd.bos.form.plugin;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.FlexBeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Base of the form plug-ins: it keeps the view it is bound to and gives the plug-in its model,
 * page cache and controls; every event hook does nothing until a plug-in overrides it.
 */
public abstract class AbstractFormPlugin implements IFormPlugin {

	private static final Log log = LogFactory.getLog(AbstractFormPlugin.class);

	protected IFormView view;

	private String pluginName;

	/**
	 * The name the plug-in was registered under; without one, its class name.
	 */
	@Override
	public String getPluginName() {
		return pluginName == null ? getClass().getName() : pluginName;
	}

	@Override
	public void setPluginName(String name) {
		this.pluginName = name;
	}

	@Override
	public void setView(IFormView formView) {
		this.view = formView;
	}

	public IFormView getView() {
		return view;
	}

	public IDataModel getModel() {
		return view.getModel();
	}

	public IPageCache getPageCache() {
		return view.getPageCache();
	}

	public <T extends Control> T getControl(String key) {
		return view.getControl(key);
	}

	/**
	 * Makes this plug-in a click listener of the controls with the given keys; keys without a
	 * control are passed over.
	 */
	public void addClickListeners(String... keys) {
		for (String key : keys) {
			Control control = getControl(key);
			if (control != null) {
				control.addClickListener(this);
			}
		}
	}

	/**
	 * Makes this plug-in an item click listener of the controls with the given keys; keys without
	 * a control are passed over.
	 */
	public void addItemClickListeners(String... keys) {
		for (String key : keys) {
			Control control = getControl(key);
			if (control != null) {
				control.addItemClickListener(this);
			}
		}
	}

	/**
	 * The answer to a confirm message the plug-in showed; a plug-in that also takes the role of a
	 * confirm callback gets it here too.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
	}

	@Override
	public void destory() {
	}

	@Override
	public void flexBeforeClosed(FlexBeforeClosedEvent e) {
	}

	@Override
	public void trace(Object object) {
		log.info(String.valueOf(object));
	}
}

package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * Base of every control of a form: a key from the form metadata, the view it is bound to and that
 * view's client proxy, through which the control sends its actions to the browser.
 */
@KSObject
public class Control {

	protected String key;

	protected IFormView view;

	protected IClientViewProxy clientViewProxy;

	private IDataModel model;

	protected List<ClickListener> clickListeners = new ArrayList<>();

	protected List<ItemClickListener> itemClickListeners = new ArrayList<>();

	protected List<UploadListener> uploadListeners = new ArrayList<>();

	@KSMethod
	@SimplePropertyAttribute
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@KSMethod
	public IFormView getView() {
		return view;
	}

	/**
	 * Binds the control to a view; the view's client proxy is taken at the same time.
	 */
	public void setView(IFormView view) {
		this.view = view;
		this.clientViewProxy = view == null ? null : view.getService(IClientViewProxy.class);
	}

	/**
	 * The model given to the control, else the model of its view.
	 */
	@KSMethod
	public IDataModel getModel() {
		if (model != null) {
			return model;
		}
		return view == null ? null : view.getService(IDataModel.class);
	}

	public void setModel(IDataModel model) {
		this.model = model;
	}

	/**
	 * Shows the data entity of the context on the client; a plain control shows nothing.
	 */
	public void bindData(BindingContext bindingContext) {
	}

	/**
	 * Keeps the value the client posted for this control as its view state, read back through the
	 * client proxy's getViewState.
	 */
	public void postBack(Object value) {
		clientViewProxy.postBack(getKey(), value);
	}

	/**
	 * Turns the posted value into the one handed to postBack; a plain control takes it as it is.
	 */
	public Object decode(Object postData) {
		return postData;
	}

	/**
	 * Frees what the control holds when its page is released.
	 */
	public void release() {
		view = null;
		clientViewProxy = null;
		model = null;
	}

	/**
	 * The name under which a client call of one of the control's methods is recorded.
	 */
	public String getOpKey(String methodName, Object[] args) {
		return getKey() + "." + methodName;
	}

	/**
	 * The client metadata of the control, to which subclasses add their own entries.
	 */
	public Map<String, Object> createClientConfig() {
		Map<String, Object> config = new HashMap<>();
		config.put("id", getKey());
		config.put("key", getKey());
		return config;
	}

	@KSMethod
	public void addClickListener(ClickListener listener) {
		if (!clickListeners.contains(listener)) {
			clickListeners.add(listener);
		}
	}

	/** Whether anything hears the control's clicks. */
	public boolean hasClickListeners() {
		return !clickListeners.isEmpty();
	}

	@KSMethod
	public void addItemClickListener(ItemClickListener listener) {
		if (!itemClickListeners.contains(listener)) {
			itemClickListeners.add(listener);
		}
	}

	@KSMethod
	public void addUploadListener(UploadListener listener) {
		uploadListeners.add(listener);
	}

	/**
	 * Called by the client with the files uploaded through the control: the listeners may cancel
	 * in upload, otherwise each is told in afterUpload.
	 */
	public void upload(List<Map<String, Object>> urls) {
		UploadEvent evt = new UploadEvent(this, urls.toArray(), getKey());
		Object[] names = new Object[urls.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = urls.get(i).get("name");
		}
		evt.setNames(names);
		for (UploadListener listener : uploadListeners) {
			listener.upload(evt);
		}
		if (evt.isCancel()) {
			return;
		}
		UploadEvent after = afterUploadEvent(evt);
		for (UploadListener listener : uploadListeners) {
			listener.afterUpload(after);
		}
	}

	/**
	 * What afterUpload is told of the files: the event that upload was told.
	 */
	protected UploadEvent afterUploadEvent(UploadEvent evt) {
		return evt;
	}

	/**
	 * Called when the client clicks the control.
	 */
	@KSMethod
	public void click() {
		raiseClick();
	}

	/**
	 * Tells the click listeners of a click: they may cancel it in beforeClick, otherwise each is
	 * told of the click. Returns false when it was cancelled.
	 */
	protected boolean raiseClick() {
		BeforeClickEvent before = new BeforeClickEvent(this);
		for (ClickListener listener : clickListeners) {
			listener.beforeClick(before);
		}
		if (before.isCancel()) {
			return false;
		}
		EventObject evt = new ClickEvent(this);
		for (ClickListener listener : clickListeners) {
			listener.click(evt);
		}
		return true;
	}
}

package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;

/**
 * Waits for the client's answer to a method the server asked it to run (signing): it is kept in
 * the page cache meanwhile, so it holds names and values only. On the answer, the named plug-ins
 * are told; without any, each signed operation is run again with the signature, as the sign
 * callback pass of the operation.
 */
public class ClientCallbackListener {

	private List<ClientCallback> listCallBack = new ArrayList<>();

	private Map<String, String> optionVariables = new HashMap<>();

	private List<String> signCallbackLisenters = new ArrayList<>();

	private transient IFormView view;

	public List<ClientCallback> getListCallBack() {
		return listCallBack;
	}

	public void setListCallBack(List<ClientCallback> listCallBack) {
		this.listCallBack = listCallBack;
	}

	public Map<String, String> getOptionVariables() {
		return optionVariables;
	}

	public void setOptionVariables(Map<String, String> optionVariables) {
		this.optionVariables = optionVariables;
	}

	public List<String> getSignCallbackLisenters() {
		return signCallbackLisenters;
	}

	public void setSignCallbackLisenters(List<String> signCallbackLisenters) {
		this.signCallbackLisenters = signCallbackLisenters;
	}

	/**
	 * The listener, a plug-in of the form, is found again by its plug-in name.
	 */
	public void addSignCallbackLisenter(SignCallbackLisenter listener) {
		addSignCallbackLisenter(listener instanceof IFormPlugin ? ((IFormPlugin) listener).getPluginName()
				: listener.getClass().getName());
	}

	public void addSignCallbackLisenter(String pluginName) {
		signCallbackLisenters.add(pluginName);
	}

	public void setView(IFormView view) {
		this.view = view;
	}

	/**
	 * Hands the client's answer on: to the named plug-ins, else to each signed operation, which is
	 * run again with the signature when the client succeeded.
	 */
	public void finish(ClientMethodResult result) {
		for (ClientCallback callback : listCallBack) {
			if (!signCallbackLisenters.isEmpty()) {
				SignCallbackEvent evt = new SignCallbackEvent(view, result, callback.getClearText(),
						callback.getCallbackId(), callback.getCustomParameter());
				FormViewPluginProxy proxy = view.getService(FormViewPluginProxy.class);
				for (String name : signCallbackLisenters) {
					IFormPlugin plugin = proxy == null ? null : proxy.getPlugin(name);
					if (plugin instanceof SignCallbackLisenter) {
						((SignCallbackLisenter) plugin).signCallback(evt);
					}
				}
			} else if (Boolean.TRUE.equals(result.getSuccess())) {
				OperateOption option = OperateOption.create();
				if (optionVariables != null) {
					for (Map.Entry<String, String> e : optionVariables.entrySet()) {
						option.setVariableValue(e.getKey(), e.getValue());
					}
				}
				option.setVariableValue("signCallbackFlag", "true");
				option.setVariableValue("signFirstSave", "false");
				option.setVariableValue("signResult", SerializationUtils.toJsonString(result.getResult()));
				option.setVariableValue("clearResult", callback.getClearText());
				view.invokeOperation(callback.getOperateKey(), option);
			}
		}
	}
}

/*
 * Starts a digital signature of an operation result on the client. sign parses the result's clear
 * text JSON into a map, computes signature texts with KSign, and checks the current user's
 * certificate. It then calls the view's "sign" client method with a ClientCallbackListener that
 * carries one ClientCallback. Any failed step marks the result unsuccessful with a localized
 * message and returns at once. The constructor sets view, invoker, option, type and callbackId.
 * The operation key, plugins and customParameter come only through setters and are read by sign
 * when it builds the callback.
 */
package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ca.KSign;
import kd.bos.ca.SignService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ca.CertInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ClientCallback;
import kd.bos.form.ClientCallbackListener;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.SignCallbackLisenter;

public class SignOperateCallback {
	
	/**
	 * Resource project name that ResManager uses for every localized message in this class.
	 */
	private static final String BOS_FORM_CORE = "bos-form-core";
	
	private IFormView view;

	private String entityId; // 单据标识

	private OperateOption option;

	private String key; // 操作标识

	private boolean IS_FIRSTSAVE; // 标识当前前端缓存模型是否第一次保存到后台
	
	private ClientCallback.SignClientType type = ClientCallback.SignClientType.Standard;// 标识为插入式签章客户端，默认为通用client
	
	private SignCallbackLisenter invoker;	// 签章回调监听器
	
	private String plugins;
	
	private String callbackId;
	
	/**
	 * Starts empty, so sign hands the callback an empty map unless setCustomParameter replaced it.
	 */
	private Map<String, String> customParameter = new HashMap<>();
	
	public static final String SignCallbackPlugin="SignCallbackPlugin";
	public static final String SigncallbackId="SigncallbackId";
	
	/**
	 * Passing a null type here replaces the Standard default; key, entityId and plugins stay unset
	 * until their setters run.
	 */
	public SignOperateCallback(IFormView view, SignCallbackLisenter invoker, OperateOption option, ClientCallback.SignClientType type, String callbackId) {
		this.view = view;
		this.invoker = invoker;
		this.option = option;
		this.callbackId = callbackId;
		this.type = type;
	}
	
	/**
	 * Changes and returns the given opResult itself. On the success path it leaves the success
	 * flag as it was and only hides the message, because the signature is produced later on the
	 * client.
	 */
	@SuppressWarnings("unchecked")
	public OperationResult sign(OperationResult opResult) {
		// A null or empty parsed map skips every check below and fails with the "empty signature
		// info" message.
		Map<Object, Object> clearTexts = (Map<Object, Object>) SerializationUtils.fromJsonString(opResult.getClearText(), Map.class);
		if (clearTexts != null && !clearTexts.isEmpty()) {
			// Fetched before the checks but used only once they all pass, to cache the clear text.
			IPageCache cache = getView().getService(IPageCache.class);
			Map<String, Object> args = new HashMap<>();
			// 如果待签章列表中存在hasUnSignData，则不允许签章
			if(StringUtils.isNotBlank(clearTexts.get("hasUnSignData"))) {
				// The value stored under hasUnSignData becomes the failure message word for word.
				opResult.setSuccess(false);
				opResult.setMessage((String)clearTexts.get("hasUnSignData"));
				return opResult;
			}
			Map<Object, Object> signText = null;
			
			// 原文加密
			try {
				signText = KSign.calculateSignTexts(clearTexts);	//计算签名数据(直接使用核心包默认实现)
			} catch (Exception e) {
				// The exception's own message is appended directly after the localized prefix.
				opResult.setSuccess(false);
				opResult.setMessage(ResManager.loadKDString("签名数据计算加密失败", "SignOperateCallback_1", BOS_FORM_CORE,
						new Object[0]) + e.getMessage());
				return opResult;
			}
			
			// 获取用户证书序列号 kd.bos.ca.SignService.getCertInfo
			CertInfo info = SignService.getCertInfo(RequestContext.get().getUserId());
			// A certificate without a serial number is treated as no certificate bound to the
			// user.
			if(info.getSerialNumber() == null) { 
				opResult.setSuccess(false);
				opResult.setMessage(ResManager.loadKDString("当前用户没有绑定证书。", "SignOperateCallback_2", BOS_FORM_CORE,
						new Object[0]));
				return opResult;
			}
			// 当前证书是否启用
			if(info.getEnable() == 0) {
				// An enable value of 0 means disabled; any other value passes.
				opResult.setSuccess(false);
				opResult.setMessage(ResManager.loadKDString("当前用户证书已被禁用。", "SignOperateCallback_3", BOS_FORM_CORE,
						new Object[0]));
				return opResult;
			}
			
			// The client receives the computed signature texts and the certificate serial number
			// under these two keys.
			args.put("signText", signText);
			args.put("serialNumber", info.getSerialNumber());
			
			// 缓存当前单据原文
			cache.put("clearText", opResult.getClearText());
			
			// 客户端插件回调， 参考 kd.bos.form.ClientCallbackListener
			ClientCallbackListener listener = new ClientCallbackListener();
			List<ClientCallback> list = new ArrayList<ClientCallback>();
			// Keyed by the operation key; getOperateKey and getKey read the same field.
			ClientCallback callback = new ClientCallback(getOperateKey());
			callback.setClearText(opResult.getClearText());
			callback.setCustomParameter(getCustomParameter());
			callback.setType(type);
			callback.setCallbackId(callbackId);
			list.add(callback);
			// option must be non-null here, since its variables are copied into the listener.
			listener.setOptionVariables(getOption().getVariables());
			listener.setListCallBack(list);
			// Both a listener object and the plugin named by the plugins string may be registered;
			// a blank plugins string adds none.
			if (invoker != null) {
				listener.addSignCallbackLisenter(invoker);
			}
			if (!StringUtils.isBlank(plugins)) {
				listener.addSignCallbackLisenter(plugins);
			}
			// The listener receives the client's reply after this call, not within it.
			getView().executeClientMethodCallback("sign", args, listener);
			// Hides the result message, because the outcome arrives later through the client
			// callback.
			opResult.setShowMessage(false);
			return opResult;
		}
		opResult.setSuccess(false);
		opResult.setMessage(ResManager.loadKDString("签名信息为空，请检查", "SignOperateCallback_0", BOS_FORM_CORE,
				new Object[0]));
		return opResult;
	}

	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public OperateOption getOption() {
		return option;
	}

	public void setOption(OperateOption option) {
		this.option = option;
	}

	public String getOperateKey() {
		return key;
	}

	public void setOperateKey(String key) {
		this.key = key;
	}

	public boolean isFirstSave() {
		return IS_FIRSTSAVE;
	}

	public void setFirstSave(boolean isFirstSave) {
		this.IS_FIRSTSAVE = isFirstSave;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public ClientCallback.SignClientType getType() {
		return type;
	}

	public void setType(ClientCallback.SignClientType type) {
		this.type = type;
	}

	public SignCallbackLisenter getInvoker() {
		return invoker;
	}

	public void setInvoker(SignCallbackLisenter invoker) {
		this.invoker = invoker;
	}
	
	public String getCallbackId() {
		return callbackId;
	}

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

	public Map<String, String> getCustomParameter() {
		return customParameter;
	}

	public void setCustomParameter(Map<String, String> customParameter) {
		this.customParameter = customParameter;
	}

	public String getPlugins() {
		return plugins;
	}

	public void setPlugins(String plugins) {
		this.plugins = plugins;
	}

}

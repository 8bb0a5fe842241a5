/*
 * A form control for rich text that reads and writes its content through the view's client proxy
 * and decodes text posted back from the client. Content that starts with the base64 prefix is
 * stripped and base64-decoded as UTF-8, and content that starts with the AES prefix is stripped
 * and decrypted. Focus listeners added here are called by inputFocus, and adding one also tells
 * the client to report focus events.
 */
package kd.bos.form.control;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.FireFocusEvent;
import kd.bos.form.control.events.InputFocusListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.utils.EncryptUtil;

@KSObject
public class RichTextEditor extends Control {

	/**
	 * Shared by every instance; decodeContent logs a charset failure here.
	 */
	private static Log logger = LogFactory.getLog(RichTextEditor.class);
	/**
	 * Marks base64 text; replaceFirst reads it as a regex, but it holds no special characters, so
	 * it matches literally.
	 */
	private static final String ENCODE_HEADER = "kdbase64:";
	private static final String ENCODE_HEADER_AES = "kdencrypt:";

	/**
	 * 开启base64编码
	 */
	private boolean contentEncode;

	private boolean fireFocus = false;

	/**
	 * 获取是否输入框有焦点
	 * @return true:获取焦点
	 */
	@KSMethod
	public boolean isFireFocus() {
		return fireFocus;
	}

	/**
	 * 设置是否输入框有焦点
	 */
	public void setFireFocus(boolean isFireFocus) {
		this.fireFocus = isFireFocus;
	}

	private List<InputFocusListener> inputFocusListeners = new ArrayList<InputFocusListener>();

	/**
	 * 添加输入框焦点事件
	 */
	@KSMethod
	public void addInputFocusListener(InputFocusListener inputFocusListener) {
		// The client must be told to fire focus events before the listener is stored, or the
		// listener would never be called.
		IClientViewProxy clientViewProxy = this.view
				.getService(IClientViewProxy.class);
		List<Object> paras = new ArrayList<>(2);
		Map<String, Object> ctl = new HashMap<>();
		ctl.put("fireFocusEvent", true);
		paras.add(this.getKey());
		paras.add(ctl);
		clientViewProxy.addAction("updateControlMetadata", paras);
		this.inputFocusListeners.add(inputFocusListener);
	}

	/**
	 * 设置输入框焦点
	 */
	@KSMethod
	public void inputFocus(boolean isFocus) {
		setFireFocus(isFocus);
		FireFocusEvent fireFocusEvent = new FireFocusEvent(this);
		// Listeners run in the order they were added, and all of them get the same event.
		for (InputFocusListener inputFocusListener : this.inputFocusListeners) {
			inputFocusListener.inputFocus(fireFocusEvent);
		}
	}

	/**
	 * 获取输入框内容
	 */
	@KSMethod
	public String getText() {
		IClientViewProxy clientViewProxy = this.view
				.getService(IClientViewProxy.class);
		String content = (String) clientViewProxy.getViewState(this.getKey());
		// Null or unprefixed view state is returned as it is.
		if (content != null && content.startsWith(ENCODE_HEADER)) {
			String _temp = content.replaceFirst(ENCODE_HEADER, "");
			return decodeContent(_temp);
		}
		return content;
	}
	/**
	 * 由于 getText 在单据页面上获取的默认值是经过base64 编码的 <br>
	 * 如果在脚本中调用 getText 方法，同时控件开启了 base64 的编码设置， <br>
	 * 需要先对获取的文本信息进行解码<br>
	 * @return 如果传入的内容不是base64编码后的内容，则返回原内容<br>
	 * 如果传入的内容进行过编码处理（即在返回值开头存在 kdbase64:前缀），本方法对其进行解码处理<br>
	 */
	@KSMethod
	public static String decode(String content) {
		if (content != null && content.startsWith(ENCODE_HEADER)) {
			return decodeContent(content.replaceFirst(ENCODE_HEADER, ""));
		}
		return content;
	}
	
	private static String decodeContent(String content) {
		Base64.Decoder decoder = Base64.getDecoder();
		try {
			// Malformed base64 throws IllegalArgumentException, which is not caught here; only a
			// charset failure falls back to returning the input unchanged.
			return new String(decoder.decode(content), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.error("富文本内容解密异常：", e);
		}
		return content;
	}

	/**
	 * 设置输入框内容
	 */
	@KSMethod
	public void setText(String text) {
		IClientViewProxy clientViewProxy = this.view
				.getService(IClientViewProxy.class);
		// Writes the new value to the client field property and then posts the same text back
		// under the control key.
		clientViewProxy.setFieldProperty(this.getKey(), "v", text);
		clientViewProxy.postBack(this.getKey(), text);
	}

	@SimplePropertyAttribute(name = "ContentEncode")
	public boolean isContentEncode() {
		return contentEncode;
	}

	public void setContentEncode(boolean contentEncode) {
		this.contentEncode = contentEncode;
	}
	
	@Override
	public Object decode(Object postData) {
		// Encrypted content is still decoded when ContentEncode is off, as long as the text
		// starts with the kdencrypt: prefix.
		if(postData != null && hasContentEncode(postData.toString())){
			//未开启编码配置时，仍可通过附加 kdencrypt: 前缀使用加密方式
			if(postData.toString().startsWith(ENCODE_HEADER)){
				String temp = postData.toString().replaceFirst(ENCODE_HEADER, "");
				return decodeContent(temp);
			}else{
				// With ContentEncode on and neither prefix present, nothing is removed and the
				// whole text goes to aesDecrypt.
				return EncryptUtil.aesDecrypt(postData.toString().replaceFirst(ENCODE_HEADER_AES, ""));
			}
		}
		// Reached for null input, or when ContentEncode is off and the AES prefix is absent.
		return super.decode(postData);
	}

	private boolean hasContentEncode(String postData) {
		return isContentEncode() || postData.startsWith(ENCODE_HEADER_AES);
	}

/**
*使编辑器获取焦点并聚焦
*/
  public void setFocus(int times) {
	  IClientViewProxy clientViewProxy = this.view
			  .getService(IClientViewProxy.class);
	  // Asks the client-side editor to run its own setFocus method, passing times as its argument.
	  clientViewProxy.invokeControlMethod(this.getKey(), "setFocus",times);
  }

/**
 * 使编辑器获取焦点并聚焦，参数默认为-1
 */
  public void setFocus() {
	  // Uses -1 as the default times value.
	  setFocus(-1);
  }
	
	
}

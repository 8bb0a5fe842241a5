package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 卡片tab批量关闭事件，可以调用{@link #closeTabs(List)}方法重新设置要关闭的页签
 * 
 */
@KSObject
public class TabBatchCloseEvent extends EventObject {

	private static final long serialVersionUID = 1099814654280010770L;
	
	/**
	 * Carries the tab keys to be closed in one batch, plus a flag that skips client confirmation.
	 * A listener can replace the whole key list through closeTabs and set the flag through
	 * forceCloseTabs or setForce. The caller reads back getTabKeys and isForce after the listeners
	 * run.
	 */
	public TabBatchCloseEvent(Object source, List<String> tabKeys) {
        super(source);
        this.tabKeys = tabKeys;
    }
	
	/**
	 * 要关闭的页签key
	 */
    private List<String> tabKeys;
    
    /**
     * 强制关闭页签，不需要客户端确认操作
     */
    private boolean force = false;
    
    /**
     * 获取关闭的标签的key
     * @return 被关闭的标签key集合
     */
    @KSMethod
    public List<String> getTabKeys() {
		return this.tabKeys;
	}
    
    /**
     * 设置关闭的标签的key，外层会根据返回的标签key集合进行页签关闭
     * @param tabKeys 页签key集合
     */
    public void closeTabs(List<String> tabKeys) {
    	// Replaces the list reference outright; the keys passed here, not the original ones, are
    	// the ones read back.
    	this.tabKeys = tabKeys;
    }
    
    /**
     * 设置强制关闭页签，不需要客户端确认操作
     */
    public void forceCloseTabs() {
    	// Only ever sets the flag to true; setForce(false) is the way to clear it again.
    	force = true;
    }
    
    /**
     * 是否不给前端确认直接关闭页签
     */
    @KSMethod
	public boolean isForce() {
		return force;
	}

    /**
     * 设置是否不给前端确认直接关闭页签
     */
    @KSMethod
	public void setForce(boolean force) {
		this.force = force;
	}
}

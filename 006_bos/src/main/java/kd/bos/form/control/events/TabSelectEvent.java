/*
 * Carries the key of the tab that was selected; getSource is overridden so the event source also
 * carries @KSMethod.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 标签页切换事件
 * 
 * @see kd.bos.form.control.events.TabSelectListener
 * 
 */
@KSObject
public class TabSelectEvent extends EventObject {

	private static final long serialVersionUID = 7182799144443458211L;

	public TabSelectEvent(Object source, String tabKey) {
        super(source);
        this.tabKey = tabKey;
    }

    private String tabKey;

    /**
     * 获取选中的标签的key
     * @return 标签key
     */
    @KSMethod
    public String getTabKey() {
		return this.tabKey;
	}

    /**
     * 获取事件源控件对象
     * @return 控件对象
     */
    @Override
    @KSMethod
	public Object getSource() {
		// Returns the same object that EventObject holds; only the annotation differs.
		return super.getSource();
	}
}

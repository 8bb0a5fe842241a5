package kd.bos.newdevportal.entity.designer.propedit;

import java.util.Map;

import kd.bos.entity.EntityType;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.newdevportal.entity.designer.EntityPropEditorEvent;

/**
 * Contract for a property editor: builds editor metadata, registers the entity property and
 * control, binds data and dispatches edit events.
 */
public interface IPropEditor {

    /**
     * 
     * 创建描述条目 Value的控件元约束数据
     * 
     * @param propType
     */
    Map<String, Object> createEditorMeta(String propType);

    /***
     * 
     * 获取控件
     * 
     * @param ctlKey
     * @param view
     */
    <T extends Control> T getControl(String ctlKey, IFormView view);
    
    /**
     * Defaults to null; implementors override to supply a display control.
     */
    default <T extends Control> T getDispayControl(String ctlKey) {
    	
    	return null;
    	
    }
    

    /***
     * 
     * 注册实体与属性的多属性
     * 
     * @param key
     * @param parent
     */
    void registerEntityProp(String key, EntityType parent);

    /**
     * 
     * TreeEntityItem初始注册控件
     * 
     * @param key
     * @param parent
     * @param view
     */
    void registerControl(String key, Container parent,IFormView view);

    /***
     * 
     * 更新实体与视图值
     * 
     * @param key
     * @param view
     */
    void bindData(String key, IFormView view);

    
    
    /**
     * Defaults to null unless overridden.
     */
    @Deprecated
    default Object getValue(String key, IFormView view) {
    	return null;
    }
    
    
    /**
     * Defaults to null unless overridden; reads a value from a data map instead of a view.
     */
    default Object getValue(String key, Map<String, Object> value) {
    	return null;
    }
    

    /**
     * 
     * 分发属性编辑事件
     * 
     * @param evt
     * @param view
     */
    void fireEditorEvent(EntityPropEditorEvent evt, IFormView view);
    

    

}

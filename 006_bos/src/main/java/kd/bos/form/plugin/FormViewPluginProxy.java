/*
 * Fans form lifecycle and UI events out to a form's registered IFormPlugin instances, in
 * registration order. Plugins are registered first. initAnnoPluginManager then builds an
 * annotation plugin manager from their classes and gives it to the form's data model. Before each
 * fire method calls a plugin's callback, it asks isNotOverride, which lets that manager suppress a
 * plugin class's method by name and parameter types. Several callbacks run inside a trace span
 * named after the plugin class and method.
 */
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.plugin.annotation.AnnotationPluginManager;
import kd.bos.entity.plugin.annotation.IAnnotationPluginManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoCheckDataPermissionArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.ContextMenuClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.CustomPrintDataObjectArgs;
import kd.bos.form.events.FlexBeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.TimerElapsedArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

public class FormViewPluginProxy {

	private static Log logger = LogFactory.getLog(FormViewPluginProxy.class);

	private static final String PLUGIN = "plugin";

	/**
	 * Live ordered list read by every fire method, so the order of registration is the order of
	 * invocation. getPlugIns returns this same list, not a copy.
	 */
	protected List<IFormPlugin> plugIns = new ArrayList<IFormPlugin>();

	private IAnnotationPluginManager annotationPluginManager;

	private static final String PLUGIN_OVERRIDE_ENABLE = "plugin.override.enable";

	/**
	 * Read once when the class loads. When the system property is "true", isNotOverride always
	 * returns true and every plugin gets every event.
	 */
	private static boolean pluginOverrideEnable = Boolean
			.parseBoolean(System.getProperty(PLUGIN_OVERRIDE_ENABLE, "false"));

	public final List<IFormPlugin> getPlugIns() {
		return plugIns;
	}

	/**
	 * Returns the first plugin whose name equals className, or null if none matches. className
	 * must be non-null because equals is called on it.
	 */
	public IFormPlugin getPlugin(String className) {
		for (IFormPlugin plugin : this.plugIns) {
			if (className.equals(plugin.getPluginName())) {
				return plugin;
			}
		}
		return null;
	}

	public final void registerPlugins(List<IFormPlugin> list) {
		plugIns.addAll(list);
	}

	public final void registerPlugin(IFormPlugin plugin) {
		this.getPlugIns().add(plugin);
	}

	public final void removePlugIn(IFormPlugin plugIn) {
		this.getPlugIns().remove(plugIn);
	}
	
	/**
	 * Returns false only when the manager reports the method as overridden for that class. It
	 * returns true when the switch is on, when no manager has been built yet, or when the manager
	 * throws; a thrown exception is logged.
	 */
	public boolean isNotOverride(Class<?> clazz,String methodName,Class<?>... parameterTypes){
		if(pluginOverrideEnable){
			return true;
		}
		try{
			return annotationPluginManager==null||!annotationPluginManager.isOverridePluginMethod(clazz, methodName, parameterTypes);
		}
		catch(Exception e){
			logger.error("插件覆盖异常", e);
			return true;
		}
		
	}

	/**
	 * Call this after all plugins are registered, because the manager only knows the plugin
	 * classes present now. Exceptions are logged and swallowed. If one occurs after the
	 * assignment, for example while adding to the data model, the manager still stays in use.
	 */
	public void initAnnoPluginManager(IFormView formView){
		try{
			Class<?>[] allPluginClass = new Class<?>[this.plugIns.size()];
			for(int i = 0; i < this.plugIns.size(); i++)  {  
				allPluginClass[i] = plugIns.get(i).getClass();  
			}
			annotationPluginManager = new AnnotationPluginManager();
			annotationPluginManager.init(FormPluginRegistry.getInstance(), allPluginClass);
			//表单获取数据模型加入注解插件管理器 
			IDataModel dataModel = formView.getService(IDataModel.class);
			dataModel.addAnnotationPluginManager(annotationPluginManager);
		}
		catch(Exception e){
			logger.error("注解插件管理器初始化异常", e);
		}
	}
	 
	/**
	 * Shared dispatch loop over the live list. methodName and parameterTypes must match the
	 * IFormPlugin method's name and signature for the override lookup to find it. Callbacks must
	 * not add or remove plugins, or the ArrayList iterator throws ConcurrentModificationException.
	 */
	protected void invokeMethod(Consumer<IFormPlugin> consumer,String methodName,Class<?>...parameterTypes){
		for (IFormPlugin pl : plugIns) {
			if (isNotOverride(pl.getClass(),methodName,parameterTypes)) {
				consumer.accept(pl);
			}
		}
	}

	public void setView(final IFormView formView) {
		// Iterates a copy, so a plugin may register or remove plugins inside setView. A plugin
		// added during the loop does not get setView from this call.
		List<IFormPlugin> plugins = new ArrayList<IFormPlugin>(this.getPlugIns());
		for (IFormPlugin plugin : plugins) {
			if (isNotOverride(plugin.getClass(),"setView",IFormView.class)) {
				plugin.setView(formView);
			}
		}
	}

	public void fireInitialize() {
		// Size is re-read on every pass, so a plugin appended during initialize is reached later
		// in the same loop. For example, if the first of two plugins registers a third, all three
		// are considered.
		for (int i = 0; i < plugIns.size(); i++) {
			IFormPlugin pl = plugIns.get(i);
			if (isNotOverride(pl.getClass(),"initialize")) {
				plugIns.get(i).initialize();
			}
		}
	}

	public void fireOnGetControl(OnGetControlArgs e) {
		invokeMethod(plugin -> plugin.onGetControl(e),"onGetControl",OnGetControlArgs.class);
	}

	public void fireMessageBoxClosed(MessageBoxClosedEvent e) {
		invokeMethod(plugin -> {
			// The span closes even if the plugin throws, but the exception still propagates and
			// skips later plugins.
			try (final TraceSpan tp = Tracer.create(PLUGIN, plugin.getClass().getName() + ".messageBoxClosed")) {
				plugin.messageBoxClosed(e);
			}
		},"messageBoxClosed",MessageBoxClosedEvent.class);

	}

	public void fireBeforeClosed(BeforeClosedEvent e) {
		invokeMethod(plugin -> plugin.beforeClosed(e),"beforeClosed",BeforeClosedEvent.class);
	}

	public void fireClosedCallBack(final CloseCallBack closeCallBack, final Object ret) {
		invokeMethod(plugin -> {
			// Only the plugin whose name equals the callback's class name receives it, with a
			// fresh event carrying the action id and ret.
			if (plugin.getPluginName().equals(closeCallBack.getClassName())) {
				try (final TraceSpan tp = Tracer.create(PLUGIN, plugin.getClass().getName() + ".closedCallBack")) {
					plugin.closedCallBack(new ClosedCallBackEvent(this, closeCallBack.getActionId(), ret));
				}
			}
		},"closedCallBack",ClosedCallBackEvent.class);

	}

	public void fireConfirmedCallBack(final MessageBoxClosedEvent messageBoxClosedEvent, final String className) {
		invokeMethod(plugin -> {
			// A blank className broadcasts to every plugin; otherwise only the plugin with that
			// exact name is called. The override key is confirmCallBack, while the span is
			// labelled confirmedCallBack.
			if (StringUtils.isBlank(className) || className.equals(plugin.getPluginName())) {
				try (final TraceSpan tp = Tracer.create(PLUGIN, plugin.getClass().getName() + ".confirmedCallBack")) {
					plugin.confirmCallBack(messageBoxClosedEvent);
				}
			}
		},"confirmCallBack",MessageBoxClosedEvent.class);
	}

	public void fireAfterBindData(EventObject e) {
		invokeMethod(plugin -> {
			try (final TraceSpan tp = Tracer.create(PLUGIN, plugin.getClass().getName() + ".afterBindData")) {
				plugin.afterBindData(e);
			}
		},"afterBindData",EventObject.class);

	}

	public void fireBeforeBindData(EventObject e) {
		invokeMethod(plugin -> {
			try (final TraceSpan tp = Tracer.create(PLUGIN, plugin.getClass().getName() + ".beforeBindData")) {
				plugin.beforeBindData(e);
			}
		},"beforeBindData",EventObject.class);

	}

	public void fireBeforeDoOperation(BeforeDoOperationEventArgs args) {
		invokeMethod(plugin -> {
			try (final TraceSpan tp = Tracer.create(PLUGIN, plugin.getClass().getName() + ".beforeDoOperation")) {
				plugin.beforeDoOperation(args);
			}
		},"beforeDoOperation",BeforeDoOperationEventArgs.class);

	}

	public void fireAfterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		invokeMethod(plugin -> {
			try (final TraceSpan tp = Tracer.create(PLUGIN, plugin.getClass().getName() + ".afterDoOperation")) {
				plugin.afterDoOperation(afterDoOperationEventArgs);
			}
		},"afterDoOperation",AfterDoOperationEventArgs.class);

	}

	public void fireContextMenuClick(String id, String itemKey) {
		// One event object is shared by every plugin, so changes one plugin makes to it are seen
		// by the next.
		final ContextMenuClickEvent e = new ContextMenuClickEvent(this, id, itemKey);
		invokeMethod(plugin -> plugin.contextMenuClick(e),"contextMenuClick",ContextMenuClickEvent.class);

	}

	public void fireCustomEvent(CustomEventArgs e) {
		invokeMethod(plugin -> {
			try (final TraceSpan tp = Tracer.create(PLUGIN, plugin.getClass().getName() + ".customEvent")) {
				plugin.customEvent(e);
			}
		},"customEvent",CustomEventArgs.class);

	}

	public void fireDestory(){
		invokeMethod(IFormPlugin::destory,"destory");
	}
	
	public void fireTimerElapsed(TimerElapsedArgs e) {
		// The capitalised name matches the interface method, so the override lookup finds it.
		invokeMethod(plugin -> plugin.TimerElapsed(e),"TimerElapsed",TimerElapsedArgs.class);
	}

	public void firePageRelease(EventObject e) {
		invokeMethod(plugin -> plugin.pageRelease(e),"pageRelease",EventObject.class);
	}

	public void fireCustomPrintDataObject(CustomPrintDataObjectArgs e) {
		invokeMethod(plugin -> plugin.customPrintDataObject(e),"customPrintDataObject",CustomPrintDataObjectArgs.class);
	}
	
	public void fireRegisterListener(EventObject e){
		invokeMethod(plugin ->plugin.registerListener(e) ,"registerListener",EventObject.class);
		
	}
	
	public void fireBeforeFieldPostBack(BeforeFieldPostBackEvent e){
		invokeMethod(plugin -> plugin.beforeFieldPostBack(e)  ,"beforeFieldPostBack",BeforeFieldPostBackEvent.class);
	}
	
	public void fireFlexBeforeClosed(FlexBeforeClosedEvent e){
		invokeMethod(plugin ->plugin.flexBeforeClosed(e),"flexBeforeClosed",FlexBeforeClosedEvent.class);
    }
	
	public void fireClientCallBack(ClientCallBackEvent e) {
		invokeMethod(plugin ->plugin.clientCallBack(e),"clientCallBack",ClientCallBackEvent.class);
	}

    public void fireBeforeCheckDataPermission(BeforeDoCheckDataPermissionArgs args){
		invokeMethod(plugin -> plugin.beforeCheckDataPermission(args) ,"beforeCheckDataPermission",BeforeDoCheckDataPermissionArgs.class);
		}

    public void fireBeforeExecClientCmd(Map<String, Object> args,String operateKey){
	    invokeMethod(plugin -> {
		    // The override check runs for every plugin class, but only plugins that also implement
		    // IMobFormPlugin get the command.
		    if (plugin instanceof IMobFormPlugin) {
			    ((IMobFormPlugin) plugin).beforeExecClientCmd(args, operateKey);
		    }
	    },"beforeExecClientCmd",Map.class,String.class);
    }
}

/*
 * Builds a list of convert-rule-set plug-ins from enabled CRPlugin entries, either as class
 * instances (type 0) or as objects produced by running a script (type 1), then passes setContext
 * and loadFuncTypes calls to each plug-in in list order. All script plug-ins share one script
 * executor, which destory ends.
 */
package kd.bos.entity.botp.plugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.TypesContainer;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.plugin.args.LoadFuncTypesEventArgs;
import kd.bos.script.ScriptExecutor;

public class ConvertRuleSetPlugInProxy {
	ScriptExecutor scriptExecutor;
	/**
	 * 插件集合
	 */
	protected List<IConvertRuleSetPlugIn> plugIns = new ArrayList<IConvertRuleSetPlugIn>();
	
	/**
	 * 空构造
	 */
	public ConvertRuleSetPlugInProxy() {

	}

	/**
	 * An entry whose class name or script id was already seen is skipped, and a type other than 0
	 * or 1 is ignored. Class names and script ids share one set, so equal strings of different
	 * types also count as duplicates.
	 */
	public ConvertRuleSetPlugInProxy(List<CRPlugin> plugins) {
		scriptExecutor = ScriptExecutor.getOrCreate();
		Set<String> plugClasses = new HashSet<String>();
		for(CRPlugin plugin : plugins) {
			if (!plugin.isEnabled()) {
				continue;
			}
			int type = plugin.getType();
			String className = plugin.getClassName();
			String scriptId = plugin.getScriptId();
			if (0 == type && plugClasses.add(className)) {
				plugIns.add((IConvertRuleSetPlugIn) TypesContainer.createInstance(className));
			} else if (1 == type && plugClasses.add(scriptId)) {
				try {
					IConvertRuleSetPlugIn splugin = createScriptPlugin(scriptId);
					plugIns.add(splugin);
				} catch (Exception e) {
					// The executor is ended before the failure is rethrown, but plug-ins created
					// earlier stay in the list.
					destory();
					throw new RuntimeException(e);
				}
			}
		}
	}
	
	public IConvertRuleSetPlugIn createScriptPlugin(String scriptId) {
		String script = EntityMetadataCache.getPluginScripts(scriptId);
		scriptExecutor.init(ctx->{
			ctx.require(KDConvertRuleSetPlugIn.class.getName());
		});
		scriptExecutor.begin();
		scriptExecutor.exec(script);
		// The plug-in is whatever object the script stored under the context key "plugin".
		return (IConvertRuleSetPlugIn) scriptExecutor.getContext().get("plugin");
	}
	
	/**
	 * Returns the live list, so changes made by callers change which plug-ins are called.
	 */
	public final List<IConvertRuleSetPlugIn>getPlugIns(){
		return this.plugIns;
	}
	
	/**
	 * 注册插件
	 * @param list
	 */
	public final void registerPlugins(List<IConvertRuleSetPlugIn> list) {
		plugIns.addAll(list);
	}
	
	/**
	 * 注册单个插件
	 * @param plugin
	 */
	public final void registerPlugin(IConvertRuleSetPlugIn plugin) {
		plugIns.add(plugin);
	}
	
	/**
	 * 注销插件
	 * @param plugIn
	 */
	public final void removePlugIn(IConvertRuleSetPlugIn plugIn) {
		plugIns.remove(plugIn);
	}
	
	public void destory() {
		// The no-argument constructor leaves the executor null, so nothing is ended then.
		if(scriptExecutor != null) {
			scriptExecutor.end();
		}
	}
	
	/**
	 * 初始化插件上下文
	 * @param sourceType 源单数据对象
	 * @param targetType 下游单据数据对象
	 */
	public void setContext(BillEntityType sourceType, BillEntityType targetType) {
		for (IConvertRuleSetPlugIn plugIn : this.plugIns)
		{
			plugIn.setContext(sourceType, targetType);
		}
	}
	
	public void fireLoadFuncTypes(LoadFuncTypesEventArgs e) {
		// Every plug-in gets the same args object, in list order.
		for (IConvertRuleSetPlugIn plugIn : this.plugIns)
		{
			plugIn.loadFuncTypes(e);
		}
	 }
 
}

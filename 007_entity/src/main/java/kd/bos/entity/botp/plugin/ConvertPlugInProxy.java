/*
 * Holds an ordered list of convert plugins and passes each conversion event on to them. The
 * list-taking constructor builds the list from enabled plugin entries: Java classes are created
 * directly, and scripts are run so they hand back a plugin object. The register and remove methods
 * edit the list later. Call setContext before the fire methods so each plugin has its op type,
 * bill types and rule. Each fire method hands the same args object to the plugins in list order,
 * so later plugins see earlier plugins' changes, and an exception from one stops the rest.
 */
package kd.bos.entity.botp.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.TypesContainer;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateTargetEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildGroupModeEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateTargetEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.InitVariableEventArgs;
import kd.bos.script.ScriptExecutor;

/**
 * 转化插件代理。提供转化插件加载，以及事件触发的操作<br>
 *
 */
public class ConvertPlugInProxy {
	
	/**
	 * Stays null when the empty constructor is used; only the list-taking constructor obtains one,
	 * and createScriptPlugin and destory both use it.
	 */
	ScriptExecutor scriptExecutor;
	
	/**
	 * 插件集合
	 */
	protected List<IConvertPlugIn> plugIns = new ArrayList<IConvertPlugIn>();
	
	/**
	 * 空构造
	 */
	public ConvertPlugInProxy() {
		
	}
	
	/**
	 * Skips entries whose isEnabled is false. Type 0 is instantiated by class name, type 1 is run
	 * as a script looked up by that same class name, and any other type is ignored without error.
	 * Duplicates are not filtered, so a class listed twice gets every event twice.
	 */
	public ConvertPlugInProxy(List<CRPlugin> plugins) {
		scriptExecutor = ScriptExecutor.getOrCreate();
		for(CRPlugin plugin : plugins) {
			if (!plugin.isEnabled()) {
				continue;
			}
			int type = plugin.getType();
			String jsClassName = plugin.getClassName();
			if (0 == type) {
				// Unlike the script branch, nothing is wrapped here: whatever createInstance
				// throws propagates, and an object that is not an IConvertPlugIn fails the cast
				// with ClassCastException.
				plugIns.add((IConvertPlugIn) TypesContainer.createInstance(jsClassName));
			} else if (1 == type) {
				try {
					IConvertPlugIn splugin = createScriptPlugin(jsClassName);
					plugIns.add(splugin);
				} catch (Exception e) {
					// Wraps any failure in an unchecked RuntimeException so the constructor
					// declares no exceptions; the proxy is never returned, so plugins built before
					// the failure are dropped with it.
					throw new RuntimeException(e);
				}
			}
		}
	}
	
	/**
	 * Each call re-inits and begins the shared executor, requires KDConvertPlugIn into the script
	 * context, runs the script, and reads the object the script bound to the name plugin. A value
	 * that is not an IConvertPlugIn fails the cast. Needs the list-taking constructor, because it
	 * uses scriptExecutor.
	 */
	public IConvertPlugIn createScriptPlugin(String jsClassName) {
		String script = EntityMetadataCache.getPluginScripts(jsClassName);
		scriptExecutor.init(ctx->{
			ctx.require(KDConvertPlugIn.class.getName());
		});
		scriptExecutor.begin();
		scriptExecutor.exec(script);
		return (IConvertPlugIn) scriptExecutor.getContext().get("plugin");
	}
	
	public final List<IConvertPlugIn> getPlugIns(){
		// Returns the live list, so changes made through it decide which plugins later fire calls
		// reach.
		return this.plugIns;
	}
	
	/**
	 * 注册插件
	 * @param list
	 */
	public final void registerPlugins(List<IConvertPlugIn> list) {
		plugIns.addAll(list);
	}
	
	/**
	 * 注册单个插件
	 * @param plugin
	 */
	public final void registerPlugin(IConvertPlugIn plugin) {
		plugIns.add(plugin);
	}
	
	/**
	 * 注销插件
	 * @param plugIn
	 */
	public final void removePlugIn(IConvertPlugIn plugIn) {
		// Removes the first element equal to the argument and does nothing if none matches.
		// Calling this or a register method from a handler while a fire loop runs makes that loop
		// throw ConcurrentModificationException.
		plugIns.remove(plugIn);
	}
	
	/**
	 * Does nothing on a proxy built with the empty constructor, since scriptExecutor stays null
	 * there.
	 */
	public void destory() {
		if(scriptExecutor != null) {
			scriptExecutor.end();
		}
	}
	
	/**
	 * 初始化插件上下文
	 * @param opType 转化操作类型
	 * @param srcMainType 源单数据对象
	 * @param tgtMainType 下游单据数据对象
	 * @param rule 转化规则
	 */
	public void setContext(ConvertOpType opType, BillEntityType srcMainType, BillEntityType tgtMainType,
			ConvertRuleElement rule) {
		// Only plugins in the list at this moment receive the context; plugins registered later
		// need another setContext call.
		for (IConvertPlugIn plugIn : this.plugIns)
		{
			plugIn.setContext(opType, srcMainType, tgtMainType, rule);
		}
	}
	
	public void fireInitVariable(InitVariableEventArgs e) {
		for (IConvertPlugIn plugIn : this.plugIns)
		{
			plugIn.initVariable(e);
		}
	}
	
	public void fireBeforeBuildRowCondition(BeforeBuildRowConditionEventArgs e)
	{
		for (IConvertPlugIn plugIn : this.plugIns)
		{
			plugIn.beforeBuildRowCondition(e);
		}
	}
	
	public void fireAfterBuildRowCondition(AfterBuildRowConditionEventArgs e)
	{
		for (IConvertPlugIn plugIn : this.plugIns)
		{
			plugIn.afterBuildRowCondition(e);
		}
	}
	
	public void fireBeforeBuildGroupMode(BeforeBuildGroupModeEventArgs e)
	{
		for (IConvertPlugIn plugIn : this.plugIns)
		{
			plugIn.beforeBuildGroupMode(e);
		}
	}
	
	public void fireAfterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e)
	{
		for (IConvertPlugIn plugIn : this.plugIns)
		{
			plugIn.afterBuildQueryParemeter(e);
		}
	}
	
	public void fireBeforeGetSourceData(BeforeGetSourceDataEventArgs e)
	{
		for (IConvertPlugIn plugIn : this.plugIns)
		{
			plugIn.beforeGetSourceData(e);
		}
	}
	
	public void fireAfterGetSourceData(AfterGetSourceDataEventArgs e)
	{
		for (IConvertPlugIn plugIn : this.plugIns)
		{
			plugIn.afterGetSourceData(e);
		}
	}
	
	public void fireBeforeCreateTarget(BeforeCreateTargetEventArgs e)
	{
		for (IConvertPlugIn plugIn : this.plugIns)
		{
			plugIn.beforeCreateTarget(e);
		}
	}
	
	public void fireAfterCreateTarget(AfterCreateTargetEventArgs e)
	{
		for (IConvertPlugIn plugIn : this.plugIns)
		{
			plugIn.afterCreateTarget(e);
		}
	}
	
	public void fireAfterFieldMappingr(AfterFieldMappingEventArgs e)
	{
		for (IConvertPlugIn plugIn : this.plugIns)
		{
			plugIn.afterFieldMapping(e);
		}
	}
	
	public void fireBeforeCreateLink(BeforeCreateLinkEventArgs e)
	{
		for (IConvertPlugIn plugIn : this.plugIns)
		{
			plugIn.beforeCreateLink(e);
		}
	}
	
	public void fireAfterCreateLink(AfterCreateLinkEventArgs e)
	{
		for (IConvertPlugIn plugIn : this.plugIns)
		{
			plugIn.afterCreateLink(e);
		}
	}
	
	/**
	 * Like every fire method, this is a plain loop, so with an empty list it returns without doing
	 * anything.
	 */
	public void fireAfterConvert(AfterConvertEventArgs e)
	{
		for (IConvertPlugIn plugIn : this.plugIns)
		{
			plugIn.afterConvert(e);
		}
	}
	
	public void fireAfterBuildDrawFilter(AfterBuildDrawFilterEventArgs e)
	{
		for (IConvertPlugIn plugIn : this.plugIns)
		{
			plugIn.afterBuildDrawFilter(e);
		}
	}
 
}

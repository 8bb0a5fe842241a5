/*
 * Fans mobile list events out to the registered plugins in the inherited plugIns collection. Most
 * events pass through invokeMobListMethod, which calls only IMobListPlugin instances that pass
 * isNotOverride for the named method. locate instead goes through the inherited invokeMethod and
 * reaches IMobFormPlugin instances. The proxy keeps no state of its own, and each fire method
 * hands the caller's event object to every matching plugin in turn.
 */
package kd.bos.list.plugin;

import java.util.function.Consumer;

import kd.bos.bill.events.LocateEvent;
import kd.bos.form.control.events.MobileSearchInitEvent;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.form.events.AfterMobileListPushDownRefreshListener;
import kd.bos.form.events.MobFilterSortInitArgs;
import kd.bos.form.events.MobFilterSortSearchClickArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.plugin.IMobFormPlugin;

public class MobListViewPluginProxy extends AbstractListViewPluginProxy {

	/**
	 * The instanceof IMobListPlugin check lets the IMobListPlugin casts in the consumers below
	 * succeed; a plugin that fails isNotOverride is skipped even if it implements the interface.
	 */
	private void invokeMobListMethod(Consumer<IFormPlugin> consumer, String methodName, Class<?>... parameterTypes) {
		for (IFormPlugin pl : plugIns) {
			if (isNotOverride(pl.getClass(), methodName, parameterTypes)) {
				if (pl instanceof IMobListPlugin) {
					consumer.accept(pl);
				}
			}
		}
	}

	public void fireMobileSearchInit(MobileSearchInitEvent args) {
		invokeMobListMethod(plugin -> {
			((IMobListPlugin) plugin).mobileSearchInit(args);
		}, "mobileSearchInit", MobileSearchInitEvent.class);
	}

	/**
	 * Focus carries no event object, so only the method name goes to the filter and the handler is
	 * called with no arguments.
	 */
	public void fireMobileSearchFocus() {
		invokeMobListMethod(plugin -> {
			((IMobListPlugin) plugin).mobileSearchFocus();
		},"mobileSearchFocus");
	}
	
	public void fireMobileSearchTextChange(MobileSearchTextChangeEvent args) {
		invokeMobListMethod(plugin -> {
			((IMobListPlugin) plugin).mobileSearchTextChange(args);
		},"mobileSearchTextChange",MobileSearchTextChangeEvent.class);
	}

	/**
	 * Filters on IMobFormPlugin rather than IMobListPlugin, so a plugin need not implement
	 * IMobListPlugin to receive locate.
	 */
	public void fireLocate(LocateEvent e){
		invokeMethod(plugin -> {
			if (plugin instanceof IMobFormPlugin){
				((IMobFormPlugin) plugin).locate(e);
			}
		},"locate");

	}

	/**
	 * To be called, a plugin must be an IMobListPlugin, which invokeMobListMethod checks, and also
	 * an AfterMobileListPushDownRefreshListener; a plugin that only implements the listener is
	 * skipped.
	 */
	public void afterPushDownRefresh(AfterMobileListPushDownRefreshEvent evt) {
		invokeMobListMethod(plugin -> {
					if (plugin instanceof AfterMobileListPushDownRefreshListener) {
						((AfterMobileListPushDownRefreshListener) plugin).afterPushDownRefresh(evt);
					}
		},"afterPushDownRefresh",AfterMobileListPushDownRefreshEvent.class);

	}

	public void fireMobFilterSortInit(MobFilterSortInitArgs args) {
		invokeMobListMethod(plugin -> {
			((IMobListPlugin) plugin).mobFilterSortInit(args);
		}, "mobFilterSortInit", MobFilterSortInitArgs.class);
	}
	
	/**
	 * The search-click and after-search-click dispatchers take the same args type and differ only
	 * in the handler they name and call.
	 */
	public void fireMobFilterSortSearchClick(MobFilterSortSearchClickArgs args) {
		invokeMobListMethod(plugin -> {
			((IMobListPlugin) plugin).mobFilterSortSearchClick(args);
		}, "mobFilterSortSearchClick", MobFilterSortSearchClickArgs.class);
	}
	
	public void fireMobFilterSortAfterSearchClick(MobFilterSortSearchClickArgs args) {
		invokeMobListMethod(plugin -> {
			((IMobListPlugin) plugin).mobFilterSortAfterSearchClick(args);
		}, "mobFilterSortAfterSearchClick", MobFilterSortSearchClickArgs.class);
	}
	
	public void fireMobFilterSortBeforeF7Select(BeforeFilterF7SelectEvent args) {
		invokeMobListMethod(plugin -> {
			((IMobListPlugin) plugin).mobFilterSortBeforeF7Select(args);
		}, "mobFilterSortBeforeF7Select", BeforeFilterF7SelectEvent.class);
	}
	

}

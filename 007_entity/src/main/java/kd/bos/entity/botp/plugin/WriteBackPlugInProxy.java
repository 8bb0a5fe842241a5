/*
 * Builds an ordered list of write-back plug-ins and forwards each write-back event to all of them.
 * The list-taking constructor keeps only enabled entries. It creates type 0 entries from a class
 * name and type 1 entries by running a stored script through one shared script executor, which
 * destory ends. Each fire method hands the same args object to every plug-in in list order.
 * Plug-ins can be added or removed after construction, and the fire methods always walk the
 * current list.
 */
package kd.bos.entity.botp.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.TypesContainer;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.plugin.args.AfterCalcWriteValueEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCloseRowEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.botp.plugin.args.AfterExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.AfterReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.AfterSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCloseRowEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCreateArticulationRowEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeExecWriteBackRuleEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeSaveTransEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeTrackEventArgs;
import kd.bos.entity.botp.plugin.args.FinishWriteBackEventArgs;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.entity.botp.plugin.args.RollbackSaveEventArgs;
import kd.bos.script.ScriptExecutor;

public class WriteBackPlugInProxy {

	/**
	 * Only the list constructor sets this; after the no-arg constructor it stays null, which is
	 * why destory checks it.
	 */
	ScriptExecutor scriptExecutor;
	/**
	 * Insertion order is the order in which every fire method calls the plug-ins.
	 */
	protected List<IWriteBackPlugIn> plugIns = new ArrayList();

	public WriteBackPlugInProxy() {
	}

	/**
	 * Enabled entries whose type is neither 0 nor 1 are skipped without any error.
	 */
	public WriteBackPlugInProxy(List<CRPlugin> plugins) {
		this.scriptExecutor = ScriptExecutor.getOrCreate();
		for (CRPlugin plugin : plugins) {
			if (!plugin.isEnabled()) {
				continue;
			}
			int type = plugin.getType();
			String className = plugin.getClassName();
			if (0 == type) {//后端
				IWriteBackPlugIn plgin = (IWriteBackPlugIn) TypesContainer.createInstance(className);
				plugIns.add(plgin);
			} else if (1 == type) {//脚本
				// If a script fails, the executor is ended and the error is rethrown wrapped in a
				// RuntimeException, so construction fails and plug-ins built from earlier entries
				// are never returned.
				try {
					IWriteBackPlugIn  splugin=createScriptPlugin(className);
					plugIns.add(splugin);
				} catch (Exception e) {
					this.destory();
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * Fetches the script cached under this class name, makes KDWriteBackPlugIn available to it,
	 * runs it, and returns the value the script stored under "plugin". Needs the executor that
	 * only the list constructor sets. The cast fails if that value is not an IWriteBackPlugIn.
	 */
	public IWriteBackPlugIn createScriptPlugin(String className){
		String script = EntityMetadataCache.getPluginScripts(className);
		scriptExecutor.init(ctx -> {
			 ctx.require(new String[]{KDWriteBackPlugIn.class.getName()});
		});
		scriptExecutor.begin();
		scriptExecutor.exec(new String[]{script});
		return  (IWriteBackPlugIn)scriptExecutor.getContext().get("plugin");
	}

	/**
	 * Returns the live list, so changes made through it affect later fire calls.
	 */
	public final List<IWriteBackPlugIn> getPlugIns() {
		return this.plugIns;
	}

	/**
	 * Appends after any existing plug-ins; a plug-in added twice is called twice per event.
	 */
	public final void registerPlugins(List<IWriteBackPlugIn> list) {
		this.plugIns.addAll(list);
	}

	public final void registerPlugin(IWriteBackPlugIn plugin) {
		this.plugIns.add(plugin);
	}

	/**
	 * Removes only the first element equal to the argument; nothing happens if it is absent.
	 */
	public final void removePlugIn(IWriteBackPlugIn plugIn) {
		this.plugIns.remove(plugIn);
	}

	/**
	 * Ends the shared script executor if this proxy created one; otherwise does nothing.
	 */
	public void destory(){
		if(this.scriptExecutor!=null){
			this.scriptExecutor.end();
		}
	}

	/**
	 * Gives every plug-in the target type, operation type and link set item.
	 */
	public void setContext(BillEntityType targetSubMainType, String opType, LinkSetItemElement linkSetItem) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			plugIn.setContext(targetSubMainType, opType, linkSetItem);
		}
	}

	/**
	 * In this and each later fire method, an exception from one plug-in ends the loop, so the
	 * plug-ins after it do not receive the event.
	 */
	public void firePreparePropertys(PreparePropertysEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			plugIn.preparePropertys(e);
		}
	}

	public void fireBeforeTrack(BeforeTrackEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			plugIn.beforeTrack(e);
		}
	}

	public void fireBeforeCreateArticulationRow(BeforeCreateArticulationRowEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			plugIn.beforeCreateArticulationRow(e);
		}
	}

	public void fireBeforeExecWriteBackRule(BeforeExecWriteBackRuleEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			plugIn.beforeExecWriteBackRule(e);
		}
	}

	public void fireAfterCalcWriteValue(AfterCalcWriteValueEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			plugIn.afterCalcWriteValue(e);
		}
	}

	public void fireBeforeReadSourceBill(BeforeReadSourceBillEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			plugIn.beforeReadSourceBill(e);
		}
	}

	public void fireAfterReadSourceBill(AfterReadSourceBillEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			plugIn.afterReadSourceBill(e);
		}
	}

	public void fireAfterCommitAmount(AfterCommitAmountEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			plugIn.afterCommitAmount(e);
		}
	}

	public void fireBeforeExcessCheck(BeforeExcessCheckEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			plugIn.beforeExcessCheck(e);
		}
	}

	public void fireAfterExcessCheck(AfterExcessCheckEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			plugIn.afterExcessCheck(e);
		}
	}

	public void fireBeforeCloseRow(BeforeCloseRowEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			plugIn.beforeCloseRow(e);
		}
	}

	public void fireAfterCloseRow(AfterCloseRowEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			plugIn.afterCloseRow(e);
		}
	}
	public void fireBeforeSaveTrans(BeforeSaveTransEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			plugIn.beforeSaveTrans(e);
		}
	}
	/**
	 * Synchronized on this proxy, as is the after-save event, so two threads cannot run these save
	 * events through one proxy at the same time; the other fire methods are not synchronized.
	 */
	public synchronized void fireBeforeSaveSourceBill(BeforeSaveSourceBillEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			plugIn.beforeSaveSourceBill(e);
		}
	}
	public synchronized void fireAfterSaveSourceBill(AfterSaveSourceBillEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			plugIn.afterSaveSourceBill(e);
		}
	}
	public void fireRollbackSave(RollbackSaveEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			plugIn.rollbackSave(e);
		}
	}

	/**
	 * Like the other events, this is sent to every plug-in in list order.
	 */
	public void fireFinishWriteBack(FinishWriteBackEventArgs e) {
		for (IWriteBackPlugIn plugIn : this.plugIns) {
			plugIn.finishWriteBack(e);
		}
	}


}

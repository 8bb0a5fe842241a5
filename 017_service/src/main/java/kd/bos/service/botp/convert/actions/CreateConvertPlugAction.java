/*
 * Builds the convert plugin proxy for the rule and stores it on the rule context for later
 * actions. The rule's plugin definitions are copied and sorted by seq ascending. The proxy gets
 * the operation type, source and target types and the rule, and then each plugin instance receives
 * the convert option.
 */
package kd.bos.service.botp.convert.actions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.plugin.ConvertPlugInProxy;
import kd.bos.entity.botp.plugin.IConvertPlugIn;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;

public class CreateConvertPlugAction extends AbstractConvertAction {

	public CreateConvertPlugAction(ConvertContext context, ConvertResultManager resultManager) {
		super(context, resultManager);
	}

	@Override
	protected void doAction() {
		super.doAction();
		initializePlugIns();
	}

	private void initializePlugIns() {
		List<CRPlugin> pluginDefines = this.ruleContext.getRule().getPlugInPolicy().getPlugins();
		// Sorting a copy leaves the order of the rule's own plugin list unchanged.
		List<CRPlugin> sortPlugins = new ArrayList<>(pluginDefines);  // 按Comparator定义好的顺序排序
		sortPlugins.sort(new Comparator<CRPlugin>() {
			@Override
			public int compare(CRPlugin o1, CRPlugin o2) {
				// Subtraction puts lower seq first; for example, seq 3 against 1 gives 2, so seq 1
				// runs earlier. List.sort is stable, so equal seqs keep their defined order.
				return o1.getSeq() - o2.getSeq();
			}
		});
		ConvertPlugInProxy plugProxy = new ConvertPlugInProxy(sortPlugins);
		plugProxy.setContext(this.context.getConvertOpType(), this.context.getSourceMainType(),
				this.context.getTargetMainType(), this.ruleContext.getRule());
		for (IConvertPlugIn plugIn : plugProxy.getPlugIns()) {
			plugIn.setOption(this.context.getOption());
		}
		this.ruleContext.setPlugInProxy(plugProxy);
	}
}

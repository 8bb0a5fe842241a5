// Stand-in for the platform's ReportViewPluginProxy: tells the plug-ins of a report page its report events, calling each plug-in's method of the event's name where it has one.
package kd.bos.report.plugin;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.MethodUtils;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDException;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.report.events.QueryEvent;

public class ReportViewPluginProxy extends FormViewPluginProxy {

	public void fireVerifyQuery(QueryEvent e) {
		fire("verifyQuery", e);
	}

	public void fireBeforeQuery(ReportQueryParam queryParam) {
		fire("beforeQuery", queryParam);
	}

	public void fireAfterQuery(ReportQueryParam queryParam) {
		fire("afterQuery", queryParam);
	}

	public void fireInitDefaultQueryParam(ReportQueryParam queryParam) {
		fire("initDefaultQueryParam", queryParam);
	}

	public void fireFilterContainerInit(FilterContainerInitEvent evt, ReportQueryParam queryParam) {
		fire("filterContainerInit", evt, queryParam);
	}

	public void fireFilterContainerSearchClick(FilterContainerSearchClickArgs args) {
		fire("filterContainerSearchClick", args);
	}

	public void fireFilterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
		fire("filterContainerBeforeF7Select", args);
	}

	public void firePackageData(PackageDataEvent e) {
		fire("packageData", e);
	}

	private void fire(String method, Object... args) {
		for (IFormPlugin plugin : getPlugIns()) {
			if (MethodUtils.getMatchingAccessibleMethod(plugin.getClass(), method, types(args)) == null) {
				continue;
			}
			try {
				MethodUtils.invokeMethod(plugin, method, args);
			} catch (InvocationTargetException e) {
				throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
						: new KDException(e.getCause().getMessage());
			} catch (ReflectiveOperationException e) {
				throw new KDException(e.getMessage());
			}
		}
	}

	private static Class<?>[] types(Object[] args) {
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = args[i] == null ? Object.class : args[i].getClass();
		}
		return types;
	}
}

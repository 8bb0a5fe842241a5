/*
 * Gives conversion plug-ins the source field-to-alias map and the query filters, and lets them add
 * source fields with generated aliases.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class AfterBuildQueryParemeterEventArgs extends ConvertPluginEventArgs {

	private Map<String, String> srcFldAlias = new HashMap();
	private List<QFilter> qFilters = new ArrayList();

	/**
	 * Copies the given map and list into its own collections, so adds here do not change the
	 * caller's.
	 */
	public AfterBuildQueryParemeterEventArgs(Map<String, String> srcFldAlias, List<QFilter> qFilters) {
		this.srcFldAlias.putAll(srcFldAlias);
		this.qFilters.addAll(qFilters);
	}

	@KSMethod
	public Map<String, String> getSrcFldAlias() {
		return this.srcFldAlias;
	}

	@KSMethod
	public List<QFilter> getQFilters() {
		return this.qFilters;
	}

	/**
	 * A field already present keeps its alias. Otherwise the alias is f plus the current map size;
	 * with two entries, a new field gets f2.
	 */
	@KSMethod
	public void addSrcField(String fullPropName) {
		if (!this.srcFldAlias.containsKey(fullPropName)) {
			String alias = "f" + String.valueOf(this.srcFldAlias.size());

			this.srcFldAlias.put(fullPropName, alias);
		}
	}
}

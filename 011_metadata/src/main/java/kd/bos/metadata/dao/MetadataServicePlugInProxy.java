package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.botp.ConvertRuleMetaDaoPlugin;
import kd.bos.metadata.botp.WriteBackRuleMetaDaoPlugin;
import kd.bos.metadata.devportal.AppMetaDaoPlugin;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.domainmodel.define.DomainModelTypeFactory;

/**
 * Picks the DAO plug-in of a model type: its own when it has one, else that of the nearest model
 * it extends. Forms of every other model type take the form plug-in; the kinds stored elsewhere
 * (early warnings, permissions...) get one that adds nothing.
 */
public class MetadataServicePlugInProxy {

	private static final Map<String, Supplier<IMetadataDaoPlugIn>> PLUGINS = new HashMap<>();

	static {
		PLUGINS.put(DomainModelType.FORMMODEL_REPORT, ReportmetaDaoPlugin::new);
		PLUGINS.put(DomainModelType.FORMMODEL_PRINT, PrintmetaDaoPlugin::new);
		PLUGINS.put(DomainModelType.APPMODEL, AppMetaDaoPlugin::new);
		PLUGINS.put(DomainModelType.ConvertRuleModel, ConvertRuleMetaDaoPlugin::new);
		PLUGINS.put(DomainModelType.WriteBackRuleModel, WriteBackRuleMetaDaoPlugin::new);
		Supplier<IMetadataDaoPlugIn> none = () -> new IMetadataDaoPlugIn() {
		};
		PLUGINS.put(DomainModelType.EARLY_WARN_MODEL, none);
		PLUGINS.put(DomainModelType.WARN_SCHEDULE_MODEL, none);
		PLUGINS.put(DomainModelType.PERMISSOMMODEL, none);
		PLUGINS.put(DomainModelType.BALANCEMODEL, none);
		PLUGINS.put(DomainModelType.BALANCEUPDATEMODEL, none);
	}

	private MetadataServicePlugInProxy() {
	}

	/**
	 * A new plug-in for one read or write of metadata of that model type.
	 */
	public static IMetadataDaoPlugIn create(String modelType) {
		Supplier<IMetadataDaoPlugIn> supplier = StringUtils.isBlank(modelType) ? null : PLUGINS.get(modelType);
		if (supplier == null && StringUtils.isNotBlank(modelType)) {
			for (String parent : DomainModelTypeFactory.getParentDomainType(modelType)) {
				if (PLUGINS.containsKey(parent)) {
					supplier = PLUGINS.get(parent);
				}
			}
		}
		return supplier == null ? new FormmetaDaoPlugin() : supplier.get();
	}
}

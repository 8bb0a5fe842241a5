// Stand-in for the platform's EarlyWarnElement: the runtime definition of an early warning scheme.
package kd.bos.entity.earlywarn.warn;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnWriteOut;

public class EarlyWarnElement {

	private String dataSourceId;
	private String dataSourceType;
	private String conditionFormId;
	private List<EWPlugin> dataSources = new ArrayList<>();
	private List<EWPlugin> writeOuts = new ArrayList<>();
	private List<EWPlugin> messageCompilers = new ArrayList<>();
	private List<EWPlugin> messageHandlers = new ArrayList<>();
	private List<EWPlugin> customReceivers = new ArrayList<>();

	private String number;
	private LocaleString name;

	@SimplePropertyAttribute
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	/** A new instance of the scheme's first enabled write-out plug-in, or null when it has none. */
	public IEarlyWarnWriteOut getWriteOutPlugIn() {
		for (EWPlugin plugin : writeOuts) {
			if (plugin.isEnabled() && StringUtils.isNotBlank(plugin.getClassName())) {
				return (IEarlyWarnWriteOut) TypesContainer.createInstance(plugin.getClassName());
			}
		}
		return null;
	}

	@SimplePropertyAttribute
	public String getDataSourceId() {
		return dataSourceId;
	}

	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	@SimplePropertyAttribute
	public String getDataSourceType() {
		return dataSourceType;
	}

	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	@SimplePropertyAttribute
	public String getConditionFormId() {
		return conditionFormId;
	}

	public void setConditionFormId(String conditionFormId) {
		this.conditionFormId = conditionFormId;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = EWPlugin.class)
	public List<EWPlugin> getDataSources() {
		return dataSources;
	}

	public void setDataSources(List<EWPlugin> dataSources) {
		this.dataSources = dataSources;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = EWPlugin.class)
	public List<EWPlugin> getWriteOuts() {
		return writeOuts;
	}

	public void setWriteOuts(List<EWPlugin> writeOuts) {
		this.writeOuts = writeOuts;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = EWPlugin.class)
	public List<EWPlugin> getMessageCompilers() {
		return messageCompilers;
	}

	public void setMessageCompilers(List<EWPlugin> messageCompilers) {
		this.messageCompilers = messageCompilers;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = EWPlugin.class)
	public List<EWPlugin> getMessageHandlers() {
		return messageHandlers;
	}

	public void setMessageHandlers(List<EWPlugin> messageHandlers) {
		this.messageHandlers = messageHandlers;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = EWPlugin.class)
	public List<EWPlugin> getCustomReceivers() {
		return customReceivers;
	}

	public void setCustomReceivers(List<EWPlugin> customReceivers) {
		this.customReceivers = customReceivers;
	}
}

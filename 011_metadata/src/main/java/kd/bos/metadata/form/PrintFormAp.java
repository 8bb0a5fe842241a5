package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.print.control.BaseContainer;

/**
 * Root of a print template: its plug-ins, the language it is designed in, its custom data sources
 * (JSON) and its number format (JSON with the format's id).
 */
public class PrintFormAp extends BaseContainer<Object> {

	private List<Plugin> plugins = new ArrayList<>();
	private String language;
	private String customDataSource;
	private String inteFormat;

	@CollectionPropertyAttribute(collectionItemPropertyType = Plugin.class)
	public List<Plugin> getPlugins() {
		return plugins;
	}

	@SimplePropertyAttribute
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	@SimplePropertyAttribute
	public String getCustomDataSource() {
		return customDataSource;
	}

	public void setCustomDataSource(String customDataSource) {
		this.customDataSource = customDataSource;
	}

	@SimplePropertyAttribute
	public String getInteFormat() {
		return inteFormat;
	}

	public void setInteFormat(String inteFormat) {
		this.inteFormat = inteFormat;
	}
}

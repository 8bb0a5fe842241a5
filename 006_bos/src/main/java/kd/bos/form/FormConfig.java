/*
 * Holds a form's runtime settings as a bean of paired getters and setters. Its main work is
 * turning the plug-in list into live form plug-ins. createPlugin walks the list in order, builds
 * each Java plug-in from its class name, and gets each script plug-in by running that plug-in's
 * stored script. getContent is a standalone helper that reads a stream into UTF-8 text.
 */
package kd.bos.form;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.script.ScriptExecutor;

/**
 * The runtime configuration of a form, built from its metadata: caption, size, how it shows, the
 * entity it edits, its list forms and its plug-ins. It is kept as JSON in the runtime metadata.
 */
public class FormConfig {

	/**
	 * Plug-in type of a Java class; the other type (1) is a script, run by the script engine.
	 */
	private static final int JAVA_PLUGIN = 0;

	private LocaleString caption;
	private LocaleString width;
	private LocaleString height;
	private boolean showTitle;
	private ShowType showType;
	private String listUserOption;
	private String listFormId;
	private String f7ListFormId;
	private boolean qingView;
	private String bizAppNumber;
	private String appId;
	private String userGuide;
	private boolean allowDoubleClick;
	private String listOpenLayoutBill;
	/**
	 * Starts as an empty list, so a config without plug-ins makes createPlugin return an empty
	 * list.
	 */
	private List<Plugin> plugins = new ArrayList<>();
	private String modelType;
	private String version;
	private String entityTypeId;
	private boolean hasBinderMap;
	/**
	 * Number and flag properties read 0 and false until they are set.
	 */
	private int ruleCount;
	private int hDFieldCount;
	private boolean customForm;
	private Map<String, Object> menu;
	private String bOSVer;

	/**
	 * Creates the form's enabled plug-ins in their order, each named by its class: a Java plug-in by
	 * its class, a script plug-in by running its script (kept under that name) with the page's script
	 * plug-in class at hand.
	 */
	public List<IFormPlugin> createPlugin(Class<?> scriptPluginClass, String formId) {
		// Sized for every plug-in, although disabled ones are skipped below.
		List<IFormPlugin> list = new ArrayList<>(plugins.size());
		for (Plugin plugin : plugins) {
			if (!plugin.isEnabled()) {
				continue;
			}
			// Only type 0 is built as a Java class; every other type is taken as a script.
			IFormPlugin formPlugin = plugin.getType() == JAVA_PLUGIN ? TypesContainer.createInstance(plugin.getClassName())
					: createScriptPlugin(scriptPluginClass, plugin.getClassName());
			// Both kinds are named by their class name; for a script plug-in that is the key its
			// script is stored under.
			formPlugin.setPluginName(plugin.getClassName());
			list.add(formPlugin);
		}
		return list;
	}

	/**
	 * The plug-in that the script leaves in its variable "plugin".
	 */
	private static IFormPlugin createScriptPlugin(Class<?> scriptPluginClass, String className) {
		ScriptExecutor executor = ScriptExecutor.getOrCreate();
		// Makes the script plug-in class available to the script before it runs.
		executor.init(ctx -> ctx.require(scriptPluginClass.getName()));
		// begin is paired with end in the finally block, so the executor is ended even when the
		// script throws.
		executor.begin();
		try {
			executor.exec(EntityMetadataCache.getPluginScripts(className));
			// The script must assign its plug-in to the variable "plugin", because that is the
			// only place it is read from.
			return (IFormPlugin) executor.getContext().get("plugin");
		} finally {
			executor.end();
		}
	}

	/**
	 * Called when the page's request ends; the configuration holds nothing that needs freeing.
	 */
	public void destory() {
	}

	/**
	 * Reads the whole stream as UTF-8 text.
	 */
	public static String getContent(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads in 4096-byte chunks until read returns -1; the stream is left open for the caller.
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// Decodes only once all bytes are in, so a multi-byte UTF-8 character split across two
		// chunks still comes out whole.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	@SimplePropertyAttribute
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	@SimplePropertyAttribute
	public LocaleString getWidth() {
		return width;
	}

	public void setWidth(LocaleString width) {
		this.width = width;
	}

	@SimplePropertyAttribute
	public LocaleString getHeight() {
		return height;
	}

	public void setHeight(LocaleString height) {
		this.height = height;
	}

	@SimplePropertyAttribute
	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	@SimplePropertyAttribute
	public ShowType getShowType() {
		return showType;
	}

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}

	/**
	 * The way the form shows when it is opened to view a record: its configured show type.
	 */
	public ShowType getViewShowType() {
		// Has no property attribute and returns the same field as getShowType, so it adds no
		// property of its own.
		return showType;
	}

	@SimplePropertyAttribute
	public String getListUserOption() {
		return listUserOption;
	}

	public void setListUserOption(String listUserOption) {
		this.listUserOption = listUserOption;
	}

	@SimplePropertyAttribute
	public String getListFormId() {
		return listFormId;
	}

	public void setListFormId(String listFormId) {
		this.listFormId = listFormId;
	}

	@SimplePropertyAttribute
	public String getF7ListFormId() {
		return f7ListFormId;
	}

	public void setF7ListFormId(String f7ListFormId) {
		this.f7ListFormId = f7ListFormId;
	}

	@SimplePropertyAttribute
	public boolean isQingView() {
		return qingView;
	}

	public void setQingView(boolean qingView) {
		this.qingView = qingView;
	}

	@SimplePropertyAttribute
	public String getBizAppNumber() {
		return bizAppNumber;
	}

	public void setBizAppNumber(String bizAppNumber) {
		this.bizAppNumber = bizAppNumber;
	}

	@SimplePropertyAttribute
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	@SimplePropertyAttribute
	public String getUserGuide() {
		return userGuide;
	}

	public void setUserGuide(String userGuide) {
		this.userGuide = userGuide;
	}

	@SimplePropertyAttribute
	public boolean isAllowDoubleClick() {
		return allowDoubleClick;
	}

	public void setAllowDoubleClick(boolean allowDoubleClick) {
		this.allowDoubleClick = allowDoubleClick;
	}

	@SimplePropertyAttribute
	public String getListOpenLayoutBill() {
		return listOpenLayoutBill;
	}

	public void setListOpenLayoutBill(String listOpenLayoutBill) {
		this.listOpenLayoutBill = listOpenLayoutBill;
	}

	/**
	 * Each item of the collection is read as a Plugin.
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType = Plugin.class)
	public List<Plugin> getPlugins() {
		// Returns the live list, so anything a caller adds here is built by the next createPlugin
		// call.
		return plugins;
	}

	public void setPlugins(List<Plugin> plugins) {
		// Replaces the whole list; later createPlugin calls use the new one.
		this.plugins = plugins;
	}

	@SimplePropertyAttribute
	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	@SimplePropertyAttribute
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@SimplePropertyAttribute
	public String getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	@SimplePropertyAttribute
	public boolean isHasBinderMap() {
		return hasBinderMap;
	}

	public void setHasBinderMap(boolean hasBinderMap) {
		this.hasBinderMap = hasBinderMap;
	}

	@SimplePropertyAttribute
	public int getRuleCount() {
		return ruleCount;
	}

	public void setRuleCount(int ruleCount) {
		this.ruleCount = ruleCount;
	}

	@SimplePropertyAttribute
	public int getHDFieldCount() {
		return hDFieldCount;
	}

	public void setHDFieldCount(int hDFieldCount) {
		this.hDFieldCount = hDFieldCount;
	}

	@SimplePropertyAttribute
	public boolean isCustomForm() {
		return customForm;
	}

	public void setCustomForm(boolean customForm) {
		this.customForm = customForm;
	}

	@SimplePropertyAttribute
	public Map<String, Object> getMenu() {
		return menu;
	}

	public void setMenu(Map<String, Object> menu) {
		this.menu = menu;
	}

	@SimplePropertyAttribute
	public String getBOSVer() {
		return bOSVer;
	}

	public void setBOSVer(String bOSVer) {
		this.bOSVer = bOSVer;
	}
}

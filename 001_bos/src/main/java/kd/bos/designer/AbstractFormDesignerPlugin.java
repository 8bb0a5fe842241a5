package kd.bos.designer;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.events.PropertyButtonClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.url.UrlService;

/**
 * The base of the form designer's plug-ins: it listens to the property events of its designer and
 * previews forms in the language chosen for previews.
 */
public abstract class AbstractFormDesignerPlugin extends AbstractFormPlugin implements PropertyButtonClickListener {
	private static final String PREVIEW_LANG = "previewLang";

	/** The key of the designer control the plug-in serves. */
	protected String getDesignerKey() {
		return FormDesignerPlugin.FORM_DESIGNER;
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		FormDesigner designer = this.getView().getControl(this.getDesignerKey());
		if (designer != null) {
			designer.addPropertyButtonClickListener(this);
		}
	}

	/** The language forms are previewed in; the user's language until another is chosen. */
	protected String getPreviewLang() {
		String lang = this.getPageCache().get(PREVIEW_LANG);
		return StringUtils.isBlank(lang) ? RequestContext.get().getLang().toString() : lang;
	}

	protected void switchPreviewLang(String lang) {
		this.getPageCache().put(PREVIEW_LANG, lang);
	}

	/** Shows the form of that number, as a form of the model type, in the mobile preview. */
	protected void preview(String formId, String modelType) {
		Map<String, Object> config = new HashMap<>(8);
		config.put("type", "mobile");
		config.put("formId", formId);
		config.put("modelType", modelType);
		config.put("pageId", this.getView().getPageId());
		config.put("language", this.getPreviewLang());
		config.put("ajaxUrl", UrlService.getMobileDomainContextUrl());
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.addAction("showForm", config);
	}
}

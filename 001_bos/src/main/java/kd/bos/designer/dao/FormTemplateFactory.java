package kd.bos.designer.dao;

/**
 * Hands out the template of a form model type.
 */
public class FormTemplateFactory {

	private FormTemplateFactory() {
	}

	public static IFormTemplate createTemplate(String modelType) {
		return "PrintModel".equals(modelType) ? new PrintFormTemplate() : new FormTemplate(modelType);
	}
}

// Stand-in for the platform's IImportDataPlugin: an import/export plug-in that may give the entity type an export template is built for.
package kd.bos.entity.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public interface IImportDataPlugin {

	/** The type to export for the form and template; null keeps the form's own type. */
	default MainEntityType getExportMainEntityType(String formId, DynamicObject templateData) {
		return null;
	}
}

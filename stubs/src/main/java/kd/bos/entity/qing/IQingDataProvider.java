// Stand-in for the platform's IQingDataProvider: what a form plug-in gives the analysis (Qing) tool: columns, data, filter and a default template.
package kd.bos.entity.qing;

import kd.bos.entity.qing.model.Template;

public interface IQingDataProvider {

	QingMeta getMeta(String pageId);

	QingData getData(String pageId, int startRow, int limit);

	void setFilterParameter(String parameter);

	String getFilterParameter();

	Template getDefaultTemplate(String pageId);

	String getSchemaAdditionalTag(String pageId);
}

package kd.bos.form.control;

import kd.bos.entity.qing.QingData;
import kd.bos.entity.qing.QingMeta;
import kd.bos.entity.qing.model.Template;

/**
 * A control that feeds the analysis (Qing) tool with the data of its form, through the data
 * provider plug-in it names.
 */
public interface IQingAnalysis {

	String getQingDatasourcePlugin();

	QingMeta getQingColumns(String pageId);

	QingData getQingData(String pageId, int startRow, int limit);

	void setFilterParameter(String parameter);

	String getFilterParameter();

	Template newTemplate(String pageId);
}

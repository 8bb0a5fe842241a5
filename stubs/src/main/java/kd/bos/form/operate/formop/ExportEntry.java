// Stand-in for the platform's ExportEntry: writes the rows of the operation's entry, in the columns of its grid, to an Excel workbook that the page downloads.
package kd.bos.form.operate.formop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.report.ReportColumn;
import kd.bos.exception.KDException;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.mvc.export.GridExcelExporter;

public class ExportEntry extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		String entryKey = getEntryKey();
		IDataModel model = getView().getModel();
		EntryGrid grid = getView().getControl(entryKey);
		List<ReportColumn> columns = new ArrayList<>();
		for (FieldEdit edit : grid.getFieldEdits()) {
			DynamicProperty property = (DynamicProperty) model.getProperty(edit.getFieldKey());
			ReportColumn column = new ReportColumn();
			column.setFieldKey(property.getName());
			column.setCaption(property.getDisplayName());
			column.setFieldProperty(property);
			columns.add(column);
		}
		DynamicObjectCollection rows = model.getEntryEntity(entryKey);
		String name = getView().getFormShowParameter().getFormConfig().getCaption().toString();
		try (SXSSFWorkbook workbook = new SXSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			workbook.createSheet("sheet1");
			GridExcelExporter<ReportColumn> exporter = new GridExcelExporter<>();
			exporter.setWb(workbook);
			exporter.setSize(rows.size());
			exporter.setCaption(name);
			exporter.export(columns, rows, null);
			workbook.write(out);
			getView().download(CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(name + ".xlsx",
					new ByteArrayInputStream(out.toByteArray()), 1800));
		} catch (IOException e) {
			throw new KDException(e.getMessage());
		}
		return new OperationResult();
	}
}

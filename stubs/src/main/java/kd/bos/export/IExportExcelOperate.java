// Stand-in for the platform's IExportExcelOperate: a view whose grid can be exported to Excel.
package kd.bos.export;

public interface IExportExcelOperate {

	void exportExcel();
}

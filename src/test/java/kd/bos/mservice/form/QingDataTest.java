package kd.bos.mservice.form;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bos.entity.qing.IQingDataProvider;
import kd.bos.entity.qing.QingData;
import kd.bos.entity.qing.QingMeta;
import kd.bos.entity.qing.model.Template;
import kd.bos.form.FormFixture;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormMetadataProvide;
import kd.bos.form.IFormView;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.QingAnalysis;

/**
 * Swaps the form metadata provider for a JDK dynamic proxy. The proxy passes every call to the
 * shipped provider except getRootControl for ide_confirmdlg, which gets a root holding one
 * QingAnalysis control backed by Rows. The dialog is shown, FormServiceImpl.getQingData is asked
 * for rows by control key, and the shipped provider is put back in finally.
 */
public class QingDataTest {

	/** The analysis data source of the page: rows from startRow on, limit of them. */
	public static class Rows implements IQingDataProvider {
		/**
		 * Builds limit rows named by index, from r(startRow) to r(startRow+limit-1). For startRow
		 * 2 and limit 2 that gives r2 and r3, the rows the test expects. A limit of zero or less
		 * gives no rows.
		 */
		@Override
		public QingData getData(String pageId, int startRow, int limit) {
			QingData data = new QingData();
			List<Object[]> rows = new ArrayList<>();
			for (int i = startRow; i < startRow + limit; i++) {
				rows.add(new Object[] { "r" + i });
			}
			data.setRows(rows);
			return data;
		}

		/**
		 * Only getData is filled in; the other members return null or do nothing.
		 */
		@Override
		public QingMeta getMeta(String pageId) {
			return null;
		}

		@Override
		public void setFilterParameter(String parameter) {
		}

		@Override
		public String getFilterParameter() {
			return null;
		}

		@Override
		public Template getDefaultTemplate(String pageId) {
			return null;
		}

		@Override
		public String getSchemaAdditionalTag(String pageId) {
			return null;
		}
	}

	/**
	 * No shipped form holds an analysis control, and no class of the project is the data source of one: the test
	 * shows a shipped dialog with such a control in place of its layout.
	 */
	@Test
	public void analysisControlHandsTheDataOfItsSource() {
		IFormMetadataProvide shipped = FormMetadataCache.getFormMetadataProvide();
		FormMetadataCache.setFormMetadataProvide((IFormMetadataProvide) Proxy.newProxyInstance(
				IFormMetadataProvide.class.getClassLoader(), new Class<?>[] { IFormMetadataProvide.class },
				(proxy, method, args) -> {
					if (!"getRootControl".equals(method.getName()) || !"ide_confirmdlg".equals(args[0])) {
						return method.invoke(shipped, args);
					}
					QingAnalysis qing = new QingAnalysis();
					qing.setKey("qing");
					qing.setQingDatasourcePlugin(Rows.class.getName());
					FormRoot root = new FormRoot();
					root.getItems().add(qing);
					return root;
				}));
		try {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("ide_confirmdlg");
			IFormView view = FormFixture.show(parameter);

			FormServiceImpl service = new FormServiceImpl();
			assertEquals("{\"dataindex\":{},\"rows\":[[\"r2\"],[\"r3\"]]}", service.getQingData(view.getPageId(), "qing", 2, 2));
			// A key that names no analysis control yields an error text serialized as JSON, so the
			// expected string is quoted twice.
			assertEquals("\"\\\"Control with key nokey is not instanceof IQingAnalysis\\\"\"",
					service.getQingData(view.getPageId(), "nokey", 2, 2));
		} finally {
			FormMetadataCache.setFormMetadataProvide(shipped);
		}
	}
}

package kd.bos.mservice.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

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

public class QingDataTest {

	/** The analysis data source of the page: rows from startRow on, limit of them. */
	public static class Rows implements IQingDataProvider {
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
	 * shows a shipped dialog with such a control of the key in place of its layout.
	 */
	private static void withAnalysis(String key, Consumer<IFormView> test) {
		IFormMetadataProvide shipped = FormMetadataCache.getFormMetadataProvide();
		FormMetadataCache.setFormMetadataProvide((IFormMetadataProvide) Proxy.newProxyInstance(
				IFormMetadataProvide.class.getClassLoader(), new Class<?>[] { IFormMetadataProvide.class },
				(proxy, method, args) -> {
					if (!"getRootControl".equals(method.getName()) || !"ide_confirmdlg".equals(args[0])) {
						return method.invoke(shipped, args);
					}
					QingAnalysis qing = new QingAnalysis();
					qing.setKey(key);
					qing.setQingDatasourcePlugin(Rows.class.getName());
					FormRoot root = new FormRoot();
					root.getItems().add(qing);
					return root;
				}));
		try {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("ide_confirmdlg");
			test.accept(FormFixture.show(parameter));
		} finally {
			FormMetadataCache.setFormMetadataProvide(shipped);
		}
	}

	@Test
	public void analysisControlHandsTheDataOfItsSource() {
		withAnalysis("qing", view -> {
			FormServiceImpl service = new FormServiceImpl();
			assertEquals("{\"dataindex\":{},\"rows\":[[\"r2\"],[\"r3\"]]}", service.getQingData(view.getPageId(), "qing", 2, 2));
			assertEquals("\"\\\"Control with key nokey is not instanceof IQingAnalysis\\\"\"",
					service.getQingData(view.getPageId(), "nokey", 2, 2));
		});
	}

	/**
	 * The analysis page, through the page's custom event, calls what its host control offers it (IQingControl): the
	 * tab it opens is opened; the control's other methods are not the page's to call.
	 */
	@Test
	public void analysisPageCallsItsHostControlsMethodsOnly() {
		withAnalysis("qinganalysisap", view -> {
			String open = FormFixture.invoke(view, "", "customEvent", "qinganalysisap", "QING_ANALYSIS",
					"{\"methodName\":\"openTab\",\"methodParams\":\"t1\"}");
			assertTrue(open, open.contains("\"a\":\"openQingTab\""));
			String url = FormFixture.invoke(view, "", "customEvent", "qinganalysisap", "QING_ANALYSIS",
					"{\"methodName\":\"setUrl\",\"methodParams\":\"http://127.0.0.1/qing\"}");
			assertFalse(url, url.contains("http://127.0.0.1/qing"));
		});
	}
}

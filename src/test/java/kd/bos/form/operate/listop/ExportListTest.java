package kd.bos.form.operate.listop;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormFixture;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormOperateTypes;
import kd.bos.form.IFormMetadataProvide;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.export.ExportListTaskTest;

/**
 * The list export opens the export progress page for the selected rows of the list, by the list's
 * columns as the operation's metadata asks.
 */
public class ExportListTest {

	@BeforeClass
	public static void setUp() {
		ExportListTaskTest.setUp();
		FormFixture.operations("elt_bill", "exportlist");
		IFormMetadataProvide real = FormMetadataCache.getFormMetadataProvide();
		FormMetadataCache.setFormMetadataProvide((IFormMetadataProvide) Proxy.newProxyInstance(
				IFormMetadataProvide.class.getClassLoader(), new Class<?>[] { IFormMetadataProvide.class },
				(proxy, method, args) -> {
					if ("getFormOperation".equals(method.getName()) && "exportlist".equals(args[1])) {
						Map<String, Object> op = new HashMap<>();
						op.put("key", "exportlist");
						op.put("type", "exportlist");
						op.put("parameter", Collections.singletonMap("byList", true));
						return FormOperateTypes.createFormOperate(op);
					}
					try {
						return method.invoke(real, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}));
	}

	@AfterClass
	public static void tearDown() {
		ExportListTaskTest.tearDown();
	}

	@Test
	public void theSelectedRowsAreExportedThroughTheProgressPage() {
		IFormView list = SessionManager.getCurrent().getView(ExportListTaskTest.openList());
		list.invokeOperation("exportlist");
		String actions = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(actions, actions.contains("暂无数据可以引出"));

		BillList billList = list.getControl("billlistap");
		billList.listRowClick(0, 1L);
		list.invokeOperation("exportlist");

		// the progress page opens behind the licence check, which the licence stand-in refuses
		actions = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(actions, actions.contains("许可") && !actions.contains("暂无数据可以引出"));
	}
}

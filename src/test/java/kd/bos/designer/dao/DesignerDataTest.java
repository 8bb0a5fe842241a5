/*
 * Exercises DesignerData.save on designer content built from a test bill whose developer is set to
 * "dc", and createBlankModel with no app. One save must succeed and store form metadata under its
 * key with that developer. The other saves must fail, each with its error found in the result's
 * "errors" list: no registered developer, a form naming another developer, and a form with no
 * name.
 */
package kd.bos.designer.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ISVInfo;
import kd.bos.exception.KDException;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataDaoTest;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.FormMetadata;

public class DesignerDataTest {

	@BeforeClass
	public static void login() {
		RequestContext.getOrCreate().setUserId("1");
	}

	/** What the designer holds for a new bill of the current (seeded) developer. */
	private static Map<String, Object> designerContent(String key) {
		// Element 0 of the bill built by MetadataDaoTest is its form. The developer is set on both
		// the form and its entity metadata.
		FormMetadata form = (FormMetadata) MetadataDaoTest.bill(key, "ftext")[0];
		form.setIsv("dc");
		form.getEntityMetadata().setIsv("dc");
		// buildDesignMeta turns the form into the zh_CN map the designer sends; the tests below
		// edit its "formmeta" entry.
		return form.buildDesignMeta("zh_CN");
	}

	/**
	 * Joins the text of every ErrorInfo in the result's "errors" list with no separator. It serves
	 * both as the assertion message and for the contains check.
	 */
	@SuppressWarnings("unchecked")
	private static String errors(Map<String, Object> result) {
		StringBuilder sb = new StringBuilder();
		for (ErrorInfo error : (List<ErrorInfo>) result.get("errors")) {
			sb.append(error.getError());
		}
		return sb.toString();
	}

	@Test
	public void designerContentIsSavedAsFormMetadata() {
		Map<String, Object> result = new DesignerData().save(designerContent("kdtest_dd"));

		assertEquals(result.toString(), Boolean.TRUE, result.get("success"));
		FormMetadata saved = (FormMetadata) MetadataDao.readMeta("kdtest_dd", MetaCategory.Form);
		assertEquals("kdtest_dd", saved.getKey());
		assertEquals("dc", saved.getIsv());
	}

	@Test
	public void saveIsRefusedWithoutRegisteredDeveloper() {
		ISVInfo seeded = ISVService.getISVInfo();
		// Every registered developer is deleted before the save. The finally block restores the
		// one read before, so later tests still have a developer even if the save throws.
		DB.execute(DBRoute.meta, "delete from T_BAS_ISV");
		Map<String, Object> result;
		try {
			result = new DesignerData().save(designerContent("kdtest_dd_noisv"));
		} finally {
			ISVService.save(seeded);
		}

		assertEquals(Boolean.FALSE, result.get("success"));
		// "未注册开发商" is the error for an unregistered developer.
		assertTrue(errors(result), errors(result).contains("未注册开发商"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void metadataOfAnotherDeveloperIsNotSaved() {
		Map<String, Object> content = designerContent("kdtest_dd_other");
		((Map<String, Object>) content.get("formmeta")).put("Isv", "someoneelse");

		// With Isv changed to another developer, the save must fail with "不属于当前开发商" (not of the
		// current developer).
		Map<String, Object> result = new DesignerData().save(content);

		assertEquals(Boolean.FALSE, result.get("success"));
		assertTrue(errors(result), errors(result).contains("不属于当前开发商"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void formWithoutNameIsNotSaved() {
		Map<String, Object> content = designerContent("kdtest_dd_noname");
		Map<String, Object> formMeta = (Map<String, Object>) content.get("formmeta");
		// Name is removed from the form map and from its first item, so neither supplies a form
		// name and "页面名称不能为空" (page name must not be empty) follows.
		formMeta.remove("Name");
		((List<Map<String, Object>>) formMeta.get("Items")).get(0).remove("Name");

		Map<String, Object> result = new DesignerData().save(content);

		assertEquals(Boolean.FALSE, result.get("success"));
		assertTrue(errors(result), errors(result).contains("页面名称不能为空"));
		// The refused form leaves no id under its number.
		assertEquals(null, MetadataDao.getIdByNumber("kdtest_dd_noname", MetaCategory.Form));
	}

	@Test
	public void newModelNeedsAnApp() {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("modelType", "BillFormModel");
		parameters.put("id", "kdtest_dd_new");
		parameters.put("name", "new bill");
		try {
			// Without a bizappid parameter the call must throw a KDException naming it; reaching
			// fail() makes the test fail.
			new DesignerData().createBlankModel(parameters);
			fail();
		} catch (KDException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("bizappid"));
		}
	}
}

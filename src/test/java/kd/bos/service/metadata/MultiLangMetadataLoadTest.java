package kd.bos.service.metadata;

import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;
import kd.bos.metadata.dao.MetadataDaoTest;
import kd.bos.metadata.dao.MetadataWriter;

public class MultiLangMetadataLoadTest {

	@Test
	public void textsOfAFormAreListedByType() {
		RequestContext.getOrCreate().setUserId("1");
		new MetadataWriter("BillFormModel").save(MetadataDaoTest.bill("mll_bill", "ftext"));

		ApiResult result = new MultiLangMetadataLoad()
				.doCustomService(Collections.singletonMap(MultiLangMetadataLoad.NUMBER, (Object) "mll_bill"));
		assertTrue(result.getMessage(), result.getSuccess());
		String texts = (String) result.getData();
		assertTrue(texts, texts.contains("\"FormMetadata.Name\":{\"zh_CN\":\"mll_bill\"}"));
		assertTrue(texts, texts.contains("\"mll_bill_t0.Name\":{\"zh_CN\":\"text0\"}"));
	}
}

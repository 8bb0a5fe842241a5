/*
 * Checks how AttachmentServiceHelper builds and validates binding parameters: genBindingParam
 * groups the files by attachment key under "data", and bindingAttachment refuses parameters that
 * lack the form number, the bill id or the data, each with its own message.
 */
package kd.bos.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AttachmentServiceHelperTest {

	/**
	 * Size is fixed at 10; only the key and the path vary between files.
	 */
	private static AttDto att(String attKey, String path) {
		AttDto dto = new AttDto();
		dto.setAttKey(attKey);
		dto.setPath(path);
		dto.setSize(10L);
		return dto;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void bindingParametersGroupFilesByAttachmentKey() throws Exception {
		// Two "panel" files and one "field" file; within a key the given order is kept, so
		// /a/3.txt comes second under "panel".
		Map<String, Object> params = AttachmentServiceHelper.genBindingParam("bill_a", "1001",
				Arrays.asList(att("panel", "/a/1.txt"), att("field", "/a/2.txt"), att("panel", "/a/3.txt")));
		assertEquals("bill_a", params.get("formNumber"));
		Map<String, List<AttDto>> data = (Map<String, List<AttDto>>) params.get("data");
		assertEquals(2, data.get("panel").size());
		assertEquals("/a/3.txt", data.get("panel").get(1).getPath());
		assertEquals(1, data.get("field").size());
		try {
			// A file with a null attachment key is refused with an exception.
			AttachmentServiceHelper.genBindingParam("bill_a", "1001", Arrays.asList(att(null, "/a/1.txt")));
			fail();
		} catch (Exception expected) {
			assertEquals("缺少attKey参数", expected.getMessage());
		}
	}

	@Test
	public void bindingIsRefusedWithoutBillOrFiles() {
		// Keys are added one at a time, so each call fails on the next missing one: formNumber,
		// then billPkId, then data.
		Map<String, Object> params = new HashMap<>();
		assertRefused(params, "缺少formNumber参数");
		params.put("formNumber", "bill_a");
		assertRefused(params, "缺少billPkId参数");
		params.put("billPkId", "1001");
		assertRefused(params, "data参数为空");
	}

	/**
	 * Passes only if bindingAttachment throws and its message equals the expected one exactly.
	 */
	private static void assertRefused(Map<String, Object> params, String message) {
		try {
			AttachmentServiceHelper.bindingAttachment(params);
			fail();
		} catch (Exception expected) {
			assertEquals(message, expected.getMessage());
		}
	}
}

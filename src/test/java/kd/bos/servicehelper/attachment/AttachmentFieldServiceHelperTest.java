/*
 * Follows one uploaded file: it is put in the temporary file cache, saved as a bd_attachment tied
 * to a page, and then saveTempAttachments binds the page's attachments to bill 1001. The checks
 * cover the tempfile flag, the cleared page id, the content read back from the attachment file
 * service and the preview flag.
 */
package kd.bos.servicehelper.attachment;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AttachmentFieldServiceHelperTest {

	@Test
	public void anUploadedFileMovesFromItsPageToTheFileServiceWhenTheBillIsSaved() {
		RequestContext.getOrCreate().setUserId("1");
		// The temporary URL is what the upload map carries, as the page's upload would.
		String tempUrl = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("a.txt",
				new ByteArrayInputStream("hello".getBytes(StandardCharsets.UTF_8)), 60);
		Map<String, Object> upload = new HashMap<>();
		// The map stands for a finished upload: uid, name, size, URL and status "success".
		upload.put("uid", "rc-afs-1");
		upload.put("name", "a.txt");
		upload.put("size", 5);
		upload.put("url", tempUrl);
		upload.put("status", "success");
		List<DynamicObject> saved = AttachmentFieldServiceHelper.saveAttachments("bill_a", "page-afs", Collections.singletonList(upload));
		long id = saved.get(0).getLong("id");
		// Straight after saving, tempfile is 0.
		assertEquals(0, BusinessDataServiceHelper.loadSingle(id, "bd_attachment").getInt("tempfile"));

		// The JSON names the page whose attachments are bound and the bill id they are bound to.
		AttachmentFieldServiceHelper.saveTempAttachments("{\"PageId\":\"page-afs\",\"PkId\":\"1001\"}");

		DynamicObject att = BusinessDataServiceHelper.loadSingle(id, "bd_attachment");
		// After binding, tempfile is 1 and the page id is cleared.
		assertEquals(1, att.getInt("tempfile"));
		assertEquals("", att.getString("pageid"));
		// Reading through the attachment file service with the saved URL shows the content arrived
		// there.
		try (Scanner in = new Scanner(FileServiceFactory.getAttachmentFileService().getInputStream(att.getString("url")), "UTF-8")) {
			assertEquals("hello", in.nextLine());
		}
		Map<String, Object> preview = AttachmentFieldServiceHelper.getBatchAttPreUrlByIds(new long[] { id });
		// Preview data is keyed by the id as a string; this .txt file has enablePreView false.
		assertEquals(Boolean.FALSE, ((Map<?, ?>) preview.get(String.valueOf(id))).get("enablePreView"));
	}
}

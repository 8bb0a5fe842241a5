/*
 * Checks that the attachment settings combine the public parameters with the file service's
 * forbidden extensions, read here from a system property. The upload limit comes back in bytes,
 * and the extension lists are joined without repeats. The finally block clears the property and
 * puts back the original public parameters.
 */
package kd.bos.service.attachment;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.param.ParameterCache;
import kd.bos.service.ServiceFactory;

public class AttachmentServiceImplTest {

	@Test
	public void uploadSettingsJoinThePublicParametersWithTheFileService() {
		RequestContext.getOrCreate();
		Map<String, Object> params = new HashMap<>();
		params.put("forbidfiletype", "exe,bat");
		params.put("maxuploadsize", 10);
		// Kept so the finally block can restore it, since putPublicParameter replaces the cached
		// map seen by later tests.
		Map<String, Object> before = ParameterCache.getPublicParameter();
		ParameterCache.putPublicParameter(params);
		System.setProperty("fileserver.forbiddenExtensions", "bat,js");
		// the file service's lists, kept from an earlier call, are asked for again
		CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("sys_attsetting", "forbiddenext", null).clear();
		try {
			Map<String, Object> setting = ServiceFactory.getService(IAttachmentService.class).getAttSetting();
			// maxuploadsize 10 is taken as megabytes: 10 × 1024 × 1024 = 10485760, compared as a
			// Long.
			assertEquals(10L * 1024 * 1024, setting.get("attachmentUploadMaxSize"));
			// exe and bat from the parameters come first, then js from the property. bat is in
			// both but appears once.
			assertEquals(Arrays.asList("exe", "bat", "js"), setting.get("forbidfiletype"));
		} finally {
			System.clearProperty("fileserver.forbiddenExtensions");
			ParameterCache.putPublicParameter(before);
		}
	}
}

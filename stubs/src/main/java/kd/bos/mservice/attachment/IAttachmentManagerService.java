// Stand-in for the platform's IAttachmentManagerService: the hooks around attachment operations that registered plug-ins serve.
package kd.bos.mservice.attachment;

import java.util.List;
import java.util.Map;

public interface IAttachmentManagerService {

	List<Map<String, Object>> loadServiceList();

	List<AttachmentInfo> beforeSendData(List<AttachmentInfo> infos);

	Map<String, Object> beforeDoOperation(List<AttachmentInfo> infos, AttachmentOpType opType);

	void afterDoOperation(List<AttachmentInfo> infos, AttachmentOpType opType);
}

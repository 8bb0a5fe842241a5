// Stand-in for the platform's CertRule: the signature settings of a bill, the operations that sign it and those that verify it.
package kd.bos.entity.ca;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;

public class CertRule {

	private List<SignOperate> signoperate = new ArrayList<>();
	private List<SignOperate> verifyoperate = new ArrayList<>();

	@CollectionPropertyAttribute(collectionItemPropertyType = SignOperate.class)
	public List<SignOperate> getSignoperate() {
		return signoperate;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = SignOperate.class)
	public List<SignOperate> getVerifyoperate() {
		return verifyoperate;
	}
}

/*
 * Extends a conversion operation result with what a draw needs: a filter, the selected entity
 * list, a source layout and the source main org id.
 */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class BeforeDrawOpResult extends ConvertOperationResult {
	private Long srcMainOrgId;
	private String drawFilter;
	/**
	 * Has no setter and is created empty with the object, so callers fill the list returned by
	 * getDrawSelectedEntity.
	 */
	private List<String> drawSelectedEntity = new ArrayList<>();
	private String drawSourceLayout;

	@KSMethod
	public String getDrawFilter() {
		return drawFilter;
	}

	public void setDrawFilter(String drawFilter) {
		this.drawFilter = drawFilter;
	}

	@KSMethod
	public List<String> getDrawSelectedEntity() {
		return drawSelectedEntity;
	}

	
	@KSMethod
	public String getDrawSourceLayout() {
		return drawSourceLayout;
	}

	public void setDrawSourceLayout(String drawSourceLayout) {
		this.drawSourceLayout = drawSourceLayout;
	}

	/**
	 * 源单主组织
	 * @return
	 */
	@KSMethod
	public Long getSrcMainOrgId() {
		return srcMainOrgId;
	}

	public void setSrcMainOrgId(Long srcMainOrgId) {
		this.srcMainOrgId = srcMainOrgId;
	}
}

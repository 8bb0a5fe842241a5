package kd.bos.metadata.form;

import java.util.List;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.metadata.list.ListRuntimeMetaBuilder;

/**
 * Design-time root of a bill form. Beside the form it holds the bill's list layout and its mobile
 * list and form layouts; the runtime metadata of the lists is built with the form's.
 */
public class BillFormAp extends FormAp {

	private FormMetadata listMeta;
	private FormMetadata mobListMeta;
	private FormMetadata mobMeta;

	@ComplexPropertyAttribute(name = "ListMeta")
	public FormMetadata getListMeta() {
		return listMeta;
	}

	public void setListMeta(FormMetadata listMeta) {
		this.listMeta = listMeta;
	}

	@ComplexPropertyAttribute(name = "MobListMeta")
	public FormMetadata getMobListMeta() {
		return mobListMeta;
	}

	public void setMobListMeta(FormMetadata mobListMeta) {
		this.mobListMeta = mobListMeta;
	}

	@ComplexPropertyAttribute(name = "MobMeta")
	public FormMetadata getMobMeta() {
		return mobMeta;
	}

	public void setMobMeta(FormMetadata mobMeta) {
		this.mobMeta = mobMeta;
	}

	@Override
	protected String getModelType() {
		return "bill";
	}

	/**
	 * The form's runtime metadata, then that of its list and mobile list.
	 */
	@Override
	public void buildRuntimeMeta(List<RuntimeFormMeta> metas, String runtimeVersion) {
		super.buildRuntimeMeta(metas, runtimeVersion);
		ListRuntimeMetaBuilder.buildList(formMetadata, listMeta, metas, runtimeVersion);
		ListRuntimeMetaBuilder.buildMobList(formMetadata, mobListMeta, metas, runtimeVersion);
	}
}

package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.botp.DesignConvertRuleMetaL;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;
import kd.bos.metadata.botp.DesignWriteBackRuleMetaL;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.devportal.DesignAppMetaL;
import kd.bos.metadata.devportal.DesignCloudMeta;
import kd.bos.metadata.devportal.DesignCloudMetaL;
import kd.bos.metadata.earlywarn.warn.DesignEarlyWarnMeta;
import kd.bos.metadata.earlywarn.warn.DesignEarlyWarnMetaL;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.DesignEntityMetaL;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;

/**
 * The content of a deployment file of metadata: the stored rows of one metadata (its main rows,
 * or its language rows when multilanguage), with its id, the id of the metadata it extends, its
 * version and the app and app unit it belongs to.
 */
public class DeployMetadata {

	private String id;
	private String masterId;
	private String bizappId;
	private String bizunitId;
	private long version;
	private boolean multilanguage = true;
	private List<AbstractDesignMeta> designMetas = new ArrayList<>();

	@SimplePropertyAttribute
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	@SimplePropertyAttribute
	public String getBizappId() {
		return bizappId;
	}

	public void setBizappId(String bizappId) {
		this.bizappId = bizappId;
	}

	@SimplePropertyAttribute
	public String getBizunitId() {
		return bizunitId;
	}

	public void setBizunitId(String bizunitId) {
		this.bizunitId = bizunitId;
	}

	@SimplePropertyAttribute
	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	/**
	 * Takes the version stored with design rows, as text; blank is 0.
	 */
	public void setVersion(String version) {
		this.version = StringUtils.isBlank(version) ? 0L : Long.parseLong(version.trim());
	}

	/**
	 * Whether the file holds language rows (true) or the main rows of the metadata.
	 */
	@SimplePropertyAttribute(name = "Multilanguage")
	@DefaultValueAttribute("true")
	public boolean isMultilanguage() {
		return multilanguage;
	}

	public void setMultilanguage(boolean multilanguage) {
		this.multilanguage = multilanguage;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = AbstractDesignMeta.class)
	public List<AbstractDesignMeta> getDesignMetas() {
		return designMetas;
	}

	/**
	 * This content as a file of that name.
	 */
	public DeployFile toDeployFile(String fileName) {
		DcxmlSerializer serializer = new DcxmlSerializer(getDCBinder());
		return new DeployFile(fileName, serializer.serializeToString(this, null));
	}

	/**
	 * The binder of deployment files: the deployment types and the stored rows they hold, by class
	 * name.
	 */
	public static DcBinder getDCBinder() {
		List<IDataEntityType> dts = new ArrayList<>();
		for (Class<?> type : new Class<?>[] { DeployMetadata.class, DeployAppMetadata.class, DesignFormMeta.class,
				DesignFormMetaL.class, DesignEntityMeta.class, DesignEntityMetaL.class, DesignAppMeta.class,
				DesignAppMetaL.class, DesignCloudMeta.class, DesignCloudMetaL.class, DesignConvertRuleMeta.class,
				DesignConvertRuleMetaL.class, DesignWriteBackRuleMeta.class, DesignWriteBackRuleMetaL.class,
				DesignEarlyWarnMeta.class, DesignEarlyWarnMetaL.class }) {
			dts.add(OrmUtils.getDataEntityType(type));
		}
		return new ListDcxmlBinder(false, dts);
	}
}

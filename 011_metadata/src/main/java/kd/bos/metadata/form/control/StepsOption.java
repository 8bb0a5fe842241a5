/*
 * Holds one step's localized title and description, plus an id and a sequence number marked as
 * simple properties, with id as the primary key. toMap exposes only the title and description text
 * to the client.
 */
package kd.bos.metadata.form.control;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;

public class StepsOption implements Serializable {

	private static final long serialVersionUID = -3600470964746076809L;
	private LocaleString title;
	private LocaleString description;
	private String id;
	private int seq;

	public StepsOption() {
	}

	public StepsOption(LocaleString title, LocaleString description) {
		this.title = title;
		this.description = description;
	}

	@SimplePropertyAttribute
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute
	public LocaleString getTitle() {
		return title;
	}

	public void setTitle(LocaleString title) {
		this.title = title;
	}

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		// When blank, the id is generated on first read, so getId has a side effect and never
		// returns a blank id.
		if (StringUtils.isBlank(id)) {
			id = DB.genStringId("");
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public LocaleString getDescription() {
		return description;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		// Both texts are converted with toString, so title and description must be set before
		// toMap is called.
		map.put("title", title.toString());
		map.put("description", description.toString());
		return map;
	}
}

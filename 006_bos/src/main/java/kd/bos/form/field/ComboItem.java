package kd.bos.form.field;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One item of a drop-down list: the text shown and the value it stands for. Two items with the
 * same value and the same text are equal.
 */
public class ComboItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private LocaleString caption;
	private String value;

	public ComboItem() {
	}

	/**
	 * The value is kept as text.
	 */
	public ComboItem(LocaleString caption, Object value) {
		this.caption = caption;
		this.value = value == null ? null : value.toString();
	}

	/**
	 * An item whose text is the same in every language.
	 */
	public ComboItem(String caption, String value) {
		this(new LocaleString(caption), value);
	}

	@SimplePropertyAttribute
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	/**
	 * Items are told apart by their value, which is their id.
	 */
	public String getId() {
		return value;
	}

	@SimplePropertyAttribute
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ComboItem)) {
			return false;
		}
		ComboItem other = (ComboItem) obj;
		return Objects.equals(value, other.value) && Objects.equals(caption, other.caption);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value, caption);
	}
}

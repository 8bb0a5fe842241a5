/*
 * Immutable key for the conversion rules between a source and a target entity. Two pairs with
 * equal numbers, nulls included, are equal and hash alike.
 */
package kd.bos.entity.botp;

import java.util.Objects;

/**
 * A source and target entity pair, the key of the conversion rules between them.
 */
public class ConvertRuleKeyPair {

	private final String sourceEntityNumber;
	private final String targetEntityNumber;

	public ConvertRuleKeyPair(String sourceEntityNumber, String targetEntityNumber) {
		this.sourceEntityNumber = sourceEntityNumber;
		this.targetEntityNumber = targetEntityNumber;
	}

	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	public String getTargetEntityNumber() {
		return targetEntityNumber;
	}

	/**
	 * Because equal pairs match here, ConvertRuleCache.batchLoadRules loads a repeated pair only
	 * once and keeps it at its first position.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ConvertRuleKeyPair)) {
			return false;
		}
		ConvertRuleKeyPair other = (ConvertRuleKeyPair) obj;
		return Objects.equals(sourceEntityNumber, other.sourceEntityNumber)
				&& Objects.equals(targetEntityNumber, other.targetEntityNumber);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sourceEntityNumber, targetEntityNumber);
	}
}

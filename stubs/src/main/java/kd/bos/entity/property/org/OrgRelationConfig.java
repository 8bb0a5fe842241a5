// Stand-in for the platform's OrgRelationConfig: an entity's organisation delegation setting, keyed by the trustee org function.
package kd.bos.entity.property.org;

public class OrgRelationConfig {

	private OrgFunc trustee;

	/**
	 * The org function that acts for the principal.
	 */
	public OrgFunc getTrustee() {
		return trustee;
	}

	public void setTrustee(OrgFunc trustee) {
		this.trustee = trustee;
	}

	/**
	 * An org function, by id and number.
	 */
	public static class OrgFunc {
		private String id;
		private String number;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}
	}
}

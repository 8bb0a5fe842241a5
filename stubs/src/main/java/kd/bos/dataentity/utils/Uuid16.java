// Stand-in for the platform's Uuid16: a new random id, written as a short text of letters and digits.
package kd.bos.dataentity.utils;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.UUID;

public class Uuid16 {
	private final UUID uuid;

	private Uuid16(UUID uuid) {
		this.uuid = uuid;
	}

	public static Uuid16 create() {
		return new Uuid16(UUID.randomUUID());
	}

	/** The 128 random bits as 22 URL-safe base64 characters. */
	@Override
	public String toString() {
		ByteBuffer bb = ByteBuffer.allocate(16);
		bb.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bb.array());
	}
}

/*
 * Part of the min3d replacement (min3d is served by no registry): triangles as three vertex
 * indices each, in a direct, native-order buffer.
 */
package min3d.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class FacesBufferedList {
	private final ShortBuffer buffer;

	public FacesBufferedList(short[] indices) {
		buffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		buffer.put(indices).position(0);
	}

	public ShortBuffer buffer() {
		return buffer;
	}

	/** The number of triangles. */
	public int size() {
		return buffer.limit() / 3;
	}
}

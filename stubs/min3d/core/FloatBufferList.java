/*
 * Part of the min3d replacement (min3d is served by no registry): float values in a direct,
 * native-order buffer, as OpenGL takes them.
 */
package min3d.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FloatBufferList {
	private final FloatBuffer buffer;

	public FloatBufferList(float[] values) {
		buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
	}

	public FloatBuffer buffer() {
		return buffer;
	}
}

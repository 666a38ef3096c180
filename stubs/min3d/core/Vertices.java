/*
 * Part of the min3d replacement (min3d is served by no registry): a mesh's vertices, xyz points
 * and uv texture coordinates.
 */
package min3d.core;

public class Vertices {
	private final FloatBufferList points;
	private final FloatBufferList uvs;

	public Vertices(float[] points, float[] uvs) {
		this.points = new FloatBufferList(points);
		this.uvs = new FloatBufferList(uvs);
	}

	public FloatBufferList points() {
		return points;
	}

	public FloatBufferList uvs() {
		return uvs;
	}

	/** The number of vertices. */
	public int size() {
		return points.buffer().limit() / 3;
	}
}

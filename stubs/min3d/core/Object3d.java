/*
 * Replacement for min3d's Object3d (min3d is served by no registry): one mesh of triangles with
 * its position.
 */
package min3d.core;

import min3d.vos.Number3d;
import min3d.vos.RenderType;

public class Object3d {
	private final Number3d position = new Number3d();
	private final Vertices vertices;
	private final FacesBufferedList faces;

	public Object3d(float[] points, float[] uvs, short[] faces) {
		this.vertices = new Vertices(points, uvs);
		this.faces = new FacesBufferedList(faces);
	}

	public Number3d position() {
		return position;
	}

	public RenderType renderType() {
		return RenderType.TRIANGLES;
	}

	/** False: the faces' indices say which vertices make each triangle. */
	public boolean ignoreFaces() {
		return false;
	}

	public Vertices vertices() {
		return vertices;
	}

	public FloatBufferList uvs() {
		return vertices.uvs();
	}

	public FacesBufferedList faces() {
		return faces;
	}
}

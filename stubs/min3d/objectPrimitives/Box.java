/*
 * Replacement for min3d's Box (min3d is served by no registry): a box centred on 0, its eight
 * corners joined by twelve triangles.
 */
package min3d.objectPrimitives;

import min3d.core.Object3d;

public class Box extends Object3d {
	public Box(float width, float height, float depth) {
		super(corners(width / 2, height / 2, depth / 2), new float[16], new short[] {
				0, 1, 3, 0, 3, 2, 4, 6, 7, 4, 7, 5, 0, 4, 5, 0, 5, 1,
				2, 3, 7, 2, 7, 6, 0, 2, 6, 0, 6, 4, 1, 5, 7, 1, 7, 3 });
	}

	/** Corner i has x, y and z set by bits 2, 1 and 0 of i. */
	private static float[] corners(float x, float y, float z) {
		float[] points = new float[24];
		for (int i = 0; i < 8; i++) {
			points[i * 3] = (i & 4) == 0 ? -x : x;
			points[i * 3 + 1] = (i & 2) == 0 ? -y : y;
			points[i * 3 + 2] = (i & 1) == 0 ? -z : z;
		}
		return points;
	}
}

/*
 * Replacement for min3d's Number3d (min3d is served by no registry): a point or offset in 3D.
 */
package min3d.vos;

public class Number3d {
	public float x;
	public float y;
	public float z;
}

/*
 * Replacement for min3d's RenderType (min3d is served by no registry): how a mesh's vertices join.
 */
package min3d.vos;

public enum RenderType {
	POINTS, LINES, LINE_LOOP, LINE_STRIP, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN
}

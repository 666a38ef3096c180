/*
 * Replacement for min3d's Object3dContainer (min3d is served by no registry): an empty mesh that
 * holds child meshes in the order they were added.
 */
package min3d.core;

import java.util.ArrayList;
import java.util.List;

public class Object3dContainer extends Object3d {
	private final List<Object3d> children = new ArrayList<Object3d>();

	public Object3dContainer() {
		super(new float[0], new float[0], new short[0]);
	}

	public void addChild(Object3d child) {
		children.add(child);
	}

	public Object3d getChildAt(int index) {
		return children.get(index);
	}
}

/*
 * Replacement for min3d's IParser (min3d is served by no registry): reads a model into meshes.
 */
package min3d.parser;

import min3d.core.Object3dContainer;

public interface IParser {
	void parse();

	Object3dContainer getParsedObject();
}

/*
 * Replacement for min3d's Parser (min3d is served by no registry): makes the parser for a model
 * format. OBJ is the one format here.
 */
package min3d.parser;

import android.content.res.Resources;

public class Parser {
	public enum Type { OBJ }

	/**
	 * resourceID names the raw resource as "package:raw/name". There are no textures to load, so
	 * generateMipMap changes nothing.
	 */
	public static IParser createParser(Type type, Resources resources, String resourceID, boolean generateMipMap) {
		return new ObjParser(resources, resourceID);
	}
}

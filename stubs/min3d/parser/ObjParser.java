/*
 * Part of the min3d replacement (min3d is served by no registry): a Wavefront OBJ parser.
 * Reads v, vt and f lines; each o or g line starts a new mesh, and the container holds the meshes
 * in file order. Polygons are cut into triangles around their first vertex, and v is flipped
 * (1 - v) so that 0 is the top row of a bitmap.
 */
package min3d.parser;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import min3d.core.Object3d;
import min3d.core.Object3dContainer;

public class ObjParser implements IParser {
	private final Resources resources;
	private final String resourceID;
	private final List<float[]> points = new ArrayList<float[]>();
	private final List<float[]> texCoords = new ArrayList<float[]>();
	private Object3dContainer container;
	private Mesh mesh;

	public ObjParser(Resources resources, String resourceID) {
		this.resources = resources;
		this.resourceID = resourceID;
	}

	@Override
	public void parse() {
		container = new Object3dContainer();
		int id = resources.getIdentifier(resourceID, null, null);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(resources.openRawResource(id), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					parseLine(line.trim().split("\\s+"));
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Cannot read " + resourceID, e);
		}
		endMesh();
	}

	private void parseLine(String[] parts) {
		String type = parts[0];
		if (type.equals("o") || type.equals("g")) {
			endMesh();
		} else if (type.equals("v")) {
			points.add(new float[] { Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3]) });
		} else if (type.equals("vt")) {
			texCoords.add(new float[] { Float.parseFloat(parts[1]), 1 - Float.parseFloat(parts[2]) });
		} else if (type.equals("f")) {
			if (mesh == null) {
				mesh = new Mesh();
			}
			short first = mesh.vertex(parts[1]);
			short previous = mesh.vertex(parts[2]);
			for (int i = 3; i < parts.length; i++) {
				short next = mesh.vertex(parts[i]);
				mesh.faces.add(first);
				mesh.faces.add(previous);
				mesh.faces.add(next);
				previous = next;
			}
		}
	}

	private void endMesh() {
		if (mesh != null) {
			container.addChild(mesh.toObject3d());
			mesh = null;
		}
	}

	@Override
	public Object3dContainer getParsedObject() {
		return container;
	}

	/** The vertices of one mesh: each distinct "v/vt" pair of the file becomes one vertex. */
	private class Mesh {
		final Map<String, Short> indices = new HashMap<String, Short>();
		final List<Float> xyz = new ArrayList<Float>();
		final List<Float> uv = new ArrayList<Float>();
		final List<Short> faces = new ArrayList<Short>();

		short vertex(String token) {
			Short index = indices.get(token);
			if (index == null) {
				String[] refs = token.split("/");
				float[] point = points.get(fileIndex(refs[0], points.size()));
				float[] texCoord = refs.length > 1 && refs[1].length() > 0 ? texCoords.get(fileIndex(refs[1], texCoords.size())) : new float[2];
				index = (short) (xyz.size() / 3);
				for (float f : point) {
					xyz.add(f);
				}
				uv.add(texCoord[0]);
				uv.add(texCoord[1]);
				indices.put(token, index);
			}
			return index;
		}

		/** OBJ counts from 1; a negative reference counts back from the last one read. */
		int fileIndex(String ref, int count) {
			int i = Integer.parseInt(ref);
			return i < 0 ? count + i : i - 1;
		}

		Object3d toObject3d() {
			float[] p = new float[xyz.size()];
			for (int i = 0; i < p.length; i++) {
				p[i] = xyz.get(i);
			}
			float[] t = new float[uv.size()];
			for (int i = 0; i < t.length; i++) {
				t[i] = uv.get(i);
			}
			short[] f = new short[faces.size()];
			for (int i = 0; i < f.length; i++) {
				f[i] = faces.get(i);
			}
			return new Object3d(p, t, f);
		}
	}
}

/*
 * Loads a triangle mesh from a stream in this order: vertex count, three scaled coordinates per
 * vertex, triangle count, then three vertex indices per triangle. Each Triangle is stored with its
 * third coordinate negated. heightAt and triangleAt scan for the first triangle containing the
 * point and fall back to a fixed plane.
 */
import java.io.InputStream;

public final class TerrainMesh {

	private Triangle[] mesh;

	public TerrainMesh(InputStream inStream) {
		this.mesh = null;

		int numVerts = StreamReader.readValue(inStream);

		// A count of zero or less leaves mesh null, so both queries use the fallback plane.
		if (numVerts <= 0) {
			return;
		}

		float[] coords = new float[numVerts * 3];

		int i = 0;
		int j = 0;

		for (i = 0; i < coords.length / 3; i++) {
			for (j = 0; j < 3; j++) {
				// For example, a raw value of 250 gives 2.50, which becomes -0.06, while 200 stays
				// 2.0.
				coords[i * 3 + j] = StreamReader.readValue(inStream) / 100.0F;

				// stored as unsigned bytes; values above 2.0 wrap to negative
				if (coords[i * 3 + j] > 2.0F) {
					coords[i * 3 + j] -= 2.56F;
				}
			}
		}

		this.mesh = new Triangle[StreamReader.readValue(inStream)];

		int[] corners = new int[3];

		for (i = 0; i < this.mesh.length; i++) {
			for (j = 0; j < 3; j++) {
				corners[j] = StreamReader.readValue(inStream);
			}

			// Indices are used without range checks, and the third coordinate of each corner is
			// negated.
			this.mesh[i] = new Triangle(coords[(corners[0] * 3) + 0],
					coords[(corners[0] * 3) + 1],
					-coords[(corners[0] * 3) + 2],
					coords[(corners[1] * 3) + 0],
					coords[(corners[1] * 3) + 1],
					-coords[(corners[1] * 3) + 2],
					coords[(corners[2] * 3) + 0],
					coords[(corners[2] * 3) + 1],
					-coords[(corners[2] * 3) + 2]);
		}
	}

	public final float heightAt(float x, float z) {
		if (this.mesh == null) {
			return 0.0F;
		}

		// When no triangle contains the point, the fallback plane from triangleAt supplies the
		// height.
		return triangleAt(x, z).heightAt(x, z);
	}

	public final Plane triangleAt(float x, float z) {
		if (this.mesh == null) {
			return DrawingUtil.planes.plane(0.0F, 0.0F, -1.0F, 0.0F);
		}

		// The first containing triangle wins, and the search is linear in the triangle count.
		for (int i = 0; i < this.mesh.length; i++) {
			if (this.mesh[i].contains(x, z)) {
				return this.mesh[i].plane();
			}
		}

		return DrawingUtil.planes.plane(0.0F, 0.0F, -1.0F, 0.0F);
	}

}

/*
 * Parses OBJ text line by line into per-group lists of four-corner faces and later sends every
 * corner of one group to a VertexConsumer through the pose's matrices. Each face corner is
 * resolved against the positions, texture coordinates and normals read before it, so forward
 * references fail. The group map is filled only in read and is only read by drawGroup afterwards.
 * Every stored corner carries a normal because each face passes through withNormals before it is
 * stored.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A Wavefront OBJ mesh kept by its groups ("g" or "o" lines), so a renderer can draw the parts it
 * needs. Faces are drawn as quads: a triangle repeats its last corner, and larger polygons are
 * split into a fan of such triangles.
 */
final class GroupedObjMesh {
    /**
     * Positions and normals are the Vector3f instances from the parse lists, so corners that index
     * the same vertex share one object.
     */
    private record Corner(Vector3f position, float u, float v, Vector3f normal) {}

    private final Map<String, List<Corner[]>> groups;

    private GroupedObjMesh(Map<String, List<Corner[]>> groups) { this.groups = groups; }

    /** Faces before the first group line belong to the group "default", as OBJ has it. */
    static GroupedObjMesh read(Reader source) throws IOException {
        List<Vector3f> positions = new ArrayList<>();
        List<float[]> uvs = new ArrayList<>();
        List<Vector3f> normals = new ArrayList<>();
        Map<String, List<Corner[]>> groups = new HashMap<>();
        // A later "g default" returns to this same list, since computeIfAbsent reuses an existing
        // group instead of replacing it.
        List<Corner[]> current = groups.computeIfAbsent("default", name -> new ArrayList<>());
        BufferedReader reader = new BufferedReader(source);
        int number = 0;
        for (String line; (line = reader.readLine()) != null; ) {
            number++;
            // A blank line splits to one empty string, and comments and unsupported keywords match
            // no case, so all of them fall to the default branch and are skipped.
            String[] parts = line.strip().split("\\s+");
            try {
                switch (parts[0]) {
                    case "v" -> positions.add(vector(parts));
                    // OBJ counts v up from the bottom of the texture; the game counts down from the top.
                    case "vt" -> uvs.add(new float[] {Float.parseFloat(parts[1]), 1 - Float.parseFloat(parts[2])});
                    case "vn" -> normals.add(vector(parts).normalize());
                    // A group line with several names uses only the first; a bare "g" or "o" goes
                    // back to "default".
                    case "g", "o" -> current = groups.computeIfAbsent(parts.length > 1 ? parts[1] : "default", name -> new ArrayList<>());
                    case "f" -> {
                        Corner[] polygon = new Corner[parts.length - 1];
                        for (int i = 1; i < parts.length; i++) polygon[i - 1] = corner(parts[i], positions, uvs, normals);
                        // A triangle gives one pass storing corners 0,1,2,2; a pentagon stores
                        // 0,1,2,2 then 0,2,3,3 then 0,3,4,4; a face with fewer than three corners
                        // stores nothing.
                        for (int i = 1; i + 1 < polygon.length; i++) {
                            // A quad stays whole; anything else becomes triangles from its first corner.
                            if (polygon.length == 4) {
                                current.add(withNormals(polygon));
                                break;
                            }
                            current.add(withNormals(new Corner[] {polygon[0], polygon[i], polygon[i + 1], polygon[i + 1]}));
                        }
                    }
                    default -> { }
                }
            } catch (RuntimeException malformed) {
                throw new IOException("Malformed OBJ line " + number + ": " + line, malformed);
            }
        }
        return new GroupedObjMesh(groups);
    }

    private static Vector3f vector(String[] parts) {
        return new Vector3f(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3]));
    }

    /** "v", "v/vt", "v//vn" or "v/vt/vn", 1-based; negative indices count back from the last one read. */
    private static Corner corner(String text, List<Vector3f> positions, List<float[]> uvs, List<Vector3f> normals) {
        // The -1 limit keeps empty fields, so "3//5" splits into "3", "", "5", and the empty
        // middle means no texture coordinate.
        String[] indices = text.split("/", -1);
        Vector3f position = positions.get(index(indices[0], positions.size()));
        // Without a texture index the corner samples (0, 0).
        float[] uv = indices.length > 1 && !indices[1].isEmpty() ? uvs.get(index(indices[1], uvs.size())) : new float[] {0, 0};
        // A null normal here is replaced by the face normal in withNormals.
        Vector3f normal = indices.length > 2 && !indices[2].isEmpty() ? normals.get(index(indices[2], normals.size())) : null;
        return new Corner(position, uv[0], uv[1], normal);
    }

    private static int index(String text, int count) {
        int index = Integer.parseInt(text);
        // With five values read, "1" gives 0, "5" gives 4 and "-1" gives 4; "0" gives -1, which
        // the list lookup rejects as malformed.
        return index < 0 ? count + index : index - 1;
    }

    /** Corners without a normal take the face's own. */
    private static Corner[] withNormals(Corner[] quad) {
        // The face normal is (c1 - c0) × (c2 - c0), so it points toward a viewer who sees the
        // corners counter-clockwise; only the first three corners count, so a non-planar quad gets
        // its first triangle's normal.
        Vector3f face = new Vector3f(quad[1].position()).sub(quad[0].position())
                .cross(new Vector3f(quad[2].position()).sub(quad[0].position()));
        // A degenerate face, such as three corners in a line, gives a zero cross product, which
        // stays a zero normal instead of being divided by zero.
        if (face.lengthSquared() > 0) face.normalize();
        for (int i = 0; i < quad.length; i++)
            if (quad[i].normal() == null) quad[i] = new Corner(quad[i].position(), quad[i].u(), quad[i].v(), face);
        return quad;
    }

    /** Draws the group tinted by (red, green, blue); a group the mesh lacks draws nothing. */
    void drawGroup(String group, PoseStack pose, VertexConsumer out, int light, int overlay, float red, float green, float blue) {
        Matrix4f position = pose.m_85850_().m_252922_();
        Matrix3f normal = pose.m_85850_().m_252943_();
        // Every stored face has four corners, matching the quad drawing; alpha is always 1, and
        // the normal passes through the pose's Matrix3f as the position passes through its
        // Matrix4f.
        for (Corner[] quad : groups.getOrDefault(group, List.of()))
            for (Corner corner : quad)
                out.m_252986_(position, corner.position().x(), corner.position().y(), corner.position().z())
                        .m_85950_(red, green, blue, 1).m_7421_(corner.u(), corner.v())
                        .m_86008_(overlay).m_85969_(light)
                        .m_252939_(normal, corner.normal().x(), corner.normal().y(), corner.normal().z()).m_5752_();
    }
}

/*
 * Loads a PLY mesh or point cloud and draws it with one GLES 2.0 program. initFile parses the
 * header, reads each element in header order through an ASCII or binary ValueReader, keeps
 * positions with optional colours and texture coordinates, fans polygons into triangles, and
 * builds flat per-corner draw arrays. init, on the GL thread, compiles the program, uploads
 * colours and texture coordinates and makes the texture. draw uploads positions lazily whenever
 * isChangeVertex is set, which putVertexBuffer and shapeChangeData cause by rebuilding them.
 * Measurement lines, areas and text labels are drawn over the model. draw, the overlay setters,
 * clear and the position rebuild synchronize on the model.
 */
package com.landelia.android.modules.plyManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.text.TextUtils;

import com.landelia.android.R;
import com.landelia.android.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 人脸模型：读 ply 文件（ascii 或 binary，顶点可带颜色、纹理坐标，面可带纹理坐标），
 * 有纹理图时贴图显示，否则按顶点颜色显示；没有面时显示点云。也画测量线、区域和文字标签。
 * initFile runs on any thread; init and draw on the GL thread.
 */
public class MyPlyModel4 extends Model {

    private static final int BYTES_PER_FLOAT = 4;
    /**
     * Used for every vertex when the file has no colour properties.
     */
    private static final float[] DEFAULT_COLOR = {0.85f, 0.75f, 0.7f};

    /**
     * Notified through onRefreshData after each vertex change; may be null.
     */
    private PlyModel.PlyModelInitFaceCallback plyModelInitFaceCallback;

    // 文件里的数据
    private int vertexCount;
    private float[] positions;        // x,y,z per vertex
    private float[] colors;           // r,g,b (0..1) per vertex, or null
    private float[] vertexTexCoords;  // s,t per vertex, or null
    private int[] triangles;          // 3 vertex indices per triangle
    private float[] triangleTexCoords; // s,t per triangle corner, or null
    private Bitmap texture;

    // 绘制用的数据：有面时每个三角形的角各占一个顶点
    private int drawCount;
    /**
     * When true, drawCount is three per triangle; otherwise it is the vertex count and vertices
     * are drawn as points.
     */
    private boolean drawTriangles;
    private FloatBuffer drawPositions;
    private FloatBuffer drawColors;
    private FloatBuffer drawTexCoords;
    /**
     * Set whenever drawPositions changes; draw uploads buffer 0 and then clears the flag.
     */
    private volatile boolean isChangeVertex = false;

    /**
     * Three GL buffer names: 0 positions, 1 colours, 2 texture coordinates; null before init and
     * after clear.
     */
    private int[] bufferIdx;
    /**
     * Texture made from the texture bitmap in init; 0 when there is none.
     */
    private int textureId = 0;

    /**
     * The overlay lists are replaced as a whole by the setters and read by draw under the same
     * lock.
     */
    private final ArrayList<LineEntity> lineEntityArrayList = new ArrayList<>();
    private final ArrayList<FaceEntity> faceEntityArrayList = new ArrayList<>();

    public MyPlyModel4() {
        super();
    }

    public void setPlyModelInitFaceCallback(PlyModel.PlyModelInitFaceCallback plyModelInitFaceCallback) {
        this.plyModelInitFaceCallback = plyModelInitFaceCallback;
    }

    /**
     * Reads the whole ply file and the texture, if texturePath names one.
     */
    public void initFile(InputStream stream, String texturePath) throws IOException {
        // The stream is buffered here because the header is read one byte at a time.
        readPly(new BufferedInputStream(stream, 1024 * 1024));
        if (!TextUtils.isEmpty(texturePath)) {
            // A path that fails to decode gives null, and the model is then drawn with colours.
            texture = BitmapFactory.decodeFile(texturePath);
        }
        // The draw arrays are built after the texture is loaded so that isTextured can decide
        // whether texture coordinates are needed.
        buildDrawData();
        LogUtils.e("MyPlyModel4", "vertices=" + vertexCount + ", triangles=" + (triangles == null ? 0 : triangles.length / 3));
    }

    // ---------------------------------------------------------------- ply

    private static class Property {
        String name;
        String type;
        String countType; // non-null for a list property
    }

    /**
     * One header element: its name, its row count and its properties in row order.
     */
    private static class Element {
        String name;
        int count;
        List<Property> properties = new ArrayList<>();
    }

    /**
     * The first line must be "ply". Header lines other than format, element, property and
     * end_header, such as comments, are ignored, and a property before any element is dropped.
     */
    private void readPly(InputStream input) throws IOException {
        String magic = readLine(input);
        if (magic == null || !magic.trim().equals("ply")) {
            throw new IOException("Not a ply file");
        }
        String format = "ascii";
        List<Element> elements = new ArrayList<>();
        String line;
        while ((line = readLine(input)) != null) {
            String[] words = line.trim().split("\\s+");
            // A blank line trims to a single empty word.
            if (words.length == 0 || words[0].isEmpty()) continue;
            if (words[0].equals("format")) {
                // Only the encoding word is used; the version after it is not read.
                format = words[1];
            } else if (words[0].equals("element")) {
                Element element = new Element();
                element.name = words[1];
                // A count that is not an integer throws NumberFormatException.
                element.count = Integer.parseInt(words[2]);
                elements.add(element);
            } else if (words[0].equals("property") && !elements.isEmpty()) {
                Property property = new Property();
                // Form: property list <count type> <item type> <name>.
                if (words[1].equals("list")) {
                    property.countType = words[2];
                    property.type = words[3];
                    property.name = words[4];
                } else {
                    property.type = words[1];
                    property.name = words[2];
                }
                // A property belongs to the last element declared, in order, which is the layout
                // of that element's rows.
                elements.get(elements.size() - 1).properties.add(property);
            } else if (words[0].equals("end_header")) {
                break;
            }
        }

        // The stream now stands just after end_header, so the reader starts at the first data
        // value.
        ValueReader reader;
        if (format.equals("ascii")) {
            reader = new AsciiReader(input);
        } else if (format.equals("binary_little_endian")) {
            reader = new BinaryReader(input, true);
        } else if (format.equals("binary_big_endian")) {
            reader = new BinaryReader(input, false);
        } else {
            throw new IOException("Unknown ply format: " + format);
        }

        // Data follows header order, so elements are read in that order; unknown elements still
        // have to be consumed to reach the ones after them.
        for (Element element : elements) {
            if (element.name.equals("vertex")) {
                readVertices(element, reader);
            } else if (element.name.equals("face")) {
                readFaces(element, reader);
            } else {
                skipElement(element, reader);
            }
        }
    }

    private void readVertices(Element element, ValueReader reader) throws IOException {
        vertexCount = element.count;
        positions = new float[vertexCount * 3];
        // Column of each known property within a vertex row, or -1 when the property is absent.
        int red = -1, green = -1, blue = -1, s = -1, t = -1;
        boolean colorIsFloat = false;
        int[] position = {-1, -1, -1};
        for (int i = 0; i < element.properties.size(); i++) {
            Property property = element.properties.get(i);
            switch (property.name) {
                case "x": position[0] = i; break;
                case "y": position[1] = i; break;
                case "z": position[2] = i; break;
                case "red": case "r": case "diffuse_red":
                    red = i;
                    // The red property's type decides for all three channels: integer colours are
                    // scaled from 0..255, float or double ones are used as they are.
                    colorIsFloat = property.type.startsWith("float") || property.type.equals("double");
                    break;
                case "green": case "g": case "diffuse_green": green = i; break;
                case "blue": case "b": case "diffuse_blue": blue = i; break;
                case "s": case "u": case "texture_u": case "texture_s": s = i; break;
                case "t": case "v": case "texture_v": case "texture_t": t = i; break;
                default: break;
            }
        }
        // Position is required. Colours are kept only with all three channels, texture coordinates
        // only with both axes.
        if (position[0] < 0 || position[1] < 0 || position[2] < 0) {
            throw new IOException("Vertex without x, y or z");
        }
        if (red >= 0 && green >= 0 && blue >= 0) colors = new float[vertexCount * 3];
        if (s >= 0 && t >= 0) vertexTexCoords = new float[vertexCount * 2];
        // For example, uchar 204 becomes 0.8.
        float colorScale = colorIsFloat ? 1.0f : 1.0f / 255.0f;

        // One row's values by property index; list properties are skipped and leave their slot
        // unused.
        double[] values = new double[element.properties.size()];
        float totalX = 0, totalY = 0, totalZ = 0;
        for (int v = 0; v < vertexCount; v++) {
            for (int i = 0; i < values.length; i++) {
                Property property = element.properties.get(i);
                if (property.countType != null) {
                    skipList(property, reader);
                } else {
                    values[i] = reader.read(property.type);
                }
            }
            float x = (float) values[position[0]];
            float y = (float) values[position[1]];
            float z = (float) values[position[2]];
            positions[v * 3] = x;
            positions[v * 3 + 1] = y;
            positions[v * 3 + 2] = z;
            // The bounds feed getBoundScale and thus the scale in the model matrix.
            adjustMaxMin(x, y, z);
            totalX += x;
            totalY += y;
            totalZ += z;
            if (colors != null) {
                colors[v * 3] = (float) values[red] * colorScale;
                colors[v * 3 + 1] = (float) values[green] * colorScale;
                colors[v * 3 + 2] = (float) values[blue] * colorScale;
            }
            if (vertexTexCoords != null) {
                vertexTexCoords[v * 2] = (float) values[s];
                // Texture rows run top down, texture coordinates bottom up.
                vertexTexCoords[v * 2 + 1] = 1.0f - (float) values[t];
            }
        }
        // The centre of mass is the plain mean of the positions, which initModelMatrix moves to
        // the origin; with no vertices it stays 0.
        if (vertexCount > 0) {
            centerMassX = totalX / vertexCount;
            centerMassY = totalY / vertexCount;
            centerMassZ = totalZ / vertexCount;
        }
    }

    private void readFaces(Element element, ValueReader reader) throws IOException {
        // Starts with room for one triangle per face and doubles when polygons need more.
        int[] indices = new int[element.count * 3];
        float[] texCoords = null;
        int triangleCount = 0;
        for (int f = 0; f < element.count; f++) {
            int[] polygon = null;
            double[] polygonTexCoords = null;
            for (Property property : element.properties) {
                // Scalar face properties are read and discarded.
                if (property.countType == null) {
                    reader.read(property.type);
                    continue;
                }
                // The list length comes first, in the count type, followed by n items in the item
                // type.
                int n = (int) reader.read(property.countType);
                double[] list = new double[n];
                for (int i = 0; i < n; i++) {
                    list[i] = reader.read(property.type);
                }
                if (property.name.equals("vertex_indices") || property.name.equals("vertex_index")) {
                    polygon = new int[n];
                    for (int i = 0; i < n; i++) polygon[i] = (int) list[i];
                } else if (property.name.equals("texcoord")) {
                    polygonTexCoords = list;
                }
            }
            // Faces with fewer than three indices are dropped.
            if (polygon == null || polygon.length < 3) continue;
            // A polygon of n corners becomes n - 2 triangles fanned from its first corner.
            for (int k = 1; k + 1 < polygon.length; k++) {
                if (triangleCount * 3 + 3 > indices.length) {
                    int[] grown = new int[indices.length * 2];
                    System.arraycopy(indices, 0, grown, 0, indices.length);
                    indices = grown;
                }
                // A quad 0,1,2,3 gives triangles (0,1,2) and (0,2,3).
                int[] corners = {0, k, k + 1};
                for (int c = 0; c < 3; c++) {
                    int index = polygon[corners[c]];
                    // vertexCount comes from the vertex element, so a face element read before it
                    // rejects every index.
                    if (index < 0 || index >= vertexCount) {
                        throw new IOException("Vertex index out of range: " + index);
                    }
                    indices[triangleCount * 3 + c] = index;
                }
                // texcoord holds s,t per corner and is used only when it covers every corner; t is
                // flipped as for vertex coordinates.
                if (polygonTexCoords != null && polygonTexCoords.length >= polygon.length * 2) {
                    // Kept at twice the length of indices, so draw corner i finds its pair at 2*i.
                    if (texCoords == null) texCoords = new float[indices.length * 2];
                    if (texCoords.length < indices.length * 2) {
                        float[] grown = new float[indices.length * 2];
                        System.arraycopy(texCoords, 0, grown, 0, texCoords.length);
                        texCoords = grown;
                    }
                    for (int c = 0; c < 3; c++) {
                        texCoords[(triangleCount * 3 + c) * 2] = (float) polygonTexCoords[corners[c] * 2];
                        texCoords[(triangleCount * 3 + c) * 2 + 1] = 1.0f - (float) polygonTexCoords[corners[c] * 2 + 1];
                    }
                }
                triangleCount++;
            }
        }
        // Both arrays are trimmed to the triangles actually made.
        triangles = new int[triangleCount * 3];
        System.arraycopy(indices, 0, triangles, 0, triangles.length);
        if (texCoords != null) {
            triangleTexCoords = new float[triangleCount * 6];
            System.arraycopy(texCoords, 0, triangleTexCoords, 0, triangleTexCoords.length);
        }
    }

    private void skipElement(Element element, ValueReader reader) throws IOException {
        for (int e = 0; e < element.count; e++) {
            for (Property property : element.properties) {
                if (property.countType != null) {
                    skipList(property, reader);
                } else {
                    reader.read(property.type);
                }
            }
        }
    }

    /**
     * Reads the count, then that many items, keeping none of them.
     */
    private void skipList(Property property, ValueReader reader) throws IOException {
        int n = (int) reader.read(property.countType);
        for (int i = 0; i < n; i++) {
            reader.read(property.type);
        }
    }

    /**
     * One header line, read byte by byte so the binary data after the header stays unread.
     */
    private static String readLine(InputStream input) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = input.read()) != -1 && b != '\n') {
            // Drops \r so CRLF headers compare the same as LF ones.
            if (b != '\r') line.write(b);
        }
        // At end of stream, null only when nothing was read, so a last line without a newline is
        // still returned.
        if (b == -1 && line.size() == 0) return null;
        return line.toString("US-ASCII");
    }

    /**
     * Each value comes back as a double; callers cast it to the type they need.
     */
    private interface ValueReader {
        double read(String type) throws IOException;
    }

    /**
     * Reads whitespace-separated tokens from the stream one byte at a time.
     */
    private static class AsciiReader implements ValueReader {
        private final InputStream input;
        private final StringBuilder word = new StringBuilder();

        AsciiReader(InputStream input) {
            this.input = input;
        }

        @Override
        public double read(String type) throws IOException {
            // The type is not used: each token is parsed as a double whatever its declared type.
            word.setLength(0);
            // Skips whitespace, then reads up to the next whitespace byte, which is consumed too.
            int b = input.read();
            while (b == ' ' || b == '\t' || b == '\n' || b == '\r') {
                b = input.read();
            }
            while (b != -1 && b != ' ' && b != '\t' && b != '\n' && b != '\r') {
                word.append((char) b);
                b = input.read();
            }
            // No token left means the data ended early.
            if (word.length() == 0) {
                throw new EOFException("Unexpected end of ply data");
            }
            return Double.parseDouble(word.toString());
        }
    }

    /**
     * DataInputStream reads big-endian, so for little-endian files each value's bytes are
     * reversed.
     */
    private static class BinaryReader implements ValueReader {
        private final DataInputStream input;
        private final boolean littleEndian;

        BinaryReader(InputStream input, boolean littleEndian) {
            this.input = new DataInputStream(input);
            this.littleEndian = littleEndian;
        }

        @Override
        public double read(String type) throws IOException {
            switch (type) {
                case "char": case "int8":
                    return input.readByte();
                case "uchar": case "uint8":
                    return input.readUnsignedByte();
                case "short": case "int16": {
                    short value = input.readShort();
                    return littleEndian ? Short.reverseBytes(value) : value;
                }
                case "ushort": case "uint16": {
                    short value = input.readShort();
                    // The mask keeps the value unsigned: bytes FF FF give 65535, not -1.
                    return (littleEndian ? Short.reverseBytes(value) : value) & 0xFFFF;
                }
                case "int": case "int32": {
                    int value = input.readInt();
                    return littleEndian ? Integer.reverseBytes(value) : value;
                }
                case "uint": case "uint32": {
                    int value = input.readInt();
                    // The long mask gives 0..4294967295 with no sign.
                    return (littleEndian ? Integer.reverseBytes(value) : value) & 0xFFFFFFFFL;
                }
                case "float": case "float32": {
                    int bits = input.readInt();
                    // Float bits are swapped as an int before they become a float.
                    return Float.intBitsToFloat(littleEndian ? Integer.reverseBytes(bits) : bits);
                }
                case "double": case "float64": {
                    long bits = input.readLong();
                    return Double.longBitsToDouble(littleEndian ? Long.reverseBytes(bits) : bits);
                }
                default:
                    throw new IOException("Unknown ply type: " + type);
            }
        }
    }

    // ---------------------------------------------------------------- draw data

    private boolean isTextured() {
        // Needs both a decoded bitmap and texture coordinates of either kind.
        return texture != null && (triangleTexCoords != null || vertexTexCoords != null);
    }

    /**
     * With faces every triangle corner gets its own vertex, so per-corner texture coordinates
     * work; without faces the vertices are drawn as points.
     */
    private void buildDrawData() {
        // Corners are not shared: two triangles give drawCount 6 even when they share vertices.
        drawTriangles = triangles != null && triangles.length > 0;
        drawCount = drawTriangles ? triangles.length : vertexCount;
        float[] drawColorArray = new float[drawCount * 3];
        float[] drawTexArray = isTextured() ? new float[drawCount * 2] : null;
        for (int i = 0; i < drawCount; i++) {
            int vertex = drawTriangles ? triangles[i] : i;
            for (int c = 0; c < 3; c++) {
                drawColorArray[i * 3 + c] = colors != null ? colors[vertex * 3 + c] : DEFAULT_COLOR[c];
            }
            if (drawTexArray != null) {
                // Per-corner coordinates are used when the faces had them; otherwise the vertex's
                // own pair is used, which isTextured guarantees exists in that case.
                if (drawTriangles && triangleTexCoords != null) {
                    drawTexArray[i * 2] = triangleTexCoords[i * 2];
                    drawTexArray[i * 2 + 1] = triangleTexCoords[i * 2 + 1];
                } else {
                    drawTexArray[i * 2] = vertexTexCoords[vertex * 2];
                    drawTexArray[i * 2 + 1] = vertexTexCoords[vertex * 2 + 1];
                }
            }
        }
        drawColors = Util.floatBuffer(drawColorArray);
        drawTexCoords = drawTexArray != null ? Util.floatBuffer(drawTexArray) : null;
        // Positions are built apart from the rest so that vertex changes rebuild only them.
        buildDrawPositions();
    }

    /**
     * Synchronized with draw, so a frame does not read drawPositions and the flag while they are
     * being replaced; the flag makes the next draw upload the new array.
     */
    private synchronized void buildDrawPositions() {
        float[] drawPositionArray = new float[drawCount * 3];
        for (int i = 0; i < drawCount; i++) {
            int vertex = drawTriangles ? triangles[i] : i;
            drawPositionArray[i * 3] = positions[vertex * 3];
            drawPositionArray[i * 3 + 1] = positions[vertex * 3 + 1];
            drawPositionArray[i * 3 + 2] = positions[vertex * 3 + 2];
        }
        drawPositions = Util.floatBuffer(drawPositionArray);
        isChangeVertex = true;
    }

    private void refresh() {
        if (plyModelInitFaceCallback != null) {
            plyModelInitFaceCallback.onRefreshData();
        }
    }

    @Override
    public void putVertexBuffer(float[] vertexBuffer) {
        super.putVertexBuffer(vertexBuffer);
        // Before initFile there are no positions, and the data is ignored.
        if (positions == null) return;
        // Data longer than the model keeps only the model's vertices; shorter data moves the
        // first ones.
        System.arraycopy(vertexBuffer, 0, positions, 0, Math.min(vertexBuffer.length, positions.length));
        // Bounds and centre are not recomputed, so the model matrix keeps the scale and centre
        // taken from the file.
        buildDrawPositions();
        refresh();
    }

    @Override
    public void shapeChangeData(ArrayList<ShapeDataEntity> shapeDataEntityArrayList) {
        super.shapeChangeData(shapeDataEntityArrayList);
        if (positions == null) return;
        for (ShapeDataEntity entity : shapeDataEntityArrayList) {
            int index = entity.getIndex();
            // Indices outside the file's vertices are skipped.
            if (index < 0 || index >= vertexCount) continue;
            positions[index * 3] = entity.getX();
            positions[index * 3 + 1] = entity.getY();
            positions[index * 3 + 2] = entity.getZ();
        }
        buildDrawPositions();
        refresh();
    }

    // ---------------------------------------------------------------- GL

    @Override
    public void init(float boundSize) {
        // Deletes the program of an earlier init if it is still valid in this context.
        if (GLES20.glIsProgram(glProgram1)) {
            GLES20.glDeleteProgram(glProgram1);
        }
        glProgram1 = Util.compileProgram1(R.raw.ply_point_cloud_vertex, R.raw.ply_single_color_fragment, new String[]{"a_Position"});
        // The file's face looks along -z, so it is turned to the viewer.
        initModelMatrix(boundSize, 0.0f, 180.0f, 0.0f);

        bufferIdx = new int[3];
        // Colours and texture coordinates never change after loading, so they are uploaded once
        // here with STATIC_DRAW.
        GLES20.glGenBuffers(3, bufferIdx, 0);
        if (drawColors != null) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIdx[1]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, drawColors.capacity() * BYTES_PER_FLOAT, drawColors, GLES20.GL_STATIC_DRAW);
        }
        if (drawTexCoords != null) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIdx[2]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, drawTexCoords.capacity() * BYTES_PER_FLOAT, drawTexCoords, GLES20.GL_STATIC_DRAW);
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        // Positions go up in the first draw; the texture is made here.
        isChangeVertex = true;
        // The id may belong to an earlier context, so it is reset before a new texture is made.
        textureId = 0;
        if (isTextured()) {
            textureId = createTexture(texture);
        }
        // Label textures of the old context are gone.
        for (LineEntity lineEntity : lineEntityArrayList) {
            lineEntity.textureId = 0;
        }
    }

    /**
     * Returns 0 for a missing or recycled bitmap, or when no name is made. Linear filtering
     * without mipmaps and clamped edges let bitmaps of any size work on GLES 2.0.
     */
    private static int createTexture(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return 0;
        int[] handle = new int[1];
        GLES20.glGenTextures(1, handle, 0);
        if (handle[0] == 0) return 0;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return handle[0];
    }

    /**
     * Uploads positions to buffer 0 only when they changed, then clears the flag; it shares a lock
     * with buildDrawPositions.
     */
    private synchronized void bindVertexData(int[] buffers) {
        if (isChangeVertex && drawPositions != null) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, drawPositions.capacity() * BYTES_PER_FLOAT, drawPositions, GLES20.GL_STATIC_DRAW);
            isChangeVertex = false;
        }
    }

    @Override
    public synchronized void draw(float[] viewMatrix, float[] projectionMatrix, Light light, boolean isUseModelMatrix) {
        // Local copies: clear() may have run on another thread before this frame.
        int[] buffers = bufferIdx;
        // There is nothing to draw before loading or after clear.
        if (drawPositions == null || buffers == null) {
            return;
        }
        GLES20.glUseProgram(glProgram1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        int mvpLocation = GLES20.glGetUniformLocation(glProgram1, "u_MVP");
        int positionLocation = GLES20.glGetAttribLocation(glProgram1, "a_Position");
        int pointSizeLocation = GLES20.glGetUniformLocation(glProgram1, "u_PointThickness");
        int shaderFlagLocation = GLES20.glGetUniformLocation(glProgram1, "shaderFrag");
        int colorLocation = GLES20.glGetAttribLocation(glProgram1, "vColor");
        int textureUnitLocation = GLES20.glGetUniformLocation(glProgram1, "u_TextureUnit");
        int textureCoordinatesLocation = GLES20.glGetAttribLocation(glProgram1, "a_TextureCoordinates");

        // The local view uses the centred, scaled modelMatrix; the remote view uses myModelMatrix
        // on the raw coordinates.
        Matrix.multiplyMM(mvMatrix, 0, viewMatrix, 0, isUseModelMatrix ? modelMatrix : myModelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        // The sampler reads texture unit 0, where every texture below is bound.
        GLES20.glUniform1i(textureUnitLocation, 0);

        // New positions are uploaded before buffer 0 becomes the position source.
        bindVertexData(buffers);

        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);

        // A texture is used only when init made one and texture coordinates exist; shaderFrag is
        // set to 2 for the texture path and 1 for colours.
        boolean textured = textureId != 0 && drawTexCoords != null;
        if (textured) {
            GLES20.glUniform1i(shaderFlagLocation, 2);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glEnableVertexAttribArray(textureCoordinatesLocation);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[2]);
            GLES20.glVertexAttribPointer(textureCoordinatesLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
        } else {
            GLES20.glUniform1i(shaderFlagLocation, 1);
            GLES20.glEnableVertexAttribArray(colorLocation);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[1]);
            GLES20.glVertexAttribPointer(colorLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
        }

        // One draw vertex per corner means no index buffer is needed; point clouds are drawn with
        // u_PointThickness 4.
        if (drawTriangles) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, drawCount);
        } else {
            GLES20.glUniform1f(pointSizeLocation, 4.0f);
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, drawCount);
        }
        GLES20.glDisableVertexAttribArray(textureCoordinatesLocation);
        // With no array buffer bound, the overlay pointers below read straight from the Java
        // FloatBuffers.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // 标注画在模型上面
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glUniform1i(shaderFlagLocation, 1);
        GLES20.glEnableVertexAttribArray(colorLocation);
        // Type 1 closes the line back to its first point; every point is then drawn again as a
        // larger dot at thickness 10.
        for (LineEntity line : lineEntityArrayList) {
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, line.lineBuffer);
            GLES20.glVertexAttribPointer(colorLocation, 4, GLES20.GL_FLOAT, false, 0, line.lineColorBuffer);
            GLES20.glLineWidth(5.0f);
            GLES20.glDrawArrays(line.type == 1 ? GLES20.GL_LINE_LOOP : GLES20.GL_LINE_STRIP, 0, line.linePointCount);
            GLES20.glUniform1f(pointSizeLocation, 10.0f);
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, line.linePointCount);
        }
        // Four corners as a triangle strip give (p0,p1,p2) and (p1,p2,p3), so the corners must
        // come in strip order, not around the edge.
        for (FaceEntity face : faceEntityArrayList) {
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, face.faceVertexBuffer);
            GLES20.glVertexAttribPointer(colorLocation, 4, GLES20.GL_FLOAT, false, 0, face.faceColorBuffer);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        GLES20.glDisableVertexAttribArray(colorLocation);

        // 文字标签
        GLES20.glUniform1i(shaderFlagLocation, 2);
        GLES20.glEnableVertexAttribArray(textureCoordinatesLocation);
        for (LineEntity line : lineEntityArrayList) {
            // Lines without text have no bitmap or texture coordinates and get no label.
            if (line.bitmap == null || line.fontTextureBuffer == null) continue;
            // Textures are made lazily here on the GL thread; init resets the ids when the context
            // is new.
            if (line.textureId == 0) {
                line.textureId = createTexture(line.bitmap);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, line.textureId);
            // Built once from the label fields, with corners in strip order top-right,
            // bottom-right, top-left, bottom-left, matching texture coordinates (0,0), (0,1),
            // (1,0), (1,1).
            if (line.fontVertexBuffer == null) {
                float right = line.fontX + line.fontWidth;
                float bottom = line.fontY - line.fontHeight;
                line.fontVertexBuffer = Util.floatBuffer(new float[]{
                        right, line.fontY, line.fontZ1,
                        right, bottom, line.fontZ2,
                        line.fontX, line.fontY, line.fontZ3,
                        line.fontX, bottom, line.fontZ4,
                });
            }
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, line.fontVertexBuffer);
            GLES20.glVertexAttribPointer(textureCoordinatesLocation, 2, GLES20.GL_FLOAT, false, 0, line.fontTextureBuffer);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        GLES20.glDisableVertexAttribArray(textureCoordinatesLocation);
        GLES20.glDisableVertexAttribArray(positionLocation);
    }

    /**
     * Replaces the measurement lines; on the GL thread, since their textures are freed here.
     */
    @Override
    public synchronized void setLineEntityArrayList(ArrayList<LineEntity> lineEntityArrayList) {
        // The old lines' textures are deleted and their bitmaps recycled before the new entries
        // are added by reference.
        super.setLineEntityArrayList(lineEntityArrayList);
        releaseLines();
        this.lineEntityArrayList.addAll(lineEntityArrayList);
    }

    @Override
    public synchronized void setFaceEntityArrayList(ArrayList<FaceEntity> faceEntityArrayList) {
        super.setFaceEntityArrayList(faceEntityArrayList);
        this.faceEntityArrayList.clear();
        this.faceEntityArrayList.addAll(faceEntityArrayList);
    }

    /**
     * glDeleteTextures needs the GL thread; recycled bitmaps cannot be drawn again, so released
     * entities must not be reused.
     */
    private void releaseLines() {
        for (LineEntity lineEntity : lineEntityArrayList) {
            if (lineEntity.textureId != 0) {
                GLES20.glDeleteTextures(1, new int[]{lineEntity.textureId}, 0);
                lineEntity.textureId = 0;
            }
            if (lineEntity.bitmap != null) {
                lineEntity.bitmap.recycle();
            }
        }
        lineEntityArrayList.clear();
    }

    /**
     * Releases the data and the GL objects. The GL calls only take effect on the GL thread with
     * the model's context current; elsewhere they are ignored and the context's end frees them.
     */
    public synchronized void clear() {
        if (bufferIdx != null) {
            GLES20.glDeleteBuffers(3, bufferIdx, 0);
            bufferIdx = null;
        }
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
        if (GLES20.glIsProgram(glProgram1)) {
            GLES20.glDeleteProgram(glProgram1);
        }
        releaseLines();
        faceEntityArrayList.clear();
        drawPositions = null;
        drawColors = null;
        drawTexCoords = null;
        positions = null;
        if (texture != null) {
            texture.recycle();
            texture = null;
        }
    }
}

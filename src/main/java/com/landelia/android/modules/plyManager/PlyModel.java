/*
 * Loads an ASCII PLY point cloud and draws it with OpenGL ES 2.0, with line, quad and text-label
 * overlays on top. The constructor reads the header counts, then reads the vertices (xyz plus
 * 0–255 colour scaled to 0–1) into direct buffers on the calling thread. It then hands the
 * still-open reader to a background thread that reads the triangle indices and fires the callback
 * when done. init must run on the GL thread to compile the program and upload data into three GL
 * buffers. draw shows points until faces are loaded, then indexed triangles. Vertex edits only
 * stage new data and set a flag, and the next draw uploads it.
 */
package com.landelia.android.modules.plyManager;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.landelia.android.R;
import com.landelia.android.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * 模型文件
 */

public class PlyModel extends Model {

    /**
     * Used as the buffer size for both the byte stream and the character reader wrapped around it.
     */
    protected static final int INPUT_BUFFER_SIZE = 1024 * 1000;   // 输入缓冲区大小:1M

    protected static final int COORDS_PER_VERTEX = 3;
    protected static final int BYTES_PER_FLOAT = 4;
    /**
     * Twelve bytes per xyz vertex; readText uses it to cap vertexCount at Integer.MAX_VALUE / 12 =
     * 178956970, so vertexCount * 12 cannot overflow an int.
     */
    protected static final int VERTEX_STRIDE = COORDS_PER_VERTEX * BYTES_PER_FLOAT;

    private final float[] pointColor = {255, 1, 1};

    /**
     * Taken from the header; also the point count in point mode and the exclusive upper bound for
     * face indices.
     */
    protected int vertexCount;
    /**
     * GL buffer names: [0] positions, [1] colours, [2] triangle indices. They are created in init,
     * so draw and clear rely on init having run.
     */
    private int[] bufferIdx;
    /**
     * The stream and reader are used by the constructor's thread and then by the face thread,
     * which closes both.
     */
    BufferedInputStream stream;
    BufferedReader reader;

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer colorsBuffer;
    protected IntBuffer facesBuffer;
    protected int faceCount;
    /**
     * Plain xyz array backing vertexBuffer; shapeChangeData edits it in place and then copies it
     * into a fresh direct buffer.
     */
    private float[] shapeBuffer;

    /**
     * Becomes true once bindFaceData has uploaded the index data during draw, so the upload
     * happens only once.
     */
    private boolean isShowFace = false;

    /**
     * Volatile because the edit methods set it, while draw on the GL thread reads and clears it.
     */
    private volatile boolean isChangeVertex = false;

    /**
     * One texture name shared by all labels; 0 means none has been generated yet.
     */
    private final int[] fontTextureHandle = new int[1];

    private PlyModelInitFaceCallback plyModelInitFaceCallback;

    /**
     * Set by the face thread after the index buffer is filled; draw switches from points to
     * triangles when it is true.
     */
    private boolean isLoadFaceSuccess = false;

    private ArrayList<LineEntity> lineEntityArrayList = new ArrayList<>();
    private ArrayList<FaceEntity> faceEntityArrayList = new ArrayList<>();

    public void setPlyModelInitFaceCallback(PlyModelInitFaceCallback plyModelInitFaceCallback) {
        this.plyModelInitFaceCallback = plyModelInitFaceCallback;
    }

    /**
     * Called after faces are parsed, on the background thread, and after each vertex edit, so the
     * host can redraw.
     */
    public interface PlyModelInitFaceCallback {
        void onRefreshData();
    }

    /**
     * Returns once the vertices are parsed; faces keep loading on another thread, so early draws
     * show points only.
     */
    public PlyModel(InputStream stream) throws Exception {
        this.stream = new BufferedInputStream(stream, INPUT_BUFFER_SIZE);
        readText();

    }

    @Override
    public void init(float scale) {
        // Deletes a program left from an earlier init, so a repeated init does not keep the old
        // one.
        if (GLES20.glIsProgram(glProgram1)) {
            GLES20.glDeleteProgram(glProgram1);
            glProgram1 = -1;
        }
        glProgram1 = Util.compileProgram1(R.raw.ply_point_cloud_vertex, R.raw.ply_single_color_fragment, new String[]{"a_Position"});

        initModelMatrix(scale);

        bufferIdx = new int[3];
        GLES20.glGenBuffers(3, bufferIdx, 0);

        // Size is in bytes: for example, 1000 vertices give 3000 floats, which is 12000 bytes.
        if (vertexBuffer != null) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIdx[0]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * BYTES_PER_FLOAT, vertexBuffer, GLES20.GL_STATIC_DRAW);
        }
        if (colorsBuffer != null) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIdx[1]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, colorsBuffer.capacity() * BYTES_PER_FLOAT, colorsBuffer, GLES20.GL_STATIC_DRAW);
        }
        // The face thread may not have finished yet, so facesBuffer can still be null here;
        // bindFaceData then uploads it during draw. The size is faceCount * 3 ints at 4 bytes
        // each.
        if (facesBuffer != null) {
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferIdx[2]);
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, faceCount * 3 * BYTES_PER_FLOAT, facesBuffer, GLES20.GL_STATIC_DRAW);
        }
    }

    @Override
    public void initModelMatrix(float scale) {
        float angleX = 0.0f;
        float angleY = 180.0f;
        float angleZ = 0.0f;
        initModelMatrix(scale, angleX, angleY, angleZ);
        //计算膜型地板的高度
        float boundScale = getBoundScale(scale);
        // Avoids dividing by zero. With minY -2, centerMassY 1 and boundScale 3, floorOffset is
        // -1.
        if (boundScale == 0.0f) {
            boundScale = 1.0f;
        }
        floorOffset = (minY - centerMassY) / boundScale;
    }

    private void readText() throws Exception {

        reader = new BufferedReader(new InputStreamReader(stream), INPUT_BUFFER_SIZE);
        stream.mark(1024 * 1024);

        String line;
        // Each header count is the third space-separated token, so "element vertex 5000" gives
        // 5000. Property lines are ignored, so each vertex line must hold x y z r g b in that
        // order.
        while ((line = reader.readLine()) != null) {
            String trimmed = line.trim();
            if (trimmed.startsWith("element vertex")) {
                vertexCount = Integer.parseInt(trimmed.split(" ")[2]);
            } else if (trimmed.startsWith("element face")) {
                faceCount = Integer.parseInt(trimmed.split(" ")[2]);
            } else if (trimmed.startsWith("end_header")) {
                break;
            }
        }

        // With no vertices, no buffers are built and draw returns at once.
        if (vertexCount <= 0) {
            return;
        }
        if (vertexCount > Integer.MAX_VALUE / VERTEX_STRIDE) {
            throw new IOException("Invalid vertex count: " + vertexCount);
        }
        long time1 = System.currentTimeMillis();
        LogUtils.e("time1",time1+"");

        // Both arrays use the same layout, with three floats per vertex at index 3i.
        float[] shape = new float[vertexCount * 3];
        float[] rgbShape = new float[vertexCount * 3];
        readVerticesText(shape, rgbShape);

        long time2 = System.currentTimeMillis();
        LogUtils.e("time2",time2+"");
        LogUtils.e("加载耗时",(time2-time1)/1000f+"秒");
        shapeBuffer = shape;
        // Direct, native-order buffers are what glBufferData reads from in init.
        vertexBuffer = ByteBuffer.allocateDirect(shape.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(shape).position(0);

        colorsBuffer = ByteBuffer.allocateDirect(rgbShape.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        colorsBuffer.put(rgbShape).position(0);

        //face 多线程单独读
        threadLoadFace();

    }

    /**
     * Reads exactly vertexCount lines. Colours are divided by 255, so 128 becomes about 0.502.
     * Bounds are tracked through adjustMaxMin, and the position sums are kept for the mean.
     */
    private void readVerticesText(float[] shape, float[] rgbShape) throws IOException {
        String line;
        int dataIndex = 0;
        float totalX = 0, totalY = 0, totalZ = 0;

        for (int i = 0; i < vertexCount; i++) {
            line = reader.readLine();
            // Splitting on a single space means doubled spaces produce empty tokens, and parsing
            // then fails with an exception.
            String[] words = line.split(" ");
            float x = Float.parseFloat(words[0]);
            float y = Float.parseFloat(words[1]);
            float z = Float.parseFloat(words[2]);
            float r = Float.parseFloat(words[3]);
            float g = Float.parseFloat(words[4]);
            float b = Float.parseFloat(words[5]);


            shape[dataIndex] = x;
            rgbShape[dataIndex++] = r / 255f;
            shape[dataIndex] = y;
            rgbShape[dataIndex++] = g / 255f;
            shape[dataIndex] = z;
            rgbShape[dataIndex++] = b / 255f;

            adjustMaxMin(x, y, z);
            totalX += x;
            totalY += y;
            totalZ += z;
        }
        // Centre of mass is the plain mean of all positions; readText has already ensured
        // vertexCount > 0.
        centerMassX = totalX / vertexCount;
        centerMassY = totalY / vertexCount;
        centerMassZ = totalZ / vertexCount;
    }

    private void threadLoadFace() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                readFaceText();
            }
        }).start();

    }

    /**
     * Each face line is read as "n a b c": the leading count is skipped and only the first three
     * indices are kept. Any failure is printed and swallowed, isLoadFaceSuccess stays false, and
     * draw keeps showing points. The reader and stream are closed in every case.
     */
    private void readFaceText() {
        //最后读取面
        try {
            String line;
            int index = 0;
            // Bounds faceCount so that faceCount * 12 bytes fits in an int. A count of zero gives
            // an empty index buffer, and draw then keeps showing the cloud as points.
            if (faceCount < 0 || faceCount > Integer.MAX_VALUE / (3 * BYTES_PER_FLOAT)) {
                throw new IOException("Invalid face count: " + faceCount);
            }
            // For example, 100 faces give 300 ints.
            int[] face = new int[faceCount * 3];
            for (int i = 0; i < faceCount; i++) {
                line = reader.readLine();
                String[] words = line.split(" ");
                int v1 = parseVertexIndex(words[1]);
                int v2 = parseVertexIndex(words[2]);
                int v3 = parseVertexIndex(words[3]);
                face[index++] = v1;
                face[index++] = v2;
                face[index++] = v3;
            }
            LogUtils.e("绘制面完成", "绘制面完成");

            // The buffer is filled and rewound before the success flag is set, and the callback
            // fires last.
            facesBuffer = ByteBuffer.allocateDirect(face.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
            facesBuffer.put(face).position(0);
            isLoadFaceSuccess = true;

            plyModelInitFaceCallback.onRefreshData();

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            reader.close();
            stream.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Rejects indices outside [0, vertexCount), so indexed drawing never reaches past the uploaded
     * vertices; with 5000 vertices, 5000 is rejected.
     */
    private int parseVertexIndex(String word) throws IOException {
        int vertexIndex = Integer.parseInt(word);
        if (vertexIndex < 0 || vertexIndex >= vertexCount) {
            throw new IOException("Vertex index out of range: " + vertexIndex);
        }
        return vertexIndex;
    }

    /**
     * Runs inside draw on the GL thread, because the background thread cannot make GL calls.
     */
    private void bindFaceData() {
        if (facesBuffer != null && !isShowFace) {
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferIdx[2]);
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, faceCount * 3 * BYTES_PER_FLOAT, facesBuffer, GLES20.GL_STATIC_DRAW);
            isShowFace = true;
        }

    }

    /**
     * Re-uploads positions only after an edit. The edit methods may run off the GL thread, so they
     * only stage the data.
     */
    private void bindVertexData() {
        if (vertexBuffer != null && isChangeVertex) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIdx[0]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * BYTES_PER_FLOAT, vertexBuffer, GLES20.GL_STATIC_DRAW);
            isChangeVertex = false;
        }

    }

    /**
     * 设置顶点数据
     *
     * @param vertexBuffer
     */
    @Override
    public void putVertexBuffer(float[] vertexBuffer) {
        super.putVertexBuffer(vertexBuffer);
        // shapeBuffer keeps a reference to the caller's array, so later shapeChangeData edits
        // write into that same array.
        shapeBuffer = vertexBuffer;
        FloatBuffer newVertexBuffer = ByteBuffer.allocateDirect(shapeBuffer.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        newVertexBuffer.put(shapeBuffer).position(0);
        this.vertexBuffer = newVertexBuffer;
        isChangeVertex = true;

        plyModelInitFaceCallback.onRefreshData();
    }

    @Override
    public void shapeChangeData(ArrayList<ShapeDataEntity> shapeDataEntityArrayList) {
        super.shapeChangeData(shapeDataEntityArrayList);

        // Entry index i overwrites floats 3i to 3i+2; index 10 writes slots 30, 31 and 32.
        for (int i = 0; i < shapeDataEntityArrayList.size(); i++) {
            ShapeDataEntity shapeDataEntity = shapeDataEntityArrayList.get(i);
            int index = shapeDataEntity.getIndex();
            shapeBuffer[COORDS_PER_VERTEX * index] = shapeDataEntity.getX();
            shapeBuffer[COORDS_PER_VERTEX * index + 1] = shapeDataEntity.getY();
            shapeBuffer[COORDS_PER_VERTEX * index + 2] = shapeDataEntity.getZ();
        }
        //更新顶点数据
        FloatBuffer newVertexBuffer = ByteBuffer.allocateDirect(shapeBuffer.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        newVertexBuffer.put(shapeBuffer).position(0);
        this.vertexBuffer = newVertexBuffer;
        isChangeVertex = true;

        plyModelInitFaceCallback.onRefreshData();
    }

    /**
     * Needs the GL context current. After the lists are set to null, the null checks in draw skip
     * all overlays.
     */
    public void clear() {
        GLES20.glDeleteBuffers(3, bufferIdx, 0);
        GLES20.glDeleteProgram(glProgram1);
        if (fontTextureHandle[0] != 0) {
            GLES20.glDeleteTextures(1, fontTextureHandle, 0);
            fontTextureHandle[0] = 0;
        }
        if (vertexBuffer != null) {
            vertexBuffer.clear();
            vertexBuffer = null;
        }
        if (colorsBuffer != null) {
            colorsBuffer.clear();
            colorsBuffer = null;
        }
        if (facesBuffer != null) {
            facesBuffer.clear();
            facesBuffer = null;
        }

        if (lineEntityArrayList != null) {
            for (LineEntity lineEntity : lineEntityArrayList) {
                if (lineEntity.bitmap != null) {
                    lineEntity.bitmap.recycle();
                }
            }
            lineEntityArrayList.clear();
            lineEntityArrayList = null;
        }
        if (faceEntityArrayList != null) {
            faceEntityArrayList.clear();
            faceEntityArrayList = null;
        }
    }

    @Override
    public void setLineEntityArrayList(ArrayList<LineEntity> lineEntityArrayList) {
        super.setLineEntityArrayList(lineEntityArrayList);
        // Recycles the old bitmaps before the list is replaced; the new entries are the caller's
        // objects, copied by reference.
        for (LineEntity lineEntity : this.lineEntityArrayList) {
            if (lineEntity.bitmap != null) {
                lineEntity.bitmap.recycle();
            }
        }
        this.lineEntityArrayList.clear();
        this.lineEntityArrayList.addAll(lineEntityArrayList);
    }

    @Override
    public void setFaceEntityArrayList(ArrayList<FaceEntity> faceEntityArrayList) {
        super.setFaceEntityArrayList(faceEntityArrayList);
        this.faceEntityArrayList.clear();
        this.faceEntityArrayList.addAll(faceEntityArrayList);
    }

    @Override
    public void draw(float[] mvpViewMatrix, float[] mvpProjectionMatrix, Light globalLight, boolean isUseModelMatrix) {
        // vertexBuffer is null when the header listed no vertices or after clear.
        if (vertexBuffer == null) {
            return;
        }
        GLES20.glUseProgram(glProgram1);
        // Clears the whole colour and depth buffer on each call before drawing.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        int MVPMatrix = GLES20.glGetUniformLocation(glProgram1, "u_MVP");
        int a_PositionLocation = GLES20.glGetAttribLocation(glProgram1, "a_Position");
        int pointSizeIndex = GLES20.glGetUniformLocation(glProgram1, "u_PointThickness");
        int shaderFlagIndex = GLES20.glGetUniformLocation(glProgram1, "shaderFrag");
        int a_Color = GLES20.glGetAttribLocation(glProgram1, "vColor");

        int u_TextureUnitLocation = GLES20.glGetUniformLocation(glProgram1, "u_TextureUnit");
        int a_TextureCoordinatesLocation = GLES20.glGetAttribLocation(glProgram1, "a_TextureCoordinates");


        // The flag is 1 for the cloud, lines and quads; the label loop switches it to 2.
        GLES20.glUniform1i(shaderFlagIndex, 1);
        GLES20.glEnableVertexAttribArray(a_PositionLocation);
        GLES20.glEnableVertexAttribArray(a_Color);

        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        // MVP = projection × view × model, using either modelMatrix or myModelMatrix.
        if (isUseModelMatrix) {
            Matrix.multiplyMM(mvMatrix, 0, mvpViewMatrix, 0, modelMatrix, 0);
            Matrix.multiplyMM(mvpMatrix, 0, mvpProjectionMatrix, 0, mvMatrix, 0);
            GLES20.glUniformMatrix4fv(MVPMatrix, 1, false, mvpMatrix, 0);
        } else {
            Matrix.multiplyMM(mvMatrix, 0, mvpViewMatrix, 0, myModelMatrix, 0);
            Matrix.multiplyMM(mvpMatrix, 0, mvpProjectionMatrix, 0, mvMatrix, 0);
            GLES20.glUniformMatrix4fv(MVPMatrix, 1, false, mvpMatrix, 0);
        }

        // Uploads before binding, so the attribute pointer below reads the newest positions.
        bindVertexData();

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIdx[0]);
        GLES20.glVertexAttribPointer(a_PositionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIdx[1]);
        GLES20.glVertexAttribPointer(a_Color, 3, GLES20.GL_FLOAT, false, 0, 0);


        // Each face uses three indices, so 100 faces draw 300 indices.
        if (isLoadFaceSuccess && faceCount > 0) {
            //加载完面文显示面
            bindFaceData();
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferIdx[2]);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, faceCount * 3, GLES20.GL_UNSIGNED_INT, 0);

        } else {
            //只显示点
            GLES20.glUniform1f(pointSizeIndex, 4.0f);
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, vertexCount);
        }

        // Unbinding the array buffer makes the next glVertexAttribPointer calls read from
        // client-side Java buffers rather than from offsets into a GL buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // Overlays are drawn without depth testing, so they always appear over the cloud.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        if (lineEntityArrayList != null) {
            for (LineEntity lineEntityItem : lineEntityArrayList) {
                //画线
                GLES20.glVertexAttribPointer(a_PositionLocation, 3, GLES20.GL_FLOAT, false, 0, lineEntityItem.lineBuffer);
                // Overlay colours have four components (RGBA), while the cloud colours have three.
                GLES20.glVertexAttribPointer(a_Color, 4, GLES20.GL_FLOAT, false, 0, lineEntityItem.lineColorBuffer);
                GLES20.glLineWidth(5.0f);
                // Type 0 draws an open strip and type 1 a closed loop; any other type draws only
                // the vertex points.
                if (lineEntityItem.type == 0) {
                    GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, lineEntityItem.linePointCount);
                }
                if (lineEntityItem.type == 1) {
                    GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, lineEntityItem.linePointCount);
                }
                //画点
                GLES20.glUniform1f(pointSizeIndex, 10.0f);
                GLES20.glDrawArrays(GLES20.GL_POINTS, 0, lineEntityItem.linePointCount);

            }
        }

        if (faceEntityArrayList != null) {
            for (FaceEntity faceEntityItem : faceEntityArrayList) {
                //画面
                GLES20.glVertexAttribPointer(a_PositionLocation, 3, GLES20.GL_FLOAT, false, 0, faceEntityItem.faceVertexBuffer);
                GLES20.glVertexAttribPointer(a_Color, 4, GLES20.GL_FLOAT, false, 0, faceEntityItem.faceColorBuffer);
                // Four vertices as a triangle strip form one quad.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }

        }

        //画字体

        if (lineEntityArrayList != null) {
            for (LineEntity lineEntityItem : lineEntityArrayList) {

                //获取字体顶点数据
                GLES20.glUniform1i(u_TextureUnitLocation, 0);
                GLES20.glUniform1i(shaderFlagIndex, 2);
                GLES20.glEnableVertexAttribArray(a_TextureCoordinatesLocation);
                drawFont(lineEntityItem.bitmap);

                // Corners run top-right, bottom-right, top-left, bottom-left, which a triangle
                // strip turns into a quad. With fontX 1, width 2, fontY 5 and height 1, the
                // corners are (3,5), (3,4), (1,5) and (1,4), each with its own z.
                float x1 = lineEntityItem.fontX + lineEntityItem.fontWidth;
                float y1 = lineEntityItem.fontY;
                float z1 = lineEntityItem.fontZ1;


                float x2 = x1;
                float y2 = y1 - lineEntityItem.fontHeight;
                float z2 = lineEntityItem.fontZ2;


                float x3 = x1 - lineEntityItem.fontWidth;
                float y3 = y1;
                float z3 = lineEntityItem.fontZ3;


                float x4 = x3;
                float y4 = y2;
                float z4 = lineEntityItem.fontZ4;

                float labelVertexData[] = {
                        x1, y1, z1,
                        x2, y2, z2,
                        x3, y3, z3,
                        x4, y4, z4,
                };

                // A new direct buffer is built for each label on every frame and stored on the
                // entity.
                lineEntityItem.fontVertexBuffer = ByteBuffer.allocateDirect(labelVertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                lineEntityItem.fontVertexBuffer.put(labelVertexData).position(0);


                GLES20.glVertexAttribPointer(a_PositionLocation, 3, GLES20.GL_FLOAT, false, 0, lineEntityItem.fontVertexBuffer);
                // fontTextureBuffer must hold four uv pairs in the same corner order as the
                // positions.
                GLES20.glVertexAttribPointer(a_TextureCoordinatesLocation, 2, GLES20.GL_FLOAT, false, 0, lineEntityItem.fontTextureBuffer);


                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            }
        }


        // Leaves these attributes disabled so later drawing does not read these arrays.
        GLES20.glDisableVertexAttribArray(a_TextureCoordinatesLocation);
        GLES20.glDisableVertexAttribArray(a_PositionLocation);
        GLES20.glDisableVertexAttribArray(a_Color);
    }

    /**
     * Uploads the given bitmap into the shared texture on each call, so each label's image is in
     * place just before its quad is drawn.
     */
    private void drawFont(Bitmap bitmap) {

        // One texture name is generated once and reused on every call. If generation returns 0,
        // the previously bound texture stays in use.
        final int[] textureHandle = fontTextureHandle;

        // A new name is also generated when the stored one is no longer a texture in the current
        // context.
        if (textureHandle[0] == 0 || !GLES20.glIsTexture(textureHandle[0])) {
            GLES20.glGenTextures(1, textureHandle, 0);
        }

        if (textureHandle[0] == 0) {
            return;
        }

        // Bind to the texture in OpenGL
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);

        // Set filtering
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Set wrapping mode
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Load the bitmap into the bound texture.

        if (!bitmap.isRecycled()) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
    }
}

/*
 * Shows a Model in a GLES 2.0 surface that redraws only on request. Public calls build plain data
 * on the calling thread, such as line and face buffers and label bitmaps, then hand it to the
 * model with queueEvent so the model changes on the GL thread, and finally call requestRender.
 * Touch input edits volatile rotation and distance fields that onDrawFrame reads. networkMark
 * stores a remote camera inside a GL-thread event, and the next ACTION_DOWN queues the return to
 * the local camera. ModelRenderer creates the model's GL objects on each new surface and picks one
 * of the two cameras each frame.
 */
package com.landelia.android.modules.plyManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.landelia.android.utils.LogUtils;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 显示模型的 GLSurfaceView。
 * Locally one finger turns the model and two fingers zoom. networkMark switches to the camera a
 * remote viewer sends, until the user touches the view again. Changes are handed to the GL thread
 * and drawn on demand.
 */
public class ModelSurfaceView extends GLSurfaceView {

    /**
     * The model is scaled to fit a cube of this side for the local view.
     */
    private static final float MODEL_BOUND_SIZE = 50.0f;
    private static final float FOV = 45.0f;

    private final Model model;
    /**
     * The light sits on the +z axis at twice the bound size (100 units); w = 1 makes it a point,
     * not a direction.
     */
    private final Light light = new Light(new float[]{0.0f, 0.0f, MODEL_BOUND_SIZE * 2, 1.0f});

    // 本地视角
    private volatile float rotateX = 0.0f;
    private volatile float rotateY = 0.0f;
    /**
     * Starts 110 units from the origin; pinch zoom keeps it between 40 and 400.
     */
    private volatile float cameraDistance = MODEL_BOUND_SIZE * 2.2f;

    // 远端视角，只在 GL 线程读写
    private boolean isRemoteView = false;
    private final float[] remoteViewMatrix = new float[16];
    private final float[] remoteModelMatrix = new float[16];
    private float remoteFov;
    private float remoteNear;
    private float remoteFar;

    // 触摸
    private float lastX;
    private float lastY;
    /**
     * Distance between the first two pointers at the last pinch event; it gives the zoom ratio.
     */
    private float lastSpan;

    public ModelSurfaceView(Context context, Model model) {
        super(context);
        this.model = model;
        // The client version has to be set before setRenderer; keeping the context on pause is
        // requested so the model's GL objects can outlive a pause.
        setEGLContextClientVersion(2);
        setPreserveEGLContextOnPause(true);
        setRenderer(new ModelRenderer());
        // Frames are drawn only after requestRender, which every change and every touch move
        // calls.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Replaces the model's vertex positions (x,y,z per vertex).
     */
    public void putVertexBuffer(final float[] vertexBuffer) {
        if (model == null) return;
        // The array is captured by reference, not copied, and the model reads it later on the GL
        // thread, so the caller must not change it afterwards.
        queueEvent(() -> model.putVertexBuffer(vertexBuffer));
        requestRender();
    }

    public void shapeChangeData(final ArrayList<ShapeDataEntity> shapeDataEntityArrayList) {
        if (model == null) return;
        queueEvent(() -> model.shapeChangeData(shapeDataEntityArrayList));
        requestRender();
    }

    /**
     * Shows the model as a remote viewer sees it.
     *
     * @param viewMatrix  the viewer's camera, 16 floats column by column
     * @param modelMatrix the viewer's model placement, 16 floats
     * @param fovy        vertical field of view in degrees
     */
    public void networkMark(float[] viewMatrix, float[] modelMatrix, float fovy, float zNear, float zFar) {
        // Only the first 16 values of each matrix are used; shorter or null input is logged and
        // ignored.
        if (viewMatrix == null || modelMatrix == null || viewMatrix.length < 16 || modelMatrix.length < 16) {
            LogUtils.e("ModelSurfaceView", "networkMark: a matrix needs 16 values");
            return;
        }
        // Copies are taken now so that later changes by the caller cannot alter what the GL thread
        // reads.
        final float[] view = viewMatrix.clone();
        final float[] placement = modelMatrix.clone();
        // The remote fields are written only inside this GL-thread event, so onDrawFrame reads
        // them without locking.
        queueEvent(() -> {
            System.arraycopy(view, 0, remoteViewMatrix, 0, 16);
            System.arraycopy(placement, 0, remoteModelMatrix, 0, 16);
            remoteFov = fovy;
            remoteNear = zNear;
            remoteFar = zFar;
            // The next ACTION_DOWN queues this back to false.
            isRemoteView = true;
        });
        requestRender();
    }

    /**
     * Shows measurement lines with their texts, replacing the earlier ones.
     */
    public void drawLine(ArrayList<LinePointAndTextEntity> list) {
        if (model == null) return;
        final ArrayList<LineEntity> lines = new ArrayList<>();
        // Label height is 4% of the model's largest raw extent: a model 200 units across gets
        // labels 8 units high. An empty model gives 0, and its lines get no labels.
        float labelHeight = model.getBoundScale(1.0f) * 0.04f;
        for (LinePointAndTextEntity item : list) {
            float[] points = toArray(item.pointsArrayList);
            // toArray already dropped any trailing partial triple, so this skips only items
            // without one whole point.
            if (points.length < 3) continue;
            int count = points.length / 3;
            LineEntity line = new LineEntity();
            line.type = item.type;
            line.linePointCount = count;
            line.lineBuffer = Util.floatBuffer(points);
            // Every point gets the same opaque colour, r 1, g 0.8, b 0.
            float[] colors = new float[count * 4];
            for (int i = 0; i < count; i++) {
                colors[i * 4] = 1.0f;
                colors[i * 4 + 1] = 0.8f;
                colors[i * 4 + 2] = 0.0f;
                colors[i * 4 + 3] = 1.0f;
            }
            line.lineColorBuffer = Util.floatBuffer(colors);

            if (!TextUtils.isEmpty(item.text) && labelHeight > 0.0f) {
                line.bitmap = textBitmap(item.text);
                // The label sits above the middle of the points.
                float cx = 0.0f, cy = 0.0f, cz = 0.0f;
                for (int i = 0; i < count; i++) {
                    cx += points[i * 3];
                    cy += points[i * 3 + 1];
                    cz += points[i * 3 + 2];
                }
                // Centroid of the points: (0,0,0) and (10,4,2) give (5,2,1).
                cx /= count;
                cy /= count;
                cz /= count;
                line.fontHeight = labelHeight;
                // Width keeps the bitmap's aspect ratio: a 240 by 80 bitmap at height 8 is 24
                // units wide.
                line.fontWidth = labelHeight * line.bitmap.getWidth() / line.bitmap.getHeight();
                // The quad is centred on the centroid in x, its top 1.5 label heights above it,
                // and all four corners lie at the centroid's depth.
                line.fontX = cx - line.fontWidth / 2;
                line.fontY = cy + labelHeight * 1.5f;
                line.fontZ1 = cz;
                line.fontZ2 = cz;
                line.fontZ3 = cz;
                line.fontZ4 = cz;
                // The face is seen from -z, where +x is on the left: the text runs from the
                // corners at larger x to those at smaller x so it reads the right way round.
                line.fontTextureBuffer = Util.floatBuffer(new float[]{0, 0, 0, 1, 1, 0, 1, 1});
            }
            lines.add(line);
        }
        // The whole list goes over in one GL-thread event; the model then frees the old lines'
        // textures and bitmaps before taking these.
        queueEvent(() -> model.setLineEntityArrayList(lines));
        requestRender();
    }

    /**
     * Shows marked areas, each from the first four points, replacing the earlier ones.
     */
    public void drawFace(ArrayList<LinePointAndTextEntity> list) {
        if (model == null) return;
        final ArrayList<FaceEntity> faces = new ArrayList<>();
        for (LinePointAndTextEntity item : list) {
            float[] points = toArray(item.pointsArrayList);
            // At least four points (12 values) are needed; any further points are ignored.
            if (points.length < 12) continue;
            float[] corners = new float[12];
            System.arraycopy(points, 0, corners, 0, 12);
            // Translucent blue with alpha 0.35, mixed over the model by the blend function set in
            // onSurfaceCreated.
            float[] colors = new float[16];
            for (int i = 0; i < 4; i++) {
                colors[i * 4] = 0.2f;
                colors[i * 4 + 1] = 0.6f;
                colors[i * 4 + 2] = 1.0f;
                colors[i * 4 + 3] = 0.35f;
            }
            FaceEntity face = new FaceEntity();
            face.faceVertexBuffer = Util.floatBuffer(corners);
            face.faceColorBuffer = Util.floatBuffer(colors);
            faces.add(face);
        }
        queueEvent(() -> model.setFaceEntityArrayList(faces));
        requestRender();
    }

    /**
     * Flattens the list to whole x,y,z triples: 7 values give 6, a null list gives an empty array,
     * and null entries become 0.
     */
    private static float[] toArray(ArrayList<Float> list) {
        if (list == null) return new float[0];
        int size = list.size() - list.size() % 3;
        float[] array = new float[size];
        for (int i = 0; i < size; i++) {
            Float value = list.get(i);
            array[i] = value == null ? 0.0f : value;
        }
        return array;
    }

    /**
     * Draws the text in white at 40 px on a rounded, partly transparent black box with 12 px of
     * padding on every side.
     */
    private static Bitmap textBitmap(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(40.0f);
        paint.setColor(Color.WHITE);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int padding = 12;
        int width = (int) Math.ceil(paint.measureText(text)) + padding * 2;
        // Height spans ascent to descent; since ascent is negative, the baseline at padding -
        // ascent puts the tallest glyph's top on the padding line.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + padding * 2;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(Color.argb(160, 0, 0, 0));
        canvas.drawRoundRect(new RectF(0, 0, width, height), 8.0f, 8.0f, background);
        canvas.drawText(text, padding, padding - metrics.ascent, paint);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // isRemoteView is owned by the GL thread, so the return to the local view is
                // queued rather than set here.
                queueEvent(() -> isRemoteView = false);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts the pinch from the current span, so the first move does
                // not jump.
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left behind continues the turn from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                // Spreading the fingers shrinks the distance: lastSpan 200 and span 400 halve 110
                // to 55, and the result is then clamped to 40..400.
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    // A zero span on either side would divide by zero or give infinity, so such an
                    // event only records the span.
                    if (lastSpan > 0 && span > 0) {
                        float distance = cameraDistance * lastSpan / span;
                        cameraDistance = Math.max(MODEL_BOUND_SIZE * 0.8f, Math.min(MODEL_BOUND_SIZE * 8, distance));
                    }
                    lastSpan = span;
                } else {
                    float x = event.getX();
                    float y = event.getY();
                    // 0.3 degrees per pixel, so a 100-pixel drag turns 30 degrees; rotateX is
                    // clamped to -90..90, while rotateY is unbounded.
                    rotateY += (x - lastX) * 0.3f;
                    rotateX = Math.max(-90.0f, Math.min(90.0f, rotateX + (y - lastY) * 0.3f));
                    lastX = x;
                    lastY = y;
                }
                requestRender();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Distance between pointers 0 and 1; it is only called while at least two pointers are down.
     */
    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Runs on the GL thread; its matrices are reused every frame.
     */
    private class ModelRenderer implements GLSurfaceView.Renderer {
        private final float[] viewMatrix = new float[16];
        private final float[] projectionMatrix = new float[16];
        private float aspect = 1.0f;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            if (model != null) {
                // Each new surface means a new context, so init builds the program, buffers and
                // textures again.
                model.init(MODEL_BOUND_SIZE);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
            // A zero height would divide by zero, so aspect falls back to 1.
            aspect = height == 0 ? 1.0f : (float) width / height;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            if (model == null) return;
            // Remote view: the sender's projection, camera and model placement are used, and draw
            // applies the placement to the raw coordinates (false).
            if (isRemoteView) {
                Matrix.perspectiveM(projectionMatrix, 0, remoteFov, aspect, remoteNear, remoteFar);
                model.setMyModelMatrix(remoteModelMatrix);
                model.draw(remoteViewMatrix, projectionMatrix, light, false);
            } else {
                // Local view: near plane 1 and far plane 1000. The camera looks from +z at the
                // origin, and the x then y rotations on the view matrix turn the scene about the
                // origin.
                Matrix.perspectiveM(projectionMatrix, 0, FOV, aspect, 1.0f, MODEL_BOUND_SIZE * 20);
                Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, cameraDistance, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
                Matrix.rotateM(viewMatrix, 0, rotateX, 1.0f, 0.0f, 0.0f);
                Matrix.rotateM(viewMatrix, 0, rotateY, 0.0f, 1.0f, 0.0f);
                model.draw(viewMatrix, projectionMatrix, light, true);
            }
        }
    }
}

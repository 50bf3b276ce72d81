/*
 * Static OpenGL ES 2.0 helpers with no shared state. compileProgram1 reads both shader sources
 * from raw resources through readRawText, compiles each with compileShader, binds the attribute
 * names, links, and returns 0 after logging if any step fails. floatBuffer packs vertex data into
 * memory that GL calls can read directly.
 */
package com.landelia.android.modules.plyManager;

import android.content.Context;
import android.opengl.GLES20;

import com.landelia.android.MyApplication;
import com.landelia.android.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * OpenGL 工具。Must be called on the GL thread.
 */
public class Util {

    /**
     * Compiles the two shaders in res/raw and links them, binding attributes[i] to location i.
     *
     * @return the program, or 0 when compiling or linking failed
     */
    public static int compileProgram1(int vertexShaderResId, int fragmentShaderResId, String[] attributes) {
        Context context = MyApplication.getContext();
        // Both shaders are compiled before either result is checked, so if one fails the other
        // still gets released below.
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, readRawText(context, vertexShaderResId));
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, readRawText(context, fragmentShaderResId));
        if (vertexShader == 0 || fragmentShader == 0) {
            // Deleting 0 is ignored, so only the shader that compiled is released.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        // Bindings take effect only at the next link, so they must come before glLinkProgram; with
        // two names the first gets location 0 and the second location 1.
        if (attributes != null) {
            for (int i = 0; i < attributes.length; i++) {
                GLES20.glBindAttribLocation(program, i, attributes[i]);
            }
        }
        GLES20.glLinkProgram(program);
        // The program keeps the compiled code; the shader objects are no longer needed.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A zero status means the link failed; the info log is read before glDeleteProgram because
        // it goes away with the program.
        if (status[0] == 0) {
            LogUtils.e("Util", "link: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // The failed shader is deleted here and 0 is returned, so callers only need to test one
        // value.
        if (status[0] == 0) {
            LogUtils.e("Util", "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static String readRawText(Context context, int resId) {
        StringBuilder text = new StringBuilder();
        try (InputStream input = context.getResources().openRawResource(resId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"))) {
            String line;
            // readLine strips line endings, so a newline is added after every line, including the
            // last; after an IOException the text read so far is returned.
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    /**
     * A direct buffer in native order holding values, positioned at 0.
     */
    public static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float, so 3 values take 12 bytes; GL reads this memory as it is, hence
        // direct and native order, and position 0 makes reads start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}

/*
 * Renders a fragment shader on a full-screen quad for a GLSurfaceView. The UI thread hands over
 * the source, volume and touch through volatile fields. The GL thread builds the program lazily in
 * onDrawFrame whenever program is 0, which setShader, onPause and onSurfaceCreated all force. Each
 * frame then sets the four uniforms and draws two triangles covering clip space.
 */
package com.veltevex.napalarm.deskclock.shaderLoader.renderer;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.veltevex.napalarm.deskclock.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a fragment shader over the whole view, every frame, with the uniforms
 * {@code resolution} (vec2, pixels), {@code time} (float, seconds), {@code touch} (vec2, pixels
 * from the bottom left) and {@code volume} (float).
 */
public class ShaderRenderer implements GLSurfaceView.Renderer {
    private static final LogUtils.Logger LOGGER = new LogUtils.Logger("ShaderRenderer");
    private static final String VERTEX_SHADER =
            "attribute vec2 position;\n"
            + "void main() {\n"
            + "  gl_Position = vec4(position, 0.0, 1.0);\n"
            + "}\n";
    /**
     * The four corners of clip space, -1 to 1, in triangle-strip order: bottom left, bottom right,
     * top left, top right.
     */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private final FloatBuffer vertices;
    private final long startTime = SystemClock.elapsedRealtime();
    /**
     * Volatile because the UI thread writes these and the GL thread reads them.
     */
    private volatile String fragmentShader;
    private volatile float volume;
    private volatile float touchX;
    private volatile float touchY;
    private int width;
    private int height;
    private int program;
    private int positionLoc;
    private int resolutionLoc;
    private int timeLoc;
    private int touchLoc;
    private int volumeLoc;

    public ShaderRenderer(Context context) {
        // A direct buffer in native byte order, 4 bytes per float, because GL reads vertex data
        // from native memory.
        vertices = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds to 0 so glVertexAttribPointer reads from the first corner.
        vertices.put(QUAD).position(0);
    }

    /** Takes the fragment shader source and the volume; the GL thread compiles it next. */
    public void setShader(String source, float volume) {
        this.fragmentShader = source;
        this.volume = volume;
        // Setting program to 0 makes the next frame build from the new source.
        this.program = 0;
    }

    /** A GLES 3 context runs the GLES 2 draw calls as they are. */
    public void setGlesVersion(int version) {
    }

    /** Keeps the last touch for the GL thread. */
    public void onTouch(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
    }

    /** The GL context goes with the pause: the program is built again after it. */
    public void onPause() {
        program = 0;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // A new surface comes with a new GL context, so handles from the old context are dropped.
        program = 0;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clearing comes first, so the frame stays black while no program exists.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (program == 0 && fragmentShader != null) {
            // A null source or a failed build leaves program at 0, and the next frame tries to
            // build again.
            program = buildProgram(fragmentShader);
        }
        if (program == 0) {
            return;
        }
        GLES20.glUseProgram(program);
        // A uniform the shader does not declare has location -1, and GL ignores values set to it.
        GLES20.glUniform2f(resolutionLoc, width, height);
        // Seconds since construction: 2500 ms elapsed gives 2.5.
        GLES20.glUniform1f(timeLoc, (SystemClock.elapsedRealtime() - startTime) / 1000f);
        // GL counts pixels from the bottom left.
        GLES20.glUniform2f(touchLoc, touchX, height - touchY);
        GLES20.glUniform1f(volumeLoc, volume);
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, vertices);
        // Four vertices drawn as a strip make the two triangles covering the view.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLoc);
    }

    private int buildProgram(String fragmentSource) {
        final int vertexShader = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        final int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragment == 0) {
            return 0;
        }
        final int built = GLES20.glCreateProgram();
        GLES20.glAttachShader(built, vertexShader);
        GLES20.glAttachShader(built, fragment);
        GLES20.glLinkProgram(built);
        // Shaders flagged for deletion after linking are freed together with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragment);
        final int[] status = new int[1];
        GLES20.glGetProgramiv(built, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            LOGGER.e("Shader does not link: " + GLES20.glGetProgramInfoLog(built));
            GLES20.glDeleteProgram(built);
            return 0;
        }
        // Locations are read only after a successful link and stay in use until the next build
        // replaces them.
        positionLoc = GLES20.glGetAttribLocation(built, "position");
        resolutionLoc = GLES20.glGetUniformLocation(built, "resolution");
        timeLoc = GLES20.glGetUniformLocation(built, "time");
        touchLoc = GLES20.glGetUniformLocation(built, "touch");
        volumeLoc = GLES20.glGetUniformLocation(built, "volume");
        return built;
    }

    private static int compile(int type, String source) {
        final int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        final int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // Returning 0 tells buildProgram the compile failed; the info log is written before the
        // shader is deleted.
        if (status[0] == 0) {
            LOGGER.e("Shader does not compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}

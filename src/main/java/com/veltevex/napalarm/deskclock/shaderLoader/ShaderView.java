/*
 * Wraps a GLSurfaceView around a ShaderRenderer that draws a fragment shader. Each constructor
 * calls initRenderer, which installs a context factory that tries GLES 3 first, falls back to 2,
 * and reports a successful version 3 to the renderer. setShader pauses the view, hands the new
 * source and volume to the renderer, and resumes. Pausing also pauses the renderer, and every
 * touch event is passed to the renderer.
 */
package com.veltevex.napalarm.deskclock.shaderLoader;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.veltevex.napalarm.deskclock.shaderLoader.renderer.ShaderRenderer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL;

/**
 * View that renders a fragment shader with OpenGL ES.
 */
public class ShaderView extends GLSurfaceView {

    /**
     * Created in initRenderer and shared with the ContextFactory, which tells it the GLES version
     * it got.
     */
    public ShaderRenderer renderer;

    public ShaderView (Context context) {
        super(context);
        initRenderer(context, RENDERMODE_CONTINUOUSLY);
    }

    public ShaderView (Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer(context, RENDERMODE_CONTINUOUSLY);
    }

    public ShaderView (Context context, int renderMode) {
        super(context);
        initRenderer(context, renderMode);
    }

    /**
     * GLSurfaceView requires the client version and context factory to be set before setRenderer
     * starts the GL thread, and the render mode only after it.
     */
    public final void initRenderer (Context context, int renderMode) {
        renderer = new ShaderRenderer(context);
        // With a custom context factory, this only affects the default config chooser; the factory
        // decides the real context version.
        setEGLContextClientVersion(2);
        setEGLContextFactory(new ContextFactory(renderer));
        setRenderer(renderer);
        setRenderMode(renderMode);
    }

    public void setShader(String shaderSource, float volume) {
        // Pausing first stops the GL thread and renderer while the shader is replaced; onResume
        // then restarts rendering with the new source.
        onPause();
        renderer.setShader(shaderSource, volume);
        onResume();
    }

    public ShaderRenderer getRenderer() {
        return renderer;
    }

    /**
     * Pauses the view and the renderer.
     */
    @Override
    public void onPause() {
        // The GL thread is paused before the renderer gets its own pause.
        super.onPause();
        renderer.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        renderer.onTouch(event);
        // Returning true consumes every touch, so the view keeps receiving the rest of each
        // gesture.
        return true;
    }

    private static class ContextFactory implements EGLContextFactory {
        /**
         * EGL10 has no constant for this attribute, so it is declared here for the attribute lists
         * below.
         */
        public static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        public ShaderRenderer renderer;

        public ContextFactory (ShaderRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public EGLContext createContext (EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {

            // Try to create a context with GLES version 3
            int[] glesVersion = {
                    EGL_CONTEXT_CLIENT_VERSION, 3,
                    EGL10.EGL_NONE
            };

            EGLContext context = null;
            // The attribute list is key/value pairs ended by EGL_NONE; here it asks for client
            // version 3.
            context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, glesVersion);

            // Test if the context creation was successful and we can access the context.
            if (context != null && context != EGL10.EGL_NO_CONTEXT) {
                GL gl = context.getGL();
                // Only a context that exists and exposes a GL object counts as a working version 3
                // context.
                if (gl != null) {

                    // Yes we can access the context, let the renderer know the version.
                    renderer.setGlesVersion(3);
                    return context;
                }
            }

            // Creating a version 3 context failed. Try to get a version 2 context as a fallback.
            glesVersion = new int[] {
                    EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL10.EGL_NONE
            };

            // The fallback result is returned without a check, and setGlesVersion is not called on
            // this path.
            context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, glesVersion);
            return context;
        }

        @Override
        public void destroyContext (EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }
}

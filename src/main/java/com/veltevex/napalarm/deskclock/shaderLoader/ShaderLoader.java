/*
 * Native entry points for shader type counts and fragment shader source by id.
 */
package com.veltevex.napalarm.deskclock.shaderLoader;

public class ShaderLoader {
     public static native int getNumberNormalTypeSupport();
     public static native int getNumberPremiumTypeSupport();
     public static native String getFragmentShaderSource(int id);
}

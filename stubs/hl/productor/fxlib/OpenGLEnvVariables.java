// Stand-in for the video engine's GL environment values (an outside native library that no registry
// serves).
package hl.productor.fxlib;

public class OpenGLEnvVariables {

    /** Decode format: 1 for RGB24, any other value for RGB565. */
    public static int videoDecFmt = 0;

    public static String glVendor = "";

    public static String glRenderer = "";
}

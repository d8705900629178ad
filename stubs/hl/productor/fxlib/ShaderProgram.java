// Stand-in for the video engine's GL shader program (an outside native library that no registry
// serves). It keeps its sources and uniforms; nothing is compiled.
package hl.productor.fxlib;

import java.util.HashMap;

public class ShaderProgram {

    private String vertexSource;
    private String fragmentSource;
    private final HashMap<String, Object> uniforms = new HashMap<String, Object>();
    private final BitmapTexture[] textures = new BitmapTexture[8];
    private float time;

    /** The engine's default pass-through program. */
    public ShaderProgram() {
        this("", "");
    }

    public ShaderProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    public void setFragmentSource(String source) {
        fragmentSource = source;
    }

    public void begin() {
    }

    public void end() {
    }

    public void setTexture(int unit, BitmapTexture texture) {
        textures[unit] = texture;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public void setUniform1f(String name, float value) {
        uniforms.put(name, value);
    }

    public void setUniform1i(String name, int value) {
        uniforms.put(name, value);
    }

    public void setUniform2f(String name, float x, float y) {
        uniforms.put(name, new float[]{x, y});
    }

    public void setUniform2i(String name, int x, int y) {
        uniforms.put(name, new int[]{x, y});
    }
}

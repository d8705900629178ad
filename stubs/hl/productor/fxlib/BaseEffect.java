// Stand-in for the video engine's effect base class (an outside native library that no registry serves).
package hl.productor.fxlib;

public class BaseEffect {

    /** Textures bound to the effect's samplers, by unit. */
    protected BitmapTexture[] textures = new BitmapTexture[2];

    protected void render(float time) {
    }

    public void setParameter(String name, String value) {
    }
}

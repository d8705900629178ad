// Stand-in for the video engine's two-pass filter effect (an outside native library that no registry
// serves).
package hl.productor.fxlib.sticker;

import hl.productor.fxlib.BaseEffect;

public class FilterNode extends BaseEffect {

    private int pass;

    public void setPass(int pass) {
        this.pass = pass;
    }
}

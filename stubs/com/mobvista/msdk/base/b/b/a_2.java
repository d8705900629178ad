// Stand-in for the Mobvista SDK (not served by any registry here): the parts its request code (com/mobvista/msdk/b/a/a_2.java) uses.
package com.mobvista.msdk.base.b.b;

import android.content.Context;

/** Fills the parameters common to every request; subclasses add their own. */
public class a_2 {
    protected Context a;

    public a_2(Context context) {
        this.a = context;
    }

    /** Adds the common parameters; this stand-in has none of its own. */
    protected void a(l params) {
    }
}

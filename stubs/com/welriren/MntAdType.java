// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): serves no ad.
package com.welriren;

/** The kinds of ad a placement serves, by their type numbers. */
public enum MntAdType {
    INTERSTITIAL(1),
    NATIVE(2);

    /** The banner kinds. */
    public enum Banner {
        NORMAL(3),
        RECTANGLE(4);

        private final int type;

        Banner(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private final int type;

    MntAdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

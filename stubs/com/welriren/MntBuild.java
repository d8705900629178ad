// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): serves no ad.
package com.welriren;

import android.content.Context;

/** One ad request: the placement, the kind of ad, how many and of which image size, and who hears the result. */
public class MntBuild {
    public final Context mContext;
    public final String mPlacementId;
    public final IAdListener mAdListener;
    private final int type;

    private MntBuild(Builder builder) {
        this.mContext = builder.context;
        this.mPlacementId = builder.placementId;
        this.mAdListener = builder.adListener;
        this.type = builder.type;
    }

    public int getType() {
        return type;
    }

    public Context getContext() {
        return mContext;
    }

    public static class Builder {
        private final Context context;
        private final String placementId;
        private final int type;
        private final IAdListener adListener;

        public Builder(Context context, String placementId, int type, IAdListener adListener) {
            this.context = context;
            this.placementId = placementId;
            this.type = type;
            this.adListener = adListener;
        }

        /** How many ads one load asks for. */
        public Builder setAdsNum(int adsNum) {
            return this;
        }

        /** The image size the ads should have, e.g. "320x200". */
        public Builder setCreatives(String creatives) {
            return this;
        }

        public MntBuild build() {
            return new MntBuild(this);
        }
    }
}

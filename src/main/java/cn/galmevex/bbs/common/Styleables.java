package cn.galmevex.bbs.common;

/**
 * Names the common module's views use for its generated resources: forwards to {@link R}.
 */
public final class Styleables {
    private Styleables() {}

    public static final class RatioStyleable {
        public static final int[] RatioAttrs = R.styleable.RatioAttrs;
        public static final int RatioAttrs_ratio_height = R.styleable.RatioAttrs_ratio_height;
        public static final int RatioAttrs_ratio_width = R.styleable.RatioAttrs_ratio_width;
    }

    public static final class Anim {
        public static final int common_fade_in = R.anim.common_fade_in;
        public static final int common_fade_out = R.anim.common_fade_out;
    }
}

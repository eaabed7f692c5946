package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        public static final int cardBackgroundColor = 2130968704;
        public static final int cardCornerRadius = 2130968705;
        public static final int cardElevation = 2130968706;
        public static final int cardMaxElevation = 2130968708;
        public static final int cardPreventCornerOverlap = 2130968709;
        public static final int cardUseCompatPadding = 2130968710;
        public static final int cardViewStyle = 2130968711;
        public static final int contentPadding = 2130968795;
        public static final int contentPaddingBottom = 2130968796;
        public static final int contentPaddingLeft = 2130968797;
        public static final int contentPaddingRight = 2130968798;
        public static final int contentPaddingTop = 2130968799;

        private attr() {}
    }

    public static final class color {
        public static final int cardview_dark_background = 2131099695;
        public static final int cardview_light_background = 2131099696;
        public static final int cardview_shadow_end_color = 2131099697;
        public static final int cardview_shadow_start_color = 2131099698;

        private color() {}
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131165266;
        public static final int cardview_default_elevation = 2131165267;
        public static final int cardview_default_radius = 2131165268;

        private dimen() {}
    }

    public static final class style {
        public static final int Base_CardView = 2131886096;
        public static final int CardView = 2131886307;
        public static final int CardView_Dark = 2131886308;
        public static final int CardView_Light = 2131886309;

        private style() {}
    }

    public static final class styleable {
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
        public static final int[] CardView = new int[]{
                16843071, 16843072, 2130968704, 2130968705, 2130968706, 2130968708,
                2130968709, 2130968710, 2130968795, 2130968796, 2130968797, 2130968798, 2130968799
        };

        private styleable() {}
    }
}

/*
 * Holds fixed integer constants grouped into nested classes: ten attribute values, one content id,
 * and an array with index constants that address into it, with no methods or mutable fields.
 */
package ru.pelraro.view.slide;

public final class SlideResources {

    public static final class AttrRes {

        /**
         * The ten values are consecutive, each one greater than the last, and reappear in the same
         * order in styleableAttrs.
         */
        public static final int attrId0 = 2130772269;
        public static final int attrId1 = 2130772270;
        public static final int attrId2 = 2130772271;
        public static final int attrId3 = 2130772272;
        public static final int attrId4 = 2130772273;
        public static final int attrId5 = 2130772274;
        public static final int attrId6 = 2130772275;
        public static final int attrId7 = 2130772276;
        public static final int attrId8 = 2130772277;
        public static final int attrId9 = 2130772278;
    }

    public static final class IdRes {

        public static final int slideContentId = 2131296400;
    }

    public static final class SlideStyleable {

        /**
         * Lists attrId0 through attrId9 in order, so styleableIndexN is the position of attrIdN;
         * for example, styleableAttrs[styleableIndex3] equals attrId3.
         */
        public static final int[] styleableAttrs = {2130772269, 2130772270, 2130772271, 2130772272, 2130772273, 2130772274, 2130772275, 2130772276, 2130772277, 2130772278};
        public static final int styleableIndex0 = 0;
        public static final int styleableIndex1 = 1;
        public static final int styleableIndex2 = 2;
        public static final int styleableIndex3 = 3;
        public static final int styleableIndex4 = 4;
        public static final int styleableIndex5 = 5;
        public static final int styleableIndex6 = 6;
        public static final int styleableIndex7 = 7;
        public static final int styleableIndex8 = 8;
        public static final int styleableIndex9 = 9;

    }

}

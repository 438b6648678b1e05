/*
 * Holds the data type of one menu row; BaseMenuDialog2 reads its fields directly and MenuBuilder
 * fills them.
 */
package base;

/**
 * Holds MenuItem2, one row of a BaseMenuDialog2 menu.
 */
public class BaseMenuDialog {

    /**
     * Title and icon resources, optional extra text shown at the row's end, and an optional
     * selector image (selectorRes) that shows "checked". A disabled row is drawn faded and ignores
     * taps. Made through BaseMenuDialog2.MenuBuilder.
     */
    public static class MenuItem2 {
        /**
         * These are resource ids. A selectorRes of 0 hides the selector image, and checked sets
         * that image's selected state.
         */
        protected int titleRes;
        protected int iconRes;
        protected int selectorRes;
        protected boolean checked;
        protected boolean enabled = true;
        /**
         * Null hides the extra text view in the row.
         */
        protected String extraText;

        public int getTitleId() {
            return titleRes;
        }

        public MenuItem2 setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public MenuItem2 setExtraText(String extraText) {
            this.extraText = extraText;
            return this;
        }
    }
}

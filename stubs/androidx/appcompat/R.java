// Stand-in for the appcompat library's R: the one style id the code uses.
package androidx.appcompat;

public final class R {

    private R() {
    }

    public static final class style {
        public static int Theme_AppCompat_Light_Dialog_Alert = 2131886096;

        private style() {
        }
    }
}

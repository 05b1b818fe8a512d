/*
 * Holds this app's C2D message permission name as a constant.
 */
package torleria.dailychinese;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "torleria.dailychinese.permission.C2D_MESSAGE";
    }
}

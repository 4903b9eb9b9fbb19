/* Stand-in for the video player plugin's rotation degrees: codes 1 to 4 for 0, 90, 180 and 270 degrees. */
package androidx.datastore.preferences.protobuf;

public final class c_2 {
    private c_2() {
    }

    /** The code for a rotation in degrees; IllegalArgumentException for any other angle. */
    public static int a(int degrees) {
        if (degrees < 0 || degrees > 270 || degrees % 90 != 0) {
            throw new IllegalArgumentException("Invalid rotation degrees specified: " + degrees);
        }
        return degrees / 90 + 1;
    }

    /** The degrees of a code. */
    public static int e(int code) {
        return (code - 1) * 90;
    }
}

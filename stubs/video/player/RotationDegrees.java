/* Stand-in for the video player plugin's rotation degrees: codes 1 to 4 for 0, 90, 180 and 270 degrees. */
package video.player;

public final class RotationDegrees {
    private RotationDegrees() {
    }

    /** The code for a rotation in degrees; IllegalArgumentException for any other angle. */
    public static int fromDegrees(int degrees) {
        if (degrees < 0 || degrees > 270 || degrees % 90 != 0) {
            throw new IllegalArgumentException("Invalid rotation degrees specified: " + degrees);
        }
        return degrees / 90 + 1;
    }

    /** The degrees of a code. */
    public static int toDegrees(int code) {
        return (code - 1) * 90;
    }
}

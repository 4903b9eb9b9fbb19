/* Stand-in for media3's ClippingMediaSource.IllegalClippingException: a clip that cannot be made. */
package app.media;

import java.io.IOException;

public class i_2 extends IOException {
}

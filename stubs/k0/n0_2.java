/* Stand-in for media3's LoadingInfo: what a continue-loading call is told. */
package k0;

public final class n0_2 {
}

/* Stand-in for media3's Format: the sample MIME type (n) and codecs (k). */
package d0;

public final class p_2 {
    public final String n;
    public final String k;

    public p_2(String sampleMimeType, String codecs) {
        n = sampleMimeType;
        k = codecs;
    }
}

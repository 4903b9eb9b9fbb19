/* Stand-in for media3's track selector parameters. */
package d1;

public class l_2 {
}

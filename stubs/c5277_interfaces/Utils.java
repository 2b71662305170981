// Stand-in for the host's API, which cannot be had here.
package c5277_interfaces;

public class Utils {
    public static String Long2Hex(long _value) {
        return String.format("%016X", _value);
    }
}

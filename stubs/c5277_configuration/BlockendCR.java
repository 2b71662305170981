// Stand-in for the host's API, which cannot be had here.
package c5277_configuration;

public class BlockendCR extends ConfigurationRecord {
    public BlockendCR(int _key) {
        super(_key, "", "");
    }
}

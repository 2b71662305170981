// Stand-in for the host's API, which cannot be had here.
package c5277_configuration;

public class BlockstartCR extends ConfigurationRecord {
    private final boolean root;

    public BlockstartCR(int _key, String _label) {
        this(_key, _label, false);
    }

    public BlockstartCR(int _key, String _label, boolean _root) {
        super(_key, _label, "");
        root = _root;
    }
}

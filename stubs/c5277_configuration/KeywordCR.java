// Stand-in for the host's API, which cannot be had here.
package c5277_configuration;

public class KeywordCR extends ConfigurationRecord {
    private final String param;
    private final EKeyword keyword;

    public KeywordCR(int _key, String _label, EKeyword _keyword) {
        this(_key, _label, "", _keyword);
    }

    public KeywordCR(int _key, String _label, String _value, EKeyword _keyword) {
        this(_key, _label, _value, "", _keyword);
    }

    public KeywordCR(int _key, String _label, String _value, String _param, EKeyword _keyword) {
        super(_key, _label, _value);
        param = _param;
        keyword = _keyword;
    }
}

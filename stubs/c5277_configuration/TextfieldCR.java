// Stand-in for the host's API, which cannot be had here.
package c5277_configuration;

public class TextfieldCR extends ConfigurationRecord {
    private final String pattern;

    public TextfieldCR(int _key, String _label, String _value, String _pattern) {
        super(_key, _label, _value);
        pattern = _pattern;
    }

    @Override
    public boolean setValue(String _value) {
        return _value.matches(pattern) && super.setValue(_value);
    }
}

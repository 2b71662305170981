// Stand-in for the host's API, which cannot be had here.
package c5277_configuration;

import java.util.Map;

public class ChoiceboxCR extends ConfigurationRecord {
    private final Map<String, String> choices;

    public ChoiceboxCR(int _key, String _label, String _value, Map<String, String> _choices) {
        super(_key, _label, _value);
        choices = _choices;
    }
}

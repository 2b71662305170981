// Stand-in for the host's API, which cannot be had here.
package c5277_configuration;

/** One record of a configuration form: its key, its label and the value the host's form edits. */
public class ConfigurationRecord {
    private final int key;
    private final String label;
    private String value;

    public ConfigurationRecord(int _key, String _label, String _value) {
        key = _key;
        label = _label;
        value = _value;
    }

    public int getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    /** Returns false, keeping the old value, when the record refuses the new one. */
    public boolean setValue(String _value) {
        value = _value;
        return true;
    }
}

// Stand-in for the host's API, which cannot be had here.
package c5277_configuration;

/** Opens a channel's block; its value is the key of the channel's measure. */
public class ChannelBlockstartCR extends ConfigurationRecord {
    public ChannelBlockstartCR(int _key, String _measureKey) {
        super(_key, "", _measureKey);
    }
}

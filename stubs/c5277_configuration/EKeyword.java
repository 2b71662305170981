// Stand-in for the host's API, which cannot be had here.
package c5277_configuration;

public enum EKeyword {
    DEVICE_UID, DEVICE_MEASURE, DEVICE_COMMAND
}

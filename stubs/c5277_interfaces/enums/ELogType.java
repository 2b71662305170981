// Stand-in for the host's API, which cannot be had here.
package c5277_interfaces.enums;

public enum ELogType {
    ERR
}

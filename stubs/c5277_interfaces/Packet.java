// Stand-in for the host's API, which cannot be had here.
package c5277_interfaces;

public class Packet {
    private final byte[] data;

    public Packet(byte[] _data) {
        data = _data;
    }

    public byte[] getData() {
        return data;
    }
}

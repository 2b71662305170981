// Stand-in for the host's API, which cannot be had here.
package ru.p5277.cip.dipex.bus.functions;

import java.nio.ByteBuffer;

/** The trigger table read from a device, read back in the order DBusFunctTriggersSet wrote it. */
public class DBusFunctTriggersResp {
    private final ByteBuffer buffer;

    public DBusFunctTriggersResp(byte[] _body) {
        buffer = ByteBuffer.wrap(_body);
    }

    public byte[] getBody() {
        return buffer.array();
    }

    public long getLong() {
        return buffer.getLong();
    }

    public byte getByte() {
        return buffer.get();
    }

    public short getShort() {
        return buffer.getShort();
    }

    public float getSdnf() {
        return buffer.getFloat();
    }
}

// Stand-in for the host's API, which cannot be had here.
package ru.p5277.cip.dipex.bus.functions;

import java.nio.ByteBuffer;

/** The trigger table to write into a device: a fixed-size buffer, zero where nothing is put. */
public class DBusFunctTriggersSet {
    private final ByteBuffer buffer;

    public DBusFunctTriggersSet(int _size) {
        buffer = ByteBuffer.allocate(_size);
    }

    public void putLong(long _value) {
        buffer.putLong(_value);
    }

    public void putByte(byte _value) {
        buffer.put(_value);
    }

    public void putShort(int _value) {
        buffer.putShort((short)_value);
    }

    public void putSdnf(float _value) {
        buffer.putFloat(_value);
    }

    public byte[] getBody() {
        return buffer.array();
    }
}

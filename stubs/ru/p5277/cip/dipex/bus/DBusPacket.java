// Stand-in for the host's API, which cannot be had here.
package ru.p5277.cip.dipex.bus;

import c5277_interfaces.Packet;

/** A packet of the DIPEX bus protocol, carrying one bus function such as a DBusFunctEvent. */
public class DBusPacket extends Packet {
    private final Object function;

    public DBusPacket(byte[] _data, Object _function) {
        super(_data);
        function = _function;
    }

    public Object getFunction() {
        return function;
    }
}

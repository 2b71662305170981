// Stand-in for the host's API, which cannot be had here.
package ru.p5277.cip.dipex.bus.enums;

/** How a measure's value is carried on the bus; SDNF is an IEEE 754 float. */
public enum EVarType {
    BYTE(1), WORD(2), SDNF(4), PORT(1);

    private final int size;

    EVarType(int _size) {
        size = _size;
    }

    public int getSize() {
        return size;
    }
}

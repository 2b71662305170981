// Stand-in for the host's API, which cannot be had here.
package ru.p5277.cip.dipex.bus.functions;

import ru.p5277.cip.dipex.bus.enums.EEventMeasureType;

/** A bus event: a device on the bus reports that one of its measures changed. */
public class DBusFunctEvent {
    private final EEventMeasureType measureType;

    public DBusFunctEvent(EEventMeasureType _measureType) {
        measureType = _measureType;
    }

    public EEventMeasureType getMeasureType() {
        return measureType;
    }
}

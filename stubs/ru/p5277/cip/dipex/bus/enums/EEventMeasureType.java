// Stand-in for the host's API, which cannot be had here.
package ru.p5277.cip.dipex.bus.enums;

public enum EEventMeasureType {
    _UNSUPPORTED(0, EVarType.BYTE),
    HUMIDITY(1, EVarType.BYTE),
    ILLUMINANCE(2, EVarType.WORD),
    MOTION(3, EVarType.PORT),
    TEMPERATURE(5, EVarType.SDNF);

    private final int id;
    private final EVarType varType;

    EEventMeasureType(int _id, EVarType _varType) {
        id = _id;
        varType = _varType;
    }

    public int getId() {
        return id;
    }

    public EVarType getVarType() {
        return varType;
    }

    public static EEventMeasureType fromInt(int _id) {
        for (EEventMeasureType type : values()) {
            if (type.id == _id) {
                return type;
            }
        }
        return _UNSUPPORTED;
    }
}

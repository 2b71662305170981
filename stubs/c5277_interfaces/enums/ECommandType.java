// Stand-in for the host's API, which cannot be had here.
package c5277_interfaces.enums;

public enum ECommandType {
    UNSUPPORTED(0), TURN_ON(1), TURN_OFF(2), SWITCH(3), SET_POWER(4), INC_POWER(5), DEC_POWER(6), SET_TIMER(7);

    private final int id;

    ECommandType(int _id) {
        id = _id;
    }

    public int getId() {
        return id;
    }

    public static ECommandType fromInt(int _id) {
        for (ECommandType type : values()) {
            if (type.id == _id) {
                return type;
            }
        }
        return UNSUPPORTED;
    }
}

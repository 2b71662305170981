// Stand-in for the host's API, which cannot be had here.
package c5277_interfaces.enums;

public enum EMeasureType {
    CNTR_PORT(1), PWM_VALUE(2);

    private final int id;

    EMeasureType(int _id) {
        id = _id;
    }

    public int getId() {
        return id;
    }
}

package root;

import static org.junit.Assert.assertEquals;

import c5277_interfaces.Packet;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.EMeasureType;
import c5277_interfaces.enums.EProcResult;

import java.util.HashMap;

import org.junit.Test;

import ru.p5277.cip.dipex.bus.DBus;

/** The driver's jobs, run as the example host runs them: attached to the DBus stand-in. */
public class OptopairArrayTest {
    private final DBus bus = new DBus();
    private final x0002x001a_dipex_optopairarrayx5 driver = new x0002x001a_dipex_optopairarrayx5((type, text) -> {}, null, 0);

    public OptopairArrayTest() {
        bus.attach(driver);
    }

    /** Hands every queued packet to event() and gives the measures of the last. */
    private HashMap<Integer, Object> handOnQueued() {
        HashMap<Integer, Object> measures = new HashMap<>();
        for (Packet packet; null != (packet = bus.poll());) {
            measures.clear();
            assertEquals(EProcResult.OK, driver.event(packet, measures));
        }
        return measures;
    }

    private static Object measure(HashMap<Integer, Object> _measures, int _channel, EMeasureType _type) {
        return _measures.get(_channel << 24 | _type.getId());
    }

    @Test
    public void execSetsPowerOnChannelAndRefusesOthers() {
        assertEquals(EProcResult.OK, driver.exec(ECommandType.SET_POWER, 1, new byte[] {40}));
        HashMap<Integer, Object> measures = handOnQueued();
        assertEquals(40, measure(measures, 1, EMeasureType.PWM_VALUE));
        assertEquals(true, measure(measures, 1, EMeasureType.CNTR_PORT));
        assertEquals(EProcResult.UNSUPPORTED, driver.exec(ECommandType.TURN_ON, 6, null));
        assertEquals(EProcResult.UNSUPPORTED, driver.exec(ECommandType.TURN_ON, 0, null));
        assertEquals(EProcResult.UNSUPPORTED, driver.exec(ECommandType.UNSUPPORTED, 1, null));
        assertEquals(null, bus.poll());
    }
}

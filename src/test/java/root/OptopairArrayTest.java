package root;

import static org.junit.Assert.assertEquals;

import c5277_interfaces.Packet;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.EMeasureType;
import c5277_interfaces.enums.EProcResult;

import java.util.HashMap;

import org.junit.Test;

import ru.p5277.cip.dipex.bus.DBus;
import ru.p5277.cip.dipex.bus.DBusPacket;
import ru.p5277.cip.dipex.bus.enums.EEventMeasureType;
import ru.p5277.cip.dipex.bus.functions.DBusFunctEvent;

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

    @Test
    public void stateGivesEachChannelItsOwnPower() {
        driver.exec(ECommandType.SET_POWER, 2, new byte[] {30});
        driver.exec(ECommandType.SET_POWER, 5, new byte[] {70});
        HashMap<Integer, Object> measures = handOnQueued();
        assertEquals(30, measure(measures, 2, EMeasureType.PWM_VALUE));
        assertEquals(70, measure(measures, 5, EMeasureType.PWM_VALUE));
        for (int channel : new int[] {1, 3, 4}) {
            assertEquals(0, measure(measures, channel, EMeasureType.PWM_VALUE));
            assertEquals(false, measure(measures, channel, EMeasureType.CNTR_PORT));
        }
    }

    @Test
    public void busEventInquiresOnlyWithoutRecentState() {
        DBusPacket busEvent = new DBusPacket(new byte[0], new DBusFunctEvent(EEventMeasureType.MOTION));
        assertEquals(EProcResult.INVALID_DATA, driver.event(busEvent, new HashMap<>()));
        assertEquals(0, measure(handOnQueued(), 1, EMeasureType.PWM_VALUE));
        assertEquals(EProcResult.OK, driver.event(busEvent, new HashMap<>()));
        assertEquals(null, bus.poll());
    }
}

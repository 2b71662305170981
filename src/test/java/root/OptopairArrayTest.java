/*
 * Runs the driver against the DBus it is attached to. exec() sends a command frame, the bus
 * answers by queueing a state packet, and handOnQueued passes each queued packet through event()
 * so the measures of the last one can be checked by channel and measure type. The configuration
 * test reads the form with getConfiguration, fills trigger slots, writes them with
 * setConfiguration, then reads a fresh form to compare. JUnit 4 builds a new instance per test
 * method, so each test starts with its own bus, empty queue and erased trigger table.
 */
package root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import c5277_configuration.ConfigurationRecord;
import c5277_interfaces.Packet;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.ELang;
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
    /**
     * The log lambda discards everything, so failures show only through the returned EProcResult.
     */
    private final x0002x001a_dipex_optopairarrayx5 driver = new x0002x001a_dipex_optopairarrayx5((type, text) -> {}, null, 0);

    public OptopairArrayTest() {
        // DBusDevice.exec and inquire go through the bus that attach sets, so this must run before
        // any test calls the driver.
        bus.attach(driver);
    }

    /** Hands every queued packet to event() and gives the measures of the last. */
    private HashMap<Integer, Object> handOnQueued() {
        HashMap<Integer, Object> measures = new HashMap<>();
        // The map is cleared per packet so it holds only the last packet's measures. Each state
        // packet carries all five PWM values, so the last one is enough; with an empty queue the
        // map comes back empty.
        for (Packet packet; null != (packet = bus.poll());) {
            measures.clear();
            assertEquals(EProcResult.OK, driver.event(packet, measures));
        }
        return measures;
    }

    private static Object measure(HashMap<Integer, Object> _measures, int _channel, EMeasureType _type) {
        // << binds tighter than |, so channel 1 and PWM_VALUE (id 2) give 1 << 24 | 2 = 16777218.
        return _measures.get(_channel << 24 | _type.getId());
    }

    @Test
    public void execSetsPowerOnChannelAndRefusesOthers() {
        // Goes out as frame {0x05, 40}: device command id 5 for SET_POWER, with channel 1 - 1 = 0
        // in the high nibble.
        assertEquals(EProcResult.OK, driver.exec(ECommandType.SET_POWER, 1, new byte[] {40}));
        HashMap<Integer, Object> measures = handOnQueued();
        assertEquals(40, measure(measures, 1, EMeasureType.PWM_VALUE));
        assertEquals(true, measure(measures, 1, EMeasureType.CNTR_PORT));
        // The bus alone would answer REJECTED, since channel 6 becomes 5 and channel 0 becomes
        // 0xF, both at or past pwm.length. UNSUPPORTED shows the driver refuses these before any
        // frame reaches the bus, and the poll below confirms nothing was queued.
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
        // With no state seen yet, the event gives INVALID_DATA and queues an inquiry. Handing that
        // packet on gives the state, after which the same event is OK and queues nothing.
        assertEquals(EProcResult.INVALID_DATA, driver.event(busEvent, new HashMap<>()));
        assertEquals(0, measure(handOnQueued(), 1, EMeasureType.PWM_VALUE));
        assertEquals(EProcResult.OK, driver.event(busEvent, new HashMap<>()));
        assertEquals(null, bus.poll());
    }

    private HashMap<Integer, String> readForm(HashMap<Integer, ConfigurationRecord> _form) {
        assertEquals(EProcResult.OK, driver.getConfiguration(_form, false, ELang.EN));
        HashMap<Integer, String> values = new HashMap<>();
        _form.forEach((key, record) -> values.put(key, record.getValue()));
        return values;
    }

    /** Fills in one trigger slot from its UID key on, in the form and in what should come back. */
    private static void fill(HashMap<Integer, ConfigurationRecord> _form, HashMap<Integer, String> _expected, int _uidKey,
                             String... _values) {
        for (int field = 0; field < _values.length; field++) {
            // A record may refuse a value, keeping the old one, so each field is asserted to have
            // been taken.
            assertTrue(_form.get(_uidKey + field).setValue(_values[field]));
            _expected.put(_uidKey + field, _values[field]);
        }
    }

    @Test
    public void triggersWrittenComeBackOnTheirOwnKeys() {
        HashMap<Integer, ConfigurationRecord> form = new HashMap<>();
        HashMap<Integer, String> expected = readForm(form);
        assertEquals(92, expected.size());
        assertEquals("", expected.get(3));
        // Commands are stored as ECommandType ids (TURN_ON 1, SET_POWER 4), not the device's ids,
        // where TURN_ON is 2.
        String on = Integer.toString(ECommandType.TURN_ON.getId());
        String setPower = Integer.toString(ECommandType.SET_POWER.getId());
        // UID, measure (channel << 24 | measure type id + 100), condition, value, command, PWM
        fill(form, expected, 3, "00000000000000A1", Integer.toString(1 << 24 | 101), "1", "7", on, "50");
        // Type 102 - 100 = 2 is ILLUMINANCE, a WORD, so 1200 fits. Slot 29 uses 5, TEMPERATURE, an
        // SDNF float, hence 23.5. Conditions 1 to 4 are =, !=, >, <.
        fill(form, expected, 21, "00000000000000B2", Integer.toString(2 << 24 | 102), "3", "1200", setPower, "20");
        fill(form, expected, 29, "00000000000000C3", Integer.toString(3 << 24 | 105), "4", "23.5", on, "100");
        fill(form, expected, 75, "00000000000000D4", Integer.toString(4 << 24 | 103), "2", "1", setPower, "5");
        assertEquals(EProcResult.OK, driver.setConfiguration(form, false, ELang.EN));
        // expected also holds every untouched key from the first read, so untouched slots must
        // come back unchanged too.
        assertEquals(expected, readForm(new HashMap<>()));

        // The return is not checked. The asserts need only that the write fails as a whole and
        // leaves all four stored slots as they were.
        form.get(3).setValue("XYZ");
        assertEquals(EProcResult.FAULT, driver.setConfiguration(form, false, ELang.EN));
        assertEquals(expected, readForm(new HashMap<>()));
    }
}

// Stand-in for the host program that loads the driver (it cannot be had here): the project's start.
package host;

import c5277_configuration.ConfigurationRecord;
import c5277_interfaces.DeviceStorage;
import c5277_interfaces.Packet;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.ELang;
import c5277_interfaces.enums.EMeasureType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.TreeMap;

import root.x0002x001a_dipex_optopairarrayx5;
import ru.p5277.cip.dipex.bus.DBus;
import ru.p5277.cip.dipex.bus.DBusPacket;
import ru.p5277.cip.dipex.bus.enums.EEventMeasureType;
import ru.p5277.cip.dipex.bus.functions.DBusFunctEvent;

/** Attaches the driver to the bus and runs the commands read from standard input, a line each. */
public class ExampleHost {
    private static final String USAGE = "usage: exec COMMAND CHANNEL [PARAM] | event | getconf | set KEY [VALUE] | setconf";

    public static void main(String[] _args) throws Exception {
        DBus bus = new DBus();
        x0002x001a_dipex_optopairarrayx5 driver = new x0002x001a_dipex_optopairarrayx5(
            (type, text) -> System.out.println(type + ": " + text), new DeviceStorage() {}, 0);
        bus.attach(driver);
        System.out.println("driver version " + driver.getVersion());
        HashMap<Integer, ConfigurationRecord> form = new HashMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; null != (line = in.readLine());) {
            String[] words = line.trim().split("\\s+");
            try {
                switch (words[0]) {
                    case "exec" -> System.out.println(driver.exec(ECommandType.valueOf(words[1]), Integer.parseInt(words[2]),
                        words.length > 3 ? new byte[] {(byte)Integer.parseInt(words[3])} : null));
                    case "event" -> handOn(driver, new DBusPacket(new byte[0], new DBusFunctEvent(EEventMeasureType.MOTION)));
                    case "getconf" -> {
                        form = new HashMap<>();
                        System.out.println(driver.getConfiguration(form, false, ELang.EN));
                        for (ConfigurationRecord record : new TreeMap<>(form).values()) {
                            System.out.println(record.getKey() + " " + record.getLabel() + " = " + record.getValue());
                        }
                    }
                    case "set" -> {
                        if (!form.get(Integer.parseInt(words[1])).setValue(words.length > 2 ? words[2] : "")) {
                            System.out.println("refused: " + line);
                        }
                    }
                    case "setconf" -> System.out.println(driver.setConfiguration(form, false, ELang.EN));
                    default -> System.out.println(USAGE);
                }
            } catch (RuntimeException ex) {
                System.out.println(USAGE);
            }
            for (Packet packet; null != (packet = bus.poll());) {
                handOn(driver, packet);
            }
        }
    }

    /** Hands a packet to the driver's event() and prints the result and the measures by channel. */
    private static void handOn(x0002x001a_dipex_optopairarrayx5 _driver, Packet _packet) {
        HashMap<Integer, Object> measures = new HashMap<>();
        System.out.println("event " + _driver.event(_packet, measures));
        for (int channel = 1; channel <= 5; channel++) {
            if (measures.containsKey(channel << 24 | EMeasureType.PWM_VALUE.getId())) {
                System.out.println("  channel " + channel + ": CNTR_PORT " + measures.get(channel << 24 | EMeasureType.CNTR_PORT.getId())
                    + ", PWM_VALUE " + measures.get(channel << 24 | EMeasureType.PWM_VALUE.getId()));
            }
        }
    }
}

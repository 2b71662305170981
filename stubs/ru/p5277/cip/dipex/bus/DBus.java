// Stand-in for the DIPEX bus with one device on it, an optopair array x5 (neither can be had here).
package ru.p5277.cip.dipex.bus;

import c5277_interfaces.Packet;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.EProcResult;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.EnumSet;

/**
 * Five channels, each a PWM of 0..100 %, and a trigger table that is erased (all 0xFF) until the
 * first write. The device answers a command it took, and an inquiry, with its state packet, whose
 * data[1]..data[5] are the five PWM values; the bus queues the packets for the host. It refuses
 * (REJECTED) a command for an unknown channel, an unknown command, and one that lacks its param.
 */
public class DBus {
    private static final EnumSet<ECommandType> WITH_PARAM = EnumSet.of(ECommandType.SET_TIMER,
        ECommandType.SET_POWER, ECommandType.INC_POWER, ECommandType.DEC_POWER);
    private final int[] pwm = new int[5];
    /** Bus time at which a channel's SET_TIMER runs out, 0 for none; another command cancels it. */
    private final long[] timerEnd = new long[5];
    private final ArrayDeque<Packet> queue = new ArrayDeque<>();
    private byte[] triggers;

    public void attach(DBusDevice _device) {
        _device.inst = this;
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** The next packet queued for the host, or null. */
    public Packet poll() {
        runTimers();
        return queue.poll();
    }

    EProcResult command(byte[] _frame) {
        runTimers();
        int channel = (_frame[0] >> 4) & 0x0F;
        ECommandType command = DBusDevice.CmdId2ECmdType(_frame[0] & 0x0F);
        if (channel >= pwm.length || ECommandType.UNSUPPORTED == command
            || (1 == _frame.length && WITH_PARAM.contains(command))) {
            return EProcResult.REJECTED;
        }
        int param = _frame.length > 1 ? _frame[1] & 0xFF : 0;
        int value = switch (command) {
            case TURN_OFF -> 0;
            case SWITCH -> 0 == pwm[channel] ? 100 : 0;
            case SET_POWER -> param;
            case INC_POWER -> pwm[channel] + param;
            case DEC_POWER -> pwm[channel] - param;
            default -> 100; // TURN_ON, SET_TIMER
        };
        pwm[channel] = Math.max(0, Math.min(100, value));
        timerEnd[channel] = ECommandType.SET_TIMER == command ? getCurrentTimeMillis() + 1000L * param : 0;
        inquire();
        return EProcResult.OK;
    }

    /** Queues the device's state packet for the host. */
    void inquire() {
        queue.add(new Packet(new byte[] {0, (byte)pwm[0], (byte)pwm[1], (byte)pwm[2], (byte)pwm[3], (byte)pwm[4]}));
    }

    byte[] readTriggers(int _size) {
        if (null == triggers) {
            triggers = new byte[_size];
            Arrays.fill(triggers, (byte)0xFF);
        }
        return triggers.clone();
    }

    EProcResult writeTriggers(byte[] _body) {
        triggers = _body.clone();
        return EProcResult.OK;
    }

    /** Turns off each channel whose SET_TIMER has run out, and reports the new state. */
    private void runTimers() {
        boolean changed = false;
        for (int channel = 0; channel < pwm.length; channel++) {
            if (0 != timerEnd[channel] && getCurrentTimeMillis() >= timerEnd[channel]) {
                timerEnd[channel] = 0;
                pwm[channel] = 0;
                changed = true;
            }
        }
        if (changed) {
            inquire();
        }
    }
}

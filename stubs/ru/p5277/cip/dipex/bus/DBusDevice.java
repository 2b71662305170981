// Stand-in for the host's API, which cannot be had here.
package ru.p5277.cip.dipex.bus;

import c5277_configuration.ConfigurationRecord;
import c5277_interfaces.DeviceStorage;
import c5277_interfaces.LogHandler;
import c5277_interfaces.Packet;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.ELang;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EProcResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.p5277.cip.dipex.bus.functions.DBusFunctTriggersResp;
import ru.p5277.cip.dipex.bus.functions.DBusFunctTriggersSet;

/** A driver of one device on the DIPEX bus; the host attaches it to the bus, its inst. */
public abstract class DBusDevice {
    /** The trigger conditions that the device knows, by id. */
    protected static final Map<String, String> CONDITIONS_MAP = new LinkedHashMap<>();
    /** The device's command ids: the index in this table. */
    private static final ECommandType[] CMD_IDS = {ECommandType.UNSUPPORTED, ECommandType.TURN_OFF,
        ECommandType.TURN_ON, ECommandType.SWITCH, ECommandType.SET_TIMER, ECommandType.SET_POWER,
        ECommandType.INC_POWER, ECommandType.DEC_POWER};

    static {
        CONDITIONS_MAP.put("1", "=");
        CONDITIONS_MAP.put("2", "!=");
        CONDITIONS_MAP.put("3", ">");
        CONDITIONS_MAP.put("4", "<");
    }

    protected String version;
    protected DBus inst;
    private final LogHandler logHandler;

    public DBusDevice(LogHandler _log, DeviceStorage _storage, long _timeDelta) {
        logHandler = _log;
    }

    public String getVersion() {
        return version;
    }

    public abstract EProcResult event(Packet _bp, HashMap<Integer, Object> _measures);

    public abstract byte[] getInitData();

    public abstract EProcResult getConfiguration(HashMap<Integer, ConfigurationRecord> _records, boolean _uidAddressing, ELang _lang);

    public abstract EProcResult setConfiguration(HashMap<Integer, ConfigurationRecord> _records, boolean _uidAddressing, ELang _lang);

    /** Sends the command octet (zero-based channel in the high nibble, the device's command id in the low) and the param. */
    public EProcResult exec(ECommandType _command, int _channelNum, byte[] _param) {
        byte[] param = null == _param ? new byte[0] : _param;
        byte[] frame = new byte[1 + param.length];
        frame[0] = (byte)(ECmdType2CmdId(_command) | ((_channelNum - 1) << 4));
        System.arraycopy(param, 0, frame, 1, param.length);
        return inst.command(frame);
    }

    protected void inquire() {
        inst.inquire();
    }

    protected DBusFunctTriggersResp getTriggers(int _size) {
        return new DBusFunctTriggersResp(inst.readTriggers(_size));
    }

    protected EProcResult setTriggers(DBusFunctTriggersSet _triggers) {
        return inst.writeTriggers(_triggers.getBody());
    }

    protected static ECommandType CmdId2ECmdType(int _id) {
        return _id > 0 && _id < CMD_IDS.length ? CMD_IDS[_id] : ECommandType.UNSUPPORTED;
    }

    protected static int ECmdType2CmdId(ECommandType _type) {
        return Arrays.asList(CMD_IDS).indexOf(_type);
    }

    protected void log(ELogType _type, Exception _ex) {
        logHandler.log(_type, _ex.toString());
    }
}

/*
 * Models a five-channel PWM output device on the DBusDevice bus base. event turns raw status
 * packets into per-channel on/off and PWM measures, and on event notifications asks for fresh
 * status once the last one is over two minutes old. exec filters commands by channel and type
 * before handing them to the base class. getConfiguration and setConfiguration translate between
 * the device's trigger table and a flat map of configuration records whose integer keys follow the
 * layout built by set_default_configuration, so changing that layout means changing the key
 * arithmetic in both methods. The timestamp field links successive event calls.
 */
package root;

import c5277_configuration.BlockendCR;
import c5277_configuration.BlockstartCR;
import c5277_configuration.ChannelBlockstartCR;
import c5277_configuration.ChoiceboxCR;
import c5277_configuration.ConfigurationRecord;
import c5277_configuration.EKeyword;
import c5277_configuration.KeywordCR;
import c5277_configuration.TextfieldCR;

import c5277_interfaces.DeviceStorage;
import c5277_interfaces.LogHandler;
import c5277_interfaces.Packet;
import c5277_interfaces.Utils;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.ELang;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EMeasureType;
import c5277_interfaces.enums.EProcResult;

import java.util.HashMap;

import ru.p5277.cip.dipex.bus.DBusDevice;
import ru.p5277.cip.dipex.bus.DBusPacket;
import ru.p5277.cip.dipex.bus.enums.ECRName;
import ru.p5277.cip.dipex.bus.enums.EEventMeasureType;
import ru.p5277.cip.dipex.bus.functions.DBusFunctEvent;
import ru.p5277.cip.dipex.bus.functions.DBusFunctTriggersResp;
import ru.p5277.cip.dipex.bus.functions.DBusFunctTriggersSet;

public class x0002x001a_dipex_optopairarrayx5 extends DBusDevice {
    
    /**
     * Commands that exec forwards; membership is tested by comparing getId() values, not enum
     * identity.
     */
    static private final ECommandType[] SUPPORTED_CMDS = {
        ECommandType.TURN_OFF,
        ECommandType.TURN_ON,
        ECommandType.SWITCH,
        ECommandType.SET_TIMER,
        ECommandType.SET_POWER,
        ECommandType.INC_POWER,
        ECommandType.DEC_POWER,};
    
    /**
     * Trigger slots per channel; with five channels this caps getConfiguration's read loop at ten
     * records and gives each channel two 8-key trigger blocks in the record layout.
     */
    static private final int TRIGGERS_QNT = 2;
    /**
     * Byte size of the trigger table buffer, used both for reading (getTriggers) and for building
     * the write request (DBusFunctTriggersSet).
     */
    static private final int TRIGGERS_DATASIZE = 150; 

    //vars
    private Integer pwm1;
    /**
     * Like pwm1, these hold the last status byte for channels 2 to 5 as 0..255; only event writes
     * them.
     */
    private Integer pwm2;
    private Integer pwm3;
    private Integer pwm4;
    private Integer pwm5;



    /**
     * Clock reading from inst of the last status packet; starting at 0 means any clock value above
     * 120000 ms counts as stale until the first status packet arrives.
     */
    private long timestamp = 0;
    
    public x0002x001a_dipex_optopairarrayx5(LogHandler _log, DeviceStorage _storage, long _timeDelta) {
        super(_log, _storage, _timeDelta);
        version = "0.2.3";
    }

    /**
     * Two packet kinds arrive here: DBusPacket event notifications, which only drive the staleness
     * check, and any other Packet, which is decoded as a status frame into _measures. A DBusPacket
     * whose function is not an event returns INVALID_DATA.
     */
    public EProcResult event(Packet _bp, HashMap<Integer, Object> _measures) {
        EProcResult result = EProcResult.INVALID_DATA;
        try {
            if(_bp instanceof DBusPacket){
                DBusPacket dbp = (DBusPacket)_bp;
                if(dbp.getFunction() instanceof DBusFunctEvent){
                    // 120*1000 = 120000 ms; when the last status is older, inquire() is called and
                    // the result stays INVALID_DATA instead of OK.
                    if((inst.getCurrentTimeMillis() - timestamp)>120*1000){ //2 min
                        inquire();
                    } else{
                         DBusFunctEvent dbfe = (DBusFunctEvent)dbp.getFunction();
                         switch(dbfe.getMeasureType()){
                        }
                        // A fresh enough event is acknowledged without touching the stored PWM
                        // values or _measures.
                        result = EProcResult.OK;
                    } 
                }
            } else {
                /*
                PWM1 = data[1]
                PWM2 = data[2]
                PWM3 = data[3]
                PWM4 = data[4]
                PWM5 = data[5]
                CNTR1 = PWM1 != 0
                CNTR2 = PWM2 != 0
                CNTR3 = PWM3 != 0
                CNTR4 = PWM4 != 0
                CNTR5 = PWM5 != 0
                */
                pwm1 = _bp.getData()[1]&0xFF;
                pwm2 = _bp.getData()[2]&0xFF;
                pwm3 = _bp.getData()[3]&0xFF;
                pwm4 = _bp.getData()[4]&0xFF;
                pwm5 = _bp.getData()[5]&0xFF;
                // Refreshing the timestamp here is what keeps later event notifications out of the
                // inquire() branch for the next two minutes.
                timestamp = inst.getCurrentTimeMillis();
                // Keys put the channel number in the top byte OR'd with the measure id, e.g.
                // channel 3 gives 0x03000000 | id; CNTR_PORT is false for a PWM byte of 0 and true
                // for 1..255.
                if(null != pwm1){
                    _measures.put(1<<24|EMeasureType.CNTR_PORT.getId(), (0 != pwm1));
                    _measures.put(1<<24|EMeasureType.PWM_VALUE.getId(), pwm1);
                }
                if(null != pwm2){
                    _measures.put(2<<24|EMeasureType.CNTR_PORT.getId(), (0 != pwm2));
                    _measures.put(2<<24|EMeasureType.PWM_VALUE.getId(), pwm2);
                }
                if(null != pwm3){
                    _measures.put(3<<24|EMeasureType.CNTR_PORT.getId(), (0 != pwm3));
                    _measures.put(3<<24|EMeasureType.PWM_VALUE.getId(), pwm3);
                }
                if(null != pwm4){
                    _measures.put(4<<24|EMeasureType.CNTR_PORT.getId(), (0 != pwm4));
                    _measures.put(4<<24|EMeasureType.PWM_VALUE.getId(), pwm4);
                }
                if(null != pwm5){
                    _measures.put(5<<24|EMeasureType.CNTR_PORT.getId(), (0 != pwm5));
                    _measures.put(5<<24|EMeasureType.PWM_VALUE.getId(), pwm5);
                }
                result = EProcResult.OK;
            }
        } catch (Exception ex) {
            // Any exception, including a payload shorter than six bytes, is logged and reported as
            // FAULT.
            log(ELogType.ERR, ex);
            result = EProcResult.FAULT;
        }
        return result;
    }

    @Override
    public EProcResult exec(ECommandType _command, int _channelNum, byte[] _param){
        // Only channels 1..5 pass; 0, negatives and 6 upward are rejected before the command is
        // looked at.
        if(0 >= _channelNum || 6 <= _channelNum){
            return EProcResult.UNSUPPORTED;
        }
        for(int index =0; index< SUPPORTED_CMDS.length; index++){
            if(SUPPORTED_CMDS[index].getId() == _command.getId()){
                return super.exec(_command, _channelNum, _param);
            }
        }
        return EProcResult.UNSUPPORTED;
    }

    /**
     * No initialisation payload is supplied for this device.
     */
    public byte[] getInitData(){
        return null;
    }

    /**
     * Result stays REJECTED when the device returns no trigger response or the outer block throws,
     * is FAULT when parsing fails, and OK otherwise.
     */
    public EProcResult getConfiguration(HashMap<Integer, ConfigurationRecord> _records, boolean _uidAddressing, ELang _lang){
        EProcResult result = EProcResult.REJECTED;
        try {
            // Defaults go in first, so slots without a stored trigger keep blank records and each
            // parsed trigger only overwrites its own six field keys.
            set_default_configuration(_records, _lang);
            DBusFunctTriggersResp triggers = getTriggers(TRIGGERS_DATASIZE);

            if(null != triggers){
                try {
                    // A response with no body leaves the defaults in place and still reports OK.
                    if(null != triggers.getBody()){
                        //parse body
                        int[] ch_tr_qnt = {0, 0, 0, 0, 0};
                        // Reads up to TRIGGERS_QNT records a channel, for all five channels, in
                        // wire order: a long UID, measure type, channel, condition, command octet,
                        // command parameter, then a value whose width depends on the measure's var
                        // type.
                        for(int tr_num=0; tr_num<5*TRIGGERS_QNT; tr_num++){
                            long uid = triggers.getLong();
                            //0xFFFFFFFFFFFFFFFF сработки и UID==0 считаются несозданными
                            if(0L == uid || -1L == uid){
                                break;
                            }
                            EEventMeasureType eemt = EEventMeasureType.fromInt(triggers.getByte()&0xFF);

                            // Inverse of setConfiguration's encoding: measure byte 5 on channel
                            // byte 2 gives 105 | 0x02000000 = 33554537.
                            int fmti = eemt.getId()+100;
                            fmti |= (triggers.getByte()&0xFF)<<24;//channel_number

                            // Only the low nibble is the condition; setConfiguration packs the
                            // value's var-type size into the high nibble, which is dropped here.
                            int cond = triggers.getByte()&0x0F;
                            // high nibble is the channel, low nibble the command id
                            int octet = triggers.getByte()&0xFF;
                            int channel = octet>>4;
                            ECommandType ect = CmdId2ECmdType(octet&0x0F);
                            int cmd_param = triggers.getByte()&0xFF;
                            String value = "";
                            // The value's width depends on the var type, so this read must consume
                            // exactly the bytes setConfiguration wrote; an unknown type throws and
                            // the inner catch restores defaults.
                            switch(eemt.getVarType()){
                                case BYTE:
                                    value = Integer.toString(triggers.getByte()&0xFF);
                                    break;
                                case SDNF:
                                    value = Float.toString(triggers.getSdnf());
                                    break;
                                case WORD:
                                    value = Integer.toString(triggers.getShort()&0xFFFF);
                                    break;
                                case PORT:
                                    value = Integer.toString(triggers.getByte()&0xFF);
                                    break;
                                default:
                                    throw new Exception("Unsupported var type:"+eemt.getVarType().toString());
                            }
                            //check trigger validity
                            if(EEventMeasureType._UNSUPPORTED != eemt){
                                if(cond>=1 && cond<=4){
                                    if(channel<=4){
                                        if(ECommandType.UNSUPPORTED != ect){
                                            // Each channel gets an 18-key stride and each further
                                            // trigger on it 8 more, with fields at
                                            // index+3..index+8: the keys set_default_configuration
                                            // gives that channel's trigger, channel 0 being
                                            // channel 1.
                                            int index = 18*channel + 8*ch_tr_qnt[channel];
                                            // Example: channel nibble 2, second trigger gives 36 +
                                            // 8 = 44, so the device UID lands at key 47 and the
                                            // PWM field at key 52.
                                            ch_tr_qnt[channel]++;
                                            _records.put(index +  3, new KeywordCR (index +  3, ECRName.TR_DEVICE.getText(_lang), Utils.Long2Hex(uid), EKeyword.DEVICE_UID));
                                            _records.put(index +  4, new KeywordCR (index +  4, ECRName.TR_MEASURE.getText(_lang), Integer.toString(fmti), EKeyword.DEVICE_MEASURE));
                                            _records.put(index +  5, new ChoiceboxCR(index +  5, ECRName.TR_CONDITION.getText(_lang), Integer.toString(cond), CONDITIONS_MAP));
                                            _records.put(index +  6, new TextfieldCR(index +  6, ECRName.TR_VALUE.getText(_lang), value, "^\\d{1,10}(\\.\\d{1,3}){0,1}"));
                                            _records.put(index +  7, new KeywordCR (index +  7, ECRName.TR_COMMAND.getText(_lang), Integer.toString(ect.getId()), Integer.toString(channel), EKeyword.DEVICE_COMMAND));
                                            _records.put(index +  8, new TextfieldCR(index +  8, ECRName.TR_PWM.getText(_lang)+"(%)", Integer.toString(cmd_param), "(^100)|(^[1-9][0-9]?)"));
                                        }
                                    }
                                }
                            }
                        }//triggers loop end
                    }
                    result = EProcResult.OK;
                } catch (Exception ex) {
                    // Records already written from earlier triggers are overwritten by a fresh
                    // default layout before FAULT is returned.
                    ex.printStackTrace();
                    set_default_configuration(_records, _lang);
                    result = EProcResult.FAULT;
                }
            }
        } catch (Exception ex) {
            // Failures outside the parse block leave the result REJECTED.
            log(ELogType.ERR, ex);
        }
        return result;
    }

    /**
     * Layout: key 0 opens the triggers block; each channel then takes 18 keys (channel start, two
     * triggers of start, six fields and end, channel end), so channel n starts at 1 + 18*(n-1) and
     * the final end marker lands at key 91, giving 92 records.
     */
    void set_default_configuration(HashMap<Integer, ConfigurationRecord> l_records, ELang l_lang){
        int index = 0;
        l_records.put(index, new BlockstartCR(index++, ECRName.TRIGGERS.getText(l_lang), true));
        
        for(int channel_num=1; channel_num<=5; channel_num++){
            //channel start
            l_records.put(index, new ChannelBlockstartCR(index++, Integer.toString(channel_num<<24|EMeasureType.CNTR_PORT.getId())));
            for(int trigger_num=1; trigger_num<=TRIGGERS_QNT; trigger_num++){
                l_records.put(index, new BlockstartCR(index++, ECRName.TRIGGER.getText(l_lang)+" N"+Integer.toString(trigger_num)));
                l_records.put(index, new KeywordCR   (index++, ECRName.TR_DEVICE   .getText(l_lang), EKeyword.DEVICE_UID));
                l_records.put(index, new KeywordCR   (index++, ECRName.TR_MEASURE  .getText(l_lang), EKeyword.DEVICE_MEASURE));
                l_records.put(index, new ChoiceboxCR (index++, ECRName.TR_CONDITION.getText(l_lang), "1", CONDITIONS_MAP));
                l_records.put(index, new TextfieldCR (index++, ECRName.TR_VALUE    .getText(l_lang), "", "^\\d{1,10}(\\.\\d{1,3}){0,1}"));
                l_records.put(index, new KeywordCR   (index++, ECRName.TR_COMMAND  .getText(l_lang), "", Integer.toString(channel_num), EKeyword.DEVICE_COMMAND));
                l_records.put(index, new TextfieldCR (index++, ECRName.TR_PWM.getText(l_lang)+"(%)", "0", "(^100)|(^[1-9][0-9]?)"));
                l_records.put(index, new BlockendCR(index++));
            }
            //channel end
            l_records.put(index, new BlockendCR(index++));
        }
        //end
        l_records.put(index, new BlockendCR(index));
        
    }

    /**
     * Walks the same key layout as set_default_configuration, encodes every trigger with a
     * non-empty device UID and a supported measure, and sends the packed buffer with setTriggers.
     * Missing or unparsable fields throw, are logged, and return FAULT without sending.
     */
    public EProcResult setConfiguration(HashMap<Integer, ConfigurationRecord> _records, boolean _uidAddressing, ELang _lang) {
        EProcResult result = EProcResult.FAULT;
        try {
            //fill device buffer
            DBusFunctTriggersSet triggers = new DBusFunctTriggersSet(TRIGGERS_DATASIZE);
            // The increments are arranged so that offset equals the trigger's device UID key when
            // it is read: 3 and 11 for channel 1, 21 and 29 for channel 2.
            int offset = 1;//header...
            for(int channelNum=1; channelNum<=5; channelNum++){
                offset++; //channel start...
                for(int triggerNum=1; triggerNum<=TRIGGERS_QNT; triggerNum++){
                     offset++;
                     ConfigurationRecord rUId = _records.get(offset + 0);
                     // Slots with no UID write nothing, so stored triggers are packed one after
                     // another whatever slot they came from.
                     if(null != rUId && null != rUId.getValue() && (!rUId.getValue().isEmpty())){
                         ConfigurationRecord rMeasure = _records.get(offset + 1);
                         int fullmeasureTypeId = Integer.parseInt(rMeasure.getValue());
                         // Strips the channel byte and the +100 offset: 33554537 & ~0xFF000000 =
                         // 105, and 105 - 100 = 5.
                         int eventMeasureTypeId = (fullmeasureTypeId&~0xFF000000)-100;
                         EEventMeasureType eemt = EEventMeasureType.fromInt(eventMeasureTypeId);
                         if(EEventMeasureType._UNSUPPORTED != eemt){
                             triggers.putLong(Long.parseLong(rUId.getValue(), 16));
                             triggers.putByte((byte)eemt.getId());
                             triggers.putByte((byte)(fullmeasureTypeId>>24)); //channel number
                             ConfigurationRecord r_condition = _records.get(offset + 2);
                             int condition = Integer.parseInt(r_condition.getValue());

                             // Example: condition 2 with a var-type size of 2 gives 0x22.
                             triggers.putByte((byte)(condition | (eemt.getVarType().getSize()<<4)));

                             ConfigurationRecord rCommand = _records.get(offset + 4);
                             int commandId = ECmdType2CmdId(ECommandType.fromInt(Integer.parseInt(rCommand.getValue())));
                             // The channel nibble comes from the loop position, not the record:
                             // channel 3 with command id 1 gives (2 << 4) | 1 = 0x21, which
                             // getConfiguration maps back to keys 39..44.
                             triggers.putByte((byte)(commandId | ((channelNum-1)<<4)));
                             ConfigurationRecord r_command_param = _records.get(offset + 5);
                             // Narrowed to one byte; the PWM field's pattern limits it to 1..100,
                             // e.g. 100 is sent as 0x64.
                             triggers.putByte((byte)Integer.parseInt(r_command_param.getValue()));
                             //fill up the value_data
                             ConfigurationRecord rValue = _records.get(offset + 3);
                             // Width must match the read side in getConfiguration, or every later
                             // trigger in the buffer would be misread.
                             switch(eemt.getVarType()){
                                 case BYTE:
                                     triggers.putByte((byte)Integer.parseInt(rValue.getValue()));
                                     break;
                                 case SDNF:
                                     triggers.putSdnf(Float.parseFloat(rValue.getValue()));
                                     break;
                                 case WORD:
                                     triggers.putShort(Integer.parseInt(rValue.getValue()));
                                     break;
                                 case PORT:
                                     triggers.putByte((byte)Integer.parseInt(rValue.getValue()));
                                     break;
                                 default:
                                     throw new Exception("Unsupported var type:"+eemt.getVarType().toString());
                             }
                         }
                     }
                     // Skips the six field keys and the trigger's end marker, leaving offset on
                     // the next trigger start or, after the second trigger, on the channel end.
                     offset+=6;//fields
                     offset++;//trigger end;

                }
                offset++;//channel end
            }

            //send request into device
            result = setTriggers(triggers);
        } catch (Exception ex) {
            log(ELogType.ERR, ex);
        }
        return result;
    }

}

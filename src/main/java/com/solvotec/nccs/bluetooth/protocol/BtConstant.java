/*
 * Holds the string constants shared by the protocol classes. These are the five-character message
 * IDs that the dispatchers in AnalysisBtRequest and AnalysisBtResponse compare against the
 * header's message-ID field, and the power keywords that Protocol.powerChange maps to numbers.
 */
package com.solvotec.nccs.bluetooth.protocol;

/**
 *蓝牙协议常量
 */
public class BtConstant {

    /**
     * Each ID must be exactly five single-byte characters. Protocol copies five bytes of it into
     * the header at offset 52 and reads five bytes back, so a shorter ID makes the copy throw, and
     * a longer one is cut to five characters and never matches again.
     */
    public final static String BT_MESSAGE_ID_S0001 = "S0001";
    public final static String BT_MESSAGE_ID_S0002 = "S0002";
    public final static String BT_MESSAGE_ID_S0003 = "S0003";
    public final static String BT_MESSAGE_ID_S0004 = "S0004";
    public final static String BT_MESSAGE_ID_L0000 = "L0000";
    public final static String BT_MESSAGE_ID_L0001 = "L0001";
    public final static String BT_MESSAGE_ID_L0002 = "L0002";
    public final static String BT_MESSAGE_ID_L0003 = "L0003";
    public final static String BT_MESSAGE_ID_L0004 = "L0004";
    public final static String BT_MESSAGE_ID_L0005 = "L0005";
    public final static String BT_MESSAGE_ID_L0006 = "L0006";
    public final static String BT_MESSAGE_ID_L0007 = "L0007";
    public final static String BT_MESSAGE_ID_L0008 = "L0008";
    public final static String BT_MESSAGE_ID_L0009 = "L0009";
    /**
     * The T-series has no T0002 constant.
     */
    public final static String BT_MESSAGE_ID_T0000 = "T0000";
    public final static String BT_MESSAGE_ID_T0001 = "T0001";
    public final static String BT_MESSAGE_ID_T0003 = "T0003";
    public final static String BT_MESSAGE_ID_D0000 = "D0000";
    public final static String BT_MESSAGE_ID_D0001 = "D0001";
    public final static String BT_MESSAGE_ID_D0002 = "D0002";
    public final static String BT_MESSAGE_ID_D0003 = "D0003";
    public final static String BT_MESSAGE_ID_D0004 = "D0004";
    public final static String BT_MESSAGE_ID_D0005 = "D0005";
    public final static String BT_MESSAGE_ID_D0006 = "D0006";
    public final static String BT_MESSAGE_ID_D0007 = "D0007";
    public final static String BT_MESSAGE_ID_D0008 = "D0008";
    public final static String BT_MESSAGE_ID_D0009 = "D0009";
    public final static String BT_MESSAGE_ID_D0010 = "D0010";
    public final static String BT_MESSAGE_ID_D0011 = "D0011";
    public final static String BT_MESSAGE_ID_D0012 = "D0012";
    public final static String BT_MESSAGE_ID_D0013 = "D0013";
    public final static String BT_MESSAGE_ID_D0014 = "D0014";
    public final static String BT_MESSAGE_ID_D0015 = "D0015";
    public final static String BT_MESSAGE_ID_D0016 = "D0016";
    public final static String BT_MESSAGE_ID_D0017 = "D0017";
    public final static String BT_MESSAGE_ID_D0018 = "D0018";
    public final static String BT_MESSAGE_ID_D0019 = "D0019";
    public final static String BT_MESSAGE_ID_D0020 = "D0020";
    public final static String BT_MESSAGE_ID_D0021 = "D0021";
    /**
     * S0021 has no constant. S0023 has no branch in AnalysisBtRequest.getMessageByMessageId and is
     * built through getRequestMessageS0023 instead.
     */
    public final static String BT_MESSAGE_ID_S0005 = "S0005";
    public final static String BT_MESSAGE_ID_S0006 = "S0006";
    public final static String BT_MESSAGE_ID_S0007 = "S0007";
    public final static String BT_MESSAGE_ID_S0008 = "S0008";
    public final static String BT_MESSAGE_ID_S0009 = "S0009";
    public final static String BT_MESSAGE_ID_S0010 = "S0010";
    public final static String BT_MESSAGE_ID_S0011 = "S0011";
    public final static String BT_MESSAGE_ID_S0012 = "S0012";
    public final static String BT_MESSAGE_ID_S0013 = "S0013";
    public final static String BT_MESSAGE_ID_S0014 = "S0014";
    public final static String BT_MESSAGE_ID_S0015 = "S0015";
    public final static String BT_MESSAGE_ID_S0016 = "S0016";
    public final static String BT_MESSAGE_ID_S0017 = "S0017";
    public final static String BT_MESSAGE_ID_S0018 = "S0018";
    public final static String BT_MESSAGE_ID_S0019 = "S0019";
    public final static String BT_MESSAGE_ID_S0020 = "S0020";
    public final static String BT_MESSAGE_ID_S0022 = "S0022";
    public final static String BT_MESSAGE_ID_S0023 = "S0023";

    /**
     * These are matched against the lowercased power value, so they must stay lowercase: "SUPER"
     * becomes "110", "off" becomes "0" and "Auto" becomes "255", while any other text, such as
     * "80", passes through unchanged.
     */
    public final static String GS_POWER_AUTO = "auto";
    public final static String GS_POWER_SUPER = "super";
    public final static String GS_POWER_OFF = "off";

    public final static String BT_HEX_PREFIX = "0x";
}

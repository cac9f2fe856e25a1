/*
 * Groups the string and integer constants of the device socket protocol: yes/no flags for hex and
 * AES handling, the hex prefix and CRLF terminator, header lengths, reply codes, group power
 * modes, message codes and device model numbers. All members are static final and hold no state.
 * Test.handleData writes the same reply and message codes as string literals instead of reading
 * them from here.
 */
package com.solvotec.nccs.bluetooth.parse;

public class GConstantSocket {

    /**
     * String flags rather than booleans: "0" means no and "1" means yes, the same pair the AES
     * flags below use.
     */
    public static final String GS_HEX_NO = "0";
    public static final String GS_HEX_YES = "1";

    public static final String GS_AES_DECRYPT_NO = "0";
    public static final String GS_AES_DECRYPT_YES = "1";

    public static final String GS_HEX_PREFIX = "0x";
    /**
     * CRLF marks the end of a socket output, and its two characters match GS_OUT_END_LENGTH.
     */
    public static final String GS_OUT_END = "\r\n";
    /**
     * A property key name, not a port value.
     */
    public static final String GS_SYS_PORT = "socket.server.port";


    /**
     * socket输出文本最后的标识位，用来判断socket输出的结束
     */
    public static final int GS_OUT_END_LENGTH = 2;

    /**
     * socket协议输出标识
     */
    public static final int GS_HTTP_REQUEST_HEADER_LENGTH = 70;
    public static final int GS_HTTP_RESPONSE_HEADER_LENGTH = 15;

    /**
     * 消息处理结果
     */
    public static final String GS_REPLY_CODE_ERROR = "R";
    /**
     * Replies carry one of these under replyCode. Test.checkResponseResult rejects "R", and
     * handleData checks for "A".
     */
    public static final String GS_REPLY_CODE_SUCCESS = "A";

    /**
     * 灯具分组电源控制参数标识
     */
    public static final String GS_POWER_OFF = "off";
    public static final String GS_POWER_AUTO = "auto";
    public static final String GS_POWER_SUPER = "super";

    /**
     * 介质编号
     */
    public static final String GS_MEDIA_CODE = "NCCS";
    /**
     * Each code is a messageId value, and handleData puts the same literals into the request map
     * before sending.
     */
    public static final String GS_MEDIA_D0001 = "D0001";
    public static final String GS_MEDIA_D0002 = "D0002";
    public static final String GS_MEDIA_D0003 = "D0003";
    public static final String GS_MEDIA_D0004 = "D0004";
    public static final String GS_MEDIA_D0021 = "D0021";
    public static final String GS_MEDIA_S0003 = "S0003";
    public static final String GS_MEDIA_S0004 = "S0004";
    public static final String GS_MEDIA_S0006 = "S0006";
    public static final String GS_MEDIA_S0007 = "S0007";
    public static final String GS_MEDIA_S0008 = "S0008";
    public static final String GS_MEDIA_S0009 = "S0009";
    public static final String GS_MEDIA_S0010 = "S0010";
    public static final String GS_MEDIA_S0011 = "S0011";
    public static final String GS_MEDIA_S0012 = "S0012";
    public static final String GS_MEDIA_S0017 = "S0017";
    public static final String GS_MEDIA_S0018 = "S0018";
    public static final String GS_MEDIA_L0006 = "L0006";
    public static final String GS_MEDIA_L0007 = "L0007";
    public static final String GS_MEDIA_L0008 = "L0008";
    public static final String GS_MEDIA_L0009 = "L0009";
    public static final String GS_MEDIA_T0000 = "T0000";
    public static final String GS_MEDIA_T0001 = "T0001";
    public static final String GS_MEDIA_T0003 = "T0003";
    public static final String GS_MEDIA_D0022 = "D0022";
    public static final String GS_MEDIA_D0000 = "D0000";


    public static final int GS_DEV_MODEL_BALLAST = 1;
    public static final int GS_DEV_MODEL_DOSER = 2;
    public static final int GS_DEV_MODEL_OTHER = 3;

}

/*
 * Decodes device status codes written as "0x.." hex strings into display text, slices byte arrays,
 * computes a CRC-16 checksum and does rounded-up integer division. All methods are static and
 * stateless. Each decoder lowercases its input first, so matching ignores case and a null argument
 * throws NullPointerException.
 */
package com.solvotec.nccs.utils;

public class NccsUtils {

    /**
     * 组电流大小
     * @param str 16进制字符串
     * @return  OFF、百分比、AUTO、SUPER，未知时为空字符串
     * 例如 0x41 对应 65%，0x55 对应 85%
     */
    public static String getFormatGroupPower(String str) {
        String current = "";
        // For percentage codes the hex value is the percent itself, e.g. 0x41 = 4*16+1 = 65 gives
        // "65%". 0x00, 0x6e and 0xff are the special states, and an unmatched code such as "0x33"
        // leaves the empty string.
        switch (str.toLowerCase()) {
            case "0x00":
                current = "OFF";
                break;
            case "0x32":
                current = "50%";
                break;
            case "0x37":
                current = "55%";
                break;
            case "0x6e":
                current = "SUPER";
                break;
            case "0xff":
                current = "AUTO";
                break;
            case "0x3c":
                current = "60%";
                break;
            case "0x41":
                current = "65%";
                break;
            case "0x46":
                current = "70%";
                break;
            case "0x4b":
                current = "75%";
                break;
            case "0x50":
                current = "80%";
                break;
            case "0x55":
                current = "85%";
                break;
            case "0x5a":
                current = "90%";
                break;
            case "0x5f":
                current = "95%";
                break;
            case "0x64":
                current = "100%";
                break;

        }
        return current;
    }

    /**
     * 照明灯功率
     * @param str 16进制字符串
     * @return  0W 35W ...，未知时为 none
     * 0x00 0W 0x01 35W
     */
    public static String getFormatLightPower(String str) {
        // Unlike the other decoders the fallback is "none"; codes 0x00 to 0x13 each map to one
        // label, so "0x14" returns "none".
        String power = "none";
        switch (str.toLowerCase()) {
            case "0x00":
                power = "0W";
                break;
            case "0x01":
                power = "35W";
                break;
            case "0x02":
                power = "70W";
                break;
            case "0x03":
                power = "100W";
                break;
            case "0x04":
                power = "150W";
                break;
            case "0x05":
                power = "175W";
                break;
            case "0x06":
                power = "200W";
                break;
            case "0x07":
                power = "250W";
                break;
            case "0x08":
                power = "320W";
                break;
            case "0x09":
                power = "400W";
                break;
            case "0x0a":
                power = "600W";
                break;
            case "0x0b":
                power = "750W";
                break;
            case "0x0c":
                power = "1000W";
                break;
            case "0x0d":
                power = "1500W";
                break;
            case "0x0e":
                power = "CMH315W";
                break;
            case "0x0f":
                power = "DUAL CMH315W";
                break;
            case "0x10":
                power = "CMH400W";
                break;
            case "0x11":
                power = "DUAL 600W";
                break;
            case "0x12":
                power = "DUAL CMH400W";
                break;
            case "0x13":
                power = "DUAL CMH1000W";
                break;
        }
        return power;
    }

    /**
     * RTU 当前状态 16进制
     * @param str 16进制字符串
     * @return
     * C1
     * C2
     * C8
     * C9
     * 未知时为空字符串
     */
    public static String getFormatRtuState(String str) {
        String state = "";
        // Returns the code in upper case without the prefix, e.g. "0xC9" is matched as "0xc9" and
        // yields "C9"; other codes give the empty string.
        switch (str.toLowerCase()) {
            case "0xc1":
                state = "C1";
                break;
            case "0xc2":
                state = "C2";
                break;
            case "0xc8":
                state = "C8";
                break;
            case "0xc9":
                state = "C9";
                break;
        }
        return state;

    }


    public static byte[] subBytes(byte[] src, int begin, int count) {
        // Copies src[begin] through src[begin + count - 1] into a new array of length count. A
        // range past the end of src throws ArrayIndexOutOfBoundsException, and a negative count
        // throws NegativeArraySizeException.
        byte[] bs = new byte[count];
        for (int i = begin; i < begin + count; i++)
            bs[i - begin] = src[i];
        return bs;
    }

    /** 
     *  
     * @param src 消息数组 
     * @return 16位校验码 
     */
    public static int getCRC16(byte[] src) {
        // CRC-16 with initial value 0xFFFF and reflected polynomial 0xA001 (the Modbus variant),
        // processing each byte least significant bit first. An empty array returns 0xFFFF, and
        // every result fits in 16 bits.
        int crc =0xFFFF;
        for (byte b : src) {
            // Masking with 0xFF keeps negative bytes from sign-extending into the upper bits of
            // crc.
            crc = (crc ^ (b & 0xFF));

            for(int i=0;i<8;i++){
                if((crc&0x01)!=0){
                    crc=(crc>>1)^0xA001;
                }else{
                    crc=crc>>1;
                }
            }
        }


        return crc;
    }

    /**
     * 向上取整的除法
     * */
    public static int getMyInt(int sumRoute,int themyInt){

        int myInt;
        // Ceiling division: for 7 and 2 the double 3.5 exceeds the truncated 3, so 4 is returned;
        // for 6 and 2, 3.0 is not greater than 3, so 3 is returned. For -7 and 2, -3.5 is below
        // -3, so -3 is returned, which is still the ceiling. A zero divisor throws
        // ArithmeticException at the integer division.
        double sumReturn = (double) sumRoute / themyInt;
        if (sumReturn > (sumRoute / themyInt)) {
            myInt= sumRoute / themyInt + 1;
        }else{
            myInt = sumRoute / themyInt;
        }
        return myInt;
    }

}

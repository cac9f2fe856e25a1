/*
 * Decodes raw response bytes into a Response in two stages. Protocol.parseResponse splits off the
 * 70-byte header and keeps the rest as a raw body. Then, for the message IDs listed below, a
 * ResponseMessage parser replaces that object with one whose body is decoded. Any exception along
 * the way yields null.
 */
package com.solvotec.nccs.bluetooth.protocol;

/**
 * 解析应答
 */
public class AnalysisBtResponse {

    /**
     * 解析返回的数据
     */
    public static Response parseResponseMessage(byte[] message) {
        Response response = null;
        try {
            // parseResponse checks neither for null nor for length, so a null array or one shorter
            // than 70 bytes throws inside it and becomes a null result through the catch below.
            response = Protocol.parseResponse( message );
            if (response != null) {
                String messageId = response.getMessageID();
                // Only some IDs get body decoding; for example S0001, S0004 and L0000 through
                // L0008 come back with the body left as raw bytes. The parser's return value
                // replaces the header-only object, so that value is what the caller gets.
                if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0003)){
                    response= ResponseMessage.parseMessageS0003(response);
                }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_L0009)){
                    response = ResponseMessage.parseMessageL0009( response );
                }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_T0001)){
                    response = ResponseMessage.parseMessageT0001(response);
                }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_T0003)){
                    response = ResponseMessage.parseMessageT0003(response);
                }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0000)){
                    response = ResponseMessage.parseMessageD0000(response);
                }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0021)){
                    response = ResponseMessage.parseMessageD0021(response);
                }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0005)){
                    response = ResponseMessage.parseMessageS0005(response);
                }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0006)){
                    response = ResponseMessage.parseMessageS0006(response);
                }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0007)){
                    response = ResponseMessage.parseMessageS0007(response);
                }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0008)){
                    response = ResponseMessage.parseMessageS0008(response);
                }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0009)){
                    response = ResponseMessage.parseMessageS0009(response);
                }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0010)){
                    response = ResponseMessage.parseMessageS0010(response);
                }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0011)){
                    response = ResponseMessage.parseMessageS0011(response);
                }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0012)){
                    response = ResponseMessage.parseMessageS0012(response);
                }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0016)){
                    response = ResponseMessage.parseMessageS0016(response);
                }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0017)){
                    response = ResponseMessage.parseMessageS0017(response);
                }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0020)){
                    response = ResponseMessage.parseMessageS0020(response);
                }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0022)){
                    // S0022 and S0013 sit after S0020 here; since the IDs are distinct, their
                    // position changes nothing.
                    response = ResponseMessage.parseMessageS0022(response);
                }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0013)){
                    response = ResponseMessage.parseMessageS0013(response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.getLogger(AnalysisBtResponse.class).info("AnalysisBtRequest[getSendMessage] error:",e);
            // A failed decode returns null rather than the header-only object.
            response = null;
        }
        return response;
    }

}

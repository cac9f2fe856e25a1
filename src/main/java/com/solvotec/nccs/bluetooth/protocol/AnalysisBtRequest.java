/*
 * Turns Request objects into outgoing command bytes, and incoming command bytes back into Request
 * objects. getRequestMessage delegates to getMessageByMessageId, which picks a RequestMessage
 * builder by exact match on the message ID. S0023 has its own entry point because it also takes a
 * byte array. parseRequestMessage reads the header through Protocol.parseRequest and, for S0001
 * only, hands the result to RequestMessage for body parsing. Every method catches Exception, logs
 * it and returns null, so callers must treat null as failure.
 */
package com.solvotec.nccs.bluetooth.protocol;

/**
 * 解析请求消息
 */
public class AnalysisBtRequest {


    /**
     * 生成S0023消息
     */
    public static byte[] getRequestMessageS0023(Request request,byte[] list) {
        // Stays null if the builder throws, so the caller receives null rather than an exception.
        byte[] message = null;
        try {
            // The extra byte array is passed through untouched; getMessageByMessageId has no S0023
            // branch, so this method is how that message gets built.
            message = RequestMessage.getMessageS0023( request,list);
        } catch (Exception e) {
            e.printStackTrace();
            // The shared Logger prints only the exception's message to standard output; the full
            // trace comes from printStackTrace above.
            Log.getLogger(AnalysisBtRequest.class).info("AnalysisBtRequest[getRequestMessage] error:",e);
        }
        return message;
    }

    /**
     * 获取蓝牙指令
     */
    public static byte[] getRequestMessage(Request requestMessage) {
        // Null here means either that no builder matched or that building failed; the two cases
        // are not told apart.
        byte[] message = null;
        try {
            message = getMessageByMessageId(requestMessage);
        } catch (Exception e) {
            e.printStackTrace();
            Log.getLogger(AnalysisBtRequest.class).info("AnalysisBtRequest[getRequestMessage] error:",e);
        }
        return message;
    }

    /**
     * 根据MessageId生成对应的指令数据
     */
    public static byte[] getMessageByMessageId(Request request) {
        // Remains null when no branch matches, so an unknown ID returns null without any log
        // entry.
        byte[] message = null;
        try {
            // A null request or a null message ID throws NullPointerException here, which the
            // catch below turns into a null result.
            String messageId = request.getMessageID();
            // IDs are matched exactly and case-sensitively against the five-character constants,
            // so "s0001" or "S0023" matches no branch. Each ID appears once, so branch order only
            // affects how many comparisons run.
            if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0001)){
                message = RequestMessage.getMessageS0001(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0002)){
                message = RequestMessage.getMessageS0002(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0003)){
                message = RequestMessage.getMessageS0003(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0004)){
                message = RequestMessage.getMessageS0004(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_L0000)){
                message = RequestMessage.getMessageL0000(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_L0001)){
                message = RequestMessage.getMessageL0001(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_L0002)){
                message = RequestMessage.getMessageL0002(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_L0003)){
                message = RequestMessage.getMessageL0003(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_L0004)){
                message = RequestMessage.getMessageL0004(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_L0005)){
                message = RequestMessage.getMessageL0005(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_L0006)){
                message = RequestMessage.getMessageL0006(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_L0007)){
                message = RequestMessage.getMessageL0007(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_L0008)){
                message = RequestMessage.getMessageL0008(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_L0009)){
                message = RequestMessage.getMessageL0009(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_T0000)){
                message = RequestMessage.getMessageT0000(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_T0001)){
                message = RequestMessage.getMessageT0001(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_T0003)){
                message = RequestMessage.getMessageT0003(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0000)){
                message = RequestMessage.getMessageD0000(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0001)){
                message = RequestMessage.getMessageD0001(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0002)){
                message = RequestMessage.getMessageD0002(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0003)){
                message = RequestMessage.getMessageD0003(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0004)){
                message = RequestMessage.getMessageD0004(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0005)){
                message = RequestMessage.getMessageD0005(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0006)){
                message = RequestMessage.getMessageD0006(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0007)){
                message = RequestMessage.getMessageD0007(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0008)){
                message = RequestMessage.getMessageD0008(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0009)){
                message = RequestMessage.getMessageD0009(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0010)){
                message = RequestMessage.getMessageD0010(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0011)){
                message = RequestMessage.getMessageD0011(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0012)){
                message = RequestMessage.getMessageD0012(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0013)){
                message = RequestMessage.getMessageD0013(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0014)){
                message = RequestMessage.getMessageD0014(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0015)){
                message = RequestMessage.getMessageD0015(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0016)){
                message = RequestMessage.getMessageD0016(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0017)){
                message = RequestMessage.getMessageD0017(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0018)){
                message = RequestMessage.getMessageD0018(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0019)){
                message = RequestMessage.getMessageD0019(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0020)){
                message = RequestMessage.getMessageD0020(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_D0021)){
                message = RequestMessage.getMessageD0021(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0005)){
                message = RequestMessage.getMessageS0005(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0006)){
                message = RequestMessage.getMessageS0006(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0007)){
                message = RequestMessage.getMessageS0007(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0008)){
                message = RequestMessage.getMessageS0008(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0009)){
                message = RequestMessage.getMessageS0009(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0010)){
                message = RequestMessage.getMessageS0010(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0011)){
                message = RequestMessage.getMessageS0011(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0012)){
                message = RequestMessage.getMessageS0012(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0013)){
                message = RequestMessage.getMessageS0013(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0014)){
                message = RequestMessage.getMessageS0014(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0015)){
                message = RequestMessage.getMessageS0015(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0016)){
                message = RequestMessage.getMessageS0016(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0017)){
                message = RequestMessage.getMessageS0017(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0018)){
                message = RequestMessage.getMessageS0018(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0019)){
                message = RequestMessage.getMessageS0019(request);
            }else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0020)){
                message = RequestMessage.getMessageS0020(request);
            } else if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0022)){
                message = RequestMessage.getMessageS0022(request);
            }
        } catch (Exception e) {
            // Failures are reported three ways: a stack trace on standard error, an error-level
            // Android log entry, and the shared Logger on standard output.
            e.printStackTrace();
            android.util.Log.e("AnalysisBtRequest" , "Exception:" + e);
           Log.getLogger(AnalysisBtRequest.class).info("AnalysisBtRequest[getMessageByMessageId] error:",e);
        }
        return message;
    }



    /**
     * 解析工具发过来的数据
     */
    public static Request parseRequestMessage(byte[] request) {
        // Protocol.parseRequest returns null for null input or for input shorter than the 65-byte
        // header, and that null passes straight through.
        Request response = null;
        try {
            response = Protocol.parseRequest( request );
            if (response != null) {
                String messageId = response.getMessageID();
                // Only S0001 gets its body decoded; every other ID is returned with its header
                // fields filled and its raw body bytes as Protocol sliced them.
                if(messageId.equals(BtConstant.BT_MESSAGE_ID_S0001)){
                    response= RequestMessage.parseMessageS0001(response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.getLogger(AnalysisBtRequest.class).info("AnalysisBtRequest[getSendMessage] error:",e);
            // Discards the header already parsed, so a failure in S0001 body parsing yields null
            // rather than a half-decoded request.
            response = null;
        }
        return response;
    }



}

package com.solvotec.frame.action;

/**
 * Callback for HTTP results; flag holds one of these codes, zero meaning success and any other
 * value a failure.
 */
public interface HttpResponseListener {
	int NET_SUCCESS = 0;  //成功
	int NET_MALFORMED_URL= 1;  //地址错误
	int NET_CONNECT_ERROR = 2;  //其它异常  网络临时问题
	int NET_NOT_FUND_404 = 3;  //404
	int NET_SERVER_ERROR_500 = 4;  //服务器500
	int NET_SERVER_RESPONSE_NOT_200 = 5;  //请求返回的不是200
	int NET_DATA_PARSER_ERROR = 6;  //数据解析问题
	int NET_UNKNOW_ERROR = 7;
	
	
	  /**
     * http请求返回回调
     * @param flag  请求是否成功，请参考NET_SUCCESS、NET_MALFORMED_URL等
     * @param msg  返回的信息
     * @param action  动作
     * @param flow  流水号
     */
	void response(int flag, Object msg,int action, int flow);
	
	
}

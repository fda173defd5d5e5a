/*
 * Holds the result and command codes shared by device requests and the callback that receives
 * them. Small values are local outcome codes passed to `onFailed`, while hex values are device
 * command types. A successful response reaches `onSuccessed` with its type and payload.
 */
package com.selrivel.philipswelcomeeye.protocol;

/**
 * 
 * 出入门禁反馈处理接口
 */
public interface IProtocolResponse {
	/**
	 * 功能请求成功返回类型
	 */
	int TLV_T_SEND_SUCCESS = 0;
	/**
	 * 网络连接识别
	 */
	int TLV_T_LOGIN_SUCCESS = 1;
	int TLV_T_LOGIN_ERR_INFO = 2;
	int TLV_T_CONNECT_FAILED = 3;
	int TLV_T_TIME_OUT = 4;
	int TLV_T_DEVICE_OFF = -2;
	int TLV_T_LOGIN_FAILED = -10;


	/**
	 * Each request type pairs with a response type one higher: lock 0x01A9 and 0x01AA,
	 * unlock-password 0x01DD and 0x01DE, time sync 0x3EF and 0x3F0.
	 */
	int TLV_T_LOCK_REQ = 0x01A9;// 远程开锁命令
	int TLV_T_LOCK_RSP = 0x01AA;

	int TLV_T_RENEW_GLOCKPWD_REQ = 0x01DD;//修改开锁密码命令
	int TLV_T_RENEW_UNGLKPWD_RSP = 0x01DE;

	int TLV_T_TIMESYNREQ = 0x3EF;//时间同步
	int TLV_T_TIMESYNRSP = 0x3F0;

	int RESULT_SUCCESSED = 100;//用于封装本地时间同步

	int TLV_T_CONNECT_TIME_OUT = -4110;
	int TLV_T_NETWORK_UNREACHABLE = -4101;//网络无法到达
	int TLV_T_LOGIN_VERIFY_FAILED = -20;

	void onSuccessed(int type, Object obj);

	void onFailed(int type);

}

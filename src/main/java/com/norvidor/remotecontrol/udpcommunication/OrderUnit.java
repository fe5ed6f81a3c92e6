/*
 * Constants for building messages: zero defaults for each header field in the widths NetHead uses,
 * lock and switch values, and four-hex-digit message-type codes. Some codes share a value: RM_USER
 * equals ORDER_GET_STATUS ("6500") and RM_USER_STUDY equals ORDER_SWITCH ("6600"), so the type
 * code alone does not tell them apart.
 */
package com.norvidor.remotecontrol.udpcommunication;

public class OrderUnit {
	public static final String DEFAULT_MAGIC="0000000000000000";//默认魔术字
	public static final String DEFAULT_CLIENT="00000000000000000000000000000000";//默认客户端
	public static final String DEFAULT_IP="00000000";//默认IP
	public static final String DEFAULT_PORT="0000";//默认端口
	public static final String DEFAULT_PORT_UN_USERRD="0000";//默认无用端口
	public static final String DEFAULT_CHECKSUM="0000";//默认校验和
	public static final String DEFAULT_STATUS="0000";//默认状态（请求）
	public static final String DEFAULT_DEVICE_TYPE="0000";//默认发送者设备类型
	public static final String DEFAULT_MSG_TYPE="0000";//默认消息类型
	public static final String DEFAULT_SUB_DEVICE="0000";//默认子设备
	public static final String DEFAULT_MAC="000000000000";//默认MAC地址
	/**
	 * An int, unlike the string defaults above, so it cannot be joined into a header string as it
	 * is.
	 */
	public static final int DEFAULT_LOCAL_PORT=80;
	
	public static final String DEVICE_TYPE_REMOTE="00000000";//手机端类型
	
	public static final String DEVICE_LOCK_ON="01";//设备保护状态（开）
	/**
	 * Compared with a scanned device's lock field in ScanLocalDeviceService to decide whether an
	 * unknown device is stored.
	 */
	public static final String DEVICE_LOCK_OFF="00";//设备保护状态（关）
	
	public static final String ORDER_SWITCH_ON="01000000";//开定时器
	public static final String ORDER_SWITCH_OFF="00000000";//关定时器
	
	public static final String GET_HTTP_SERVER="1200";//发现服务器
	public static final String GET_HTTP_SERVER_RES="1300";//修改配置
	   
	public static final String ORDER_GET_SERVERS="0200";//<---connect--->两个指令同时使用用于注册服务器
	
	public static final String ORDER_GET_DEVICES="0600";//获取本地设备列表
	
	
	public static final String ORDER_CHANGE_NAME="0800";//修改设备名称
	
	public static final String ORDER_LOGIN_DEVICE="6400";//登录设备、设备保护
	
	public static final String ORDER_GET_STATUS="6500";//获取设备状态
	
	public static final String ORDER_SWITCH="6600";//开关
	 
	public static final String ORDER_SET_TIMER="6800";//设置/获取/删除定时器
	 
	public static final String RM_USER_CODE="6700";
	//红外发码
	public static final String RM_USER="6500";//与获取设备状态的指令相同
	//(6600)学习
	public static final String RM_USER_STUDY="6600";
	
	/**
	 * Written in lower-case hex; String.equals is case-sensitive, so "0A00" would not match.
	 */
	public static final String ORDER_CHECK_ONLINE="0a00";//检测设备在线状态
}

package com.welvorix.apis;

import java.util.ArrayList;
import java.util.List;

/**
 * Java side of the CEIBAAPIs native library. The native methods return one of the ERR_CLTDA_*
 * codes, or a handle where noted. Asynchronous results come back through CommandCallback.
 */
public class WelvorixAPIs {
	private static final String TAG = "WelvorixAPIs";
	/*APIs返回错误码定义*/
	public static final int ERR_CLTDA_SUCCESS		=	0;
	public static final int ERR_CLTDA_MEMNOTENOUGH	=	1;
	public static final int ERR_CLTDA_PASSWORDERR	=	2;
	public static final int ERR_CLTDA_FAILED	  	=	3;
	/**
	 * Codes 4 to 25 are not defined here, so a value in that range has no named meaning on this
	 * side.
	 */
	public static final int ERR_CLTDA_PARAMETER		=	26;	//错误的参数
	public static final int ERR_CLTDA_PROCESS		=	200;//操作失败
	public static final int ERR_CLTDA_INVALIDHANDLE	=	201;//丢失句柄
	public static final int ERR_CLTDA_BUFFNOTENOUGH	=	202;//缓冲不足
	public static final int ERR_CLTDA_NOTINIT		=	203;//API未被初始化
	public static final int ERR_CLTDA_NOCONNECT		=	204;//未连接服务器
	public static final int ERR_CLTDA_CONNING		=	205;//正在尝试连接服务器
	public static final int ERR_CLTDA_TIMEOUT		=	206;//超时

	public static final int ERR_CLTDA_WEBREQFAILED		=	208;//Requst AliasServer Failed
	public static final int ERR_CLTDA_WEBERRRESULT		=	209;//AliasServer return Error
	
	//Login to server define
	/* Server ID Flag
	* 登录服务器ID
	* AlarmPushServer																					0x01
	* MVSPGate Server																					0x02
	* CASServer																							0x04
	* TRANSServer																						0x08
	* HumanReachabilityServer																			0x10
	*/
	
	public static final int CLIENT_TYPE_WINDOWS			= 0x00;				////window客户端
	/**
	 * Values 0x02 to 0x05 are skipped. Pass only these constants as nPlatform to LoginServer and
	 * MVSPLoginServer.
	 */
	public static final int CLIENT_TYPE_MAC					= 0x01;				////MAC客户端
	public static final int CLIENT_TYPE_IPHONE				= 0x06;				////iPhone客户端
	public static final int CLIENT_TYPE_IPAD				= 0x07;				////iPad客户端
	public static final int CLIENT_TYPE_ANDROID_PHONE		= 0x08;				//// Android手机客户端
	public static final int CLIENT_TYPE_ANDROID_PAD			= 0x09;				//// Android PAD客户端

	/**
	 * Language choice for LoginServer's nLang argument.
	 */
	public static final int LANG_zh_CN						= 0;				//简体中文
	public static final int LANG_EN							= 1;				//英文

	
	/*回调函数语言取值定义*/
	public static final int	CLTDA_MSG_CONN_OFFLINE			= 0x0001;			// 与服务器断开连接(掉线)
	public static final int	CLTDA_MSG_CONN_ONLINE			= 0x0002;			// 与服务器连接成功	
	public static final int	CLTDA_MSG_LOGIN_FAILED			= 0x0003;			// 登陆失败
	public static final int CLTDA_MSG_LOGIN_OK				= 0x0004;			//登陆成功
	public static final int CLTDA_MSG_ALM_MSG				= 0x0005;			//报警数据
	public static final int	CLTDA_MSG_ALMDEAL_MSG			= 0x0006;			//报警处理信息
	public static final int CLTDA_MSG_GPS_MSG				= 0x0007;			//GPS数据
	/**
	 * One message type carries the results of several operations, so a listener must tell them
	 * apart from the payload, not from nMsg alone.
	 */
	public static final int CLTDA_MSG_OPERATION_RET			= 0x000A;			//PushAlarm,StopPushAlarm.StartRecvAlarm,StopRecvAlarm的消息返回回调。0x0200同QueryAlarm消息返回回调.
	/**
	 * 设备上下线状态改变回调
	 */
	public static final int CLTDA_MSG_DEV_OL_STATUS			= 0x000B;

	/////MVSP CGSP MGSP回调type
	/**
	 * 强制下线
	 */
	public static final int MVSP_MSG_FORCE_OFFLINE          = 0x1003;
	/**
	 * 设备上下线状态改变回调
	 */
	public static final int	MVSP_MSG_DEV_OL_STATUS			= 0x1007;
	/**
	 * GPS数据回调
	 */
	public static final int	MVSP_MSG_GPS_MSG				= 0x1008;
	/**
	 * GPS报警信息回调.
	 */
	public static final int MVSP_MSG_GPS_ALARM				= 0x1009;		


	/**
	 * 与服务器断开连接(掉线)
	 */
	public static final int MVSP_MSG_CONN_OFFLINE    		= 0x1300;
	/**
	 * 与服务器连接成功	
	 */
	public static final int MGSP_MSG_CONN_ONLINE     		= 0x1301;
	/**
	 * 动态订阅/取消订阅 透传消息(内容二进制透传)
	 */
	public static final int MGSP_MSG_TRANS_DATA      		= 0x1200;
	

	/**
	 * GPS数据新回调（车辆状态位改为4字节）
	 */
	public static final int MVSP_MSG_GPS_MSG_NEW     		= 0x1201;
	/**
	 * GPS报警信息新回调.（车辆状态位改为4字节）
	 */
	public static final int MVSP_MSG_GPS_ALARM_NEW   		= 0x1202;

	
	/**
	 * Declared apart from the other error codes but part of the same set, filling the gap between
	 * 206 and 208.
	 */
	public static final int ERR_CLTDA_PARSEJSON				= 207;//Json 解析失败
	
	/**
	 * 当前帐户剩余money,report,vehicle,map调用
	 */
	public native int GetBalanceInfo(long handle);
	/**
	 * 获取站点树,report,vehicle,map调用
	 */
	public native int GetDevSiteTree(long handle);
	
	/**
	 * 登陆MVSP协议,vehicle,map调用
	 * 
	 *  @param szSvrip                     [in]                 服务器IP地址
	 *  @param port						   [in]                 服务器端口
	 *  @param nPlatform                   [in]                 平台类型,取值CLIENT_TYPE_XXXX
	 *  @param pUserName                   [in]                 用户名,目前存在的用户名格式包括,普通用户(显示为“名称<机构>“);超级用户(显示为“名称<SUPER>“)
	 *  @param pPassword                   [in]                 密码
	 *  @param nLang                       [in]                 0-动态订阅/取消订阅消息支持JSON编码格式,1-动态订阅/取消订阅消息支持GB2312编码格式
	 *  @param clientID                    [in]                 客户端ID
	 *  @param extern_data				   [out]                外部数据
	 *  @param option                      [in]                 保留，设置未0
	 *  @return >0:句柄 =0:错误
	 */
	public native long MVSPLoginServer(String szSvrip, int port, int nPlatform,
			String pUserName, String pPassword, int nLang, String clientID, String[] extern_data, int option);
	
	/**
	 * 登出MVSP服务
	 * 
	 * @param l_handle                     [in]                 句柄
	 * @return 成功:ERR_CLTDA_SUCCESS 失败:其他(仅参数错误:ERR_CLTDA_INVALIDHANDLE)
	 */
	public native int MVSPLogoutServer(long l_handle);
	/**
	 * 获取车辆视频服务器IP和端口，回调格式为{"devid__channum":{"ip":"服务器IP","port":服务器端口}, ...}
	 * 注意：该接口的回调跟别的回调共用，在回调中通过cmd值判断回调类型，在这个api中值为SDK_CMD_GETVEDIOIP
	 * 
	 *  @param deviceId                    [in]                 车辆ID,可传多个最大100个车辆ID用分号隔开
	 *  @param l_handle                    [in]                 句柄
	 *  @return 见返回错误码:
	 */
	public native String MVSPGetVideoipAndPort(long l_handle, String deviceId);
	/**
	 * 新版组织机构订阅车辆动态GPS,组织机构增加将自动获取动态GPS数据，修改参数的作用与org_subscribe函数一样，但GPS回调消息回传数据类型不同.
	 * 
	 *  @param l_handle                     [in]                 句柄
	 *  @param result	                   [in]                  j_orgarray;all;
	 *  @return 见返回错误码:
	 */
	public native int MVSPDynamicGpsSub(long l_handle, Object[] result);
	/**
	 * 取消订阅设备动态GPS数据
	 * 
	 *  @param l_handle                    [in]                 句柄
	 *  @param arrayin                     [in]                 符合订阅要求的设备ID
	 *  @return 见返回错误码
	 */
	public native int MVSPRemoveDynamicGPSSub(long l_handle, Object[] arrayin);
	/**
	 * 查看设备在线状态，一次最多查看32个设备状态
	 * 
	 *  @param l_handle                    [in]                 句柄
	 *  @param arrayout                    [out]                按设备ID升序排序，创建一个可以包含32个ID的数组，如果不够32个填ID号最大的那个
	 *  @return 见返回错误码
	 */
	public native int MVSPStartRecvDevOnline(long l_handle, Object[] arrayout);
	/**
	 * 告警订阅设置接口
	 * 
	 *  @param l_handle                    [in]                 句柄
	 *  @param nAlarmtype                  [in]                 报警类型,可以是如下：
	 *  0 全部，1 超速，2 超时驾驶，3 疑似疲劳驾驶告警，4 撞车告警，5 侧翻告警，6 紧急报警，7 车辆被拖走告警，8 车辆被劫持告警，9 进入地区告警，10 离开地区告警，11 设备拔除告警
	 *  @param szDvidlst                   [in]                 车辆ID列表,可以为空,为空或多个使用分号;隔开
	 *  @param szUserlst                   [in]                 用户ID列表,可以为空,为空或多个使用分号;隔开
	 *  @param grade                       [in]                 告警级别,0-全部,1--最高级 nGrade取值分为0-6，数字X表示告警信息包括-1~X间的所有等级
	 *  @return 见返回错误码
	 */
	public native int StartPushAlarm(long l_handle, int nAlarmtype, 
			String szDvidlst, String szUserlst, int grade);
	/**
	 * 取消告警订阅设置接口
	 * 
	 *  @param l_handle                    [in]                 句柄
	 *  @param nAlarmtype                  [in]                 报警类型, 可以是如下：
	 *  0 全部，1 超速，2 超时驾驶，3 疑似疲劳驾驶告警，4 撞车告警，5 侧翻告警，6 紧急报警，7 车辆被拖走告警，8 车辆被劫持告警，9 进入地区告警，10 离开地区告警，11 设备拔除告警
	 *  @param szDvidlst                   [in]                 车辆ID列表,可以为空,为空或多个使用分号;隔开
	 *  @param szUserlst                   [in]                 用户ID列表,可以为空,为空或多个使用分号;隔开
	 *  @return 见返回错误码
	 */
	public native int StopPushAlarm(long l_handle, int nAlarmtype, 
			String szDvidlst, String szUserlst);
	/**
	 * 查询车辆报警信息
	 * 
	 *  @param l_handle                    [in]                 句柄
	 *  @param szstime                     [in]                 查询的开始时间,格式为YYYY-MM-DD HH24:MI:SS
	 *  @param szetime                     [in]                 查询的结束时间,格式为YYYY-MM-DD HH24:MI:SS
	 *  @param dvidlst                     [in]                 车辆ID列表,可以为空,为空或多个使用分号;隔开
	 *  @param nAlarmtype                  [in]                 报警类型,可以是如下：
		0 全部，1 超速，2 超时驾驶，3 疑似疲劳驾驶告警，4 撞车告警，5 侧翻告警，6 紧急报警，7 车辆被拖走告警，8 车辆被劫持告警，9 进入地区告警，10 离开地区告警，11 设备拔除告警
	 *  @param dealstu                     [in]                 处理状态取值,可以是如下：
	 *  1 未处理，2 已处理
	 *  @param npagesize                   [in]                 每页含报警记录的个数
	 *  @param ppageindex                  [in]                 当前页,从0开始
	 * @param nGrade 报警等级
	 *  @return 见返回错误码.回调查询数据ID为0x0200
	 */
	public native int QueryAlarm(long l_handle, String szstime, String szetime, 
			String[] dvidlst, int nAlarmtype, int dealstu, int npagesize, int ppageindex, int nGrade);
	/**
	 * 查询最近一周车辆告警信息
	 * 
	 *  @param l_handle                    [in]     句柄
	 *  @param nminutes                    [in]     查询多少分钟内的报警记录
	 *  @param dealstu                     [in]     处理状态取值,可以是如下：
	 																1 未处理，2 已处理
	 *  @param nAlarmtype                  [in]     可以是如下：
													0 全部，1 超速，2 超时驾驶，3 疑似疲劳驾驶告警，4 撞车告警，5 侧翻告警，6 紧急报警，7 车辆被拖走告警，8 车辆被劫持告警，9 进入地区告警，10 离开地区告警，11 设备拔除告警
	 *  @param ngradetype				   [in]     最小告警级别,0-全部,1--最高级
	 *  @param npageindex				   [in]     请求页面,起始页面为第0页.npageindex*npagesize会小于数据中条目
	 *  @param npagesize				   [in]     每页大小
	 *  @param arrayout				               [out]    arrayout[0]alarm_sum;all;arrayout[1..N]j_report;all
	 *  @return 见返回错误码
	 */
	public native int QueryRecentAlarm(long l_handle, int nminutes, Object[] arrayout, int dealstu, 
			int nAlarmtype, int ngradetype, int npagesize, int npageindex);
	/**
	 * 设置推送报警回调格式
	 * 
	 *  @param l_handle                    [in]     句柄
	 *  @param alarmtype                   [in]     报警类型,可以是如下：
													0 全部，1 超速，2 超时驾驶，3 疑似疲劳驾驶告警，4 撞车告警，5 侧翻告警，6 紧急报警，7 车辆被拖走告警，8 车辆被劫持告警，9 进入地区告警，10 离开地区告警，11 设备拔除告警
	 *  @param nAlarmGrade				   [in]     最小告警级别,0-全部,1--最高级
	 *  @return 见返回错误码
	 */
	public native int StartRecvAlarm(long l_handle,int alarmtype,int nAlarmGrade);
	/**
	 * 取消推送报警回调
	 * 
	 *  @param l_handle                    [in]     句柄
	 *  @param alarmtype                   [in]     报警类型,可以是如下：
													0 全部，1 超速，2 超时驾驶，3 疑似疲劳驾驶告警，4 撞车告警，5 侧翻告警，6 紧急报警，7 车辆被拖走告警，8 车辆被劫持告警，9 进入地区告警，10 离开地区告警，11 设备拔除告警
	 *  @return 见返回错误码
	 */
	public native int StopRecvAlarm(long l_handle,int alarmtype);
	/**
	 * 处理车辆告警
	 * 
	 *  @param l_handle                    [in]     句柄
	 *  @param szalmdesc                   [in]     报警描述
	 *  @param arrayin                     [in]     arrayin[0]deal_status; arrayin[1]isUpload,arrayin[2]alarmdownload; arrayin[3..n]alarm_id;all
	 *  @param npushstep                   [in]     推送处理结果
													100完成（具有最终状态的处理结果，生成事件，不可撤销）
													101解决（具有最终状态的处理结果，生成事件不可撤销）
													102转移（具有最终状态的处理结果，生成事件不可撤销）
													201人为误报（具有最终状态的处理结果，生成事件不可撤销）
													202消警（具有最终状态的处理结果，生成事件不可撤销）
													200已解除（具有最终状态的处理结果，生成事件不可撤销）
													300处理中（非最终的状态，生成事件，可以被其他事件取代）
													203系统误报（非最终的状态，生成事件，可以被其他事件取代）
													400无须处理（非最终的状态，不生成事件）
													401待处理（非最终的状态，生成事件，可重新处理）
	 *  @param arrayout                    [out]    arrayout[0]failed_count;all; arrayout[1...n]alarm_id;all
	 *  @return 见返回错误码
	 */
	public native int DealAlarm(long l_handle, String szalmdesc,
			Object[] arrayin, int npushstep, int[] pushIds, Object[] arrayout);
	/**
	 * 新版组织机构订阅车辆动态GPS,组织机构增加将自动获取动态GPS数据，修改参数的作用与org_subscribe函数一样，但GPS回调消息回传数据类型不同
	 * 
	 *  @param l_handle                     [in]                 句柄
	 *  @param result	                   [in]                  j_orgarray;all;
	 *  @return 见返回错误码:
	 */		
	public native int DynamicGpsSub(long l_handle, Object[] result);
	/**
	 * 查看设备在线状态，一次最多查看32个设备状态
	 * 
	 *  @param l_handle                    [in]                 句柄
	 *  @return 见返回错误码
	 */
	public native int StartRecvDevOnline(long l_handle);
	/**
	 * 取消回调设备在线状态
	 * 
	 *  @param l_handle                    [in]                 句柄
	 *  @return 见返回错误码
	 */
	public native int StopRecvDevOnline(long l_handle);


	/**
	 * 登陆CEIBA服务 
	 *   @param szSvrip			[in]    服务器IP地址 
	 *   @param port 			[in]   服务器端口
	 *   @param nPlatform			[in] 类型,取值CLIENT_TYPE_XXXX
	 *   @param szUserName		[in]  地图用户名,目前存在的用户名格式包括,普通用户(显示为“名称<机构>“);超级用户(显示为“名称<SUPER>“)
	 *   @param pPassword			[in]  地图密码
	 *   @param nLang			    [in]   O-中文 1-英文
	 *   @param extern_data        [out]  地图外部数据，给回调使用,这个暂时先预留这个接口
	 *   @return 		>0：句柄  =0:错误
	 */
	public native long LoginServer(String szSvrip, int port, int nPlatform, 
			String szUserName, String pPassword, int nLang, String[] extern_data);
	/**
	 * 登出CEIBA服务 
	 *   @param l_handle    [in] 句柄
	 *   @return 成功:ERR_CLTDA_SUCCESS 失败:其他(仅参数错误:ERR_CLTDA_INVALIDHANDLE)
	 */
	public native int LogoutServer(long l_handle);

	/**
	 * 获取车辆最新GPS数据
	 * 
	 *  @param l_handle                     [in]                 句柄
	 *  @param Arrayout	                   [in]                  j_orgarray;all;
	 *  @return 见返回错误码:
	 */
	public native int GetLastGPS(long l_handle, Object[] Arrayout);
	//////////////////////////////////////////////////////////////////////////////
	//回调接口列表
	private List<IRegisterIOTCListener> mIOListener = new ArrayList<IRegisterIOTCListener>();
	// 此函数由SDK内部调用
	public  int CommandCallback(int nMsg, byte[] param, int paramLen) {
		// Locking on this makes the dispatch loop and register or unregister mutually exclusive
		// across threads. The list is iterated directly, so a listener must not register or
		// unregister from inside receviceSessionInfo on the same thread; that would change the
		// list during the loop.
		synchronized( this ) {
			// Listeners are called in registration order. A listener that throws stops delivery to
			// the ones after it, and the exception reaches the caller.
			for (IRegisterIOTCListener lsn : mIOListener) {
				// The list can hold null if registerIOListener was given null once, because
				// contains and add both accept it; such an entry is skipped here.
				if( lsn != null )
					lsn.receviceSessionInfo(nMsg, param, paramLen);
			}
		}
		// Always returns 0, whatever the listeners did.
		return 0;
	}
	//注册回调接口
	public void registerIOListener(IRegisterIOTCListener listener) {
		// Shares the lock with CommandCallback, so a listener added while a callback is in
		// progress is not seen until the next callback.
		synchronized( this ) {
			// The contains check keeps each listener, compared by equals, in the list at most
			// once. Repeated registration does not cause duplicate delivery.
			if( !mIOListener.contains(listener) ) 
				mIOListener.add(listener);
		}
	}
	//取消回调接口
	public void unregisterIOListener(IRegisterIOTCListener listener) {
		// Removes the single entry added by registerIOListener. Removing an unregistered listener
		// does nothing.
		synchronized( this ) {
			if(mIOListener.contains(listener))
				mIOListener.remove(listener);
		}
	}
	
	static {
		// Runs once, when the class is initialised. SVRSDK is loaded before CEIBAAPIs, so anything
		// CEIBAAPIs needs from it is already present. If either library is missing, class
		// initialisation fails with UnsatisfiedLinkError and no native method can be used.
		System.loadLibrary("SVRSDK");
		System.loadLibrary("CEIBAAPIs");
	}
	
	/**
	 * Grade values for the grade and nAlarmGrade arguments. 0 selects every grade.
	 */
	public static final int GRADE_ALARM_ALL			= 0;					//全部告警
	public static final int GARDE_ALARM_HIGHEST		= 1;					//最高告警

	/**
	 * Filter values for alarm type and processing state in the alarm queries. 0 means no
	 * filtering.
	 */
	public static final int ALARMTYPE_ALL			= 0;					//全部报警
	public static final int DEALTYPE_ALL			= 0;					//全部
	public static final int DEALTYPE_NOTDEAL		= 1;					//未处理
	public static final int DEALTYPE_DEAL			= 2;					//已处理
	
	/**
	 * Encoding selectors for JSON payloads.
	 */
	public static final int JSON_CODING_GB2312 = 0;					//GB2312编码格式
	public static final int JSON_CODING_UTF8 = 1;					//UTF-8编码格式
}

/*
 * Drives remote playback of recorded video from a connected device by sending JSON commands to
 * RMNetSDK.NAPIJsonCommand. Each command is a Gson-serialized map with a KEY naming the command
 * and, in most cases, a PARAM object. An open call (openPlayback or MVSPOpenPlayback) must succeed
 * first: it maps each set bit of a channel mask to a NativeSurfaceView pointer, keeps the mask,
 * handle and decode value, and marks the device as playing back. The control methods check that
 * state and return 1 or 2 when a check fails, otherwise the native return code. stopRemotePlay
 * clears the state so that another open can proceed.
 */
package com.symetia.netplayback;

import android.util.Log;

import com.google.gson.Gson;
import com.symetia.common.STCommanUtils;
import com.symetia.common.STDownLoadType;
import com.symetia.common.STEnumType;
import com.symetia.common.STLogUtils;
import com.symetia.common.STPublicFunction;
import com.symetia.common.STResponseData;
import com.symetia.common.STSearchDiskType;
import com.symetia.common.STVideoDecodeType;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netdevice.STNetDevice;
import com.symetia.rmmiddleware.RMNetSDK;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class STNetPlayback {

	private static String TAG="SDK-STNetPlayback";
	
	/**
	 * Width of the channel mask scanned by the counting and mapping loops; mask bits above 31 are
	 * never counted or mapped.
	 */
	private final int MAX_DEV_CH_NUM = 32;
	
	/**
	 * Channel index to native surface pointer, with 0 where no surface was given. A non-empty map
	 * is treated as "playback open" by the sound, frame, seek and speed guards.
	 */
	private HashMap<Integer, Long> mViewPointArr;
	private STNetDevice mNetDevice;
	/**
	 * 0 means no playback is open; every control method refuses to send a command while it is 0.
	 */
	private long mPlaybackHandle = 0;
	/**
	 * Bit mask of the channels in the current playback. It is set by the open calls, changed by
	 * addStream and removeStream, and read by switchSurface.
	 */
	private long mChannelBit;
	/**
	 * Value decoded from the open reply buffer. It is sent as USERDATA by stopRemotePlay and
	 * switchSurface, and switchSurface sends nothing while it is 0.
	 */
	private long mDecode = 0;
	
	public STNetPlayback(STNetDevice device){
		
		this.mNetDevice = device;
		// The map exists from construction, so guards that read its size do not meet null unless
		// it is replaced.
		mViewPointArr = new HashMap<Integer, Long>();
		
	}
	
	
	/**
	 * Shared open path for both openPlayback overloads. It returns 1 on any failed precondition,
	 * otherwise the native result cast to int.
	 */
	private int openPlaybackVideo(long channelBit, STEnumType.STStreamType streamType, NativeSurfaceView[] surfaceArr, String startTime, String endTime, STSearchDiskType diskType, STPlayBackRotateType[] palyBackRotateTypeArr){
		if((mNetDevice == null)||(0 == mNetDevice.getmDeviceHandle())){
			STLogUtils.e(TAG, "NetDevice not connect error.");
			return 1;
		}
		
		// Only one playback per device: the flag is set on a successful open and cleared only by a
		// successful stopRemotePlay.
		if(mNetDevice.isOpenPlayBack()){
			STLogUtils.e(TAG, "play back video already open error.");
			return 1;
		}
		
		// Counts the set bits in the low 32 bits of the mask, so 0b1010 gives playNumber 2.
		int playNumber = 0;
		for(int i = 0; i < MAX_DEV_CH_NUM; i ++){
			long temp = (channelBit >> i) & 0x1;
			if(temp == 1)
				playNumber ++;
		}
		
		// There must be exactly one surface per set bit, so an empty mask or an empty array is
		// rejected.
		if((surfaceArr == null)||(surfaceArr.length == 0||playNumber == 0)||(surfaceArr.length!= playNumber)){
			STLogUtils.e(TAG, "openPlayback nChannel number different with surfaceview error.");
			return 1;
		}
		
		// The rotation array must also hold one entry per opened channel.
		if(palyBackRotateTypeArr == null||(palyBackRotateTypeArr.length != playNumber)){
			STLogUtils.e(TAG, "openPlayback nChannel number different with surfaceview error.");
			return 1;
		}
		
		if(null == mViewPointArr){
			mViewPointArr = new HashMap<Integer, Long>();
		}
		
		// Drops the channel mapping left over from any earlier session before building the new
		// one.
		if(mViewPointArr.size() > 0){
			mViewPointArr.clear();
		}
		
		// 按通道位从低到高，依次将已开启的通道与SurfaceView对应
		int i = 0, j = 0;
		for(i = 0; i < surfaceArr.length; ){
			
			int num = -1;
			// j is not reset between outer iterations, so each search resumes just past the last
			// bit found. With mask 0b1010 and two surfaces, surfaceArr[0] maps to channel 1 and
			// surfaceArr[1] to channel 3.
			for(; j < MAX_DEV_CH_NUM; j++){
				
				long temp = (channelBit >> j) & 0x1;
				if(temp == 1){
					num = j;
					j+=1;
					break;
				}
			}
			
			// A null surface is still entered with pointer 0, so the channel counts in the map.
			if(null != surfaceArr[i] && -1 != num){
				mViewPointArr.put(num, surfaceArr[i].getNativePoint());
			}else{
				mViewPointArr.put(num, (long)0);
			}
			i++;
		}
		
		// The mask is stored before the native call and is kept even if the open fails.
		this.mChannelBit = channelBit;
		
		HashMap<String, Object> devParam = new HashMap<String, Object>();
		HashMap<String, Object> json = new HashMap<String, Object>();
		List<Integer> hwnd = new ArrayList<Integer>();
		hwnd.add(4);
		json.put("HDEV",mNetDevice.getmDeviceHandle());
		json.put("STARTTIME", startTime);
		json.put("ENDTIME",endTime);
		json.put("STREAMTYPE", streamType.getValue());
		json.put("CHANNEL", mChannelBit);
		json.put("TOTALCHANNEL", playNumber);
		json.put("HWND", hwnd);
		// The disk type is sent as the enum value plus one, whereas MVSPOpenPlayback sends the raw
		// value.
		json.put("DISKTYPE", diskType.getValue()+1);
		List<Long> userdata = new ArrayList<Long>();
		// Pointers are listed in surface-array order, which is the same order used for the channel
		// mapping, with 0 for a null surface.
		for(i = 0; i<surfaceArr.length;i++){
			if(surfaceArr[i] != null){
				userdata.add(surfaceArr[i].getNativePoint());
			}else{
				userdata.add((long)0);
			}
		}
		
		json.put("USERDATA", userdata);
		json.put("DECODETYPE", STVideoDecodeType.getDecodeType().getValue());
		List<Integer> mirrorArr = new ArrayList<Integer>();
		// Each rotation is encoded as a single bit at the rotation value plus bit 3 for mirror.
		// Value 1 mirrored gives 2|8 = 10, and value 0 unmirrored gives 1.
		for(STPlayBackRotateType type : palyBackRotateTypeArr){
			int rotate = 0;
			rotate |= 1 << type.getmRotateType().getValue();
			if(type.isMirror()){
				rotate |=  1 << 3;
			}
			mirrorArr.add(rotate);
		}
		json.put("MIRRORDATA", mirrorArr);
		devParam.put("KEY","REMOTEPLAY");
		devParam.put("PARAM", json);
		Gson gson = new Gson();
		String str = gson.toJson(devParam);
		STLogUtils.e(TAG, str);
		Long ulRet = new Long(0);
		Long handler = new Long(0);
		byte[] buf = new byte[1024];
		// The reply buffer holds 1024 bytes, and the handler and ulRet are passed as Long objects.
		long ret = RMNetSDK.NAPIJsonCommand(str, handler, buf, new Long(1024), ulRet);
		Log.i(TAG, "openPlayback return = "+ret +"handle = "+handler);
		// On success the device is marked as playing, the handler value is kept as the playback
		// handle, and mDecode is read from the leading bytes of buf. On failure only the map is
		// cleared, so the guards treat playback as closed while mChannelBit keeps the new mask.
		if( 0 == ret){
			mNetDevice.setOpenPlayBack(true);
			mPlaybackHandle = handler;
			mDecode=STPublicFunction.bytesToLong(buf);
		}else{
			mViewPointArr.clear();
		}
		return (int) ret;
		
	}
	
	/**
	 * 功能描述： 打开远程回放
	 * @param channelBit 通道号位操作
	 * @param streamType 播放方式
	 * @param surfaceArr 通道SurfaceView
	 * @param startTime 回放开始时间
	 * @param endTime 回放结束时间
	 * @param diskType 磁盘类型
	 * @return 0：打开远程回放成功    其他值：打开远程回放失败，失败码请查看失败码文档
	 */
	public int openPlayback(long channelBit, STEnumType.STStreamType streamType, NativeSurfaceView[] surfaceArr, String startTime, String endTime, STSearchDiskType diskType, STPlayBackRotateType[] palyBackRotateTypeArr){
		return openPlaybackVideo( channelBit, streamType, surfaceArr, startTime, endTime, diskType, palyBackRotateTypeArr);
	}
	
	/**
	 * This overload gives every channel the NOMAL rotation without mirror. It returns 2 for a null
	 * array before the shared path, which would have returned 1.
	 */
	public int openPlayback(long channelBit, STEnumType.STStreamType streamType, NativeSurfaceView[] surfaceArr, String startTime, String endTime, STSearchDiskType diskType){
		
		if (surfaceArr == null) {
			return 2;
		}
	
		STPlayBackRotateType[] palyBackRotateTypeArr = new STPlayBackRotateType[surfaceArr.length];
		for(int i = 0; i < palyBackRotateTypeArr.length; i ++){
			palyBackRotateTypeArr[i] = new STPlayBackRotateType(STEnumType.STRotateType.NOMAL, false);
		}
		return openPlaybackVideo( channelBit, streamType, surfaceArr, startTime, endTime, diskType, palyBackRotateTypeArr);
	}
	
	/**
	 * 功能描述：打开声音
	 * @param channel 打开声音的通道号
	 * @return 0：打开声音成功    其他值：打开声音失败，失败码请查看失败码文档
	 */
	public int openSound(int channel){
		// Sound can be opened only after an open call has filled the view map; setSoundChannel
		// repeats this check and also checks the handle.
		if((mViewPointArr != null)&&(mViewPointArr.size() != 0)){
			return setSoundChannel( channel, 1);
		}else{
			return 1;
		}
	}
	
	/**
	 * 功能描述：关闭声音
	 * @return 0：关闭声音成功    其他值：关闭声音失败，失败码请查看失败码文档
	 */
	public int closeSound(){
		// Channel 0 with mode 0 switches sound off, per the mode values in setSoundChannel's
		// description.
		return setSoundChannel(0, 0);
	}
	
	/**
	 * 功能描述：单帧播放
	 * @param frame 单帧播放参数
	 * @return 0：单帧播放成功    其他值：单帧播放失败，失败码请查看失败码文档
	 */
	public int remotePlayFrame(int frame){
		
		// Both a mapped view and an open handle are required before a frame step is sent.
		if((mViewPointArr == null)||(mViewPointArr.size() == 0)){
			return 1;
		}
		
		if( 0 == mPlaybackHandle){
			STLogUtils.e(TAG, "Not open remote stream, remote play frame failed.");
			return 1;
		}
		
		HashMap<String, Object> devParam = new HashMap<String, Object>();
		HashMap<String, Object> json = new HashMap<String, Object>();	
	
		json.put("HPLAY", mPlaybackHandle);
		// The frame argument is passed unchanged as FORWARD.
		json.put("FORWARD", frame);
		devParam.put("KEY","REMOTEPLAYFRAME");
		devParam.put("PARAM", json);
		Gson gson = new Gson();
		String str = gson.toJson(devParam);
		Long ulRet= new Long(0);
		Long pulRet = new Long(0);
		byte[] pDataBuff = new byte[1024];
		long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, pDataBuff, new Long(1024), ulRet);
		Log.d(TAG, "remptePlayFrame return = "+ret+"ulRet = "+pulRet);
		return (int) ret;
	}
	
	/**
	 * 功能描述：暂停播放
	 * @param isPause 是否暂停，1：表示暂停播放；0：表示恢复播放
	 * @return 0：暂停成功    其他值：暂停播放失败，失败码请查看失败码文档
	 */
	public int remotePlayPause(boolean isPause){
		
		// Only the handle is checked here, unlike frame, seek and speed, which also require a
		// non-empty view map.
		if( 0 == mPlaybackHandle){
			STLogUtils.e(TAG,"Not open remote stream, remote play pause failed.");
			return 1;
		}
		
		HashMap<String, Object> devParam = new HashMap<String, Object>();
		HashMap<String, Object> json = new HashMap<String, Object>();	
	
		json.put("HPLAY", mPlaybackHandle);
		// The boolean is sent as 1 for pause and 0 for resume.
		json.put("PAUSE", isPause?1:0);
		devParam.put("KEY","REMOTEPLAYPAUSE");
		devParam.put("PARAM", json);
		Gson gson = new Gson();
		String strJson = gson.toJson(devParam);
		
		Long ulRet= new Long(0);
		Long pulRet = new Long(0);
		byte[] pDataBuff = new byte[1024];
		long ret = RMNetSDK.NAPIJsonCommand(strJson, pulRet, pDataBuff, new Long(1024), ulRet);
		Log.d(TAG, "remotePlayPause return = "+ret+"ulRet = "+pulRet);
		return (int) ret;
	}
	
	/**
	 * 功能描述：播放定位
	 * @param playTime 播放起始时间
	 * @return 0：成功    其他值：失败，失败码请查看失败码文档
	 */
	public int remotePlaySeek(String playTime){
		
		if((mViewPointArr == null)||(mViewPointArr.size() == 0)){
			return 1;
		}
		
		if( 0 == mPlaybackHandle){
			STLogUtils.e(TAG, "Not open remote stream, remote play seek failed.");
			return 1;
		}
		
		HashMap<String, Object> devParam = new HashMap<String, Object>();
		HashMap<String, Object> json = new HashMap<String, Object>();	
	
		// The playback handle goes under the HDEV key here, as in remotePlayHighSpeed, while the
		// other playback commands use HPLAY.
		json.put("HDEV", mPlaybackHandle);
		String startTime;
		// The time is converted with dateToStamp. A string that will not parse returns 2 without a
		// native call; otherwise both the converted and the original strings are sent.
		try {
			startTime = STCommanUtils.dateToStamp(playTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return 2;
		}
		json.put("MVSPSTARTTIME", startTime);
		json.put("STARTTIME", playTime);
		devParam.put("KEY","REMOTEPLAYSEEK");
		devParam.put("PARAM", json);
		Gson gson = new Gson();
		String str = gson.toJson(devParam);
		Long ulRet = new Long(0);
		Long pulRet = new Long(0);
		byte[] buf = new byte[1024];
		long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, buf, new Long(1024), ulRet);
		Log.d(TAG, "remotePlaySeek return = "+ret+"ulRet = "+pulRet);
		return (int)ret;
	}
	
	/**
	 * 功能描述：播放快进
	 * @param speed 播放速度
	 * @return 0：成功    其他值：失败，失败码请查看失败码文档
	 */
	public int remotePlayHighSpeed(int speed){
		if((mViewPointArr == null)||(mViewPointArr.size() == 0)){
			return 1;
		}
		
		if( 0 == mPlaybackHandle){
			STLogUtils.e(TAG, "Not open remote stream, remote play high speed failed.");
			return 1;
		}
		
		HashMap<String, Object> devParam = new HashMap<String, Object>();
		HashMap<String, Object> json = new HashMap<String, Object>();	
	
		json.put("HDEV", mPlaybackHandle);
		// The speed is passed unchanged; the value range is left to the native side.
		json.put("SPEED", speed);
		devParam.put("KEY","REMOTEPLAYHIGHSPEED");
		devParam.put("PARAM", json);
		Gson gson = new Gson();
		String str = gson.toJson(devParam);
		Long ulRet = new Long(0);
		Long pulRet = new Long(0);
		byte[] buf = new byte[1024];
		long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, buf, new Long(1024), ulRet);
		Log.d(TAG, "remotePlayHighSpeed return = "+ret+"pulRet = "+pulRet);
		return (int)ret;
	}
	
	/**
	 * 功能描述：关闭远程回放流
	 * @return 0：关闭远程回放流成功    其他值：关闭远程回放流失败，失败码请查看失败码文档
	 */
	public int stopRemotePlay(){
		
		// A mapped view and an open handle are both required, so a second stop returns 1.
		if (mViewPointArr.size() == 0 || 0 == mPlaybackHandle) {
			STLogUtils.e(TAG, "No have play stream open, view pointer size = "+mViewPointArr.size()+" mPlaybackHandle = "+mPlaybackHandle);
			return 1;
		}
		
		HashMap<String, Object> devParam = new HashMap<String, Object>();
		HashMap<String, Object> json = new HashMap<String, Object>();	
	
		json.put("HPLAY", mPlaybackHandle);
		devParam.put("KEY","REMOTEPLAYSTOP");
		devParam.put("PARAM", json);
		// USERDATA sits at the top level beside PARAM rather than inside it.
		devParam.put("USERDATA", mDecode);
		Gson gson = new Gson();
		String str = gson.toJson(devParam);
		Long ulRet = new Long(0);
		Long pulRet = new Long(0);
		byte[] buf = new byte[1024];
		long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, buf, new Long(1024), ulRet);
		Log.d(TAG, "stopRemotePlay return = "+ret+"pulRet = "+pulRet);
		// mDecode is reset only when ulRet is 0, and the session state is reset only when ret is
		// 0. A failed stop therefore leaves playback marked open, and it can be tried again.
		if(ulRet == 0){
			mDecode = 0;
		}
		if(ret == 0){
			mViewPointArr.clear();
			mNetDevice.setOpenPlayBack(false);
			mPlaybackHandle = 0;
		}
		return (int)ret;
	}
	
	/**
	 * Rejects a negative channel or one whose bit is not in mChannelBit. The map entry is written
	 * before the mDecode check, so it changes even when 1 is returned.
	 */
	private int switchSurface(int channel, NativeSurfaceView surface, int rotateAlias, boolean isMirror){
		
		if(channel < 0){
			return 1;
		}
		
		long temp = (mChannelBit >> channel) & 0x1;
		
		if(temp != 1){
			STLogUtils.e(TAG, "channel "+channel + " is not open.");
			return 1;
		}
		
		long surfacePointer = 0;
		// A null surface and a surface whose pointer is 0 both give pointer 0.
		if(null != surface && 0 != surface.getNativePoint()){
			surfacePointer = surface.getNativePoint();
		}
		
		mViewPointArr.put(channel, surfacePointer);
		
		if( mDecode != 0) {
			HashMap<String, Object> json = new HashMap<String, Object>();	
			
			json.put("KEY", "PLAYBACKSWITCHSURFACE");
			json.put("USERDATA", mDecode);
			json.put("CHA", channel);
			json.put("SURFACE", surfacePointer);
			int rotate = 0;
			
			// Same one-bit rotation encoding as the open path, with bit 3 for mirror.
			rotate |= 1<<rotateAlias;
			
			if (isMirror) {
				rotate |= 1<<3;
			}
			
			json.put("ROTATE", rotate);
			
			Gson gson = new Gson();
			String str = gson.toJson(json);
			Long ulRet = new Long(0);
			Long pulRet = new Long(0);
			byte[] buf = new byte[1024];
			long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, buf, new Long(1024), ulRet);
			Log.d(TAG, "switchSurface return = 0");
			return (int)ret;
		}else{
			Log.d(TAG, "switchSurface return = "+(-1));
			return 1;
		}
	}
	
	public int switchSurface(int channel, NativeSurfaceView surface) {
		// Defaults to rotation 0 unmirrored, which sends ROTATE 1.
		return switchSurface(channel, surface, 0, false);
	}
	
	public int switchSurface(int channel, NativeSurfaceView surface, STEnumType.STRotateType  rotateType, boolean isMirror) {
		return switchSurface(channel, surface, rotateType.getValue(), isMirror);
	}
	
	/**
	 * 功能描述：增加视频流
	 * @param streamType 视频码流类型
	 * @param surface 要播放通道的显示视图
	 * @param playTime 播放开始时间，从连接的时间点计算，格式为：yyyymmddhhmmss
	 * @param channel 要播放的通道
	 * @return 0：增加成功    其他值：增加失败，失败码请查看失败码文档
	 */
	private int addStream(STEnumType.STStreamType streamType, NativeSurfaceView surface, String playTime, int channel, int rotateAlias, boolean isMirror){
		
		// Requires an open handle and a channel not already in the mask, and returns 2 otherwise.
		// The map and mask are updated before the native call and are not reverted if that call
		// fails.
		if((0 != mPlaybackHandle)&&((mViewPointArr != null)&&(((mChannelBit >> channel) & 0x1)!=1)))
		{
			if(surface != null){
				mViewPointArr.put(channel, surface.getNativePoint());
			}else{
				STLogUtils.e(TAG, "surfaceview is null.");
				mViewPointArr.put(channel, (long)0);
			}
			// With mask 0b0010 and channel 3, the mask becomes 0b1010.
			mChannelBit = mChannelBit | (1 << channel);
			HashMap<String, Object> devParam = new HashMap<String, Object>();
			HashMap<String, Object> json = new HashMap<String, Object>();	
		
			json.put("HPLAY", mPlaybackHandle);
			json.put("ST", streamType.getValue());
			json.put("CHN", channel);
			json.put("PLAYTIME", playTime);
			json.put("USERDATA", (surface != null ? surface.getNativePoint():(long)0));
			int rotate = 0;
			
			rotate |= 1<<rotateAlias;
			
			if (isMirror) {
				rotate |= 1<<3;
			}
			json.put("ROTATE", rotate);
			// Sends the decode type currently selected in STVideoDecodeType.
			json.put("DECODETYPE", STVideoDecodeType.getDecodeType().getValue());
			devParam.put("KEY","REMOTEPLAYSET");
			devParam.put("PARAM", json);
			Gson gson = new Gson();
			String str = gson.toJson(devParam);
			Long ulRet = new Long(0);
			Long pulRet = new Long(0);
			byte[] buf = new byte[1024];
			long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, buf, new Long(1024), ulRet);
			Log.d(TAG, "addStream return = "+ret+"pulRet = "+pulRet);
			
			return (int)ret;
		}else{
			STLogUtils.e(TAG, "channel already open or surfaceview add error.");
			return 2;
		}
	}
	
	public int addStream(STEnumType.STStreamType streamType, NativeSurfaceView surface, String playTime, int channel, STEnumType.STRotateType rotateType, boolean isMirror){
		return addStream(streamType, surface,  playTime,  channel, rotateType.getValue(), isMirror);
	}
	
	public int addStream(STEnumType.STStreamType streamType, NativeSurfaceView surface, String playTime, int channel){
		return addStream(streamType, surface,  playTime,  channel, 0, false);
	}
	
	/**
	 * 功能描述：删除视频流
	 * @param streamType视频码流类型
	 * @param playTime播放开始时间，从连接的时间点计算，格式为：yyyymmddhhmmss
	 * @param channel要播放的通道
	 * @return 0：删除成功    其他值：删除失败，失败码请查看失败码文档
	 */
	public int removeStream(STEnumType.STStreamType streamType, String playTime, int channel){
		// The channel must be in the mask. Its bit and map entry are removed before the native
		// call, and the request uses the same REMOTEPLAYSET key as addStream, without USERDATA,
		// ROTATE or DECODETYPE.
		if((0 != mPlaybackHandle)&&(((mChannelBit >> channel) & 0x1)!=0)){
			
			// With mask 0b1010 and channel 1, the mask becomes 0b1000.
			mChannelBit = mChannelBit & ~(1<<channel);
			mViewPointArr.remove(channel);
			STLogUtils.d(TAG, "remove stream channel = "+channel +"   mChannelBit = "+mChannelBit);
			HashMap<String, Object> devParam = new HashMap<String, Object>();
			HashMap<String, Object> json = new HashMap<String, Object>();	
		
			json.put("HPLAY", mPlaybackHandle);
			json.put("ST", streamType.getValue());
			json.put("CHN", channel);
			json.put("PLAYTIME", playTime);
			devParam.put("KEY","REMOTEPLAYSET");
			devParam.put("PARAM", json);
			Gson gson = new Gson();
			String str = gson.toJson(devParam);
			Long ulRet = new Long(0);
			Long pulRet = new Long(0);
			byte[] buf = new byte[1024];
			long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, buf, new Long(1024), ulRet);
			Log.d(TAG, "removeStream return = "+ret+"pulRet = "+pulRet);
			
			return (int)ret;
		}else{
			STLogUtils.e(TAG, "channel "+channel+" already close error.");
			return 1;
		}
	}
	
	/**
	 * 功能描述：注册远程闪回回调监听
	 * @param callback 远程闪回回调监听
	 */
	public void registerPlaybackMsgCallback(STNetPlaybackCallback callback){
		// Registration goes straight to RMNetSDK and does not depend on whether this instance has
		// a playback open.
		RMNetSDK.registerPlaybackMsgCallback(callback);
	}
	
	/**
	 * 功能描述：移除远程闪回回调监听
	 * @param callback 远程闪回回调监听
	 */
	public void unregisterPlaybackMsgCallback(STNetPlaybackCallback callback){
		RMNetSDK.unregisterPlaybackMsgCallback(callback);
	}
	
	/**
	 * 功能描述：设置远程回放声音
	 * @param mode 是否打开声音，1：表示开启音频；0：表示关闭音频。
	 * @param channel 开启声音的通道
	 * @return 0：设置远程回放声音成功    其他值：设置远程回放声音失败，失败码请查看失败码文档
	 */
	private int setSoundChannel( int channel, int mode){
		
		// Same open-state guard as the frame and seek commands.
		if((mViewPointArr == null)||(mViewPointArr.size() == 0)){
			return 1;
		}
		
		if(0 == mPlaybackHandle){
			STLogUtils.e(TAG, "Not open remote stream, remote play set sound failed.");
			return 1;
		}
		
		HashMap<String, Object> devParam = new HashMap<String, Object>();
		HashMap<String, Object> json = new HashMap<String, Object>();	
	
		json.put("CHANNEL", channel);
		json.put("HPLAY", mPlaybackHandle);
		json.put("VALUE", mode);
		devParam.put("KEY","SETPLAYBACKSOUND");
		devParam.put("PARAM", json);
		Gson gson = new Gson();
		String str = gson.toJson(devParam);
		Long ulRet = new Long(0);
		Long pulRet = new Long(0);
		byte[] buf = new byte[1024];
		long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, buf, new Long(1024), ulRet);
		Log.d(TAG, "setSoundChannel return = "+ret+"pulRet = "+pulRet);
		return (int)ret;
	}	
	
	/**
	 * 功能描述：视频闪回抓拍
	 * @param channelBit 需要截屏的通道位
	 * @param pFilePath 截图存放的目录
	 * @return 结果。返回值对象中的状态为“0”表示获取成功，非“0”则为失败；当获取成功时，返回的json字符串表示图片路径
	 */
	public STResponseData grabLocalPlaybackPicture(int channelBit, String pFilePath){
		
		// Without an open handle, this returns a response with status 0 and empty text, and no
		// capture is requested.
		if (mPlaybackHandle == 0) {
			return new STResponseData(0, "");
		}
		
		File dir = new File(pFilePath);
		
		// The target must be an existing directory; otherwise the response carries status -1 and
		// no native call is made.
		if (!dir.exists()||!dir.isDirectory()) {
			return STResponseData.composeResStr(-1L, "".getBytes(), 0L);
		}
		
		HashMap<String, Object> devParam = new HashMap<String, Object>();
		HashMap<String, Object> json = new HashMap<String, Object>();	
	
		json.put("HPLAY", mPlaybackHandle);
		json.put("CHBIT", channelBit);
		json.put("DIR", pFilePath);
		devParam.put("KEY","GRABREMOTEPIC");
		devParam.put("PARAM", json);
		Gson gson = new Gson();
		String str = gson.toJson(devParam);
		Long ulRet = new Long(0);
		Long pulRet = new Long(0);
		// The reply buffer here is 4096 bytes, and its length goes to composeResStr along with the
		// native result to build the response.
		byte[] buf = new byte[4096];
		Long bufLen = new Long(4096);
		long ret = RMNetSDK.NAPIJsonCommand(str, pulRet, buf, bufLen, ulRet);
		Log.d(TAG, "grabLocalPlaybackPicture return = "+ret+"pulRet = "+pulRet);
		
		return STResponseData.composeResStr(ret, buf, bufLen);
	}

	/**
	 * Open variant with the same connection, duplicate-open, count and mapping checks as
	 * openPlaybackVideo, but with no rotation array, MIRRORDATA, DECODETYPE or ENDTIME. The date
	 * conversion runs after the map and mask are set, so a parse failure returns 2 with that state
	 * left in place.
	 */
	public int MVSPOpenPlayback(int channelBit, int downloadType, STEnumType.STStreamType streamType, 
			STDownLoadType downloadTypeInf, NativeSurfaceView[] surfaceArr, String StartTime, 
			STSearchDiskType diskType, List<MVSPTimeSeg> timeSegList) {
		
		if((mNetDevice == null)||(0 == mNetDevice.getmDeviceHandle())){
			STLogUtils.e(TAG, "MVSP - NetDevice not connect error.");
			return 1;
		}
		
		if(mNetDevice.isOpenPlayBack()){
			STLogUtils.e(TAG, "MVSP - play back video already open error.");
			return 1;
		}
		
		int playNumber = 0;
		for(int i = 0; i < MAX_DEV_CH_NUM; i ++){
			// channelBit is an int here, so the loop covers all 32 of its bits.
			int temp = (channelBit >> i) & 0x1;
			if(temp == 1)
				playNumber ++;
		}
		
		if((surfaceArr == null)||(surfaceArr.length == 0||playNumber == 0)||(surfaceArr.length!= playNumber)){
			STLogUtils.e(TAG, "MVSP - MVSPOpenPlayback nChannel number different with surfaceview error.");
			return 1;
		}
		
		if(null == mViewPointArr){
			mViewPointArr = new HashMap<Integer, Long>();
		}
		
		if(mViewPointArr.size() > 0){
			mViewPointArr.clear();
		}
		
		// 按通道位从低到高，依次将已开启的通道与SurfaceView对应
		int i = 0, j = 0;
		for(i = 0; i < surfaceArr.length; ){
			
			int num = -1;
			for(; j < MAX_DEV_CH_NUM; j++){
				
				int temp = (channelBit >> j) & 0x1;
				if(temp == 1){
					num = j;
					j+=1;
					break;
				}
			}
			
			if(null != surfaceArr[i] && -1 != num){
				mViewPointArr.put(num, surfaceArr[i].getNativePoint());
			}else{
				mViewPointArr.put(num, (long)0);
			}
			i++;
		}
		
		this.mChannelBit = channelBit;
		
		HashMap<String, Object> devParam = new HashMap<String, Object>();
		HashMap<String, Object> json = new HashMap<String, Object>();
		List<Integer> hwnd = new ArrayList<Integer>();
		hwnd.add(4);
		json.put("HDEV",mNetDevice.getmDeviceHandle());
		json.put("CHANNEL", mChannelBit);
		json.put("TOTALCHANNEL", playNumber);
		json.put("HWND", hwnd);
		// The stream value is inverted: 0 is sent as 1, and any other value is sent as 0.
		json.put("STREAMTYPE", streamType.getValue() == 0 ? 1 : 0);
		json.put("DOWNLOADTYPE", downloadTypeInf.getValue());
		// The disk type is sent raw, with no plus one as in openPlaybackVideo.
		json.put("DISKTYPE", diskType.getValue());
		// The downloadType int is sent under USERID, while downloadTypeInf supplies DOWNLOADTYPE.
		json.put("USERID", downloadType);
		String startTime;
		try {
			startTime = STCommanUtils.dateToStamp(StartTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return 2;
		}
		
		json.put("STARTTIME", startTime);
		// Gson serializes the segment list from the MVSPTimeSeg objects as given.
		json.put("TIMESEGLIST", timeSegList);
		List<Long> userdata = new ArrayList<Long>();
		for(i = 0; i<surfaceArr.length;i++){
			if(surfaceArr[i] != null){
				userdata.add(surfaceArr[i].getNativePoint());
			}else{
				userdata.add((long)0);
			}
		}
		
		json.put("USERDATA", userdata);
		devParam.put("KEY","REMOTEPLAY");
		devParam.put("PARAM", json);
		Gson gson = new Gson();
		String str = gson.toJson(devParam);
		STLogUtils.e(TAG, str);
		Long ulRet = new Long(0);
		Long handler = new Long(0);
		byte[] buf = new byte[1024];
		long ret = RMNetSDK.NAPIJsonCommand(str, handler, buf, new Long(1024), ulRet);
		Log.i(TAG, "MVSP - openPlayback return = "+ret +"handle = "+handler);
		// Success and failure are handled as in openPlaybackVideo: on success the state is
		// recorded and mDecode is taken from buf, and on failure only the map is cleared.
		if( 0 == ret){
			mNetDevice.setOpenPlayBack(true);
			mPlaybackHandle = handler;
			mDecode=STPublicFunction.bytesToLong(buf);
		}else{
			mViewPointArr.clear();
		}
		return (int) ret;
	}
	
	
}

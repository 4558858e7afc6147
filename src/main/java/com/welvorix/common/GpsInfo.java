/*
 * Turns vehicle positions from several sources into one GpsInfo record: a JSON object from a
 * callback, two binary layouts read through MVSP_UTIL (plain position and alarm event, each with
 * optional driver data), and a position block followed by tagged status fields. Each fill method
 * overwrites only the fields it reads, so a reused instance keeps whatever earlier fills left
 * elsewhere. parse() both fills the record and returns a new byte block, and data() writes a fixed
 * 64-byte little-endian form. update() and the copy constructor copy the position and status
 * fields from another instance.
 */
package com.welvorix.common;

import com.symetia.common.util.MVSP_MACROS;
import com.symetia.common.util.MVSP_UTIL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.json.JSONObject;

public class GpsInfo {
	/**
	 * data() writes 57 bytes into a buffer of this size, so the last 7 bytes are always zero.
	 */
	public static final int GPS_DATA_LEN	= 64;		//定义了一个GPS信息的固定长度
	public static final int GPS_BASE_DATA_LEN = 36;		//GPS 基础字段长度，包括定位秒 alarm status lat lng height speed direct
	
	private int vehicleId = MVSP_MACROS.INVALID_ID;		//联通平台ID(即当前用户可操作的车辆ID)
	private int gpsTime	= 0;							//定位时间(UTC时间)(秒)
	private int gpsLong	= 0;							//经度(单位:0.000001度)
	private int gpsLat	= 0;							//纬度(单位:0.000001度)
	private int speed	= 0;							//速度(单位:100m/h)
	private int angle	= 0;							//角度(单位:度)
	private int height	= 0;							//海拔高度(单位:米)
	private int status	= 0;							//状态位
	private int alarm	= 0;							//报警位
	private int miles	= 0;							//里程(单位:0.1km)
	private int satelite = 0;							//GPS定位卫星数(单位:颗)
	private int speedLimit = 0;							//限速值
	private int signalForce = 0;						//GSM信号强度
	private int fuel = 0;								//油量
	private int recSpeed = 0;							//记录仪速度
	private int IOStatus = 0;							//车辆IO状态, 0:无信号; 1:常开; 2:常闭
	private long signalEx = 0;							//车辆扩展信号状态
	private long analog = 0;							//模拟量值
	private int localType = 0;							//位置类型，1：GPS；2：LBS
	private int zoneId = 0;								//区域ID
	private int direct = 0;								//方向
	private int alarmSource = 0;
	private int alarmTime = 0;
	/**
	 * The driver name, card number and alarm counts are filled only by the binary readers and have
	 * no getters apart from the start count.
	 */
	private String driverName;
	private int driverNameLen;
	private int startAlarmCount = 0;
	private int endAlarmCount ;
	private String cardNum;
	private int[] alarmType = {};

	/**
	 * data() never writes these bytes; update() copies them, truncating or zero-padding to 7.
	 */
	private byte[] reserve = new byte[7];				//保留数据信息

	public int getVehicleId() {
		return vehicleId;
	}

	public int getGpsTime() {
		return gpsTime;
	}

	public int getStatus() {
		return status;
	}

	public int getAlarm() {
		return alarm;
	}

	public int getGpsLong() {
		return gpsLong;
	}

	public int getGpsLat() {
		return gpsLat;
	}

	public int getSpeed() {
		return speed;
	}

	public int getAngle() {
		return angle;
	}

	public int getHeight() {
		return height;
	}

	public int getMiles() {
		return miles;
	}

	public int getSatelite() {
		return satelite;
	}

	public int getSpeedLimit() {
		return speedLimit;
	}

	public int getSignalForce() {
		return signalForce;
	}

	public int getFuel() {
		return fuel;
	}

	public int getRecSpeed() {
		return recSpeed;
	}

	public int getIOStatus() {
		return IOStatus;
	}

	public long getSignalEx() {
		return signalEx;
	}

	public long getAnalog() {
		return analog;
	}

	public int getLocalType() {
		return localType;
	}

	public int getZoneId() {
		return zoneId;
	}

	public int getDirect() {
		return direct;
	}

	public int getAlarmSource() {
		return alarmSource;
	}

	public int getAlarmTime() {
		return alarmTime;
	}

	public int getStartAlarmCount() {
		return startAlarmCount;
	}

	public int[] getAlarmType() {
		return alarmType;
	}

	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}

	public void setGpsTime(int gpsTime) {
		this.gpsTime = gpsTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}

	public void setGpsLong(int gpsLong) {
		this.gpsLong = gpsLong;
	}

	public void setGpsLat(int gpsLat) {
		this.gpsLat = gpsLat;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setMiles(int miles) {
		this.miles = miles;
	}

	public void setSatelite(int satelite) {
		this.satelite = satelite;
	}

	public void setSpeedLimit(int speedLimit) {
		this.speedLimit = speedLimit;
	}

	public void setSignalForce(int signalForce) {
		this.signalForce = signalForce;
	}

	public void setFuel(int fuel) {
		this.fuel = fuel;
	}

	public void setRecSpeed(int recSpeed) {
		this.recSpeed = recSpeed;
	}

	public void setIOStatus(int iOStatus) {
		IOStatus = iOStatus;
	}

	public void setSignalEx(long signalEx) {
		this.signalEx = signalEx;
	}

	public void setAnalog(long analog) {
		this.analog = analog;
	}

	public void setLocalType(int localType) {
		this.localType = localType;
	}

	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

	public void setAlarmSource(int alarmSource) {
		this.alarmSource = alarmSource;
	}

	public void setAlarmTime(int alarmTime) {
		this.alarmTime = alarmTime;
	}

	public void setStartAlarmCount(int startAlarmCount) {
		this.startAlarmCount = startAlarmCount;
	}

	public void setAlarmType(int[] alarmType) {
		this.alarmType = alarmType;
	}

	public byte[] getReserve() {
		return reserve;
	}

	public GpsInfo() {
	}

	public GpsInfo(int vid) {
		this.vehicleId = vid;
	}

	public GpsInfo(GpsInfo other) {
		update(other);
	}

	/**
	 * Copies every field from vehicleId through direct, plus the reserve bytes; the alarm source,
	 * alarm time, driver fields and alarm types of this instance stay as they were.
	 */
	public void update(GpsInfo other) {
		this.vehicleId = other.getVehicleId();
		this.gpsTime = other.getGpsTime();
		this.status = other.getStatus();
		this.alarm = other.getAlarm();
		this.gpsLong = other.getGpsLong();
		this.gpsLat = other.getGpsLat();
		this.speed = other.getSpeed();
		this.angle = other.getAngle();
		this.height = other.getHeight();
		this.miles = other.getMiles();
		this.satelite = other.getSatelite();
		this.speedLimit = other.getSpeedLimit();
		this.signalForce = other.getSignalForce();
		this.fuel = other.getFuel();
		this.recSpeed = other.getRecSpeed();
		this.IOStatus = other.getIOStatus();
		this.signalEx = other.getSignalEx();
		this.analog = other.getAnalog();
		this.localType = other.getLocalType();
		this.zoneId = other.getZoneId();
		this.direct = other.getDirect();

		this.reserve = Arrays.copyOf(other.getReserve(), this.reserve.length);
	}

	/**
	 * Each getInt throws if its key is missing or not numeric; the catch then leaves fields set
	 * before that key updated and the later ones unchanged.
	 */
	public void filljsonGps(JSONObject j_gpsinfo) {
		try {
			this.vehicleId = j_gpsinfo.getInt("VEHICLEID");   //实时定位--回调数据--字段 它是终端ID
			this.gpsTime = j_gpsinfo.getInt("GPSTIME");  //实时定位--回调数据
			this.alarm = j_gpsinfo.getInt("ALARM");  //实时定位--回调数据--字段
			this.status = j_gpsinfo.getInt("STATUSMARK");  //实时定位--回调数据--字段
			this.gpsLong = j_gpsinfo.getInt("GPSLNG");  //实时定位--回调数据--字段
			this.gpsLat = j_gpsinfo.getInt("GPSLAT");  //实时定位--回调数据--字段
			// The JSON carries no satellite count or mileage, so both are reset to 0 and never
			// left over from an earlier fill.
			this.satelite = 0;
			this.speed = j_gpsinfo.getInt("GPSSPEED");  //实时定位--回调数据--字段
			this.angle = j_gpsinfo.getInt("ANGLE");  //实时定位--回调数据--字段
			this.speedLimit = j_gpsinfo.getInt("MAXSPEED");  //实时定位--回调数据--字段
			this.height = j_gpsinfo.getInt("ALTITUDE");  //实时定位--回调数据--字段 海拔高度
			this.miles = 0;  //没有里程数据
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
	
	/**
	 * Reads a fixed 38-byte block: six 4-byte values (lat before long, unlike the order data()
	 * writes), three 2-byte values, two 1-byte values, 4-byte mileage and 2-byte recorder speed;
	 * driver data follows only when bDriver is set.
	 */
	public void fillGps(ByteBuffer buf, boolean bDriver)
	{
		this.vehicleId 	  = (int) MVSP_UTIL.uint32(buf);
		this.gpsTime   	  = (int) MVSP_UTIL.uint32(buf);
		this.alarm	   	  = (int) MVSP_UTIL.uint32(buf);
		this.status	   	  = (int) MVSP_UTIL.uint32(buf);
		this.gpsLat	   	  = (int) MVSP_UTIL.uint32(buf);
		this.gpsLong   	  = (int) MVSP_UTIL.uint32(buf);
		this.height		  = MVSP_UTIL.uint16(buf);
		this.speed 		  = MVSP_UTIL.uint16(buf);
		this.angle		  = MVSP_UTIL.uint16(buf);
		this.signalForce  = MVSP_UTIL.uint8(buf);
		this.satelite	  = MVSP_UTIL.uint8(buf);
		this.miles 		  = (int) MVSP_UTIL.uint32(buf);
		this.recSpeed  = MVSP_UTIL.uint16(buf);
		if(!bDriver) {
			return;
		}

		this.driverNameLen = MVSP_UTIL.uint8(buf);
		// The name length comes from the stream, so it is clamped to the bytes left; for example a
		// length of 30 with 12 bytes remaining reads 12.
		this.driverName	   = MVSP_UTIL.gbk(buf, boundedLen(buf, this.driverNameLen));
		int stLeng = buf.remaining();
		// The card number takes up to 20 bytes, or whatever is left if fewer remain.
		this.cardNum = MVSP_UTIL.gbk(buf, stLeng >= 20 ? 20:stLeng);
	}
	
	/**
	 * Alarm records carry their own layout: ID, 1-byte source, alarm time, lat, long, angle then
	 * speed, optional driver data, then a start-alarm list and an end-alarm list, each led by a
	 * 1-byte count.
	 */
	public void fillGpsAlarm(ByteBuffer buf, boolean bDriver)
	{
		this.vehicleId 	  = (int) MVSP_UTIL.uint32(buf);
		this.alarmSource  = MVSP_UTIL.uint8(buf);
		this.alarmTime	  = (int) MVSP_UTIL.uint32(buf);
		this.gpsLat		  = (int) MVSP_UTIL.uint32(buf);
		this.gpsLong	  = (int) MVSP_UTIL.uint32(buf);
		this.angle		  =MVSP_UTIL.uint16(buf);
		this.speed		  =MVSP_UTIL.uint16(buf);
		if(bDriver) {
			this.driverNameLen = MVSP_UTIL.uint8(buf);
			this.driverName    = MVSP_UTIL.gbk(buf, boundedLen(buf, this.driverNameLen));
			int stLeng 		   = buf.remaining();
			this.cardNum 	   = MVSP_UTIL.gbk(buf, stLeng >= 20 ? 20:stLeng);
		}
		// A count of 0 leaves alarmType as it was, possibly from an earlier fill.
		this.startAlarmCount =  MVSP_UTIL.uint8(buf);
		if(this.startAlarmCount > 0){
			this.alarmType    = new int[this.startAlarmCount];
			if(!bDriver) {
				// Without driver data one 2-byte type is read into the last slot of an array sized
				// by the count, and the method returns here without reading the end-alarm list.
				this.alarmType[this.startAlarmCount - 1] = MVSP_UTIL.uint16(buf);
				return;
			} else {
				// With driver data each entry is a 2-byte type, a length-prefixed name and up to
				// 36 further bytes; only the type is kept, the rest is read to move past it.
				for(int i = 0; i < this.startAlarmCount; i++) {
					this.alarmType[i] = MVSP_UTIL.uint16(buf);
					int driverNameLen = MVSP_UTIL.uint8(buf);
					MVSP_UTIL.gbk(buf, boundedLen(buf, driverNameLen));
					int stLeng 		 = buf.remaining();
					MVSP_UTIL.gbk(buf, stLeng >= 36 ? 36:stLeng);
				}
			}
		}

		this.endAlarmCount =  MVSP_UTIL.uint8(buf);
		if(this.endAlarmCount > 0){
			// A non-zero end count replaces the array built from the start list, so afterwards
			// alarmType holds only the end-alarm types.
			this.alarmType     = new int[this.endAlarmCount];
			if(!bDriver) {
				this.alarmType[this.endAlarmCount - 1] = MVSP_UTIL.uint16(buf);
			} else {
				for(int i = 0; i < this.endAlarmCount; i++) {
					this.alarmType[i] = MVSP_UTIL.uint16(buf);
					int driverNameLen = MVSP_UTIL.uint8(buf);
					MVSP_UTIL.gbk(buf, boundedLen(buf, driverNameLen));
					int stLeng 		 = buf.remaining();
					MVSP_UTIL.gbk(buf, stLeng >= 36 ? 36:stLeng);
				}
			}
		}
	}
	
	/**
	 * Clamps a length read from the stream to 0..remaining, so a corrupt length never reads past
	 * the buffer end; -5 becomes 0.
	 */
	private static int boundedLen(ByteBuffer buf, int len) {
		return Math.max(0, Math.min(len, buf.remaining()));
	}

	/**
	 * Reads 22 bytes of fixed fields, then a BCD date whose millisecond value is divided by 1000
	 * to get seconds for gpsTime.
	 */
	public void baseParse(ByteBuffer buf) {
		this.alarm 	 	= (int) MVSP_UTIL.uint32(buf);
		this.status	 	= (int) MVSP_UTIL.uint32(buf);
		this.gpsLat	 	= (int) MVSP_UTIL.uint32(buf);
		this.gpsLong 	= (int) MVSP_UTIL.uint32(buf);
		this.height 	= MVSP_UTIL.uint16(buf);
		this.speed 	 	= MVSP_UTIL.uint16(buf);
		this.angle  	= MVSP_UTIL.uint16(buf);
		this.gpsTime 	= (int)(MVSP_UTIL.bcdDate(buf).getTime() / 1000);
	}
	
	/**
	 * The returned block always starts with 8 bytes (vehicle ID, then gpsTime), so it is never
	 * null; custom tags are appended after them.
	 */
	public byte[] parse(ByteBuffer buf){
		baseParse(buf);

		byte[] stBtData = null;
		// 1024 bytes minus the 8-byte header is the room left for copied custom tags; tags that no
		// longer fit are skipped.
		ByteBuffer byteBuffer = ByteBuffer.allocate(1024);   
		byteBuffer.order(ByteOrder.BIG_ENDIAN);

		// 设备ID与定位时间按低字节在前写入
		int deviceid = this.vehicleId;
		byte[] deviceidInt = new byte[4];
		deviceidInt[0] = (byte) (deviceid & 0xff);
		deviceidInt[1] = (byte) ((deviceid >> 8) & 0xff);
		deviceidInt[2] = (byte) ((deviceid >> 16) & 0xff);
		deviceidInt[3] = (byte) ((deviceid >> 24) & 0xff);
		
		byteBuffer.put(deviceidInt);


		byte[] longNum = new byte[4]; 
		longNum[0] = (byte) (this.gpsTime & 0xFF);
		longNum[1] = (byte) ((this.gpsTime>>8) & 0xFF);
		longNum[2] = (byte) ((this.gpsTime>>16) & 0xFF);
		longNum[3] = (byte) ((this.gpsTime>>24) & 0xFF); 
		byteBuffer.put(longNum);	

		{
			/** 状态域数据处理 ，每项为 1字节类型 + 1字节长度 + 数据域*/
			int u8tag = 0, u8len = 0;
			// Each entry needs at least a tag and a length byte; more than 2 bytes must remain to
			// start another entry.
			while (buf.remaining() > 2) {
				u8tag = MVSP_UTIL.uint8(buf);//取前 一字节数据 类型id号
				u8len = MVSP_UTIL.uint8(buf);
				// A declared length longer than the data left ends parsing rather than reading a
				// truncated value.
				if (buf.remaining() < u8len) {
					break;
				}
				// Known tags read a fixed width (4, 2, 2, 6, 4, 2, 4, 1, 1 and 1 bytes) and ignore
				// u8len, so the following entries line up only when u8len equals that width.
				switch (u8tag) {
				case 1:	// 设备累计里程
				{
					this.miles = (int) MVSP_UTIL.uint32(buf);
					break;
				}
				case 2:	// 油量
				{
					this.fuel = MVSP_UTIL.uint16(buf);
					break;
				}
				case 3:	// 记录仪速度
				{
					this.recSpeed = MVSP_UTIL.uint16(buf);
					break;
				}
				case 18:	// 位置类型、区域ID、方向
				{
					this.localType 	= MVSP_UTIL.uint8(buf);
					this.zoneId 	= (int) MVSP_UTIL.uint32(buf);
					this.direct 	= MVSP_UTIL.uint8(buf);
					break;
				}
				case 37:	// 扩展信号状态
				{
					this.signalEx = MVSP_UTIL.uint32(buf);
					break;
				}
				case 42:	// IO状态值
				{
					this.IOStatus = MVSP_UTIL.uint16(buf);
					break;
				}
				case 43:	// 模拟量值
				{
					this.analog = MVSP_UTIL.uint32(buf);
					break;
				}
				case 48:	// 信号强度
				{
					// buf.get() returns a signed byte, so a raw 200 is stored as -56; the same
					// holds for the two tags below.
					this.signalForce = buf.get();
					break;
				}
				case 49:	// 车辆定位时可见卫星个数
				{
					this.satelite = buf.get();
					break;
				}
				case 50:	// 限速值
				{
					this.speedLimit = buf.get();
					break;
				}
				default:
				{
					// A tag of 0xA0 or above is copied as tag, length and data; tag 0xA1 with
					// length 3 appends 5 bytes. Any other unknown tag, or one that does not fit,
					// is skipped by its length.
					if (u8tag >= 0xA0 && byteBuffer.remaining() >= u8len + 2) {
						/*自定义状态数据*/
						byteBuffer.put((byte) u8tag);
						byteBuffer.put((byte) u8len);
						byte[] data = new byte[u8len];
						buf.get(data);
						byteBuffer.put(data);
					} else {
						MVSP_UTIL.skip(buf, u8len);
					}
					break;
				}
				}
			}		
		}

		// After the 8-byte header plus one 5-byte custom tag, position is 13, and flip() limits
		// the read to those 13 bytes.
		int stLen = byteBuffer.position();
		if(stLen > 0){
			stBtData =  new byte[stLen];   
			byteBuffer.flip();
			byteBuffer.get(stBtData);
		}
		return stBtData;
	}	
	
	/**
	 * Builds the fixed little-endian record: six 4-byte fields to offset 24, three shorts to 30,
	 * two bytes to 32, mileage to 36, then the extended fields up to byte 57.
	 */
	public byte[] data() {
		ByteBuffer buf = ByteBuffer.allocate(GPS_DATA_LEN);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		buf.putInt(this.vehicleId);
		buf.putInt(this.gpsTime);
		buf.putInt(this.alarm);
		buf.putInt(this.status);
		// Longitude is written before latitude here, while fillGps reads latitude first.
		buf.putInt(this.gpsLong);
		buf.putInt(this.gpsLat);
		buf.putShort((short) this.height);
		buf.putShort((short) this.speed);
		buf.putShort((short) this.angle);
		buf.put((byte) this.signalForce);
		buf.put((byte) this.satelite);
		// Ints pass through unchanged; the short and byte casts keep only the low 16 or 8 bits, so
		// a speed of 70000 is stored as 4464.
		buf.putInt((this.miles));
		buf.put((byte) this.speedLimit);
		buf.putShort((short) this.fuel);
		buf.putShort((short) this.recSpeed);
		buf.putShort((short) this.IOStatus);
		// signalEx and analog are longs cut to their low 32 bits.
		buf.putInt((int)this.signalEx);
		buf.putInt((int)this.analog);
		buf.put((byte) this.localType);
		buf.putInt(this.zoneId);
		buf.put((byte) this.direct);

		return buf.array();
	}
	@Override
	public String toString() {
		return String.format("gps info: vid[%d] time[%d] alarm[%08X] status[%08X] long[%d] lat[%d] speed[%d] height[%d] angle[%d] miles[%d]", 
				vehicleId, gpsTime, alarm, status, gpsLong, gpsLat, speed, height, angle, miles);		
	}
}

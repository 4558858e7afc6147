/*
 * Holds one vehicle position record as raw protocol integers and moves it between several forms.
 * filljsonGps reads it from JSON. fillGps reads it from a fixed 38-byte binary layout. baseParse
 * and parse read a base block followed by id/length/value extension items. data() writes it out as
 * a fixed 64-byte little-endian image. Setters, update and the copy constructor let callers build
 * or clone a record before serializing it. parse needs vehicleId set beforehand, because baseParse
 * never reads it.
 */
package com.welvorix.common;

import com.symetia.common.util.MVSP_MACROS;
import com.symetia.common.util.MVSP_UTIL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 用于车辆位置信息集合的存储
 */
public class GpsInfo2 {
	/**
	 * GPS_BASE_DATA_LEN matches the bytes data() has written once miles is in: six ints (24),
	 * three shorts (6), two bytes (2) and one int (4) make 36. GPS_DATA_LEN is the full size of
	 * the array data() returns.
	 */
	public static final int GPS_BASE_DATA_LEN = 36;
	public static final int GPS_DATA_LEN = 64;
	private int vehicleId = MVSP_MACROS.INVALID_ID;	//车辆ID
	private int gpsTime;				//特定格式的时间信息，可解释为UTC或者GMT
	private int gpsLong;				//经度，需要根据协议换算
	private int gpsLat;				//纬度，需要根据协议换算
	private int speed;				//速度，需要根据协议换算
	private int angle;				//角度，需要根据协议换算
	private int height;				//高度
	private int status;				//参考MVSP_GPS_STATUS_*系列
	private int alarm;				//参考MVSP_GPS_ALARM_*系列
	private int miles;				//总里程，需要根据协议换算
	private int satelite;			//卫星数目
	private int speedLimit;			//限速：最高速度
	private int signalForce;			//信号强度
	private int fuel;				//油量：单位0.1升 
	private int recSpeed;			//记录速度 
	private int IOStatus;			//IO状态    bit0-15 ：扩展输出IO的第0-15路状态IO状态，0表示无效,1表示有效 
	private long signalEx;     //扩展信号状态
	private long analog;				//模拟量，0：AD1或电压值，1：AD2或电压值  2：AD3或电压值  3：AD4、电压值  4：电池电压 
	private int localType;			//位置类型
	private int zoneId;				//区域ID
	private int direct;				//方向
	/**
	 * Always 7 bytes here, because update copies into that length. data() never writes this array.
	 */
	private byte[] reserve = new byte[7];

	public GpsInfo2() {
		vehicleId = MVSP_MACROS.INVALID_ID;	//车辆ID
		gpsTime = 0;				//特定格式的时间信息，可解释为UTC或者GMT
		gpsLong = 0;				//经度，需要根据协议换算
		gpsLat = 0;				//纬度，需要根据协议换算
		speed = 0;				//速度，需要根据协议换算
		angle = 0;				//角度，需要根据协议换算
		height = 0;				//高度
		status = 0;				//参考MVSP_GPS_STATUS_*系列
		alarm =  0;				//参考MVSP_GPS_ALARM_*系列
		miles = 0;				//总里程，需要根据协议换算
		satelite = 0;			//卫星数目
		speedLimit = 0;			//限速：最高速度
		signalForce =  0;		//信号强度
		fuel = 0;				//油量：单位0.1升 
		recSpeed = 0;			//记录速度 
		IOStatus = 0;			//IO状态    bit0-15 ：扩展输出IO的第0-15路状态IO状态，0表示无效,1表示有效 
		signalEx = 0;     //扩展信号状态
		analog = 0;				//模拟量，0：AD1或电压值，1：AD2或电压值  2：AD3或电压值  3：AD4、电压值  4：电池电压 
		localType =  0;			//位置类型
		zoneId = 0;				//区域ID
		direct = 0;				//方向
		reserve = new byte[7];
	}

	/**
	 * this() runs first, so every other field gets its default before the id is stored.
	 */
	public GpsInfo2(int vid) {
		this();
		vehicleId = vid;
	}

	/**
	 * Field initializers run first, then update overwrites every field from other. A null other
	 * throws NullPointerException.
	 */
	public GpsInfo2(GpsInfo2 other) {
		update(other);
	}

	/**
	 * Returns the internal array itself, so writes through it change this record.
	 */
	public byte[] getReserve() {
		return reserve;
	}

	/**
	 * Copies every field from other. reserve is copied with Arrays.copyOf to this record's current
	 * length of 7, so a shorter source is zero-padded and a longer one is cut. The two records
	 * never share the array afterwards.
	 */
	public void update(GpsInfo2 other) {
		vehicleId = other.getVehicleId();
		gpsTime = other.getGpsTime();
		status = other.getStatus();
		alarm = other.getAlarm();
		gpsLong = other.getGpsLong();
		gpsLat = other.getGpsLat();
		speed = other.getSpeed();
		angle =  other.getAngle();
		height = other.getHeight();
		miles = other.getMiles();
		satelite = other.getSatelite();
		speedLimit = other.getSpeedLimit();
		signalForce = other.getSignalForce();
		fuel = other.getFuel();
		recSpeed = other.getRecSpeed();
		IOStatus = other.getIOStatus();
		signalEx = other.getSignalEx();
		analog = other.getAnalog();
		localType = other.getLocalType();
		zoneId = other.getZoneId();
		direct = other.getDirect();
		
		reserve = Arrays.copyOf(other.getReserve(), reserve.length);
	}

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

	/**
	 * Keys are read in order. On the first missing or non-integer key the exception is printed and
	 * swallowed, so fields set before it hold new values and the rest keep their old ones.
	 * satelite and miles are zeroed. fuel, recSpeed and the extension fields are left untouched.
	 */
	public void filljsonGps(JSONObject paramObject) {
		try {
			this.vehicleId = paramObject.getInt("VEHICLEID");
			this.gpsTime = paramObject.getInt("GPSTIME");
			this.alarm = paramObject.getInt("ALARM");
			this.status = paramObject.getInt("STATUSMARK");
			this.gpsLong = paramObject.getInt("GPSLNG");
			this.gpsLat = paramObject.getInt("GPSLAT");
			this.satelite = 0;
			this.speed = paramObject.getInt("GPSSPEED");
			this.angle = paramObject.getInt("ANGLE");
			this.speedLimit = paramObject.getInt("MAXSPEED");
			this.height = paramObject.getInt("ALTITUDE");
			this.miles = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads 38 bytes from the buffer's position: six 32-bit values (latitude before longitude),
	 * three 16-bit values, two 8-bit values, 32-bit miles and 16-bit recSpeed. The uint32 results
	 * are cast to int, so a value such as 0xFFFFFFFF keeps its bits and reads back as -1.
	 */
	public void fillGps(ByteBuffer byteBuffer) {
		this.vehicleId = (int) MVSP_UTIL.uint32(byteBuffer);
		this.gpsTime = (int) MVSP_UTIL.uint32(byteBuffer);
		this.alarm = (int) MVSP_UTIL.uint32(byteBuffer);
		this.status = (int) MVSP_UTIL.uint32(byteBuffer);
		this.gpsLat = (int) MVSP_UTIL.uint32(byteBuffer);
		this.gpsLong = (int) MVSP_UTIL.uint32(byteBuffer);
		this.height = MVSP_UTIL.uint16(byteBuffer);
		this.speed = MVSP_UTIL.uint16(byteBuffer);
		this.angle = MVSP_UTIL.uint16(byteBuffer);
		this.signalForce = MVSP_UTIL.uint8(byteBuffer);
		this.satelite = MVSP_UTIL.uint8(byteBuffer);
		this.miles = (int) MVSP_UTIL.uint32(byteBuffer);
		this.recSpeed = MVSP_UTIL.uint16(byteBuffer);
	}
	
	/**
	 * Reads the base block that parse expects: alarm, status, lat and long at 4 bytes each, then
	 * height, speed and angle at 2 bytes each (22 bytes), then a BCD date. gpsTime gets the date's
	 * millisecond value divided by 1000, truncated to whole seconds. vehicleId is not read.
	 */
	public void baseParse(ByteBuffer byteBuffer) {
		this.alarm = (int) MVSP_UTIL.uint32(byteBuffer);
		this.status = (int) MVSP_UTIL.uint32(byteBuffer);
		this.gpsLat = (int) MVSP_UTIL.uint32(byteBuffer);
		this.gpsLong = (int) MVSP_UTIL.uint32(byteBuffer);
		this.height = MVSP_UTIL.uint16(byteBuffer);
		this.speed = MVSP_UTIL.uint16(byteBuffer);
		this.angle = MVSP_UTIL.uint16(byteBuffer);
		this.gpsTime = (int)(MVSP_UTIL.bcdDate(byteBuffer).getTime() / 1000);
	}
	
	/**
	 * After baseParse, reads items made of an id byte and a length byte until no more than two
	 * bytes remain. Known ids update fields. Ids 0xA0 and above are copied into the result behind
	 * an 8-byte header of vehicleId and gpsTime. Other ids are skipped by their length. The header
	 * is always written, so the result is never null and holds at least 8 bytes.
	 */
	public byte[] parse(ByteBuffer byteBuffer) {
		baseParse(byteBuffer);
		
		int id = 0;
		// The buffer is set big-endian, but vehicleId and gpsTime are put byte by byte, lowest
		// byte first, so the header is little-endian. For example, vehicleId 0x01020304 is written
		// as 04 03 02 01.
		ByteBuffer baos = ByteBuffer.allocate(1024);
		baos.order(ByteOrder.BIG_ENDIAN);
		
		// vid
		baos.put((byte) (vehicleId & 0xff));
		baos.put((byte) ((vehicleId >> 8) & 0xff));
		baos.put((byte) ((vehicleId >> 16) & 0xff));
		baos.put((byte) ((vehicleId >> 24) & 0xff));
		// time
		baos.put((byte) (gpsTime & 0xff));
		baos.put((byte) ((gpsTime >> 8) & 0xff));
		baos.put((byte) ((gpsTime >> 16) & 0xff));
		baos.put((byte) ((gpsTime >> 24) & 0xff));
		// The loop also breaks early when an item's declared length exceeds the bytes left. The
		// buffer position is then left just after that item's id and length bytes.
		while (byteBuffer.remaining() > 2) {
			id = MVSP_UTIL.uint8(byteBuffer);
			int content_len = MVSP_UTIL.uint8(byteBuffer);
			if (byteBuffer.remaining() < (content_len)) {
				break;
			}
			// Known ids read their own fixed width, not content_len bytes. For example, 0x01 reads
			// 4 bytes and 0x12 reads 1+4+1 bytes. The stream stays aligned only while the declared
			// length equals that width.
			switch (id) {
			case 0x01:// 里程
				this.miles = (int) MVSP_UTIL.uint32(byteBuffer);
				break;
			case 0x02:// 油量
				this.fuel = MVSP_UTIL.uint16(byteBuffer);
				break;
			case 0x03:// 行驶记录速度
				recSpeed = MVSP_UTIL.uint16(byteBuffer);
				break;
			case 0x12://位置标识
				localType = MVSP_UTIL.uint8(byteBuffer);
				zoneId = (int)MVSP_UTIL.uint32(byteBuffer);
				direct = MVSP_UTIL.uint8(byteBuffer);
				break;
			case 0x25://扩展信号
				signalEx = MVSP_UTIL.uint32(byteBuffer);
				break;
			case 0x2A:// IO信息
				IOStatus = MVSP_UTIL.uint16(byteBuffer);
				break;
			case 0x2B:// 模拟量
				analog = MVSP_UTIL.uint32(byteBuffer);
				break;
			// byteBuffer.get() returns a signed byte, so here and in the next two cases a value
			// above 127 is stored as a negative int.
			case 0x30:// 信号强度
				this.signalForce = byteBuffer.get();
				break;
			case 0x31:// 卫星数
				this.satelite = byteBuffer.get();
				break;
			case 0x32:// 限速
				speedLimit = byteBuffer.get();
				break;
			default:
				// 0xA0及以上的自定义类型原样写入输出，其余类型跳过
				if (id >= 0xA0) {
					// Reserves room for the id byte, the length byte and the content. For example,
					// an item with id 0xA1 and length 5 adds 7 bytes.
					baos = ensureCapacity(baos, 2 + content_len);
					baos.put((byte) id);
					baos.put((byte) content_len);
					byte[] data = new byte[content_len];
					byteBuffer.get(data);
					baos.put(data);
				} else {
					MVSP_UTIL.skip(byteBuffer, content_len);
				}
				break;
			}//case
		}//while
		// Copies out only the bytes written so far, positions 0 up to position().
		byte[] out = null;
		if (baos.position() > 0) {
			out = new byte[baos.position()];
			baos.flip();
			baos.get(out);
		}		
		return out;
	}
	
	/**
	 * Returns buf unchanged when it has room. Otherwise it allocates the larger of twice the
	 * capacity and position plus needed, copies the written bytes, and returns the new buffer
	 * positioned just after them. For example, with capacity 1024, position 1000 and needed 50,
	 * only 24 bytes are left, so a 2048-byte buffer at position 1000 is returned. Callers must go
	 * on with the returned reference.
	 */
	private static ByteBuffer ensureCapacity(ByteBuffer buf, int needed) {
		if (buf.remaining() >= needed) {
			return buf;
		}
		ByteBuffer bigger = ByteBuffer.allocate(Math.max(buf.capacity() * 2, buf.position() + needed));
		bigger.order(buf.order());
		buf.flip();
		bigger.put(buf);
		return bigger;
	}
	
	/**
	 * Writes little-endian in this order: vehicleId, gpsTime, alarm, status, long, lat (longitude
	 * first here), height, speed, angle, signalForce, satelite, miles, speedLimit, fuel, recSpeed,
	 * IOStatus, signalEx, analog, localType, zoneId, direct. That fills 57 bytes and the last 7
	 * stay zero. Each value is cut to its slot, so speed 70000 is stored as short 4464.
	 */
	public byte[] data() {
		ByteBuffer buffer = ByteBuffer.allocate(GPS_DATA_LEN);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		buffer.putInt(vehicleId);
		buffer.putInt(gpsTime);
		buffer.putInt(alarm);
		buffer.putInt(status);
		buffer.putInt(gpsLong);
		buffer.putInt(gpsLat);
		
		buffer.putShort((short) height);
		buffer.putShort((short) speed);
		buffer.putShort((short) angle);
		buffer.put((byte)signalForce);
		buffer.put((byte)satelite);
		
		buffer.putInt(miles);
		buffer.put((byte)speedLimit);
		
		buffer.putShort((short)fuel);
		buffer.putShort((short)recSpeed);
		
		buffer.putShort((short)IOStatus);
		buffer.putInt((int)signalEx);
		buffer.putInt((int)analog);
		buffer.put((byte) localType);
		buffer.putInt(zoneId);
		buffer.put((byte) direct);
		
		return buffer.array();
	}
	
	/**
	 * Prints alarm and status as 8-digit hex and leaves out fuel, the extension fields and
	 * reserve.
	 */
	@Override
	public String toString() {
		return String
				.format("gps info: vid[%d] time[%d] alarm[%08X] status[%08X] long[%d] lat[%d] speed[%d] height[%d] angle[%d] miles[%d]",
						vehicleId, gpsTime, alarm, status, gpsLong, gpsLat, speed,
						height, angle, miles);
	}
}

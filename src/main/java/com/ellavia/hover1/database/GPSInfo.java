/*
 * Holds one row of the gpsinfo table, with every value kept as a String exactly as stored;
 * GPSInfoService builds these from cursor rows and reads their getters to fill inserts.
 */
package com.ellavia.hover1.database;

public class GPSInfo {
	/**
	 * Stays null for objects made with the six-argument constructor, since the database assigns
	 * the key on insert.
	 */
	private Integer gpsinfoid;
	private  String location;			//位置
	private  String timeInterval;		//时间间隔
	private  String distance;	//距离
	private  String time;				//用时
	private  String topspeed;			//最高速度
	private  String avgspeed;			//平均速度

	/**
	 * Used for new records that have not been saved yet, so the id is left null.
	 */
	public GPSInfo(String location, String timeInterval, String distance, String time, String topspeed, String avgspeed) {
		super();
		this.location = location;
		this.timeInterval = timeInterval;
		this.distance = distance;
		this.time = time;
		this.topspeed = topspeed;
		this.avgspeed = avgspeed;
	}

	public GPSInfo() {
		super();
	}
	/**
	 * Used when rebuilding a row read from the table, key included.
	 */
	public GPSInfo(Integer displayInfoid, String location, String timeInterval, String distance, String time, String topspeed, String avgspeed){
		super();
		this.gpsinfoid = displayInfoid;
		this.location = location;
		this.timeInterval = timeInterval;
		this.distance = distance;
		this.time = time;
		this.topspeed = topspeed;
		this.avgspeed = avgspeed;
	}

	/**
	 * Returns the gpsinfoid column value; the getter and setter use the name id rather than the
	 * field name.
	 */
	public Integer getId() {
		return gpsinfoid;
	}

	public void setId(Integer displayInfoid) {
		this.gpsinfoid = displayInfoid;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(String timeInterval) {
		this.timeInterval = timeInterval;
	}

	public String getDistance() {return distance;	}

	public void setDistance(String distance) {this.distance = distance;	}

	public String getTopspeed() {return topspeed;	}

	public String getAvgspeed() {return avgspeed;	}

	public void setTopspeed(String topspeed) {this.topspeed = topspeed;}

	public void setAvgspeed(String avgspeed) {	this.avgspeed = avgspeed;}

	public String getTime() {
		return time;
	}


	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Null fields appear as the text null, since string concatenation converts them.
	 */
	@Override
	public String toString() {return "GPSInfo [gpsinfoid="+gpsinfoid+", location=" + location + ", timeInterval=" + timeInterval + ", distance=" + distance + ", time=" + time + ", topspeed=" + topspeed + ", avgspeed=" + avgspeed + "]";}
}

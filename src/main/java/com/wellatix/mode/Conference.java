/*
 * Holds a conference list result: a count plus a list of reservations, each pairing one
 * Reservation_mode record with its participant list. All types are Serializable, and the inner
 * classes are non-static, so each instance belongs to an enclosing instance that Java
 * serialization writes along with it.
 */
package com.wellatix.mode;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: Conference
 * @Description: 会议主体信息
 */
public class Conference implements Serializable{
	
	/**
	 * count is a separate field; nothing here keeps it equal to conference_reservations.size().
	 */
	public int count;
	public List<Reservation> conference_reservations;
	
	public class Reservation implements Serializable {
		
		public List<Participants_Mode> participants;
		
		public Reservation_mode reservation;
		
		public class Reservation_mode implements Serializable {
			public int conference_id;
			public int operator_id;
			public String conference_name;
			public int participant_limit;
			public String begin_time;
			public int duration;
			public String state;
			public String conference_type;
			public String meeting_id;
			public int admin_id;
			public int id;
			public String description;
			
		}
		
		public class Participants_Mode implements Serializable {
			
			public int id;
			public int conference_id;
			public String participant_uri;
			
		}
		
	}
	
	
	
	

}

/*
 * Holds a live conference listing: a count plus one Timely_Meeting_Mode row per entry, carrying
 * conference data together with one participant's id, URI, times and mute states.
 */
package com.wellatix.mode;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: Timely_Meeting
 * @Description: 实时会议
 */
public class Timely_Meeting implements Serializable {

	public int count;
	public List<Timely_Meeting_Mode> conference;

	public class Timely_Meeting_Mode implements Serializable {

		/**
		 * conference_id is a String here, while Conference and Pmr_Mode declare a field of the
		 * same name as int.
		 */
		public String conference_id;
		public int operator_id;
		public int admin_id;
		public String conference_name;
		public int conference_type;
		public int participant_id;
		public String participant_number_uri;
		public String start_time;
		public String end_time;
		public String platform_type;
		public String audio_rx_muted;
		public String video_rx_muted;
		  
		

	}

}

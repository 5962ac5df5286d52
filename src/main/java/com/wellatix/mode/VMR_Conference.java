/*
 * Holds a VMR conference listing: a count plus a list of VMR_Conference_Mode records. Unlike the
 * other mode classes, each record keeps its fields private and exposes them only through paired
 * getters and setters that store and return the value with no checks or conversions. One record
 * mixes room identity (number, name, title, department), access settings (two PINs, lock), billing
 * data (buy type and count, billing flag, rate, deduct date), usage (used, is_using, last used
 * time) and platform ids.
 */
package com.wellatix.mode;

import java.io.Serializable;
import java.util.List;

/*
 * VMR会议，如果有下一级，请对应添加
 */
public class VMR_Conference implements Serializable {
	/**
	 * count is stored apart from vmr_conference; nothing here derives one from the other, so
	 * whoever fills the object sets both.
	 */
	public int count;
	public List<VMR_Conference_Mode> vmr_conference;

	/**
	 * Non-static inner class: an instance can only be created through an enclosing VMR_Conference
	 * instance, and Java serialization writes that enclosing instance along with it.
	 */
	public class VMR_Conference_Mode implements Serializable {
		private int conference_vmr_id;
		private String conference_number;
		private String conference_name;
		private String conference_title;
		private String department;
		private String terminal_type;
		private int participants_count;
		private int admin_id;
		/**
		 * Both PINs are kept as strings, so leading zeros are kept as given.
		 */
		private String admin_pin;
		private String guest_pin;
		/**
		 * These two mute fields use camelCase names, unlike the snake_case of the other fields and
		 * of audio_rx_muted in Timely_Meeting; their accessors follow the same camelCase.
		 */
		private String audioRxMuted;
		private String videoRxMuted;
		/**
		 * lock, used and is_using are ints while is_billing is a String, so the flag-like values
		 * here come in two different types.
		 */
		private int lock;
		private String buy_type;
		private int buy_num;
		private String is_billing;
		private int rate_id;
		/**
		 * begin, end, last_used_time and deduct_date are plain strings; this class does no parsing
		 * and no check that begin comes before end.
		 */
		private String begin;
		private String end;
		private String state;
		private int used;
		private String last_used_time;
		private String deduct_date;
		private int is_using;
		private String platform_type;
		/**
		 * The two platform-specific conference ids are kept as separate strings next to
		 * platform_type.
		 */
		private String tp_conference_id;
		private String pexip_conference_id;
		private String conference_type;
		private int layout_id;

		/**
		 * Accessors below follow the field order; each getter returns the stored field and each
		 * setter overwrites it, so a null String or a zero int passes straight through.
		 */
		public int getConference_vmr_id() {
			return conference_vmr_id;
		}

		public void setConference_vmr_id(int conference_vmr_id) {
			this.conference_vmr_id = conference_vmr_id;
		}

		public String getConference_number() {
			return conference_number;
		}

		public void setConference_number(String conference_number) {
			this.conference_number = conference_number;
		}

		public String getConference_name() {
			return conference_name;
		}

		public void setConference_name(String conference_name) {
			this.conference_name = conference_name;
		}

		public String getConference_title() {
			return conference_title;
		}

		public void setConference_title(String conference_title) {
			this.conference_title = conference_title;
		}

		public String getDepartment() {
			return department;
		}

		public void setDepartment(String department) {
			this.department = department;
		}

		public String getTerminal_type() {
			return terminal_type;
		}

		public void setTerminal_type(String terminal_type) {
			this.terminal_type = terminal_type;
		}

		public int getParticipants_count() {
			return participants_count;
		}

		public void setParticipants_count(int participants_count) {
			this.participants_count = participants_count;
		}

		public int getAdmin_id() {
			return admin_id;
		}

		public void setAdmin_id(int admin_id) {
			this.admin_id = admin_id;
		}

		public String getAdmin_pin() {
			return admin_pin;
		}

		public void setAdmin_pin(String admin_pin) {
			this.admin_pin = admin_pin;
		}

		public String getGuest_pin() {
			return guest_pin;
		}

		public void setGuest_pin(String guest_pin) {
			this.guest_pin = guest_pin;
		}

		public String getAudioRxMuted() {
			return audioRxMuted;
		}

		public void setAudioRxMuted(String audioRxMuted) {
			this.audioRxMuted = audioRxMuted;
		}

		public String getVideoRxMuted() {
			return videoRxMuted;
		}

		public void setVideoRxMuted(String videoRxMuted) {
			this.videoRxMuted = videoRxMuted;
		}

		public int getLock() {
			return lock;
		}

		public void setLock(int lock) {
			this.lock = lock;
		}

		public String getBuy_type() {
			return buy_type;
		}

		public void setBuy_type(String buy_type) {
			this.buy_type = buy_type;
		}

		public int getBuy_num() {
			return buy_num;
		}

		public void setBuy_num(int buy_num) {
			this.buy_num = buy_num;
		}

		public String getIs_billing() {
			return is_billing;
		}

		public void setIs_billing(String is_billing) {
			this.is_billing = is_billing;
		}

		public int getRate_id() {
			return rate_id;
		}

		public void setRate_id(int rate_id) {
			this.rate_id = rate_id;
		}

		public String getBegin() {
			return begin;
		}

		public void setBegin(String begin) {
			this.begin = begin;
		}

		public String getEnd() {
			return end;
		}

		public void setEnd(String end) {
			this.end = end;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public int getUsed() {
			return used;
		}

		public void setUsed(int used) {
			this.used = used;
		}

		public String getLast_used_time() {
			return last_used_time;
		}

		public void setLast_used_time(String last_used_time) {
			this.last_used_time = last_used_time;
		}

		public String getDeduct_date() {
			return deduct_date;
		}

		public void setDeduct_date(String deduct_date) {
			this.deduct_date = deduct_date;
		}

		public int getIs_using() {
			return is_using;
		}

		public void setIs_using(int is_using) {
			this.is_using = is_using;
		}

		public String getPlatform_type() {
			return platform_type;
		}

		public void setPlatform_type(String platform_type) {
			this.platform_type = platform_type;
		}

		public String getTp_conference_id() {
			return tp_conference_id;
		}

		public void setTp_conference_id(String tp_conference_id) {
			this.tp_conference_id = tp_conference_id;
		}

		public String getPexip_conference_id() {
			return pexip_conference_id;
		}

		public void setPexip_conference_id(String pexip_conference_id) {
			this.pexip_conference_id = pexip_conference_id;
		}

		public String getConference_type() {
			return conference_type;
		}

		public void setConference_type(String conference_type) {
			this.conference_type = conference_type;
		}

		/**
		 * Like every int field here, layout_id reads 0 until it is set.
		 */
		public int getLayout_id() {
			return layout_id;
		}

		public void setLayout_id(int layout_id) {
			this.layout_id = layout_id;
		}

	}
}

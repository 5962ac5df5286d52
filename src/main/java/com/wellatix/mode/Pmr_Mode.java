/*
 * Holds one PMR record: a Pmr_entity with the conference settings plus a list of Aliases, each
 * tied back by conference_id.
 */
package com.wellatix.mode;

import java.io.Serializable;
import java.util.List;

/**
 * With the serial warning suppressed, no serialVersionUID is declared, so Java derives one from
 * the class shape and any field change alters it.
 */
@SuppressWarnings("serial")
public class Pmr_Mode implements Serializable {

	public Pmr_entity pmr;
	public List<Aliases> aliases;

	public class Pmr_entity implements Serializable {
		public String conference_type;
		public int id;
		public int admin_id;
		public String meeting_id;
		public int participant_limit;
		public String description;
		public String conference_name;

	}

	public class Aliases implements Serializable {
		public int conference_id;
		public String alias;
		public String description;
		public String conference_classification;
	}
}

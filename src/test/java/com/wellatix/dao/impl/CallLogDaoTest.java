/*
 * Checks Call_LogDaoImple against the Robolectric application's database: two inserts, the order
 * of findAll, findbyid looking up a number, and delete by id.
 */
package com.wellatix.dao.impl;

import static org.junit.Assert.assertEquals;

import com.wellatix.dao.Call_LogDao;
import com.wellatix.mode.Call_Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The call log store the call page writes and the call log page reads. */
@RunWith(RobolectricTestRunner.class)
public class CallLogDaoTest {

	@Test
	public void newestFirstFindByNumberAndDelete() {
		Call_LogDao dao = new Call_LogDaoImple(RuntimeEnvironment.getApplication());
		// addContact reports 1 for a single inserted row.
		assertEquals(1, dao.addContact(new Call_Log("甲", "1002", "2024-01-01 10:00:00", "")));
		dao.addContact(new Call_Log("乙", "1003", "2024-01-01 09:00:00", ""));
		List<Call_Log> all = dao.findAll();
		// The second insert comes first even though its time string is earlier, so findAll does
		// not order by the time text.
		assertEquals("乙", all.get(0).getName());
		assertEquals("1003", all.get(0).getNumber());
		assertEquals("2024-01-01 09:00:00", all.get(0).getTime());
		assertEquals(all.get(1).getId(), dao.findbyid("1002"));
		// findbyid yields an id for a known number and 0 for a number that is not stored.
		assertEquals(0, dao.findbyid("1009"));

		// deleteContact reports the number of rows it removed.
		assertEquals(1, dao.deleteContact(all.get(1).getId()));
		assertEquals(0, dao.findbyid("1002"));
		assertEquals(1, dao.findAll().size());
	}
}

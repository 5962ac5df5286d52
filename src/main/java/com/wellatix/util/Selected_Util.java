/*
 * Tracks a set of selected integer ids in one static HashSet; getaddInt toggles an id in or out
 * and returns its new state, and getselectd reports membership.
 */
package com.wellatix.util;

import java.util.HashSet;
import java.util.Set;

/**
 * @ClassName: Selected_Util
 * @Description: 判断是否选中与集合Id添加与删除
 *
 */
public class Selected_Util {
	
	
	public static Set<Integer> sets = new HashSet<Integer>();
	
	public static boolean getaddInt(Integer p){
		
		// Toggle: an id already present is removed and false returned, otherwise it is added and
		// true returned.
		if (getselectd(p)) {
			
			sets.remove(p);
			return false;
		}else {
			
			sets.add(p);
			return true;
		}
		
	}
	
	public static boolean getselectd(Integer p){
		
		
		 for (Integer i : sets) {
			
			 // Matches by reference or equals, so the result is the same as a value membership
			 // test; an empty set returns false.
			 if (i == p || (i != null && i.equals(p))) {
				
				 return true;
			}
		}
		
		
		return false;
		
	}

}

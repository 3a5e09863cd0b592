/*
 * Per-type minimum and maximum counts, looked up by type id. The first matching entry wins, and an
 * unknown type yields -1 for both.
 */
package com.norvinex.appbooster.jar.tools;

import java.util.ArrayList;

public class af_ListTypeLimits extends ArrayList<af_ListTypeLimits.af_TypeLimits> {

	private static final long serialVersionUID = -1581224902385732875L;

	
	 final int defaultmax = 99;

	public af_ListTypeLimits() {
		super();
	}


	public int getMaxForType(int type){
		for (af_TypeLimits limit: this){
			if (limit.getId() == type) return limit.max;
		}
		return	 -1;
	}
	public int getMinForType(int type){
		for (af_TypeLimits limit: this){
			if (limit.getId() == type) return limit.min;
		}
		return	 -1;
	}
	
	public class af_TypeLimits {

		/**
		 * max is -1 when the server omits it.
		 */
		int id, min, max;

		public af_TypeLimits(int id, int min, int max) {
			this.id = id;
			this.min = min;
			this.max = max;}
		
		public int getId(){
			return id;
		}
		
	}

	
}

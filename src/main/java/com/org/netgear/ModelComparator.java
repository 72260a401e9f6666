/*
 * Orders devices by their model strings in natural String order; if either device or its model is
 * null, the pair counts as equal.
 */
package com.org.netgear;

import java.util.Comparator;

public class ModelComparator implements Comparator<Device> {

	public ModelComparator() {
		super();
	}

	@Override
	public int compare(Device o1, Device o2) {
		if(o1 != null && o1.getModel() != null && o2 != null && o2.getModel() != null) {
			return o1.getModel().compareTo(o2.getModel());
		}
		return 0;
	}
	
}

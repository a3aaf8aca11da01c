package com.dorrotra.camerascanner.contract;

import com.dorrotra.camerascanner.base.Callback;

/**
 * Groups marker interfaces. Neither nested type declares members of its own.
 */
public interface TypeHolder {
	public interface SessionBinding extends Callback {
		
	}
	
	public interface EmptyMarker {
		
	}
	
}

package com.dorrotra.camerascanner.contract;

import com.dorrotra.camerascanner.base.Callback;

/**
 * Groups marker interfaces. SessionBinding and EmptyMarker declare no members of their own;
 * EditorMarker takes a listener of any type.
 */
public interface TypeHolder {
	public interface SessionBinding extends Callback {
		
	}
	
	public interface EmptyMarker {
		
	}
	
	public interface EditorMarker {
		void setListener(Object listener);
	}
	
}

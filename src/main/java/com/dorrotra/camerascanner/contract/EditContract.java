/*
 * Only Editor declares a method, and setListener takes a plain Object, so no type checks what the
 * editor is given.
 */
package com.dorrotra.camerascanner.contract;

import com.dorrotra.camerascanner.base.Callback;

/**
 * View and presenter pair for the editor screen. EditView and Presenter declare no members of
 * their own; Editor, which the editor screen implements, takes its Presenter through setListener.
 */
public interface EditContract {
	public interface EditView extends Callback {
		
	}
	
	public interface Presenter {
		
	}
	
	public interface Editor {
		void setListener(Object listener);
	}
	
}

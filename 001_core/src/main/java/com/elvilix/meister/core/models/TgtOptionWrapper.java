/*
 * Decides from an option's type bits whether a target uses it, and lets the target turn that use
 * on or off.
 */
package com.elvilix.meister.core.models;

import com.elvilix.core.exceptions.EditCheckException;
import com.elvilix.generated.Option;

public class TgtOptionWrapper extends OptionWrapper {
	
	
	public TgtOptionWrapper(MeisterDataParent parent, Option option) {
		super(parent,option);
	}

	public boolean isOptionUsed() {
		if(parent instanceof OMDependencyWrapper) {
			int Type = 0;
			try {
				// An edit-check failure is ignored and leaves Type at 0, so the option's own bits
				// decide.
				Type = ((OMDependencyWrapper) parent).getType(false);
			}
			catch (EditCheckException e) {				
			}
			if((Type & 0x20) == 0x20)
				return true;
		}
		// used if required (0x1) or explicitly used by the target (0x100)
		return (((getType() & 0x1) == 0x1) || ((getType() & 0x100) == 0x100));
	}
	
	public void setTgtUsed(boolean used) throws EditCheckException {
		if(used) {
			// Required options keep their type and others gain 0x100. Turning use off removes only
			// 0x100, so 0x101 becomes 0x1 and the option still counts as used.
			if ((getType() & 0x1) != 0x1)		
				setType(getType()|0x100);
		}
		else {			
			setType(getType() & ~0x100);
		}
	}

}

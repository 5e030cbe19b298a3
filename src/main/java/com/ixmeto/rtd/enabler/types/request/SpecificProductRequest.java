/*
 * Adds the creating ISAM ID and sequence number to a ModifyRequest and extends its validation with
 * null checks on both.
 */
package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Element;

public abstract class SpecificProductRequest extends ModifyRequest {
	
	
	private static final long serialVersionUID = 1L;

	@Element(name = "CreatingIsamId")
	protected String creatingIsamId;
	@Element(name = "CreatingIsamSeqNum")
	protected String creatingIsamSeqNum;
	
	protected SpecificProductRequest() {
		super();
	}
	
	@Override
	public Outcome validate() {
		Outcome superValidation;
		
		// Checks run in order and the first failure is returned: the parent's checks, then the
		// ISAM ID, then the sequence number; null means every check passed.
		if ((superValidation = super.validate()) != null)
			return superValidation;
		else if (creatingIsamId == null)
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "ISAM ID null");
		else if (creatingIsamSeqNum == null)
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "ISAM sequence number null");
		else
			return null;
	}
	
}

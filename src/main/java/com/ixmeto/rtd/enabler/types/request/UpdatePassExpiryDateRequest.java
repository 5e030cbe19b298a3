package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Updates the expiry date of the pass identified by its creating ISAM ID and sequence number.
 * <p>
 * It is possible to add additional parameters to the request by using {@link #addParam(String, Object)} method.
 *
 */
@Root(name = "UpdatePassExpiryDate")
public class UpdatePassExpiryDateRequest extends SpecificProductRequest {
	private static final long serialVersionUID = 1L;

	@ElementList(inline = true, required = false)
	private ArrayList<Param> params = new ArrayList<Param>();

	/**
	 * Base constructor for {@link UpdatePassExpiryDateRequest}.
	 * 
	 * @param cardId the card ID
	 * @param cardType the card type
	 * @param creatingIsamId the ID of the ISAM that created the product
	 * @param creatingIsamSeqNum the sequence number the ISAM gave the product
	 */
	public UpdatePassExpiryDateRequest(String cardId, CardType cardType, String creatingIsamId, String creatingIsamSeqNum) {
		this.cardId = cardId;
		this.cardType = cardType;
		this.creatingIsamId = creatingIsamId;
		this.creatingIsamSeqNum = creatingIsamSeqNum;
	}

	@Override
	public ModifyRequest addParam(String name, Object value) {
		// value must be non-null; it is stored as its toString() text.
		this.params.add(new Param(name, value.toString()));
		return this;
	}
}

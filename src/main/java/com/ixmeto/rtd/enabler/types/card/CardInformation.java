package com.ixmeto.rtd.enabler.types.card;

import com.ixmeto.rtd.enabler.types.card.itso.ITSOCard;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardType;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;

import java.io.Serializable;
import java.util.List;

/**
 * Contains card information that can be read from the card.
 */
public class CardInformation implements Serializable {
	/**
	 * The Ipe Header list parsed from the {@link ITSOCard}
	 */
	private final List<DirEntry> dirEntries;
	
	/**
	 * The id of the reader the card was read from
	 */
	private final String readerId;
	
	/**
	 * The {@link ITSOShell} parsed from the {@link ITSOCard}
	 */
	private final ITSOShell shellHeader;
	
	/**
	 * The {@link ITSOCardType} parsed from the {@link ITSOCard}
	 */    
	private final ITSOCardType cardType;

	public CardInformation(ITSOCard itsoCard) {
		// getDirFile() must not return null. The list is kept as returned and is not copied here.
		dirEntries = itsoCard.getDirFile().getDirEntries();
		readerId = itsoCard.getReaderId();
		shellHeader = itsoCard.getShellHeader();
		cardType = itsoCard.getCardType();
	}
	
	/**
	 * Returns the IPE Header List field.
	 * 
	 * @return The {@link List} of {@link DirEntry} of the card.
	 */
	public List<DirEntry> getIPEHeaderList() {
		return dirEntries;
	}
	
	/**
	 * Returns the Reader Id field.
	 * 
	 * @return The {@link String} of the Reader Id the card was read from.
	 */
	public String getReaderId() {
		return readerId;
	}
	
	/**
	 * Returns the Shell header field.
	 * 
	 * @return The {@link ITSOShell} of the card.
	 */
	public ITSOShell getShellHeader() {
		return shellHeader;
	}
	
	/**
	 * Returns the Card Type field.
	 * 
	 * @return The {@link ITSOCardType}.
	 */
	public ITSOCardType getCardType() {
		return cardType;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("CardInformation [IPEHeaderList=").append(getIPEHeaderList()).append(", ReaderId=")
								  .append(getReaderId()).append(", ShellHeader=").append(getShellHeader()).append(", CardType=").append(getCardType())
								  .append("]").toString();
	}

	/**
	 * hashCode and equals must cover the same four fields; change both together.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cardType == null) ? 0 : cardType.hashCode());
		result = prime * result + ((dirEntries == null) ? 0 : dirEntries.hashCode());
		result = prime * result + ((readerId == null) ? 0 : readerId.hashCode());
		result = prime * result + ((shellHeader == null) ? 0 : shellHeader.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof CardInformation))
			return false;
		CardInformation other = (CardInformation) obj;
		// cardType is compared by reference, not with equals; hashCode uses cardType.hashCode().
		if (cardType != other.cardType)
			return false;
		if (dirEntries == null) {
			if (other.dirEntries != null)
				return false;
		} else if (!dirEntries.equals(other.dirEntries))
			return false;
		if (readerId == null) {
			if (other.readerId != null)
				return false;
		} else if (!readerId.equals(other.readerId))
			return false;
		if (shellHeader == null) {
			if (other.shellHeader != null)
				return false;
		} else if (!shellHeader.equals(other.shellHeader))
			return false;
		return true;
	}	
}

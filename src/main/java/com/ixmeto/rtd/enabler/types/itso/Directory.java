package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents the instance data structure found in a directory.
 * <p>
 * A directory starts with a two byte header, followed by the 5 byte directory
 * entries (shell entries first, then log entries), the packed Sector Check Table
 * (SCT), the sequence number of the directory, the system instance identifier and
 * the seal.
 */
public class Directory implements Serializable {

	/**
	 * One slot per directory entry, shell entries first and then log entries. An all-zero entry is
	 * stored as null, so a slot's index always equals its entry position.
	 */
	protected List<DirEntry> dirEntries;

	private byte[] sct = null;

	/** The original packed SCT data */
	private byte[] originalSct = null;

	private Header header;

	private short dirSeqNum;

	private InstanceID instanceID;

	private byte[] seal;

	/**
	 * Constructs a directory from the given data.
	 *
	 * @param data
	 * 
	 * @param isFixedLogId
	 *       True if the Log Directory Entry IDs are fixed, False if they are
	 *            sequential
	 */
	public Directory( ITSOShell shell, byte[] data, int index, boolean isFixedLogId ) throws IndexOutOfBoundsException
	{
		dirEntries = new ArrayList<DirEntry>();

		dirSeqNum = 0;
		instanceID = null;
		seal = null;

		short sctLength = shell.getSCTLength();
		short maxNumOfEntries = shell.getNumDirEntries();

		// From index on, this reads a 2-byte header, 5 bytes per entry, sctLength packed SCT
		// bytes, 1 sequence byte, a 5-byte instance ID and an 8-byte seal. With 4 entries and a
		// 3-byte SCT that is 2 + 20 + 3 + 1 + 5 + 8 = 39 bytes.
		int i = index;
		header = new Header( data, i );
		i += 2;

		byte[] dirEntry = new byte[5];

		int j, k = 0;
		boolean isEmptyEntry = true;

		// getNumLogEntries reads the header, so the header must be parsed before this loop. The
		// first maxNumOfEntries minus log-count slots are shell entries.
		for ( k = 0; k < ( maxNumOfEntries ) - getNumLogEntries(); k++ )
		{
			for ( j = 0, isEmptyEntry = true; j < 5; j++, i++ )
			{
				dirEntry[j] = data[i];
				if ( dirEntry[j] != 0 )
				{
					isEmptyEntry = false;
				}
			}

			if ( isEmptyEntry )
			{
				dirEntries.add( null );
			}
			else
			{
				DirEntry de = new IPEDirEntry( dirEntry, 0, k );
				dirEntries.add( de );
			}
		}

		// The last 0 to 2 slots are log entries. With fixed IDs every one gets 0x0E; otherwise
		// slot k gets k + 1.
		for ( k = ( maxNumOfEntries - getNumLogEntries() ); k < maxNumOfEntries; k++ )
		{
			for ( j = 0, isEmptyEntry = true; j < 5; j++, i++ )
			{
				dirEntry[j] = data[i];
				if ( dirEntry[j] != 0 )
				{
					isEmptyEntry = false;
				}
			}

			if ( isEmptyEntry )
			{
				dirEntries.add( null );
			}
			else
			{
				DirEntry de;
				if ( isFixedLogId )
				{
					de = new LogDirEntry( dirEntry, k, 0x0E );
				}
				else
				{
					de = new LogDirEntry( dirEntry, k, k + 1 );
				}

				dirEntries.add( de );
			}
		}

		/*
		 * Unpack the Sector Check Table (SCT). This data is a list of values
		 * which are pointers to other sectors, packed into bytes. As such, we
		 * have to unpack them first.
		 */

		originalSct = new byte[sctLength];
		// The packed table is kept exactly as read so getOriginalSCT can return it.
		for ( j = 0; j < sctLength; j++, i++ )
		{
			originalSct[j] = data[i];
		}

		sct = Directory.unpackSct( shell.getNumSectors(), originalSct );

		dirSeqNum = ByteUtils.b2s( data[i++] );
		instanceID = new InstanceID( i, data );
		i += 5;

		// copyOfRange pads with zeros if data ends before all 8 seal bytes.
		seal = Arrays.copyOfRange( data, i, i + 8 );
		// Each present shell entry is classified by where its SCT chain ends; entry b starts at
		// sct[b].
		for ( int b = 0; b < maxNumOfEntries - this.getNumLogEntries(); b++ )
		{
			if ( this.getDirEntry( b ) != null )
			{
				IPEDirEntry ipe = ( IPEDirEntry ) this.getDirEntry( b );

				if ( this.sct.length > 0 )
				{
					byte sct_position = this.sct[b];
					/*
					 * follow the SCT chain until it ends or points to itself, taking
					 * at most as many steps as the table has entries
					 */
					int steps = 0;

					// SCT values are 1-based sector positions, hence the -1 when indexing. The
					// chain ends on 0, on the last two positions, or on a self-pointing value. The
					// step limit ends a cycle between entries.
					while ( ( sct_position > 0 )
							&& ( sct_position < ( shell.getNumSectors() - 2 ) )
							&& ( ( sct_position != this.sct[sct_position - 1] ) )
							&& ( steps++ < this.sct.length ) )
					{
						sct_position = this.sct[sct_position - 1];
					}

					// Ending on numSectors - 1 means valid and numSectors - 2 means blocked.
					// Anything else, such as 0, a self-pointing value or a cut cycle, means
					// unused.
					if ( sct_position == ( shell.getNumSectors() - 1 ) )
					{
						ipe.setProductState( IPEDirEntry.ProductState.VALID );
					}
					else if ( sct_position == ( shell.getNumSectors() - 2 ) )
					{
						ipe.setProductState( IPEDirEntry.ProductState.BLOCKED );
					}
					else
					{
						ipe.setProductState( IPEDirEntry.ProductState.UNUSED );
					}
				}
				else
				{
					ipe.setProductState( IPEDirEntry.ProductState.UNUSED );
				}
			}
		}
	}

	/**
	 * Creates an empty directory.
	 */
	protected Directory()
	{
		dirEntries = new ArrayList<DirEntry>();

		dirSeqNum = 0;
		instanceID = null;
		seal = null;
	}

	public void setShellBlocked( ITSOShell shell )
	{
		// Passes this directory's blocked flag to the shell.
		shell.setBlocked( this.isShellBlocked() );
	}

	/**
	 * Returns the header code of this directory.
	 *
	 * @return
	 */
	public Header getHeader()
	{
		return header;
	}

	/**
	 * Returns a value to indicate whether this shell is active or not.
	 *
	 * @return
	 */
	public boolean isShellBlocked()
	{
		// Bit 0 of the header bitmap.
		return ( ByteUtils.isBitSet( header.getBitMap(), 0 ) ? true : false );
	}

	/**
	 * Returns the Number of Log Entries.
	 *
	 * @return A byte containing the number of log entries.
	 */
	public byte getNumLogEntries()
	{
		// Bit 1 is checked before bit 2, so the count is only ever 0, 1 or 2.
		if ( ByteUtils.isBitSet( header.getBitMap(), 1 ) )
		{
			return 0x01;
		}
		else if ( ByteUtils.isBitSet( header.getBitMap(), 2 ) )
		{
			return 0x02;
		}

		return 0x00;
	}

	/**
	 * Returns a list of directory entries.
	 *
	 * @return List containing all directory entries.
	 */
	public List<DirEntry> getDirEntries()
	{
		// This is a copy with the empty slots removed, so list positions need not match entry
		// positions. Use getDirEntry for positional access.
		List<DirEntry> list = new ArrayList<DirEntry>( dirEntries );
		for ( Iterator<DirEntry> itt = list.iterator(); itt.hasNext(); )
		{
			if ( itt.next() == null )
			{
				itt.remove();
			}
		}
		return list;
	}

	/**
	 * Returns the directory entry associated with the given index.
	 *
	 * @param index
	 *            The index of the directory entry to return
	 * @return A DirectoryEntry at index in the directory or null
	 */
	public DirEntry getDirEntry( int index )
	{
		// Null for an empty slot. An index past the last slot throws IndexOutOfBoundsException.
		return dirEntries.get( index );
	}

	/** Returns the unpacked SCT data */
	public byte[] getSct()
	{
		return ( sct != null ? sct.clone() : null );
	}

	/** Returns the original packed SCT data */
	public byte[] getOriginalSCT()
	{
		return ( originalSct != null ? originalSct.clone() : null );
	}

	/**
	 * Returns the Sequence Number of the Directory
	 *
	 * @return Sequence Number of the Directory
	 */
	public short getDirSeqNum()
	{
		return dirSeqNum;
	}

	/**
	 * Returns the KID that was used to create the seal.
	 *
	 * @return
	 */
	public byte getKID()
	{
		return instanceID.getKID();
	}

	/**
	 * Returns the instance number of directory.
	 *
	 * @return
	 */
	public byte getIns()
	{
		return instanceID.getIterationNum();
	}

	public String getIsamID()
	{
		return instanceID.getISAMID();
	}

	/**
	 * Returns the system instance id of the directory.
	 *
	 * @return the instance id
	 */
	public InstanceID getInstanceID()
	{
		return instanceID;
	}

	/**
	 * Returns the seal of the directory.
	 *
	 * @return
	 */
	public byte[] getSeal()
	{
		return ( seal != null ? seal.clone() : null );
	}

	/**
	 * Unpack the Sector Check Table (SCT) data. The values are packed with a
	 * bit length that depends on the number of sectors; each unpacked value is
	 * stored in its own byte. This makes them easier to consume.
	 *
	 * @param numberOfSectors
	 * @param packedSCT
	 * @return
	 */
	private static byte[] unpackSct( short numberOfSectors, byte[] packedSCT )
	{
		// At least 3 sectors are needed, or the array size is negative. 16 sectors give 13 values.
		byte[] unpackedSCT = new byte[numberOfSectors - 3];
		byte bitLength = 0;

		/*
		 * The bit length is the number of bits needed to hold a value below
		 * the number of sectors.
		 */
		for ( int i = 0; i < ( numberOfSectors * 2 ); i = ( 1 << bitLength ) )
		{
			if ( i >= numberOfSectors )
			{
				break;
			}
			bitLength++;
		}

		// Bits are read most significant first. bitCount is the number of unread bits left in
		// packedSCT[currentByte].
		int currentByte = 0;
		int bitCount = Byte.SIZE;
		int shift;
		int j;
		// With 3 bits, bytes 10110011 01... give 101 = 5, then 100 = 4, then the leftover 11
		// joined with the next byte's top bit gives 110 = 6.
		for ( j = 0; j < unpackedSCT.length; j++ )
		{
			// This branch runs when the value uses all remaining bits of the current byte and
			// possibly some of the next.
			if ( bitCount - bitLength <= 0 )
			{
				unpackedSCT[j] = packedSCT[currentByte++];

				// keep only the bits left over in the current byte
				switch ( bitCount )
				{
					case 1:
						unpackedSCT[j] &= 0x01;
						break;
					case 2:
						unpackedSCT[j] &= 0x03;
						break;
					case 3:
						unpackedSCT[j] &= 0x07;
						break;
					case 4:
						unpackedSCT[j] &= 0x0F;
						break;
					case 5:
						unpackedSCT[j] &= 0x1F;
						break;
					case 6:
						unpackedSCT[j] &= 0x3F;
						break;
					case 7:
						unpackedSCT[j] &= 0x7F;
						break;
				}

				// move the leftover bits to the higher order bits (left most)
				// and add the leading bits of the next byte
				shift = bitLength - bitCount;
				unpackedSCT[j] = ( byte ) ( unpackedSCT[j] << shift );
				bitCount = Byte.SIZE - shift;
				// a value that ends on the byte boundary takes nothing from the next byte
				if ( shift > 0 )
				{
					unpackedSCT[j] += ( byte ) ( ( packedSCT[currentByte] & 0xFF ) >>> bitCount );
				}
			}
			else
			{
				/*
				 * Take the next bits of the current byte and shift them to the
				 * lower order bits (right most)
				 */
				unpackedSCT[j] = ( byte ) ( ( ( ( packedSCT[currentByte] & 0xFF ) << ( Byte.SIZE - bitCount ) ) & 0xFF ) >>> ( Byte.SIZE - bitLength ) );

				/* Mark remaining number of bits */
				bitCount = bitCount - bitLength;
			}
		}
		return unpackedSCT;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Directory [header=");
		builder.append(this.header);
		builder.append(", ");
		if (this.dirEntries != null) {
			builder.append("dirEntries=");
			builder.append(this.getDirEntries());
			builder.append(", ");
		}
		if (this.sct != null) {
			builder.append("sct=[");
			// Labels are 1-based to match the sector positions that SCT values point to.
			for (int i = 0; i < sct.length - 1; i++) {
				builder.append(i+1);
				builder.append(":" );
				builder.append( sct[i] );
				builder.append(", ");
			}
			builder.append(sct.length);
			builder.append(":" );
			builder.append( sct[sct.length -1] );
			builder.append("]");
			builder.append(", ");
		}
		builder.append("dirSeqNum=");
		builder.append(this.dirSeqNum);
		builder.append(", ");
		if (this.instanceID != null) {
			builder.append("instanceID=");
			builder.append(this.instanceID);
			builder.append(", ");
		}
		if (this.seal != null) {
			builder.append("seal=0x");
			builder.append(ByteUtils.byteArrayToString(this.seal));
			builder.append(", ");
		}
		builder.append("isShellBlocked=");
		builder.append(this.isShellBlocked());
		builder.append("]");
		return builder.toString();
	}

	public boolean isNewerThan (Directory directory ) 
	{
		boolean result = false;
		
		// 0x00 counts as newer than 0xFF, and 0xFF as older than 0x00, so the one-byte sequence
		// number can wrap. Equal numbers also count as newer.
		if ((directory.dirSeqNum == 0xFF) && (this.dirSeqNum == 0x00)) 
		{
			return true;
		}
		else if ((this.dirSeqNum == 0xFF) && (directory.dirSeqNum == 0x00))
		{
			return false;
		}
		else if (directory.dirSeqNum <= this.dirSeqNum) {
			return true;
		}
		
		return result;
	}
	
}

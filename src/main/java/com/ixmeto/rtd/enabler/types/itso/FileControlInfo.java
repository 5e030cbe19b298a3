/*
 * Reads a nested TLV structure in three levels: nodes tagged 0x6F at the top are opened, tag 0xA5
 * nodes inside them are opened, and inside those a 0xC0 node becomes the ITSOShell (parsed from
 * its data at offset 0) and a 0xE0 node becomes the ParameterEF (built from its data and its
 * sub-blocks). Tags not listed are skipped at every level.
 */
package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.a.TlvParser;
import com.ixmeto.rtd.enabler.common.a.TlvNode;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class FileControlInfo implements Serializable
{
	private ITSOShell shell;

	private ParameterEF parameterEF;

	public FileControlInfo( List<TlvNode> nodes )
	{
		for ( Iterator<TlvNode> iterator = nodes.iterator(); iterator.hasNext(); )
		{
			TlvNode node = iterator.next();
			switch ( node.getTag() )
			{
				case 0x6F:
					parseFciBody( node.asBlocks() );
					break;
			}
		}
	}

	/**
	 * Parses the raw bytes from offset into TLV nodes first, then walks them as the list
	 * constructor does.
	 */
	public FileControlInfo( byte[] data, int offset )
	{
		this( new TlvParser().parse( data, offset ) );
	}

	private void parseFciBody( List<TlvNode> nodes )
	{
		for ( Iterator<TlvNode> iterator = nodes.iterator(); iterator.hasNext(); )
		{
			TlvNode node = iterator.next();
			switch ( node.getTag() )
			{
				case (byte) 0xA5:
					parseProprietary( node.asBlocks() );
					break;
			}
		}
	}

	private void parseProprietary( List<TlvNode> nodes )
	{
		for ( Iterator<TlvNode> iterator = nodes.iterator(); iterator.hasNext(); )
		{
			TlvNode node = iterator.next();
			switch ( node.getTag() )
			{
				case (byte) 0xC0:
					// A repeated tag replaces the earlier result; when a tag is absent its getter
					// returns null.
					shell = new ITSOShell( node.getData(), 0 );
					break;
				case (byte) 0xE0:
					parameterEF = new ParameterEF( node.getData(), node.asBlocks() );
					break;
			}
		}
	}

	public ITSOShell getITSOShell()
	{
		return shell;
	}

	public ParameterEF getParameterEF()
	{
		return parameterEF;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append( "FileControlInfo [" );
		if ( shell != null )
		{
			builder.append( "shell=" );
			builder.append( shell );
			builder.append( ", " );
		}
		if ( parameterEF != null )
		{
			builder.append( "paramEF=" ).append( parameterEF );
		}
		builder.append( "]" );
		return builder.toString();
	}

}

/*
 * Splits a string into tokens at any character from a delimiter set and hands them out as an
 * Enumeration of Strings. Runs of delimiters are skipped unless returnDelims is set, in which case
 * each delimiter comes back as its own one-character token. hasMoreElements finds the start of the
 * next token and stores it in nextPosition, which the following nextToken uses once.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class PathTokenizer implements Enumeration
{
	private int position = 0, nextPosition = -1, length;
	private boolean hasCachedPosition = false;
	private String text, delimiters;
	private boolean returnDelims;
	/**
	 * The highest delimiter character; any character above it is known not to be a delimiter
	 * without searching the set.
	 */
	private char maxDelimiter;

//==================================================================
	private void computeMaxDelimiter()
	{
		if (delimiters == null)
		{ 
			maxDelimiter = 0; 
			return; 
		}
		char m = 0;
		for (int i = 0; i < delimiters.length(); i++)
		{
			char c = delimiters.charAt(i);
			if (m < c)
			m = c;
		}
		maxDelimiter = m;
	}

//------------------------------------------------------------------
	public PathTokenizer(String str, String delim, boolean returnDelims) 
	{
		this.text = str;
		this.length = str.length();
		this.delimiters = delim;
		this.returnDelims = returnDelims;
		computeMaxDelimiter();
	}

//------------------------------------------------------------------
	public PathTokenizer(String str) 
	{
		this(str, " \t\n\r\f", false);
	}

//==================================================================
	private int skipDelimiters(int startPos) 
	{
		// With null delimiters maxDelimiter is 0, and tokenizing fails here.
		if (delimiters == null)
		throw new NullPointerException();
		int position = startPos;
		
		// When delimiters are returned nothing is skipped, and the start position comes back
		// unchanged.
		while (!returnDelims && position < length) 
		{
			char c = text.charAt(position);
			if ((c > maxDelimiter) || (delimiters.indexOf(c) < 0))
			break;
			position++;
		}
		return position;
	}

//------------------------------------------------------------------
	private int scanToken(int startPos) 
	{
		int position = startPos;
		while (position < length) 
		{
			char c = text.charAt(position);
			if ((c <= maxDelimiter) && (delimiters.indexOf(c) >= 0))
			break;
			position++;
		}
		// A token that starts on a delimiter is that one character. For "a/b" with delimiter "/"
		// and returnDelims set, the tokens are "a", "/" and "b".
		if (returnDelims && (startPos == position)) 
		{
			char c = text.charAt(position);
			if ((c <= maxDelimiter) && (delimiters.indexOf(c) >= 0))
			position++;
		}
		return position;
	}

//------------------------------------------------------------------
	private boolean advanceToNextToken()
	{
		nextPosition = skipDelimiters(position);
		if (nextPosition < length)
		return true;
		else
		return false;
	}
//==================================================================
	public final String nextToken() 
	{
		int currentPos = (nextPosition >= 0 && !hasCachedPosition) ? nextPosition : skipDelimiters(position);
		hasCachedPosition = false;
		nextPosition = -1;
		
		// When only delimiters are left, as after "x" in "  x " with the default set,
		// NoSuchElementException is thrown.
		if (currentPos >= length)
		throw new NoSuchElementException();
		position = scanToken(currentPos);
		return text.substring(currentPos, position);
	}

//------------------------------------------------------------------
	public final boolean hasMoreElements() 
	{
		return advanceToNextToken();
	}

//------------------------------------------------------------------
	public final Object nextElement() 
	{
		return nextToken();
	}

}

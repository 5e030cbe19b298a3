package com.ixmeto.rtd.enabler.types;

/**
 * <code>RTDEException</code> is a wrapper exception class used to enrich a typical <code>Exception</code> with header information taken from any
 * <code>Outcome</code> which caused the exception.
 */
public class RTDEException extends Exception
{
	private final Outcome outcome;

	public RTDEException(Outcome outcome)
	{
		super();
		this.outcome = outcome;
	}

	public RTDEException(Outcome outcome, String detailMessage)
	{
		super(detailMessage);
		this.outcome = outcome;
	}

	public RTDEException(Outcome outcome, Throwable throwable)
	{
		super(throwable);
		this.outcome = outcome;
	}

	public RTDEException(Outcome outcome, String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
		this.outcome = outcome;
	}

	@Override
	public String getLocalizedMessage()
	{
		// Requires a non-null outcome. Yields "(State=s, Code=c): message"; the message part reads
		// "null" when no detail message or cause was given.
		return new StringBuilder().append("(State=").append(outcome.getState()).append(", Code=").append(outcome.getCode()).append("): ").append(super.getLocalizedMessage()).toString();
	}

	public Outcome getOutcome()
	{
		return outcome;
	}
}

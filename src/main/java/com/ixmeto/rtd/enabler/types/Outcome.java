package com.ixmeto.rtd.enabler.types;

/**
 * Result of an operation: the state it was in, what happened, an optional hint and the id of the
 * request it belongs to.
 */
public class Outcome
{
	/**
	 * State of the operation the outcome belongs to.
	 */
	public enum State
	{
		START
	}

	/**
	 * What happened.
	 */
	public enum Code
	{
		SUCCESS,
		DENIED_PARAMETER_VALIDATION,
		ERROR_CM_APDU_SW,
		ERROR_CM_IO,
		ERROR_CM_MULTIPLE_PRESENT,
		ERROR_CM_NOT_PRESENT,
		ERROR_CM_UNSUPPORTED,
		ERROR_RTD_CARD_NOT_SUPPORTED,
		ERROR_RTD_NOT_PERFORMED,
		ERROR_RTD_NO_TXN
	}

	private final State state;
	private final Code code;
	private final String hint;
	private final String requestId;

	public Outcome(State state, Code code)
	{
		this(state, code, null, null);
	}

	public Outcome(State state, Code code, String hint)
	{
		this(state, code, hint, null);
	}

	public Outcome(State state, Code code, String hint, String requestId)
	{
		this.state = state;
		this.code = code;
		this.hint = hint;
		this.requestId = requestId;
	}

	public State getState()
	{
		return state;
	}

	public Code getCode()
	{
		return code;
	}

	/**
	 * @return a description of the cause, or null.
	 */
	public String getHint()
	{
		return hint;
	}

	/**
	 * @return the id of the request this outcome belongs to, or null.
	 */
	public String getRequestId()
	{
		return requestId;
	}
}

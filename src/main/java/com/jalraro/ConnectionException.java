/*
 * Checked exception for connection failures, with an optional message; getStatus always returns
 * "Unknown".
 */
package com.jalraro;

public class ConnectionException extends Exception
{	
	private static final long serialVersionUID = 2L;

	public ConnectionException()
	{
	}
	
	public ConnectionException(String aError)
	{
		super(aError);
	}
	
	public String getStatus()
	{
		return("Unknown");
	}
}

/*
 * Checked exception with only the implicit no-argument constructor.
 */
package com.jalraro;

public class UIException extends Exception
{	
    private static final long serialVersionUID = 4L;
}

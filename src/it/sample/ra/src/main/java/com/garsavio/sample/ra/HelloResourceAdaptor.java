/*
 * Declares an empty public class with no members apart from the implicit constructor.
 */
package com.garsavio.sample.ra;

public class HelloResourceAdaptor
{
}

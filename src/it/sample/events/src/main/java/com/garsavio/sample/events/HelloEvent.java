/*
 * Declares an empty public class that has only Java's implicit no-argument constructor.
 */
package com.garsavio.sample.events;

public class HelloEvent
{
}

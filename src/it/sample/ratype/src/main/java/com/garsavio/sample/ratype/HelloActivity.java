/*
 * Declares an empty public class whose only constructor is the implicit no-argument one.
 */
package com.garsavio.sample.ratype;

public class HelloActivity
{
}

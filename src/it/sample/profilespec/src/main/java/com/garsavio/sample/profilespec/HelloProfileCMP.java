/*
 * Declares an empty public class; it has no members beyond the implicit constructor.
 */
package com.garsavio.sample.profilespec;

public class HelloProfileCMP
{
}

/*
 * Declares a class with one private field holding a HelloEvent from the events package.
 */
package com.garsavio.sample.sbb;

public class HelloSbb
{
   /**
    * The fully qualified type name means no import of the events package is needed.
    */
   private com.garsavio.sample.events.HelloEvent lastEvent;
}

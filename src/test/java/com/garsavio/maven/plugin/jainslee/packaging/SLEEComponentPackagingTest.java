/*
 * Checks SLEEComponentPackaging: two constants map to lowercase ids, every constant's id is
 * accepted, and other, uppercase or null ids are rejected.
 */
package com.garsavio.maven.plugin.jainslee.packaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SLEEComponentPackagingTest
{
   @Test
   public void acceptsOnlyTheComponentPackagingIds()
   {
      assertEquals("jainslee-sbb-jar", SLEEComponentPackaging.SBB.toString());
      assertEquals("jainslee-profilespec-jar", SLEEComponentPackaging.PROFILESPEC.toString());
      for (SLEEComponentPackaging packaging : SLEEComponentPackaging.values())
      {
         // The id doubles as the assertion message, naming whichever constant fails.
         assertTrue(packaging.toString(), SLEEComponentPackaging.isValidProjectPackaging(packaging.toString()));
      }
      assertFalse(SLEEComponentPackaging.isValidProjectPackaging("jar"));
      assertFalse(SLEEComponentPackaging.isValidProjectPackaging("jainslee-du-jar"));
      assertFalse(SLEEComponentPackaging.isValidProjectPackaging("JAINSLEE-SBB-JAR"));
      // Null must return false; an exception would fail the test.
      assertFalse(SLEEComponentPackaging.isValidProjectPackaging(null));
   }
}

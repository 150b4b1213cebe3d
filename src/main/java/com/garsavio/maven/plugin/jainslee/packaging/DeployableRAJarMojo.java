package com.garsavio.maven.plugin.jainslee.packaging;

/**
 * Creates an "<code>-ra.jar</code>" file that contains only the
 * JAIN SLEE Resource Adaptors.
 *
 * @goal deployable-ra-jar
 * @execute lifecycle="jainslee" phase="prepare-package"
 * @phase package
 */
public class DeployableRAJarMojo extends DeployableJarAbstractMojo
{
   /**
    * Appended by getJarName to give the resource adaptor jar name, ending in "-ra.jar".
    */
   public static final String RA_JAR_SUFFIX = "-ra.jar";
   
   @Override
   protected String getJarFileSuffix()
   {
      return RA_JAR_SUFFIX;
   }

}

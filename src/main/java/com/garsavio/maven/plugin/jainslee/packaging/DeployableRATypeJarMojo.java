package com.garsavio.maven.plugin.jainslee.packaging;

/**
 * Creates an "<code>-ratype.jar</code>" file that contains only the
 * JAIN SLEE RATypes.
 *
 * @goal deployable-ratype-jar
 * @execute lifecycle="jainslee" phase="prepare-package"
 * @phase package
 */
public class DeployableRATypeJarMojo extends DeployableJarAbstractMojo
{
   /**
    * Appended by getJarName to give the resource adaptor type jar name, ending in "-ratype.jar".
    */
   public static final String RATYPE_JAR_SUFFIX = "-ratype.jar";
   
   @Override
   protected String getJarFileSuffix()
   {
      return RATYPE_JAR_SUFFIX;
   }

}

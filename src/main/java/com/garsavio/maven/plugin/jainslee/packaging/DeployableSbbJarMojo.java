package com.garsavio.maven.plugin.jainslee.packaging;

/**
 * Creates an "<code>-sbb.jar</code>" file that contains only the
 * JAIN SLEE SBBs.
 *
 * @goal deployable-sbb-jar
 * @execute lifecycle="jainslee" phase="prepare-package"
 * @phase package
 */
public class DeployableSbbJarMojo extends DeployableJarAbstractMojo
{
   /**
    * Appended by getJarName to give the SBB jar name, ending in "-sbb.jar" for this project.
    */
   public static final String SBB_JAR_SUFFIX = "-sbb.jar";
   
   @Override
   protected String getJarFileSuffix()
   {
      return SBB_JAR_SUFFIX;
   }

}

package com.garsavio.maven.plugin.jainslee.packaging;

/**
 * Creates an "<code>-profilespec.jar</code>" file that contains only the
 * JAIN SLEE Profiles.
 *
 * @goal deployable-profilespec-jar
 * @execute lifecycle="jainslee" phase="prepare-package"
 * @phase package
 */
public class DeployableProfileSpecJarMojo extends DeployableJarAbstractMojo
{
   /**
    * Appended by getJarName to give the profile specification jar name, ending in
    * "-profilespec.jar".
    */
   public static final String PROFILE_JAR_SUFFIX = "-profilespec.jar";
   
   @Override
   protected String getJarFileSuffix()
   {
      return PROFILE_JAR_SUFFIX;
   }

}

package com.garsavio.maven.plugin.jainslee.packaging;

/**
 * Creates an "<code>-events.jar</code>" file that contains only the
 * JAIN SLEE Events.
 *
 * @goal deployable-events-jar
 * @execute lifecycle="jainslee" phase="prepare-package"
 * @phase package
 */
public class DeployableEventsJarMojo extends DeployableJarAbstractMojo
{
   /**
    * The suffix is appended to the name built by getJarName, so the project's events jar ends in
    * "-events.jar".
    */
   public static final String EVENTS_JAR_SUFFIX = "-events.jar";
   
   @Override
   protected String getJarFileSuffix()
   {
      return EVENTS_JAR_SUFFIX;
   }

}

/*
 * Packs the compiled classes directory into one component jar whose file name ends with a suffix
 * each subclass supplies. execute calls createArchive, which picks include patterns (the user list
 * or the default) and exclude patterns (the fixed mandatory ones followed by user or default ones)
 * and hands them to the Maven archiver backed by the injected Plexus jar archiver. The finished
 * jar then becomes the project's main artifact file and is also attached as a "jar" artifact.
 * Subclasses only supply getJarFileSuffix and may override the default include and exclude lists.
 */
package com.garsavio.maven.plugin.jainslee.packaging;

import java.io.File;

import org.apache.maven.archiver.MavenArchiveConfiguration;
import org.apache.maven.archiver.MavenArchiver;
import org.apache.maven.plugin.MojoExecutionException;
import org.codehaus.plexus.archiver.jar.JarArchiver;

public abstract class DeployableJarAbstractMojo extends PackageAbstractMojo
{
   /**
    * <i>Maven Internal</i>: The Jar archiver.
    *
    * @parameter expression="${component.org.codehaus.plexus.archiver.Archiver#jar}"
    * @required
    */
   private JarArchiver jarArchiver;

   /**
    * <i>Maven Internal</i>: The archive configuration to use.
    *
    * @parameter
    */
   private MavenArchiveConfiguration archive = new MavenArchiveConfiguration();
   
   
   
   // -----------------------------------------------------------------------
   // 
   // jar configuration 
   // 
   // -----------------------------------------------------------------------

   /**
    * The list of resources we want to transfer.
    *
    * @parameter
    */
   private String includes[];

   /**
    * The list of resources we want to exclude when transferring
    * the
    * library.
    *
    * @parameter
    */
   private String excludes[];

   // -----------------------------------------------------------------------
   // 
   // Mojo methods
   // 
   // -----------------------------------------------------------------------

   private File createArchive() throws MojoExecutionException
   {
      // The name comes from the project plus the subclass suffix, e.g. "-sbb.jar" for the SBB
      // goal, and the jar goes into the JAIN SLEE output directory.
      File jarFile = new File(jainsleeOutputDirectory, getJarName(project, getJarFileSuffix()));

      MavenArchiver archiver = new MavenArchiver();
      archiver.setArchiver (jarArchiver);
      archiver.setOutputFile (jarFile);

      try
      {
         // A missing classes directory only logs a warning, and the archive is still created,
         // giving a jar with no class entries.
         if (!classesDirectory.exists())
         {
            getLog().warn("Deployable JAR will be empty - no content was marked for inclusion!");
         }
         else
         {
            archiver.getArchiver().addDirectory(classesDirectory, getIncludes(), getMergedExcludes());
         }

         // Any exception from addDirectory or from archive creation is wrapped in a
         // MojoExecutionException.
         archiver.createArchive(project, archive);

         return jarFile;
      }
      catch (Exception e)
      {
         throw new MojoExecutionException("Error assembling Deployable JAR", e);
      }
   }

   public void execute() throws MojoExecutionException
   {
      File jarFile = createArchive();

      // The same file is set as the main artifact and attached again with type "jar" and no
      // classifier.
      project.getArtifact().setFile(jarFile);
      
      projectHelper.attachArtifact( project, "jar", null, jarFile);
   }

   private String [] getIncludes()
   {
      if (includes != null && includes.length > 0)
      {
         return includes;
      }
      return getDefaultIncludes();
   }

   protected String [] getDefaultIncludes()
   {
      return DEFAULT_INCLUDES;
   }

   private String [] getMergedExcludes()
   {
      String [] userDefinedExcludes = excludes;
      // A user list replaces the default package.html exclude rather than adding to it; an empty
      // array counts as unset.
      if (excludes == null || excludes.length == 0)
      {
         userDefinedExcludes = getDefaultExcludes();
      }

      // Mandatory excludes are always applied, whatever the user configures, keeping library
      // descriptors and deployment-unit files out of component jars.
      // Mandatory patterns come first, then user ones; with the defaults the result holds 3 + 1 =
      // 4 patterns.
      String [] newExcludes = new String [MANDATORY_EXCLUDES.length + userDefinedExcludes.length];

      for (int i = 0; i < MANDATORY_EXCLUDES.length; i++)
      {
         newExcludes[i] = MANDATORY_EXCLUDES[i];
      }

      for (int i = 0; i < userDefinedExcludes.length; i++)
      {
         newExcludes[i + MANDATORY_EXCLUDES.length] = userDefinedExcludes[i];
      }

      return newExcludes;
   }

   protected String [] getDefaultExcludes()
   {
      return DEFAULT_EXCLUDES;
   }

   /**
    * Each concrete goal returns the suffix that tells its jar apart, such as "-events.jar" or
    * "-ra.jar".
    */
   protected abstract String getJarFileSuffix();
   
   private static final String[] DEFAULT_INCLUDES =
      new String[] { "**/**" };

   private static final String[] DEFAULT_EXCLUDES =
      new String[] { "**/package.html" };

   private static final String[] MANDATORY_EXCLUDES =
      new String[] {   "**/library-jar.xml", 
                       "**/oc-library-jar.xml", 
                       "**/deployment-unit/**" };
}

/*
 * Builds a deployable-unit jar, and before it an optional library jar, as two steps driven by the
 * createLibrary and createDeploymentUnit flags. For the unit, execute first gathers service
 * descriptors from the filtered resources. It then takes the component jars either from this
 * project and its compile-scope dependencies or from the reactor's SLEE projects. Next it writes
 * deployable-unit.xml listing each jar and packs resources, jars and descriptor into one archive.
 * That archive becomes the main artifact when the packaging is jainslee-du-jar; otherwise it is
 * attached with classifier "du".
 */
package com.garsavio.maven.plugin.jainslee.packaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.resolver.ArtifactResolver;
import org.apache.maven.model.Resource;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.archiver.ArchiverException;
import org.codehaus.plexus.archiver.jar.JarArchiver;
import org.codehaus.plexus.util.FileUtils;

/**
 * Create a jar file for a deployment unit. Add any dependent SLEE jars to this file.
 * 
 * @goal deployment-unit-jar
 * @execute lifecycle="jainslee" phase="prepare-package"
 * @phase package
 * @requiresDependencyResolution runtime
 * @inheritByDefault false
 */
public class DeploymentUnitJarMojo extends PackageAbstractMojo
{
   private final static String JAINSLEE_DU_JAR = "jainslee-du-jar";
   private final static String DU_DIR = "deployment-unit/";
   /**
    * A comma-separated include list passed to FileUtils.getFiles.
    */
   private final static String DU_RESOURCES = "service.xml, oc-service.xml";
   private final static String DU = "du";
   private final static String DU_JAR_SUFFIX = "-du.jar";
   /**
    * Maps each supported spec version, "1.0" or "1.1", to the tail of the DOCTYPE ids; any other
    * jainsleeVersion makes descriptor creation fail.
    */
   private final static Map<String, String> SLEE_IDS;
   
   static
   {
      SLEE_IDS = new HashMap<String, String>();
      // Each value ends the public id and starts the system id, so it is spliced after the fixed
      // prefix in getDeploymentUnitDescriptor to form both.
      SLEE_IDS.put("1.0", "//DTD JAIN SLEE Deployable Unit 1.0//EN\" \"http://java.sun.com/dtd/slee-deployable-unit_1_0.dtd");
      SLEE_IDS.put("1.1", "//DTD JAIN SLEE Deployable Unit 1.1//EN\" \"http://java.sun.com/dtd/slee-deployable-unit_1_1.dtd");
   }
   /**
    * The artifact repository to use.
    * 
    * @parameter expression="${localRepository}"
    * @required
    */
   private ArtifactRepository localRepository;

   /**
    * <i>Maven Internal</i>: Artifact resolver. This is used to create a jar when the packaging is a JAIN SLEE Component, so the dependencies jars are taken into account.
    * 
    * @component
    * @readonly
    */
   private ArtifactResolver resolver;


   /**
    * Other SLEE projects in the reactor
    * 
    * @parameter expression="${reactorProjects}"
    * @required
    */
   private List<MavenProject> reactorProjects;

   /**
    * Whether or not should we create a deployment unit.
    * 
    * @parameter default-value="true"
    * @required
    */
   private boolean createDeploymentUnit;

   /**
    * Whether or not should we create a library jar.
    * 
    * @parameter default-value="false"
    * @required
    */
   private boolean createLibrary;

   /**
    * @parameter default-value="false"
    * @required
    */
   private boolean copyDependences;

   /**
    * The JAIN SLEE specification version to create
    * 
    * @parameter default-value="1.0"
    */
   private String jainsleeVersion;
   
   public void execute() throws MojoExecutionException
   {
      File libraryJar = null;
      if (createLibrary == false)
      {
         getLog().info("Library Jar will not be created");
      }
      else
      {
         libraryJar = getLibraryJar();
      }

      if (createDeploymentUnit == false)
      {
         getLog().info("Deployment unit will not be created");
      }
      else
      {
         getLog().info("Building deployment unit.");
         // fileName, file
         Map<String, File> resourcesFiles = getDeploymentUnitResourcesFiles();

         // fileName, file
         Map<String, File> deployableJars = new LinkedHashMap<String, File>();

         // fileName, file
         Map<String, File> jars = new LinkedHashMap<String, File>();

         // When true, the jars are this project's artifact and its compile-scope dependency files;
         // when false, they are the artifacts of the reactor's SLEE projects.
         if (copyDependences)
         {
            deployableJars = getDependencyJars(deployableJars);
         }
         else
         {
            deployableJars = getDeployableJars(deployableJars);
         }
         // Inserting the library jar first keeps it first in LinkedHashMap order, so it comes
         // before the component jars in both the descriptor and the archive.
         if (libraryJar != null)
         {
            jars.put(libraryJar.getName(), libraryJar);
         }
         // Keys are file names, so a deployable jar with the library's name replaces its file but
         // keeps its first position.
         jars.putAll(deployableJars);


         // A service element is written only when service.xml itself was found, not for
         // oc-service.xml alone.
         File duDDFile = getDeploymentUnitDescriptor(jars, resourcesFiles.containsKey("META-INF/service.xml"));

         JarArchiver deploymentUnit = buildDeploymentUnit(resourcesFiles, jars, duDDFile);

         // if packaging is jainslee-du-jar then the du is the project's main artifact
         if (project.getPackaging().equals(JAINSLEE_DU_JAR))
         {
            project.getArtifact().setFile(deploymentUnit.getDestFile());
         }
         else
         {
            // Otherwise, add a secondary artifact to the project.
            projectHelper.attachArtifact(project, JAINSLEE_DU_JAR, DU, deploymentUnit.getDestFile());
         }
      }
   }  

   private File getLibraryJar() throws MojoExecutionException
   {
      getLog().info("Creating library jar file.");

      List<File> libraryDescriptors = new ArrayList<File>();
      List<File> customDependencies = new ArrayList<File>();
      try
      {
         String libraryDescriptorsLocation = DU_DIR + DeployableLibraryJarHelper.LIBRARY_DESCRIPTOR;
         // Matches names ending in library-jar.xml directly under deployment-unit in the classes
         // directory; exactly one match is accepted below.
         libraryDescriptors = FileUtils.getFiles(classesDirectory, libraryDescriptorsLocation, "", true);
         String libraryCustomDependenciesLocation = DU_DIR + DeployableLibraryJarHelper.LIBRARY_CUSTOM_DEPENDENCIES;
         customDependencies = FileUtils.getFiles(classesDirectory, libraryCustomDependenciesLocation, "", true);
      }
      catch(IOException ioe)
      {
         throw new MojoExecutionException("Error reading the library files", ioe);
      }

      // Zero matches fail and so do several, since the helper takes a single descriptor.
      if (libraryDescriptors.size() == 0)
      {
         throw new MojoExecutionException("Library descriptor to build the library deployable jar wasn't found");
      }

      if (libraryDescriptors.size() > 1)
      {
         throw new MojoExecutionException("More than one library descriptor found");
      }

      return DeployableLibraryJarHelper.getLibraryJarFile(resolver, localRepository, jainsleeOutputDirectory, project, reactorProjects, customDependencies, libraryDescriptors.get(0));
   }

   private JarArchiver buildDeploymentUnit(Map<String, File> resourcesFiles, Map<String, File> deployableJars, File duDDFile) throws MojoExecutionException
   {
      JarArchiver deploymentUnit = new JarArchiver();

      // Add the deployment unit resources
      for (Map.Entry<String, File> resource : resourcesFiles.entrySet())
      {
         getLog().debug("Adding resource: " + resource.getKey());
         addFileToJar(deploymentUnit, resource.getKey(), resource.getValue());
      }

      // Add all the SLEE components
      for (Map.Entry<String, File> deployableJar : deployableJars.entrySet())
      {
         getLog().debug("Adding deployable jar: " + deployableJar.getKey());
         addFileToJar(deploymentUnit, deployableJar.getKey(), deployableJar.getValue());
      }

      // Add the descriptor to the jar object
      addFileToJar(deploymentUnit, "META-INF/deployable-unit.xml", duDDFile);

      try
      {
         File duFile = new File(jainsleeOutputDirectory, getJarName(project,DU_JAR_SUFFIX));
         // The destination is set only after every entry is added; nothing is written until
         // createArchive runs.
         deploymentUnit.setDestFile(duFile);

         // Create the jar
         deploymentUnit.createArchive();

         getLog().info("Deployment unit created: " + duFile.getName());

         return deploymentUnit;
      }
      catch (Exception e)
      {
         throw new MojoExecutionException("Error creating the deployment unit", e);
      }
   }

   private static void addFileToJar(JarArchiver jar, String name, File inputFile) throws MojoExecutionException
   {
      try
      {
         jar.addFile(inputFile, name);
      }
      catch (ArchiverException ae)
      {
         throw new MojoExecutionException ("Error addding file \"" + inputFile + "\"", ae);
      }
   }

   private Map<String, File> getDeploymentUnitResourcesFiles() throws MojoExecutionException
   {
      // the filtered resources are taken from the classes directory and go into META-INF of the jar

      try
      {
         getLog().debug("Adding Deployment Unit resources");
         Map<String, File> files = new HashMap<String, File>();

         for(Resource resource: project.getResources())
         {
            File resourceDir = new File(resource.getDirectory(), DU_DIR);
            if (resourceDir.isDirectory())
            {
               List<File> resourceFiles = FileUtils.getFiles(resourceDir, DU_RESOURCES, "", true);
               for (File file : resourceFiles)
               {
                  // Strips the resource directory and one separator to get the relative path, e.g.
                  // ".../deployment-unit/service.xml" gives "service.xml", stored as
                  // "META-INF/service.xml".
                  String resourcePath = file.getAbsolutePath().substring(resourceDir.getAbsolutePath().length() + 1);
                  // The file is taken from the classes directory copy, not the source directory,
                  // so the packed descriptor is the filtered one.
                  File filteredFile = FileUtils.getFile(classesDirectory + "/" + DU_DIR + resourcePath);
                  // Keyed by entry name in a HashMap, so the same relative path found in two
                  // resource directories is kept once, the later one winning.
                  files.put("META-INF/" + resourcePath, filteredFile);
               }
            }
         }

         return files;
      }
      catch (Exception e)
      {
         throw new MojoExecutionException("Error reading descriptors file in the resources directory", e);
      }
   }

   private Map<String, File> getDeployableJars(Map<String, File> deployableJars) throws MojoExecutionException
   {
      getLog().debug("Adding deployable jars");

      // Add all the SLEE components
      try
      {
         for (MavenProject reactorProject: getValidReactorProjects())
         {
            // A reactor project that already built a DU clears everything collected so far, so
            // only SLEE projects after it in reactor order reach this unit; the DU project itself
            // is never added.
            if (hasDuArtifactAttached(reactorProject))
            {
               getLog().info("Project " + reactorProject.getArtifactId() + " built a DU. All the projects included in that DU will be ignored from now on.");
               deployableJars = new LinkedHashMap<String, File>();
            }
            else
            {
               File deployableFile = reactorProject.getArtifact().getFile();
               // A project whose artifact file is missing or not a regular file is skipped with
               // only a debug message.
               if ((deployableFile != null) && deployableFile.isFile())
               {
                  deployableJars.put(deployableFile.getName(), deployableFile);
               }
               else
               {
                  getLog().debug("Didn't add " + reactorProject.getArtifactId() + " deployable jar to deployment unit.");
               }
            }
         }

         return deployableJars;
      }
      catch (Exception e)
      {
         throw new MojoExecutionException("Error adding the JAIN SLEE component to the deployment unit", e);
      }
   }
  
   private Map<String, File> getDependencyJars(Map<String, File> deployableJars) throws MojoExecutionException
   {
      getLog().debug("Adding dependencies jars");

      try
      {
         Artifact artif = project.getArtifact();
         // This project's own artifact goes in first, when its file exists.
         if ((artif.getFile() != null) && artif.getFile().isFile())
         {
            deployableJars.put(artif.getFile().getName(), artif.getFile());
         }
         // getDependencyArtifacts yields the direct dependencies, not the transitive ones.
         Iterator<Artifact> it = project.getDependencyArtifacts().iterator();

         while (it.hasNext())
         {
            artif = it.next();
            
            if (isDependencyToIncludeInDU(artif))
            {
               deployableJars.put(artif.getFile().getName(), artif.getFile());
            }
            else
            {
               getLog().debug("Didn't add " + artif.getArtifactId() + " deployable jar to deployment unit.");
            }
         }

         return deployableJars;
      }
      catch (Exception e)
      {
         throw new MojoExecutionException("Error adding the JAIN SLEE component to the deployment unit", e);
      }
   }

   private boolean isDependencyToIncludeInDU(Artifact artif)
   {
      // For example, a runtime- or provided-scope dependency, or one with no file on disk, is left
      // out.
      return artif.getScope().equals(Artifact.SCOPE_COMPILE) && (artif.getFile() != null) && artif.getFile().isFile();
   }
   
   private boolean hasDuArtifactAttached(MavenProject project)
   {
      boolean hasDUArtifactAttached = false;
      // The loop stops at the first attached artifact whose type is jainslee-du-jar.
      for (Iterator<Artifact> artifacts = project.getAttachedArtifacts().iterator(); !hasDUArtifactAttached && artifacts.hasNext(); )
      {
         hasDUArtifactAttached = JAINSLEE_DU_JAR.equals(artifacts.next().getType());
      }
      return hasDUArtifactAttached;
   }
    
   /**
    * Returns the reactor projects that have a valid JAIN SLEE packaging.
    */
   private LinkedList<MavenProject> getValidReactorProjects()
   {
      LinkedList<MavenProject> projects = new LinkedList<MavenProject>();
      for (MavenProject reactorProject : reactorProjects)
      {
         if (SLEEComponentPackaging.isValidProjectPackaging(reactorProject.getPackaging()))
         {
            projects.add(reactorProject);
         }
      }
      return projects;
   }

   private File getDeploymentUnitDescriptor(Map<String, File> deployableJars, boolean addService) throws MojoExecutionException
   {
      getLog().debug("Creating the deployment unit descriptor");
      // The version is checked before any file is opened, so an unsupported version leaves no
      // partial descriptor.
      if (SLEE_IDS.get(jainsleeVersion) == null)
            throw new MojoExecutionException("Invalid JAIN SLEE version");
      try
      {
         // The descriptor is written at the root of the classes directory and later packed as
         // META-INF/deployable-unit.xml.
         File duDDFile = new File(classesDirectory, "deployable-unit.xml");
         // A module with no sources or resources has no classes directory yet.
         classesDirectory.mkdirs();

         // A UTF-8 writer matches the encoding declared in the XML header.
         PrintWriter duDDOut = new PrintWriter(new OutputStreamWriter(new FileOutputStream(duDDFile), "UTF-8"));

         // header
         duDDOut.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
         duDDOut.println("<!DOCTYPE deployable-unit PUBLIC \"-//Sun Microsystems, Inc." +
               SLEE_IDS.get(jainsleeVersion) + "\">");
         duDDOut.println("<deployable-unit>");

         // body (jars)
         for (Map.Entry<String, File> deployableJar : deployableJars.entrySet())
         {
            // Each jar is listed by its file name, which is also its entry path at the root of the
            // DU jar.
            duDDOut.println("    <jar>" + deployableJar.getKey() + "</jar>");
         }

         // body (service)
         if (addService)
         {
            duDDOut.println("    <service-xml>META-INF/service.xml</service-xml>");
         }
         // footer
         duDDOut.println("</deployable-unit>");

         duDDOut.close();

         return duDDFile;
      }
      catch(IOException ioe)
      {
         throw new MojoExecutionException("Error creating the Deployment Unit descriptor", ioe);
      }
   }
}

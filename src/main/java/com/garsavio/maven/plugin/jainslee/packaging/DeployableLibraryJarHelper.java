/*
 * Builds the library jar for a deployment unit. getLibraryJarFile starts from the project's
 * runtime artifacts and drops any whose group, artifact and version match a reactor project with a
 * SLEE component packaging, then any on a fixed banned list. buildLibraryJarFile resolves each
 * remaining artifact against the local repository and adds its file at the jar root, along with
 * the custom jars. The library descriptor is then parsed and given a jar/jar-name entry for each
 * packed file it does not already list. The amended copy is written to the build output directory
 * and added under META-INF.
 */
package com.garsavio.maven.plugin.jainslee.packaging;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.resolver.ArtifactResolver;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.archiver.ArchiveEntry;
import org.codehaus.plexus.archiver.jar.JarArchiver;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeployableLibraryJarHelper
{
   /**
    * Ant-style patterns; DeploymentUnitJarMojo prefixes both with the deployment-unit directory to
    * find the descriptor and custom jars under the classes directory.
    */
   static final String LIBRARY_DESCRIPTOR = "*library-jar.xml";

   static final String LIBRARY_CUSTOM_DEPENDENCIES = "*.jar";

   private static final String LIBRARY_JAR_SUFFIX = "-library.jar";

   /**
    * Entries are "groupId:artifactId" keys compared without a version, so every version of a
    * listed artifact is left out of the library.
    */
   private static final List<String> BANNED_LIBRARY_ARTIFACTS_ID = new ArrayList<String>();

   private DeployableLibraryJarHelper()
   {
   }

   static
   {
      BANNED_LIBRARY_ARTIFACTS_ID.add("javax.slee:jainslee-api");
      BANNED_LIBRARY_ARTIFACTS_ID.add("com.garsavio:jainslee-extension-api");
      BANNED_LIBRARY_ARTIFACTS_ID.add("javax.transaction:jta");
      BANNED_LIBRARY_ARTIFACTS_ID.add("javax.resource:connector");
   }
   
   protected static File getLibraryJarFile(ArtifactResolver resolver, ArtifactRepository localRepository, File outputDirectory, 
         MavenProject project, List<MavenProject> reactor, List<File> customDependencies, File libraryJarDD) throws MojoExecutionException
   {
      // A set stores each artifact once, by Artifact equality, even if getRuntimeArtifacts repeats
      // it.
      Set<Artifact> dependencies = new HashSet<Artifact>();

      dependencies.addAll(project.getRuntimeArtifacts());

      // We need to remove all SLEE projects from the runtime artifact, though
      // for sure the current validation does it but we don't want a failure 
      // because a problem there
      for (MavenProject mavenProject : reactor)
      {
         if (SLEEComponentPackaging.isValidProjectPackaging(mavenProject.getPackaging()))
         {
            // We exclude the artifacts if they are in the compilation
            Artifact projectArtifact = mavenProject.getArtifact();

            for (Iterator<Artifact> iterator = dependencies.iterator(); iterator.hasNext();)
            {
               Artifact deployableJarArtifact = iterator.next();
               // All three coordinates must match, so a reactor SLEE project at a different
               // version stays in the library.
               if (projectArtifact.getGroupId().equals(deployableJarArtifact.getGroupId()) && 
                     projectArtifact.getArtifactId().equals(deployableJarArtifact.getArtifactId()) &&
                     projectArtifact.getVersion().equals(deployableJarArtifact.getVersion()))
               {
                  // Removing through the iterator avoids a ConcurrentModificationException while
                  // walking the set.
                  iterator.remove();
               }
            }
         }
      }
      
      removeBannedArtifacts(dependencies);
      
      return buildLibraryJarFile(resolver, localRepository, outputDirectory, project, dependencies, customDependencies, libraryJarDD);
   }
   
   private static File buildLibraryJarFile(ArtifactResolver resolver, ArtifactRepository localRepository, File outputDirectory, 
         MavenProject project, Set<Artifact> dependencies, List<File> customDependencies, File libraryJarDD) throws MojoExecutionException
   {
      try
      {
         File libraryFile = new File(outputDirectory, PackageAbstractMojo.getJarName(project, LIBRARY_JAR_SUFFIX));

         JarArchiver library = new JarArchiver();
         library.setDestFile(libraryFile);

         for (Artifact runtimeArtifact : dependencies)
         {
            // Resolution fills in the artifact's file from the local repository before getFile is
            // read.
            resolver.resolve(runtimeArtifact, null, localRepository);
            
            File artifactFile = runtimeArtifact.getFile();
            // Entries are added under the bare file name, so two artifacts whose files share a
            // name map to the same entry path.
            library.addFile(artifactFile, artifactFile.getName());
         }

         for (File customDependency : customDependencies)
         {
            library.addFile(customDependency, customDependency.getName());
         }

         // At this point the entries are only the runtime and custom jars, because the descriptor
         // is added afterwards; only jars get listed in it.
         Collection<ArchiveEntry> libraryJarFiles = library.getFiles().values();
         File libraryDDFile = getLibraryDescriptor(project, libraryJarFiles, libraryJarDD);
         library.addFile(libraryDDFile, "META-INF/" + libraryDDFile.getName());

         library.createArchive();

         return libraryFile;
      }
      catch(Exception e)
      {
         // Every failure in the block, including those raised by getLibraryDescriptor, is
         // rewrapped with this message.
         throw new MojoExecutionException("Error adding the runtime dependency to the Deployment Unit library", e);
      }
   }
   
   private static void removeBannedArtifacts(Set<Artifact> dependencies)
   {
      for (Iterator<Artifact> iterator = dependencies.iterator(); iterator.hasNext();)
      {
         Artifact artifact = iterator.next();
         // For example, "javax.transaction:jta" at any version matches a banned key and is
         // dropped.
         if (BANNED_LIBRARY_ARTIFACTS_ID.contains(artifact.getGroupId() + ":" + artifact.getArtifactId()))
         {
            iterator.remove();
         }
      }
   }
   
   private static File getLibraryDescriptor(MavenProject project, Collection<ArchiveEntry> libraryJarFiles, File libraryJarDD) throws MojoExecutionException
   {
      // This check runs before any parsing, so a missing file gets its own message instead of a
      // parser error.
      if (libraryJarDD.exists() == false)
      {
         throw new MojoExecutionException("Library descriptor to build the deployment unit wasn't found");
      }

      try
      {
         DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();  
         // The resolver returns empty input for every external entity, so the DTD named in the
         // DOCTYPE is never fetched.
         db.setEntityResolver(new DummyEntityResolver());
         
         Document doc = db.parse(libraryJarDD);  
         
         doc.getDocumentElement().normalize();

         // Only the first library element is amended; if a descriptor has several, the new jars
         // all go into the first one.
         NodeList libraryNodes = doc.getDocumentElement().getElementsByTagName("library");

         Node library = libraryNodes.item(0);
         if(library == null)
         {
            throw new MojoExecutionException("Library descriptor has wrong format.");
         }

         for (ArchiveEntry jarFile : libraryJarFiles) 
         {
            if (descriptorContainsJar(library, jarFile.getName()) == false)
            {
               Element jar = doc.createElement("jar");
               Element jarName = doc.createElement("jar-name");
               jarName.setTextContent(jarFile.getName());

               jar.appendChild(jarName);

               library.appendChild(jar);
            }
         }

         // The amended copy keeps the original file name but goes to the build output directory,
         // so the source descriptor is left unchanged.
         File newLibraryJarDD = new File(project.getBuild().getOutputDirectory(), libraryJarDD.getName());

         Transformer transformer = TransformerFactory.newInstance().newTransformer();
         transformer.setOutputProperty(OutputKeys.METHOD, "xml");
         transformer.setOutputProperty(OutputKeys.INDENT, "yes");
         // The public and system ids are copied from the parsed document, so the rewritten file
         // keeps the same DOCTYPE declaration.
         transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doc.getDoctype().getPublicId());
         transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doc.getDoctype().getSystemId());

         // Opened only for the transform, and closed whether or not it succeeds.
         try (FileOutputStream libraryDDFileOut = new FileOutputStream(newLibraryJarDD))
         {
            transformer.transform(new DOMSource(doc), new StreamResult(libraryDDFileOut));
         }

         return newLibraryJarDD;
      }
      catch (Exception e)
      {
         throw new MojoExecutionException("Error merging the library descriptor with the runtime dependencies", e);
      }
   }

   private static boolean descriptorContainsJar(Node libraryDescriptor, String jarName) throws XPathExpressionException
   {
      XPath xpath = XPathFactory.newInstance().newXPath();
      // Builds a boolean comparison relative to the library node, e.g. "jar/jar-name/text() =
      // 'foo.jar'". It is true when any listed jar-name text equals the name.
      String xpathExpression = new StringBuffer(64).append("jar/jar-name/text() = '").append(jarName).append("'").toString();
      return (Boolean) xpath.evaluate(xpathExpression, libraryDescriptor, XPathConstants.BOOLEAN);
   }
}

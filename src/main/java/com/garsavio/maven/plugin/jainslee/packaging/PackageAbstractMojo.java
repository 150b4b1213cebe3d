package com.garsavio.maven.plugin.jainslee.packaging;

import java.io.File;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.MavenProjectHelper;

public abstract class PackageAbstractMojo extends AbstractMojo {

	/**
	 * @parameter expression="${project}"
	 * @required
	 * @readonly
	 */
	protected MavenProject project;

	/**
	 * @component
	 */
	protected MavenProjectHelper projectHelper;

	protected File outputDirectory;

	/**
	 * @parameter default-value="${project.build.directory}"
	 */
	protected File jainsleeOutputDirectory;

	/**
	 * @parameter expression="${project.build.outputDirectory}"
	 */
	protected File classesDirectory;

	public static final String JAR_SUFFIX = ".jar";

	public static final char SUFFIX_DELIMITER = '-';

	/**
	 * 
	 * @param project
	 *            The project to get the artifact id, group id and version
	 *            from.
	 * @param fileSuffix
	 *            Suffix to append to the name. If null, the .jar suffix is
	 *            used.
	 * @return See {@link MavenProject#getArtifactId()}-{@link MavenProject#getVersion()}-{@link MavenProject#getGroupId()}.jar
	 */
	protected static String getJarName(MavenProject project, String fileSuffix) {
		StringBuilder sb = new StringBuilder();
		// Parts are joined with SUFFIX_DELIMITER, in the order artifactId, version, groupId.
		// For example, artifact "sbb", version "1.0" and group "org.x" give "sbb-1.0-org.x.jar".
		sb.append(project.getArtifactId()).append(SUFFIX_DELIMITER).append(
				project.getVersion()).append(SUFFIX_DELIMITER).append(project.getGroupId());
		if (fileSuffix == null) {
			sb.append(JAR_SUFFIX);
		} else {
			// A non-null suffix replaces ".jar" entirely and is appended as given, with no
			// delimiter inserted, so it must carry its own dot or dash.
			sb.append(fileSuffix);
		}
		return sb.toString();
	}

	protected static String getJarName(MavenProject project) {
		return getJarName(project, null);
	}
}

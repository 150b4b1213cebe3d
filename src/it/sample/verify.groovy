import java.util.zip.ZipFile

def names = { File file -> new ZipFile(file).withCloseable { zip -> zip.entries().collect { it.name } } }
def text = { ZipFile zip, String name -> zip.getInputStream(zip.getEntry(name)).text }
def g = 'com.garsavio.sample'

def components = ['events', 'profilespec', 'ratype', 'ra', 'sbb'].collect { "$it-1.0-$g-${it}.jar" }
components.each { jar ->
   def module = jar.substring(0, jar.indexOf('-'))
   def entries = names(new File(basedir, "$module/target/$jar"))
   assert entries.any { it.startsWith("com/garsavio/sample/$module/") && it.endsWith('.class') }
   assert !entries.any { it.endsWith('package.html') }
}

def unit = new ZipFile(new File(basedir, "du/target/du-1.0-$g-du.jar"))
def descriptor = text(unit, 'META-INF/deployable-unit.xml')
assert descriptor.contains('<!DOCTYPE deployable-unit PUBLIC "-//Sun Microsystems, Inc.//DTD JAIN SLEE Deployable Unit 1.1//EN" "http://java.sun.com/dtd/slee-deployable-unit_1_1.dtd">')
def listed = (descriptor =~ /<jar>(.*)<\/jar>/).collect { it[1] }
assert listed == ["du-1.0-$g-library.jar"] + components + ['library-1.0.jar']
assert descriptor.contains("<jar>library-1.0.jar</jar>\n    <service-xml>META-INF/service.xml</service-xml>")
(listed + 'META-INF/service.xml').each { assert unit.getEntry(it) != null }

def library = File.createTempFile('library', '.jar')
library.bytes = unit.getInputStream(unit.getEntry(listed[0])).bytes
def libraryJars = names(library).findAll { it.endsWith('.jar') }
assert libraryJars == ['commons-lang-2.6.jar']
def libraryDescriptor = new ZipFile(library).withCloseable { text(it, 'META-INF/library-jar.xml') }
assert libraryJars.every { libraryDescriptor.contains("<jar-name>$it</jar-name>") }
unit.close()

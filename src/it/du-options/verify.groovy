import java.util.zip.ZipFile

def names = { File file -> new ZipFile(file).withCloseable { zip -> zip.entries().collect { it.name } } }
def jars = { File file -> names(file).findAll { it.endsWith('.jar') } }
def g = 'com.garsavio.options'

def log = new File(basedir, 'build.log').text
['Invalid JAIN SLEE version', "Library descriptor to build the library deployable jar wasn't found",
      'More than one library descriptor found', 'Library descriptor has wrong format.'].each { assert log.contains(it) }

// configured excludes, and the ones that always apply
def ra = names(new File(basedir, "ra/target/ra-1.0-$g-ra.jar"))
assert ra.contains('ra.properties') && !ra.contains('ra.txt') && !ra.any { it.startsWith('deployment-unit') }

// copyDependences: the project's own jar and its compile-scope dependencies only
assert jars(new File(basedir, "sbb/target/sbb-1.0-$g-du.jar")) as Set == ["sbb-1.0-$g-sbb.jar", "events-1.0-$g-events.jar"] as Set
assert new File(localRepositoryPath, 'com/garsavio/options/sbb/1.0/sbb-1.0-du.jar').isFile()

// the components up to the project that built its own unit are left out
def unit = new File(basedir, "du/target/du-1.0-$g-du.jar")
assert jars(unit) == ["ra-1.0-$g-ra.jar"]
assert new ZipFile(unit).withCloseable { it.getInputStream(it.getEntry('META-INF/deployable-unit.xml')).text }
      .contains('"-//Sun Microsystems, Inc.//DTD JAIN SLEE Deployable Unit 1.0//EN" "http://java.sun.com/dtd/slee-deployable-unit_1_0.dtd"')

def noUnit = new File(basedir, 'du/target/nounit')
assert new File(noUnit, 'classes/deployment-unit/service.xml').isFile()
assert !noUnit.listFiles().any { it.name.endsWith('.jar') }

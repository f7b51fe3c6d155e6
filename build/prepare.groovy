// The Android steps that Maven has no handler for, run by gmavenplus at generate-sources:
// unpacks each AAR, makes its resources readable for Debian's aapt, jetifies the one
// support-library AAR, links R and the resource table with aapt, compiles the libraries' R
// classes, puts the AARs' classes on the class path and tells Robolectric where the app is.
import com.android.tools.build.jetifier.core.config.ConfigParser
import com.android.tools.build.jetifier.processor.FileMapping
import com.android.tools.build.jetifier.processor.Processor

import groovy.ant.AntBuilder
import groovy.xml.XmlSlurper

import javax.tools.ToolProvider

def base = project.basedir
def target = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)
def testClasses = new File(project.build.testOutputDirectory)
def ant = new AntBuilder()
ant.project.buildListeners.each { it.messageOutputLevel = 1 }
// Packages whose R the sources already hold, with their numeric ids (res/values/public.xml).
def heldR = ['androidx.cardview', 'androidx.lifecycle.runtime', 'androidx.lifecycle.viewmodel.savedstate']
def appPackage = 'com.zalnenor.opendrive'

def resDirs = []
def packages = [] as LinkedHashSet
project.artifacts.findAll { it.type == 'aar' }.sort { it.artifactId }.each { a ->
    def dir = new File(target, "aar/${a.groupId}_${a.artifactId}")
    if (!dir.exists()) {
        def aar = a.file
        if (a.groupId == 'com.afollestad.material-dialogs') {
            aar = new File(target, "aar/${a.artifactId}-jetified.aar")
            def config = ConfigParser.INSTANCE.loadDefaultConfig()
            def companion = Processor.getField('Companion').get(null)
            def processor = companion.class.createProcessor3$default(companion, config,
                    false, false, false, false, false, null, 126, null)
            Processor.transform2$default(processor, [new FileMapping(a.file, aar)] as Set,
                    false, false, 6, null)
        }
        ant.unzip(src: aar, dest: dir)
        fixResources(new File(dir, 'res'))
    }
    def scope = a.scope == 'test' ? testClasses : classes
    if (new File(dir, 'classes.jar').exists()) ant.unzip(src: new File(dir, 'classes.jar'), dest: scope, overwrite: false)
    ant.unzip(dest: scope, overwrite: false) { fileset(dir: dir, includes: 'libs/*.jar') }
    if (a.scope == 'test') return
    if (new File(dir, 'res').exists()) resDirs << new File(dir, 'res')
    def rTxt = new File(dir, 'R.txt')
    def pkg = new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    if (rTxt.exists() && rTxt.length() > 0 && !(pkg in heldR) && pkg != appPackage) packages << pkg
}

// Rewrites that aapt 10 needs: ids declared as <id/>, formats on android: attributes, and
// forward references to ids in layouts.
def fixResources(File res) {
    if (!res.exists()) return
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def text = f.getText('UTF-8')
        def fixed = text
        if (f.parentFile.name.startsWith('values')) {
            fixed = fixed.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            fixed = fixed.replaceAll(/<attr format="[^"]*" (name="android:[^"]+")/, '<attr $1')
            fixed = fixed.replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
        } else {
            fixed = fixed.replace('"@id/', '"@+id/')
        }
        if (fixed != text) f.write(fixed, 'UTF-8')
    }
}

def rDir = new File(target, 'r')
def appR = new File(target, 'generated-sources/r')
ant.delete(dir: rDir)
rDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-A', new File(base, 'src/main/assets').path, '-J', rDir.path,
        '--custom-package', appPackage, '--extra-packages', packages.join(':'),
        '-F', new File(target, 'resources.ap_').path]
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessOutput(new StringBuilder(), err)
if (proc.waitFor() != 0) throw new IllegalStateException('aapt failed:\n' + err)

// The app's R is compiled with the sources; the libraries' R classes are compiled here.
def appRFile = new File(rDir, appPackage.replace('.', '/') + '/R.java')
ant.copy(file: appRFile, todir: new File(appR, appPackage.replace('.', '/')))
appRFile.delete()
def libR = []
rDir.eachFileRecurse { if (it.name == 'R.java') libR << it.path }
classes.mkdirs()
if (ToolProvider.systemJavaCompiler.run(null, null, null,
        (['-nowarn', '-d', classes.path] + libR) as String[]) != 0) {
    throw new IllegalStateException('compiling the libraries\' R failed')
}

def config = new File(testClasses, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}\n" +
        "android_resource_apk=${new File(target, 'resources.ap_').path}\n" +
        "android_custom_package=${appPackage}\n"

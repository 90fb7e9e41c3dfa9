// Run by gmavenplus-plugin in the `initialize` phase, i.e. after Maven has resolved the dependencies and
// before kapt/kotlinc/javac/surefire run. It
//  1. unpacks every AAR dependency into target/aar/<groupId>/<artifactId>-<version>/
//  2. points each AAR artifact at its classes.jar (merged with libs/*.jar when present) and gives it the 'jar'
//     artifact handler, so kapt, kotlinc, javac and surefire put the classes on their classpaths
//  3. runs aapt (v1, Debian) over app res + res/assets of all non-test AARs -> target/android/resources.ap_ + R.txt
//  4. writes R.java for the app package and for every AAR package (only the symbols in that AAR's R.txt, with the
//     final ids from the app's R.txt, like AGP does) into target/generated-sources/r
//  5. writes com/android/tools/test_config.properties (Robolectric's build-system API) as a test resource
import java.util.jar.JarOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.manager.ArtifactHandlerManager
import org.apache.maven.model.Resource
import org.apache.maven.plugin.MojoExecutionException

def p = project.properties
def aapt = p['aapt.executable'] ?: 'aapt'
def target = new File(project.build.directory)
def manifest = new File(project.basedir, p['android.manifest'])
def appRes = new File(project.basedir, p['android.res'])
def appAssets = new File(project.basedir, p['android.assets'])
def outDir = new File(target, 'android')
def rDir = new File(target, 'generated-sources/r')
def apk = new File(outDir, 'resources.ap_')
def rTxt = new File(outDir, 'R.txt')
def jarHandler = session.container.lookup(ArtifactHandlerManager).getArtifactHandler('jar')
def pkgOf = { String xml -> def m = xml =~ /<manifest[^>]*?\spackage\s*=\s*"([^"]+)"/; m.find() ? m.group(1) : null }
def run = { List cmd ->
    def proc = cmd.execute(); def out = new StringBuilder(), err = new StringBuilder()
    proc.waitForProcessOutput(out, err)
    if (proc.exitValue() != 0) throw new MojoExecutionException("${cmd[0..1].join(' ')} failed (${proc.exitValue()}):\n$err")
    out.toString()
}
def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            def out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath)) throw new MojoExecutionException("bad zip entry $e.name in $zip")
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            zf.getInputStream(e).withCloseable { ins -> out.withOutputStream { os -> os << ins } }
        }
    }
}
def mergeJars = { File dest, List<File> jars ->
    def seen = new HashSet()
    new JarOutputStream(dest.newOutputStream()).withCloseable { jos ->
        jars.each { j ->
            new ZipFile(j).withCloseable { zf ->
                zf.entries().each { e ->
                    if (e.directory || e.name == 'META-INF/MANIFEST.MF' || !seen.add(e.name)) return
                    jos.putNextEntry(new ZipEntry(e.name))
                    zf.getInputStream(e).withCloseable { ins -> jos << ins }
                    jos.closeEntry()
                }
            }
        }
    }
}

// ---- 1 + 2: AARs ------------------------------------------------------------------------------------------
def libs = []   // [dir, package] of AARs whose resources go into the app
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aar/${a.groupId}/${a.artifactId}-${a.version}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists()) {
        dir.deleteDir(); dir.mkdirs(); unzip(a.file, dir)
        // aapt2-only short form found in newer AARs: <id name="x"/>  ->  aapt1: <item type="id" name="x"/>
        def res = new File(dir, 'res')
        if (res.isDirectory()) res.eachFileMatch(~/values.*/) { vd ->
            vd.eachFileMatch(~/.*\.xml/) { f ->
                def t = f.getText('UTF-8')
                def u = t.replaceAll(/<id\s+name="([^"]+)"\s*(\/>|>\s*<\/id>)/, '<item type="id" name="$1"/>')
                if (u != t) f.setText(u, 'UTF-8')
            }
        }
        def nested = new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort()
        if (nested) mergeJars(new File(dir, 'classes-all.jar'), [new File(dir, 'classes.jar')] + nested)
        stamp.text = a.file.path
    }
    def all = new File(dir, 'classes-all.jar')
    a.file = all.exists() ? all : new File(dir, 'classes.jar')
    a.artifactHandler = jarHandler          // unknown type 'aar' => DefaultArtifactHandler, addedToClasspath=false
    if (a.scope != 'test') libs << [dir, pkgOf(new File(dir, 'AndroidManifest.xml').text)]
}
def appPackage = pkgOf(manifest.text)

// ---- 3: aapt ----------------------------------------------------------------------------------------------
// Debian's framework-res.apk is API 29, but newer AARs reference newer framework resources (androidx.core 1.7+:
// android:lStar; Material 1.5+: @android:color/system_*). aapt1 cannot read the API 35 resources.arsc inside
// android-all (compact/sparse entries), so build a small extra 'android' package (aapt -x => package id 0x01) that
// declares every public value resource of android-all's android.R.* that the include apk lacks, under its real
// API 35 id (<public>), and pass it as a second -I. aapt merges both into package group 0x01.
def includes = p['android.include'].split(',')*.trim()
def extrasApk = new File(outDir, 'android-extras.apk')
def androidAll = project.artifacts.find { it.groupId == 'org.robolectric' && it.artifactId == 'android-all' }
if (androidAll && !extrasApk.exists()) {
    def known = [] as Set, typeIds = [:]
    (run([aapt, 'dump', 'resources', includes[0]]) =~ /spec resource 0x01(\p{XDigit}{2})\p{XDigit}{4} android:(\w+)\/([\w.]+)/).each { m, tid, type, name ->
        known << "$type/${name.replace('.', '_')}"; typeIds[type] = Integer.parseInt(tid, 16)
    }
    def decl = [attr: { "<attr name=\"$it\"/>" }, id: { "<item type=\"id\" name=\"$it\"/>" },
                string: { "<string name=\"$it\"></string>" }, dimen: { "<dimen name=\"$it\">0dp</dimen>" },
                color: { "<color name=\"$it\">#00000000</color>" }, bool: { "<bool name=\"$it\">false</bool>" },
                integer: { "<integer name=\"$it\">0</integer>" }, array: { "<string-array name=\"$it\"/>" },
                drawable: { "<drawable name=\"$it\">#00000000</drawable>" }]
    def cl = new URLClassLoader([androidAll.file.toURI().toURL()] as URL[], (ClassLoader) null)
    def defs = [], pubs = []
    decl.each { type, d ->
        if (typeIds[type] == null) return
        cl.loadClass("android.R\$$type").fields.each { f ->
            int id = f.getInt(null)
            if (known.contains("$type/$f.name") || (id >>> 16) != (0x0100 | typeIds[type])) return   // skips staged ids
            defs << d(f.name); pubs << "<public type=\"$type\" name=\"$f.name\" id=\"${String.format('0x%08x', id)}\"/>"
        }
    }
    def ed = new File(outDir, 'android-extras'); ed.deleteDir(); new File(ed, 'res/values').mkdirs()
    new File(ed, 'AndroidManifest.xml').text = '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n'
    new File(ed, 'res/values/values.xml').text = "<resources>\n  ${defs.join('\n  ')}\n</resources>\n"
    new File(ed, 'res/values/public.xml').text = "<resources>\n  ${pubs.join('\n  ')}\n</resources>\n"
    run([aapt, 'package', '-f', '-x', '-M', "$ed/AndroidManifest.xml", '-S', "$ed/res", '-F', extrasApk.path])
    log.info("android-extras.apk: ${defs.size()} public framework resources newer than ${includes[0]}")
}
if (extrasApk.exists()) includes << extrasApk.path

def resDirs = [appRes] + libs.collect { new File(it[0], 'res') }.findAll { it.isDirectory() }
def assetDirs = [appAssets] + libs.collect { new File(it[0], 'assets') }.findAll { it.isDirectory() }
def inputs = [manifest, project.file, new File(p['android.script'])] + [appRes, appAssets].findAll { it.isDirectory() }.collectMany { d -> def l = []; d.eachFileRecurse { l << it }; l } +
             project.artifacts.collect { it.file }
def upToDate = apk.exists() && rDir.isDirectory() && inputs.every { it.lastModified() < apk.lastModified() }
if (!upToDate) {
    new File(outDir, 'aapt-r').mkdirs()
    def cmd = [aapt, 'package', '-f', '--auto-add-overlay', '-M', manifest.path, '-F', apk.path,
               '-J', new File(outDir, 'aapt-r').path, '--output-text-symbols', outDir.path]  // aapt1 writes R.txt only with -J
    includes.each { cmd += ['-I', it] }
    resDirs.each { cmd += ['-S', it.path] }               // leftmost wins: app first, then AARs (Maven order)
    assetDirs.findAll { it.isDirectory() }.each { cmd += ['-A', it.path] }
    new File(outDir, 'aapt-command.txt').text = cmd.join(' ') + '\n'
    run(cmd)

    // ---- 4: R.java ------------------------------------------------------------------------------------------
    def parse = { File f ->
        def m = new LinkedHashMap()
        if (f.exists()) f.eachLine { l -> def x = l =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/; if (x.matches()) m["${x.group(2)}/${x.group(3)}"] = [x.group(1), x.group(2), x.group(3), x.group(4)] }
        m
    }
    def finalIds = parse(rTxt)
    def writeR = { String pkg, Collection<List> entries ->
        def sb = new StringBuilder("package $pkg;\n\npublic final class R {\n")
        entries.groupBy { it[1] }.each { type, list ->
            sb << "  public static final class $type {\n"
            list.each { e -> sb << "    public static final ${e[0]} ${e[2]} = ${e[3]};\n" }
            sb << "  }\n"
        }
        def f = new File(rDir, pkg.replace('.', '/') + '/R.java'); f.parentFile.mkdirs(); f.text = sb << '}\n'
    }
    rDir.deleteDir()
    writeR(appPackage, finalIds.values())
    libs.groupBy { it[1] }.findAll { pkg, l -> pkg && pkg != appPackage }.each { pkg, l ->
        def keys = l.collectMany { parse(new File(it[0], 'R.txt')).keySet() as List } as LinkedHashSet
        def entries = keys.collect { finalIds[it] }.findAll()
        if (entries) writeR(pkg, entries)
    }
    // packages of this project's own modules that the code imports R from: all of the app's ids
    (p['android.extraRPackages'] ?: '').split(',')*.trim().findAll().each { writeR(it, finalIds.values()) }
    log.info("aapt: ${resDirs.size() - 1} AAR res dirs, ${assetDirs.size() - 1} AAR asset dirs; R.java for ${rDir.path}")
}
project.addCompileSourceRoot(rDir.path)

// ---- 4b: stubs/ (stand-ins for outside code) as a second source root -----------------------------------
def stubs = new File(project.basedir, p['android.stubs'] ?: 'stubs')
if (stubs.isDirectory()) project.addCompileSourceRoot(stubs.path)

// ---- 5: Robolectric build-system API ---------------------------------------------------------------------
def cfgRoot = new File(target, 'generated-test-resources/robolectric')
def cfg = new File(cfgRoot, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${manifest.absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=${appPackage}
"""
project.addTestResource(new Resource(directory: cfgRoot.path))

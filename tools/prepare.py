#!/usr/bin/env python3
"""Run by Maven in generate-sources: unpacks the AARs, links the resources with aapt, writes R.

Usage: prepare.py BASEDIR. Reads target/aars.txt (dependency:build-classpath with includeTypes=aar).
- each AAR's classes.jar and libs/*.jar go into target/classes;
- aapt links src/main/res and the AARs' res against Debian's framework-res.apk into target/resources.ap_;
- src/main/java/com/fennotro/R.java (not compiled) gives the ids: target/res-pins/values/public.xml pins
  each resource that src/main/res defines to them;
- R's nested classes are made non-final and each library package gets an R that extends them; all are
  compiled into target/classes;
- com/android/tools/test_config.properties tells Robolectric where the resources are.
"""
import glob, os, re, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
base = sys.argv[1]
t = os.path.join(base, "target")
res = os.path.join(base, "src/main/res")
classes = os.path.join(t, "classes")
gen = os.path.join(t, "generated-sources/r")
os.makedirs(classes, exist_ok=True)

lib_res, lib_packages = [], set()
for aar in open(os.path.join(t, "aars.txt")).read().strip().split(os.pathsep):
    if not aar.endswith(".aar"):
        continue
    out = os.path.join(t, "aar", os.path.basename(aar)[:-4])
    if not os.path.isdir(out):
        zipfile.ZipFile(aar).extractall(out)
        for jar in glob.glob(os.path.join(out, "classes.jar")) + glob.glob(os.path.join(out, "libs/*.jar")):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if n.endswith(".class") or not n.startswith("META-INF")])
        for f in glob.glob(os.path.join(out, "res/values*/*.xml")):  # what aapt v1 does not read
            text = open(f).read()
            text = re.sub(r"<id name=", '<item type="id" name=', text)
            text = re.sub(r'<attr format="[^"]*" (name="android:)', r"<attr \1", text)
            text = re.sub(r'(<attr name="android:\w+") format="[^"]*"', r"\1", text)
            open(f, "w").write(text)
    manifest = open(os.path.join(out, "AndroidManifest.xml")).read()
    lib_packages.add(re.search(r'package="([^"]+)"', manifest).group(1))
    # the pre-AndroidX support library's attrs clash with androidx's: its classes only
    if os.path.isdir(os.path.join(out, "res")) and "/com/android/support/" not in aar:
        lib_res.append(os.path.join(out, "res"))
for f in glob.glob(os.path.join(classes, "**/module-info.class"), recursive=True):
    os.remove(f)

# Pins: every resource src/main/res defines keeps the id R.java gives it (anim aside: aapt v1 wants attr at 0x01)
given, kind = {}, None
for line in open(os.path.join(base, "src/main/java/com/fennotro/R.java")):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.search(r"int (\w+) = (\w+);", line)
    if m and kind != "anim":
        given[(kind, m.group(1))] = int(m.group(2), 0)
defined, ids = {}, set()
for d in glob.glob(os.path.join(res, "*")):
    kind_dir = os.path.basename(d).split("-")[0]
    for f in glob.glob(os.path.join(d, "*")):
        text = open(f, errors="ignore").read() if f.endswith(".xml") else ""
        ids.update(re.findall(r'@\+id/(\w+)', text))
        if kind_dir != "values":
            defined[(kind_dir, os.path.basename(f).split(".")[0])] = os.path.basename(f).split(".")[0]
        for tag, attrs in re.findall(r'<([\w-]+)(\s[^>]*)>', text) if kind_dir == "values" else []:
            name, typ = re.search(r'name="([\w.]+)"', attrs), re.search(r'type="(\w+)"', attrs)
            tag = typ.group(1) if tag == "item" and typ else {"string-array": "array", "integer-array": "array"}.get(tag, tag)
            if name:
                defined[(tag, name.group(1).replace(".", "_"))] = name.group(1)
for r in lib_res:
    for f in glob.glob(os.path.join(r, "layout*/*.xml")):
        ids.update(re.findall(r'@\+id/(\w+)', open(f, errors="ignore").read()))
pins = os.path.join(t, "res-pins/values")
os.makedirs(pins, exist_ok=True)
with open(os.path.join(pins, "public.xml"), "w") as f:
    f.write("<resources>\n")
    for i in sorted(ids):
        f.write('<item type="id" name="%s"/>\n' % i)
    for (k, n), v in sorted(given.items()):
        if (k, n) in defined or (k == "id" and n in ids):
            f.write('<public type="%s" name="%s" id="0x%08x"/>\n' % (k, defined.get((k, n), n), v))
    f.write("</resources>\n")

os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
       "-M", os.path.join(base, "src/main/AndroidManifest.xml"), "-S", res, "-S", os.path.join(t, "res-pins")]
for r in lib_res:
    cmd += ["-S", r]
cmd += ["-I", FRAMEWORK, "-J", gen, "-F", os.path.join(t, "resources.ap_")]
subprocess.run(cmd, check=True)

r_java = os.path.join(gen, "com/fennotro/R.java")
text = re.sub(r"public static final class (\w+)", r"public static class \1", open(r_java).read())
open(r_java, "w").write(text)
types = re.findall(r"public static class (\w+)", text)
for pkg in lib_packages - {"com.fennotro"}:
    d = os.path.join(gen, pkg.replace(".", "/"))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "R.java"), "w") as f:
        f.write("package %s;\n\npublic final class R {\n" % pkg)
        for k in types:
            f.write("    public static final class %s extends com.fennotro.R.%s {}\n" % (k, k))
        f.write("}\n")

# compiled here, so that the given R.java (left out of Maven's javac) is never the R that is built
subprocess.run(["javac", "-nowarn", "-d", classes] + glob.glob(os.path.join(gen, "**/R.java"), recursive=True), check=True)

tools = os.path.join(classes, "com/android/tools")
os.makedirs(tools, exist_ok=True)
with open(os.path.join(tools, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s/resources.ap_\n" % t)
    f.write("android_merged_manifest=%s/src/main/AndroidManifest.xml\n" % base)
    f.write("android_merged_assets=%s/src/main/assets\n" % base)
    f.write("android_custom_package=com.fennotro\n")

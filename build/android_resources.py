#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (there is no Android Gradle plugin here).

Usage: android_resources.py TARGET_DIR FRAMEWORK_RES_APK

- Unpacks every AAR listed in TARGET_DIR/aars.txt (written by dependency:build-classpath) and
  copies its classes.jar and libs/*.jar contents into TARGET_DIR/classes, so the libraries are on
  javac's and surefire's class path.
- Patches the unpacked library resources where Debian's aapt (API 29) cannot read today's forms.
- Runs aapt over src/main/res and the libraries' resources: the app's R, and TARGET_DIR/app.ap_
  (the resource APK that Robolectric loads).
- Writes one small R per library package from that AAR's R.txt, with aapt's final ids.
  androidx.cardview is skipped: its R.java is part of the sources.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

TARGET, FRAMEWORK = sys.argv[1], sys.argv[2]
BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
WORK = os.path.join(TARGET, "aars")
CLASSES = os.path.join(TARGET, "classes")
R_OUT = os.path.join(TARGET, "generated-sources", "r")
SKIP_R = {"androidx.cardview"}


def unpack(aars):
    shutil.rmtree(WORK, ignore_errors=True)
    os.makedirs(CLASSES, exist_ok=True)
    libs = []
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        out = os.path.join(WORK, name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        jars = [os.path.join(out, "classes.jar")]
        libdir = os.path.join(out, "libs")
        if os.path.isdir(libdir):
            jars += [os.path.join(libdir, j) for j in sorted(os.listdir(libdir)) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if entry.startswith("META-INF/") and entry.upper().endswith((".SF", ".RSA", ".DSA", "MANIFEST.MF")):
                            continue
                        z.extract(entry, CLASSES)
        libs.append(out)
    return libs


def values_files(res):
    for d in sorted(os.listdir(res)):
        if d.startswith("values"):
            for f in sorted(os.listdir(os.path.join(res, d))):
                if f.endswith(".xml"):
                    yield os.path.join(res, d, f)


def xml_files(res):
    for d in sorted(os.listdir(res)):
        p = os.path.join(res, d)
        if os.path.isdir(p):
            for f in sorted(os.listdir(p)):
                if f.endswith(".xml"):
                    yield os.path.join(p, f)


MACRO = re.compile(r'<macro name="([^"]+)">(.*?)</macro>\s*', re.S)
STYLEABLE = re.compile(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', re.S)
ATTR_NAME = re.compile(r'<attr\s+name="([^"]+)"')


def dedupe_styleable(match):
    seen, out = set(), []
    # Split the body into top-level <attr> elements (self-closing or with enum/flag children).
    for part in re.findall(r'<attr\b[^>]*/>|<attr\b.*?</attr>|<!--.*?-->|\s+', match.group(2), re.S):
        m = ATTR_NAME.match(part)
        if m:
            if m.group(1) in seen:
                continue
            seen.add(m.group(1))
        out.append(part)
    return match.group(1) + "".join(out) + match.group(3)


def patch(res, macros):
    for path in xml_files(res):
        text = original = open(path, encoding="utf-8").read()
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            text = MACRO.sub("", text)
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<font name="([^"]+)">([^<]*)</font>', r'<item type="font" name="\1">\2</item>', text)
            text = re.sub(r'<dimen name="([^"]+)"(?: format="[^"]*")?>([-0-9.]+%)</dimen>',
                          r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            text = re.sub(r'<attr\b[^>]*name="android:[^"]*"[^>]*>',
                          lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)
            text = text.replace('name="android:lStar"', 'name="lStar"')
            text = STYLEABLE.sub(dedupe_styleable, text)
        text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
        text = re.sub(r'@android:color/system_[a-z0-9_]+', "#FF808080", text)
        for _ in range(5):
            new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
            if new == text:
                break
            text = new
        if os.path.basename(os.path.dirname(path)).startswith("layout"):
            text = re.sub(r'"@id/', '"@+id/', text)
        if text != original:
            open(path, "w", encoding="utf-8").write(text)


def read_symbols(path):
    symbols = {}
    if os.path.exists(path):
        for line in open(path, encoding="utf-8"):
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_library_r(lib, final):
    manifest = os.path.join(lib, "AndroidManifest.xml")
    rtxt = os.path.join(lib, "R.txt")
    if not os.path.exists(manifest) or not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
        return None
    package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
    if package in SKIP_R:
        return None
    by_type = {}
    for (rtype, name), (jtype, value) in read_symbols(rtxt).items():
        if (rtype, name) in final:
            jtype, value = final[(rtype, name)]
        elif rtype == "styleable" and jtype == "int" and (rtype, name.replace("_android_", "_")) in final:
            jtype, value = final[(rtype, name.replace("_android_", "_"))]
        elif jtype == "int[]":
            value = "{ }"
        else:
            value = "0"
        by_type.setdefault(rtype, []).append("    public static %s %s = %s;" % (jtype, name, value))
    src = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(by_type):
        src.append("  public static final class %s {" % rtype)
        src.extend(sorted(by_type[rtype]))
        src.append("  }")
    src.append("}")
    out = os.path.join(R_OUT, *package.split("."))
    os.makedirs(out, exist_ok=True)
    open(os.path.join(out, "R.java"), "w", encoding="utf-8").write("\n".join(src) + "\n")
    return package


def main():
    aars = [a for a in open(os.path.join(TARGET, "aars.txt")).read().strip().split(os.pathsep) if a.endswith(".aar")]
    libs = unpack(aars)
    res_dirs = [os.path.join(l, "res") for l in libs if os.path.isdir(os.path.join(l, "res"))]
    macros = {}
    for res in res_dirs:
        for path in values_files(res):
            for name, value in MACRO.findall(open(path, encoding="utf-8").read()):
                macros[name] = value.strip()
    for res in res_dirs:
        patch(res, macros)

    shutil.rmtree(R_OUT, ignore_errors=True)
    os.makedirs(R_OUT)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(BASE, "src", "main", "AndroidManifest.xml"),
           "-I", FRAMEWORK, "-S", os.path.join(BASE, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-F", os.path.join(TARGET, "app.ap_"), "-J", R_OUT, "--output-text-symbols", TARGET]
    subprocess.run(cmd, check=True)
    # Debian's aapt writes R.java at the top of -J; move it under its package folder.
    app_r = os.path.join(R_OUT, "R.java")
    package = re.search(r"package ([\w.]+);", open(app_r, encoding="utf-8").read()).group(1)
    os.makedirs(os.path.join(R_OUT, *package.split(".")), exist_ok=True)
    os.replace(app_r, os.path.join(R_OUT, *package.split("."), "R.java"))

    final = read_symbols(os.path.join(TARGET, "R.txt"))
    for lib in libs:
        write_library_r(lib, final)


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Android build steps Maven has no plugin for, run in generate-sources (see pom.xml):
unpacks the classes of every AAR (main AARs into target/classes, test-only ones into target/test-classes),
links src/main/res with the AARs' resources into target/resources.apk with Debian's aapt2, keeping every
app id equal to the given R.java (--stable-ids), and writes an R class for each library package."""
import glob, os, re, shutil, subprocess, zipfile
from xml.etree import ElementTree

APP_PACKAGE = "com.garvebex.apps.notepad"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
T = "target"
UNPACKED, COMPILED = f"{T}/aar-unpacked", f"{T}/aapt2"


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    dest = f"{UNPACKED}/{name}"
    if not os.path.isdir(dest):
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
    for jar in [f"{dest}/classes.jar"] + sorted(glob.glob(f"{dest}/libs/*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith("META-INF/")])
    return name, dest


def compile_res(res_dir, out):
    if glob.glob(f"{res_dir}/*/*"):
        subprocess.run(["aapt2", "compile", "--dir", res_dir, "-o", out], check=True)
        return out
    return None


def stable_ids(path):
    kind = None
    with open("src/main/java/com/garvebex/apps/notepad/R.java") as r, open(path, "w") as out:
        for line in r:
            m = re.search(r"static final class (\w+)", line)
            if m:
                kind = m.group(1)
            m = re.search(r"public static int (\w+) = (\d+);", line)
            if m:
                out.write(f"{APP_PACKAGE}:{kind}/{m.group(1)} = 0x{int(m.group(2)):08x}\n")


def library_r_classes(libs, linked):
    values = {}
    with open(linked) as f:
        for line in f:
            parts = line.split(" ", 3)
            values[(parts[1], parts[2])] = parts[3].strip()
    by_package = {}
    for package, rtxt in libs:
        for line in open(rtxt):
            parts = line.split(" ", 3)
            if len(parts) >= 3:
                by_package.setdefault(package, {}).setdefault(parts[1], {})[parts[2]] = parts[0]
    for package, kinds in by_package.items():
        lines = [f"package {package};", "", "public final class R {"]
        for kind, names in sorted(kinds.items()):
            lines.append(f"    public static final class {kind} {{")
            for name, jtype in sorted(names.items()):
                value = values.get((kind, name))
                if value is None:
                    continue
                if jtype == "int[]":
                    value = "new int[]" + value
                lines.append(f"        public static final {jtype} {name} = {value};")
            lines.append("    }")
        lines.append("}")
        out = f"{T}/generated-sources/r/{package.replace('.', '/')}/R.java"
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, "w") as f:
            f.write("\n".join(lines) + "\n")


def main():
    for d in (UNPACKED, COMPILED, f"{T}/classes", f"{T}/test-classes"):
        os.makedirs(d, exist_ok=True)
    shutil.rmtree(f"{T}/generated-sources/r", ignore_errors=True)
    zips, libs = [], []
    main_aars = sorted(glob.glob(f"{T}/aars/main/*.aar"))
    for aar in main_aars:
        name, dest = unpack(aar, f"{T}/classes")
        z = f"{COMPILED}/{name}.zip"
        if os.path.exists(z) or compile_res(f"{dest}/res", z):
            zips.append(z)
        if os.path.exists(f"{dest}/R.txt") and os.path.getsize(f"{dest}/R.txt"):
            package = ElementTree.parse(f"{dest}/AndroidManifest.xml").getroot().get("package")
            libs.append((package, f"{dest}/R.txt"))
    main_names = {os.path.basename(a) for a in main_aars}
    for aar in sorted(glob.glob(f"{T}/aars/test/*.aar")):
        if os.path.basename(aar) not in main_names:
            unpack(aar, f"{T}/test-classes")
    app = compile_res("src/main/res", f"{COMPILED}/app.zip")
    stable_ids(f"{T}/stable-ids.txt")
    cmd = ["aapt2", "link", "-o", f"{T}/resources.apk", "-I", FRAMEWORK,
           "--manifest", "src/main/AndroidManifest.xml", "--auto-add-overlay",
           "--stable-ids", f"{T}/stable-ids.txt", "--output-text-symbols", f"{T}/R.txt"]
    for z in zips + ([app] if app else []):
        cmd += ["-R", z]
    if os.path.isdir("src/main/assets"):
        cmd += ["-A", "src/main/assets"]
    subprocess.run(cmd, check=True)
    library_r_classes(libs, f"{T}/R.txt")


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Build step run by Maven in generate-sources: unpacks the AARs that the pom copied to target/,
puts their classes where javac and surefire see them, and makes the resource APK and the R
classes with Debian's aapt2 (no Android Gradle plugin here)."""
import glob, os, re, subprocess, zipfile

AAPT2 = "/usr/lib/android-sdk/build-tools/debian/aapt2"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
T = "target"


def unpack(aar_dir, classes_dir):
    """Unzips each AAR once and its classes.jar and libs/*.jar into classes_dir."""
    unpacked = []
    for aar in sorted(glob.glob(f"{aar_dir}/*.aar")):
        out = f"{T}/aar/{os.path.basename(aar)[:-4]}"
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            for jar in [f"{out}/classes.jar"] + glob.glob(f"{out}/libs/*.jar"):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith("META-INF/")])
        unpacked.append(out)
    return unpacked


def compile_res(res_dir, flat):
    if not os.path.exists(flat):
        subprocess.run([AAPT2, "compile", "--dir", res_dir, "-o", flat], check=True)
    return flat


def library_r(aar, symbols):
    """Writes the R of one library package, with only the symbols of its own R.txt."""
    r_txt = f"{aar}/R.txt"
    if not os.path.exists(r_txt) or os.path.getsize(r_txt) == 0:
        return
    package = re.search(r'package="([^"]+)"', open(f"{aar}/AndroidManifest.xml").read()).group(1)
    types = {}
    for line in open(r_txt):
        parts = line.split()
        if len(parts) >= 3 and (parts[1], parts[2]) in symbols:
            types.setdefault(parts[1], []).append(symbols[(parts[1], parts[2])])
    out = f"{T}/generated-sources/r/{package.replace('.', '/')}/R.java"
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w") as f:
        f.write(f"package {package};\n\npublic final class R {{\n")
        for kind, lines in types.items():
            f.write(f"  public static final class {kind} {{\n")
            for kind_value in lines:
                f.write(f"    public static {kind_value};\n")
            f.write("  }\n")
        f.write("}\n")


def main():
    os.makedirs(f"{T}/classes", exist_ok=True)
    os.makedirs(f"{T}/test-classes", exist_ok=True)
    os.makedirs(f"{T}/flat", exist_ok=True)
    aars = unpack(f"{T}/aars", f"{T}/classes")
    unpack(f"{T}/test-aars", f"{T}/test-classes")
    flats = [compile_res(f"{a}/res", f"{T}/flat/{os.path.basename(a)}.zip")
             for a in aars if os.path.isdir(f"{a}/res")]
    app = f"{T}/flat/app.zip"
    if os.path.exists(app):
        os.remove(app)
    flats.append(compile_res("src/main/res", app))
    subprocess.run([AAPT2, "link", "-I", FRAMEWORK, "--auto-add-overlay",
                    "--manifest", "src/main/AndroidManifest.xml", "-o", f"{T}/resources.ap_",
                    "--java", f"{T}/generated-sources/r", "--output-text-symbols", f"{T}/R.txt"]
                   + flats, check=True)
    symbols = {}
    for line in open(f"{T}/R.txt"):
        type_, kind, name = line.split()[:3]
        symbols[(kind, name)] = f"{type_} {name} = {line.split(None, 3)[3].strip()}"
    for aar in aars:
        library_r(aar, symbols)


if __name__ == "__main__":
    main()

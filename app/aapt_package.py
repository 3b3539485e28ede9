#!/usr/bin/env python3
"""Packages the app's manifest and res/ with the libraries' res/ through Debian's aapt2 (package
aapt; its v1 cannot give anim the type id 1 ahead of attr, as the committed R.java has it).

Writes target/resources.ap_ (the resource apk Robolectric loads), the libraries' R classes in
target/generated-sources/r (the app keeps its committed R.java, whose ids are given to aapt2 as
stable ids) and com/android/tools/test_config.properties for Robolectric.
Usage: aapt_package.py <project root> <target dir>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.sysanex.driverapp"

root, target = sys.argv[1], sys.argv[2]
manifest = os.path.join(root, "src/main/AndroidManifest.xml")
app_res = os.path.join(root, "src/main/res")
lib_res = os.path.join(root, "android-libs/target/lib-res")
gen = os.path.join(target, "generated-sources/r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)

dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
known_attrs = set(re.findall(r"android:attr/([A-Za-z_]+)", dump))

# aapt2 here knows the API 29 manifest only: it gets a copy without newer attributes and flags;
# Robolectric reads the original manifest.
text = open(manifest, encoding="utf-8").read()
text = re.sub(r'\s+android:([A-Za-z_]+)="[^"]*"', lambda m: m.group(0) if m.group(1) in known_attrs else "", text)
text = re.sub(r'\s+android:foregroundServiceType="[^"]*camera[^"]*"', "", text)
aapt_manifest = os.path.join(target, "aapt/AndroidManifest.xml")
os.makedirs(os.path.dirname(aapt_manifest), exist_ok=True)
open(aapt_manifest, "w", encoding="utf-8").write(text)

needed = set(open(os.path.join(lib_res, "r-packages.txt")).read().split())
flat = os.path.join(target, "aapt2-flat")
shutil.rmtree(flat, ignore_errors=True)
os.makedirs(flat)


def run(cmd):
    result = subprocess.run(cmd, capture_output=True, text=True)
    sys.stderr.write("".join(l + "\n" for l in result.stderr.splitlines() if "iCCP" not in l))
    if result.returncode != 0:
        sys.exit(result.returncode)


overlays, packages = [], []
for lib in sorted(os.listdir(lib_res)):
    folder = os.path.join(lib_res, lib)
    if not os.path.isdir(folder):
        continue
    compiled = os.path.join(flat, lib + ".zip")
    run(["aapt2", "compile", "--dir", os.path.join(folder, "res"), "-o", compiled])
    overlays += ["-R", compiled]
    package = open(os.path.join(folder, "package")).read().strip()
    if package in needed and package not in packages and package != APP_PACKAGE:
        packages.append(package)
# The app's resources keep the committed R.java's ids (R.java names a style Theme_X for Theme.X).
committed = os.path.join(root, "src/main/java", *APP_PACKAGE.split("."), "R.java")
r_java = open(committed, encoding="utf-8").read()
styles = {}
for values in os.listdir(app_res):
    if values.startswith("values"):
        for xml in os.listdir(os.path.join(app_res, values)):
            text = open(os.path.join(app_res, values, xml), encoding="utf-8").read()
            styles.update((name.replace(".", "_"), name) for name in re.findall(r'<style name="([\w.]+)"', text))
stable_ids = os.path.join(target, "stable-ids.txt")
with open(stable_ids, "w") as f:
    for cls, body in re.findall(r"public static final class (\w+) \{(.*?)\n\t\}", r_java, re.S):
        if cls != "styleable":
            for name, value in re.findall(r"public static int (\w+) = (\d+);", body):
                f.write("%s:%s/%s = 0x%08x\n" % (APP_PACKAGE, cls, styles.get(name, name) if cls == "style" else name, int(value)))
compiled_app = os.path.join(flat, "app.zip")
run(["aapt2", "compile", "--dir", app_res, "-o", compiled_app])
apk = os.path.join(target, "resources.ap_")
run(["aapt2", "link", "-o", apk, "-I", FRAMEWORK, "--manifest", aapt_manifest, "--java", gen,
     "--auto-add-overlay", "--stable-ids", stable_ids, "--extra-packages", ":".join(packages)] + overlays + ["-R", compiled_app])
# Robolectric's zip reader refuses aapt2's entries ("invalid LOC header"): write them anew.
with zipfile.ZipFile(apk) as source, zipfile.ZipFile(apk + ".tmp", "w") as copy:
    for entry in source.infolist():
        stored = entry.filename == "resources.arsc" or entry.filename.endswith(".png")
        copy.writestr(zipfile.ZipInfo(entry.filename, date_time=(2024, 1, 1, 0, 0, 0)), source.read(entry),
                      compress_type=zipfile.ZIP_STORED if stored else zipfile.ZIP_DEFLATED)
os.replace(apk + ".tmp", apk)

# The app's own R is the committed one: check that every resource it defines got R.java's id.
generated = os.path.join(gen, *APP_PACKAGE.split("."), "R.java")
pattern = re.compile(r"public static (?:final )?class (\w+) \{(.*?)\n\s*\}\n", re.S)
field = re.compile(r"public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);")


def ids(path):
    out = {}
    for cls, body in pattern.findall(open(path, encoding="utf-8").read()):
        for name, value in field.findall(body):
            out[cls + "." + name] = int(value, 0)
    return out


built, wanted = ids(generated), ids(committed)
os.remove(generated)
wrong = [k for k in wanted if k in built and built[k] != wanted[k]]
missing = [k for k in wanted if k not in built]
if missing:
    print("aapt_package: %d of R.java's %d ids have no resource yet" % (len(missing), len(wanted)))
if wrong:
    print("aapt_package: ids that differ from R.java: " + ", ".join(wrong[:20]))
    sys.exit(1)

config = os.path.join(target, "test-config/com/android/tools/test_config.properties")
os.makedirs(os.path.dirname(config), exist_ok=True)
with open(config, "w") as f:
    f.write("android_merged_manifest=%s\n" % os.path.abspath(manifest))
    f.write("android_resource_apk=%s\n" % os.path.abspath(os.path.join(target, "resources.ap_")))
    f.write("android_custom_package=%s\n" % APP_PACKAGE)

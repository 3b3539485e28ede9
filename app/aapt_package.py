#!/usr/bin/env python3
"""Packages the app's manifest and res/ with the libraries' res/ through Debian's aapt v1.

Writes target/resources.ap_ (the resource apk Robolectric loads), the libraries' R classes in
target/generated-sources/r (the app keeps its committed R.java, whose values res/values/public.xml
fixes) and com/android/tools/test_config.properties for Robolectric.
Usage: aapt_package.py <project root> <target dir>
"""
import os
import re
import shutil
import subprocess
import sys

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

# aapt v1 knows the API 29 manifest only: it gets a copy without newer attributes and flags;
# Robolectric reads the original manifest.
text = open(manifest, encoding="utf-8").read()
text = re.sub(r'\s+android:([A-Za-z_]+)="[^"]*"', lambda m: m.group(0) if m.group(1) in known_attrs else "", text)
text = re.sub(r'\s+android:foregroundServiceType="[^"]*camera[^"]*"', "", text)
aapt_manifest = os.path.join(target, "aapt/AndroidManifest.xml")
os.makedirs(os.path.dirname(aapt_manifest), exist_ok=True)
open(aapt_manifest, "w", encoding="utf-8").write(text)

needed = set(open(os.path.join(lib_res, "r-packages.txt")).read().split())
res_dirs, packages = [], []
for lib in sorted(os.listdir(lib_res)):
    folder = os.path.join(lib_res, lib)
    if not os.path.isdir(folder):
        continue
    res_dirs += ["-S", os.path.join(folder, "res")]
    package = open(os.path.join(folder, "package")).read().strip()
    if package in needed and package not in packages and package != APP_PACKAGE:
        packages.append(package)

cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", aapt_manifest, "-S", app_res] + res_dirs + [
    "-I", FRAMEWORK, "-F", os.path.join(target, "resources.ap_"), "-m", "-J", gen,
    "--extra-packages", ":".join(packages)]
result = subprocess.run(cmd, capture_output=True, text=True)
sys.stderr.write(result.stderr)
if result.returncode != 0:
    sys.exit(result.returncode)

# The app's own R is the committed one: check that aapt gave every resource it defines R.java's id.
generated = os.path.join(gen, *APP_PACKAGE.split("."), "R.java")
committed = os.path.join(root, "src/main/java", *APP_PACKAGE.split("."), "R.java")
pattern = re.compile(r"public static (?:final )?class (\w+) \{(.*?)\n\s*\}", re.S)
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

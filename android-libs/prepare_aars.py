#!/usr/bin/env python3
"""Makes the AARs of target/aars usable without the Android Gradle plugin.

- Merges every classes.jar and libs/*.jar into target/classes (this module's jar).
- Copies each library's res/ into target/lib-res/<aar>/res, rewritten so that Debian's aapt2
  compiles it against the API 29 framework, and writes target/lib-res/<aar>/package.
- Writes target/lib-res/r-packages.txt: the library packages whose R class the bytecode reads.
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

target = sys.argv[1]
aars = os.path.join(target, "aars")
classes = os.path.join(target, "classes")
lib_res = os.path.join(target, "lib-res")
shutil.rmtree(lib_res, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
os.makedirs(lib_res, exist_ok=True)

dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
known_attrs = set(re.findall(r"android:attr/([A-Za-z_]+)", dump))


def merge_jar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            name = entry.filename
            if entry.is_dir() or name.upper().startswith("META-INF/") and not (
                    name.startswith("META-INF/services/") or name.endswith(".kotlin_module")):
                continue
            out = os.path.join(classes, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(jar.read(entry))


def api_level(folder):
    m = re.search(r"-v(\d+)$", folder)
    return int(m.group(1)) if m else 0


def rewrite_values(text, macros):
    text = re.sub(r"<!--.*?-->", "", text, flags=re.S)
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    text = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r"\1/>", text)
    text = re.sub(r"<macro\s+name=\"[^\"]*\"[^>]*>.*?</macro>\s*", "", text, flags=re.S)

    def styleable(m):
        body, seen, out = m.group(2), set(), []
        for attr in re.finditer(r"<attr\b[^>]*?(/>|>.*?</attr>)", body, flags=re.S):
            a = attr.group(0)
            name = re.search(r'name="([^"]+)"', a).group(1)
            if name in seen:
                continue
            seen.add(name)
            if name.startswith("android:"):
                if name[8:] in known_attrs:
                    a = re.sub(r'\s+format="[^"]*"', "", a)
                else:
                    a = '<attr name="android_%s" format="float|dimension|color|reference|integer|boolean|string"/>' % name[8:]
            out.append(a)
        return m.group(1) + "\n".join(out) + m.group(3)

    text = re.sub(r"(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)", styleable, text, flags=re.S)
    # style items of attributes the API 29 framework does not know
    text = re.sub(r'<item name="android:([A-Za-z_]+)"[^>]*>[^<]*</item>\s*',
                  lambda m: m.group(0) if m.group(1) in known_attrs else "", text)
    # a percent dimen is a fraction
    fractions = re.findall(r'<dimen name="([^"]+)">[^<]*%</dimen>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="fraction" name="\1">\2</item>', text)
    return text, fractions


def rewrite_file(text, macros, fractions, is_layout):
    for name, value in macros.items():
        text = text.replace("@macro/" + name, value)
    for name in fractions:
        text = text.replace("@dimen/" + name + "<", "@fraction/" + name + "<").replace('@dimen/' + name + '"', '@fraction/' + name + '"')
    text = re.sub(r'\s+android:([A-Za-z_]+)="[^"]*"',
                  lambda m: m.group(0) if m.group(1) in known_attrs else "", text)
    if is_layout:
        text = text.replace('="@id/', '="@+id/')
    return text


r_refs = set()
for aar in sorted(os.listdir(aars)):
    if not aar.endswith(".aar"):
        continue
    name = aar[:-4]
    with zipfile.ZipFile(os.path.join(aars, aar)) as z:
        names = z.namelist()
        for n in names:
            if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                merge_jar(z.read(n))
        manifest = z.read("AndroidManifest.xml").decode("utf-8")
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res_files = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if not res_files:
            continue
        out_dir = os.path.join(lib_res, name)
        os.makedirs(out_dir)
        with open(os.path.join(out_dir, "package"), "w") as f:
            f.write(package)
        macros, fractions = {}, []
        for n in res_files:
            if "/values" in n and n.endswith(".xml"):
                t = z.read(n).decode("utf-8")
                macros.update(dict(re.findall(r'<macro\s+name="([^"]+)"[^>]*>([^<]*)</macro>', t)))
                fractions += re.findall(r'<dimen name="([^"]+)">[^<]*%</dimen>', t)
        for n in res_files:
            folder = n.split("/")[1]
            if api_level(folder) >= 30:
                continue
            data = z.read(n)
            if n.endswith(".xml"):
                text = data.decode("utf-8")
                if folder.startswith("values"):
                    text, _ = rewrite_values(text, macros)
                text = rewrite_file(text, macros, fractions, folder.startswith("layout"))
                data = text.encode("utf-8")
            out = os.path.join(out_dir, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(data)

for root, _, files in os.walk(classes):
    for f in files:
        if f.endswith(".class"):
            with open(os.path.join(root, f), "rb") as fh:
                for m in re.finditer(rb"([a-z][a-z0-9_]*(?:/[a-z][a-z0-9_]*)+)/R\$", fh.read()):
                    r_refs.add(m.group(1).decode().replace("/", "."))
with open(os.path.join(lib_res, "r-packages.txt"), "w") as f:
    f.write("\n".join(sorted(r_refs)))

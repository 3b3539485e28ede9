#!/usr/bin/env python3
"""Copies src/main/java into the build's source folder, less the committed LocalTripDao_Impl.java
(Room's processor writes its own while kapt runs; the committed one replaces it afterwards) and
less the files listed in the exclude file (sources that do not compile yet; it ends empty).
Usage: copy_sources.py <project root> <destination> <exclude file>
"""
import os
import shutil
import sys

root, dest, exclude_file = sys.argv[1:4]
src = os.path.join(root, "src/main/java")
excluded = set()
if os.path.exists(exclude_file):
    excluded = {l.strip() for l in open(exclude_file) if l.strip() and not l.startswith("#")}
shutil.rmtree(dest, ignore_errors=True)
for folder, _, files in os.walk(src):
    for name in files:
        path = os.path.join(folder, name)
        rel = os.path.relpath(path, src)
        if name == "LocalTripDao_Impl.java" or rel in excluded:
            continue
        out = os.path.join(dest, rel)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        shutil.copy2(path, out)

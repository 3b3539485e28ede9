#!/usr/bin/env python3
"""Copies src/main/java into the build's source folder, less the committed LocalTripDao_Impl.java:
Room's processor writes its own while kapt runs, and the committed one replaces it afterwards.
Usage: copy_sources.py <project root> <destination>
"""
import os
import shutil
import sys

root, dest = sys.argv[1:3]
src = os.path.join(root, "src/main/java")
shutil.rmtree(dest, ignore_errors=True)
shutil.copytree(src, dest, ignore=shutil.ignore_patterns("LocalTripDao_Impl.java"))

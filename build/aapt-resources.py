#!/usr/bin/env python3
"""Packages src/main/AndroidManifest.xml and src/main/res with Debian's aapt into target/aapt/resources.ap_.

R.java stays the R class: each resource that res/ defines gets the id that R.java gives it, through a
public.xml written here. aapt's own R.java is never generated. Arguments: project dir, target dir,
framework-res.apk.
"""
import os, re, shutil, subprocess, sys
import xml.etree.ElementTree as ET

base, target, framework = sys.argv[1], sys.argv[2], sys.argv[3]
out = os.path.join(target, "aapt")
res = os.path.join(out, "res")
shutil.rmtree(out, ignore_errors=True)
shutil.copytree(os.path.join(base, "src/main/res"), res)

ids, kind = {}, None
for line in open(os.path.join(base, "src/main/java/je/salixmonitor360/companion/R.java"), encoding="utf-8"):
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r"public static (?:final )?int (\w+) = (-?\d+);", line)
    if m and kind:
        ids[(kind, m.group(1))] = int(m.group(2))

defined = set()
for folder in os.listdir(res):
    kind_of_folder = folder.split("-")[0]
    for name in os.listdir(os.path.join(res, folder)):
        if kind_of_folder == "values":
            for item in ET.parse(os.path.join(res, folder, name)).getroot():
                tag = item.tag if item.tag not in ("item",) else item.get("type")
                defined.add((tag, item.get("name")))
        else:
            defined.add((kind_of_folder, name.split(".")[0]))

public = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for (kind, name), value in sorted(ids.items(), key=lambda e: e[1]):
    if (kind, name) in defined:
        public.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, value & 0xFFFFFFFF))
public.append("</resources>")
with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write("\n".join(public) + "\n")

# Debian's framework-res (API 29) has no android:localeConfig, so aapt gets the manifest without it;
# Robolectric reads the full manifest from src/main.
manifest = os.path.join(out, "AndroidManifest.xml")
with open(os.path.join(base, "src/main/AndroidManifest.xml"), encoding="utf-8") as f:
    text = re.sub(r'\s*android:localeConfig="[^"]*"', "", f.read())
with open(manifest, "w", encoding="utf-8") as f:
    f.write(text)
subprocess.run(["aapt", "package", "-f", "--auto-add-overlay", "-M", manifest, "-S", res, "-I", framework,
                "-F", os.path.join(out, "resources.ap_")], check=True)

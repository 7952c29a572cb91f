#!/usr/bin/env python3
"""Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).

1. Unpacks the classes of every AAR that Maven copied to target/aar (main ones into target/classes,
   test-only ones into target/test-classes).
2. Copies each AAR's res/ and rewrites what Debian's aapt v1 (API 29) rejects.
3. Runs one `aapt package` over src/main/res and the libraries' res.
4. Writes the R classes from aapt's R.txt: the app's R with every symbol, each library's R with the
   symbols of its own R.txt.
5. Writes com/android/tools/test_config.properties, which Robolectric reads.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
AAR_MAIN = os.path.join(TARGET, "aar", "main")
AAR_ALL = os.path.join(TARGET, "aar", "all")
WORK = os.path.join(TARGET, "aar-res")
GEN = os.path.join(TARGET, "generated-sources", "r")
OUT = os.path.join(TARGET, "android")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "in.pelbeza.pgcloud"
MAX_API = 29


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                data = z.read(name)
                tmp = os.path.join(WORK, "tmp.jar")
                with open(tmp, "wb") as f:
                    f.write(data)
                with zipfile.ZipFile(tmp) as jar:
                    for entry in jar.namelist():
                        if entry.endswith(".class"):
                            jar.extract(entry, dest)


def framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"android:attr/([A-Za-z0-9_]+)", out))


def folder_api(name):
    m = re.search(r"-v(\d+)$", name)
    return int(m.group(1)) if m else 0


def rewrite_values(text, attrs):
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<dimen\s+name=\"([^\"]+)\"\s*>([0-9.]+%)</dimen>",
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)

    def styleable(m):
        body = m.group(2)
        seen = set()

        def attr(a):
            name = re.search(r"name=\"([^\"]+)\"", a.group(0)).group(1)
            if name == "android:lStar":
                name = "android_lStar"
            if name.startswith("android:") and name[8:] not in attrs:
                return ""
            if name in seen:
                return ""
            seen.add(name)
            if name.startswith("android:"):
                return '<attr name="%s"/>' % name
            if name == "android_lStar":
                return '<attr name="android_lStar" format="float"/>'
            return a.group(0)

        body = re.sub(r"<attr\b[^>]*/>", attr, body)
        return m.group(1) + body + m.group(3)

    text = re.sub(r"(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", styleable, text, flags=re.S)

    def style_item(m):
        name = m.group(1)
        if name.startswith("android:") and name[8:] not in attrs:
            return ""
        return m.group(0)

    text = re.sub(r"<item\s+name=\"([^\"]+)\"[^>]*>[^<]*</item>", style_item, text)
    return text


def rewrite_xml(text, attrs):
    text = text.replace('"@id/', '"@+id/')

    def attr(m):
        return m.group(0) if m.group(1) in attrs else ""

    return re.sub(r"\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"", attr, text)


def prepare_library_res(aar, attrs):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(WORK, name)
    package, symbols = None, None
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        manifest = z.read("AndroidManifest.xml").decode("utf-8")
        package = re.search(r"package=\"([^\"]+)\"", manifest).group(1)
        if "R.txt" in names:
            symbols = z.read("R.txt").decode("utf-8")
        res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if not res:
            return package, symbols, None
        macros = {}
        for n in res:
            if n.startswith("res/values") and n.endswith(".xml"):
                for key, value in re.findall(r"<macro\s+name=\"([^\"]+)\"\s*>([^<]*)</macro>",
                                             z.read(n).decode("utf-8")):
                    macros[key] = value
        for n in res:
            folder = n.split("/")[1]
            if folder_api(folder) > MAX_API:
                continue
            data = z.read(n)
            if n.endswith(".xml"):
                text = data.decode("utf-8")
                for key, value in macros.items():
                    text = text.replace("@macro/" + key, value)
                text = re.sub(r"<macro\s+name=\"[^\"]+\"\s*>[^<]*</macro>", "", text)
                if folder.startswith("values"):
                    text = rewrite_values(text, attrs)
                else:
                    text = rewrite_xml(text, attrs)
                data = text.encode("utf-8")
            path = os.path.join(dest, n)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(data)
    return package, symbols, os.path.join(dest, "res")


def parse_symbols(text):
    """Maps (type, name) to the R.txt line's Java type and value."""
    table = {}
    for line in text.splitlines():
        parts = line.split(" ", 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3])
    return table


def write_r(package, symbols, final, dest):
    by_type = {}
    for (rtype, name), (jtype, value) in symbols.items():
        jtype, value = final.get((rtype, name), (jtype, value))
        by_type.setdefault(rtype, []).append((name, jtype, value))
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(by_type):
        lines.append("  public static final class %s {" % rtype)
        for name, jtype, value in sorted(by_type[rtype]):
            if jtype == "int[]":
                value = "{ %s }" % value.strip("{} ").strip()
                if value == "{  }":
                    value = "{}"
            lines.append("    public static final %s %s = %s;" % (jtype, name, value))
        lines.append("  }")
    lines.append("}")
    path = os.path.join(dest, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write("\n".join(lines) + "\n")


def main():
    for folder in (WORK, GEN, OUT):
        shutil.rmtree(folder, ignore_errors=True)
        os.makedirs(folder)
    os.makedirs(os.path.join(TARGET, "tmp"), exist_ok=True)
    attrs = framework_attrs()
    main_aars = sorted(os.listdir(AAR_MAIN))
    libraries = []
    for aar_name in sorted(os.listdir(AAR_ALL)):
        aar = os.path.join(AAR_ALL, aar_name)
        test_only = aar_name not in main_aars
        unpack_classes(aar, os.path.join(TARGET, "test-classes" if test_only else "classes"))
        if not test_only:
            libraries.append(prepare_library_res(aar, attrs))

    manifest = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
    command = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
               "-M", manifest, "-I", FRAMEWORK, "-F", os.path.join(OUT, "resources.ap_"),
               "--output-text-symbols", OUT, "-J", os.path.join(OUT, "java"),
               "-S", os.path.join(BASE, "src", "main", "res")]
    for _, _, res in libraries:
        if res:
            command += ["-S", res]
    os.makedirs(os.path.join(OUT, "java"))
    result = subprocess.run(command, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)

    with open(os.path.join(OUT, "R.txt")) as f:
        final = parse_symbols(f.read())
    write_r(APP_PACKAGE, final, final, GEN)
    written = {APP_PACKAGE}
    for package, symbols, _ in libraries:
        if symbols is not None and package not in written:
            written.add(package)
            write_r(package, parse_symbols(symbols), final, GEN)

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_resource_apk=%s\n" % os.path.join(OUT, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main()

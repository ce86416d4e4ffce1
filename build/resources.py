#!/usr/bin/env python3
"""Resource step of the Maven build (generate-sources).

1. Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes (main) or
   target/test-classes (test only), so they are on the class path; their res/ is fixed for aapt1.
2. Pins the ids of the committed R.java: res/values/public.xml and ids.xml under target/generated-res.
3. Runs Debian's aapt: target/resources.ap_ for Robolectric and the libraries' R classes under
   target/generated-sources/aapt (the app's own R is the committed R.java, so aapt's is dropped).
"""
import os, re, shutil, subprocess, sys, zipfile

base, target = sys.argv[1], sys.argv[2]
res_dir = os.path.join(base, 'src/main/res')
manifest = os.path.join(base, 'src/main/AndroidManifest.xml')
framework = '/usr/share/android-framework-res/framework-res.apk'


def unpack_classes(aar, out):
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
        for name in jars:
            with z.open(name) as data, zipfile.ZipFile(data) as jar:
                for entry in jar.namelist():
                    if entry.endswith('/') or entry == 'META-INF/MANIFEST.MF':
                        continue
                    jar.extract(entry, out)


def fixed_res(aar, out):
    """The AAR's res/ with aapt1's two fixes, or None when it has none."""
    with zipfile.ZipFile(aar) as z:
        names = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
        package = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
        if not names:
            return None, package
        shutil.rmtree(out, ignore_errors=True)
        for name in names:
            path = os.path.join(out, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            data = z.read(name)
            if name.endswith('.xml'):
                text = data.decode('utf-8')
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'\s*android:lStar="[^"]*"', '', text)
                text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
                data = text.encode('utf-8')
            with open(path, 'wb') as f:
                f.write(data)
    return os.path.join(out, 'res'), package


def aars(kind):
    folder = os.path.join(target, 'aars', kind)
    return sorted(os.path.join(folder, n) for n in os.listdir(folder) if n.endswith('.aar')) if os.path.isdir(folder) else []


main_aars = aars('main')
main_names = {os.path.basename(a) for a in main_aars}
library_res, packages = [], []
for aar in main_aars:
    unpack_classes(aar, os.path.join(target, 'classes'))
    res, package = fixed_res(aar, os.path.join(target, 'aar', os.path.basename(aar)[:-4]))
    packages.append(package)
    if res:
        library_res.append(res)
for aar in aars('test'):
    if os.path.basename(aar) not in main_names:
        unpack_classes(aar, os.path.join(target, 'test-classes'))

# Pins: every resource of R.java that res/ defines keeps its id; R.java's ids are declared.
r_java = open(os.path.join(base, 'src/main/java/com/tallerel/packhub/R.java'), encoding='utf-8').read()
defined = {}
for folder in os.listdir(res_dir):
    kind = folder.split('-')[0]
    for name in os.listdir(os.path.join(res_dir, folder)):
        if kind == 'values':
            text = open(os.path.join(res_dir, folder, name), encoding='utf-8').read()
            for tag, value in re.findall(r'<(string|color|dimen|style)\s+name="([^"]+)"', text):
                defined.setdefault(tag, {})[value.replace('.', '_')] = value
        else:
            defined.setdefault(kind, {})[name.split('.')[0]] = name.split('.')[0]
public, ids = [], []
for block in re.finditer(r'class (\w+) \{(.*?)\n  \}', r_java, re.S):
    kind = block.group(1)
    for name, value in re.findall(r'int (\w+) = (0x[0-9a-f]+);', block.group(2)):
        if kind == 'id':
            ids.append(f'    <item type="id" name="{name}"/>')
            public.append(f'    <public type="id" name="{name}" id="{value}"/>')
        elif name in defined.get(kind, {}):
            public.append(f'    <public type="{kind}" name="{defined[kind][name]}" id="{value}"/>')
pins = os.path.join(target, 'generated-res')
os.makedirs(os.path.join(pins, 'values'), exist_ok=True)
for file_name, lines in (('public.xml', public), ('ids.xml', ids)):
    with open(os.path.join(pins, 'values', file_name), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(lines) + '\n</resources>\n')

gen = os.path.join(target, 'generated-sources', 'aapt')
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-S', res_dir, '-S', pins]
for res in library_res:
    command += ['-S', res]
command += ['-I', framework, '--extra-packages', ':'.join(packages), '-J', gen,
            '-F', os.path.join(target, 'resources.ap_')]
subprocess.run(command, check=True)
os.remove(os.path.join(gen, 'com', 'tallerel', 'packhub', 'R.java'))

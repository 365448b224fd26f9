#!/usr/bin/env python3
"""Build-time helper for Maven (run by antrun in generate-sources).
usage: aar-res.py TARGET_DIR MANIFEST APP_RES_DIR FRAMEWORK_RES_APK
Expects TARGET/aar/compile/*.aar and TARGET/aar/test/*.aar (maven-dependency-plugin copy-dependencies,
useSubDirectoryPerScope). It
 1. unpacks each AAR and explodes its classes.jar (+ libs/*.jar) into TARGET/classes or TARGET/test-classes,
 2. rewrites the library res/ for aapt v1 (aapt2-only syntax: <id>, <macro>, fraction <dimen>,
    format= on android: attrs, forward @id refs; drops -v30+ folders that need API>29 framework res),
 3. builds an 'android' extension apk for API 31 attrs (android:lStar of androidx.core, the manifest's
    android:dataExtractionRules),
 4. runs aapt: TARGET/resources.ap_ and R.java (non-final ids) for every library package in
    TARGET/generated-sources/r. The app's own R.java is checked in and pinned by res/values/public.xml."""
import glob, os, re, shutil, subprocess, sys, zipfile
target, manifest, app_res, framework = sys.argv[1:5]
aar_dir = os.path.join(target, 'aar')

def unpack(scope, classes_out):
    shutil.rmtree(os.path.join(classes_out, 'META-INF', 'services'), ignore_errors=True)
    for aar in sorted(glob.glob(f'{aar_dir}/{scope}/*.aar')):
        d = aar[:-4]
        shutil.rmtree(d, ignore_errors=True)
        with zipfile.ZipFile(aar) as z: z.extractall(d)
        for jar in [f'{d}/classes.jar'] + glob.glob(f'{d}/libs/*.jar'):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for n in z.namelist():
                        if n.startswith('META-INF/services/') and not n.endswith('/'):
                            p = os.path.join(classes_out, n); os.makedirs(os.path.dirname(p), exist_ok=True)
                            with open(p, 'ab') as out: out.write(z.read(n) + b'\n')
                        elif not re.match(r'META-INF/(MANIFEST.MF|.*\.(SF|RSA|DSA))$', n):
                            z.extract(n, classes_out)
unpack('compile', os.path.join(target, 'classes'))
unpack('test', os.path.join(target, 'test-classes'))

libs = sorted(d for d in glob.glob(f'{aar_dir}/compile/*/') if os.path.isdir(d + 'res'))
macros = {}
for f in glob.glob(f'{aar_dir}/compile/*/res/values*/*.xml'):
    for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(f, encoding='utf-8').read(), re.S):
        macros[m.group(1)] = m.group(2).strip()
for d in glob.glob(f'{aar_dir}/compile/*/res/*-v[3-9][0-9]*'):
    shutil.rmtree(d)
for f in glob.glob(f'{aar_dir}/compile/*/res/*/*.xml'):
    s = o = open(f, encoding='utf-8').read()
    s = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', s)
    s = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', s, flags=re.S)
    for _ in range(3):
        s = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], s)
    s = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', s)
    s = re.sub(r'<dimen name="([^"]+)">([\d.]+%p?)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
    if '/res/layout' in f:
        s = s.replace('"@id/', '"@+id/')
    if s != o:
        open(f, 'w', encoding='utf-8').write(s)

ext = os.path.join(target, 'android-ext')   # API 31 attrs with their android.R.attr ids (read from android-all 15)
ext_attrs = {'lStar': ('float', '0x01010647'), 'dataExtractionRules': ('reference', '0x0101063e')}
os.makedirs(ext + '/res/values', exist_ok=True)
open(ext + '/AndroidManifest.xml', 'w').write('<manifest package="android"/>\n')
open(ext + '/res/values/attrs.xml', 'w').write('<resources>' + ''.join(
    f'<attr name="{n}" format="{f}"/><public type="attr" name="{n}" id="{i}"/>' for n, (f, i) in ext_attrs.items())
    + '</resources>\n')
subprocess.run(['aapt', 'package', '-f', '-x', '-M', ext + '/AndroidManifest.xml', '-S', ext + '/res',
                '-F', ext + '/android-ext.apk'], check=True)

pkgs = []
for d in libs:
    m = re.search(r'\spackage="([^"]+)"', open(d + 'AndroidManifest.xml', encoding='utf-8').read())
    if m and m.group(1) not in pkgs: pkgs.append(m.group(1))
r_dir = os.path.join(target, 'generated-sources', 'r')
shutil.rmtree(r_dir, ignore_errors=True); os.makedirs(r_dir)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '-M', manifest, '-S', app_res]
for d in libs: cmd += ['-S', d + 'res']
cmd += ['-I', framework, '-I', ext + '/android-ext.apk', '-J', r_dir,
        '--custom-package', pkgs[0], '--extra-packages', ':'.join(pkgs[1:]),
        '-F', os.path.join(target, 'resources.ap_')]
open(os.path.join(target, 'aapt-command.txt'), 'w').write(' '.join(cmd) + '\n')
subprocess.run(cmd, check=True)
print(f'aar-res: {len(libs)} libraries with res, {len(pkgs)} R packages, {len(macros)} macros inlined')

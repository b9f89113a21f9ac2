/*
 * Prepares an Android build that runs on plain Maven and the aapt tool. main first links the
 * source tree. Unless the first argument is "sources", it then collects the library AARs from
 * Maven's dependency tree and turns each one into a classes jar in the local repository and an
 * unpacked resource directory. The AAR list returned by fetchAars drives linkResources, which
 * merges manifests, runs aapt, checks the app's R ids against aapt's R.txt and generates library R
 * classes from it. The per-AAR outputs are built under temporary names, moved into place, and
 * skipped when they already exist. Each external tool runs through run, which stops everything on
 * a nonzero exit.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build preparation that Maven cannot do by itself (run before mvn, see README):
 *  1. fetches every AAR of the dependency tree and stores its classes (classes.jar + libs/*.jar) as a-v.jar beside it in
 *     the local repository, so that .mvn/aar-type puts it on the class path;
 *  2. links the app's and the libraries' resources with Debian's aapt into target/prep/resources.ap_, checks that the
 *     app's ids are those of the checked-in R.java, and writes one R class per library package (target/prep/r-src);
 *  3. writes Robolectric's test_config.properties and the merged manifest;
 *  4. lays out the sources of this build in target/prep/src: src/main/java less build/excluded-sources.txt.
 */
public class Prep {
    /**
     * The directory Prep is launched from is taken as the project root, so it must be run there;
     * every project path resolves against it.
     */
    static final Path ROOT = Paths.get("").toAbsolutePath();
    static final Path OUT = ROOT.resolve("target/prep");
    /**
     * Honours -Dmaven.repo.local as Maven does and falls back to ~/.m2/repository, so the jars are
     * written where mvn will look for them.
     */
    static final Path REPO = Paths.get(System.getProperty("maven.repo.local",
            System.getProperty("user.home") + "/.m2/repository"));
    static final String APP_PACKAGE = "exchange.honeymoney.berizakaz";
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * Coordinates of one AAR, with paths in the repository layout: g "a.b", a "c", v "1" gives
     * REPO/a/b/c/1/c-1.aar. The unpacked directory is keyed by group and artifact only, without
     * the version.
     */
    record Aar(String g, String a, String v) {
        Path dir() { return REPO.resolve(g.replace('.', '/')).resolve(a).resolve(v); }
        Path aar() { return dir().resolve(a + "-" + v + ".aar"); }
        Path jar() { return dir().resolve(a + "-" + v + ".jar"); }
        Path pom() { return dir().resolve(a + "-" + v + ".pom"); }
        Path unpacked() { return OUT.resolve("aar").resolve(g + "_" + a); }
    }

    public static void main(String[] args) throws Exception {
        Files.createDirectories(OUT);
        // Sources are laid out first, so the "sources" mode needs neither Maven nor aapt.
        layOutSources();
        if (args.length > 0 && args[0].equals("sources")) return; // only the source layout
        List<Aar> aars = fetchAars();
        linkResources(aars);
        System.out.println("prep: " + aars.size() + " AARs ready");
    }

    // ---------- 1. AARs ----------
    static List<Aar> fetchAars() throws Exception {
        Path tree = OUT.resolve("tree.txt");
        // Removed first so that only a tree written by this run is parsed.
        Files.deleteIfExists(tree);
        run(ROOT, "mvn", "-B", "-q", "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree",
                "-DoutputFile=" + tree, "-DoutputType=text");
        LinkedHashMap<String, Aar> aars = new LinkedHashMap<>();
        List<String> lines = Files.readAllLines(tree);
        // The first line of the tree is the project itself and is skipped.
        for (String line : lines.subList(1, lines.size())) {
            // Strips the tree-drawing prefix ("+- ", "|  ", "\- ") before splitting.
            // g:a:type:v:scope has 5 parts and g:a:type:classifier:v:scope has 6, so the version
            // is p[3] or p[4]. Shorter lines are not dependencies.
            String[] p = line.replaceFirst("^[|+\\\\\\- ]+", "").trim().split(":");
            if (p.length < 5) continue;
            String g = p[0], a = p[1], type = p[2], v = p.length == 6 ? p[4] : p[3];
            Aar aar = new Aar(g, a, v);
            // A jar dependency whose POM declares aar packaging counts as an AAR. putIfAbsent keys
            // on group:artifact, so the first version met in the tree wins. The LinkedHashMap
            // keeps tree order, which later becomes the order of the -S directories given to aapt.
            if (type.equals("aar") || (type.equals("jar") && isAarPackaging(aar))) aars.putIfAbsent(g + ":" + a, aar);
        }
        List<Aar> missing = aars.values().stream().filter(x -> !Files.exists(x.aar())).toList();
        if (!missing.isEmpty()) {
            // resolved outside the project, so that .mvn/aar-type does not turn the type into a jar
            Path tmp = Files.createTempDirectory("aar-fetch");
            // A throwaway project lists each missing AAR as a direct aar dependency with every
            // transitive dependency excluded, since the tree already names them all. Resolving it
            // downloads just these files into REPO.
            StringBuilder pom = new StringBuilder("<project><modelVersion>4.0.0</modelVersion><groupId>prep</groupId>"
                    + "<artifactId>aar-fetch</artifactId><version>1</version><dependencies>");
            for (Aar x : missing)
                pom.append("<dependency><groupId>").append(x.g).append("</groupId><artifactId>").append(x.a)
                        .append("</artifactId><version>").append(x.v).append("</version><type>aar</type>")
                        .append("<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion>")
                        .append("</exclusions></dependency>");
            pom.append("</dependencies></project>");
            Files.writeString(tmp.resolve("pom.xml"), pom);
            run(tmp, "mvn", "-B", "-q", "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve");
        }
        // Each output is made only when absent, so reruns reuse earlier work. Because both are
        // published by a final move, a half-written result never counts as done.
        for (Aar x : aars.values()) {
            if (!Files.exists(x.jar())) writeClassesJar(x);
            if (!Files.exists(x.unpacked())) unpack(x);
        }
        return new ArrayList<>(aars.values());
    }

    /**
     * Returns false while the POM is not in the local repository, so such a dependency is not
     * treated as an AAR.
     */
    static boolean isAarPackaging(Aar x) throws IOException {
        return Files.exists(x.pom()) && Files.readString(x.pom()).contains("<packaging>aar</packaging>");
    }

    static void writeClassesJar(Aar x) throws IOException {
        // Written under a .tmp name and moved at the end, so the final jar exists only once it is
        // complete.
        Path tmp = x.dir().resolve(x.a + "-" + x.v + ".jar.tmp");
        // Holds the entry names already written. The first jar to supply a name wins, in the AAR's
        // own entry order, and later copies are dropped, because one zip cannot hold a name twice.
        Set<String> seen = new HashSet<>();
        try (ZipFile aar = new ZipFile(x.aar().toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            List<ZipEntry> jars = aar.stream().filter(e -> e.getName().equals("classes.jar")
                    || (e.getName().startsWith("libs/") && e.getName().endsWith(".jar"))).collect(Collectors.toList());
            for (ZipEntry je : jars) {
                try (ZipInputStream in = new ZipInputStream(aar.getInputStream(je))) {
                    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                        // Directory entries and each inner jar's manifest are left out.
                        if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF") || !seen.add(e.getName()))
                            continue;
                        // A fresh entry lets the output stream compute size and CRC itself rather
                        // than reuse the source's values.
                        out.putNextEntry(new ZipEntry(e.getName()));
                        in.transferTo(out);
                        out.closeEntry();
                    }
                }
            }
            // An AAR without classes still yields a jar, holding one placeholder entry.
            if (seen.isEmpty()) { out.putNextEntry(new ZipEntry("META-INF/empty")); out.closeEntry(); }
        }
        Files.move(tmp, x.jar(), StandardCopyOption.REPLACE_EXISTING);
        // mark it as installed locally, so that Maven does not ask a remote repository for it
        Files.writeString(x.dir().resolve("_remote.repositories"), x.a + "-" + x.v + ".jar>=\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static void unpack(Aar x) throws IOException {
        // Extracts into a .tmp directory that is cleared first, so leftovers of an interrupted run
        // are discarded. The move at the end publishes it only after fixForAapt1 has run.
        Path tmp = Paths.get(x.unpacked() + ".tmp");
        deleteTree(tmp);
        Files.createDirectories(tmp);
        try (ZipFile aar = new ZipFile(x.aar().toFile())) {
            for (ZipEntry e : Collections.list(aar.entries())) {
                String n = e.getName();
                // Only what resource linking needs is kept: res/, R.txt and the library manifest.
                if (e.isDirectory() || !(n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")))
                    continue;
                Path f = tmp.resolve(n);
                Files.createDirectories(f.getParent());
                try (InputStream in = aar.getInputStream(e)) { Files.copy(in, f); }
            }
        }
        fixForAapt1(tmp.resolve("res"));
        Files.move(tmp, x.unpacked());
    }

    /** Debian's aapt is Android 10's: rewrite the few newer forms that current AARs use. */
    static void fixForAapt1(Path res) throws IOException {
        // AARs without res/ are left as they are.
        if (!Files.isDirectory(res)) return;
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        List<Path> files;
        // Macros are collected from every file before any rewrite, since a reference can sit in
        // another file than its definition.
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(f -> f.toString().endsWith(".xml")).toList(); }
        for (Path f : files) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String dir = f.getParent().getFileName().toString();
            String s = Files.readString(f), t = s;
            // A values file that mentions a system colour is deleted whole.
            if (dir.startsWith("values") && t.contains("@android:color/system_")) { Files.delete(f); continue; }
            // Removes the macro definitions, then substitutes each reference with the macro's
            // text: <macro name="m">@string/x</macro> turns "@macro/m" into "@string/x".
            t = macro.matcher(t).replaceAll("");
            for (Map.Entry<String, String> e : macros.entrySet()) t = t.replace("@macro/" + e.getKey(), e.getValue());
            // <id name="x"/> becomes the equivalent <item type="id" name="x"/>.
            t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // lStar attributes and their declarations are removed.
            t = t.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
            t = t.replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
            // Only changed files are rewritten.
            if (!t.equals(s)) Files.writeString(f, t);
        }
    }

    // ---------- 2./3. resources, R classes, Robolectric config ----------
    static void linkResources(List<Aar> aars) throws Exception {
        // One file serves as aapt's -M input and as Robolectric's merged manifest.
        Path manifest = OUT.resolve("AndroidManifest.xml");
        String app = Files.readString(ROOT.resolve("src/main/AndroidManifest.xml"));
        StringBuilder extra = new StringBuilder();
        StringBuilder registrars = new StringBuilder();
        // Matches a self-closing activity, or one up to the first closing tag after it
        // (non-greedy, across lines).
        Pattern activity = Pattern.compile("<activity\\b[^>]*?(/>|>.*?</activity>)", Pattern.DOTALL);
        // Captures each Firebase component registrar name that a library manifest declares.
        Pattern registrar = Pattern.compile("<meta-data\\s+android:name=\"(com\\.google\\.firebase\\.components:[^\"]+)\"",
                Pattern.DOTALL);
        for (Aar x : aars) {
            Path m = x.unpacked().resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            String s = Files.readString(m);
            Matcher am = activity.matcher(s);
            while (am.find()) extra.append("        ").append(am.group().replaceAll("\\s+tools:\\w+=\"[^\"]*\"", "")).append('\n');
            Matcher rm = registrar.matcher(s);
            while (rm.find())
                registrars.append("            <meta-data android:name=\"").append(rm.group(1))
                        .append("\" android:value=\"com.google.firebase.components.ComponentRegistrar\"/>\n");
        }
        // All registrars go into one ComponentDiscoveryService entry, which is added only when at
        // least one library declares a registrar.
        if (registrars.length() > 0)
            extra.append("        <service android:name=\"com.google.firebase.components.ComponentDiscoveryService\"")
                    .append(" android:exported=\"false\" android:directBootAware=\"true\">\n").append(registrars)
                    .append("        </service>\n");
        // The ${applicationId} placeholder is filled in here, and the library entries go in before
        // </application>.
        String merged = app.replace("${applicationId}", APP_PACKAGE).replace("</application>", extra + "    </application>");
        Files.writeString(manifest, merged);

        // aapt gives precedence to the first -S directory that matches, so the app's res, listed
        // first, wins over the libraries. --auto-add-overlay lets library directories add
        // resources the app lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", FRAMEWORK_RES, "-S", ROOT.resolve("src/main/res").toString()));
        for (Aar x : aars) {
            Path res = x.unpacked().resolve("res");
            if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
        }
        // r-app receives the R.java that aapt writes for -J, fresh each run.
        Path rApp = OUT.resolve("r-app");
        deleteTree(rApp);
        Files.createDirectories(rApp);
        // -F writes the resource package, -m makes package directories under -J, and
        // --output-text-symbols writes the R.txt read next.
        cmd.addAll(List.of("-F", OUT.resolve("resources.ap_").toString(), "-m", "-J", rApp.toString(),
                "--output-text-symbols", OUT.toString()));
        run(ROOT, cmd.toArray(new String[0]));

        Map<String, String> ids = readSymbols(OUT.resolve("R.txt"));
        // The check throws before any library R class or test config is written.
        checkAppIds(ids);
        writeLibraryRs(aars, ids);

        // Kept under com/android/tools so that Robolectric finds it on the test class path.
        Path cfg = OUT.resolve("test-resources/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + OUT.resolve("resources.ap_")
                + "\nandroid_custom_package=" + APP_PACKAGE + "\n");
    }

    /** "type name" -> value, from an R.txt ("int drawable x 0x7f06001e", "int[] styleable y { ... }"). */
    static Map<String, String> readSymbols(Path rtxt) throws IOException {
        // Keeps the file's order, which writeLibraryRs relies on: each styleable array is followed
        // by its index entries.
        Map<String, String> out = new LinkedHashMap<>();
        for (String l : Files.readAllLines(rtxt)) {
            // The limit of 4 keeps an array value whole: "int[] styleable y { 0x1, 0x2 }" gives
            // key "int[] styleable y" and value "{ 0x1, 0x2 }". Shorter lines are skipped.
            String[] p = l.split(" ", 4);
            if (p.length == 4) out.put(p[0] + " " + p[1] + " " + p[2], p[3].trim());
        }
        return out;
    }

    static void checkAppIds(Map<String, String> ids) throws IOException {
        String r = Files.readString(ROOT.resolve("src/main/java/exchange/honeymoney/berizakaz/R.java"));
        // Finds each nested class, with its body ending at a newline plus a two-space-indented
        // brace, then reads only its decimal int fields.
        Matcher cls = Pattern.compile("class (\\w+) \\{(.*?)\\n  \\}", Pattern.DOTALL).matcher(r);
        List<String> bad = new ArrayList<>();
        while (cls.find()) {
            Matcher f = Pattern.compile("int (\\w+) = (\\d+);").matcher(cls.group(2));
            while (f.find()) {
                String got = ids.get("int " + cls.group(1) + " " + f.group(1));
                // Long.decode reads aapt's hex, so "0x7f06001e" matches the decimal 2131099678. A
                // symbol that aapt lacks is also reported.
                if (got == null || Long.decode(got) != Long.parseLong(f.group(2)))
                    bad.add(cls.group(1) + "." + f.group(1) + " = " + f.group(2) + ", aapt gave " + got);
            }
        }
        // All mismatches are reported together.
        if (!bad.isEmpty()) throw new IllegalStateException("resource ids differ from R.java: " + bad);
    }

    static void writeLibraryRs(List<Aar> aars, Map<String, String> ids) throws IOException {
        Path dir = OUT.resolve("r-src");
        deleteTree(dir);
        // Packages are written in name order. AARs that share a package merge their symbols, and a
        // later key overwrites an earlier one.
        Map<String, Map<String, String>> byPackage = new TreeMap<>();
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        for (Aar x : aars) {
            Path rtxt = x.unpacked().resolve("R.txt"), m = x.unpacked().resolve("AndroidManifest.xml");
            // Libraries without symbols or a manifest get no R class, and neither does the app's
            // own package, whose R.java is checked in.
            if (!Files.exists(rtxt) || Files.size(rtxt) == 0 || !Files.exists(m)) continue;
            Matcher pm = pkg.matcher(Files.readString(m));
            if (!pm.find() || pm.group(1).equals(APP_PACKAGE)) continue;
            byPackage.computeIfAbsent(pm.group(1), k -> new LinkedHashMap<>()).putAll(readSymbols(rtxt));
        }
        for (Map.Entry<String, Map<String, String>> e : byPackage.entrySet()) {
            List<Map.Entry<String, String>> lib = new ArrayList<>(e.getValue().entrySet());
            Map<String, StringBuilder> classes = new TreeMap<>();
            // For an array, i also advances inside the loop to consume the index entries that
            // follow it.
            for (int i = 0; i < lib.size(); i++) {
                String[] k = lib.get(i).getKey().split(" ");
                String type = k[1], name = k[2];
                StringBuilder c = classes.computeIfAbsent(type, t -> new StringBuilder());
                if (k[0].equals("int[]")) {
                    // the array's index fields follow it; rebuild both from the final attr ids, sorted
                    List<String> libIds = Arrays.stream(lib.get(i).getValue().replaceAll("[{}]", "").split(","))
                            .map(String::trim).filter(x -> !x.isEmpty()).toList();
                    List<String[]> attrs = new ArrayList<>(); // {index field, id}
                    // Takes as many following entries as the array has ids; each one is "int
                    // styleable Name_attr index".
                    for (int j = 0; j < libIds.size() && i + 1 < lib.size(); j++) {
                        String[] f = lib.get(++i).getKey().split(" ");
                        // Removing "Name_" leaves the attribute: "Foo_android_text" under Foo
                        // gives "android_text".
                        String attr = f[2].substring(name.length() + 1);
                        int index = Integer.decode(lib.get(i).getValue());
                        // Framework attributes keep the library's id, found at the entry's index.
                        // Other attributes take the id aapt assigned in this link, or 0 if it has
                        // none.
                        String id = attr.startsWith("android_") ? libIds.get(index) : ids.getOrDefault("int attr " + attr, "0");
                        attrs.add(new String[]{f[2], id});
                    }
                    // The array is sorted by id, and each index field is renumbered to its sorted
                    // position. Ids 0x7f040002 and 0x01010034, in that order, give {0x01010034,
                    // 0x7f040002}, with the second attribute at index 0.
                    attrs.sort(Comparator.comparingLong(a -> Long.decode(a[1])));
                    c.append("    public static final int[] ").append(name).append(" = { ")
                            .append(attrs.stream().map(a -> a[1]).collect(Collectors.joining(", "))).append(" };\n");
                    for (int j = 0; j < attrs.size(); j++)
                        c.append("    public static final int ").append(attrs.get(j)[0]).append(" = ").append(j).append(";\n");
                    continue;
                }
                // Any other symbol takes aapt's final id under the same key.
                String v = ids.get(lib.get(i).getKey());
                // stale symbols of old libraries with no resource get 0
                c.append("    public static final int ").append(name).append(" = ").append(v != null ? v : "0").append(";\n");
            }
            // The nested classes come out sorted by resource type through the TreeMap.
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> c : classes.entrySet())
                src.append("  public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("  }\n");
            src.append("}\n");
            Path f = dir.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, src);
        }
    }

    // ---------- 4. sources of this build ----------
    static void layOutSources() throws IOException {
        // The sources are symbolic links, so edits show without a rerun, but added or removed
        // files need one.
        Path src = ROOT.resolve("src/main/java"), dst = OUT.resolve("src");
        Set<String> excluded = new HashSet<>();
        Path list = ROOT.resolve("build/excluded-sources.txt");
        if (Files.exists(list))
            for (String l : Files.readAllLines(list)) if (!l.isBlank() && !l.startsWith("#")) excluded.add(l.trim());
        // Cleared first so that deleted or newly excluded files do not linger.
        deleteTree(dst);
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).toList(); }
        int n = 0;
        for (Path f : files) {
            String rel = src.relativize(f).toString();
            if (excluded.contains(rel)) continue;
            Path link = dst.resolve(rel);
            Files.createDirectories(link.getParent());
            Files.createSymbolicLink(link, f);
            n++;
        }
        System.out.println("prep: " + n + " of " + files.size() + " source files in this build (" + excluded.size() + " excluded)");
    }

    // ---------- helpers ----------
    static void run(Path dir, String... cmd) throws Exception {
        // The tool's output goes straight to this console.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }

    static void deleteTree(Path p) throws IOException {
        // NOFOLLOW_LINKS makes a dangling link still count as present. The walk does not follow
        // links, so the links are deleted rather than their targets.
        if (!Files.exists(p, LinkOption.NOFOLLOW_LINKS)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes children before their parents.
            for (Path f : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(f);
        }
    }
}

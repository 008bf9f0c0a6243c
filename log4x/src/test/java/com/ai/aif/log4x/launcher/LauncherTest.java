/*
 * Checks that log4x's launchers and Log4xFacadeClassLoaderAdapter load a class that exists only
 * inside a jar nested in another archive. Fixtures are built on the fly. classA compiles an empty
 * class A, jar packs entries into a stored jar, and withLog4x copies log4x's compiled classes
 * under a prefix so the archive can host log4x. The adapter cases run main in a child JVM whose
 * class path puts such an archive or exploded folder first and drops target/classes, so log4x
 * comes from there. The child's exit code and output decide the result.
 */
package com.ai.aif.log4x.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ai.aif.log4x.Log4xFacadeClassLoaderAdapter;
import com.ai.aif.log4x.extend.archive.JarFileArchive;
import com.ai.aif.log4x.extend.jar.JarFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LauncherTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Child JVM: the adapter's loader loads A, and its resource URL opens by its string. */
	public static void main(String[] args) throws Exception {
		ClassLoader loader = Log4xFacadeClassLoaderAdapter.getInstance().loadLauncher();
		Class<?> a = loader.loadClass("A");
		// new URL(String) resolves the protocol handler afresh, so opening it shows the string
		// form alone reaches the nested entry.
		new URL(loader.getResource("A.class").toString()).openStream().close();
		System.out.println("loaded:" + a.getName());
	}

	@Test
	public void launchersLoadAClassFoundOnlyInANestedJar() throws Exception {
		// plain holds A one level down in lib/a.jar; boot holds it two levels down, in a.jar
		// inside BOOT-INF/lib/log4x-facade-x.jar.
		byte[] aJar = jar(map("A.class", classA()));
		File plain = file(jar(map("lib/a.jar", aJar)));
		File boot = file(jar(map("BOOT-INF/lib/log4x-facade-x.jar", jar(map("a.jar", aJar)))));
		assertEquals("A", new ContainerLauncher(new JarFileArchive(plain), new JarFile(plain))
				.getClassLoader().loadClass("A").getName());
		assertEquals("A", new SpringBootLauncher(new JarFileArchive(boot), new JarFile(boot))
				.getClassLoader().loadClass("A").getName());
	}

	@Test
	public void adapterLoadsFromTheJarHoldingLog4x() throws Exception {
		assertChildLoadsA(file(jar(withLog4x("", map("lib/a.jar", jar(map("A.class", classA())))))).getPath());
	}

	@Test
	public void adapterLoadsFromAnExplodedSpringBootFolder() throws Exception {
		File app = tmp.newFolder("app");
		for (Map.Entry<String, byte[]> e : withLog4x("BOOT-INF/classes/",
				map("BOOT-INF/lib/log4x-facade-x.jar", jar(map("a.jar", jar(map("A.class", classA())))))).entrySet()) {
			File f = new File(app, e.getKey());
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), e.getValue());
		}
		assertChildLoadsA(new File(app, "BOOT-INF/classes").getPath());
	}

	/** Here log4x comes from target/classes, no archive: each call fails, none hands out a null loader. */
	@Test
	public void adapterWhoseLauncherFailsIsNotPublished() {
		// A second call after a failed first one must fail again rather than return whatever the
		// first attempt left behind.
		for (int i = 0; i < 2; i++) {
			assertThrows(Exception.class, Log4xFacadeClassLoaderAdapter::getInstance);
		}
	}

	/** A child JVM with log4x taken from the given path loads A through the adapter. */
	private void assertChildLoadsA(String log4x) throws Exception {
		StringBuilder cp = new StringBuilder(log4x);
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator)) {
			// Backslashes become slashes before the test, so Windows paths match too; test-classes
			// does not end with target/classes and stays, which keeps LauncherTest.main reachable.
			if (!e.replace('\\', '/').endsWith("target/classes")) {
				cp.append(File.pathSeparator).append(e);
			}
		}
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", cp.toString(), LauncherTest.class.getName()).redirectErrorStream(true).start();
		// Output is drained before waitFor, so a child that writes a lot cannot block on a full
		// pipe; stderr is merged into the same stream.
		String out = new String(readAll(p), "UTF-8");
		// The child's output serves as the failure message.
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.contains("loaded:A"));
	}

	private byte[] classA() throws Exception {
		File src = tmp.newFile("A.java");
		Files.write(src.toPath(), "public class A {}".getBytes("UTF-8"));
		// Without a -d option, the compiler writes A.class next to A.java in the temporary root,
		// where the next line reads it.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, src.getPath()));
		return Files.readAllBytes(new File(tmp.getRoot(), "A.class").toPath());
	}

	/** The entries, and log4x's classes under the prefix. */
	private static Map<String, byte[]> withLog4x(String prefix, Map<String, byte[]> entries) throws Exception {
		Path classes = Paths.get("target/classes");
		for (Object p : Files.walk(classes).filter(Files::isRegularFile).toArray()) {
			// Entry names are paths relative to target/classes, with slashes as zip entries need,
			// plus the prefix, e.g. BOOT-INF/classes/ for the exploded layout.
			entries.put(prefix + classes.relativize((Path) p).toString().replace('\\', '/'), Files.readAllBytes((Path) p));
		}
		return entries;
	}

	private File file(byte[] bytes) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), bytes);
		return f;
	}

	private static Map<String, byte[]> map(String name, byte[] bytes) {
		// A TreeMap keeps entry order sorted and stable, and it stays mutable so withLog4x can add
		// to it.
		Map<String, byte[]> m = new TreeMap<>();
		m.put(name, bytes);
		return m;
	}

	/** Every entry stored uncompressed, as nested jars must be. */
	private static byte[] jar(Map<String, byte[]> entries) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (JarOutputStream out = new JarOutputStream(b)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				JarEntry j = new JarEntry(e.getKey());
				CRC32 crc = new CRC32();
				crc.update(e.getValue());
				// For STORED entries, JarOutputStream needs size and CRC set before putNextEntry,
				// which is why both are computed first.
				j.setMethod(ZipEntry.STORED);
				j.setSize(e.getValue().length);
				j.setCrc(crc.getValue());
				out.putNextEntry(j);
				out.write(e.getValue());
			}
		}
		return b.toByteArray();
	}

	private static byte[] readAll(Process p) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at end of stream, which ends the loop.
		for (int n; (n = p.getInputStream().read(buf)) > 0; ) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}
}

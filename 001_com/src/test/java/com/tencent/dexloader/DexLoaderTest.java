/*
 * Checks that DexLoader can take a jar out of the host's assets and load classes from it. The test
 * builds that jar itself. It compiles a one-class source with the JDK compiler and packs the class
 * into plugin.jar. It then puts the jar at assets/plugin.jar inside a zip and adds the zip as an
 * asset path.
 */
package com.tencent.dexloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DexLoaderTest {

	// 应用 assets 里的 jar 拷到 cache 目录, 返回的加载器从它加载类; 没有 VERSION.TXT 的 jar 版本号为空串
	@Test
	public void loadDexFromAssets() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Path dir = Files.createDirectory(app.getFilesDir().toPath().resolve("build"));
		Path src = Files.writeString(dir.resolve("Hello.java"),
				"package demo; public class Hello { public String toString() { return \"hello\"; } }");
		// run returns 0 when compilation succeeds, and the -d option places the class file under
		// dir/demo.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), src.toString()));
		File jar = dir.resolve("plugin.jar").toFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("demo/Hello.class"));
			out.write(Files.readAllBytes(dir.resolve("demo/Hello.class")));
		}
		// 宿主 apk 的 assets/plugin.jar
		File apk = new File(app.getCacheDir(), "host.apk");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			out.putNextEntry(new ZipEntry("assets/plugin.jar"));
			out.write(Files.readAllBytes(jar.toPath()));
		}
		// Lets the application's AssetManager open the zip's assets/ entries, so plugin.jar can be
		// found by name.
		app.getAssets().addAssetPath(apk.getPath());

		ClassLoader loader = DexLoader.getDexLoader(app).loadDex("plugin.jar");
		// The copy in the cache directory must be byte-identical to the jar that was put into the
		// assets.
		assertArrayEquals(Files.readAllBytes(jar.toPath()), Files.readAllBytes(new File(app.getCacheDir(), "plugin.jar").toPath()));
		assertEquals("hello", loader.loadClass("demo.Hello").getDeclaredConstructor().newInstance().toString());
		assertEquals("", DexLoader.getDexVersion("plugin.jar"));
	}
}

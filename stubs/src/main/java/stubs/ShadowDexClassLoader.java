package stubs;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * 替身: dalvik.system.DexClassLoader 的 dex 加载 (Robolectric shadow).
 * JVM 上没有 dex, 插件 jar 里放的是 .class 条目: 这里由 JDK 的 URLClassLoader 从 jar 的 .class 条目定义类,
 * 父加载器仍是调用方给的那个. DexClassLoader 的 findClass 在它的基类 BaseDexClassLoader 里, 所以影子挂在基类上.
 * 在模块的 robolectric.properties 里登记: shadows=stubs.ShadowDexClassLoader
 */
@Implements(BaseDexClassLoader.class)
public class ShadowDexClassLoader {

    private URLClassLoader mJarLoader;

    @Implementation
    protected void __constructor__(String dexPath, String librarySearchPath, ClassLoader parent,
            ClassLoader[] sharedLibraryLoaders, ClassLoader[] sharedLibraryLoadersAfter, boolean isTrusted) {
        String[] paths = dexPath.split(File.pathSeparator);
        URL[] urls = new URL[paths.length];
        try {
            for (int i = 0; i < paths.length; i++) {
                urls[i] = new File(paths[i]).toURI().toURL();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(dexPath, e);
        }
        mJarLoader = new URLClassLoader(urls, parent);
    }

    @Implementation
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // Unlike Android, which searches only its own dex files here, this also asks the parent
        // loader first.
        return mJarLoader.loadClass(name);
    }
}

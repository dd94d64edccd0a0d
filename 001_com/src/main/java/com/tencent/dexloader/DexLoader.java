/*
 * Extracts a packaged dex or jar from the app's assets into the cache directory and builds a class
 * loader for it. getDexLoader must run first, since it stores the Application that every path
 * helper and static method uses; before that they throw a NullPointerException. loadDex, resetDex
 * and getDexVersion fall back on recoverDexFromAssets to create the cached copy, and checkDex only
 * tests that it exists.
 */
package com.tencent.dexloader;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class DexLoader
{
	private static final String TAG = "DexLoader";
	public static final String DEX_OPTIMIZ_PATH = "dex";
	public static final String VERSION_FILE_NAME = "VERSION.TXT";
	private static DexLoader loader = null;
	private static Application app = null;

	private DexLoader()
	{
	}

	/**
	 * Only the first call's application is kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public synchronized static DexLoader getDexLoader(Application application)
	{
		if (loader == null)
		{
			loader = new DexLoader();
			app = application;
		}
		return loader;
	}

	private static String getTargetDir()
	{
		return app.getCacheDir().getAbsolutePath();
	}

	private static String getTargetFile(String dexName)
	{
		return getTargetDir() + File.separator + dexName;
	}

	/**
	 * Returns null when the file is neither cached nor recoverable from assets; an existing cached
	 * file is used as is, even if the asset has changed.
	 */
	public ClassLoader loadDex(String dexName)
	{
		// -- compute the target-file-path and extract the file
		String targetFilePath = getTargetFile(dexName);
		File targetFile = new File(targetFilePath);
		if (!targetFile.exists())
		{
			recoverDexFromAssets(dexName);
		}

		// -- if dex-file exist, then... return it's class-loader.
		ClassLoader cl = null;
		if (targetFile.exists())
		{
			String optimizivedPath = app.getDir(DEX_OPTIMIZ_PATH, Context.MODE_PRIVATE).getAbsolutePath();
			// With the app's loader as parent, classes present in both resolve from the app first.
			cl = new DexClassLoader(targetFilePath, optimizivedPath, null, app.getClassLoader());

			// -- if we could create a lex class-loader, use it.
			try
			{
				// If this optional loader class is absent or its constructor fails, the exception
				// is ignored and the DexClassLoader above is returned.
				Class<?> lexC = Class.forName("dalvik.system.LexClassLoader");
				Constructor<?> constructor = lexC.getConstructor(String.class, String.class, String.class, ClassLoader.class);
				// Every dot-and-alphanumeric run becomes ".lex": "plugin.jar" gives "plugin.lex",
				// and "a.b.jar" gives "a.lex.lex".
				String lexFileName = new File(targetFilePath).getName().replaceAll("\\.[a-zA-Z0-9]+", ".lex");
				cl = (ClassLoader) constructor.newInstance(optimizivedPath + File.separator + lexFileName, // lex-path
						optimizivedPath, // opt-path
						targetFilePath, // src-path
						app.getClassLoader()); // parent
			}
			catch (Exception e)
			{
			}
		}
		// -- return the generated class-loader.
		return cl;
	}

	/**
	 * Overwrites any file already at the target path; a missing asset throws on open before the
	 * output file is created.
	 */
	public static void recoverDexFromAssets(String dexName)
	{
		// -- select the dex-file from assets, and copy it to the cache-dir.
		String targetDir = getTargetDir();
		File targetDirfile = new File(targetDir);
		if (!targetDirfile.exists())
		{
			targetDirfile.mkdirs();
		}

		InputStream is = null;
		FileOutputStream fos = null;
		try
		{
			is = app.getResources().getAssets().open(dexName);
			fos = new FileOutputStream(getTargetFile(dexName));
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) > 0)
			{
				fos.write(buffer, 0, len);
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "recover from assets occur io-exception.", e);
			// Deleting the partial copy keeps later exists() checks from loading a truncated file.
			new File(getTargetFile(dexName)).delete();
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e1)
				{
					Log.e(TAG, "close input-stream error.", e1);
				}
			}
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e1)
				{
					Log.e(TAG, "close file-output-stream error.", e1);
				}
			}
		}
	}

	/**
	 * Forces the asset copy to replace the cached one, so later loadDex calls use the fresh file.
	 */
	public void resetDex(String dexName)
	{
		String targetFilePath = getTargetFile(dexName);
		File targetFile = new File(targetFilePath);
		if (targetFile.exists())
		{
			targetFile.delete();
		}
		recoverDexFromAssets(dexName);
	}

	/**
	 * Only checks presence; unlike the other methods it never recovers from assets.
	 */
	public boolean checkDex(String dexName)
	{
		String targetFilePath = getTargetDir() + File.separator + dexName;
		File targetFile = new File(targetFilePath);
		return targetFile.exists();
	}

	/**
	 * 获取指定dex文件的版本号（内容在dex文件内的VERSION.TXT文件中。） <br/>
	 * 用于比较不同版本的dex。
	 * 
	 * @param dexName
	 * @return 文件内容。如果出现异常，返回空字符串。
	 */
	public static String getDexVersion(String dexName)
	{
		String version = "";

		File targetFile = new File(getTargetFile(dexName));
		if (!targetFile.exists())
		{
			recoverDexFromAssets(dexName);
			if (!targetFile.exists())
			{
				return version;
			}
		}

		InputStream is = null;
		JarFile jar = null;
		try
		{
			// The dex file is opened as a jar, so VERSION.TXT must be a zip entry of it, and only
			// its first line is returned.
			jar = new JarFile(targetFile);
			JarEntry entry = jar.getJarEntry(VERSION_FILE_NAME);
			if (entry == null)
			{
				return version;
			}
			is = jar.getInputStream(entry);
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			version = br.readLine();
		}
		catch (IOException e)
		{
			Log.e(TAG, "get version occur io-exception.", e);
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e1)
				{
					Log.e(TAG, "close input-stream error.", e1);
				}
			}
			if (jar != null)
			{
				try
				{
					jar.close();
				}
				catch (IOException e1)
				{
					Log.e(TAG, "close jar-file error.", e1);
				}
			}
		}

		return version;
	}
}

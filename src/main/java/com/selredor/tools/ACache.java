package com.selredor.tools;

import android.content.Context;

import java.io.File;

/**
 * A small file cache kept in the folder "ACache" of the app's cache dir; one instance per process.
 */
public class ACache
{
	private static ACache instance;
	private final File cacheDir;

	private ACache( File cacheDir )
	{
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static synchronized ACache get( Context ctx )
	{
		if (instance == null)
		{
			instance = new ACache(new File(ctx.getCacheDir(), "ACache"));
		}
		return instance;
	}
}

/*
 * Thin Gson wrappers: the Class overload returns null on any parse exception, while the Type
 * overload, used for generic targets, lets exceptions propagate.
 */
package com.selredor.tools;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil
{
	public static <T> T Json2Bean(String json , Class<T> classofT)
	{
		T t;
		try
		{
			t = new Gson().fromJson(json, classofT);
		} catch (Exception e)
		{
			e.printStackTrace();
			t = null;
		}
		return t;
	}

	public static <T> T Json2Bean(String json, Type TofT){
		return new Gson().fromJson(json,TofT);
	}

	public static String beanToJson(Object bean)
	{
		return new Gson().toJson(bean);
	}
}

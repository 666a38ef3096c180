package com.bralaro.wychwood.unleashed;

public final class BuildConfig 
{
	public final static boolean DEBUG = true;
}

/*
 * An empty subclass that behaves exactly like UnityPlayerNativeActivity.
 */
package com.privodex.RushStar;

public class UnityPlayerActivity extends UnityPlayerNativeActivity 
{
	
}

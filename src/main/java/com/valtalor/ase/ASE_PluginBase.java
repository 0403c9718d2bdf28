package com.valtalor.ase;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/*============================================================================
* Base of the ASE bridges: the game activity, and events sent to the C# script
============================================================================*/
public class ASE_PluginBase
{
	private ASE_Callback pCallback = null;
	private String sMethodName = "";

	protected void SetMethodName(String sMethodName)
	{
		this.sMethodName = sMethodName;
	}

	// The Unity script hands in its callback; without one, events go through UnitySendMessage.
	public void SetCallback(ASE_Callback pCallback)
	{
		this.pCallback = pCallback;
	}

	public Activity GetActivity()
	{
		return UnityPlayer.currentActivity;
	}

	protected void SendMessage(int iCallback, String sMessage)
	{
		if (pCallback != null)
		{
			pCallback.SendMessage(iCallback, sMessage);
		} else
		{
			UnityPlayer.UnitySendMessage(getClass().getSimpleName(), sMethodName, iCallback + "|" + sMessage);
		}
	}
}

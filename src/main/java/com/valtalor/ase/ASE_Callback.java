package com.valtalor.ase;

/*============================================================================
* gets called from the plugin scripts to call a C# script
============================================================================*/
public interface ASE_Callback
{
	public void SendMessage(int iCallback, String sMessage);
}

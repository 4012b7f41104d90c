// Stand-in for the MINT crash-reporting SDK, which no registry here serves: it starts no session and
// sends nothing, so that Global.onCreate runs.
package com.splunk.mint;

import android.content.Context;

public class Mint
{
	public static void initAndStartSession(Context context, String apiKey)
	{
	}
}

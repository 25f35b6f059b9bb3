/*
 * Holds a shared network-problem message and a checkAgain flag, both mutable static fields.
 */
package com.TalviMex.android.BetterThink.util2;

public class NetworkMessages {
	public static String networkProblemMessage = "we are experiencing some network problems, please wait for a few seconds then click on ok to check again";
	public static boolean checkAgain = false;
}

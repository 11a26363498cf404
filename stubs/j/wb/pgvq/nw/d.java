/*
 * STAND-IN: the third-party ad SDK that Intro_Activity starts with d.z(this)
 * can't be had. This plain stand-in lets the app run and does nothing.
 */
package j.wb.pgvq.nw;

import android.content.Context;

public class d {
	public static void z(Context context){
	}
}

/*
 * Records whether the device counts as registered with the server, using the flag GCMRegistrar
 * stores. register sets the flag to true and retries if that call throws, for up to MAX_ATTEMPTS
 * tries, with a randomized wait that doubles after each failure; it returns false once the tries
 * run out or the thread is interrupted. unregister clears the flag in a single call with no retry.
 */
package com.drariza.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.util.Random;

public class ServerUtilities {

	private static final int MAX_ATTEMPTS = 2;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();
	
	  public static boolean register(Context context, String regId)  {
		    boolean res=true;
		    // The first wait is 2000 ms plus 0 to 999 ms, e.g. 2400 ms. With MAX_ATTEMPTS at 2, at
		    // most one sleep happens before the second try.
		    long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		    for (int i = 1; i <= MAX_ATTEMPTS; i++) {
		      try {
		        GCMRegistrar.setRegisteredOnServer(context, true);
		        return res;
		      } catch (Exception e) {
		        // Retry on any error, doubling the wait each time.

		        if (i == MAX_ATTEMPTS) {
		         res=false;
		          break;
		        }
		        try {

		          Thread.sleep(backoff);
		        } catch (InterruptedException e1) {
		          // Interrupted while waiting - give up.

		          Thread.currentThread().interrupt();
		          res=false;
		          break;
		        }
		        backoff *= 2;
		      }
		    }
		    return res;
		  
		  }
	  
	  public static void unregister(final Context context, final String regId) {

		  GCMRegistrar.setRegisteredOnServer(context, false);
		    
		  }

}

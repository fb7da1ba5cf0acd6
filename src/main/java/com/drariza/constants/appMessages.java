/*
 * Holds fixed user-facing error strings as public static constants for connection, network, server
 * and unexpected failures, read directly without creating an instance.
 */
package com.drariza.constants;

/**
 * Define constant messages used in app including error messages
 *
 */
public class appMessages {

    public final static String ERROR_CONNECTION = "No internet connection";
    public final static String ERROR_NETWORK = "Sorry, could not connect to server. Please try again later ...";
    public final static String ERROR_SERVER = "Sorry, could not connect to server. Please try again later ...";
    public final static String ERROR_OTHER = "Sorry. An unexpected error has occured";
}

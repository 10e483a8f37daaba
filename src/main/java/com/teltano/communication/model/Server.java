/*
 * Declares an empty Server model class with no members.
 */
package com.teltano.communication.model;

public class Server {
}

package net.bravavik.library.net;

/**
 * HTTP request methods; toString gives the method's name.
 */
public enum Verb {
    GET, POST, PUT, DELETE, PATCH
}

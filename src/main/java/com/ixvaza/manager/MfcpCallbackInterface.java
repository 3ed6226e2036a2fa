package com.ixvaza.manager;

/**
 * The object handed to the mfcp library at initInterface, on which the library reports back.
 * Nothing in the app listens to it.
 */
public class MfcpCallbackInterface {
}

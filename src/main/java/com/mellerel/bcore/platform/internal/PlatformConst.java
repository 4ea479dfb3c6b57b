package com.mellerel.bcore.platform.internal;

/**
 * Constants of the platform layer.
 */
public final class PlatformConst {

    /**
     * The platform server's RSA 2048 public key (X.509, Base64): login tokens are encrypted with it,
     * in blocks of at most 245 bytes.
     */
    public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuegwo7A8Szcd6l9deNET3Fw7YvSF3AlvSAo1OuIAIwchRm8+cnUofzj8Pv4eA9vNAKxxX7/62DuIxJoLGSDYwJ1FZZ5AvtyHrmuPrrbcV41DIwgB3cuDMFBT4Jso3sRK35hNwf083t9wgZioUMHd+DqchK4hBIfs+7fizd84MHuVeGNoU26UrYS+/t8gR6/QzRxF8J9Ur0yiJK1MzIhq03D2Nqjl4Ex099+ysztRQBndjCNlXroHj/kw6SfK5suddr4enc0a1VigJpeseOYeluOu1NlHJaVegWErAf5M/hPexnG5vRF5aTcM7AqQypWO6l8d4t4gx1j8o8PpITDuxQIDAQAB";
}

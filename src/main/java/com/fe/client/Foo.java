/*
 * Prints the package of this class to standard output.
 */
package com.fe.client;

public class Foo {
    public static void main(String[] args) {
        System.out.println("p:"+Foo.class.getPackage());
    }
}

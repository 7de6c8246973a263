/*
 * Holds two public, non-final static message-name strings, RSCRIPT and RSCRIPT_ENGINE.
 */
package com.fe.p2p.listener;

public class MessageNames
{

    public static String RSCRIPT = "RScript";
    public static String RSCRIPT_ENGINE = "RScriptEngine";

    public MessageNames()
    {
    }

}

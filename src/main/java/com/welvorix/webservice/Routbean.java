/*
 * Holds the route-query reply in private fields with no setters, so only reflection, such as a
 * JSON mapper matching field names, fills them; callers read getPARAM().getERRORCODE().
 */
package com.welvorix.webservice;

/**
 * Reply of the route query (0xB301): {"MSGTYPE":..,"TRANSNO":..,"PARAM":{"ERRORCODE":..}}.
 */
public class Routbean {

    private int MSGTYPE;
    private int TRANSNO;
    private PARAM PARAM;

    /**
     * Null unless a PARAM object was filled in, so check it before reading the error code.
     */
    public PARAM getPARAM() {
        return PARAM;
    }

    @Override
    public String toString() {
        return "Routbean [MSGTYPE=" + MSGTYPE + ", TRANSNO=" + TRANSNO + ", PARAM=" + PARAM + "]";
    }

    public static class PARAM {

        private int ERRORCODE;

        public int getERRORCODE() {
            return ERRORCODE;
        }

        @Override
        public String toString() {
            return "PARAM [ERRORCODE=" + ERRORCODE + "]";
        }
    }
}

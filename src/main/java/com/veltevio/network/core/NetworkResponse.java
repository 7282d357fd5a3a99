package com.veltevio.network.core;

/**
 * What a request hands back: code 0 with the decoded reply in data, else the reply's result,
 * 1998 (transport) or 1999 (undecodable).
 */
public class NetworkResponse {
    public Object data;
    public int code;
    public String message;
}

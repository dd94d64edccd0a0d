package com.tencent.httpproxy.api;

/**
 * getvinfo CGI 请求
 */
public interface IGetvinfoCGI {
}

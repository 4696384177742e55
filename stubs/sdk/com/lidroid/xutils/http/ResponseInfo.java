// Stand-in for xUtils 2's response: the app reads nothing of it (a success is all it needs).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
}

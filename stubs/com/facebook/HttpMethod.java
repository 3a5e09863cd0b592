// Stand-in for the Facebook SDK 3: request methods.
package com.facebook;

public enum HttpMethod {
	GET, POST
}

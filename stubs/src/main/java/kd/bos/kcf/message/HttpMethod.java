// Stand-in for the platform's open-API HttpMethod: the HTTP method of an open-API request.
package kd.bos.kcf.message;

public enum HttpMethod {
	Get, Post
}

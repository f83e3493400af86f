// Stand-in for the Facebook SDK's GraphResponse (no sign-in service here).
package com.facebook;

public class GraphResponse {
}

// Stand-in for the Facebook SDK's legacy client, which the project only holds as a field.
package com.facebook.android;

public class Facebook {
}
